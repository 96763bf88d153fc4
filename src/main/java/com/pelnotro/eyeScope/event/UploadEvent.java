package com.pelnotro.eyeScope.event;

/**
 * 上传完成事件
 */
public class UploadEvent {
}
