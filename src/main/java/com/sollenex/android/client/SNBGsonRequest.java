/*
 * Builds Volley requests that carry a JSON body and have their URL signed along with common
 * parameters. newRequest gathers the common parameters and encodes them for GET.
 * appendTraceIdAndSign then produces the URL. For GET the parameters are appended as a query
 * string, while other methods send the JSON object as the body. The listener and parser are wired
 * into the request, caching is turned off and a retry policy is chosen by method. getBody and
 * getBodyContentType hand the serialized JSON to Volley as UTF-8.
 */
package com.sollenex.android.client;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.rensara.framework.log.debug.DLog;
import com.sollenex.android.dns.IPManager;
import com.sollenex.android.foundation.http.SNBFParser;
import com.sollenex.android.foundation.http.SNBFRequestListener;
import com.sollenex.android.foundation.log.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class SNBGsonRequest<T> extends SNBRequest<T> {
    private static final String PROTOCOL_CHARSET = "utf-8";
    private static final String PROTOCOL_CONTENT_TYPE = String.format("application/json; charset=%s", PROTOCOL_CHARSET);
    private String mRequestBody;

    protected SNBGsonRequest(int method, String url, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
    }

    protected SNBGsonRequest(int method, String url, JsonObject jsonObject, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        // The JSON is serialized once here, so getBody returns the same text on every retry; a
        // null object leaves the request with no body.
        this.mRequestBody = (jsonObject == null) ? null : new Gson().toJson(jsonObject);
    }

    public static <T> SNBRequest<T> newRequest(int method, String url, JsonObject jsonObject, SNBFRequestListener<T> listener, SNBFParser parser) {
        String fullUrl;

        /**
         * Request Parameters
         */
        Map<String, String> params = addCommonParams(new HashMap<>());

        if (method == Method.GET) {
            params = encodeParams(params);
        }

        // Signing runs before any query string is appended, on the base URL and on the parameters,
        // which GET has already encoded.
        fullUrl = appendTraceIdAndSign(url, params);

        /**
         * build request
         */
        SNBGsonRequest<T> request;
        if (method == Method.GET) {
            fullUrl = appendParamsForGetMethod(fullUrl, params);
            // The error listener is built before the request exists, so it is bound back to the
            // request right after construction; both branches keep that order.
            ErrorListener errorListener = convertToVolleyErrorListener(fullUrl, listener);
            request = new SNBGsonRequest<>(method, fullUrl, errorListener);
            errorListener.setRequest(request);
        } else {
            // For methods other than GET the parameters only go through signing and are not added
            // to the URL; the JSON object becomes the body.
            ErrorListener errorListener = convertToVolleyErrorListener(fullUrl, listener);
            request = new SNBGsonRequest<T>(method, fullUrl, jsonObject, errorListener);
            errorListener.setRequest(request);
        }

        request.mListener = convertToVolleySuccessListener(listener);
        request.mParser = parser;

        /**
         * set Extra Parameters
         */
        request.setShouldCache(false);
        request.allocRetryPolicy(method);

        /**
         * For development
         */
        if (LogUtil.isDebugging) {
            DLog.INSTANCE.d(request.getFullUrl() + "---> ip:" + IPManager.getInstance()
                                                                        .matchedServerIp(request.host));
        }

        return request;
    }

    @Override
    public String getBodyContentType() {
        return PROTOCOL_CONTENT_TYPE;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        try {
            // Returns null, meaning no body, when no JSON was given or when encoding throws.
            return mRequestBody == null ? null : mRequestBody.getBytes(PROTOCOL_CHARSET);
        } catch (Exception e) {
            return null;
        }
    }
}
