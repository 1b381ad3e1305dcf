/*
 * Inserts a panel of weather metric tiles and a detail section into the hero header of the weather
 * pager's current page, and later puts the header back as it was. The host views are found by
 * resource id names and by class names checked through reflection. Setters record state and call
 * requestRefresh, which coalesces work into one apply per animation frame. apply checks that the
 * pager is idle on the page that was current when the data arrived, finds that page's hero, and
 * then installs or rebinds the panel. It reports the panel's detail view and tiles to optional
 * listeners once they are laid out. remove reverts everything recorded in Installation and
 * NoticeGap. Nothing is installed until updateWeather supplies a page, and nothing runs unless the
 * object is active with at least one section enabled.
 */
package cc.valvonex.fkambientweather;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.function.Consumer;

import org.json.JSONObject;

/**
 * apply is posted through postOnAnimation and so runs on the UI thread. Every other entry point
 * also changes views, so it must be called on that thread too.
 */
final class WeatherOverviewLayout {
    private static final String TAG = "FKAmbientWeather";
    /**
     * These class names are matched by isClass against the whole superclass chain, so subclasses
     * of these host classes also pass the checks.
     */
    private static final String PAGER = "androidx.viewpager2.widget.ViewPager2";
    private static final String HERO = "androidx.constraintlayout.widget.ConstraintLayout";
    private static final String WEATHER_RECYCLER = "com.oplus.weather.widget.WeatherRecyclerView";
    private static final String CONSTRAINTS = "androidx.constraintlayout.widget.ConstraintLayout$LayoutParams";
    /**
     * Equals the value overviewInset returns for screens under 560dp. install compares topInset
     * with it to pick compact margins and the shorter tile height.
     */
    private static final int COMPACT_INSET_DP = 16;
    /**
     * Has the same value as intResult's failure result, so a failed reflective getCurrentItem call
     * reads as "no page".
     */
    private static final int NO_PAGE = -1;

    private final View content;
    /**
     * Each id is looked up by name in the activity's package and is 0 when the name is absent.
     * observe refuses to start without the pager, hero, temperature and details ids.
     * compactNoticeGap does nothing without the three notice ids.
     */
    private final int pagerId;
    private final int weatherListId;
    private final int heroId;
    private final int temperatureId;
    private final int detailsId;
    private final int noticeRowId;
    private final int noticeSpacerId;
    private final int warningsId;
    /**
     * May be null, in which case detail targets are not tracked at all. When set, it receives the
     * laid-out detail panel, and null when the panel is removed or detached.
     */
    private final Consumer<WeatherDetailPanel> detailTargetListener;
    private final Consumer<List<MetricTile>> metricTargetListener;
    /**
     * These are held in fields so the exact same listener objects can be unregistered later.
     * Evaluating a method reference again would create a new object that the observer would not
     * recognise on removal.
     */
    private final Runnable refresh = this::apply;
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = this::requestRefresh;
    private final ViewTreeObserver.OnScrollChangedListener scrollListener = this::onScroll;
    /**
     * When the tracked detail panel leaves the window, the listener is told null, so it never
     * keeps a view that is no longer shown.
     */
    private final View.OnAttachStateChangeListener detailAttachment = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View view) {
        }

        @Override
        public void onViewDetachedFromWindow(View view) {
            if (view == detailTarget) {
                updateDetailTarget(null, false);
            }
        }
    };
    /**
     * If any tracked tile detaches, the whole tile list is cleared, because targets are only
     * reported all together.
     */
    private final View.OnAttachStateChangeListener metricAttachment = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View view) {
        }

        @Override
        public void onViewDetachedFromWindow(View view) {
            if (metricTargets.contains(view)) {
                updateMetricTargets(List.of(), false);
            }
        }
    };

    /**
     * ambient adds the metric tiles, the extra top padding and the spacing changes. detailsEnabled
     * adds a navigable detail panel in place of the plain section title. Both values are built
     * into the panel when it is installed.
     */
    private boolean ambient;
    private boolean detailsEnabled;
    private boolean active;
    /**
     * reported keeps report to a single log warning per instance. scheduled stops a second refresh
     * from being posted while one is already pending.
     */
    private boolean reported;
    private boolean scheduled;
    private ViewTreeObserver observer;
    private ViewGroup pager;
    /**
     * Reflective handles for the pager's methods are cached here. They are looked up again only
     * when the pager is re-resolved, or when the recycler's class differs from recyclerClass.
     */
    private Method currentItem;
    private Method scrollState;
    private Class<?> recyclerClass;
    private Method childPosition;
    /**
     * Non-null only while a panel is installed. It holds every value remove needs to restore the
     * hero.
     */
    private Installation installed;
    /**
     * metricsPage is the page that was selected when data last arrived, and apply only installs
     * while the pager still shows that page. metricsOwner is the page view that was bound to that
     * position. If a different view later holds the position, the panel is removed.
     */
    private int metricsPage = NO_PAGE;
    private View metricsOwner;
    private Metrics metrics = Metrics.EMPTY;
    private JSONObject weatherDetails;
    private WeatherStageTint.Palette palette;
    private WeatherDetailPanel detailTarget;
    private List<MetricTile> metricTargets = List.of();
    private NoticeGap noticeGap;

    WeatherOverviewLayout(Activity activity) {
        this(activity, null);
    }

    WeatherOverviewLayout(Activity activity, Consumer<WeatherDetailPanel> detailTargetListener) {
        this(activity, detailTargetListener, null);
    }

    WeatherOverviewLayout(
            Activity activity,
            Consumer<WeatherDetailPanel> detailTargetListener,
            Consumer<List<MetricTile>> metricTargetListener) {
        // Both listeners are optional. The shorter constructors pass null, which turns off
        // reporting of detail targets, metric targets, or both.
        this.detailTargetListener = detailTargetListener;
        this.metricTargetListener = metricTargetListener;
        // content can be null. Every method that uses it returns early in that case.
        content = activity.findViewById(android.R.id.content);
        pagerId = resourceId(activity, "city_info");
        weatherListId = resourceId(activity, "recyclerView");
        heroId = resourceId(activity, "root_layout");
        temperatureId = resourceId(activity, "ll_current_hour_temperature");
        detailsId = resourceId(activity, "text_view_today_weather_details");
        noticeRowId = resourceId(activity, "llRoot");
        noticeSpacerId = resourceId(activity, "ViewSpace");
        warningsId = resourceId(activity, "llcWarnsRoot");
    }

    void setEnabled(boolean enabled) {
        setSections(enabled, enabled);
    }

    /**
     * Returns early when nothing changed. Otherwise it tears down any existing installation first,
     * because install builds the ambient and detail choices into the panel and its margins.
     * Observation then restarts or stops to match the new sections.
     */
    void setSections(boolean ambientEnabled, boolean detailsSectionEnabled) {
        if (ambient == ambientEnabled && detailsEnabled == detailsSectionEnabled) {
            return;
        }
        ambient = ambientEnabled;
        detailsEnabled = detailsSectionEnabled;
        remove();
        if (hasSections()) {
            observe();
            requestRefresh();
        } else {
            stopObserving();
        }
    }

    private boolean hasSections() {
        return ambient || detailsEnabled;
    }

    /**
     * Activating only starts observing, and observe requests the refresh itself. Deactivating
     * unregisters the listeners before removing the panel, so no pending refresh can reinstall it.
     */
    void setActive(boolean value) {
        if (active == value) return;
        active = value;
        if (value) {
            observe();
            return;
        }
        stopObserving();
        remove();
    }

    /**
     * summary must be non-null. An empty object clears the page and removes the panel. Otherwise
     * the data is pinned to the page shown right now. Example: data arrives on page 2, so
     * metricsPage is 2; if the user then settles on page 3, apply removes the panel instead of
     * showing page 2's numbers there.
     */
    void updateWeather(JSONObject summary) {
        metrics = Metrics.read(summary.optJSONObject("summary"));
        weatherDetails = summary.optJSONObject("details");
        metricsPage = summary.length() == 0 ? NO_PAGE : selectedPage();
        metricsOwner = metricsPage == NO_PAGE ? null : boundPage(metricsPage);
        if (metricsPage == NO_PAGE) remove();
        else requestRefresh();
    }

    /**
     * Compares by reference. A new palette forces a rebind, and bind then reports styleChanged so
     * the listeners are notified again.
     */
    void setPalette(WeatherStageTint.Palette value) {
        if (palette == value) return;
        palette = value;
        requestRefresh();
    }

    /**
     * setActive(false) removes the panel and clears both targets. The data is then dropped, so a
     * later reactivation shows nothing until updateWeather runs again.
     */
    void dispose() {
        setActive(false);
        metrics = Metrics.EMPTY;
        weatherDetails = null;
        metricsPage = NO_PAGE;
        metricsOwner = null;
        pager = null;
    }

    /**
     * The observer != null check stops listeners from being registered twice, because setSections
     * and setActive can both reach this method.
     */
    private void observe() {
        if (!hasSections() || !active || content == null || pagerId == 0 || heroId == 0 || temperatureId == 0
                || detailsId == 0 || observer != null) {
            return;
        }
        observer = content.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(layoutListener);
        observer.addOnScrollChangedListener(scrollListener);
        requestRefresh();
    }

    private void stopObserving() {
        if (observer != null) {
            // A stored observer can die when the view tree is rebuilt. In that case the listeners
            // are removed from content's current observer instead.
            ViewTreeObserver live = observer.isAlive() ? observer : content.getViewTreeObserver();
            if (live.isAlive()) {
                live.removeOnGlobalLayoutListener(layoutListener);
                live.removeOnScrollChangedListener(scrollListener);
            }
            observer = null;
        }
        if (scheduled) {
            content.removeCallbacks(refresh);
            scheduled = false;
        }
    }

    /**
     * Scrolls only trigger work while the panel is missing or its hero has left the window. Then a
     * rebinding recycler gets retried, and scrolling with the panel in place costs nothing.
     */
    private void onScroll() {
        if (metricsPage != NO_PAGE && (installed == null || !installed.hero().isAttachedToWindow())) {
            requestRefresh();
        }
    }

    private void requestRefresh() {
        // Any number of calls before the next animation frame result in one apply.
        if (!active || !hasSections() || content == null || scheduled) return;
        scheduled = true;
        content.postOnAnimation(refresh);
    }

    private void apply() {
        // scheduled is cleared first, so layout or scroll events can post a new attempt even when
        // this run returns early.
        scheduled = false;
        if (!hasSections() || !active || metricsPage == NO_PAGE) return;
        int page = selectedPage();
        // The user moved to a page other than the one the data belongs to, so the panel is taken
        // down.
        if (page != metricsPage || page == NO_PAGE) {
            remove();
            return;
        }
        // 0 is ViewPager2's idle scroll state
        if (intResult(scrollState, pager) != 0) return;
        View owner = boundPage(page);
        // null means no page view, or more than one, reports this position. A different owner than
        // the one recorded means the page was rebound to another view.
        if (owner == null || (metricsOwner != null && metricsOwner != owner)) {
            remove();
            return;
        }
        metricsOwner = owner;
        ViewGroup hero = findBoundHero(owner);
        // The hero may not be bound yet. The method returns without removing and waits for a later
        // layout or scroll.
        if (hero == null) return;
        TextView details = hero.findViewById(detailsId);
        int topInset = overviewInset(hero.getContext());
        // The installation is stale if the hero, the summary view or its params object was
        // replaced, the panel was detached, or the inset changed (for example after a change in
        // screen height). It is removed here and rebuilt below.
        if (installed != null && (installed.hero != hero || installed.details != details
                || installed.params != details.getLayoutParams() || installed.panel.getParent() != hero
                || installed.topInset != topInset)) {
            remove();
        }
        try {
            if (installed == null) install(hero, details, topInset);
            if (installed == null) return;
            Overview panel = installed.panel;
            // The stock summary's text color is passed so that the fallback section title can
            // match the host's text.
            boolean styleChanged = panel.bind(metrics, weatherDetails, palette, details.getCurrentTextColor());
            WeatherDetailPanel detailTarget = panel.detailPanel;
            // The detail panel is reported only after it has a real size, so the listener never
            // measures an empty view.
            if (detailTarget != null && detailTarget.isAttachedToWindow() && detailTarget.getWidth() > 0
                    && detailTarget.getHeight() > 0) {
                updateDetailTarget(detailTarget, styleChanged);
            }
            updateMetricTargets(panel.visibleMetricTargets(), styleChanged);
            if (ambient) compactNoticeGap(hero);
        } catch (ReflectiveOperationException | RuntimeException failure) {
            remove();
            report(failure);
        }
    }

    /**
     * The same target without force does nothing. Changing the target moves the detach listener to
     * the new view, so only the current target can clear itself.
     */
    private void updateDetailTarget(WeatherDetailPanel target, boolean force) {
        if (detailTargetListener == null || (target == detailTarget && !force)) return;
        if (target != detailTarget) {
            if (detailTarget != null) detailTarget.removeOnAttachStateChangeListener(detailAttachment);
            detailTarget = target;
            if (detailTarget != null) detailTarget.addOnAttachStateChangeListener(detailAttachment);
        }
        detailTargetListener.accept(detailTarget);
    }

    private void updateMetricTargets(List<MetricTile> targets, boolean force) {
        if (metricTargetListener == null) return;
        // Lists are compared element by element. A forced call with unchanged targets is still
        // skipped when the list is empty. For example, remove passing an empty list over an empty
        // list notifies no one.
        boolean changed = !metricTargets.equals(targets);
        if (!changed && (!force || targets.isEmpty())) return;
        if (changed) {
            for (MetricTile tile : metricTargets)
                tile.removeOnAttachStateChangeListener(metricAttachment);
            metricTargets = targets;
            for (MetricTile tile : metricTargets)
                tile.addOnAttachStateChangeListener(metricAttachment);
        }
        metricTargetListener.accept(targets);
    }

    /**
     * The pager is found again whenever it is not cached or has been detached. Its methods are
     * looked up on the runtime class, and the result is the current item, or -1 on any failure.
     */
    private int selectedPage() {
        if (content == null || pagerId == 0) return NO_PAGE;
        if (pager == null || !pager.isAttachedToWindow()) {
            View candidate = content.findViewById(pagerId);
            if (!(candidate instanceof ViewGroup) || !isClass(candidate.getClass(), PAGER)) {
                pager = null;
                return NO_PAGE;
            }
            ViewGroup found = (ViewGroup) candidate;
            try {
                currentItem = found.getClass().getMethod("getCurrentItem");
                scrollState = found.getClass().getMethod("getScrollState");
                pager = found;
            } catch (NoSuchMethodException ignored) {
                return NO_PAGE;
            }
        }
        return intResult(currentItem, pager);
    }

    private View boundPage(int position) {
        // The pager is expected to hold exactly one child, its internal recycler. The page views
        // are that recycler's children.
        if (pager.getChildCount() != 1) return null;
        View container = pager.getChildAt(0);
        if (!(container instanceof ViewGroup)) return null;
        ViewGroup recycler = (ViewGroup) container;
        if (recyclerClass != recycler.getClass()) {
            recyclerClass = recycler.getClass();
            try {
                childPosition = recyclerClass.getMethod("getChildAdapterPosition", View.class);
            } catch (NoSuchMethodException ignored) {
                childPosition = null;
            }
        }
        if (childPosition == null) return null;
        View match = null;
        // Exactly one shown child must report the position. If two shown children report, say,
        // position 2, the result is ambiguous and null is returned.
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View child = recycler.getChildAt(i);
            if (intResult(childPosition, recycler, child) == position && child.isShown()) {
                if (match != null) return null;
                match = child;
            }
        }
        return match;
    }

    /**
     * Two layouts are supported. In the first, the page holds a weather recycler, and the first of
     * its children that passes asHero is used. In the second, the hero is the direct parent of the
     * temperature view.
     */
    private ViewGroup findBoundHero(View owner) {
        View fixedList = owner.findViewById(weatherListId);
        if (fixedList instanceof ViewGroup && isClass(fixedList.getClass(), WEATHER_RECYCLER)) {
            ViewGroup recycler = (ViewGroup) fixedList;
            for (int i = 0; i < recycler.getChildCount(); i++) {
                ViewGroup hero = asHero(recycler.getChildAt(i));
                if (hero != null) return hero;
            }
            return null;
        }
        View temperature = owner.findViewById(temperatureId);
        ViewParent parent = temperature == null ? null : temperature.getParent();
        return parent instanceof View ? asHero((View) parent) : null;
    }

    /**
     * These checks are the preconditions install depends on. Both target views must be direct
     * children, the summary must be a TextView, and it must use ConstraintLayout params whose
     * fields can be read and written by reflection.
     */
    private ViewGroup asHero(View view) {
        if (!(view instanceof ViewGroup)) return null;
        ViewGroup hero = (ViewGroup) view;
        if (hero.getId() != heroId || !isClass(hero.getClass(), HERO)) return null;
        View temperature = hero.findViewById(temperatureId);
        View summary = hero.findViewById(detailsId);
        if (!(temperature instanceof ViewGroup) || temperature.getParent() != hero
                || !(summary instanceof TextView) || summary.getParent() != hero) return null;
        ViewGroup.LayoutParams raw = summary.getLayoutParams();
        if (!(raw instanceof ViewGroup.MarginLayoutParams)
                || !isClass(((ViewGroup.MarginLayoutParams) raw).getClass(), CONSTRAINTS)) return null;
        return hero;
    }

    /**
     * The summary must be anchored with its top to the temperature view's bottom and its bottom to
     * the parent. Any other arrangement throws, and apply rolls back. The panel takes over the
     * bottom anchor, and the summary's bottom anchor is unset so the summary stays at the top.
     */
    private void install(ViewGroup hero, TextView details, int topInset) throws ReflectiveOperationException {
        Context context = hero.getContext();
        ViewGroup.MarginLayoutParams seed = (ViewGroup.MarginLayoutParams) details.getLayoutParams();
        Class<?> constraints = seed.getClass();
        Field topToBottom = constraints.getField("topToBottom");
        Field bottomToBottom = constraints.getField("bottomToBottom");
        // 0 is ConstraintLayout's parent id, -1 its unset anchor
        if (topToBottom.getInt(seed) != temperatureId || bottomToBottom.getInt(seed) != 0)
            throw new IllegalStateException("Stock summary constraints changed");
        // Width 0 with start and end tied to the parent makes the panel span the hero between its
        // side margins.
        ViewGroup.MarginLayoutParams panelParams = (ViewGroup.MarginLayoutParams) constraints
                .getConstructor(int.class, int.class)
                .newInstance(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        topToBottom.setInt(panelParams, detailsId);
        bottomToBottom.setInt(panelParams, 0);
        constraints.getField("startToStart").setInt(panelParams, 0);
        constraints.getField("endToEnd").setInt(panelParams, 0);
        int sidePadding = dp(context, 4);
        panelParams.setMarginStart(sidePadding);
        panelParams.setMarginEnd(sidePadding);
        // Worked numbers at density 3 with topInset 36 (not compact): side margins 12px, panel top
        // margin 45px, ambient hero padding 108px, and summary top margin min(seed.topMargin,
        // 42px).
        boolean compact = topInset == COMPACT_INSET_DP;
        panelParams.topMargin = dp(context, compact ? 10 : 15);
        panelParams.bottomMargin = ambient ? dp(context, 4) : seed.bottomMargin;
        WeatherDetailNavigation navigation = detailsEnabled ? new WeatherDetailNavigation(hero) : null;
        Overview panel = new Overview(context, compact, ambient, navigation);

        int oldPadding = hero.getPaddingTop();
        int ambientPadding = ambient ? dp(context, topInset) : oldPadding;
        int compactMargin = ambient
                ? Math.min(seed.topMargin, dp(context, compact ? 8 : 14))
                : seed.topMargin;
        // The original margins and padding are recorded before anything is changed, so remove can
        // revert a half-finished install if a later step throws.
        installed = new Installation(hero, details, panel, seed, bottomToBottom, seed.topMargin, seed.bottomMargin,
                compactMargin, oldPadding, ambientPadding, topInset);
        bottomToBottom.setInt(seed, -1);
        seed.topMargin = compactMargin;
        seed.bottomMargin = 0;
        details.setLayoutParams(seed);
        if (ambient) setTopPadding(hero, ambientPadding);
        hero.addView(panel, panelParams);
        // Runs only after the panel is added. remove undoes it with WeatherOverviewSpacing.restore
        // whenever the panel was ambient.
        if (ambient) WeatherOverviewSpacing.apply(hero);
        Log.i(TAG, "Native weather overview attached");
    }

    private void remove() {
        // Targets are cleared even when nothing is installed. The listeners hear about it only if
        // something actually changed.
        restoreNoticeGap();
        Installation current = installed;
        updateDetailTarget(null, false);
        updateMetricTargets(List.of(), false);
        if (current == null) return;
        installed = null;
        if (current.panel.getParent() == current.hero) current.hero.removeView(current.panel);
        if (current.panel.ambient) WeatherOverviewSpacing.restore(current.hero);
        try {
            // Each value is restored only if it still holds what install wrote. A value the host
            // changed in the meantime is left as the host set it.
            if (current.bottomAnchor.getInt(current.params) == -1)
                current.bottomAnchor.setInt(current.params, 0);
            if (current.params.topMargin == current.compactMargin) current.params.topMargin = current.oldTopMargin;
            if (current.params.bottomMargin == 0) current.params.bottomMargin = current.oldBottomMargin;
            // The params are reapplied only while the summary still owns that same object, so that
            // the new anchors and margins take effect.
            if (current.details.getLayoutParams() == current.params) current.details.setLayoutParams(current.params);
            if (current.panel.ambient && current.hero.getPaddingTop() == current.ambientPadding) {
                setTopPadding(current.hero, current.oldPadding);
            }
        } catch (ReflectiveOperationException | RuntimeException failure) {
            report(failure);
        }
    }

    /**
     * Returns true when any direct child of the view is an Overview built in ambient mode.
     */
    static boolean isAdaptedHero(View view) {
        if (!(view instanceof ViewGroup)) return false;
        ViewGroup hero = (ViewGroup) view;
        for (int i = 0; i < hero.getChildCount(); i++) {
            View child = hero.getChildAt(i);
            if (child instanceof Overview && ((Overview) child).ambient) return true;
        }
        return false;
    }

    /**
     * Targets the list item right after the hero. Its spacer is shrunk from exactly 50dp to 6dp,
     * but only while the spacer is visible and the warnings view is gone. Example at density 2.75:
     * the expected height is (int) 137.5 = 137px and the compact height is round(16.5) = 17px.
     */
    private void compactNoticeGap(ViewGroup hero) {
        if (noticeRowId == 0 || noticeSpacerId == 0 || warningsId == 0) return;
        ViewParent parent = hero.getParent();
        if (!(parent instanceof ViewGroup) || !isClass(parent.getClass(), WEATHER_RECYCLER)) return;
        ViewGroup list = (ViewGroup) parent;
        // indexOfChild plus one can be past the last child, and getChildAt then returns null.
        View noticeCandidate = list.getChildAt(list.indexOfChild(hero) + 1);
        if (noticeCandidate == null) return;
        if (!(noticeCandidate instanceof LinearLayout) || noticeCandidate.getId() != noticeRowId) {
            restoreNoticeGap();
            return;
        }
        LinearLayout notice = (LinearLayout) noticeCandidate;
        View spacer = notice.findViewById(noticeSpacerId);
        View warnings = notice.findViewById(warningsId);
        if (spacer == null || spacer.getParent() != notice || spacer.getVisibility() != View.VISIBLE
                || warnings == null || warnings.getParent() != notice || warnings.getVisibility() != View.GONE) {
            restoreNoticeGap();
            return;
        }
        ViewGroup.LayoutParams params = spacer.getLayoutParams();
        // This spacer is already compacted, so there is nothing to do.
        if (noticeGap != null && noticeGap.spacer == spacer && noticeGap.params == params
                && params.height == noticeGap.compactHeight) return;
        restoreNoticeGap();
        int oldHeight = (int) (50f * notice.getResources().getDisplayMetrics().density);
        // A spacer of any other height is left alone, so a height the host set for its own reasons
        // is never overwritten.
        if (params.height != oldHeight) return;
        int compactHeight = dp(notice.getContext(), 6);
        noticeGap = new NoticeGap(spacer, params, oldHeight, compactHeight);
        params.height = compactHeight;
        spacer.setLayoutParams(params);
    }

    private void restoreNoticeGap() {
        NoticeGap restore = noticeGap;
        noticeGap = null;
        // The height is restored only when the spacer still uses the same params and still has the
        // compact height.
        if (restore == null || restore.spacer.getLayoutParams() != restore.params
                || restore.params.height != restore.compactHeight) {
            return;
        }
        restore.params.height = restore.originalHeight;
        restore.spacer.setLayoutParams(restore.params);
    }

    private void report(Throwable failure) {
        if (reported) return;
        reported = true;
        Log.w(TAG, "Native weather overview unavailable for this layout", failure);
    }

    private static int resourceId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    /**
     * Rounds to the nearest pixel. Example: 4dp at density 2.625 is 10.5, which becomes 11px.
     */
    private static int dp(Context context, int value) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.round(metrics.density * value);
    }

    /**
     * Returns dp, not pixels. Screens under 560dp get 16. Taller screens get 6.3% of the height,
     * clamped to 36 to 62. Examples: 800dp gives round(50.4) = 50, 560dp gives 35 which is raised
     * to 36, and 1100dp gives 69 which is capped at 62.
     */
    private static int overviewInset(Context context) {
        int screenHeightDp = context.getResources().getConfiguration().screenHeightDp;
        if (screenHeightDp < 560) return 16;
        return Math.min(62, Math.max(36, Math.round(screenHeightDp * 0.063f)));
    }

    /**
     * Uses relative padding when the view already does, so start and end padding survive in RTL
     * layouts.
     */
    private static void setTopPadding(View view, int value) {
        if (view.isPaddingRelative()) {
            view.setPaddingRelative(view.getPaddingStart(), value, view.getPaddingEnd(), view.getPaddingBottom());
        } else {
            view.setPadding(view.getPaddingLeft(), value, view.getPaddingRight(), view.getPaddingBottom());
        }
    }

    /**
     * Matches by fully qualified name while walking up the superclass chain, so subclasses of the
     * named class also pass.
     */
    private static boolean isClass(Class<?> type, String name) {
        while (type != null) {
            if (type.getName().equals(name)) return true;
            type = type.getSuperclass();
        }
        return false;
    }

    /**
     * Returns -1 for a null method or owner, a result that is not an Integer, or any exception, so
     * callers see one failure value.
     */
    private static int intResult(Method method, View owner, Object... args) {
        if (method == null || owner == null) return -1;
        try {
            Object value = method.invoke(owner, args);
            return value instanceof Integer ? (Integer) value : -1;
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return -1;
        }
    }

    /**
     * params is the summary's own LayoutParams object, changed in place. bottomAnchor is its
     * reflective bottomToBottom field, kept so remove can reset the field.
     */
    private record Installation(ViewGroup hero, TextView details, Overview panel, ViewGroup.MarginLayoutParams params,
                                Field bottomAnchor, int oldTopMargin, int oldBottomMargin, int compactMargin,
                                int oldPadding, int ambientPadding, int topInset) {
    }

    /**
     * Record equality compares the three strings, which lets Overview.bind skip tiles whose values
     * have not changed.
     */
    private record Metrics(String humidity, String wind, String uv) {
        static final Metrics EMPTY = new Metrics("", "", "");

        static Metrics read(JSONObject summary) {
            if (summary == null) return EMPTY;
            return new Metrics(value(summary, "humidity"), value(summary, "wind"), value(summary, "uv"));
        }

        boolean isEmpty() {
            return humidity.isEmpty() && wind.isEmpty() && uv.isEmpty();
        }

        /**
         * Values that are not strings, and values longer than 36 characters after trimming, become
         * empty. Example: "  65% " becomes "65%".
         */
        private static String value(JSONObject source, String key) {
            Object raw = source.opt(key);
            if (!(raw instanceof String)) return "";
            String trimmed = ((String) raw).trim();
            return trimmed.length() > 36 ? "" : trimmed;
        }
    }

    /**
     * A vertical stack: in ambient mode, a row of three equal tiles first, then either the
     * navigable detail panel or a plain section title. Exactly one of those two is created.
     */
    private static final class Overview extends LinearLayout {
        private final boolean ambient;
        private final WeatherDetailNavigation navigation;
        private final LinearLayout tiles;
        private final MetricTile humidity;
        private final MetricTile wind;
        private final MetricTile uv;
        private final List<MetricTile> metricTiles;
        private final int tileRowInset;
        private final int maximumTileRowWidth;
        private final WeatherDetailPanel detailPanel;
        private final TextView sectionTitle;
        private Metrics shown;
        private JSONObject shownDetails;
        private WeatherStageTint.Palette appliedPalette;

        Overview(Context context, boolean compact, boolean ambient, WeatherDetailNavigation navigation) {
            super(context);
            this.ambient = ambient;
            this.navigation = navigation;
            setOrientation(VERTICAL);
            setClipChildren(false);
            setClipToPadding(false);
            // The tile labels and the title use Chinese text when the first configured locale's
            // language is "zh", and English otherwise.
            boolean chinese = context.getResources().getConfiguration()
                    .getLocales().get(0).getLanguage().equals("zh");
            maximumTileRowWidth = dp(context, 480);
            // With the inset at 0, the tile row gets the full capped target width.
            tileRowInset = 0;
            if (ambient) {
                tiles = new LinearLayout(context);
                tiles.setBaselineAligned(false);
                tiles.setClipChildren(false);
                tiles.setClipToPadding(false);
                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                rowParams.gravity = Gravity.CENTER_HORIZONTAL;
                addView(tiles, rowParams);
                int tileHeight = compact ? 58 : 74;
                humidity = addTile(chinese ? "湿度" : "Humidity", tileHeight, true);
                wind = addTile(chinese ? "风速" : "Wind", tileHeight, true);
                uv = addTile(chinese ? "紫外线" : "UV index", tileHeight, false);
                metricTiles = List.of(humidity, wind, uv);
            } else {
                tiles = null;
                humidity = null;
                wind = null;
                uv = null;
                metricTiles = List.of();
            }
            LinearLayout.LayoutParams detailParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (ambient) {
                detailParams.topMargin = dp(context, compact ? 12 : 18);
            }
            detailParams.gravity = Gravity.CENTER_HORIZONTAL;
            if (navigation != null) {
                detailPanel = new WeatherDetailPanel(context, compact, navigation::showHourly, navigation::showDaily);
                sectionTitle = null;
                addView(detailPanel, detailParams);
                return;
            }
            detailPanel = null;
            sectionTitle = new TextView(context);
            sectionTitle.setText(chinese ? "天气详情" : "Weather details");
            sectionTitle.setTextSize(17f);
            sectionTitle.setTypeface(Typeface.create(Typeface.DEFAULT, 600, false));
            sectionTitle.setIncludeFontPadding(false);
            sectionTitle.setAccessibilityHeading(true);
            sectionTitle.setPaddingRelative(dp(context, 3), 0, 0, dp(context, 3));
            addView(sectionTitle, detailParams);
        }

        /**
         * Caps the tile row and the detail panel at 480dp while the overview itself keeps its full
         * width. The children are then centered through their gravity. Example: 2000px available
         * at density 2 is capped to 960px. With an UNSPECIFIED width they fall back to
         * MATCH_PARENT. The child params are changed before super.onMeasure so the same pass uses
         * them.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int available = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
            int targetWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                    ? ViewGroup.LayoutParams.MATCH_PARENT
                    : Math.max(0, Math.min(available, maximumTileRowWidth));
            if (tiles != null) {
                tiles.getLayoutParams().width = targetWidth == ViewGroup.LayoutParams.MATCH_PARENT
                        ? targetWidth
                        : Math.max(0, targetWidth - tileRowInset * 2);
            }
            if (detailPanel != null) {
                detailPanel.getLayoutParams().width = targetWidth;
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        private MetricTile addTile(String name, int minimumHeight, boolean separated) {
            Context context = getContext();
            MetricTile tile = new MetricTile(context, name, minimumHeight);
            // Width 0 with weight 1 gives the tiles equal shares. Only the first two get the 9dp
            // end margin, so there are gaps between tiles but none after the last.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            if (separated) params.setMarginEnd(dp(context, 9));
            tiles.addView(tile, params);
            return tile;
        }

        /**
         * All or nothing: an empty list comes back unless the row and all three tiles are attached
         * and have a nonzero size.
         */
        List<MetricTile> visibleMetricTargets() {
            if (tiles == null || !tiles.isShown() || !tiles.isAttachedToWindow()) return List.of();
            for (MetricTile tile : metricTiles) {
                if (!tile.isAttachedToWindow() || tile.getWidth() <= 0 || tile.getHeight() <= 0) return List.of();
            }
            return metricTiles;
        }

        /**
         * Returns true only when the effective palette changed. A null palette counts as
         * CLEAR_DAY. The tile row is hidden when all three metrics are empty. Detail data is
         * compared by reference.
         */
        boolean bind(
                Metrics values,
                JSONObject weatherDetails,
                WeatherStageTint.Palette palette,
                int stockTextColor) {
            boolean styleChanged = false;
            if (ambient && !values.equals(shown)) {
                shown = values;
                tiles.setVisibility(values.isEmpty() ? View.GONE : View.VISIBLE);
                humidity.bind(values.humidity());
                wind.bind(values.wind());
                uv.bind(values.uv());
            }
            WeatherStageTint.Palette next = palette == null ? WeatherStageTint.Palette.CLEAR_DAY : palette;
            if (next != appliedPalette) {
                appliedPalette = next;
                styleChanged = true;
                if (ambient) {
                    humidity.style(next);
                    wind.style(next);
                    uv.style(next);
                }
            }
            if (detailPanel != null && (styleChanged || weatherDetails != shownDetails)) {
                shownDetails = weatherDetails;
                detailPanel.bind(weatherDetails, next);
                detailPanel.setNavigationAvailable(navigation.hasHourly(), navigation.hasDaily());
            } else if (sectionTitle != null) {
                // The title follows the stock summary color, made opaque. Stock colors that are
                // more than half transparent are replaced with white. Example: alpha 0x99 keeps
                // the RGB at full alpha, while alpha 0x40 gives white.
                int color = Color.alpha(stockTextColor) < 128
                        ? Color.WHITE
                        : 0xFF000000 | stockTextColor;
                if (color != sectionTitle.getCurrentTextColor()) sectionTitle.setTextColor(color);
            }
            return styleChanged;
        }
    }

    private record NoticeGap(View spacer, ViewGroup.LayoutParams params, int originalHeight, int compactHeight) {
    }

    /**
     * A rounded card with the label above the value. A vertical gradient and a thin rim come from
     * the palette.
     */
    static final class MetricTile extends LinearLayout {
        private final TextView label;
        private final TextView value;
        private final GradientDrawable matte;
        private WeatherStageTint.Palette palette = WeatherStageTint.Palette.CLEAR_DAY;
        private boolean refracting;

        MetricTile(Context context, String name, int minimumHeight) {
            super(context);
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            setMinimumHeight(dp(context, minimumHeight));
            setPaddingRelative(dp(context, 8), dp(context, 10), dp(context, 8), dp(context, 10));
            label = text(context, 12.5f);
            label.setTypeface(Typeface.create(Typeface.DEFAULT, 450, false));
            label.setText(name);
            addView(label);
            value = text(context, 19.5f);
            // The value text sizes between 12 and 20 sp in 1 sp steps, so long values fit on their
            // single line.
            value.setAutoSizeTextTypeUniformWithConfiguration(12, 20, 1, 2);
            value.setTypeface(Typeface.create(Typeface.DEFAULT, 680, false));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = dp(context, 8);
            addView(value, params);

            matte = new GradientDrawable();
            matte.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
            matte.setCornerRadius(dp(context, 20));
            setBackground(matte);
            style(palette);
        }

        private static TextView text(Context context, float size) {
            TextView view = new TextView(context);
            view.setTextSize(size);
            view.setGravity(Gravity.CENTER);
            view.setIncludeFontPadding(false);
            view.setMaxLines(1);
            view.setEllipsize(TextUtils.TruncateAt.END);
            return view;
        }

        /**
         * Empty input shows a dash. TextUtils.equals compares characters, so styled text that is
         * already showing still counts as unchanged.
         */
        private void bind(String raw) {
            String visible = raw.isEmpty() ? "—" : raw;
            if (TextUtils.equals(value.getText(), visible)) return;
            // The unit starts at the first space, or at a trailing percent sign, and is drawn at
            // 76% size. Example: "12 km/h" shrinks " km/h", and "65%" shrinks "%". "5" has no unit
            // and is set as plain text.
            int unit = visible.indexOf(' ');
            if (unit < 0 && visible.endsWith("%")) unit = visible.length() - 1;
            if (unit <= 0) {
                value.setText(visible);
                return;
            }
            SpannableString styled = new SpannableString(visible);
            styled.setSpan(new RelativeSizeSpan(0.76f), unit, styled.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            value.setText(styled);
        }

        private void style(WeatherStageTint.Palette next) {
            palette = next;
            matte.setColors(new int[]{next.tileTop, next.tileBottom});
            // The rim keeps its color but scales its alpha to 72%. Example: alpha 255 gives
            // round(183.6) = 184. The stroke is never thinner than 1px: at density 3 it is
            // round(2.25) = 2px.
            int rim = (next.rim & 0x00FFFFFF) | (Math.round(Color.alpha(next.rim) * .72f) << 24);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            matte.setStroke(Math.max(1, Math.round(.75f * metrics.density)), rim);
            styleText();
        }

        /**
         * Only changes the text styling, and only when the value actually changes.
         */
        void setRefracting(boolean enabled) {
            if (refracting == enabled) return;
            refracting = enabled;
            styleText();
        }

        private void styleText() {
            // Fixed light colors with a drop shadow are used only when refracting is on and the
            // palette is dark. Any other case uses the palette's colors, and a radius of 0 clears
            // the shadow.
            if (refracting && palette.dark) {
                label.setTextColor(0xCCE4EEF5);
                value.setTextColor(0xFFFBFDFD);
                label.setShadowLayer(Math.max(1f, getResources().getDisplayMetrics().density * 1.6f), 0f,
                        Math.max(1f, getResources().getDisplayMetrics().density * .55f), 0x8A0D1620);
                value.setShadowLayer(Math.max(1f, getResources().getDisplayMetrics().density * 1.6f), 0f,
                        Math.max(1f, getResources().getDisplayMetrics().density * .55f), 0x980D1620);
                return;
            }
            label.setTextColor(palette.label);
            value.setTextColor(palette.value);
            label.setShadowLayer(0f, 0f, 0f, 0);
            value.setShadowLayer(0f, 0f, 0f, 0);
        }
    }
}
