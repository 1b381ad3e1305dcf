// Stand-in for the weather app's (com.coloros.weather2) today item of a city page (its hero): the
// current hour's temperature and the day's details, shown through ItemTodayWeatherBinding with
// the added bottom space when a notice row follows it.
package com.oplus.weather.main.view.itemview;

import android.view.View;
import android.view.ViewGroup;

import com.oplus.weather.HostResources;
import com.oplus.weather.databinding.ItemTodayWeatherBinding;
import com.oplus.weather.main.recycler.BindingItem;

public final class TodayWeatherItem extends BindingItem {
    private final String temperature, details;
    private final boolean addSpace;

    public TodayWeatherItem(HostResources names, String temperature, String details, boolean addSpace) {
        super(names.id("layout", "item_today_weather"));
        this.temperature = temperature;
        this.details = details;
        this.addSpace = addSpace;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getDetails() {
        return details;
    }

    public boolean getAddSpace() {
        return addSpace;
    }

    @Override
    protected View inflate(ViewGroup parent) {
        return ItemTodayWeatherBinding.inflate(parent).rootLayout;
    }

    @Override
    protected void bind(View view) {
        ItemTodayWeatherBinding binding = (ItemTodayWeatherBinding) view.getTag();
        binding.setItem(this);
        binding.executeBindings();
    }
}
