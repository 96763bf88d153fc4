/*
 * Tracks upload items in a waiting list and an active list, both guarded by the queue's own
 * monitor. addTask fills the waiting list and skips any file path already waiting or active. next
 * takes the oldest waiting item, and startItem moves it to the active list as running.
 * removeActive drops an item, sets it idle and posts a RefreshEvent. Status changes go through
 * UploadItem.setStatus, so each change also posts events on the default EventBus.
 */
package com.pelnotro.eyeScope.q;

import android.content.Context;

import com.pelnotro.eyeScope.event.RefreshEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * TaskQueue
 */
public class TaskQueue {

    /**
     * TaskQueue上下文
     */
    private final Context context;

    /**
     * 等待任务Item队列
     */
    private final ArrayList<UploadItem> waitingItems;

    /**
     * 可运行任务Item队列
     */
    private final ArrayList<UploadItem> activeItems;

    /**
     * 创建TaskQueue
     */
    public TaskQueue(Context context) {
        this.context = context;
        waitingItems = new ArrayList<UploadItem>();
        activeItems = new ArrayList<UploadItem>();
    }

    /**
     * 根据任务Item添加到可运行Item队列
     * 若当前等待队列中存在该Item则删除
     */
    public boolean startItem(UploadItem item) {
        if (item != null) {
            synchronized (this) {
                // An item that is already active is left alone and false is returned. Otherwise it
                // becomes running, which posts its events while this lock is held, and it is
                // removed from the waiting list if it was there.
                if (!activeItems.contains(item)) {
                    item.setStatus(UploadItem.STATUS_RUNNING);
                    activeItems.add(item);
                    waitingItems.remove(item);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 加入等待队列, 同一文件已在队列中时不再加入
     */
    public synchronized void addTask(UploadItem item) {
        for (UploadItem queued : waitingItems) {
            // Duplicates are matched by file path, not identity. equals is called on the stored
            // items' paths, so those paths must be non-null.
            if (queued.getFilePath().equals(item.getFilePath())) return;
        }
        for (UploadItem active : activeItems) {
            if (active.getFilePath().equals(item.getFilePath())) return;
        }
        item.setStatus(UploadItem.STATUS_QUEUED);
        waitingItems.add(item);
    }

    /**
     * 取出下一个等待的任务并使其运行, 没有时为 null
     */
    public UploadItem next() {
        UploadItem item;
        synchronized (this) {
            if (waitingItems.isEmpty()) return null;
            // Taking the head of the list means items start in the order they were added.
            // startItem re-enters this monitor, which Java allows because the lock is reentrant.
            item = waitingItems.get(0);
            startItem(item);
        }
        return item;
    }

    /**
     * 从可运行队列中找到队列中正在运行的UploadItem
     * 获取其状态为STATUS_RUNNING的UploadItem
     */
    public synchronized UploadItem getRunningItem() {
        for (UploadItem item : activeItems) {
            // Returns the first running item in the order items became active, or null if there is
            // none.
            if (item.getStatus() == UploadItem.STATUS_RUNNING) {
                return item;
            }
        }
        return null;
    }

    /**
     * 获取可运行队列列表
     */
    public synchronized List<UploadItem> getActiveItems() {
        // Returns a copy, so callers can iterate over it without holding the lock while the queue
        // changes.
        return new ArrayList<>(activeItems);
    }

    /**
     * 获取可运行队列中任务Item个数
     */
    public synchronized int getActiveCount() {
        return activeItems.size();
    }

    /**
     * 判断等待队列中是否存在任务
     */
    public synchronized boolean hasWaitingItems() {
        return !waitingItems.isEmpty();
    }

    /**
     * 判断可运行队列中是否存在任务
     */
    public synchronized boolean hasActiveItems() {
        return !activeItems.isEmpty();
    }

    /**
     * 判断可运行队列中是否存在状态为STATUS_RUNNING的UploadItem
     */
    public synchronized boolean hasRunningItem() {
        for (UploadItem item : activeItems) {
            if (item.getStatus() == UploadItem.STATUS_RUNNING) return true;
        }
        return false;
    }

    // 可恢复的任务列表目前为空
    void restoreItems() {
        ArrayList<UploadItem> restoreItems = new ArrayList<UploadItem>();
        activeItems.addAll(restoreItems);
    }

    /**
     * 清空等待队列和可运行队列
     */
    public void clear() {
        synchronized (this) {
            // Items are dropped without any status change or event, so they keep whatever status
            // they had.
            waitingItems.clear();
            activeItems.clear();
        }
    }

    /**
     * 判断等待队列中是否存在UploadItem
     */
    public synchronized boolean isWaiting(UploadItem item) {
        return waitingItems.contains(item);
    }

    /**
     * 从可运行队列中移除UploadItem，
     * 若可运行队列中存在该UploadItem，则把其状态设置为闲置状态
     */
    public void removeActive(UploadItem item) {
        boolean removed;
        synchronized (this) {
            // Only the list update is locked. The status change and events happen outside the
            // lock, and only when the item was in the list.
            removed = activeItems.remove(item);
        }
        if (removed) {
            // setStatus posts a TaskEvent when the status actually changes, and a separate
            // RefreshEvent is then posted here.
            item.setStatus(UploadItem.STATUS_IDLE);
            postEvent(new RefreshEvent());
        }
    }

    /**
     * 判断可运行队列中是否存在该UploadItem
     */
    public synchronized boolean isActive(UploadItem item) {
        return activeItems.contains(item);
    }

    /**
     * 计算可运行队列中UploadItem个数，需要除去状态为STATUS_CANCELLED的UploadItem
     */
    public synchronized int countPending() {
        int count = 0;
        for (UploadItem item : activeItems) {
            // Cancelled items still in the active list are not counted, so three active items with
            // one cancelled gives 2.
            if (item.getStatus() != UploadItem.STATUS_CANCELLED) count++;
        }
        return count;
    }

    private void postEvent(Object event) {
        EventBus.getDefault().post(event);
    }

}
