// Stand-in for the weather app's (com.coloros.weather2) adapter of the city pager: one page a
// followed city, each showing its city page's view.
package com.oplus.weather.main.view;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

final class CityPagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<CityWeatherFragment> pages;

    CityPagerAdapter(List<CityWeatherFragment> pages) {
        this.pages = pages;
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        FrameLayout page = new FrameLayout(parent.getContext());
        page.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return new RecyclerView.ViewHolder(page) {};
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FrameLayout page = (FrameLayout) holder.itemView;
        ViewGroup view = pages.get(position).getView();
        if (view.getParent() == page) return;
        if (view.getParent() instanceof ViewGroup old) old.removeView(view);
        page.removeAllViews();
        page.addView(view);
    }
}
