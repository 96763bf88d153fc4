/*
 * Receives text messages one at a time through onMessage.
 */
package app.ble.callback;

public interface MessageListener {
    void onMessage(String message);
}
