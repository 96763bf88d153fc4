/*
 * Called with the new network type whenever the network state changes.
 */
package app.lib.common.receiver.callback;

/**
 * 网络状态改变回调
 */
public interface StateCallback {
	void onNetworkChanged(int networkType);
}
