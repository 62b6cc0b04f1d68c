/*
 * Does the same as the main menu adapter but uses the Wi-Fi row layout. It gets the items from the
 * MenuProvider once, binds each row with an icon, a title and an optional count badge, and stores
 * the row's MenuItem in the title view's tag. On a click it starts the item's intent if it has
 * one, otherwise it calls provider.onItemSelected, and after either branch it calls
 * provider.onItemClicked.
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

public class WifiMenuAdapter extends BaseAdapter implements
        AdapterView.OnItemClickListener {

    private LayoutInflater inflater;
    private ArrayList<MenuItem> items;
    private Context context;
    private MenuProvider provider;

    public WifiMenuAdapter(Context context,MenuProvider provider) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // The list is read only once; getItems hands back this same list, so updates must go into
        // it.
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
        // Ids are positions, so they do not stay stable if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuItem item = items.get(position);

        WifiMenuViewHolder holder;
        // A new row and holder are built only when there is no recycled view to reuse.
        if (convertView == null) {
            holder = new WifiMenuViewHolder();
            // Inflating with a null parent leaves out the root's XML layout params.
            convertView = inflater.inflate(R.layout.newpower_wifi_menu_item, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.menuicon);
            holder.title = (TextView) convertView.findViewById(R.id.menutitle);
            holder.checkedCount = (TextView) convertView
                    .findViewById(R.id.checked_count);
            convertView.setTag(holder);
        } else {
            holder = (WifiMenuViewHolder) convertView.getTag();
        }

        holder.icon.setImageResource(item.iconRes);
        // -1 selects the plain title string; if that is empty too, the reused view keeps its
        // earlier text.
        if (item.titleRes != -1) {
            holder.title.setText(item.titleRes);
        } else if (!TextUtils.isEmpty(item.title)) {
            holder.title.setText(item.title);
        }

        // The badge appears only if showCount is set and count is nonzero, so count 0 hides it.
        if (item.showCount && item.count != 0) {
            holder.checkedCount.setVisibility(View.VISIBLE);
            holder.checkedCount.setText(""+item.count);
        }else{
            holder.checkedCount.setVisibility(View.GONE);
        }

        // onItemClick reads this tag to find which item a clicked row holds.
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
        // The provider is told about every click, whichever branch ran above.
        provider.onItemClicked(view, item);
    }

    public ArrayList<MenuItem> getItems() {
        return items;
    }

    class WifiMenuViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView checkedCount;
    }
}
