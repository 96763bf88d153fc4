/*
 * Holds a token, an expires value and a nested MwUser, and passes them through a Parcel with the
 * two strings first and the user last. The accessors do plain get and set with no checks.
 */
package com.pelnotro.eyeScope.bean.mw;

import android.os.Parcel;
import android.os.Parcelable;

public class MwLogin implements Parcelable {
    private String token;
    private String expires;
    private MwUser mwUser;

    protected MwLogin(Parcel in) {
        token = in.readString();
        expires = in.readString();
        // The MwUser class loader lets the Parcel build the nested user from the class name
        // writeParcelable stored; a null user written in writeToParcel reads back as null.
        mwUser = in.readParcelable(MwUser.class.getClassLoader());
    }

    public static final Creator<MwLogin> CREATOR = new Creator<MwLogin>() {
        @Override
        public MwLogin createFromParcel(Parcel in) {
            return new MwLogin(in);
        }

        @Override
        public MwLogin[] newArray(int size) {
            return new MwLogin[size];
        }
    };

    public String getExpires() {
        return expires;
    }

    public MwUser getMwUser() {
        return mwUser;
    }

    public String getToken() {
        return token;
    }

    public void setExpires(String expires) {
        this.expires = expires;
    }

    public void setMwUser(MwUser mwUser) {
        this.mwUser = mwUser;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(token);
        dest.writeString(expires);
        dest.writeParcelable(mwUser, flags);
    }
}
