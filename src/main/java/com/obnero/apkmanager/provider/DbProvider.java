/*
 * Exposes the apk_info table through a content provider with a single URI pattern. Each operation
 * takes a handle from the AppDbHelper singleton, stores it in the database field and then matches
 * the URI; any URI other than code 1 raises IllegalArgumentException. Insert, delete and update
 * notify observers of the request URI only when a row was changed. Query hands its cursor to the
 * caller.
 */
package com.obnero.apkmanager.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.obnero.apkmanager.struct.AppInfo;

/**
 * DbProvider数据库提供器，外部访问都应该通过它操作数据库
 * 
 * @see AppInfo
 * @see AppDbHelper
 */
public class DbProvider extends ContentProvider {

   /**
    * Shared singleton helper, set in onCreate.
    */
   private AppDbHelper dbHelper = null;
   private static final UriMatcher uriMatcher;
   /**
    * Last handle taken from the helper, kept so shutdown can release it.
    */
   private SQLiteDatabase database = null;
   static {
      uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
      // Code 1 is the only registered pattern and stands for the whole apk_info table.
      uriMatcher.addURI("com.obnero.apkmanager.provider", "apk_info/", 1);
   }

   @Override
   public boolean onCreate() {
      // Only takes the helper; no database is opened until the first operation.
      dbHelper = AppDbHelper.getInstance(getContext());
      return true;
   }

   @Override
   public void shutdown() {
      // Closes the last handle an operation obtained, then the helper.
      dbHelper.releaseDatabase(database);
      super.shutdown();
   }

   @Override
   public String getType(Uri uri) {
      switch (uriMatcher.match(uri)) {
         case 1:
            return "vnd.android.cursor.dir/vnd.com_obnero_apkmanager.apk_info";
         default:
            throw new IllegalArgumentException("Unknown URL");
      }
   }

   @Override
   public Uri insert(Uri uri, ContentValues values) {
      database = dbHelper.getDatabase();
      switch (uriMatcher.match(uri)) {
         case 1:
            // insertOrThrow throws on a constraint failure, such as a duplicate appPath, rather
            // than returning -1.
            long rowId = database.insertOrThrow("apk_info", null, values);
            if (rowId > 0L) {
               // The new row's id is appended to AppInfo.contentUri; for example, row 7 gives
               // ".../apk_info/7".
               Uri rowUri = ContentUris.withAppendedId(AppInfo.contentUri, rowId);
               // Observers of the table URI are notified, not the row URI that is returned.
               getContext().getContentResolver().notifyChange(uri, null);
               return rowUri;
            }
            return null;
         default:
            throw new IllegalArgumentException("Unknown URL");
      }
   }

   @Override
   public int delete(Uri uri, String where, String[] selectionArgs) {
      database = dbHelper.getDatabase();
      switch (uriMatcher.match(uri)) {
         case 1:
            // A null where deletes every row of the table.
            int count = database.delete("apk_info", where, selectionArgs);
            if (count > 0) {
               getContext().getContentResolver().notifyChange(uri, null);
            }
            return count;
         default:
            throw new IllegalArgumentException("Unknown URI" + uri);
      }
   }

   @Override
   public int update(Uri uri, ContentValues values, String where, String[] selectionArgs) {
      database = dbHelper.getDatabase();
      switch (uriMatcher.match(uri)) {
         case 1:
            int count = database.update("apk_info", values, where, selectionArgs);
            if (count > 0) {
               getContext().getContentResolver().notifyChange(uri, null);
            }
            return count;
         default:
            throw new IllegalArgumentException("Unknown URI" + uri);
      }
   }

   @Override
   public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
      database = dbHelper.getDatabase();
      switch (uriMatcher.match(uri)) {
         case 1:
            // The cursor stays open for the caller, who must close it; grouping and having are not
            // supported here.
            return database.query("apk_info", projection, selection, selectionArgs, null, null, sortOrder);
         default:
            throw new IllegalArgumentException("Unknown URI" + uri);
      }
   }

}
