/*
 * Binds a list of AppInfo entries to grid cells that show an icon, a name, a size and a checkbox,
 * and reuses cells through a GridViewHolder stored in each cell's tag. The chosen flag on each
 * AppInfo holds the selection: an icon tap flips it through GridItemClickListener. Every
 * notifyDataSetChanged recounts the chosen entries and reports the total to the ScrollCallback
 * before the grid redraws.
 */
package com.obnero.apkmanager.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnero.apkmanager.AppShareApplication;
import com.obnero.apkmanager.R;
import com.obnero.apkmanager.actions.IconLoader;
import com.obnero.apkmanager.struct.AppInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class AppGridAdapter extends BaseAdapter {

	protected ArrayList<AppInfo> apps;
	protected Context context;
	protected LayoutInflater inflater = null;
	protected DisplayImageOptions displayOptions;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private Drawable defaultIcon;

	ScrollCallback listener;

	/**
	 * Sets only the display options; apps, context and inflater stay null, so getCount and getView
	 * need them assigned before use.
	 */
	public AppGridAdapter() {
		super();

		initDisplayOptions();
	}

	public AppGridAdapter(Context appContext, ArrayList<AppInfo> apps) {
		this.context = appContext;

		this.inflater = LayoutInflater.from(context);

		this.apps = apps;
		this.defaultIcon = context.getResources().getDrawable(R.drawable.default_apk_icon);

		initDisplayOptions();
	}

	public void setListener(ScrollCallback listener) {
		this.listener = listener;
	}

	/**
	 * Shows the default APK icon while an image loads or when its URI is empty, keeps loaded
	 * bitmaps in memory but not on disk, and decodes them as RGB_565, two bytes per pixel.
	 */
	private void initDisplayOptions() {
		displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_apk_icon)
				.showImageForEmptyUri(R.drawable.default_apk_icon).cacheInMemory(true).cacheOnDisc(false)
				.considerExifParams(false).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Scans the whole list on each call; with three of ten entries chosen it returns 3.
	 */
	public int getCheckedCount() {

		int count = 0;

		for (int i = 0; i < apps.size(); i++) {

			if (apps.get(i).chosen) {
				count++;
			}
		}
		return count;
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
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {

		AppInfo ai = apps.get(position);
		GridViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.newpower_gridview_item, null);
			holder = createViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (GridViewHolder) convertView.getTag();
		}

		// Any failure while binding is printed, and the cell is returned with whatever was set
		// before it.
		try {
			holder.sizeView.setText(Formatter.formatFileSize(context, ai.memory));

			if (AppShareApplication.showIcons) {
				holder.icon.setImageDrawable(IconLoader.loadIcon(context, ai, imageLoader, displayOptions));
			} else {
				holder.icon.setImageDrawable(defaultIcon);
			}

			holder.icon.setOnClickListener(new GridItemClickListener(this, ai));
			holder.nameView.setText(ai.appName);
			holder.nameView.setTag(ai);
			// The listener is attached before setChecked, so when a recycled checkbox differs from
			// ai.chosen, that change is reported through GridCheckChangeListener.
			holder.checkBox.setOnCheckedChangeListener(new GridCheckChangeListener(this));
			holder.checkBox.setChecked(ai.chosen);

		} catch (Throwable e) {
			e.printStackTrace();
		}

		return convertView;
	}

	private GridViewHolder createViewHolder(View convertView) {

		GridViewHolder holder = new GridViewHolder();

		holder.icon = (ImageView) convertView.findViewById(R.id.ic);
		holder.nameView = (TextView) convertView.findViewById(R.id.name);
		holder.sizeView = (TextView) convertView.findViewById(R.id.size);
		holder.checkBox = (CheckBox) convertView.findViewById(R.id.choose);

		return holder;
	}

	public ArrayList<AppInfo> getApps() {
		return apps;
	}

	/**
	 * The listener hears the count even when it did not change, and before the grid redraws.
	 */
	@Override
	public void notifyDataSetChanged() {

		if (listener != null) {
			int checkedCount = getCheckedCount();
			listener.onCheckedCountChanged(checkedCount);
		}

		super.notifyDataSetChanged();
	}

	class GridViewHolder {
		public ImageView icon;
		public TextView nameView;
		public TextView sizeView;
		public CheckBox checkBox;
	}

}
