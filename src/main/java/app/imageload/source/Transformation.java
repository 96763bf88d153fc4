package app.imageload.source;

/**
 * A change made to a loaded image; its key names the result in the cache.
 */
public interface Transformation {
    /**
     * Two transformations with the same key name the same cached result.
     */
    String getKey();
}
