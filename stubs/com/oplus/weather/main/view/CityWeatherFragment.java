// Stand-in for the weather app's (com.coloros.weather2) page of one city: whether its weather UI is
// ready, its city, and its view, the list of the city's weather cards, filled from WeatherDatabase
// once the page has loaded.
package com.oplus.weather.main.view;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.oplus.weather.HostResources;
import com.oplus.weather.data.AttendCity;
import com.oplus.weather.data.DailyForecastWeather;
import com.oplus.weather.data.FullWeather;
import com.oplus.weather.data.HourlyForecastWeather;
import com.oplus.weather.data.LifeIndex;
import com.oplus.weather.data.WeatherDatabase;
import com.oplus.weather.main.recycler.BindingAdapter;
import com.oplus.weather.main.recycler.BindingItem;
import com.oplus.weather.main.view.itemview.CardItem;
import com.oplus.weather.main.view.itemview.NoticeItem;
import com.oplus.weather.main.view.itemview.TodayWeatherItem;
import com.oplus.weather.widget.WeatherRecyclerView;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CityWeatherFragment {
    private final String cityCode;
    private final HostResources names;
    private final WeatherRecyclerView list;
    private final BindingAdapter adapter = new BindingAdapter();
    private boolean weatherUiReady;

    CityWeatherFragment(Context context, String cityCode) {
        this.cityCode = cityCode;
        names = (HostResources) context.getResources();
        list = new WeatherRecyclerView(context);
        list.setId(names.id("recyclerView"));
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
    }

    public boolean isWeatherUiReady() {
        return weatherUiReady;
    }

    /** A ready page shows its city's weather. */
    void setWeatherUiReady(boolean ready) {
        weatherUiReady = ready;
        if (ready) adapter.setData(items(WeatherDatabase.getInstance().queryFullWeatherByLocationKey(cityCode)));
    }

    public AttendCity getCityData() {
        return WeatherDatabase.getInstance().city(cityCode);
    }

    ViewGroup getView() {
        return list;
    }

    /** The cards of the city's weather, top to bottom. */
    private List<BindingItem> items(FullWeather weather) {
        List<BindingItem> items = new ArrayList<>();
        if (weather == null) return items;
        ZoneId zone = ZoneId.of(weather.getAttendCity().getTimezoneId());
        DateTimeFormatter hour = DateTimeFormatter.ofPattern("HH:mm", Locale.ROOT).withZone(zone);
        DateTimeFormatter day = DateTimeFormatter.ofPattern("EEE", Locale.ROOT).withZone(zone);
        List<HourlyForecastWeather> hours = weather.getHourlyForecastWeathers();
        List<DailyForecastWeather> days = weather.getDailyForecastWeathers();
        DailyForecastWeather today = days.get(0);
        items.add(new TodayWeatherItem(names, hours.get(0).getTemperature() + "°",
                weather.getObserveWeather().getWeatherDesc() + " · " + today.getMinTemp() + "° / " + today.getMaxTemp() + "°",
                true));
        items.add(new NoticeItem(names));
        List<String> hourly = new ArrayList<>();
        for (HourlyForecastWeather value : hours)
            hourly.add(hour.format(Instant.ofEpochMilli(value.getTime())) + "  " + value.getTemperature() + "°");
        items.add(new CardItem(names, "item_hourly_weather", "coui_card", hourly));
        List<String> daily = new ArrayList<>();
        for (DailyForecastWeather value : days)
            daily.add(day.format(Instant.ofEpochMilli(value.getTime())) + "  " + value.getMinTemp() + "° / " + value.getMaxTemp() + "°");
        items.add(new CardItem(names, "item_future_day_weather", "futureDayCardView", daily));
        var air = weather.getAirQuality();
        items.add(new CardItem(names, "item_air_quality", "air_quality_item_card",
                List.of("AQI " + air.getIndex() + " · " + air.getIndexLevel(), "PM2.5 " + air.getPm25())));
        List<String> indexes = new ArrayList<>();
        for (LifeIndex value : weather.getLifeIndexes()) indexes.add(value.getDesc() + " · level " + value.getLevel());
        items.add(new CardItem(names, "item_life_index", "meteorology_item_card", indexes));
        return items;
    }
}
