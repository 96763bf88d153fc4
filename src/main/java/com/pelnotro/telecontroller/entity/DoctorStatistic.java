/*
 * Serializable counters attached to a Doctor through its doctorStatistic field. It holds a
 * statistic id, a comment count, a commentStore value and how many times the doctor was asked.
 * Every value is a String and starts null, so any arithmetic needs parsing first, with a null
 * check.
 */
package com.pelnotro.telecontroller.entity;

import java.io.Serializable;

public class DoctorStatistic implements Serializable {

    /**
     * Stream version id. It must stay fixed for serialized Doctor objects that embed these
     * statistics to keep loading.
     */
    private static final long serialVersionUID = -5479764098512432765L;

    /**
     * 统计ID
     */
    private String statisticId;
    /**
     * 评论总数
     */
    private String commentCount;
    private String commentStore;
    /**
     * 医生被请多少次
     */
    private String askedTimes;

    public DoctorStatistic() {

    }

    public String getAskedTimes() {
        return this.askedTimes;
    }

    public String getCommentCount() {
        return this.commentCount;
    }

    public String getCommentStore() {
        return this.commentStore;
    }

    public String getStatisticId() {
        return this.statisticId;
    }

    public void setAskedTimes(String askedTimes) {
        this.askedTimes = askedTimes;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    public void setCommentStore(String commentStore) {
        this.commentStore = commentStore;
    }

    public void setStatisticId(String statisticId) {
        this.statisticId = statisticId;
    }

}
