// Stand-in for the weather app's (com.coloros.weather2) card items of a city page (hourly and
// daily forecasts, air quality, life indexes): a card, with the card id its layout gives it,
// listing the item's rows.
package com.oplus.weather.main.view.itemview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.coui.appcompat.cardview.COUICardView;
import com.oplus.weather.HostResources;
import com.oplus.weather.main.recycler.BindingItem;

import java.util.List;

public final class CardItem extends BindingItem {
    private final int card;
    private final List<String> rows;

    public CardItem(HostResources names, String layout, String card, List<String> rows) {
        super(names.id("layout", layout));
        this.card = names.id(card);
        this.rows = rows;
    }

    @Override
    protected View inflate(ViewGroup parent) {
        Context context = parent.getContext();
        float density = context.getResources().getDisplayMetrics().density;
        COUICardView view = new COUICardView(context, 16 * density, ColorStateList.valueOf(0xFFF4F6F8));
        view.setId(card);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(Math.round(16 * density), Math.round(8 * density), Math.round(16 * density),
                Math.round(8 * density));
        view.setLayoutParams(params);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        int padding = Math.round(16 * density);
        list.setPadding(padding, padding, padding, padding);
        view.addView(list);
        return view;
    }

    @Override
    protected void bind(View view) {
        LinearLayout list = (LinearLayout) ((ViewGroup) view).getChildAt(0);
        list.removeAllViews();
        for (String row : rows) {
            TextView text = new TextView(view.getContext());
            text.setText(row);
            list.addView(text);
        }
    }
}
