/*
 * One scanned APK record that moves between the apk_info table, Parcels and Java serialization.
 * Static helpers define the table schema that AppDbHelper creates, drops and clears. The Cursor
 * constructor maps column names to fields: appPackage becomes packageName, isCanLaunch becomes
 * canLaunch and time becomes createTime. The status checks compare a record with the
 * installedApps, dataApps and backupApps maps in AppShareApplication, keyed by package name or by
 * getKey.
 */
package com.obnero.apkmanager.struct;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.obnero.apkmanager.AppShareApplication;
import com.obnero.apkmanager.parse.InstallLocationHelper;

import java.io.Serializable;

public class AppInfo implements Parcelable, Serializable {

    /**
     * Uses the authority and table path that DbProvider registers.
     */
    public static final Uri contentUri = Uri.parse("content://com.obnero.apkmanager.provider/apk_info/");
    /**
     * Android looks up this field to rebuild AppInfo objects from a Parcel.
     */
    public static final Parcelable.Creator<AppInfo> CREATOR = new AppInfoCreator();

    // 保存应用的程序名，比如淘宝，微信
    public String appName = "";
    // 保存应用的包名
    public String packageName = "";
    // 保存应用的路径，包括文件名，类似/mnt/sdcard/2015-03-06_taobao6.3.5_v635.apk
    public String appPath = "";
    // 存储位置
    public int installLocation = InstallLocationHelper.LOCATION_INTERNAL;
    // 保存应用的版本号
    public int versionCode = 0;
    // 保存应用的占用的空间大小，单位为字节
    public long memory = 0;
    // 创建时间
    public long createTime = 0;
    // 版本名
    public String versionName = "";
    // 已被勾选，用于界面选项勾选
    public boolean chosen = false;
    // 是否可启动
    public int canLaunch = 1;
    // 应用类型
    public int type = -1;

    // 创建apk_info表
    public static void createTable(SQLiteDatabase database) {

        // id is an integer primary key and so aliases the rowid. appPath is unique, so two records
        // cannot share a file path.
        database.execSQL(new StringBuffer()
                .append("create table ")
                .append(" apk_info ")
                .append(" ( ").append(" id integer primary key,")
                .append("appName").append(" text not null ,")
                .append("appPath").append(" text unique not null,")
                .append("installLocation").append(" text  not null,")
                .append("appPackage").append(" text not null,")
                .append("appVersionName").append(" text,")
                .append("versionCode").append(" integer,")
                .append("memory").append(" long,")
                .append("isCanLaunch").append(" integer,")
                .append("type").append(" integer,")
                .append("time").append(" long )").toString());
    }

    // 创建索引
    public static void createIndexes(SQLiteDatabase database) {
        database.execSQL(new StringBuffer()
                .append("create index appPackage_index on apk_info(appPackage)").toString());
        database.execSQL(new StringBuffer()
                .append("create index appPath_index on apk_info(appPath)").toString());
    }

    public static void dropTable(SQLiteDatabase database) {
        // "if exists" makes the drop do nothing when the table is absent, as onUpgrade can hit on
        // a file without it.
        database.execSQL(new StringBuffer().append("drop table if exists apk_info ").toString());
    }

    public static void clearTable(SQLiteDatabase database) {
        database.execSQL(new StringBuffer().append("delete from apk_info ").toString());
        // sqlite_sequence exists only once a table uses autoincrement.
        if (DatabaseUtils.longForQuery(database, "select count(*) from sqlite_master where name = ?",
                new String[] { "sqlite_sequence" }) > 0) {
            // Without the sqlite_master check above, this update would fail on a database that has
            // no sqlite_sequence table.
            database.execSQL("update sqlite_sequence set seq=0 where name = ?", new Object[] { "apk_info" });
        }
    }

    public AppInfo() {
    }

    /**
     * Every column read below must be in the cursor's projection, because getColumnIndex returns
     * -1 for a missing name.
     */
    public AppInfo(Cursor cursor) {
        this.appName = cursor
                .getString(cursor.getColumnIndex("appName"));
        this.appPath = cursor
                .getString(cursor.getColumnIndex("appPath"));
        this.packageName = cursor.getString(cursor
                .getColumnIndex("appPackage"));
        this.versionName = cursor.getString(cursor
                .getColumnIndex("appVersionName"));
        this.versionCode = cursor.getInt(cursor
                .getColumnIndex("versionCode"));
        this.installLocation = cursor.getInt(cursor
                .getColumnIndex("installLocation"));
        this.memory = cursor.getLong(cursor.getColumnIndex("memory"));
        this.canLaunch = cursor.getInt(cursor
                .getColumnIndex("isCanLaunch"));
        this.createTime = cursor.getLong(cursor
                .getColumnIndex("time"));
        this.type = cursor.getInt(cursor.getColumnIndex("type"));
    }

    public boolean isInstalledVersion() {
        // True only when the package is installed with exactly this versionCode.
        return AppShareApplication.installedApps.containsKey(packageName)
                && AppShareApplication.installedApps.get(packageName).versionCode == versionCode;
    }

    public boolean isBackedUp() {
        // Looks up the backup map by getKey, for example "com.x_12".
        return AppShareApplication.backupApps.containsKey(getKey());
    }

    public boolean isPathChanged() {
        if (AppShareApplication.dataApps.containsKey(packageName)) {
            AppInfo installedApp = AppShareApplication.dataApps
                    .get(packageName);
            // Example: dataApps holds the package at version 5 with path /a, and this record is
            // version 4 at /b, so the result is true. A record newer than the installed one gives
            // false.
            return installedApp != null && installedApp.versionCode >= versionCode
                    && !installedApp.appPath.equals(appPath);
        }
        return false;
    }

    public boolean isUpgradable() {
        AppInfo installedApp = AppShareApplication.installedApps
                .get(packageName);
        // Example: installed version 3 and record version 5 give true; a package that is not
        // installed gives false.
        return installedApp != null && installedApp.versionCode < versionCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match AppInfoCreator.readFromParcel field for field, or every value
        // after the first mismatch is read into the wrong field.
        dest.writeString(appName);
        dest.writeString(packageName);
        dest.writeString(appPath);
        dest.writeInt(installLocation);
        dest.writeInt(versionCode);
        dest.writeLong(memory);
        dest.writeLong(createTime);
        dest.writeInt(canLaunch);
        dest.writeString(versionName);
        // Parcel has no boolean writer used here, so chosen travels as 1 or 0.
        dest.writeInt(chosen ? 1 : 0);
        dest.writeInt(type);
    }

    /**
     * 作为映射的键，格式为packageName_versionCode
     */
    public String getKey() {
        // Example: packageName "com.x" with versionCode 12 gives "com.x_12".
        return this.packageName + "_" + this.versionCode;
    }

    @Override
    public String toString() {
        return "appName = " + appName + ";packageName = " + packageName
                + ";appPath = " + appPath + ";installLocation = "
                + installLocation + ";appVersion ="
                + versionCode + ";appSize =" + memory + ";createTime = "
                + createTime + ";appVersionName = " + versionName
                + ";choose = " + chosen + ";isCanLaunch =" + canLaunch
                + ";type =" + type;
    }
}
