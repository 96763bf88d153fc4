package app.imageload.request;

import app.imageload.Cache;

/**
 * Gives a request its source URL and cache key and is given the request's cache.
 */
public interface Callback2 {
    String getSourceUrl();

    String getCacheKey();

    /**
     * Pipeline.resolveCache may pass null here when the request has no cache.
     */
    void setCache(Cache cache);
}
