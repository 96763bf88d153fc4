package app.imageload.source;

/**
 * Where an image comes from; its key names it in the cache.
 */
public interface Source {
    /**
     * Two sources with the same key name the same cache entry.
     */
    String getKey();
}
