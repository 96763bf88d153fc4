/*
 * Holds one upload task: a status code plus plain string fields for the file path, media URLs,
 * text metadata and record identifiers. setStatus does nothing when the value is unchanged.
 * Otherwise it stores the new value and posts a TaskEvent built from this item on the default
 * EventBus, preceded by a RefreshEvent for the failed and cancelled codes. TaskQueue uses
 * setStatus to mark items queued, running and idle. reset writes idle directly and posts nothing.
 */
package com.pelnotro.eyeScope.q;

import com.pelnotro.eyeScope.event.RefreshEvent;
import com.pelnotro.eyeScope.event.TaskEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 上传任务Item表
 */
public class UploadItem {

    /**
     * 闲置状态。CONSTANT值:0(0x00000000)
     */
    public static final int STATUS_IDLE = 0;

    /**
     * 排队等待状态。CONSTANT值:1(0x00000001)
     */
    public static final int STATUS_QUEUED = 1;

    /**
     * 运行状态。恒值:2(0x00000002)。
     */
    public static final int STATUS_RUNNING = 2;

    /**
     * 暂停状态。CONSTANT值:3(0x00000003)。
     */
    public static final int STATUS_PAUSED = 3;

    /**
     * 失败状态。CONSTANT值:4(0x00000004)。
     */
    public static final int STATUS_FAILED = 4;

    /**
     * 取消状态。恒值:5(0x00000005)。
     */
    public static final int STATUS_CANCELLED = 5;

    /**
     * 状态 默认闲置
     */
    private int status = STATUS_IDLE;

    /**
     * 缩略图
     */
    private String thumbnail;

    /**
     * 目录名
     */
    private String directory;

    /**
     * 备注
     */
    private String remark;

    /**
     * 描述
     */
    private String description;

    /**
     * 摘要
     */
    private String summary;

    /**
     * 标题
     */
    private String title;

    /**
     * 视频地址
     */
    private String videoUrl;

    /**
     * 文件地址
     */
    private String filePath;

    /**
     * 音频地址
     */
    private String audioUrl;

    /**
     * 关键字（标签）
     */
    private String keywords;

    /**
     * 图片名字
     */
    private String imageName;

    /**
     * 操作类型
     */
    private String operator;

    private String extra;

    /**
     * 图片地址
     */
    private String imageUrl;

    /**
     * 封面地址
     */
    private String coverUrl;

    private String mediaUrl;
    /**
     * 本地记录ID、病历ID、文件类型("4" 图片, "5" 视频)、检查类型ID
     */
    private String id;
    private String recordId;
    private String fileType;
    private String attrId;

    /**
     * equals is not overridden, so TaskQueue's contains and remove match items by identity, not by
     * id.
     */
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public void setRecordId(String recordId) { this.recordId = recordId; }
    public String getFileType() { return fileType; }
    public void setFileType(String fileType) { this.fileType = fileType; }
    public void setAttrId(String attrId) { this.attrId = attrId; }

    /**
     * 改变状态，发送状态改变事件
     */
    public void setStatus(int status) {
        // Setting the current value again posts nothing, so 2 to 2 is silent while 1 to 2 posts
        // one TaskEvent. The field is written before posting so that subscribers calling getStatus
        // see the new value.
        if (this.status != status) {
            this.status = status;
            // 失败或取消时发送刷新事件
            if (status == STATUS_FAILED || status == STATUS_CANCELLED) {
                // Failed (4) and cancelled (5) post the RefreshEvent first, so these two codes
                // produce two events in that order.
                EventBus.getDefault().post(new RefreshEvent());
            }
            postUpdate();
        }
    }

    /**
     * 发送状态改变事件
     */
    private void postUpdate() {
        // Posts to the same default EventBus instance that TaskQueue uses for its RefreshEvent.
        EventBus.getDefault().post(new TaskEvent(this));
    }

    public String getImageUrl() {
        return imageUrl;
    }
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
    public String getCoverUrl() {
        return coverUrl;
    }
    public void setCoverUrl(String coverUrl) { this.coverUrl = coverUrl; }
    public String getDirectory() {
        return directory;
    }
    public void setDirectory(String directory) {
        this.directory = directory;
    }
    public String getRemark() {
        return remark;
    }
    public void setRemark(String remark) {
        this.remark = remark;
    }
    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public String getSummary() {
        return summary;
    }
    public void setSummary(String summary) {
        this.summary = summary;
    }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getVideoUrl() { return videoUrl; }
    public void setVideoUrl(String videoUrl) { this.videoUrl = videoUrl; }
    /**
     * TaskQueue.addTask compares this value to detect duplicates, so two items with equal paths
     * are treated as the same upload.
     */
    public String getFilePath() {
        return filePath;
    }
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
    public String getAudioUrl() {
        return audioUrl;
    }
    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }
    public String getKeywords() {
        return keywords;
    }
    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }
    public String getImageName() {
        return imageName;
    }
    public void setImageName(String imageName) {
        this.imageName = imageName;
    }
    public String getOperator() { return operator; }
    public void setOperator(String operator) { this.operator = operator; }
    public String getExtra() {
        return extra;
    }
    public void setExtra(String extra) {
        this.extra = extra;
    }
    /**
     * TaskQueue reads this to find running items and to leave cancelled ones out of countPending.
     */
    public int getStatus() { return status; }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }
    public String getMediaUrl() {
        return mediaUrl;
    }

    public void reset() {
        // Unlike setStatus, this writes idle directly, so no TaskEvent or RefreshEvent is posted
        // and subscribers are not told of the change.
        status = STATUS_IDLE;
    }

    @Override
    public String toString() {
        // Returns the title field as it is, so an item without a title prints as "null" in string
        // concatenation.
        return title;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }
}
