// Stand-in for the weather app's (com.coloros.weather2) title-bar buttons: the overflow ("more")
// button's popup menu. Its callers run show and click through XposedBridge.invokeHooked, as the
// module hooks both.
package com.oplus.weather.main.viewmodel;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.coui.appcompat.poplist.COUIPopupListWindow;
import com.coui.appcompat.poplist.PopupListItem;
import com.oplus.weather.main.view.WeatherMainActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;

public final class CityManagerButtonVM {
    private static final String TAG = "CityManagerButtonVM";

    /** The overflow button's click listener. */
    public void onMoreClick(View anchor) {
        hooked(method("show", CityManagerButtonVM.class, View.class), this, anchor);
    }

    public static Unit show(CityManagerButtonVM owner, View anchor) {
        Context context = anchor.getContext();
        var preferences = context.getSharedPreferences("weather_settings", Context.MODE_PRIVATE);
        List<PopupListItem> items = new ArrayList<>();
        items.add(new PopupListItem.Builder().setTitle(
                preferences.getBoolean("show_enable_skin_changed_tips_new", false) ? "Themes •" : "Themes").build());
        items.add(new PopupListItem.Builder().setTitle(
                preferences.getBoolean("show_setting_street_dot", false) ? "Settings •" : "Settings").build());
        if (context instanceof WeatherMainActivity) {
            items.add(new PopupListItem.Builder().setTitle("Feedback").build());
        } else {
            Log.w(TAG, "hasFeedBack check: context is not WeatherMainActivity");
        }
        COUIPopupListWindow popup = new COUIPopupListWindow(context);
        popup.setItemList(items);
        popup.setOnItemClickListener((parent, view, position, id) -> hooked(
                method("click", COUIPopupListWindow.class, CityManagerButtonVM.class, List.class,
                        Context.class, View.class, AdapterView.class, View.class, int.class, long.class),
                popup, owner, items, context, anchor, parent, view, position, id));
        popup.showAtAboveOrBelow(anchor);
        return Unit.INSTANCE;
    }

    public static void click(COUIPopupListWindow popup, CityManagerButtonVM owner, List<PopupListItem> items,
                             Context context, View anchor, AdapterView<?> parent, View view, int position, long id) {
        popup.forceDismiss();
        open(items, position, context, anchor);
    }

    private static void open(List<PopupListItem> items, int position, Context context, View anchor) {
        PopupListItem item = (PopupListItem) CollectionsKt.getOrNull(items, position);
        if (item != null) Log.i(TAG, "open " + item.getTitle() + " from " + context + " at " + anchor);
    }

    /** Calls the static method with args, running the module's hooks around it. */
    private static void hooked(Method method, Object... args) {
        WeatherMainActivity.hooked(method, null, args, values -> method.invoke(null, values));
    }

    private static Method method(String name, Class<?>... parameters) {
        try {
            return CityManagerButtonVM.class.getMethod(name, parameters);
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(e);
        }
    }
}
