/*
 * Binds the menu items a MenuProvider supplies to rows, each with an icon, a title and an optional
 * count badge, and handles clicks on those rows. The item list is fetched once, in the
 * constructor. getView puts each row's MenuItem in the tag of the row's title view. onItemClick
 * reads the item back from that tag and starts the item's intent if it has one; otherwise it
 * passes the item to provider.onItemSelected. After either branch it calls provider.onItemClicked.
 */
package com.obnero.menu;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnero.apkmanager.R;

import java.util.ArrayList;

public class MainMenuAdapter extends BaseAdapter implements
        AdapterView.OnItemClickListener {

    private LayoutInflater inflater;
    private ArrayList<MenuItem> items;
    private Context context;
    private MenuProvider provider;

    public MainMenuAdapter(Context context,MenuProvider provider) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // The list is taken from the provider only here, and getItems returns this same list, so
        // later changes have to be made to this list to be seen.
        items = provider.getItems(context);
        this.provider = provider;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id is only valid until the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuItem item = items.get(position);

        MainMenuViewHolder holder;
        // A row is inflated only when there is no recycled view to reuse; the holder kept in the
        // view's tag saves repeating findViewById on every bind.
        if (convertView == null) {
            holder = new MainMenuViewHolder();
            // Because no parent is passed, the inflated root's layout params from the XML are not
            // applied.
            convertView = inflater.inflate(R.layout.newpower_main_menu_item, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.menuicon);
            holder.title = (TextView) convertView.findViewById(R.id.menutitle);
            holder.checkedCount = (TextView) convertView
                    .findViewById(R.id.checked_count);
            convertView.setTag(holder);
        } else {
            holder = (MainMenuViewHolder) convertView.getTag();
        }

        holder.icon.setImageResource(item.iconRes);
        // A titleRes of -1 means the plain title string is used; if that is empty as well, the
        // recycled view keeps the title it already had.
        if (item.titleRes != -1) {
            holder.title.setText(item.titleRes);
        } else if (!TextUtils.isEmpty(item.title)) {
            holder.title.setText(item.title);
        }

        // A count of 0 hides the badge even when showCount is set; showCount with count 3 shows
        // "3".
        if (item.showCount && item.count != 0) {
            holder.checkedCount.setVisibility(View.VISIBLE);
            holder.checkedCount.setText("" + item.count);
        } else {
            holder.checkedCount.setVisibility(View.GONE);
        }
        // Tagging the title with the item lets a click recover the item from the clicked view
        // rather than from the position.
        holder.title.setTag(item);
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        MenuItem item = (MenuItem) view.findViewById(R.id.menutitle).getTag();
        if (item.intent != null) {
            context.startActivity(item.intent);
        } else {
            provider.onItemSelected(view, item);
        }
        // This runs for both intent and non-intent items, after the launch or selection.
        provider.onItemClicked(view, item);
    }

    public ArrayList<MenuItem> getItems() {
        return items;
    }

    class MainMenuViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView checkedCount;
    }
}
