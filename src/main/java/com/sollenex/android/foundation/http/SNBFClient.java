package com.sollenex.android.foundation.http;

import com.google.gson.JsonObject;
import com.sollenex.android.foundation.http.enity.MultipartHttpEntity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求 client 客户端
 */

public interface SNBFClient {
    /**
     * Header name for the request body type.
     */
    String CONTENT_TYPE = "Content-Type";
    /**
     * Charset name for encoding request data.
     */
    String UTF_8 = "UTF-8";
    /**
     * Parameter key reserved for the trace id from TraceIdGenerator.
     */
    String PARAM_KEY_TRACE_ID = "_t";

    /**
     * http 请求方法
     */
    interface Method {
        /**
         * These are the only codes sendSyncRequest takes. No code exists for PUT or DELETE; those
         * requests have their own asynchronous methods.
         */
        int GET = 0;
        int POST = 1;
    }

    /**
     * 生成 trace id
     */
    interface TraceIdGenerator {
        /**
         * Produces one trace id string each time it is called.
         */
        String traceId();
    }

    /**
     * 拦截header支持不同域名的header里加特定字段
     */
    interface HeaderInterceptor {
        /**
         * Receives the full request URL, not just the domain, so any domain matching is done
         * inside the implementation.
         */
        HashMap<String, String> getHeaderByDomain(String url);
    }

    /**
     * 网络可用状态监听
     */
    interface SNBFNetworkAvailableListener {
        /**
         * Called when the network becomes reachable again.
         */
        void onNetworkAvailable();

        /**
         * The exception describes why the network is not reachable.
         */
        void onNetworkUnavailable(SNBFClientException e);
    }

    /**
     * 发送 Get 请求
     *
     * @param url url
     * @param params 参数
     * @param headers 请求头
     * @param responseListener 回调结果
     * @param t
     * @param <T>
     */
    <T> SNBFCall<T> sendGetRequest(String url, Map<String, String> params, Map<String, String> headers, SNBFRequestListener<T> responseListener, SNBFParser t);

    /**
     * 发送 Get 请求
     *
     * @param url          url
     * @param params 参数
     * @param responseListener 回调结果
     * @param t
     * @param <T>
     */
    <T> SNBFCall<T> sendGetRequest(String url, Map<String, String> params, Map<String, String> headers, SNBFRequestPolicy policy, SNBFRequestListener<T> responseListener, SNBFParser t);

    <T> SNBFCall<T> sendGetRequest(String url, Map<String, String> headers, SNBFRequestListener<T> responseListener, SNBFParser t);

    <T> SNBFCall<T> sendGetRequest(String url, Map<String, String> headers, SNBFRequestPolicy policy, SNBFRequestListener<T> responseListener, SNBFParser t);

    /**
     * 发送 Post 请求
     *
     * @param url url
     * @param params 参数
     * @param headers 请求头
     * @param responseListener 回调结果
     * @param t
     * @param <T>
     */
    <T> SNBFCall<T> sendPostRequest(String url, Map<String, String> params, Map<String, String> headers, SNBFRequestListener<T> responseListener, SNBFParser t);

    /**
     * 发送 Post 请求
     *
     * @param url          url
     * @param params 参数
     * @param responseListener 回调结果
     * @param t
     * @param <T>
     */
    <T> SNBFCall<T> sendPostRequest(String url, Map<String, String> params, Map<String, String> headers, SNBFRequestPolicy policy, SNBFRequestListener<T> responseListener, SNBFParser t);

    /**
     * 发送 Post 请求
     *
     * @param url url
     * @param headers 请求头
     * @param responseListener 回调结果
     * @param t
     * @param <T>
     */
    <T> SNBFCall<T> sendPostRequest(String url, Map<String, String> headers, SNBFRequestListener<T> responseListener, SNBFParser t);

    /**
     * 发送 Post 请求
     *
     * @param url          url
     * @param header 请求头
     * @param responseListener 回调结果
     * @param t
     * @param <T>
     */
    <T> SNBFCall<T> sendPostRequest(String url, Map<String, String> header, SNBFRequestPolicy policy, SNBFRequestListener<T> responseListener, SNBFParser t);

    /**
     * 发送 Post Json 请求
     *
     * @param url          url
     * @param jsonObject   参数
     * @param header 请求头
     * @param responseListener 回调结果
     * @param t
     * @param <T>
     */
    <T> SNBFCall<T> sendPostJsonRequest(String url, JsonObject jsonObject, Map<String, String> header, SNBFRequestPolicy requestPolicy, SNBFRequestListener<T> responseListener, SNBFParser t);

    /**
     * 发送 Put 请求
     *
     * @param url url
     * @param params 参数
     * @param headers 请求头
     * @param responseListener 回调结果
     * @param t
     * @param <T>
     */
    <T> SNBFCall<T> sendPutRequest(String url, Map<String, String> params, Map<String, String> headers, SNBFRequestListener<T> responseListener, SNBFParser t);

    /**
     * 发送 Put 请求
     *
     * @param url          url
     * @param params 参数
     * @param headers 请求头
     * @param responseListener 回调结果
     * @param t
     * @param <T>
     */
    <T> SNBFCall<T> sendPutRequest(String url, Map<String, String> params, Map<String, String> headers, SNBFRequestPolicy policy, SNBFRequestListener<T> responseListener, SNBFParser t);

    <T> SNBFCall<T> sendPutRequest(String url, Map<String, String> headers, SNBFRequestListener<T> responseListener, SNBFParser t);

    <T> SNBFCall<T> sendPutRequest(String url, Map<String, String> headers, SNBFRequestPolicy policy, SNBFRequestListener<T> responseListener, SNBFParser t);

    /**
     * 发送 Delete 请求
     *
     * @param url url
     * @param params 参数
     * @param headers 请求头
     * @param responseListener 回调结果
     * @param t
     * @param <T>
     */
    <T> SNBFCall<T> sendDeleteRequest(String url, Map<String, String> params, Map<String, String> headers, SNBFRequestListener<T> responseListener, SNBFParser t);

    /**
     * 发送 Delete 请求
     *
     * @param url          url
     * @param params 参数
     * @param headers 请求头
     * @param responseListener 回调结果
     * @param t
     * @param <T>
     */
    <T> SNBFCall<T> sendDeleteRequest(String url, Map<String, String> params, Map<String, String> headers, SNBFRequestPolicy policy, SNBFRequestListener<T> responseListener, SNBFParser t);

    <T> SNBFCall<T> sendDeleteRequest(String url, Map<String, String> headers, SNBFRequestListener<T> responseListener, SNBFParser t);

    <T> SNBFCall<T> sendDeleteRequest(String url, Map<String, String> headers, SNBFRequestPolicy policy, SNBFRequestListener<T> responseListener, SNBFParser t);

    /**
     * 更新环境
     *
     * @param newEnv 新的环境
     */
    void updateEnvironment(String newEnv);

    /**
     * 重新创建连接, 销毁原来所有连接
     */
    void recreateConnection();

    /**
     * 上传 file
     *
     * @param url   上传地址
     * @param file  文件
     * @param param 上传的参数
     */
    <T> SNBFCall<T> sendFileRequest(String url, File file, final Map<String, String> headers, final Map<String, String> param, SNBFRequestListener<T> responseListener, SNBFParser<T> t);

    /**
     * 上传 byte 数据
     *
     * @param url
     * @param fileName
     * @param file
     * @param headers
     * @param params
     */
    <T> SNBFCall<T> sendFileRequest(String url, byte[] file, String fileName, final Map<String, String> headers, final Map<String, String> params, SNBFRequestListener<T> responseListener, SNBFParser<T> t);

    /**
     * 使用 {@link MultipartHttpEntity} 发送请求
     *
     * @param url
     * @param requestListener
     * @param t
     * @param <T>
     */
    <T> SNBFCall<T> sendHttpEntityRequest(String url, MultipartHttpEntity entity, SNBFRequestListener<T> requestListener, SNBFParser<T> t);

    <T> SNBFCall<T> sendHttpEntityRequest(String url, MultipartHttpEntity entity, Map<String, String> headers, SNBFRequestListener<T> requestListener, SNBFParser<T> t);

    /**
     * 同步操作
     * 注意！！！这个方法不能在主线程中使用，否则会引起 ANR
     *
     * @param url
     * @param params
     * @param headers
     * @param t
     * @param <T>
     */
    <T> T sendSyncRequest(int method, String url, Map<String, String> params, Map<String, String> headers, SNBFRequestPolicy policy, SNBFParser<T> t);

    <T> T sendSyncRequest(int method, String url, Map<String, String> headers, SNBFParser<T> t);

    /**
     * 清除缓存
     */
    void clearCache();

    /**
     * A header meant to be shared by all requests. How a repeated key is handled is up to the
     * implementation.
     */
    void addCommonHeader(String key, String value);

    /**
     * Sets the source of ids for PARAM_KEY_TRACE_ID.
     */
    void setTraceIdGenerator(TraceIdGenerator generator);

    /**
     * Sets the source of per-URL extra headers.
     */
    void setHeaderInterceptor(HeaderInterceptor interceptor);

    /**
     * Sets the receiver of network availability changes.
     */
    void setNetworkAvailableListener(SNBFNetworkAvailableListener networkAvailableListener);
}
