/*
 * Backs a GridView with a list of GridItem, showing each item's drawable id in an ImageView
 * inflated from one layout resource. getCount and getView both read the current list, so
 * setGridData must be used to swap it in order for the grid to redraw. Recycled views are reused
 * rather than inflated again.
 */
package com.elvibex.indiaflageditor.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elvibex.indiaflageditor.models.GridItem;

import java.util.ArrayList;

/**
 * Shows each GridItem's drawable in the ImageView of the given layout.
 */
public class GridViewAdapter extends BaseAdapter {
    private final Context mContext;
    private final int mLayoutResourceId;
    /**
     * Held by reference rather than copied, so changes made to the caller's list show up after the
     * next refresh.
     */
    private ArrayList<GridItem> mGridData;

    public GridViewAdapter(Context context, int layoutResourceId, ArrayList<GridItem> gridData) {
        mContext = context;
        mLayoutResourceId = layoutResourceId;
        mGridData = gridData;
    }

    /**
     * Takes the data and refreshes the grid.
     */
    public void setGridData(ArrayList<GridItem> gridData) {
        mGridData = gridData;
        // Makes the grid query getCount and getView again; without it the grid keeps drawing the
        // old cells.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list throws a NullPointerException here.
        return mGridData.size();
    }

    @Override
    public Object getItem(int position) {
        return mGridData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so it follows the slot and not the item if the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The layout's root view must be an ImageView, or this cast and the one after inflating
        // fail.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            // Passing the parent with attachToRoot false applies the grid's layout params without
            // adding the view; the grid adds it itself.
            imageView = (ImageView) LayoutInflater.from(mContext).inflate(mLayoutResourceId, parent, false);
        }
        imageView.setImageResource(mGridData.get(position).getImage());
        return imageView;
    }
}
