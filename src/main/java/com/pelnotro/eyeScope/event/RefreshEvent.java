package com.pelnotro.eyeScope.event;

/**
 * 上传队列刷新事件
 */
public class RefreshEvent {
}
