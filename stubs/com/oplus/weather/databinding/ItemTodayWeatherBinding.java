// Stand-in for the weather app's (com.coloros.weather2) generated binding of its today item (the
// hero of a city page, layout item_today_weather): the layout's views, made as it inflates them,
// and executeBindings, which shows the item and sets the hero's bottom spacing from the app's
// dimens through androidx.databinding's adapter.
package com.oplus.weather.databinding;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.oplus.weather.HostResources;
import com.oplus.weather.main.view.itemview.TodayWeatherItem;

public class ItemTodayWeatherBinding {
    public final ConstraintLayout rootLayout;
    public final LinearLayout llCurrentHourTemperature;
    public final TextView textViewTodayWeatherDetails;
    private final TextView temperature;
    protected TodayWeatherItem mItem;

    private ItemTodayWeatherBinding(ViewGroup parent) {
        Context context = parent.getContext();
        HostResources names = (HostResources) parent.getResources();
        int space = dp(context, 16);
        rootLayout = new ConstraintLayout(context);
        rootLayout.setId(names.id("root_layout"));
        rootLayout.setPadding(space, space / 2, space, 0);
        rootLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        llCurrentHourTemperature = new LinearLayout(context);
        llCurrentHourTemperature.setId(names.id("ll_current_hour_temperature"));
        temperature = new TextView(context);
        temperature.setTextSize(TypedValue.COMPLEX_UNIT_SP, 48);
        llCurrentHourTemperature.addView(temperature);
        ConstraintLayout.LayoutParams top = new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        top.topToTop = top.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        rootLayout.addView(llCurrentHourTemperature, top);
        textViewTodayWeatherDetails = new TextView(context);
        textViewTodayWeatherDetails.setId(names.id("text_view_today_weather_details"));
        ConstraintLayout.LayoutParams below = new ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        below.topToBottom = llCurrentHourTemperature.getId();
        below.bottomToBottom = below.startToStart = below.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        below.topMargin = dp(context, 8);
        rootLayout.addView(textViewTodayWeatherDetails, below);
        rootLayout.setTag(this);
    }

    /**
     * Generated data-binding classes extend ViewDataBinding and inflate their XML layout through a
     * LayoutInflater; this one extends nothing and builds its views in code from the parent alone.
     */
    public static ItemTodayWeatherBinding inflate(ViewGroup parent) {
        return new ItemTodayWeatherBinding(parent);
    }

    /**
     * A generated setter also marks the item dirty and requests a rebind; this one only stores it,
     * so nothing shows until executeBindings runs.
     */
    public void setItem(TodayWeatherItem item) {
        mItem = item;
    }

    /**
     * Public and called directly here, whereas generated bindings declare it protected and reach
     * it through executePendingBindings.
     */
    public void executeBindings() {
        TodayWeatherItem item = mItem;
        temperature.setText(item.getTemperature());
        textViewTodayWeatherDetails.setText(item.getDetails());
        Resources resources = rootLayout.getResources();
        String spacing = item.getAddSpace() ? "weather_today_item_add_space" : "weather_today_item_space";
        ViewBindingAdapter.setPaddingBottom(rootLayout,
                resources.getDimension(resources.getIdentifier(spacing, "dimen", HostResources.PACKAGE)));
    }

    private static int dp(Context context, int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }
}
