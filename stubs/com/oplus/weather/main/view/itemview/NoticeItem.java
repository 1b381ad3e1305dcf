// Stand-in for the weather app's (com.coloros.weather2) notice row under a city page's hero: a
// spacer and the row of weather warnings, gone while the city has none (the stand-in's records
// carry none).
package com.oplus.weather.main.view.itemview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.oplus.weather.HostResources;
import com.oplus.weather.main.recycler.BindingItem;

public final class NoticeItem extends BindingItem {
    public NoticeItem(HostResources names) {
        super(names.id("layout", "item_notice"));
    }

    @Override
    protected View inflate(ViewGroup parent) {
        Context context = parent.getContext();
        HostResources names = (HostResources) parent.getResources();
        LinearLayout row = new LinearLayout(context);
        row.setId(names.id("llRoot"));
        row.setOrientation(LinearLayout.VERTICAL);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        View space = new View(context);
        space.setId(names.id("ViewSpace"));
        row.addView(space, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (50 * context.getResources().getDisplayMetrics().density)));
        LinearLayout warnings = new LinearLayout(context);
        warnings.setId(names.id("llcWarnsRoot"));
        row.addView(warnings);
        return row;
    }

    @Override
    protected void bind(View view) {
        view.findViewById(((HostResources) view.getResources()).id("llcWarnsRoot")).setVisibility(View.GONE);
    }
}
