/*
 * Holds five settings, baudRate, dataBit, parityBit, stopBit and userTeleno, as text and passes
 * them between Android components as a Parcelable. Because every value is a String, a baud rate
 * such as 9600 is stored and sent as "9600" and never range-checked. writeToParcel and the Parcel
 * constructor handle the fields in the same order, baudRate first and userTeleno last.
 */
package com.pelnotro.eyeScope.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceDataConfig implements Parcelable {

	private String baudRate;
	private String dataBit;
	private String parityBit;
	private String stopBit;
	private String userTeleno;


	/**
	 * Leaves every field null; values come only from the setters or from a parcel.
	 */
	public DeviceDataConfig() {
	}

	public String getBaudRate() {
		return baudRate;
	}

	public String getDataBit() {
		return dataBit;
	}

	public String getParityBit() {
		return parityBit;
	}

	public String getStopBit() {
		return stopBit;
	}

	public String getUserTeleno() {
		return userTeleno;
	}

	public void setBaudRate(String baudRate) {
		this.baudRate = baudRate;
	}

	public void setDataBit(String dataBit) {
		this.dataBit = dataBit;
	}

	public void setParityBit(String parityBit) {
		this.parityBit = parityBit;
	}

	public void setStopBit(String stopBit) {
		this.stopBit = stopBit;
	}

	public void setUserTeleno(String userTeleno) {
		this.userTeleno = userTeleno;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.baudRate);
		dest.writeString(this.dataBit);
		dest.writeString(this.parityBit);
		dest.writeString(this.stopBit);
		dest.writeString(this.userTeleno);
	}

	/**
	 * Protected, so code outside the package that is not a subclass rebuilds instances through
	 * CREATOR instead of calling this constructor.
	 */
	protected DeviceDataConfig(Parcel in) {
		this.baudRate = in.readString();
		this.dataBit = in.readString();
		this.parityBit = in.readString();
		this.stopBit = in.readString();
		this.userTeleno = in.readString();
	}

	public static final Creator<DeviceDataConfig> CREATOR = new Creator<DeviceDataConfig>() {
		@Override
		public DeviceDataConfig createFromParcel(Parcel source) {
			return new DeviceDataConfig(source);
		}

		@Override
		public DeviceDataConfig[] newArray(int size) {
			return new DeviceDataConfig[size];
		}
	};
}
