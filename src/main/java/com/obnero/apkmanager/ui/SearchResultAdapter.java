/*
 * Builds each row of the search result list from an AppInfo. getView picks one of four branches by
 * the prefix of the app's path. That branch sets the size, the path line, the location label and
 * the icon source. Name, version and date are then set the same way for every row. The context,
 * inflater and apps fields come from AppListAdapter, and the constructor fills them.
 */
package com.obnero.apkmanager.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnero.apkmanager.AppShareApplication;
import com.obnero.apkmanager.R;
import com.obnero.apkmanager.StoragePaths;
import com.obnero.apkmanager.struct.AppInfo;
import com.obnero.apkmanager.uiextend.HighlightTextView;
import com.obnero.apkmanager.actions.IconLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Search-result adapter that highlights keyword in app names and describes each row by where its
 * file lives.
 */
public class SearchResultAdapter extends AppListAdapter {

    /**
     * When keyword is non-null, the last path branch in getView also matches any path.
     */
    private String keyword = null;

    /**
     * The apps list is stored itself, not copied, so changes to it appear once the adapter is
     * notified. keyword may be null, and names then show without highlight.
     */
    public SearchResultAdapter(Context context, ArrayList<AppInfo> apps,
                           String keyword) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.apps = apps;
        this.keyword = keyword;
        // Loaded once and shared by every row while icons are turned off.
        this.defaultIcon = this.context.getResources().getDrawable(R.drawable.default_apk_icon);
        // Used to read icons straight from APK files that are not installed.
        packageManager = context.getPackageManager();
    }
    /**
     * Set only in the constructor, and needed by the two branches that read icons from loose APK
     * files.
     */
    private PackageManager packageManager;
    private Drawable defaultIcon;
    /**
     * Fills one row for apps.get(position), so position must be inside the list. Rows are
     * recycled, so each field a path branch sets is set again for every row that takes a branch.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        AppInfo appInfo = apps.get(position);
        // Inflates and caches the child views only for new rows; recycled rows reuse the
        // ViewHolder in the tag.
        if (convertView == null) {
            // With a null parent, the inflated root's layout_ attributes are not applied.
            convertView = inflater.inflate(
                    R.layout.newpower_search_listview_item, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.ic);
            holder.name = (HighlightTextView) convertView
                    .findViewById(R.id.name);
            holder.version = (TextView) convertView.findViewById(R.id.version);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.size = (TextView) convertView.findViewById(R.id.size);
            holder.path = (TextView) convertView.findViewById(R.id.path_name);
            holder.app2sd = (TextView) convertView.findViewById(R.id.app2sd);
            holder.location = (TextView) convertView.findViewById(R.id.location);
            holder.pathArea = (LinearLayout) convertView.findViewById(R.id.path_area);
            convertView.setTag(holder);
        } else {
            // A recycled row still holds the previous item's texts and icon until the code below
            // replaces them.
            holder = (ViewHolder) convertView.getTag();
        }
        // Branches are tested in order and the first match wins, so installed paths are never
        // treated as backups.
        if (appInfo.appPath.startsWith("/system/")
                || appInfo.appPath.startsWith("/data/")) {// 手机内部应用
            // memory is formatted as a byte count, for example 1536 as about 1.5 KB.
            holder.size.setText(Formatter.formatFileSize(context, appInfo.memory));
            // Installed apps show their package name instead of a path.
            holder.path.setText(appInfo.packageName);
            // A string resource. The asec branch uses in_sd and the backup branch uses backup.
            holder.location.setText(R.string.in_phone);
            if (AppShareApplication.showIcons) {
                // Installed apps load their icon through the imageLoader and displayOptions fields
                // inherited from AppListAdapter.
                holder.icon.setImageDrawable(IconLoader.loadIcon(context,
                        appInfo, imageLoader, displayOptions));
            } else {
                holder.icon.setImageDrawable(defaultIcon);
            }
        } else if (appInfo.appPath.startsWith("/mnt/asec/")) {
            // Same fields and values as the installed branch. Only the location label differs.
            holder.size.setText(Formatter.formatFileSize(context, appInfo.memory));
            holder.path.setText(appInfo.packageName);
            holder.location.setText(R.string.in_sd);
            if (AppShareApplication.showIcons) {
                holder.icon.setImageDrawable(IconLoader.loadIcon(context,
                        appInfo, imageLoader, displayOptions));
            } else {
                holder.icon.setImageDrawable(defaultIcon);
            }
        } else if (appInfo.appPath.startsWith(AppShareApplication.backupPath)
                || appInfo.appPath.startsWith(AppShareApplication.receiverBoxPath)) {
            // Files in the backup or receiver box folders show only their file name.
            holder.size.setText(Formatter.formatFileSize(context, appInfo.memory));
            // Example: a backup file ending in /x/y.apk shows y.apk as its path line.
            File file = new File(appInfo.appPath);
            String name = file.getName();
            holder.path.setText(name);
            holder.location.setText(R.string.backup);
            if (AppShareApplication.showIcons) {
                // Icons for loose APK files come from the package file through the PackageManager.
                holder.icon.setImageDrawable(IconLoader.loadIconFromPackage(
                        context, appInfo, packageManager,imageLoader, displayOptions));
            } else {
                holder.icon.setImageDrawable(defaultIcon);
            }
        } else if (appInfo.appPath.startsWith(StoragePaths.rootPath)
                || appInfo.appPath
                .startsWith(AppShareApplication.secondSdcardPath)
                || keyword != null) {// 手机存储卡对应的路径
            // Reached only when no earlier prefix matched, so a file both in a backup folder and
            // under rootPath counts as a backup. With a search keyword, every remaining path lands
            // here too.
            holder.size.setText(Formatter.formatFileSize(context, appInfo.memory));
            File file = new File(appInfo.appPath);
            // Other APK files show the folder that contains them.
            String parentPath = file.getParent();
            // Example: /a/b/c.apk shows /a/b.
            holder.path.setText(parentPath);
            // A fixed literal, unlike the other branches' string resources, so it is not
            // translated.
            holder.location.setText("package");
            if (AppShareApplication.showIcons) {
                holder.icon.setImageDrawable(IconLoader.loadIconFromPackage(
                        context, appInfo, packageManager, imageLoader,
                        displayOptions));
            } else {
                holder.icon.setImageDrawable(defaultIcon);
            }
        }
        // Highlights keyword inside the app name; keyword may be null.
        holder.name.setHighlightText(appInfo.appName, keyword);
        if (null != appInfo.versionName && !"null".endsWith(appInfo.versionName)
                && !"".equals(appInfo.versionName)) {
            // Avoids a doubled prefix: "v1.2" and "V1.2" are shown as they are, and "1.2" becomes
            // "V1.2".
            if (appInfo.versionName.toLowerCase(Locale.getDefault()).startsWith("v")) {
                // Kept unchanged when it already starts with v or V.
                holder.version.setText(appInfo.versionName);
            } else {
                holder.version.setText("V" + appInfo.versionName);
            }
        } else {
            // Cleared so a recycled row doesn't keep the version of the item it showed before.
            holder.version.setText("");
        }
        // Attaches this row's AppInfo to the name view so other code can read it from the view.
        holder.name.setTag(appInfo);

        // createTime is read as epoch milliseconds and shown as a day, for example 2013-05-01.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // The day is printed in the device's default time zone, so the same moment can show as a
        // different day elsewhere.
        holder.time.setText(sdf.format(new Date(appInfo.createTime)));

        // Returns the recycled view itself when one was passed in, now filled for this position.
        return convertView;
    }

    /**
     * Cached child views of one row, kept in the row view's tag.
     */
    class ViewHolder {
        public ImageView icon;
        /**
         * Typed as HighlightTextView so setHighlightText can mark the keyword.
         */
        public HighlightTextView name;
        public TextView version;
        public TextView size;
        public TextView path;
        public TextView time;
        public TextView app2sd;
        public TextView location;
        public LinearLayout pathArea;
    }
}
