/*
 * Sends HTTP GET, POST, PUT, DELETE and multipart upload requests through one shared OkHttp
 * client, and hands the outcome to a NetCallBack on the Android main thread. Most entry points
 * first check connectivity and divert to onNoNetwork when offline. They then build a request, in
 * many paths adding Cookie, equipSN, Authorization and ClientType headers from the static session
 * and SPUtil, log it with the Authorization header left out, and enqueue it. Replies are read as a
 * JSON envelope of returnCode, returnMsg and returnData: "200" leads to onSucceed with returnData,
 * any other code to onFailed. Two static fields are shared across calls: session, written only by
 * a GET with getSession set, and count, which upload callbacks advance to compute progress.
 */
package cn.jaltevex.smartSealForHS10.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.jaltevex.smartSealForHS10.application.SmartSeal;
import cn.jaltevex.smartSealForHS10.constants.UrlConstants;
import cn.jaltevex.smartSealForHS10.db.ImageBean;

import java.io.File;
import java.io.IOException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so every caller shares the same client, handler, session cookie and
 * upload counter.
 */
public class OkHttpUtil {
    /**
     * Raw value of the Set-Cookie header from the last GET made with getSession true; an empty
     * string means no Cookie header is sent.
     */
    private static String session = "";
    /**
     * Redirect following is turned off in OkHttp itself, so RedirectInterceptor handles redirects.
     * TLS uses the platform's default trust store through createSSLSocketFactory. Reads time out
     * after 25 seconds, while connect and write timeouts keep OkHttp's defaults. Both factory
     * methods run during static initialisation, the first time the class is used.
     */
    private static final OkHttpClient mOkHttpClient = new OkHttpClient.Builder().followRedirects(false)
                                                                                .addInterceptor(
                                                                                        new RedirectInterceptor())
                                                                                .sslSocketFactory(
                                                                                        createSSLSocketFactory(), createDefaultTrustManager())
                                                                                .readTimeout(25, TimeUnit.SECONDS)
                                                                                .build();

    /**
     * Media type for every JSON request body built here, including the avatar-by-JSON upload.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType MEDIA_TYPE_JPEG = MediaType.parse("image/jpeg");

    /**
     * OkHttp delivers callbacks on its own worker threads. Results are posted through this
     * main-looper handler so NetCallBack methods can touch UI; onNoNetwork is the exception and is
     * mostly called directly on the caller's thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Builds a TLS socket factory whose only trust manager is the one from
     * createDefaultTrustManager, seeded by a fresh SecureRandom. On any exception it prints the
     * stack trace and returns null.
     */
    public static SSLSocketFactory createSSLSocketFactory() {
        SSLSocketFactory ssfFactory = null;
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            // A null key-manager array means the client presents no certificate of its own.
            sc.init(null, new TrustManager[]{createDefaultTrustManager()}, new SecureRandom());
            ssfFactory = sc.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ssfFactory;
    }

    /**
     * 系统默认的证书校验
     */
    private static X509TrustManager createDefaultTrustManager() {
        // Initialising the factory with a null KeyStore makes it use the system's installed CA
        // certificates. The loop keeps the first X509TrustManager it finds. The result is null if
        // there is none or if initialisation throws.
        X509TrustManager trustManager = null;
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // The cast selects init(KeyStore); a bare null would be ambiguous with the
            // init(ManagerFactoryParameters) overload.
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) manager;
                    break;
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }

        return trustManager;
    }

    //________________________________________________ Get方法 ________________________________________________

    /**
     * Get提交方据
     *
     * @param getUrl
     * @param responseCallback
     * @param tag
     */
    public static void getEnqueue(String getUrl, final NetCallBack responseCallback, final Object tag) {
        // Prefixes ROOTURL, always adds identity headers, and never captures a cookie. A
        // synchronous exception, such as Request.Builder rejecting a malformed URL with
        // IllegalArgumentException, is turned into onFailed on the main thread instead of reaching
        // the caller.
        try {
            getEnqueueWithHeader(UrlConstants.ROOTURL + getUrl, responseCallback, tag, true, false);
        } catch (final Exception e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    responseCallback.onFailed("网络错误");
                }
            });
        }
    }

    /**
     * Get提交方据
     *
     * @param endUrl
     * @param responseCallback
     * @param tag
     */
    public static void getEnqueueWithHeader(final String endUrl, final NetCallBack responseCallback, final Object tag, boolean addIdentityHeaders, final boolean getSession) {
        // 判断网络状态
        if (isNetworkNotConnected(SmartSeal.getInstance())) {
            // Runs on the caller's thread with no handler post. onFailed or onNoNetwork therefore
            // fire before this method returns.
            onNoNetwork(responseCallback);
            return;
        }

        Request.Builder builder = new Request.Builder().url(endUrl);
        // TextUtils.isEmpty is true for both null and "", so a missing stored value simply means
        // that header is left off.
        if (!TextUtils.isEmpty(session)) {
            builder.addHeader("Cookie", session);
        }
        if (!TextUtils.isEmpty(SPUtil.getString("equipSN"))) {
            builder.addHeader("equipSN", SPUtil.getString("equipSN"));
        }
        if (!TextUtils.isEmpty(SPUtil.getString("token"))) {
            builder.addHeader("Authorization", SPUtil.getString("token"));
        }
        // ClientType is the only header this path always sends.
        builder.addHeader("ClientType", "mobileApp");

        // The tag is what cancelCallWithTag matches against, so passing the same object to both
        // ties a call to its cancel.
        final Request request = builder.tag(tag).build();

        // The log lists every header except Authorization, so the stored token never appears in
        // the debug output.
        StringBuilder strHeader = new StringBuilder("\n");
        Headers headers = request.headers();
        for (int i = 0; i < headers.size(); i++) {
            if (!TextUtils.equals("Authorization", headers.name(i))) {
                strHeader.append(headers.name(i)).append(":").append(headers.value(i)).append("\n");
            }
        }
        LogUtil.d("GET_URL - " + endUrl + "\n" +
                "HEADER - " + strHeader.toString());


        // enqueue returns at once, and both callbacks below run on an OkHttp worker thread.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.d("GET_ERROR - " + endUrl + "\n" + e.getMessage());
                // A cancelled call, reported as "Canceled" or "Socket closed", produces no
                // callback at all on this GET path. The POST, PUT and DELETE paths have no such
                // check and report cancellation as a timeout.
                if (TextUtils.equals(e.getMessage(), "Canceled")
                        || TextUtils.equals(e.getMessage(), "Socket closed")) {
                    return;
                }
                // 触发错误回调
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Every other transport failure, whether DNS, connect or read timeout,
                        // reaches the caller as the same timeout text.
                        responseCallback.onFailed("网络超时");
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // string() reads the whole body into memory and closes it, so the body cannot be
                // read again later.
                final String result = response.body().string();

                // The stored cookie is replaced by this response's Set-Cookie, or by "" when the
                // header is absent, which clears it. OkHttp's header() returns the last value, so
                // only the last Set-Cookie is kept, with any attributes included.
                if (getSession) {
                    session = response.header("Set-Cookie", "");
                    LogUtil.d("获取到Cookie：" + session);
                }

                LogUtil.d("GET_RETURN - " + endUrl + "\n" + result);

                // These defaults survive if the body is not JSON or lacks returnCode; the caller
                // then gets "404:" plus the timeout text. With {"returnCode":"500"} the code is
                // parsed but the message stays the default. Android's getString turns a numeric
                // 200 into "200", so numeric and string codes both match.
                String returnCode = "404";
                String returnMsg = "网络超时";
                try {
                    JSONObject objCode = new JSONObject(result);
                    returnCode = objCode.getString("returnCode");
                    JSONObject objMsg = new JSONObject(result);
                    returnMsg = objMsg.getString("returnMsg");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                // Only the envelope code decides success; the HTTP status is never examined. An
                // HTTP 500 whose body carries returnCode "200" still counts as success.
                if ("200".equals(returnCode)) {
                    // 回调
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The success payload is returnData serialised back to text. If
                                // returnData is missing, null or an array, getJSONObject throws
                                // and the caller gets the read-error message instead.
                                JSONObject json = new JSONObject(result);
                                responseCallback.onSucceed(json.getJSONObject("returnData").toString());
                            } catch (JSONException e) {
                                responseCallback.onFailed("读取数据错误");
                            }
                        }
                    });
                } else {
                    final String finalReturnCode = returnCode;
                    final String finalReturnMsg = returnMsg;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Failure text has the form "code:message", for example "401:"
                            // followed by the server's returnMsg.
                            responseCallback.onFailed(finalReturnCode + ":" + finalReturnMsg);
                        }
                    });
                }
            }
        });
    }

    //________________________________________________ Post方法 ________________________________________________
    public static void postJsonEnqueueWithoutHeader(String postUrl, Map<String, String> body, final NetCallBack responseCallback, final Object tag) {
        // Sends a JSON POST to ROOTURL plus postUrl without any identity header. A JSONException
        // from the body, or a bad URL, ends up here and is reported as onFailed.
        try {
            postJsonEnqueueWithHeader(UrlConstants.ROOTURL + postUrl, body, responseCallback, tag, false);
        } catch (final Exception e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    responseCallback.onFailed("网络错误");
                }
            });
        }
    }

    /**
     * Same as postJsonEnqueueWithoutHeader except that Cookie, equipSN, Authorization and
     * ClientType are added when present.
     */
    public static void postJsonEnqueue(String postUrl, Map<String, String> body, final NetCallBack responseCallback, final Object tag) {
        // 拼接 body
        JSONObject jsonObject = new JSONObject();
        // body must not be null: entrySet() on null throws a NullPointerException here, outside
        // the try, straight to the caller.
        Iterator<Map.Entry<String, String>> it = body.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            try {
                jsonObject.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        StringBuilder strBody = new StringBuilder("\n" + jsonObject.toString());
        strBody.toString();
        try {
            postJsonEnqueueWithHeader(UrlConstants.ROOTURL + postUrl, body, responseCallback, tag, true);
        } catch (final Exception e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    responseCallback.onFailed("网络错误");
                }
            });
        }
    }

    /**
     * postUrl is used as the complete URL with no ROOTURL prefix, and identity headers are added,
     * which suits endpoints on another host.
     */
    public static void postJsonEnqueueWithoutBaseUrl(String postUrl, Map<String, String> body, final NetCallBack responseCallback, final Object tag) {
        // 拼接 body
        JSONObject jsonObject = new JSONObject();
        Iterator<Map.Entry<String, String>> it = body.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            try {
                jsonObject.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        StringBuilder strBody = new StringBuilder("\n" + jsonObject.toString());
        strBody.toString();
        try {
            postJsonEnqueueWithHeader(postUrl, body, responseCallback, tag, true);
        } catch (final Exception e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    responseCallback.onFailed("网络错误");
                }
            });
        }
    }

    /**
     * Json数据提交
     */
    private static void postJsonEnqueueWithHeader(final String endUrl, Map<String, String> body, final NetCallBack responseCallback, final Object tag, boolean addIdentityHeaders) throws Exception {
        // 判断网络状态
        if (isNetworkNotConnected(SmartSeal.getInstance())) {
            // Offline callers get onNoNetwork synchronously, and no request is built.
            onNoNetwork(responseCallback);
            return;
        }

        // 打印 body
        JSONObject jsonObject = new JSONObject();
        // Each map entry becomes a string field. Android's put with a null value removes the key,
        // so {"a":null} is sent as {}. A null key throws JSONException, which the public wrappers
        // turn into onFailed.
        Iterator<Map.Entry<String, String>> it = body.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            jsonObject.put(entry.getKey(), entry.getValue());
        }

        StringBuilder strBody = new StringBuilder("\n" + jsonObject.toString());

        Request.Builder builder = new Request.Builder();
        // When addIdentityHeaders is false, the request goes out with none of the identity headers: no
        // Cookie, no equipSN, no token and no ClientType.
        if (addIdentityHeaders) {
            if (!TextUtils.isEmpty(session)) {
                builder.addHeader("Cookie", session);
            }
            if (!TextUtils.isEmpty(SPUtil.getString("equipSN"))) {
                builder.addHeader("equipSN", SPUtil.getString("equipSN"));
            }
            if (!TextUtils.isEmpty(SPUtil.getString("token"))) {
                builder.addHeader("Authorization", SPUtil.getString("token"));
            }
            builder.addHeader("ClientType", "mobileApp");
        }

        // The URL is set after the headers; Request.Builder accepts them in either order. The body
        // is the JSON object's text, sent with the UTF-8 JSON media type.
        final Request request = builder.url(endUrl).tag(tag).post(RequestBody.create(JSON, jsonObject
                .toString())).build();

        StringBuilder strHeader = new StringBuilder("\n");
        Headers headers = request.headers();
        for (int i = 0; i < headers.size(); i++) {
            if (!TextUtils.equals("Authorization", headers.name(i))) {
                strHeader.append(headers.name(i)).append(":").append(headers.value(i)).append("\n");
            }
        }

        strBody.toString();

        // 打印 url 和 body
        LogUtil.d("POST_URL - " + endUrl + "\n" +
                "BODY - " + strBody.toString() + "\n" +
                "HEADER - " + strHeader.toString());

        // Unlike the GET path, onFailure here reports every failure, cancellation included, as the
        // timeout message.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.d("POST_ERROR - " + endUrl + "\n" + e.getMessage());
                // 触发错误回调
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        responseCallback.onFailed("网络超时");
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // All parsing and the choice between onSucceed and onFailed happen in
                // parseResponse, on this worker thread.
                parseResponse(response, responseCallback, endUrl);
            }
        });
    }

    /**
     * 用于上传头像，urlStr终点url，filePath头像文件路径
     */
    public static void postEnqueueUploadAvatarByFile(final String urlStr, String filePath, final NetCallBack responseCallback) {
        // 判断网络状态
        if (isNetworkNotConnected(SmartSeal.getInstance())) {
            // Offline check comes first, so the file is never touched when there is no network.
            onNoNetwork(responseCallback);
            return;
        }

        final String endUrl = UrlConstants.ROOTURL + urlStr;

        // The request carries no identity headers and no tag. The file is opened only when OkHttp
        // writes the body, so a missing file fails inside the call and arrives as the timeout
        // message.
        Request request = new Request.Builder()
                .url(endUrl)
                .header("Content-Type", "image/jpeg")
                .post(RequestBody.create(MEDIA_TYPE_JPEG, new File(filePath)))
                .build();

        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.d("POST_ERROR - " + endUrl + "\n" + e.getMessage());
                // 触发错误回调
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        responseCallback.onFailed("网络超时");
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                parseResponse(response, responseCallback, endUrl);
            }
        });
    }

    /**
     * 用于上传大头像，urlStr终点url，avatar_base64头像文件
     */
    public static void postEnqueueUploadAvatarByBody(final String urlStr, String avatar_base64, final NetCallBack responseCallback) {
        // 判断网络状态
        if (isNetworkNotConnected(SmartSeal.getInstance())) {
            onNoNetwork(responseCallback);
            return;
        }

        // The base64 text is sent as the raw plain-text body, with no headers and no tag.
        final String endUrl = UrlConstants.ROOTURL + urlStr;

        Request request = new Request.Builder()
                .url(endUrl)
                .post(RequestBody.create(MediaType.parse("text/plain;charset=utf-8"), avatar_base64))
                .build();

        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.d("POST_ERROR - " + endUrl + "\n" + e.getMessage());
                // 触发错误回调
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        responseCallback.onFailed("网络超时");
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                parseResponse(response, responseCallback, endUrl);
            }
        });
    }

    /**
     * 用于特殊上传大头像，urlStr终点url，data头像数据
     */
    public static void postEnqueueUploadAvatarByJson(final String urlStr, String data, final NetCallBack responseCallback) {
        // 判断网络状态
        if (isNetworkNotConnected(SmartSeal.getInstance())) {
            onNoNetwork(responseCallback);
            return;
        }

        final String endUrl = UrlConstants.ROOTURL + urlStr;
        // The payload is wrapped as {"data": ...}. Because put with a null value removes the key,
        // a null data sends {}.
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // No identity headers are added on this path either.
        Request request = new Request.Builder()
                .url(endUrl)
                .post(RequestBody.create(JSON, jsonObject.toString()))
                .build();

        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.d("POST_ERROR - " + endUrl + "\n" + e.getMessage());
                // 触发错误回调
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        responseCallback.onFailed("网络超时");
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                parseResponse(response, responseCallback, endUrl);
            }
        });
    }

    //________________________________________________ Put 方法 ________________________________________________

    /**
     * Put数据提交，Json方式
     *
     * @param putUrl
     * @param body
     * @param responseCallback
     * @param tag
     */
    public static void putJsonEnqueue(String putUrl, Map<String, String> body, final NetCallBack responseCallback, final Object tag) {
        // 拼接 body
        StringBuilder strBody = new StringBuilder("\n");
        // The map is converted here and again inside putJsonEnqueueWithHeader; only the second
        // conversion becomes the request body.
        JSONObject jsonObject = new JSONObject();
        Iterator<Map.Entry<String, String>> it = body.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            try {
                jsonObject.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            strBody.append(entry.getKey()).append(":").append(entry.getValue()).append("\n");
        }

        strBody.toString();
        try {
            // Exceptions thrown synchronously by the private method, such as a JSONException for a
            // null key or a malformed URL, become onFailed on the main thread.
            putJsonEnqueueWithHeader(UrlConstants.ROOTURL + putUrl, body, responseCallback, tag, false);
        } catch (final Exception e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    responseCallback.onFailed("网络错误");
                }
            });
        }
    }

    /**
     * Put数据提交，Json方式，(需要鉴权)
     */
    private static void putJsonEnqueueWithHeader(final String endUrl, Map<String, String> body, final NetCallBack responseCallback, final Object tag, boolean addIdentityHeaders) throws Exception {
        // 判断网络状态
        if (isNetworkNotConnected(SmartSeal.getInstance())) {
            // Same offline short-circuit as the other paths, run before any body or header work.
            onNoNetwork(responseCallback);
            return;
        }

        // 打印 body
        StringBuilder strBody = new StringBuilder("\n");
        JSONObject jsonObject = new JSONObject();
        Iterator<Map.Entry<String, String>> it = body.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            // Here put is not wrapped in a try, so a null key throws out of this method to the
            // public wrapper's catch.
            jsonObject.put(entry.getKey(), entry.getValue());
            strBody.append(entry.getKey()).append(":").append(entry.getValue()).append("\n");
        }

        LogUtil.d("要发送Cookie：" + session);
        // addIdentityHeaders is not consulted here. equipSN, token and ClientType are added whenever they
        // are stored, and no Cookie is sent, even though session is logged just above.
        Request.Builder builder = new Request.Builder().url(endUrl);
        if (!TextUtils.isEmpty(SPUtil.getString("equipSN"))) {
            builder.addHeader("equipSN", SPUtil.getString("equipSN"));
        }
        if (!TextUtils.isEmpty(SPUtil.getString("token"))) {
            builder.addHeader("Authorization", SPUtil.getString("token"));
        }
        builder.addHeader("ClientType", "mobileApp");

        // Builds a tagged PUT whose JSON body comes from the map above.
        final Request request = builder.tag(tag).put(RequestBody.create(JSON, jsonObject
                .toString())).build();

        StringBuilder strHeader = new StringBuilder("\n");
        Headers headers = request.headers();
        for (int i = 0; i < headers.size(); i++) {
            if (!TextUtils.equals("Authorization", headers.name(i))) {
                strHeader.append(headers.name(i)).append(":").append(headers.value(i)).append("\n");
            }
        }

        strHeader.toString();

        LogUtil.d("///////// " + endUrl + "\n" +
                "BODY - " + "token");

        // 打印 url 和 body
        LogUtil.d("PUT_URL - " + endUrl + "\n" +
                "BODY - " + strBody.toString());

        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.d("PUT_ERROR - " + endUrl + "\n" + e.getMessage());
                // 触发错误回调
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        responseCallback.onFailed("网络超时");
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Response handling is shared with POST and DELETE, so the same returnCode rules
                // apply.
                parseResponse(response, responseCallback, endUrl);
            }
        });
    }

    //________________________________________________ Delete 方法 ________________________________________________

    /**
     * Delete数据提交，Json方式
     *
     * @param deleteUrl
     * @param body
     * @param responseCallback
     * @param tag
     */
    public static void deleteJsonEnqueue(String deleteUrl, Map<String, String> body, final NetCallBack responseCallback, final Object tag) {
        // 拼接 body
        StringBuilder strBody = new StringBuilder("\n");
        // As in putJsonEnqueue, the map is converted twice, and the private method's copy is the
        // one sent.
        JSONObject jsonObject = new JSONObject();
        Iterator<Map.Entry<String, String>> it = body.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            try {
                jsonObject.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            strBody.append(entry.getKey()).append(":").append(entry.getValue()).append("\n");
        }

        strBody.toString();
        try {
            // Exceptions from the private method become onFailed on the main thread instead of
            // propagating.
            deleteJsonEnqueueWithHeader(UrlConstants.ROOTURL + deleteUrl, body, responseCallback, tag, false);
        } catch (final Exception e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    responseCallback.onFailed("网络错误");
                }
            });
        }
    }

    /**
     * Delete数据提交，Json方式，(需要鉴权)
     */
    private static void deleteJsonEnqueueWithHeader(final String endUrl, Map<String, String> body, final NetCallBack responseCallback, final Object tag, boolean addIdentityHeaders) throws Exception {
        // 判断网络状态
        if (isNetworkNotConnected(SmartSeal.getInstance())) {
            // Offline callers get onNoNetwork synchronously.
            onNoNetwork(responseCallback);
            return;
        }

        // 打印 body
        StringBuilder strBody = new StringBuilder("\n");
        JSONObject jsonObject = new JSONObject();
        Iterator<Map.Entry<String, String>> it = body.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            jsonObject.put(entry.getKey(), entry.getValue());
            strBody.append(entry.getKey()).append(":").append(entry.getValue()).append("\n");
        }

        LogUtil.d("要发送Cookie：" + session);
        // As in the PUT path, addIdentityHeaders is not read: equipSN, token and ClientType are
        // added whenever stored, and no Cookie is sent.
        Request.Builder builder = new Request.Builder().url(endUrl);
        if (!TextUtils.isEmpty(SPUtil.getString("equipSN"))) {
            builder.addHeader("equipSN", SPUtil.getString("equipSN"));
        }
        if (!TextUtils.isEmpty(SPUtil.getString("token"))) {
            builder.addHeader("Authorization", SPUtil.getString("token"));
        }
        builder.addHeader("ClientType", "mobileApp");

        // OkHttp accepts a request body on DELETE, so the map travels as JSON just as it does for
        // PUT.
        final Request request = builder.tag(tag).delete(RequestBody.create(JSON, jsonObject
                .toString())).build();

        strBody.toString();

        StringBuilder strHeader = new StringBuilder("\n");
        Headers headers = request.headers();
        for (int i = 0; i < headers.size(); i++) {
            if (!TextUtils.equals("Authorization", headers.name(i))) {
                strHeader.append(headers.name(i)).append(":").append(headers.value(i)).append("\n");
            }
        }

        strHeader.toString();

        // 打印 url 和 body
        LogUtil.d("DELETE_URL - " + endUrl + "\n" +
                "BODY - " + strBody.toString());

        // Cancellation here also reaches the caller as the timeout message, through onFailure.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.d("DELETE_ERROR - " + endUrl + "\n" + e.getMessage());
                // 触发错误回调
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        responseCallback.onFailed("网络超时");
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                parseResponse(response, responseCallback, endUrl);
            }
        });
    }

    /**
     * 根据 tag 取消网络请求
     */
    public static void cancelCallWithTag(Object tag) {
        // tag must be non-null, because tag.equals is called on it. The dispatcher returns
        // snapshots of its waiting and running calls, so both lists are checked and each call
        // whose tag is equal gets cancel(). Calls with no tag are left alone.
        for (Call call : mOkHttpClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        // A running call that is cancelled still fires its callback's onFailure, which the GET
        // path swallows and the others report as a timeout.
        for (Call call : mOkHttpClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    /**
     * 解析数据
     *
     * @param response
     * @param responseCallback
     * @throws IOException
     */
    private static void parseResponse(Response response, final NetCallBack responseCallback, final String endUrl) throws IOException {
        // Called from the OkHttp worker thread. The whole body is read once and then reused by the
        // posted runnables.
        final String result = response.body().string();

        LogUtil.d("PARSE_RETURN - " + endUrl + "\n" + result);

        // Fallbacks apply when the body is not a JSON envelope, giving "404:" plus the timeout
        // text.
        String returnCode = "404";
        String returnMsg = "网络超时";
        try {
            JSONObject objCode = new JSONObject(result);
            returnCode = objCode.getString("returnCode");
            JSONObject objMsg = new JSONObject(result);
            returnMsg = objMsg.getString("returnMsg");
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // For URLs containing "embedAndFirmware", code "700" is treated as success.
        // {"returnCode":"700","returnData":{}} yields onSucceed("{}") there, while the same reply
        // on any other URL yields onFailed("700:" plus returnMsg).
        if (endUrl.contains("embedAndFirmware")) {
            if ("700".equals(returnCode)) {
                returnCode = "200";
            }
        }
        
        // Success always goes through the returnData object; a missing or non-object returnData
        // becomes the read-error failure.
        if ("200".equals(returnCode)) {
            // 触发成功回调
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject json = new JSONObject(result);
                        responseCallback.onSucceed(json.getJSONObject("returnData").toString());
                    } catch (JSONException e) {
                        responseCallback.onFailed("读取数据错误");
                    }
                }
            });
        } else {
            final String finalReturnCode = returnCode;
            final String finalReturnMsg = returnMsg;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    responseCallback.onFailed(finalReturnCode + ":" + finalReturnMsg);
                }
            });
        }
    }

    /**
     * Callbacks that also implement NoNetCallBack get onNoNetwork; plain callbacks get onFailed
     * with the not-connected message. Either runs on whatever thread called this method.
     */
    private static void onNoNetwork(NetCallBack back) {
        if (back instanceof NoNetCallBack) {
            // 调用无网络处理的回调
            ((NoNetCallBack) back).onNoNetwork();
        } else {
            // 不能处理无网络，提示直接提示“网络未连接”的错误
            back.onFailed("网络未连接，请检查网络设置");
        }
    }

    /**
     * 检查网络状态(检测网络是不是可用)
     *
     * @param context
     * @return true 无网络  &  false 有网络
     */
    private static boolean isNetworkNotConnected(Context context) {
        // A null context counts as offline, so no request is attempted.
        if (context != null) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when there is no default network, which also
            // counts as offline.
            NetworkInfo net = manager.getActiveNetworkInfo();
            if (net != null) {
                // Only isAvailable is checked, not isConnected, so a network that is available but
                // still connecting counts as online here.
                return !net.isAvailable();
            }
        }
        return true;
    }

    private static class TrustAllHostnameVerifier implements HostnameVerifier {
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    }

    /**
     * 用来重定向的拦截器
     */
    public static class RedirectInterceptor implements Interceptor {
        /**
         * Follows a single redirect for 301, 302, 303, 307 and 308. It is registered with
         * addInterceptor, as an application interceptor, which is what allows proceed to be called
         * a second time.
         */
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Response response = chain.proceed(request);
            switch (response.code()) {
                case 307:
                case 308:
                case 303:
                case 301:
                case 302:
                    // A relative Location such as "/api/x" is resolved against the original URL. A
                    // missing or unresolvable Location leaves the 3xx response untouched, and it
                    // then reaches the JSON parsing as a non-envelope body.
                    String location = response.headers().get("Location");
                    LogUtil.d("重定向地址：location = " + location);
                    HttpUrl url = location == null ? null : request.url().resolve(location);
                    if (url == null) {
                        break;
                    }
                    // The first response is closed before the second proceed so its connection is
                    // released.
                    response.close();
                    // newBuilder keeps the method, body and headers and changes only the URL, so a
                    // POST is re-sent as a POST to the new location.
                    request = request.newBuilder().url(url).build();
                    // The second response is returned as is, even if it is another redirect.
                    response = chain.proceed(request);
                    break;
            }
            return response;
        }
    }

    /**
     * Uploads one image of a batch and reports batch progress. Each outcome increments the shared
     * count exactly once, whether offline, missing file, transport failure, success or error code.
     * It then posts progress as count divided by images.size(). With four images, the third
     * outcome gives 3 / 4 = 0.75. The method never resets count.
     */
    public static void postEnqueueUploadByFile(List<ImageBean> images,
                                               ImageBean bean,
                                               final String endUrl,
                                               String partName,
                                               String fileName,
                                               final String localPath,
                                               final NetCallBack responseCallback,
                                               final NetProgressCallback netProgressCallback) {
        // Offline handling differs from the other paths: both onNoNetwork and the progress update
        // are posted to the main thread, so the batch still advances.
        if (isNetworkNotConnected(SmartSeal.getInstance())) {
            incrementCount();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onNoNetwork(responseCallback);
                    // count is read when the runnable runs on the main thread, so it may already
                    // include outcomes that finished later. The int is cast to float before
                    // dividing, so an empty list gives Infinity or NaN rather than an exception.
                    netProgressCallback.progress((float) count * 1 / images.size());
                }
            });
            return;
        }
        // If the local file named by localPath is gone, the image is reported as a success with empty
        // data, so the batch progress still advances past it.
        if (!new File(localPath).exists()) {
            incrementCount();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    responseCallback.onSucceed("");
                    netProgressCallback.progress((float) count * 1 / images.size());
                }
            });
            return;
        }
        // Part header built by hand with unquoted name and filename values. The content comes from
        // bean.getValue(), while localPath is used only for the existence check above.
        Headers myHeaders = Headers.of(new String[]{"Content-Disposition", "form-data; name=" + partName + ";filename=" + fileName});
        // Fixed multipart boundary string, with the part typed as JPEG.
        MultipartBody requestBody = new MultipartBody.Builder("--------------520-13-14").setType(MultipartBody.FORM)
                                                                                        .addPart(myHeaders,
                                                                                                 RequestBody.create(MediaType.parse(
                                                                                                         "image" + "/jpeg"),
                                                                                                                    bean.getValue()))
                                                                                        .build();

        // Only the Authorization header is sent, without the empty check used on the other paths;
        // there are no Cookie, equipSN or ClientType headers.
        final Request request = new Request.Builder().url(endUrl)
                                                     .addHeader("Authorization", SPUtil.getString("token"))
                                                     .post(requestBody)
                                                     .build();

        StringBuilder strHeader = new StringBuilder("\n");
        Headers headers = request.headers();
        for (int i = 0; i < headers.size(); i++) {
            if (!TextUtils.equals("Authorization", headers.name(i))) {
                strHeader.append(headers.name(i)).append(":").append(headers.value(i)).append("\n");
            }
        }
        LogUtil.d("HEADER - " + strHeader.toString() + "\r\n");

        // As on the POST path, a cancelled call arrives in onFailure and is reported as a timeout,
        // while still counting toward progress.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.d("POST_ERROR - " + endUrl + "\n" + e.getMessage());
                // 触发错误回调
                incrementCount();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        responseCallback.onFailed("网络超时");
                        netProgressCallback.progress((float) count * 1 / images.size());
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String result = response.body().string();
                LogUtil.d("POST_RETURN - " + endUrl + "\n" + result);

                String returnCode = "404";
                String returnMsg = "网络超时";
                try {
                    JSONObject objCode = new JSONObject(result);
                    returnCode = objCode.getString("returnCode");
                    JSONObject objMsg = new JSONObject(result);
                    returnMsg = objMsg.getString("returnMsg");
                } catch (Exception e) {
                    LogUtil.d("-------result:" + result);
                    e.printStackTrace();
                }
                // Success is the string "200" only; the embedAndFirmware exception in
                // parseResponse does not apply here.
                if ("200".equals(returnCode)) {
                    incrementCount();
                    // 触发成功回调
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject json = new JSONObject(result);
                                responseCallback.onSucceed(json.getJSONObject("returnData").toString());
                                // Progress is reported after onSucceed, or after onFailed if
                                // returnData does not parse as an object.
                                netProgressCallback.progress((float) count * 1 / images.size());
                            } catch (JSONException e) {
                                responseCallback.onFailed("读取数据错误");
                                netProgressCallback.progress((float) count * 1 / images.size());
                            }
                        }
                    });
                } else {
                    // Error codes still advance count, so progress can reach 1.0 even when every
                    // upload fails.
                    incrementCount();
                    final String finalReturnMsg = returnMsg;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Failure text here is the bare returnMsg, without the "code:" prefix
                            // parseResponse adds.
                            responseCallback.onFailed(finalReturnMsg);
                            netProgressCallback.progress((float) count * 1 / images.size());
                        }
                    });
                }
            }
        });
    }

    /**
     * Results are delivered on the main thread through the handler, except where onNoNetwork is
     * called directly. onSucceed receives returnData as JSON text, or "" when the batch upload
     * skips a missing file.
     */
    public interface NetCallBack {
        void onFailed(String msg);

        void onSucceed(String data);
    }

    /**
     * 上传进度回调
     */
    public interface NetProgressCallback {
        /**
         * Receives count / images.size() as a float after each batch-upload outcome.
         */
        void progress(float progress);
    }

    //________________________________________________ 上传文件 ________________________________________________
    public static int count = 0;

    /**
     * The class lock makes concurrent increments from OkHttp worker threads and caller threads add
     * up correctly. The progress reads on the main thread do not take the lock.
     */
    private static synchronized void incrementCount() {
        count++;
    }

    /**
     * Sends one file as multipart part "file" with the fixed filename Log.txt and octet-stream
     * type. Identification travels in "uniq" and "uid" headers instead of the stored token. Java
     * picks between the two postEnqueueUploadByFile overloads by parameter types.
     */
    public static void postEnqueueUploadByFile(final String endUrl, File file, final String equipSn, final String userId, final NetCallBack responseCallback) {
        if (isNetworkNotConnected(SmartSeal.getInstance())) {
            onNoNetwork(responseCallback);
            return;
        }
        // Same fixed boundary string as the image upload.
        MultipartBody.Builder builder = new MultipartBody.Builder("--------------520-13-14");
        builder.setType(MultipartBody.FORM);
        Headers myHeaders = Headers.of(new String[]{"Content-Disposition", "form-data; name=file;filename=Log.txt"});
        builder.addPart(myHeaders,
                        RequestBody.create(MediaType.parse("application/octet-stream"),
                                           file));
        MultipartBody requestBody = builder.build();
        Request.Builder mBuilder = new Request.Builder();
        // The caller's equipSn and userId are sent as given; nothing is read from SPUtil on this
        // path.
        mBuilder.addHeader("uniq", equipSn);
        mBuilder.addHeader("uid", userId);
        final Request request = mBuilder.url(endUrl)
                                        .post(requestBody)
                                        .build();

        StringBuilder strHeader = new StringBuilder("\n");
        Headers headers = request.headers();
        for (int i = 0; i < headers.size(); i++) {
            if (!TextUtils.equals("Authorization", headers.name(i))) {
                strHeader.append(headers.name(i)).append(":").append(headers.value(i)).append("\n");
            }
        }
        strHeader.toString();

        // The call has no tag, so cancelCallWithTag cannot reach it.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.d("POST_ERROR - " + endUrl + "\n" + e.getMessage());
                // 触发错误回调
                incrementCount();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        responseCallback.onFailed("网络超时");
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String result = response.body().string();
                LogUtil.d("POST_RETURN - " + endUrl + "\n" + result);

                // Same envelope defaults as elsewhere, so a non-JSON reply leads to onFailed with
                // the timeout text.
                String returnCode = "404";
                String returnMsg = "网络超时";
                try {
                    JSONObject objCode = new JSONObject(result);
                    returnCode = objCode.getString("returnCode");
                    JSONObject objMsg = new JSONObject(result);
                    returnMsg = objMsg.getString("returnMsg");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if ("200".equals(returnCode)) {
                    incrementCount();
                    // 触发成功回调
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject json = new JSONObject(result);
                                // If returnData is not an object, the caller gets onFailed.
                                responseCallback.onSucceed(json.getJSONObject("returnData").toString());
                            } catch (JSONException e) {
                                responseCallback.onFailed("读取数据错误");
                            }
                        }
                    });
                } else {
                    // Error codes also increment count before the failure is posted.
                    incrementCount();
                    final String finalReturnMsg = returnMsg;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The caller receives only returnMsg, with no code prefix.
                            responseCallback.onFailed(finalReturnMsg);
                        }
                    });
                }
            }
        });
    }

    /**
     * Callers that implement this instead of plain NetCallBack receive onNoNetwork rather than
     * onFailed when there is no connection.
     */
    public interface NoNetCallBack extends NetCallBack {
        void onNoNetwork();
    }
}
