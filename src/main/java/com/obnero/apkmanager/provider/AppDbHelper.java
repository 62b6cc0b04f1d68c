/*
 * Keeps one SQLiteOpenHelper per process for the apk_info table and runs every insert, query and
 * delete against it. Each synchronized data method first calls reopenDatabase, which closes the
 * helper and stores a fresh writable handle in the shared database field. Callers therefore go
 * through these methods instead of keeping a handle. The query methods turn rows into AppInfo
 * objects and check each row's appPath on storage: three of them delete rows whose file is gone
 * while they read, and queryLaunchableApps only skips such rows. Schema creation and upgrade are
 * handed to AppInfo's static table helpers.
 */
package com.obnero.apkmanager.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obnero.apkmanager.AppShareApplication;
import com.obnero.apkmanager.StoragePaths;
import com.obnero.apkmanager.parse.StorageUtils;
import com.obnero.apkmanager.struct.AppInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * AppDbHelper数据库帮助类，以单例方式提供
 */
public class AppDbHelper extends SQLiteOpenHelper {

    private AppDbHelper(Context context) {
        // Version 93 is passed to the helper, so raising it makes the next open run onUpgrade,
        // which drops the table and every stored row with it.
        super(context, DbPaths.dbFileName, null, 93);
    }

    /**
     * Process-wide helper, created on the first getInstance call and never replaced.
     */
    private static AppDbHelper instance = null;
    /**
     * Handle used by every data method; reopenDatabase overwrites it at the start of each call.
     */
    private SQLiteDatabase database = null;

    /**
     * The handle returned here lasts only until the next call on this helper, because
     * reopenDatabase begins with close(), which closes the helper's open database.
     */
    public synchronized SQLiteDatabase getDatabase() {
        reopenDatabase();
        return this.database;
    }

    /**
     * After close() the cached handle is normally no longer open, so the check falls through to
     * getWritableDatabase, which may also run onCreate or onUpgrade. If that throws, it is tried
     * once more outside the try, so a second failure reaches the caller.
     */
    private synchronized void reopenDatabase() {
        close();
        try {
            if (database == null || !database.isOpen()) {
                this.database = getWritableDatabase();
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.database = getWritableDatabase();
        }
    }

    /**
     * The whole method is synchronized on the class, so two first calls at once still create one
     * helper. Only the context from the first call is kept; later contexts are ignored.
     */
    public synchronized static AppDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AppDbHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created: the table first, then indexes on
        // appPackage and appPath.
        AppInfo.createTable(db);
        AppInfo.createIndexes(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every version change rebuilds the table empty instead of migrating it, so records
        // reappear only when they are inserted again.
        AppInfo.dropTable(db);
        AppInfo.createTable(db);
        AppInfo.createIndexes(db);
    }

    public synchronized void insertAppInfo(AppInfo appInfo) {
        reopenDatabase();
        try {
            StringBuffer sql = new StringBuffer();
            // The ten column names pair with the ten placeholders by position, so the bind array
            // below must list values in the same order.
            sql.append("insert into ")
                    .append("apk_info")
                    .append(" ( ")
                    .append("appName")
                    .append(", ")
                    .append("appPath")
                    .append(",")
                    .append("installLocation")
                    .append(",")
                    .append("appPackage")
                    .append(",")
                    .append("appVersionName")
                    .append(",")
                    .append("versionCode")
                    .append(",")
                    .append("memory")
                    .append(",")
                    .append("type")
                    .append(",")
                    .append("isCanLaunch")
                    .append(",")
                    .append("time")
                    .append(" ) ")
                    .append(" values")
                    .append("( ?, ?, ?, ?, ?, ?, ?, ?, ?, ? ) ");
            // 值通过参数绑定传入，避免应用名等含单引号时语句出错
            database.execSQL(sql.toString(), new Object[] {
                    String.valueOf(appInfo.appName),
                    String.valueOf(appInfo.appPath),
                    appInfo.installLocation,
                    String.valueOf(appInfo.packageName),
                    String.valueOf(appInfo.versionName),
                    appInfo.versionCode,
                    appInfo.memory,
                    appInfo.type,
                    appInfo.canLaunch,
                    appInfo.createTime });
        } catch (Exception e) {
            // Failures such as a second row with an existing appPath, which the unique column
            // rejects, are printed here and nothing is inserted.
            e.printStackTrace();
        }
    }

    /**
     * 根据查询语句返回应用信息集合
     * 
     * @param whereCase where子句，如appName = DolphinBrowser..
     * @param whereArgs where占位符对应的参数集合
     * @param orderBy 排序方式
     * @return 应用信息集合
     */
    public synchronized ArrayList<AppInfo> queryAppInfos(String whereCase, String[] whereArgs, String orderBy) {
        reopenDatabase();
        // A null projection returns every column, which the AppInfo(Cursor) constructor needs
        // because it reads each field by column name.
        Cursor cursor = database.query("apk_info", null, whereCase, whereArgs, null, null, orderBy);
        ArrayList<AppInfo> appInfos = new ArrayList<AppInfo>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String filePath = cursor.getString(cursor.getColumnIndex("appPath"));
                // 如果文件不存在，则删除记录
                if (!StorageUtils.fileExists(filePath)) {
                    // Side effect: a row whose file has disappeared is deleted during the read, so
                    // the list holds only rows whose files still exist. It is deleted on the open
                    // database, as deleteByPath would reopen it under the cursor.
                    database.delete("apk_info", "appPath = ?", new String[] { filePath });
                } else {
                    // Only rows whose file still exists reach the list, in the order given by
                    // orderBy.
                    appInfos.add(new AppInfo(cursor));
                }
            }
        }
        cursor.close();
        return appInfos;
    }

    // 查询可启动且类型不为3的应用，按包名分组、按应用名排序
    public synchronized ArrayList<AppInfo> queryLaunchableApps() {
        reopenDatabase();
        // Type 3 and rows with isCanLaunch 0 are left out, and grouping by appPackage yields one
        // row per package. ORDER BY sorts those grouped rows by name, then package, then version.
        // The extra count column is always 1 per group and AppInfo does not read it.
        Cursor cursor = database.rawQuery(
                "select *, count(distinct appPackage) from  apk_info where (isCanLaunch != 0 and type != 3) group by appPackage order by appName asc,appPackage asc , versionCode desc",
                null);
        ArrayList<AppInfo> appInfos = new ArrayList<AppInfo>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String filePath = cursor.getString(cursor.getColumnIndex("appPath"));
                // 只保留文件仍存在的记录
                if (StorageUtils.fileExists(filePath)) {
                    appInfos.add(new AppInfo(cursor));
                }
            }
        }
        cursor.close();
        return appInfos;
    }

    /**
     * Works the same way as queryAppInfos, including deleting rows whose file is missing while it
     * reads.
     */
    public synchronized ArrayList<AppInfo> queryAppInfosWithSelection(String whereCase, String[] whereArgs,
            String orderBy) {
        reopenDatabase();
        Cursor cursor = database.query("apk_info", null, whereCase, whereArgs, null, null, orderBy);
        ArrayList<AppInfo> appInfos = new ArrayList<AppInfo>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String filePath = cursor.getString(cursor.getColumnIndex("appPath"));
                // 如果文件不存在，则删除记录
                if (!StorageUtils.fileExists(filePath)) {
                    database.delete("apk_info", "appPath = ?", new String[] { filePath });
                } else {
                    appInfos.add(new AppInfo(cursor));
                }
            }
        }
        cursor.close();
        return appInfos;
    }

    /**
     * 查询处于指定类型的应用映射：{packageNmae,AppInfo}
     * 
     * @param groupByClause 分组子句（作为group by传入查询）
     * @param keyMode 映射中key的格式 0:packageName; 其他:packageName_versionCode;
     * @param args 类型集合
     * @return 应用信息映射
     */
    public synchronized HashMap<String, AppInfo> queryAppInfoMapByTypes(String groupByClause, int keyMode,
            String... args) {
        // The empty map is built before the argument check, so null or empty args return it
        // without touching the database.
        HashMap<String, AppInfo> appInfos = new HashMap<String, AppInfo>();
        if (args == null || args.length < 1) {
            return appInfos;
        }
        reopenDatabase();
        StringBuffer buffer = new StringBuffer();
        // Example: three types give "type in (? ,? ,? )", and args bind to those placeholders in
        // order.
        buffer.append("type").append(" in (");
        // 中间部分"? ,",最后一个为"? )"
        for (int i = 0; i < args.length - 1; i++) {
            buffer.append("? ,");
        }
        buffer.append("? )");
        // groupByClause goes in as GROUP BY; null means no grouping.
        Cursor cursor = database.query("apk_info", null, buffer.toString(), args, groupByClause, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String filePath = cursor.getString(cursor.getColumnIndex("appPath"));
                // 如果文件不存在，则删除记录
                if (!StorageUtils.fileExists(filePath)) {
                    database.delete("apk_info", "appPath = ?", new String[] { filePath });
                } else {
                    AppInfo info = new AppInfo(cursor);
                    // With keyMode 0, a later row of the same package overwrites the earlier one.
                    // Any other mode keys by package and version, such as "com.x_12", the same
                    // format as AppInfo.getKey, so versions of one package are kept apart.
                    if (keyMode == 0) {
                        appInfos.put(info.packageName, info);
                    } else {
                        appInfos.put(info.packageName + "_" + info.versionCode, info);
                    }
                }
            }
        }
        cursor.close();
        return appInfos;
    }

    /**
     * Returns every stored path with no existence check and no deletion, in the order the table
     * yields rows.
     */
    public synchronized ArrayList<String> getAllAppPaths() {
        reopenDatabase();
        Cursor cursor = database.query("apk_info", new String[] { "appPath" }, null, null,
                null, null, null);
        ArrayList<String> appPaths = new ArrayList<String>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                appPaths.add(cursor.getString(cursor.getColumnIndex("appPath")));
            }
        }
        cursor.close();
        return appPaths;
    }

    /**
     * 统计外部应用个数（路径不包含rootPath即为外部应用）
     * 
     * @return 外部应用个数
     */
    public synchronized int countExternalApps() {
        reopenDatabase();
        StringBuffer buffer = new StringBuffer();
        // The path is written into the LIKE pattern and followed by "%", so "not like '<root>%'"
        // keeps rows whose path does not begin with rootPath.
        buffer.append(" ").append("appPath").append("  not like '").append(StoragePaths.rootPath)
                .append("%'");
        if (AppShareApplication.hasSecondSdcard) {
            // With a second SD card, OR also counts rows whose path does not start with its
            // prefix.
            buffer.append("  or  ").append("appPath").append(" not like '")
                    .append(AppShareApplication.secondSdcardPath).append("%'");
        }
        Cursor cursor = database.query("apk_info", null, buffer.toString(), null, null, null, null);
        int count = 0;
        if (cursor != null) {
            // The count is the number of matching rows; their columns are not read.
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    /**
     * 判断某应用路径对应的记录是否存在于数据库中
     * 
     * @param appPath 应用路径
     * @return true为存在
     */
    public synchronized boolean hasAppPath(String appPath) {
        // Matches appPath exactly. If the query throws, count stays 0 and the method reports
        // false.
        reopenDatabase();
        int count = 0;
        try {
            StringBuffer sql = new StringBuffer();
            sql.append("appPath").append(" =?");
            Cursor cursor = database.query("apk_info", null, sql.toString(),
                    new String[] { String.valueOf(appPath) }, null, null, null);
            if (cursor != null) {
                count = cursor.getCount();
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count > 0;
    }

    /**
     * Closes the cached handle and then the helper; any later data method opens a new handle
     * through reopenDatabase.
     */
    public void closeDatabase() {
        try {
            if (database != null) {
                this.database.close();
            }
            close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Closes the handle the caller held and then the helper; DbProvider.shutdown passes the last
     * handle it got.
     */
    public void releaseDatabase(SQLiteDatabase db) {
        try {
            if (db != null) {
                db.close();
            }
            close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void deleteByPackage(String packageName) {
        reopenDatabase();
        StringBuffer deleteCase = new StringBuffer();
        // Deletes only rows of the package with type 1, 2 or 3; rows of other types stay. Unlike
        // deleteByPath, exceptions reach the caller.
        deleteCase.append("appPackage").append(" = ?")
                .append(" and ")
                .append("(").append("type").append("= ").append(1)
                .append(" or ").append("type").append("= ").append(2)
                .append(" or ").append("type").append("= ").append(3)
                .append(")");
        database.delete("apk_info", deleteCase.toString(), new String[] { String.valueOf(packageName) });
    }

    /**
     * Deletes every row with exactly this path; errors are printed, not thrown.
     */
    public synchronized void deleteByPath(String appPath) {
        reopenDatabase();
        try {
            StringBuffer deleteCase = new StringBuffer();
            deleteCase.append("appPath").append(" = ?");
            database.delete("apk_info", deleteCase.toString(), new String[] { String.valueOf(appPath) });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: len 3 builds "? , ? ,  ? )", giving "appPath in ( ? , ? ,  ? )". With len 0 or
     * below the result is null, and as a selection null filters nothing.
     */
    public static String buildPathInClause(int len) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < len; i++) {
            if (i == len - 1) {
                buffer.append(" ? )");
            } else {
                buffer.append("? , ");
            }
        }
        return len > 0 ? "appPath" + " in ( " + buffer.toString() : null;
    }
    
    /**
     * Same placeholder layout as buildPathInClause but with "not in". Again null for len 0 or
     * below, which as a selection matches all rows.
     */
    public static String buildPathNotInClause(int len) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < len; i++) {
            if (i == len - 1) {
                buffer.append(" ? )");
            } else {
                buffer.append("? , ");
            }
        }
        return len > 0 ? "appPath" + " not in ( " + buffer.toString() : null;
    }
}
