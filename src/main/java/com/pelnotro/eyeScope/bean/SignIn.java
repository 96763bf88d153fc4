/*
 * Holds one user's sign-in record as a Serializable value: the user id, the date string, the
 * consecutive-day count and the sequence flag, with plain get and set access and no checks between
 * the fields.
 */
package com.pelnotro.eyeScope.bean;

import java.io.Serializable;

/**
 * Description: 签到实体类
 */
public class SignIn implements Serializable {
	private static final long serialVersionUID = 5272619614623272670L;
	private int userId;// 用户ID
	private String signDate;// 签到日期
	/**
	 * conDays and isSeq are set independently, and nothing here keeps a count of 0 and a flag of 0
	 * in step.
	 */
	private int conDays;// 连续签到天数 0 为不连续
	private int isSeq;// 是否连续1-连续 0不连续

	public int getConDays() {
		return conDays;
	}

	public int getIsSeq() {
		return isSeq;
	}

	public String getSignDate() {
		return signDate;
	}

	public int getUserId() {
		return userId;
	}

	public void setConDays(int conDays) {
		this.conDays = conDays;
	}

	public void setIsSeq(int isSeq) {
		this.isSeq = isSeq;
	}

	public void setSignDate(String signDate) {
		this.signDate = signDate;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}
}
