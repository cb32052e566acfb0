/* Stand-in for the div base framework: list adapter over a List<T>, rows bound through convert(). */
package com.div.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ABBaseAdapter<T> extends BaseAdapter {

    protected Context mContext;
    private List<T> list = new ArrayList<T>();

    public ABBaseAdapter(Context context) {
        this.mContext = context;
    }

    /** 行布局 */
    public abstract int getLayoutId();

    public abstract void convert(ABViewHolder holder, T model);

    /** Shows a copy of the given list (null = empty). */
    public void setList(List<T> list) {
        this.list = list == null ? new ArrayList<T>() : new ArrayList<T>(list);
        notifyDataSetChanged();
    }

    public void addAll(List<T> list) {
        if (list != null) {
            this.list.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void add(T item) {
        list.add(item);
        notifyDataSetChanged();
    }

    public void removeAll() {
        list.clear();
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ABViewHolder holder = ABViewHolder.get(mContext, convertView, parent, getLayoutId());
        convert(holder, getItem(position));
        return holder.getConvertView();
    }
}
