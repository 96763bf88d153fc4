/*
 * Stand-in for the analytics SDK (app.analytics.sdk) that app/init/AppCheckStarter starts, which is
 * not in the tree: a plain stand-in for a service that is not rebuilt; it sends nothing.
 */
package app.analytics.sdk.common;

/**
 * The switches of the analytics settings.
 */
public class ConfigItems {

    public enum Key {
        U_INTERNAL
    }
}
