/*
 * Carries the upload item whose task state changed; the item is fixed when the event is created.
 */
package com.pelnotro.eyeScope.event;

import com.pelnotro.eyeScope.q.UploadItem;

/**
 * 上传任务状态改变事件
 */
public class TaskEvent {
    private final UploadItem item;

    public TaskEvent(UploadItem item) {
        this.item = item;
    }

    public UploadItem getItem() {
        return item;
    }
}
