/*
 * ImageRequest holds the settings for one image load, gathered by its nested Builder, and hands
 * its lifecycle calls to helper objects. build() picks a numeric kind, may push a key into the
 * supplied cache, and then the private constructor copies the builder's fields. The constructor
 * also reads the URL and cache key from the callback, gives the callback the cache, and wraps that
 * same callback in a Pipeline and, only when a source or transformation exists, an Engine. start
 * and resolveCache go to the pipeline; dispatch and finish go to the engine, which stays null for
 * kind 1 requests.
 */
package app.imageload.request;

import android.text.TextUtils;

import app.imageload.Cache;
import app.imageload.source.Source;
import app.imageload.source.Transformation;
import app.imageload.target.Listener;
import app.imageload.target.Target;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class ImageRequest {
    private Engine engine;
    private Target target;
    private Pipeline pipeline;
    private Source source;
    private Cache cache;
    private int kind;
    private OkHttpClient.Builder clientBuilder;
    private OkHttpClient client;
    private Request request;
    private int priority;
    private String sourceUrl;
    private String cacheKey;
    private Listener listener;
    /**
     * The constructor swaps this list for the builder's own list object, so it is shared, not
     * copied.
     */
    private List<Transformation> transformations = new ArrayList<>();

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * The HTTP request and client are never set by the builder; package code fills them in after
     * construction through these two setters.
     */
    void setRequest(Request request) {
        this.request = request;
    }

    void setClient(OkHttpClient client) {
        this.client = client;
    }

    public void start() {
        pipeline.run(this);
    }

    public Cache resolveCache() {
        return pipeline.resolveCache(this);
    }

    /**
     * Needs an engine, which exists only for requests built with a source or at least one
     * transformation.
     */
    public void dispatch() {
        engine.dispatch(this);
    }

    int getKind() {
        return kind;
    }

    Listener getListener() {
        return listener;
    }

    OkHttpClient.Builder getClientBuilder() {
        return clientBuilder;
    }

    Engine getEngine() {
        return engine;
    }

    Source getSource() {
        return source;
    }

    OkHttpClient getClient() {
        return client;
    }

    Pipeline getPipeline() {
        return pipeline;
    }

    Cache getCache() {
        return cache;
    }

    Target getTarget() {
        return target;
    }

    Request getRequest() {
        return request;
    }

    String getCacheKey() {
        return cacheKey;
    }

    int getPriority() {
        return priority;
    }

    String getSourceUrl() {
        return sourceUrl;
    }

    List<Transformation> getTransformations() {
        return transformations;
    }

    public void finish() {
        engine.finish(this);
    }

    /**
     * builder.callback is dereferenced straight away, so withCallback must be called before
     * build().
     */
    private ImageRequest(Builder builder) {
        cache = builder.cache;
        source = builder.source;
        transformations = builder.transformations;
        clientBuilder = builder.clientBuilder;
        priority = builder.priority;
        listener = builder.listener;
        target = builder.target;
        kind = builder.kind;
        sourceUrl = builder.callback.getSourceUrl();
        cacheKey = builder.callback.getCacheKey();
        // The callback gets the same cache instance, which build() may already have given a key.
        builder.callback.setCache(cache);
        pipeline = new Pipeline(builder.callback);
        // The engine is only needed when a source or transformations are set
        if (source != null || !transformations.isEmpty()) {
            engine = new Engine(builder.callback);
        }
    }


    public static final class Builder {
        private Source source;
        private Cache cache;
        private OkHttpClient.Builder clientBuilder;
        private List<Transformation> transformations = new ArrayList<>();
        private Callback2 callback;
        private Listener listener;
        private Target target;
        private int priority;
        private int kind;

        /**
         * Picks the load kind (2: transformations, 3: source, 1: neither)
         * and passes the matching key to the cache.
         */
        public ImageRequest build() {
            // Transformations take precedence, so a request with both a transformation and a
            // source is kind 2 and the source's key is ignored.
            if (!transformations.isEmpty()) {
                kind = 2;
                // Only the first transformation's key reaches the cache; with two transformations,
                // the second one's key is never used.
                Transformation transformation = transformations.get(0);
                // TextUtils.isEmpty counts null as empty, so a missing key leaves the cache's key
                // unchanged; a non-empty key needs a cache set through withCache beforehand.
                if (!TextUtils.isEmpty(transformation.getKey())) {
                    cache.setKey(transformation.getKey());
                }
            } else if (source != null) {
                kind = 3;
                if (!TextUtils.isEmpty(source.getKey())) {
                    cache.setKey(source.getKey());
                }
            } else {
                kind = 1;
            }
            return new ImageRequest(this);
        }

        public Builder withCache(Cache cache) {
            this.cache = cache;
            return this;
        }


        public Builder withCallback(Callback2 callback) {
            this.callback = callback;
            return this;
        }

        public Builder withSource(Source source) {
            this.source = source;
            return this;
        }

        public Builder withTransformation(Transformation transformation) {
            transformations.add(transformation);
            return this;
        }


        /**
         * Appends to any transformations already added instead of replacing them, and keeps
         * duplicates; passing a null list makes ArrayList.addAll throw.
         */
        public Builder withTransformations(List<Transformation> transformations) {
            this.transformations.addAll(transformations);
            return this;
        }

        public Builder withClientBuilder(OkHttpClient.Builder builder) {
            this.clientBuilder = builder;
            return this;
        }

        /**
         * Left unset, priority stays at the int default of 0.
         */
        public Builder withPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder withListener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withTarget(Target target) {
            this.target = target;
            return this;
        }
    }
}
