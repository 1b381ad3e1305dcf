// Stand-in for the weather app's (com.coloros.weather2) adapter of a city page's list: its items,
// each shown with the views of its layout.
package com.oplus.weather.main.recycler;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class BindingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<BindingItem> data = new ArrayList<>();

    public List<BindingItem> getData() {
        return data;
    }

    public void setData(List<BindingItem> items) {
        data = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        return data.get(position).getLayoutResourceId();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int layout) {
        for (BindingItem item : data) {
            if (item.getLayoutResourceId() == layout) return new RecyclerView.ViewHolder(item.inflate(parent)) {};
        }
        throw new IllegalArgumentException("no item with layout " + layout);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        data.get(position).bind(holder.itemView);
    }
}
