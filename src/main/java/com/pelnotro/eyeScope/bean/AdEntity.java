/*
 * Holds one advertisement record as nine string fields with plain getters and setters, and can be
 * written through Java serialization. Nothing is parsed or checked here, so counts and times stay
 * raw text that callers must convert themselves.
 */
package com.pelnotro.eyeScope.bean;

import java.io.Serializable;

public class AdEntity implements Serializable {

	/**
	 * Keeping this id fixed lets data serialized earlier still deserialize after compatible
	 * changes to the class; changing it makes that older data unreadable.
	 */
	private static final long serialVersionUID = 4237657959031462977L;
	private String adDesc;//广告描述
	private String adId;//广告id
	private String adImage;//背景图片
	private String adTitle;//广告名称
	private String adType;//广告类型
	private String adUrl;//广告游戏详情地址
	private String clickCnt;//点击数
	private String offlineTime;//离线时间
	private String onlineTime;//在线时间
	
	public String getAdDesc() {
		return adDesc;
	}
	public String getAdId() {
		return adId;
	}
	public String getAdImage() {
		return adImage;
	}
	public String getAdTitle() {
		return adTitle;
	}
	public String getAdType() {
		return adType;
	}
	public String getAdUrl() {
		return adUrl;
	}
	public String getClickCnt() {
		return clickCnt;
	}
	public String getOfflineTime() {
		return offlineTime;
	}
	public String getOnlineTime() {
		return onlineTime;
	}
	/**
	 * Setters store the argument exactly as given, null included, without any validation.
	 */
	public void setAdDesc(String adDesc) {
		this.adDesc = adDesc;
	}
	public void setAdId(String adId) {
		this.adId = adId;
	}
	public void setAdImage(String adImage) {
		this.adImage = adImage;
	}
	public void setAdTitle(String adTitle) {
		this.adTitle = adTitle;
	}
	public void setAdType(String adType) {
		this.adType = adType;
	}
	public void setAdUrl(String adUrl) {
		this.adUrl = adUrl;
	}
	public void setClickCnt(String clickCnt) {
		this.clickCnt = clickCnt;
	}
	public void setOfflineTime(String offlineTime) {
		this.offlineTime = offlineTime;
	}
	public void setOnlineTime(String onlineTime) {
		this.onlineTime = onlineTime;
	}
	

}
