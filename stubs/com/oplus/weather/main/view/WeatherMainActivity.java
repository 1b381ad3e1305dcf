// Stand-in for the weather app's (com.coloros.weather2) main screen, which no registry serves: a
// plain activity that pages through the cities of WeatherDatabase (a sky container behind the city
// pager, a bottom bar and the title bar over it), with the members the module finds (by their log
// strings), hooks or reads. Hooked methods run through XposedBridge.invokeHooked.
package com.oplus.weather.main.view;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.viewpager2.widget.ViewPager2;

import com.oplus.weather.HostResources;

import com.oplus.weather.data.WeatherDatabase;
import com.oplus.weather.main.viewmodel.CityManagerButtonVM;

import de.robv.android.xposed.XposedBridge;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class WeatherMainActivity extends Activity {
    private static final String TAG = "WeatherMainActivity";
    private static final Method RESUME = method("onResume");
    private static final Method PAUSE = method("onPause");
    private static final Method TOUCH = method("dispatchTouchEvent", MotionEvent.class);
    private static final Method MOTION = method("dispatchGenericMotionEvent", MotionEvent.class);
    private static final Method BACK = method("onBackPressed");
    private static final Method LOADED = method("onCurrentCityWeatherLoaded", CityWeatherFragment.class);
    private static final Method SELECTED = method("updateMainUi",
            int.class, boolean.class, boolean.class, boolean.class, String.class);

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<CityWeatherFragment> pages = new ArrayList<>();
    private boolean privacyAgreed = true;
    private int position;
    private ViewPager2 cities;
    private HostResources resources;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        HostResources names = (HostResources) getResources();
        FrameLayout screen = new FrameLayout(this);
        FrameLayout sky = new FrameLayout(this);
        sky.setId(names.id("weather_effect_container"));
        sky.setBackgroundColor(0xFF5A7A96);
        screen.addView(sky);
        cities = new ViewPager2(this);
        cities.setId(names.id("city_info"));
        screen.addView(cities);
        LinearLayout bottomBar = new LinearLayout(this);
        bottomBar.setId(names.id("ll_bottom_layout"));
        bottomBar.setBackgroundColor(0xFFF4F6F8);
        screen.addView(bottomBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                Math.round(48 * getResources().getDisplayMetrics().density), Gravity.BOTTOM));
        LinearLayout titleBar = new LinearLayout(this);
        titleBar.setId(names.id("title_bar_root"));
        titleBar.setGravity(Gravity.END);
        ImageButton more = new ImageButton(this);
        more.setId(names.id("more_btn"));
        more.setOnClickListener(new CityManagerButtonVM()::onMoreClick);
        titleBar.addView(more);
        FrameLayout titleBarInclude = new FrameLayout(this);
        titleBarInclude.setId(names.id("include_title_bar"));
        titleBarInclude.addView(titleBar);
        screen.addView(titleBarInclude, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        setContentView(screen);
        for (String code : WeatherDatabase.getInstance().cityCodes()) pages.add(new CityWeatherFragment(this, code));
        cities.setAdapter(new CityPagerAdapter(pages));
    }

    /** The app's own resource table, as its APK would carry it. */
    @Override
    public Resources getResources() {
        if (resources == null) resources = new HostResources(super.getResources());
        return resources;
    }

    @Override
    public String getPackageName() {
        return HostResources.PACKAGE;
    }

    /** The app's classes come from its own APK's loader. */
    @Override
    public ClassLoader getClassLoader() {
        return WeatherMainActivity.class.getClassLoader();
    }

    @Override
    protected void onResume() {
        hooked(RESUME, this, new Object[0], args -> {
            super.onResume();
            loadCurrentPage();
            return null;
        });
    }

    @Override
    protected void onPause() {
        hooked(PAUSE, this, new Object[0], args -> {
            super.onPause();
            return null;
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return (Boolean) hooked(TOUCH, this, new Object[]{event}, args -> super.dispatchTouchEvent((MotionEvent) args[0]));
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        return (Boolean) hooked(MOTION, this, new Object[]{event}, args -> super.dispatchGenericMotionEvent((MotionEvent) args[0]));
    }

    @Override
    public void onBackPressed() {
        hooked(BACK, this, new Object[0], args -> {
            super.onBackPressed();
            return null;
        });
    }

    public boolean hasAgreedPrivacyPolicy() {
        return privacyAgreed;
    }

    public CityWeatherFragment obtainCurrentCityFragment() {
        if (pages.isEmpty()) {
            Log.w(TAG, "obtainCurrentCityFragment cityAdapter isn't init");
            return null;
        }
        return pages.get(position);
    }

    public void onCurrentCityWeatherLoaded(CityWeatherFragment page) {
        String skipped = "onCurrentCityWeatherLoaded skip: weather ui not ready";
        String ready = "weather_ui_ready";
        hooked(LOADED, this, new Object[]{page}, args -> {
            Log.d(TAG, ((CityWeatherFragment) args[0]).isWeatherUiReady() ? ready : skipped);
            return null;
        });
    }

    /** Shows the city at position, as a swipe or a pick in the city list does. */
    public void updateMainUi(int position, boolean smooth, boolean fromUser, boolean forceWeatherAnim, String reason) {
        Log.d(TAG, "updateMainUi position:" + position + " forceWeatherAnim =" + forceWeatherAnim);
        hooked(SELECTED, this, new Object[]{position, smooth, fromUser, forceWeatherAnim, reason}, args -> {
            if ((Integer) args[0] >= 0 && (Integer) args[0] < pages.size()) this.position = (Integer) args[0];
            cities.setCurrentItem(this.position, (Boolean) args[1]);
            loadCurrentPage();
            return null;
        });
    }

    /** The current page finishes loading after it is shown. */
    private void loadCurrentPage() {
        main.post(() -> {
            CityWeatherFragment page = obtainCurrentCityFragment();
            if (page == null || isDestroyed()) return;
            page.setWeatherUiReady(true);
            onCurrentCityWeatherLoaded(page);
        });
    }

    /** Runs body as method of self (null for a static method), with the module's hooks around it. */
    public static Object hooked(Method method, Object self, Object[] args, XposedBridge.Original body) {
        // The host's real method holds no such call: there the Xposed framework patches the method
        // itself and runs the hooks around it.
        try {
            return XposedBridge.invokeHooked(method, self, args, body);
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Throwable e) {
            throw new IllegalStateException(e);
        }
    }

    private static Method method(String name, Class<?>... parameters) {
        try {
            return WeatherMainActivity.class.getDeclaredMethod(name, parameters);
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(e);
        }
    }
}
