package com.Talvovan.speed.meter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * One row per {uid, megabytes} entry: the app's icon, its label and its traffic in MB.
 */
public class TotalDataAdapter extends BaseAdapter {

    private List<long[]> uids;
    private PackageManager pm;
    private LayoutInflater mInflater;

    public TotalDataAdapter(Context context, List<long[]> uids) {
        this.uids = uids;
        this.pm = context.getPackageManager();
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return uids.size();
    }

    @Override
    public Object getItem(int position) {
        return uids.get(position);
    }

    @Override
    public long getItemId(int position) {
        return uids.get(position)[0];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.total_data_items, parent, false);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.total_icon);
        TextView name = (TextView) convertView.findViewById(R.id.total_name);
        TextView used = (TextView) convertView.findViewById(R.id.total_mb);

        long[] entry = uids.get(position);
        try {
            ApplicationInfo info = pm.getApplicationInfo(pm.getNameForUid((int) entry[0]), 0);
            icon.setImageDrawable(pm.getApplicationIcon(info));
            name.setText(pm.getApplicationLabel(info));
        } catch (Exception e) {
            icon.setImageDrawable(null);
            name.setText(String.valueOf(entry[0]));
        }
        used.setText(entry[1] + "MB");
        return convertView;
    }
}
