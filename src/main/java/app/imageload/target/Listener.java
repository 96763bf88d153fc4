package app.imageload.target;

/**
 * 收到加载结果的一方
 */
public interface Listener {
}
