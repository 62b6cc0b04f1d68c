/*
 * Rebuilds AppInfo objects from a Parcel by reading fields in the order AppInfo.writeToParcel
 * writes them. newArray returns an array of the requested size with every slot null.
 */
package com.obnero.apkmanager.struct;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The Parcelable.Creator of AppInfo.CREATOR.
 */
class AppInfoCreator implements Parcelable.Creator<AppInfo> {

    @Override
    public AppInfo createFromParcel(Parcel source) {
        return readFromParcel(source);
    }

    @Override
    public AppInfo[] newArray(int size) {
        return createArray(size);
    }

    /**
     * The reads mirror writeToParcel: three strings, two ints, two longs, an int, a string, the
     * chosen flag and the type. Change both methods together.
     */
    public AppInfo readFromParcel(Parcel parcel) {
        AppInfo appInfo = new AppInfo();
        appInfo.appName = parcel.readString();
        appInfo.packageName = parcel.readString();
        appInfo.appPath = parcel.readString();
        appInfo.installLocation = parcel.readInt();
        appInfo.versionCode = parcel.readInt();
        appInfo.memory = parcel.readLong();
        appInfo.createTime = parcel.readLong();
        appInfo.canLaunch = parcel.readInt();
        appInfo.versionName = parcel.readString();
        // Only 1 restores chosen as true; any other value reads as false.
        appInfo.chosen = parcel.readInt() == 1;
        appInfo.type = parcel.readInt();
        return appInfo;
    }

    public AppInfo[] createArray(int size) {
        return new AppInfo[size];
    }
}
