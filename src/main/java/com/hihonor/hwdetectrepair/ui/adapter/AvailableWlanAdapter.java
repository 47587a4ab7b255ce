/*
 * Builds list rows from a list of Wi-Fi ScanResult entries. Each row is inflated from
 * available_wlan_item_content with a ViewHolder cached in the view's tag, so a recycled row skips
 * the findViewById lookups. Each row shows the network's SSID with a fixed encrypted label and
 * lock icon. The list is kept by reference, not copied.
 */
package com.hihonor.hwdetectrepair.ui.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hihonor.hwdetectrepair.R;

import java.util.List;

public class AvailableWlanAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<ScanResult> mContentLists;

    public AvailableWlanAdapter(Context context, List<ScanResult> contentList) {
        mInflater = LayoutInflater.from(context);
        mContentLists = contentList;
    }

    @Override
    public int getCount() {
        return mContentLists.size();
    }

    @Override
    public Object getItem(int position) {
        // A position outside 0..size-1 returns the first entry instead of the requested one.
        if (position >= 0 && position < mContentLists.size()) {
            return mContentLists.get(position);
        }
        return mContentLists.get(0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.available_wlan_item_content, parent, false);
            holder.mWlanName = convertView.findViewById(R.id.wlan_name);
            holder.mConnectionState = convertView.findViewById(R.id.wlan_connect_state);
            holder.mImageView = convertView.findViewById(R.id.ic_wlan);
            convertView.setTag(holder);
        } else {
            // If a recycled view's tag is not a ViewHolder, holder stays null and the view is
            // returned without new content.
            Object object = convertView.getTag();
            if (object instanceof ViewHolder) {
                holder = (AvailableWlanAdapter.ViewHolder) convertView.getTag();
            }
        }

        if (position >= 0 && holder != null) {
            final ScanResult scanResult = mContentLists.get(position);
            holder.mWlanName.setText(scanResult.SSID);
            // every listed network is shown as encrypted
            holder.mConnectionState.setText(R.string.wlan_encrypted);
            holder.mImageView.setImageResource(R.drawable.ic_wifi_lock);
        }
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids are not stable when the list changes.
        return position;
    }

    private static class ViewHolder {
        private TextView mWlanName;
        private TextView mConnectionState;
        private ImageView mImageView;
    }
}
