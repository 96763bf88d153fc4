/*
 * An event that carries an int action and a BlueDevice. Only the action is written to and read
 * from a Parcel, so a copy rebuilt through CREATOR always has a null blueDevice. BlueDevice
 * implements neither Parcelable nor Serializable. A receiver that needs the device must therefore
 * get the original object, not a parcelled copy.
 */
package com.pelnotro.telecontroller.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class MessageEvent implements Parcelable {
    private int action;

    private BlueDevice blueDevice ;

    public MessageEvent() {
    }

    public int getAction() {
        return action;
    }

    public BlueDevice getBlueDevice() {
        return blueDevice;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setBlueDevice(BlueDevice blueDevice) {
        this.blueDevice = blueDevice;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.action);
    }

    /**
     * Reads back only the int written by writeToParcel.
     */
    protected MessageEvent(Parcel in) {
        this.action = in.readInt();
    }

    public static final Creator<MessageEvent> CREATOR = new Creator<MessageEvent>() {
        @Override
        public MessageEvent createFromParcel(Parcel source) {
            return new MessageEvent(source);
        }

        @Override
        public MessageEvent[] newArray(int size) {
            return new MessageEvent[size];
        }
    };
}
