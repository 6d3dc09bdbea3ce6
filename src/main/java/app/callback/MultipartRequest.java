/*
 * Builds a Volley POST whose body is multipart/form-data. getBody writes each getParams entry as a
 * text part, then each FilePart from getFileParts, then the closing boundary, with the text in
 * UTF-8 around raw file bytes. A subclass supplies files by overriding getFileParts, which returns
 * null here, and form fields by overriding getParams. The whole network response, with its cache
 * headers parsed, goes to the listener on delivery.
 */
package app.callback;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A multipart/form-data POST: the form fields from getParams and the files from getFileParts.
 * The listener gets the whole network response.
 */
public class MultipartRequest extends Request<NetworkResponse> {

    /**
     * One boundary per request, taken from the creation time in milliseconds; it is a field
     * because getBodyContentType and getBody must use the same value.
     */
    private final String boundary = "multipart-" + System.currentTimeMillis();
    private final HashMap<String, String> headers;
    private final Response.Listener<NetworkResponse> listener;

    public MultipartRequest(String url, HashMap<String, String> headers, Response.Listener<NetworkResponse> listener,
                            Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.headers = headers;
        this.listener = listener;
    }

    protected Map<String, FilePart> getFileParts() {
        return null;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Headers passed in replace Volley's defaults rather than merging with them; null falls
        // back to the defaults.
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // getParams may return null, and then no field parts are written. A field a=1 is
            // written as the boundary line, a Content-Disposition line naming a, a blank line,
            // then 1.
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"\r\n\r\n" + entry.getValue() + "\r\n");
                }
            }
            // Only the map's values are used: each FilePart carries its own field name, so the map
            // keys never reach the body.
            Map<String, FilePart> files = getFileParts();
            if (files != null) {
                for (FilePart part : files.values()) {
                    write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part.paramName
                            + "\"; filename=\"" + part.fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                    // A part with null data is still sent, with an empty body.
                    if (part.data != null) {
                        out.write(part.data);
                    }
                    write(out, "\r\n");
                }
            }
            // The closing delimiter adds two dashes after the boundary, which ends the multipart
            // body.
            write(out, "--" + boundary + "--\r\n");
        } catch (IOException e) {
            // A write failure is rethrown as AuthFailureError, the only checked exception getBody
            // may throw.
            throw new AuthFailureError(e.getMessage());
        }
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // The raw response is accepted as it is; the listener reads its status and body.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }

    /**
     * One file of the request: its form field name, file name and bytes.
     */
    public static class FilePart {
        /**
         * All three fields are null until set; paramName and fileName are written into the part
         * header exactly as given.
         */
        private String paramName;
        private String fileName;
        private byte[] data;

        public void setParamName(String paramName) {
            this.paramName = paramName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public void setData(byte[] data) {
            this.data = data;
        }
    }
}
