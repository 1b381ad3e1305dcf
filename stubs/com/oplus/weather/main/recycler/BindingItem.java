// Stand-in for the weather app's (com.coloros.weather2) item of a city page's list: the layout it
// is shown with, the views that layout makes, and their binding to the item.
package com.oplus.weather.main.recycler;

import android.view.View;
import android.view.ViewGroup;

public abstract class BindingItem {
    private final int layout;

    protected BindingItem(int layout) {
        this.layout = layout;
    }

    public int getLayoutResourceId() {
        return layout;
    }

    /** The views of the item's layout under parent. */
    protected abstract View inflate(ViewGroup parent);

    /** Shows the item in views its layout made. */
    protected abstract void bind(View view);
}
