package app.analytics.sdk.common;

/**
 * The switches of the analytics settings.
 */
public class ConfigItems {

    public enum Key {
        U_INTERNAL
    }
}
