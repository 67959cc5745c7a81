/*
 * Parcelable holder for one user profile: an oauth profile id, nickname, avatar and two flags.
 * writeToParcel and the parcel constructor must handle the fields in the same order, three strings
 * then one byte per flag, or every value after the first mismatch is read into the wrong field.
 * CREATOR sends unparcelling to that constructor.
 */
package com.cloud.tmc.kernel.proxy.login;

import android.os.Parcel;
import android.os.Parcelable;

import bean.BaseBean;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class TmcUserInfoBean extends BaseBean implements Parcelable {
    private String oauthProfileId;
    private String nickname;
    private String avatar;
    private boolean isSelect;
    private boolean isRecentlyUsed;

    public final String getOauthProfileId() {
        return oauthProfileId;
    }

    public final void setOauthProfileId(String oauthProfileId) {
        this.oauthProfileId = oauthProfileId;
    }

    public final String getNickname() {
        return nickname;
    }

    public final void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public final String getAvatar() {
        return avatar;
    }

    public final void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public final boolean isSelect() {
        return isSelect;
    }

    public final void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public final boolean isRecentlyUsed() {
        return isRecentlyUsed;
    }

    public final void setRecentlyUsed(boolean isRecentlyUsed) {
        this.isRecentlyUsed = isRecentlyUsed;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(oauthProfileId);
        parcel.writeString(nickname);
        parcel.writeString(avatar);
        // Each flag is written as 1 or 0; the reader treats any non-zero byte as true.
        parcel.writeByte(isSelect ? (byte) 1 : (byte) 0);
        parcel.writeByte(isRecentlyUsed ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public static final class ParcelCreator implements Parcelable.Creator<TmcUserInfoBean> {
        private ParcelCreator() {
        }

        public ParcelCreator(DefaultConstructorMarker marker) {
            this();
        }

        @Override
        public TmcUserInfoBean createFromParcel(Parcel parcel) {
            return new TmcUserInfoBean(parcel);
        }

        @Override
        public TmcUserInfoBean[] newArray(int size) {
            // Returns an array of the requested size filled with nulls, as Parcelable array
            // reading expects.
            return new TmcUserInfoBean[size];
        }
    }

    public TmcUserInfoBean() {
    }

    /**
     * Android finds this public static field by the name CREATOR when it rebuilds instances from a
     * parcel.
     */
    public static final ParcelCreator CREATOR = new ParcelCreator(null);

    /**
     * Reads in exactly the order that writeToParcel writes, so adding a field means changing both
     * methods.
     */
    public TmcUserInfoBean(Parcel parcel) {
        this();
        oauthProfileId = parcel.readString();
        nickname = parcel.readString();
        avatar = parcel.readString();
        isSelect = parcel.readByte() != 0;
        isRecentlyUsed = parcel.readByte() != 0;
    }
}
