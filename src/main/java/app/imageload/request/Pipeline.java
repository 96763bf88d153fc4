package app.imageload.request;

import app.imageload.Cache;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Prepares a request: the HTTP request for its source URL and the client to send it with; a
 * request with a source or transformations then goes to its engine.
 */
public class Pipeline {
    private final Callback2 callback;

    public Pipeline(Callback2 callback) {
        this.callback = callback;
    }

    public void run(ImageRequest request) {
        // Request.Builder.url throws IllegalArgumentException for an invalid URL.
        request.setRequest(new Request.Builder().url(request.getSourceUrl()).build());
        OkHttpClient.Builder clientBuilder = request.getClientBuilder();
        // Each request gets its own client from its builder, or a default client.
        request.setClient(clientBuilder != null ? clientBuilder.build() : new OkHttpClient());
        // Without an engine, the request is prepared but never sent.
        if (request.getEngine() != null) {
            request.dispatch();
        }
    }

    /**
     * The request's cache, given again to the callback.
     */
    public Cache resolveCache(ImageRequest request) {
        Cache cache = request.getCache();
        callback.setCache(cache);
        return cache;
    }
}
