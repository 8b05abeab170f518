/*
 * Describes the latest available app version: version code, version name, download path and
 * whether the update is forced. It implements Parcelable with a fixed write and read order so it
 * can be passed between Android components.
 */
package com.belnovex.volunteer.entity;

import android.os.Parcel;
import android.os.Parcelable;

//最新版本信息
public class NewVersionInfo implements Parcelable {
    private int versionCode; //版本号
    private String versionName; //版本名称
    private String downloadPath; //下载地址
    private boolean force; //是否强制更新

    public NewVersionInfo() {

    }

    protected NewVersionInfo(Parcel in) {
        versionCode = in.readInt();
        versionName = in.readString();
        downloadPath = in.readString();
        // force travels as a single byte: true is written as 1 and false as 0, and any non-zero
        // byte reads back as true.
        force = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order int, string, string, byte must match the Parcel constructor exactly, since the
        // parcel carries no field names.
        dest.writeInt(versionCode);
        dest.writeString(versionName);
        dest.writeString(downloadPath);
        dest.writeByte((byte) (force ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NewVersionInfo> CREATOR = new Creator<NewVersionInfo>() {
        @Override
        public NewVersionInfo createFromParcel(Parcel in) {
            return new NewVersionInfo(in);
        }

        @Override
        public NewVersionInfo[] newArray(int size) {
            return new NewVersionInfo[size];
        }
    };

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }
}
