/*
 * Volley request for any method, whose optional body is a fastjson object and whose response is
 * parsed back into one, keeping Volley's cache headers.
 */
package me.ixvelin.single.ui.framework;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

/**
 * A request whose response body is a JSON object.
 */
public class JsonObjectRequest extends JsonRequest<JSONObject> {

    public JsonObjectRequest(int method, String url, JSONObject jsonRequest,
                             Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // A null jsonRequest sends no body; otherwise the object is serialized to a JSON string.
        super(method, url, jsonRequest == null ? null : jsonRequest.toJSONString(), listener, errorListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            return Response.success(JSON.parseObject(json),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception ex) {
            // Any failure, such as a body that is not a JSON object or an unsupported charset,
            // reaches the error listener as a ParseError.
            return Response.error(new ParseError(ex));
        }
    }
}
