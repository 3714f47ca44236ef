/*
 * Volley GET request with no body, whose response is parsed into a fastjson array and keeps
 * Volley's cache headers.
 */
package me.ixvelin.single.network.volley.toolbox;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

/**
 * A GET request whose response body is a JSON array.
 */
public class JsonArrayRequest extends JsonRequest<JSONArray> {

    public JsonArrayRequest(String url, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, null, listener, errorListener);
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, falling back to PROTOCOL_CHARSET
            // when none is given.
            String json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            return Response.success(JSON.parseArray(json),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception ex) {
            // Any failure, such as a body that is not a JSON array, reaches the error listener as
            // a ParseError.
            return Response.error(new ParseError(ex));
        }
    }
}
