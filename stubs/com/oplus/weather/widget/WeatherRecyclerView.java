// Stand-in for the weather app's (com.coloros.weather2) list of a city page's cards: a plain
// RecyclerView.
package com.oplus.weather.widget;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

public class WeatherRecyclerView extends RecyclerView {
    public WeatherRecyclerView(Context context) {
        super(context);
    }
}
