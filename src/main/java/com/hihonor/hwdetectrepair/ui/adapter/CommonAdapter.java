/*
 * Backs a list view with a list of items that getCount and getItem read directly. getView reuses a
 * recycled row when one is passed in, so a subclass's newView runs only for fresh rows. swapData
 * and isSwapData are the only ways to change the items, and both end in notifyDataSetChanged so
 * the list redraws.
 */
package com.hihonor.hwdetectrepair.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter base: holds the items, makes a row view once through newView and fills it through
 * bindView on every display.
 *
 * @param <T> item type
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    protected Context mContext;

    protected LayoutInflater mInflater;

    /**
     * Never null, because it starts empty and swapData puts an empty list in place of null, so
     * getCount can call size without a check. The list passed to swapData is kept by reference,
     * not copied, so later changes by its owner show on the next redraw.
     */
    protected List<T> mList = new ArrayList<>();

    /**
     * constructor
     *
     * @param context context
     * @param inflater inflater, or null to take the context's one
     */
    public CommonAdapter(Context context, LayoutInflater inflater) {
        mContext = context;
        mInflater = inflater != null ? inflater : LayoutInflater.from(context);
    }

    /**
     * Makes the view of a row.
     */
    protected abstract View newView(int position, ViewGroup parent, T item);

    /**
     * Fills the view of a row.
     */
    protected abstract void bindView(int position, View view, T item);

    protected Resources getResources() {
        return mContext.getResources();
    }

    /**
     * Replaces the items and refreshes the list.
     *
     * @param list new items, null clears the list
     */
    public void swapData(List<T> list) {
        mList = list == null ? new ArrayList<>() : list;
        notifyDataSetChanged();
    }

    /**
     * Replaces the items when the list given is not the one shown.
     *
     * @param list new items
     * @return true if the items were replaced
     */
    public boolean isSwapData(List<T> list) {
        // The same list object may have been changed in place, so the list is still told to
        // redraw, but false reports that no replacement happened.
        if (list == mList) {
            notifyDataSetChanged();
            return false;
        }
        swapData(list);
        return true;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id names an item only while the items keep their
        // places.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = getItem(position);
        // newView is skipped when a recycled row comes back. bindView must therefore set every
        // field it shows, or values from the row's previous item stay on screen.
        View view = convertView != null ? convertView : newView(position, parent, item);
        bindView(position, view, item);
        return view;
    }
}
