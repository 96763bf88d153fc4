/*
 * Stores four strings for a user and round-trips them through a Parcel in the order username,
 * defaultuser, isadmin, _id; MwLogin writes it as its nested user. isadmin and defaultuser are
 * kept as plain strings, so interpreting their values is left to callers.
 */
package com.pelnotro.eyeScope.bean.mw;

import android.os.Parcel;
import android.os.Parcelable;

public class MwUser implements Parcelable {
    private String username;
    private String defaultuser;
    private String isadmin;
    private String _id;

    /**
     * Reads the fields in the same order writeToParcel writes them. As the only declared
     * constructor, it means instances in the shown code come from CREATOR.
     */
    protected MwUser(Parcel in) {
        username = in.readString();
        defaultuser = in.readString();
        isadmin = in.readString();
        _id = in.readString();
    }

    public static final Creator<MwUser> CREATOR = new Creator<MwUser>() {
        @Override
        public MwUser createFromParcel(Parcel in) {
            return new MwUser(in);
        }

        @Override
        public MwUser[] newArray(int size) {
            return new MwUser[size];
        }
    };

    public String getDefaultuser() {
        return defaultuser;
    }

    public String getIsadmin() {
        return isadmin;
    }

    public String getUsername() {
        return username;
    }

    public String get_id() {
        return _id;
    }

    public void setDefaultuser(String defaultuser) {
        this.defaultuser = defaultuser;
    }

    public void setIsadmin(String isadmin) {
        this.isadmin = isadmin;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(username);
        dest.writeString(defaultuser);
        dest.writeString(isadmin);
        dest.writeString(_id);
    }
}
