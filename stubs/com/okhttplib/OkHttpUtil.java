/*
 * Stand-in for the MrZhousf OkHttp3 wrapper (com.okhttplib.OkHttpUtil), which Maven Central does not
 * serve: runs an HttpInfo with OkHttp 3 (GET with the parameters in the query; POST, PUT and DELETE
 * with a JSON body when one is set, otherwise a form body) and writes the outcome into the HttpInfo.
 * doSync blocks the calling thread; doAsync calls back on the main thread.
 */
package com.okhttplib;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.okhttplib.annotation.RequestType;
import com.okhttplib.callback.Callback;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpUtil {

    private static final String TAG = "OkHttpUtil";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Object requestTag;

    private OkHttpUtil(Object requestTag) {
        this.requestTag = requestTag;
    }

    /** A client whose requests carry requestTag (for example the calling Activity). */
    public static OkHttpUtil getDefault(Object requestTag) {
        return new OkHttpUtil(requestTag);
    }

    public static OkHttpUtil getDefault() {
        return new OkHttpUtil(null);
    }

    /** Runs the request on this thread and returns info with its outcome filled in. */
    public HttpInfo doSync(HttpInfo info) {
        Request request;
        try {
            request = buildRequest(info);
        } catch (IllegalArgumentException e) {
            return info.packInfo(0, HttpInfo.CheckURL, "bad request: " + e.getMessage());
        }
        try (Response response = CLIENT.newCall(request).execute()) {
            return packResponse(info, response);
        } catch (IOException e) {
            return packError(info, e);
        } catch (RuntimeException e) {
            // for example NetworkOnMainThreadException
            return info.packInfo(0, HttpInfo.ConnectionInterruption, String.valueOf(e));
        }
    }

    /** Runs the request in the background; callback gets it on the main thread. */
    public void doAsync(final HttpInfo info, final Callback callback) {
        Request request;
        try {
            request = buildRequest(info);
        } catch (IllegalArgumentException e) {
            deliver(info.packInfo(0, HttpInfo.CheckURL, "bad request: " + e.getMessage()), callback);
            return;
        }
        CLIENT.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(packError(info, e), callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    packResponse(info, response);
                } catch (IOException e) {
                    packError(info, e);
                } finally {
                    response.close();
                }
                deliver(info, callback);
            }
        });
    }

    private void deliver(final HttpInfo info, final Callback callback) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                try {
                    if (info.isSuccessful()) {
                        callback.onSuccess(info);
                    } else {
                        callback.onFailure(info);
                    }
                } catch (IOException e) {
                    Log.e(TAG, "callback failed", e);
                }
            }
        });
    }

    private Request buildRequest(HttpInfo info) {
        Request.Builder builder = new Request.Builder().tag(requestTag);
        for (Map.Entry<String, String> head : info.getHeads().entrySet()) {
            // a header without a value cannot be sent
            if (head.getKey() != null && head.getValue() != null) {
                builder.header(head.getKey(), head.getValue());
            }
        }
        HttpUrl url = HttpUrl.parse(info.getUrl() == null ? "" : info.getUrl());
        if (url == null) {
            throw new IllegalArgumentException("invalid url " + info.getUrl());
        }
        if (info.getRequestType() == RequestType.GET) {
            HttpUrl.Builder urlBuilder = url.newBuilder();
            for (Map.Entry<String, String> param : info.getParams().entrySet()) {
                urlBuilder.addQueryParameter(param.getKey(), param.getValue());
            }
            return builder.url(urlBuilder.build()).get().build();
        }
        RequestBody body;
        if (info.getParamJson() != null) {
            body = RequestBody.create(JSON, info.getParamJson());
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> param : info.getParams().entrySet()) {
                if (param.getKey() != null && param.getValue() != null) {
                    form.add(param.getKey(), param.getValue());
                }
            }
            body = form.build();
        }
        builder.url(url);
        switch (info.getRequestType()) {
            case RequestType.PUT:
                builder.put(body);
                break;
            case RequestType.DELETE:
                builder.delete(body);
                break;
            default:
                builder.post(body);
                break;
        }
        return builder.build();
    }

    private static HttpInfo packResponse(HttpInfo info, Response response) throws IOException {
        ResponseBody body = response.body();
        String text = body == null ? "" : body.string();
        return info.packInfo(response.code(),
                response.isSuccessful() ? HttpInfo.SUCCESS : HttpInfo.ProtocolException, text);
    }

    private static HttpInfo packError(HttpInfo info, IOException e) {
        int retCode = e instanceof SocketTimeoutException ? HttpInfo.WriteAndReadTimeOut
                : HttpInfo.ConnectionInterruption;
        return info.packInfo(0, retCode, String.valueOf(e));
    }
}
