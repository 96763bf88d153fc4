package app.imageload.target;

/**
 * 显示加载结果的目标
 */
public interface Target {
}
