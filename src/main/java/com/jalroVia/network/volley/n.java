package com.jalroVia.network.volley;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * The project's listeners over Volley's: {@link b} hands the body to a(T) and has the hook a()
 * that ApiStringRequest calls as the request is queued; {@link a} hands the error to a(VolleyError).
 */
public class n {

    public static abstract class b<T> implements Response.Listener<T> {
        public abstract void a(T response);

        public void a() {
        }

        @Override
        public void onResponse(T response) {
            a(response);
        }
    }

    public static abstract class a implements Response.ErrorListener {
        public abstract void a(VolleyError error);

        @Override
        public void onErrorResponse(VolleyError error) {
            a(error);
        }
    }
}
