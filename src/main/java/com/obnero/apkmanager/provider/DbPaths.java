/*
 * Static locations of the database file: its directory, its file name (the name AppDbHelper
 * opens), the two joined as a full path, and a zip file name.
 */
package com.obnero.apkmanager.provider;

public class DbPaths {
   // 数据库所在目录
   public static String dbDirectory = "/data/data/com.obnero.apkmanager/databases/";
   public static String dbFileName = "apkshare.db";
   /**
    * Built once when the class loads, so reassigning dbDirectory or dbFileName later does not
    * change it.
    */
   public static String dbFilePath = dbDirectory + dbFileName;
   public static String zipFileName = "apkshare.zip";
}
