/*
 * Binds AppInfo entries to list rows whose content depends on ai.type. Types 1 to 3 show the
 * package name and a backup tag; type 4 shows the file's folder and four status tags; types 5 and
 * 6 show the full file path with installed and upgrade tags. Rows are reused through a
 * ListViewHolder kept in each row's tag. Selection lives in each AppInfo's chosen flag:
 * notifyDataSetChanged recounts it and reports the total to the ScrollCallback before redrawing,
 * and clearSelection resets every flag without redrawing.
 */
package com.obnero.apkmanager.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnero.apkmanager.AppShareApplication;
import com.obnero.apkmanager.R;
import com.obnero.apkmanager.actions.IconLoader;
import com.obnero.apkmanager.struct.AppInfo;
import com.obnero.apkmanager.parse.InstallLocationHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class AppListAdapter extends BaseAdapter {

	/**
	 * Holds the last total computed by getCheckedCount.
	 */
	private int checkedCount = 0;
	protected ArrayList<AppInfo> apps;
	protected Context context;
	protected LayoutInflater inflater = null;
	/**
	 * Set only by the two-argument constructor; types 4 to 6 pass it to
	 * IconLoader.loadIconFromPackage.
	 */
	private PackageManager packageManager;

	protected DisplayImageOptions displayOptions;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private Drawable defaultIcon;
	ScrollCallback listener;

	/**
	 * Sets only the display options; apps, context, inflater and packageManager stay null, so
	 * getCount and getView need them assigned before use.
	 */
	public AppListAdapter() {
		super();

		initDisplayOptions();
	}

	public AppListAdapter(Context appContext, ArrayList<AppInfo> apps) {

		this.context = appContext;
		this.packageManager = appContext.getPackageManager();
		this.inflater = LayoutInflater.from(context);

		this.apps = apps;
		this.defaultIcon = context.getResources().getDrawable(R.drawable.default_apk_icon);

		initDisplayOptions();
	}

	public void setListener(ScrollCallback listener) {
		this.listener = listener;
	}

	/**
	 * Shows the default APK icon while loading or for an empty URI, caches bitmaps in memory but
	 * not on disk, and decodes them as RGB_565, half the memory of ARGB_8888.
	 */
	private void initDisplayOptions() {
		displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_apk_icon)
				.showImageForEmptyUri(R.drawable.default_apk_icon).cacheInMemory(true).cacheOnDisc(false)
				.considerExifParams(false).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Counts chosen entries across the whole list and caches the total in checkedCount; with 2 of
	 * 8 chosen it returns 2.
	 */
	public int getCheckedCount() {

		int count = 0;

		for (int i = 0; i < apps.size(); i++) {

			if (apps.get(i).chosen) {
				count++;
			}
		}
		this.checkedCount = count;
		return count;
	}

	/**
	 * Only clears the flags; visible checkboxes keep their old state until notifyDataSetChanged
	 * redraws them and reports the new count.
	 */
	public void clearSelection() {

		for (int j = 0; j < apps.size(); j++) {
			apps.get(j).chosen = false;
		}
	}

	@Override
	public int getCount() {
		return apps.size();
	}

	/**
	 * Returns the position itself boxed as an Integer, not the AppInfo; the entry is
	 * apps.get(position).
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		AppInfo ai = apps.get(position);
		ListViewHolder holder;

		if (convertView == null) {

			convertView = View.inflate(context, R.layout.newpower_listview_item, null);
			holder = createViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ListViewHolder) convertView.getTag();
		}

		// Any failure while binding is printed, and the row is returned with whatever was set
		// before it.
		try {

			// createTime is taken as epoch milliseconds and shown as year, month and day in the
			// default locale.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			Date date = new Date(ai.createTime);

			// Each type picks its own labels and tag set. A type outside 1 to 6 skips this block,
			// and the recycled row keeps its size, path, time and icon. Only type 2 gives the path
			// a background.
			holder.pathView.setBackgroundResource(0);
			if (ai.type == 1 || ai.type == 3) {

				holder.sizeView.setText(Formatter.formatFileSize(context, ai.memory));
				holder.pathView.setText(ai.packageName);
				// The location label is set but hidden for types 1 and 3; only type 2 shows it.
				holder.locationView.setText("in Phone");
				holder.locationView.setVisibility(View.GONE);
				holder.timeView.setText(format.format(date));

				// Clearing every tag first stops a recycled row from keeping tags that belonged to
				// a different entry.
				hideTags(holder);
				updateBackupedTag(holder, ai);

				if (AppShareApplication.showIcons) {
					holder.icon.setImageDrawable(IconLoader.loadIcon(context, ai, imageLoader, displayOptions));
				} else {
					holder.icon.setImageDrawable(defaultIcon);
				}

			} else if (ai.type == 2) {

				holder.sizeView.setText(Formatter.formatFileSize(context, ai.memory));
				holder.pathView.setText(ai.packageName);
				holder.pathView.setBackgroundResource(R.drawable.tag_bg_a);
				holder.locationView.setText("in SD");
				holder.locationView.setVisibility(View.VISIBLE);
				holder.timeView.setText(format.format(date));

				hideTags(holder);
				updateBackupedTag(holder, ai);

				if (AppShareApplication.showIcons) {
					holder.icon.setImageDrawable(IconLoader.loadIcon(context, ai, imageLoader, displayOptions));
				} else {
					holder.icon.setImageDrawable(defaultIcon);
				}

			} else if (ai.type == 5 || ai.type == 6) {

				holder.sizeView.setText(Formatter.formatFileSize(context, ai.memory));
				File file = new File(ai.appPath);
				holder.pathView.setText(file.getPath());
				holder.timeView.setText(format.format(date));
				holder.locationView.setText("backup");
				holder.locationView.setVisibility(View.GONE);

				hideTags(holder);
				updateInstalledTag(holder, ai);
				updateHighVersionTag(holder, ai);

				// Backup and package files take their icon through the PackageManager, unlike
				// types 1 to 3, which use loadIcon.
				if (AppShareApplication.showIcons) {
					holder.icon.setImageDrawable(IconLoader.loadIconFromPackage(context, ai, packageManager,
							imageLoader, displayOptions));
				} else {
					holder.icon.setImageDrawable(defaultIcon);
				}

			} else if (ai.type == 4) {

				holder.sizeView.setText(Formatter.formatFileSize(context, ai.memory));
				File file = new File(ai.appPath);
				// Shows only the file's folder: for /sdcard/apks/a.apk the path line reads
				// /sdcard/apks, where types 5 and 6 show the whole path.
				holder.pathView.setText(file.getParent());
				holder.timeView.setText(format.format(date));
				holder.locationView.setText("package");
				holder.locationView.setVisibility(View.GONE);

				// Type 4 is the only type that checks all four tags.
				hideTags(holder);
				updateInstalledTag(holder, ai);
				updateBackupedTag(holder, ai);
				updateRepeatedTag(holder, ai);
				updateHighVersionTag(holder, ai);

				if (AppShareApplication.showIcons) {
					holder.icon.setImageDrawable(IconLoader.loadIconFromPackage(context, ai, packageManager,
							imageLoader, displayOptions));
				} else {
					holder.icon.setImageDrawable(defaultIcon);
				}
			}

			// A tap on the icon toggles the entry through ToggleAppCheckListener.
			holder.icon.setOnClickListener(new ToggleAppCheckListener(this, ai));
			holder.nameView.setText(ai.appName);

			// A version that already starts with v or V is shown as is; otherwise V is prefixed,
			// so 2.1 becomes V2.1 and v3.0 stays, while a null or empty version leaves the field
			// blank.
			if (ai.versionName != null && !"null".endsWith(ai.versionName) && !"".equals(ai.versionName)) {
				if (ai.versionName.toLowerCase(Locale.getDefault()).startsWith("v")) {
					holder.versionView.setText(ai.versionName);
				} else {
					holder.versionView.setText("V" + ai.versionName);
				}
			} else {
				holder.versionView.setText("");
			}

			holder.nameView.setTag(ai);
			// The listener is attached before setChecked, so a recycled checkbox whose state
			// differs from ai.chosen reports that change to AppCheckChangeListener.
			holder.checkBox.setOnCheckedChangeListener(new AppCheckChangeListener(this, ai));
			holder.checkBox.setChecked(ai.chosen);

			// INVISIBLE, unlike GONE, keeps the mark's space in the layout.
			if (ai.chosen) {
				holder.checkedSign.setVisibility(View.VISIBLE);
			} else {
				holder.checkedSign.setVisibility(View.INVISIBLE);
			}

			// Move2Sd shows for an app whose install location is not internal but whose file sits
			// under /data/, as /data/app/x.apk does; every other row hides it, so a recycled row
			// loses the label.
			if (ai.installLocation != InstallLocationHelper.LOCATION_INTERNAL && ai.appPath.startsWith("/data/")) {
				holder.app2sdView.setText("Move2Sd");
				holder.app2sdView.setVisibility(View.VISIBLE);
			} else {
				holder.app2sdView.setVisibility(View.GONE);
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Looks up every child view once per inflated row, so getView needs no repeated findViewById
	 * calls.
	 */
	private ListViewHolder createViewHolder(View convertView) {

		ListViewHolder holder = new ListViewHolder();

		holder.icon = (ImageView) convertView.findViewById(R.id.ic);
		holder.nameView = (TextView) convertView.findViewById(R.id.name);
		holder.versionView = (TextView) convertView.findViewById(R.id.version); // 版本号
		holder.timeView = (TextView) convertView.findViewById(R.id.time);
		holder.sizeView = (TextView) convertView.findViewById(R.id.size);
		holder.pathView = (TextView) convertView.findViewById(R.id.path_name);
		holder.app2sdView = (TextView) convertView.findViewById(R.id.app2sd);
		holder.locationView = (TextView) convertView.findViewById(R.id.location);
		holder.installedView = (TextView) convertView.findViewById(R.id.installed);
		holder.backupedView = (TextView) convertView.findViewById(R.id.backuped);
		holder.repeatedView = (TextView) convertView.findViewById(R.id.repeated);
		holder.highVersionView = (TextView) convertView.findViewById(R.id.highversion);
		holder.pathArea = (LinearLayout) convertView.findViewById(R.id.path_area);
		holder.checkBox = (CheckBox) convertView.findViewById(R.id.choose);
		holder.checkedSign = convertView.findViewById(R.id.checked_sign);

		return holder;
	}

	/**
	 * Resets all four status tags to GONE; the update methods that follow turn on only the ones
	 * that apply.
	 */
	private void hideTags(ListViewHolder holder) {

		holder.installedView.setVisibility(View.GONE);
		holder.backupedView.setVisibility(View.GONE);
		holder.repeatedView.setVisibility(View.GONE);
		holder.highVersionView.setVisibility(View.GONE);
	}

	private void updateInstalledTag(ListViewHolder holder, AppInfo ai) {

		if (ai.isInstalledVersion()) {
			holder.installedView.setVisibility(View.VISIBLE);
		} else {
			holder.installedView.setVisibility(View.GONE);
		}
	}

	private void updateBackupedTag(ListViewHolder holder, AppInfo ai) {

		if (ai.isBackedUp()) {
			holder.backupedView.setVisibility(View.VISIBLE);
		} else {
			holder.backupedView.setVisibility(View.GONE);
		}
	}

	/**
	 * The view named repeated is driven by isPathChanged.
	 */
	private void updateRepeatedTag(ListViewHolder holder, AppInfo ai) {

		if (ai.isPathChanged()) {
			holder.repeatedView.setVisibility(View.VISIBLE);
		} else {
			holder.repeatedView.setVisibility(View.GONE);
		}
	}

	private void updateHighVersionTag(ListViewHolder holder, AppInfo ai) {

		if (ai.isUpgradable()) {
			holder.highVersionView.setVisibility(View.VISIBLE);
		} else {
			holder.highVersionView.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns the adapter's own list, so edits made through it show after notifyDataSetChanged.
	 */
	public ArrayList<AppInfo> getApps() {
		return apps;
	}

	/**
	 * Recounts before notifying, so the listener gets the current total, even when it is
	 * unchanged, before the list redraws.
	 */
	@Override
	public void notifyDataSetChanged() {

		if (listener != null) {
			int checkedCount = getCheckedCount();
			listener.onCheckedCountChanged(checkedCount);
		}

		super.notifyDataSetChanged();
	}

	/**
	 * Caches a row's child views; one instance is tagged on each inflated row.
	 */
	class ListViewHolder {
		public ImageView icon;
		public TextView nameView;
		public TextView versionView;
		public TextView timeView;
		public TextView sizeView;
		public TextView pathView;
		public TextView app2sdView;

		public TextView locationView;
		public TextView installedView;
		public TextView backupedView;
		public TextView repeatedView;
		public TextView highVersionView;

		public LinearLayout pathArea;
		public CheckBox checkBox;
		public View checkedSign;
	}
}
