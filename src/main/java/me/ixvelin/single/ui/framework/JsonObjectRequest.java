package me.ixvelin.single.ui.framework;

import com.a.a.e;
import com.alibaba.fastjson.JSON;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

/**
 * A request whose response body is a JSON object.
 */
public class JsonObjectRequest extends JsonRequest<e> {

    public JsonObjectRequest(int method, String url, e jsonRequest,
                             Response.Listener<e> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest == null ? null : jsonRequest.a(), listener, errorListener);
    }

    @Override
    protected Response<e> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            return Response.success(new e(JSON.parseObject(json).getInnerMap()),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception ex) {
            return Response.error(new ParseError(ex));
        }
    }
}
