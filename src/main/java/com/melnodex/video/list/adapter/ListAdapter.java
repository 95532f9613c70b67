/*
 * Holds the rows of a list view in its own ArrayList and answers BaseAdapter's count, item and id
 * queries from it. Subclasses supply getView, using getInflater.
 */
package com.melnodex.video.list.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseAdapter over a list of items; subclasses make the rows.
 */
public abstract class ListAdapter<T> extends BaseAdapter {
    private final LayoutInflater inflater;
    private List<T> list = new ArrayList<>();

    public ListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> items) {
        // Copies into a fresh list, so later changes to the caller's list do not reach the
        // adapter.
        list = new ArrayList<>();
        addList(items);
    }

    public void addList(List<T> items) {
        if (items != null) {
            list.addAll(items);
        }
        // Notifies even when items is null, so the view redraws either way.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when items before a row change.
        return position;
    }
}
