/*
 * Four request methods send the caller's params map through JsonUtils.post, tagged "UcmManager",
 * after setting its "api" entry to a path from ApiUrls. The UcmManager singleton receives every
 * outcome. A success passes the caller's name and the raw response string to onSuccess. A failure
 * passes only the VolleyError to onError, so the name of the failed request does not reach the
 * manager.
 */
package com.jalvonex.zbzfactory.ucm;

import com.jalroVia.network.JsonUtils;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.jalroVia.network.volley.dao.BaseDao;
import com.jalvonex.zbzfactory.base.ApiUrls;

import java.util.HashMap;

public class UcmDao extends BaseDao {
    /**
     * Writes into the caller's map, so an "api" key it already holds is replaced and the change
     * stays visible to the caller after the call.
     */
    public void requestAppConfigs(final String name, HashMap<String, String> params) {
        params.put("api", ApiUrls.appConfigsPath);
        JsonUtils.post(params, "UcmManager", new Response.Listener<String>() {
            public void onResponse(String response) {
                // The captured name tells UcmManager which request this response string belongs
                // to.
                UcmManager.getInstance().onSuccess(name, response);
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError volleyError) {
                // No request name is passed here, so errors from all four methods look the same to
                // UcmManager.
                UcmManager.getInstance().onError(volleyError);
            }
        });
    }

    public void requestSystemNotify(final String name, HashMap<String, String> params) {
        params.put("api", ApiUrls.systemNotifyPath);
        JsonUtils.post(params, "UcmManager", new Response.Listener<String>() {
            public void onResponse(String response) {
                UcmManager.getInstance().onSuccess(name, response);
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError volleyError) {
                UcmManager.getInstance().onError(volleyError);
            }
        });
    }

    public void requestUserNotify(final String name, HashMap<String, String> params) {
        params.put("api", ApiUrls.userNotifyPath);
        JsonUtils.post(params, "UcmManager", new Response.Listener<String>() {
            public void onResponse(String response) {
                UcmManager.getInstance().onSuccess(name, response);
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError volleyError) {
                UcmManager.getInstance().onError(volleyError);
            }
        });
    }

    public void requestSetUserApps(final String name, HashMap<String, String> params) {
        params.put("api", ApiUrls.setUserAppsPath);
        JsonUtils.post(params, "UcmManager", new Response.Listener<String>() {
            public void onResponse(String response) {
                UcmManager.getInstance().onSuccess(name, response);
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError volleyError) {
                UcmManager.getInstance().onError(volleyError);
            }
        });
    }
}
