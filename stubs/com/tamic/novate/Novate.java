/*
 * Stand-in for Novate (com.tamic.novate), which Maven Central does not serve: the same builder and
 * verbs, sent for real through OkHttp. GET and DELETE send the parameters in the query, POST and PUT
 * as a form; a relative url is resolved against the base url. Replies reach the subscriber on the
 * main thread, as Novate's do.
 */
package com.tamic.novate;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class Novate {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final OkHttpClient client;
    private final HttpUrl baseUrl;
    private final Map<String, String> headers;

    private Novate(Builder builder) {
        client = new OkHttpClient.Builder()
                .connectTimeout(builder.connectTimeout, TimeUnit.SECONDS)
                .readTimeout(builder.connectTimeout, TimeUnit.SECONDS)
                .build();
        baseUrl = HttpUrl.parse(builder.baseUrl);
        headers = new HashMap<>(builder.headers);
    }

    public void get(String url, Map<String, Object> params, BaseSubscriber<ResponseBody> subscriber) {
        send(request(withQuery(url, params)).get(), subscriber);
    }

    public void delete(String url, Map<String, Object> params, BaseSubscriber<ResponseBody> subscriber) {
        send(request(withQuery(url, params)).delete(), subscriber);
    }

    public void post(String url, Map<String, Object> params, BaseSubscriber<ResponseBody> subscriber) {
        send(request(resolve(url)).post(form(params)), subscriber);
    }

    public void put(String url, Map<String, Object> params, BaseSubscriber<ResponseBody> subscriber) {
        send(request(resolve(url)).put(form(params)), subscriber);
    }

    private HttpUrl resolve(String url) {
        HttpUrl resolved = url == null ? null : baseUrl.resolve(url);
        return resolved == null ? baseUrl : resolved;
    }

    private HttpUrl withQuery(String url, Map<String, Object> params) {
        HttpUrl.Builder builder = resolve(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                builder.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return builder.build();
    }

    private static FormBody form(Map<String, Object> params) {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                builder.add(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return builder.build();
    }

    private Request.Builder request(HttpUrl url) {
        Request.Builder builder = new Request.Builder().url(url);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            if (header.getValue() != null) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        return builder;
    }

    private void send(Request.Builder request, final BaseSubscriber<ResponseBody> subscriber) {
        client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(subscriber, null, new Throwable(e, -1));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        deliver(subscriber, null, new Throwable(null, response.code()));
                        return;
                    }
                    deliver(subscriber, ResponseBody.create(body.contentType(), body.bytes()), null);
                }
            }
        });
    }

    private static void deliver(final BaseSubscriber<ResponseBody> subscriber, final ResponseBody body, final Throwable error) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    subscriber.onError(error);
                } else {
                    subscriber.onNext(body);
                }
            }
        });
    }

    public static class Builder {
        private int connectTimeout = 10;
        private String baseUrl;
        private final Map<String, String> headers = new HashMap<>();

        public Builder(Context context) {
        }

        public Builder connectTimeout(int seconds) {
            connectTimeout = seconds;
            return this;
        }

        public Builder baseUrl(String url) {
            baseUrl = url;
            return this;
        }

        public Builder addHeader(Map<String, String> map) {
            headers.putAll(map);
            return this;
        }

        /**
         * The flag is ignored in this stub, which adds no logging, unlike Novate, where
         * addLog(true) logs the requests and replies.
         */
        public Builder addLog(boolean log) {
            return this;
        }

        /**
         * The flag is ignored in this stub, which keeps no response cache, unlike Novate, where
         * addCache(true) caches the replies.
         */
        public Builder addCache(boolean cache) {
            return this;
        }

        public Novate build() {
            return new Novate(this);
        }
    }
}
