package com.jalroVia.network.volley.toolbox;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.jalroVia.network.volley.RequestListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;

/**
 * An ApiStringRequest posted as multipart/form-data: each param is a text part and the file is
 * one file part named fileKey. Reply handling (codes, cache, the hook) is ApiStringRequest's.
 */
public class MultipartRequest extends ApiStringRequest {
    /**
     * Made once, from the time the class loads. Every request shares it, and getBodyContentType
     * must name the same boundary that getBody writes.
     */
    private static final String BOUNDARY = "----ZbzFormBoundary" + Long.toHexString(System.currentTimeMillis());

    private final String fileKey;
    private final File file;

    public MultipartRequest(String url, Map<String, String> params, String fileKey, File file,
                            RequestListener<String> listener, Response.ErrorListener errorListener, Context context) {
        super(Request.Method.POST, url, listener, errorListener, params, context);
        this.fileKey = fileKey;
        this.file = file;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            for (Map.Entry<String, String> entry : getParams().entrySet()) {
                // Each text part: a delimiter line, its header, a blank line, the value, then
                // CRLF.
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
                        + entry.getKey() + "\"\r\n\r\n").getBytes("UTF-8"));
                // A null value goes as an empty part.
                out.write((entry.getValue() == null ? "" : entry.getValue()).getBytes("UTF-8"));
                out.write("\r\n".getBytes("UTF-8"));
            }
            // The file part comes after all text parts and carries the file's own name.
            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fileKey
                    + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                    .getBytes("UTF-8"));
            FileInputStream in = new FileInputStream(file);
            // Copied in 8 KB chunks, but the whole body is held in memory.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            // The closing delimiter ends with "--" after the boundary.
            out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }
}
