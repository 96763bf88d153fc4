/*
 * Holds a doctor's counters, such as times asked and comment count, as plain strings. It is
 * Serializable rather than Parcelable, and the values arrive unparsed, so they need converting
 * before any arithmetic.
 */
package com.pelnotro.eyeScope.bean;

import java.io.Serializable;

public class DoctorStatistic implements Serializable{

	/**
	 * Kept fixed so that serialized copies still load after compatible field changes.
	 */
	private static final long serialVersionUID = -5479764098512432765L;
	
	private String askedTimes;
	private String commentCount;
	private String commentStore;
	private String statisticId;
	
	public String getAskedTimes() {
		return askedTimes;
	}
	public String getCommentCount() {
		return commentCount;
	}
	public String getCommentStore() {
		return commentStore;
	}
	public String getStatisticId() {
		return statisticId;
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
