/*
 * Sends each prepared ImageRequest through its own OkHttp client asynchronously and keeps it in a
 * running set until finish removes it. A successful response that has a body, for a request that
 * has a cache, is read fully into that cache, and the cache is then passed to the callback. The
 * request's finish is called after a failure and after each handled response.
 */
package app.imageload.request;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Sends prepared requests and keeps what they load in their cache.
 */
public class Engine {
    private final Callback2 callback;
    /**
     * OkHttp calls the Callback on its own threads, so every access to this set is synchronized on
     * the set itself.
     */
    private final Set<ImageRequest> running = new HashSet<>();

    public Engine(Callback2 callback) {
        this.callback = callback;
    }

    public void dispatch(final ImageRequest request) {
        synchronized (running) {
            running.add(request);
        }
        request.getClient().newCall(request.getRequest()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                request.finish();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                // A failed status, a missing body or a null cache skips storing, and the request
                // still finishes below.
                if (response.isSuccessful() && body != null && request.getCache() != null) {
                    request.getCache().setData(body.bytes());
                    callback.setCache(request.getCache());
                }
                // Closing the response releases its connection after the body has been read into
                // memory.
                response.close();
                request.finish();
            }
        });
    }

    public void finish(ImageRequest request) {
        synchronized (running) {
            running.remove(request);
        }
    }
}
