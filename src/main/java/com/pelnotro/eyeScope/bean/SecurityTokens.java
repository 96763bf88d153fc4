/*
 * Holds four strings, a security token, an access key id, an access key secret and an expiration,
 * and parcels them in a fixed order. Instances are filled through setters after the no-argument
 * constructor, or rebuilt from a Parcel.
 */
package com.pelnotro.eyeScope.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SecurityTokens implements Parcelable {


    private String securityToken;
    private String accessKeySecret;
    private String accessKeyId;
    /**
     * Kept as the raw string; nothing here parses it or compares it with the clock, so any expiry
     * decision is made elsewhere.
     */
    private String expiration;
    public static final Creator<SecurityTokens> CREATOR = new Creator<SecurityTokens>() {

        @Override
        public SecurityTokens createFromParcel(Parcel source) {
            return new SecurityTokens(source);
        }

        @Override
        public SecurityTokens[] newArray(int size) {
            return new SecurityTokens[size];
        }
    };
    public SecurityTokens() {
    }

    public String getAccessKeyId() {
        return this.accessKeyId;
    }

    public String getAccessKeySecret() {
        return this.accessKeySecret;
    }

    public String getExpiration() {
        return this.expiration;
    }

    public String getSecurityToken() {
        return this.securityToken;
    }


    public void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public void setAccessKeySecret(String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    public void setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order is securityToken, accessKeySecret, accessKeyId, expiration, which is not the order
     * of the getters. The Parcel constructor reads the same four strings in that same sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.securityToken);
        dest.writeString(this.accessKeySecret);
        dest.writeString(this.accessKeyId);
        dest.writeString(this.expiration);
    }

    /**
     * Public, so a caller can rebuild an instance directly from a Parcel positioned at these four
     * strings without going through CREATOR.
     */
    public SecurityTokens(Parcel in) {
        this.securityToken = in.readString();
        this.accessKeySecret = in.readString();
        this.accessKeyId = in.readString();
        this.expiration = in.readString();
    }


}
