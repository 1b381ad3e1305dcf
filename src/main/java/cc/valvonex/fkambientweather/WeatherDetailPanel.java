/*
 * Builds a themed card with a heading, a row of three tab buttons and a summary card that shows an
 * air-quality or a pollen reading on a small gauge. A caller passes a JSON object and a palette to
 * bind, which parses the fields into whole numbers (-1 when absent) and trimmed strings ("" when
 * absent). bind then relabels the third tab, restyles only when the palette changes, and redraws
 * the reading through SummaryCard.bind, which feeds QualityGaugeView. Styling runs in a chain:
 * applyStyle sets the panel background, styleContents colours the heading, tab row and hourly tab,
 * and styleSelections colours the two toggle tabs. The flags showingPollen and refracting, and the
 * remembered palette, are shared by all of these steps.
 */
package cc.valvonex.fkambientweather;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

final class WeatherDetailPanel extends LinearLayout {

    /**
     * True when the first configured locale's language is "zh"; it chooses between the two label
     * strings everywhere in the panel.
     */
    private final boolean chinese;
    private final TextView heading;
    private final LinearLayout sections;
    private final SummaryCard summary;

    private final Button hourlyButton;
    private final Button highlightsButton;
    private final Button dailyButton;
    /**
     * Kept so that the third tab's click handler and setNavigationAvailable can check whether a
     * forecast action exists.
     */
    private final Runnable daily;

    /**
     * True while the third tab shows pollen instead of the highlights reading; bind and select
     * keep it false whenever hasPollen is false.
     */
    private boolean showingPollen;
    /**
     * True only when a daily action exists and the last weeklyAvailable flag allowed it.
     */
    private boolean dailyAvailable;
    /**
     * Switches fills and strokes to translucent variants, and in dark palettes also turns on text
     * shadows.
     */
    private boolean refracting;

    /**
     * -1 and "" mean "no data"; numeric and description produce these sentinels for missing or
     * rejected JSON values.
     */
    private int airIndex = -1;
    private int pm25 = -1;
    private int pollenLevel = -1;
    private String airLevel = "";
    private String measuredAt = "";
    private String pollenDescription = "";
    /**
     * Null only until the constructor's bind call. It is compared by reference so that bind can
     * skip a full restyle when the same palette comes back.
     */
    private WeatherStageTint.Palette appliedPalette;

    WeatherDetailPanel(
            Context context,
            boolean compact,
            Runnable hourly,
            Runnable daily
    ) {
        super(context);
        chinese = context.getResources().getConfiguration()
                .getLocales().get(0).getLanguage().equals("zh");
        this.daily = daily;
        dailyAvailable = daily != null;
        // Compact layouts use 10 dp for both paddings; regular layouts use 14 dp on the sides and
        // 13 dp at the top and bottom.
        int outer = dp(context, compact ? 10 : 14);
        int inner = dp(context, compact ? 10 : 13);
        setOrientation(VERTICAL);
        setPaddingRelative(outer, inner, outer, inner);

        heading = text(context, chinese ? "天气详情" : "Daily Updates", 16.5f, 700);
        heading.setAccessibilityHeading(true);
        heading.setPaddingRelative(dp(context, 2), 0, 0, 0);
        addView(heading, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        sections = new LinearLayout(context);
        sections.setGravity(Gravity.CENTER_VERTICAL);
        sections.setBaselineAligned(false);
        int segmentPadding = dp(context, 3);
        sections.setPaddingRelative(
                segmentPadding,
                segmentPadding,
                segmentPadding,
                segmentPadding);
        addView(
                sections,
                stackItem(context, compact ? 8 : 10));

        hourlyButton = shortcut(context,
                chinese ? "逐小时" : "Hourly", hourly);
        highlightsButton = shortcut(context,
                chinese ? "今日亮点" : "Highlights", () -> select(false));
        // With pollen data the third tab switches to pollen; otherwise it opens the daily forecast.
        dailyButton = shortcut(context,
                chinese ? "多日预报" : "Forecast", () -> {
                    // Pollen wins over the forecast action whenever pollen data is present,
                    // matching the label that bind puts on this button.
                    if (hasPollen()) {
                        select(true);
                    } else if (this.daily != null) {
                        this.daily.run();
                    }
                });
        // No pollen has been bound yet, so only the presence of a daily action decides whether
        // this tab starts enabled.
        dailyButton.setEnabled(dailyAvailable);
        sections.addView(hourlyButton, sectionItem());
        sections.addView(highlightsButton, sectionItem());
        sections.addView(dailyButton, sectionItem());

        summary = new SummaryCard(
                context,
                compact ? dp(context, 10) : dp(context, 14),
                chinese);
        addView(summary, stackItem(context, compact ? 8 : 10));
        // The card stays hidden until a bind supplies either a value or advice text.
        summary.setVisibility(GONE);

        // Resets every reading to its sentinel and applies the CLEAR_DAY palette. Because
        // appliedPalette is still null here, the full applyStyle chain runs once and gives the
        // views their first colours.
        bind(null, null);
    }

    /**
     * Every field is overwritten, so a JSON object that lacks a key clears the earlier value for
     * that key. Strings longer than their limit (48, 16 or 120 characters) count as absent.
     */
    void bind(JSONObject air, WeatherStageTint.Palette palette) {
        // Captured before the fields change so that the label and enabled state are touched only
        // when pollen availability flips.
        boolean hadPollen = hasPollen();
        airIndex = numeric(air, "aqi");
        pm25 = numeric(air, "pm25");
        airLevel = description(air, "airLevel", 48);
        measuredAt = description(air, "measuredAt", 16);
        pollenLevel = numeric(air, "pollenLevel");
        pollenDescription = description(air, "pollenDescription", 120);

        boolean hasPollen = hasPollen();
        if (hasPollen != hadPollen) {
            dailyButton.setText(hasPollen
                    ? (chinese ? "花粉" : "Pollen")
                    : (chinese ? "多日预报" : "Forecast"));
            // While pollen exists the tab stays enabled even if no forecast is available, because
            // it then acts as the pollen tab.
            dailyButton.setEnabled(hasPollen || dailyAvailable);
        }
        boolean selectionChanged = false;
        // If pollen vanishes while its tab is selected, the selection falls back to highlights.
        // selectionChanged forces a restyle of the tabs even when the palette is unchanged.
        if (showingPollen && !hasPollen) {
            showingPollen = false;
            selectionChanged = true;
        }

        // A null palette means CLEAR_DAY. Passing the same palette twice leaves the styling
        // untouched.
        WeatherStageTint.Palette value =
                palette != null ? palette : WeatherStageTint.Palette.CLEAR_DAY;
        if (value != appliedPalette) {
            appliedPalette = value;
            applyStyle(value);
        } else if (selectionChanged) {
            styleSelections(value);
        }
        // Runs on every bind because the readings can change while the palette stays the same.
        renderReading();
    }

    /**
     * The hourly tab can only be enabled if it received a click listener, which shortcut attaches
     * only for a non-null action.
     */
    void setNavigationAvailable(boolean hourlyAvailable, boolean weeklyAvailable) {
        hourlyButton.setEnabled(hourlyAvailable && hourlyButton.hasOnClickListeners());
        dailyAvailable = weeklyAvailable && daily != null;
        // Pollen keeps the third tab usable regardless of weeklyAvailable.
        dailyButton.setEnabled(hasPollen() || dailyAvailable);
    }

    /**
     * Repeated values return early. Only styleContents runs, so the panel's own background from
     * applyStyle is left as it is.
     */
    void setRefracting(boolean value) {
        if (refracting == value) return;
        refracting = value;
        if (appliedPalette != null) styleContents(appliedPalette);
    }

    /**
     * Returns the panel's single card instance, not a copy.
     */
    SummaryCard summaryCard() {
        return summary;
    }

    /**
     * Reapplies the card's text, gauge and background colours using the current palette and
     * refracting flag. applyStyle keeps a WeatherCardGlass.GlassBackground if the card already has
     * one.
     */
    void refreshSummaryStyle() {
        if (appliedPalette != null) {
            summary.applyStyle(
                    appliedPalette,
                    appliedPalette.dark,
                    refracting);
        }
    }

    /**
     * Either a non-negative level or a non-empty description is enough to offer the pollen tab.
     */
    private boolean hasPollen() {
        return pollenLevel >= 0 || !pollenDescription.isEmpty();
    }

    private void select(boolean value) {
        // Does nothing if the tab is already selected, or if pollen is requested without pollen
        // data.
        if (showingPollen == value || (value && !hasPollen())) return;
        showingPollen = value;
        if (appliedPalette != null) styleSelections(appliedPalette);
        renderReading();
    }

    private void renderReading() {
        // Treats a missing palette as light, which picks the light dot colours.
        boolean dark = appliedPalette != null && appliedPalette.dark;
        if (showingPollen) {
            String badge = pollenBadge(pollenLevel, chinese);
            String footer = chinese
                    ? "实时花粉监测" : "Live pollen index";
            // Maps the level onto 0–5 and clamps it to [0.08, 1]; level 2 gives 0.4 and level 9
            // gives 1. With no level the value is 0, which the gauge then raises to its 0.04
            // floor.
            float progress = pollenLevel < 0 ? 0f
                    : Math.max(0.08f, Math.min(1f, pollenLevel / 5f));
            // In English the unit comes first ("Level 3"); in Chinese it follows the number ("3
            // 级"). The badge text replaces the advice line when there is no description.
            summary.bind(
                    chinese ? "花粉指数" : "Pollen",
                    pollenDescription.isEmpty() ? badge : pollenDescription,
                    pollenLevel, chinese ? "级" : "Level",
                    !chinese, progress, "0",
                    chinese ? "5 级" : "Level 5",
                    footer, badge, pollenDotColor(pollenLevel, dark));
            return;
        }

        // The badge prefers the server's airLevel text and falls back to the band names from
        // aqiFallbackBadge.
        String advice = aqiAdvice(airIndex, airLevel, chinese);
        String badge = !airLevel.isEmpty()
                ? airLevel : aqiFallbackBadge(airIndex, chinese);
        String footer = aqiFooter(measuredAt, pm25, chinese);
        // Advice is blanked when the index is missing, so the card hides unless an index exists;
        // the scale labels describe a 0–300 range.
        summary.bind(
                chinese ? "空气质量" : "Air Quality",
                airIndex < 0 ? "" : advice,
                airIndex, "AQI", false, aqiProgress(airIndex),
                "0", "300 AQI", footer, badge,
                aqiDotColor(airIndex, dark));
    }

    private void applyStyle(WeatherStageTint.Palette palette) {
        Context context = getContext();
        boolean dark = palette.dark;
        // In light mode tileTop is blended 86% toward white and given alpha 0xeb. Dark mode uses a
        // fixed near-opaque colour. Both get a 22 dp corner radius.
        setBackground(surface(
                context,
                dark ? 0xeb192027 : withOpacity(mix(palette.tileTop, 0xffffffff, 0.86f), 0xeb),
                22,
                dark ? 0x368699ab : 0xc8ffffff,
                0.85f));
        styleContents(palette);
    }

    private void styleContents(WeatherStageTint.Palette palette) {
        Context context = getContext();
        boolean dark = palette.dark;
        // Shadows are used only for the dark translucent case.
        boolean refracted = dark && refracting;
        int sectionFill = dark
                ? (refracting ? 0x420b121b : 0xff252a31)
                : (refracting ? 0x22102436 : 0xffd8dade);
        int sectionStroke = dark
                ? (refracting ? 0x2cffffff : 0x26ffffff)
                : (refracting ? 0x52ffffff : 0x00000000);
        int ripple = dark ? 0x22ffffff : 0x181c3648;
        int inactive = dark ? 0x628ea0b2 : 0x561a2e3e;
        int active = dark ? 0xc8dce6f0 : 0xb2111d28;

        heading.setTextColor(dark ? 0xfff5f8fc : 0xff0d151d);
        textShadow(heading, refracted);
        sections.setBackground(surface(
                context, sectionFill, 18, sectionStroke, 0.65f));
        // The hourly tab is never shown as selected: fill 0 gives it no content layer, only a
        // ripple.
        styleShortcut(
                hourlyButton, active, inactive, ripple,
                0, 0, false);
        textShadow(hourlyButton, refracted);
        styleSelections(palette);
        summary.applyStyle(palette, dark, refracting);
        renderReading();
    }

    /**
     * Exactly one of the highlights and third tabs receives selectedFill, selectedStroke, the
     * heavier weight and the selected state, depending on showingPollen.
     */
    private void styleSelections(WeatherStageTint.Palette palette) {
        boolean dark = palette.dark;
        boolean refracted = dark && refracting;
        int normalText = dark ? 0xc8dce6f0 : 0xb2111d28;
        int selectedText = dark ? 0xfff8fbff : 0xff0d151d;
        int disabledText = dark ? 0x628ea0b2 : 0x561a2e3e;
        int ripple = dark ? 0x22ffffff : 0x181c3648;
        int selectedFill = dark
                ? (refracting ? 0x44d8e8f8 : 0xff4f555f)
                : (refracting ? 0x9effffff : 0xfff6f7f9);
        int selectedStroke = dark
                ? (refracting ? 0x40ffffff : 0x24ffffff)
                : (refracting ? 0x90ffffff : 0x10182430);
        boolean pollenActive = showingPollen;
        // Sets the View selected state as well as the colours, so accessibility services can
        // report which tab is current.
        highlightsButton.setSelected(!pollenActive);
        dailyButton.setSelected(pollenActive);
        styleShortcut(
                highlightsButton, pollenActive ? normalText : selectedText,
                disabledText, ripple,
                pollenActive ? 0 : selectedFill,
                pollenActive ? 0 : selectedStroke,
                !pollenActive);
        styleShortcut(
                dailyButton, pollenActive ? selectedText : normalText,
                disabledText, ripple,
                pollenActive ? selectedFill : 0,
                pollenActive ? selectedStroke : 0,
                pollenActive);
        textShadow(highlightsButton, refracted);
        textShadow(dailyButton, refracted);
    }

    /**
     * With a null action the button gets no listener and starts disabled. setNavigationAvailable
     * relies on that missing listener to keep it disabled.
     */
    private static Button shortcut(
            Context context,
            String label,
            Runnable action
    ) {
        Button button = new Button(
                context, null, android.R.attr.borderlessButtonStyle);
        button.setText(label);
        button.setTextSize(12.5f);
        button.setTypeface(Typeface.create(
                Typeface.DEFAULT, 550, false));
        button.setAllCaps(false);
        button.setLetterSpacing(0);
        styleSection(button);
        if (action != null) {
            button.setOnClickListener(view -> action.run());
        } else {
            button.setEnabled(false);
        }
        return button;
    }

    /**
     * Clears both the TextView and the View minimum widths so the three equally weighted tabs can
     * shrink in narrow rows. Long labels are cut to one line with an ellipsis.
     */
    private static void styleSection(TextView button) {
        Context context = button.getContext();
        button.setGravity(Gravity.CENTER);
        button.setMinWidth(0);
        button.setMinimumWidth(0);
        button.setMinimumHeight(dp(context, 34));
        button.setMinHeight(dp(context, 34));
        button.setPaddingRelative(
                dp(context, 6), dp(context, 4),
                dp(context, 6), dp(context, 4));
        button.setIncludeFontPadding(false);
        button.setMaxLines(1);
        button.setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * Rebuilds the whole background on every call. The ripple's content layer is the selected
     * surface, or null when fill is 0. The white 15 dp mask clips the ripple to the rounded shape.
     */
    private static void styleShortcut(
            Button button,
            int text,
            int disabledText,
            int ripple,
            int fill,
            int stroke,
            boolean selected
    ) {
        Context context = button.getContext();
        GradientDrawable selectedSurface = fill == 0 ? null :
                surface(context, fill, 15, stroke, 0.6f);
        button.setBackground(new RippleDrawable(
                ColorStateList.valueOf(ripple), selectedSurface,
                surface(context, 0xffffffff, 15, 0, 0)));
        button.setTypeface(Typeface.create(
                Typeface.DEFAULT, selected ? 650 : 500, false));
        // The disabled state is listed first because a ColorStateList returns the first matching
        // entry; the empty set matches every remaining state.
        button.setTextColor(new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_enabled},
                        new int[0]},
                new int[]{disabledText, text}));
    }

    private static TextView text(
            Context context, String text, float size, int weight
    ) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(size);
        view.setTypeface(Typeface.create(Typeface.DEFAULT, weight, false));
        view.setIncludeFontPadding(false);
        return view;
    }

    /**
     * The blur radius is 1.5 dp and the downward offset 0.5 dp, each at least 1 px; at density 2
     * that is a 3 px radius and a 1 px offset. Passing false removes any shadow.
     */
    private static void textShadow(TextView view, boolean enabled) {
        if (enabled) {
            float density = view.getResources().getDisplayMetrics().density;
            view.setShadowLayer(
                    Math.max(1f, density * 1.5f),
                    0f,
                    Math.max(1f, density * 0.5f),
                    0x800e151e);
        } else {
            view.setShadowLayer(0f, 0f, 0f, 0);
        }
    }

    /**
     * A zero width with weight 1 gives each tab an equal share of the row.
     */
    private static LayoutParams sectionItem() {
        return new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
    }

    /**
     * Full width, content height and a top gap given in dp.
     */
    private static LayoutParams stackItem(Context context, int top) {
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = dp(context, top);
        return params;
    }

    /**
     * A stroke is drawn only for a non-zero colour and a positive width. The width in dp becomes
     * pixels with a 1 px floor: 0.65 dp is 1 px at density 1 and 2 px at density 3.
     */
    private static GradientDrawable surface(
            Context context,
            int color,
            int radius,
            int stroke,
            float strokeWidth
    ) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(dp(context, radius));
        if (stroke != 0 && strokeWidth > 0f) {
            drawable.setStroke(Math.max(1, Math.round(
                    strokeWidth * context.getResources()
                            .getDisplayMetrics().density)), stroke);
        }
        return drawable;
    }

    /**
     * Blends each channel linearly: amount 0 returns left and 1 returns right. Red 100 mixed 0.86
     * toward 255 gives 14 + 219.3, which rounds to 233. Alpha is dropped, so the result is opaque.
     */
    private static int mix(int left, int right, float amount) {
        int red = Math.round(Color.red(left) * (1f - amount)
                + Color.red(right) * amount);
        int green = Math.round(Color.green(left) * (1f - amount)
                + Color.green(right) * amount);
        int blue = Math.round(Color.blue(left) * (1f - amount)
                + Color.blue(right) * amount);
        return Color.rgb(red, green, blue);
    }

    /**
     * Rounds to the nearest pixel; 13 dp at density 2.625 is 34.125, which becomes 34.
     */
    private static int dp(Context context, int value) {
        return Math.round(value
                * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Accepts only non-negative whole JSON numbers. 42 and 42.0 give 42. 42.5 gives -1 because its
     * int part differs from the double. A numeric string like "42" also gives -1, as does any
     * value whose int conversion wraps around.
     */
    private static int numeric(JSONObject source, String key) {
        if (source == null) return -1;
        Object value = source.opt(key);
        if (!(value instanceof Number)) return -1;
        int result = ((Number) value).intValue();
        return result >= 0
                && result == ((Number) value).doubleValue() ? result : -1;
    }

    /**
     * Non-string values give "". Over-long text is rejected outright rather than shortened.
     */
    private static String description(
            JSONObject source, String key, int max
    ) {
        if (source == null) return "";
        Object value = source.opt(key);
        if (!(value instanceof String)) return "";
        String result = ((String) value).trim();
        return result.length() <= max ? result : "";
    }

    /**
     * Piecewise linear bands: 0–50 maps to 0.04–0.25, 50–100 to 0.25–0.48, 100–150 to 0.48–0.68
     * and 150–200 to 0.68–0.84. Above 200 the band rises 0.16 per 100 and is capped at 1. For
     * example, 75 gives 0.25 + 0.5 × 0.23 = 0.365.
     */
    private static float aqiProgress(int value) {
        if (value <= 0) return 0.04f;
        if (value <= 50) return 0.04f + value / 50f * 0.21f;
        if (value <= 100) return 0.25f + (value - 50) / 50f * 0.23f;
        if (value <= 150) return 0.48f + (value - 100) / 50f * 0.20f;
        if (value <= 200) return 0.68f + (value - 150) / 50f * 0.16f;
        return Math.min(1f, 0.84f + (value - 200) / 100f * 0.16f);
    }

    private static String aqiAdvice(
            int value, String level, boolean chinese
    ) {
        // A missing index returns the level text; renderReading uses the advice only when the
        // index is present.
        if (value < 0) return level;
        if (value <= 50) {
            return chinese ? "空气清新，适合户外散步" : "Good for a walk";
        }
        if (value <= 100) {
            return chinese ? "适合大多数人户外活动" : "Fine for most people";
        }
        if (value <= 150) {
            return chinese ? "敏感人群适当减少外出" : "Limit prolonged outdoor activity";
        }
        if (value <= 200) {
            return chinese ? "建议减少户外剧烈活动" : "Reduce outdoor exertion";
        }
        return chinese ? "空气污染较重，尽量减少外出" : "Stay indoors when possible";
    }

    /**
     * Uses the same band edges as aqiAdvice and aqiDotColor: 50, 100, 150 and 200.
     */
    private static String aqiFallbackBadge(int value, boolean chinese) {
        if (value < 0) return "";
        if (value <= 50) return chinese ? "优" : "Good";
        if (value <= 100) return chinese ? "良" : "Moderate";
        if (value <= 150) return chinese ? "轻度污染" : "Sensitive";
        if (value <= 200) return chinese ? "中度污染" : "Unhealthy";
        return chinese ? "重度污染" : "Very Unhealthy";
    }

    /**
     * With both parts present the English footer reads "Measured today at <measuredAt> · PM2.5
     * 12". A PM2.5 of 0 is left out like a missing one, and a footer with nothing in it falls back
     * to a generic label.
     */
    private static String aqiFooter(
            String measuredAt, int pm25, boolean chinese
    ) {
        StringBuilder footer = new StringBuilder();
        if (!measuredAt.isEmpty()) {
            footer.append(chinese
                    ? "更新于 " + measuredAt : "Measured today at " + measuredAt);
        }
        if (pm25 > 0) {
            if (footer.length() > 0) footer.append(" · ");
            footer.append("PM2.5 ").append(pm25);
        }
        return footer.length() == 0
                ? (chinese ? "实时空气质量" : "Live air quality") : footer.toString();
    }

    /**
     * Levels 0 and 1 both read as the lowest band, and everything from 4 up reads as the highest.
     */
    private static String pollenBadge(int level, boolean chinese) {
        if (level < 0) return "";
        if (level <= 1) return chinese ? "很低" : "Low";
        if (level == 2) return chinese ? "较低" : "Moderate";
        if (level == 3) return chinese ? "偏高" : "High";
        return chinese ? "很高" : "Very High";
    }

    /**
     * Five colours on the AQI band edges. A missing index (-1) lands in the first band, but the
     * card is hidden in that case.
     */
    private static int aqiDotColor(int value, boolean dark) {
        if (value <= 50) return dark ? 0xff4dd688 : 0xff2ea864;
        if (value <= 100) return dark ? 0xfff0b24a : 0xffd18c24;
        if (value <= 150) return dark ? 0xfff4864e : 0xffdb6830;
        if (value <= 200) return dark ? 0xffef646d : 0xffcf424b;
        return dark ? 0xffbb7ee3 : 0xff8947ad;
    }

    /**
     * Four bands matching pollenBadge; -1 maps to the lowest colour.
     */
    private static int pollenDotColor(int level, boolean dark) {
        if (level <= 1) return dark ? 0xff4dd688 : 0xff2ea864;
        if (level == 2) return dark ? 0xfff0b24a : 0xffd18c24;
        if (level == 3) return dark ? 0xfff4864e : 0xffdb6830;
        return dark ? 0xffef646d : 0xffcf424b;
    }

    private static int withOpacity(int color, int alpha) {
        // & binds tighter than |, so the old alpha byte is cleared before the new one is set;
        // alpha 0xeb on 0xff123456 gives 0xeb123456.
        return color & 0x00ffffff | (alpha << 24);
    }

    /**
     * A vertical card: a title and an optional advice line beside a large reading, then the gauge,
     * the scale labels, a hairline divider, and a footer with a coloured status dot and label.
     */
    static final class SummaryCard extends LinearLayout {

        private final TextView title;
        private final TextView advice;
        private final TextView reading;
        private final QualityGaugeView gauge;
        private final TextView minScale;
        private final TextView maxScale;
        private final View divider;
        private final TextView footerLeft;
        private final View statusDot;
        private final TextView statusLabel;
        private final GradientDrawable dotDrawable = new GradientDrawable();
        /**
         * Starts at -2 so that the first bind, even with the -1 sentinel, counts as a change and
         * sets the reading's visibility.
         */
        private int shownIndex = -2;
        private String shownUnit = "";

        SummaryCard(Context context, int horizontal, boolean chinese) {
            super(context);
            setOrientation(VERTICAL);
            // Vertical padding is 86% of the horizontal padding; 37 px gives 31.82, which rounds
            // to 32.
            int vertical = Math.round(horizontal * 0.86f);
            setPaddingRelative(horizontal, vertical, horizontal, vertical);

            LinearLayout header = new LinearLayout(context);
            header.setOrientation(HORIZONTAL);
            header.setGravity(Gravity.TOP);
            LinearLayout titles = new LinearLayout(context);
            titles.setOrientation(VERTICAL);
            title = text(context, "", 14.5f, 650);
            title.setMaxLines(1);
            title.setEllipsize(TextUtils.TruncateAt.END);
            titles.addView(title);
            advice = text(context, "", 12, 450);
            advice.setMaxLines(2);
            advice.setEllipsize(TextUtils.TruncateAt.END);
            titles.addView(advice, stackItem(context, 3));
            advice.setVisibility(GONE);
            header.addView(titles, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            reading = text(context, "", 25f, 450);
            reading.setGravity(Gravity.TOP | Gravity.END);
            reading.setMaxLines(1);
            reading.setEllipsize(TextUtils.TruncateAt.END);
            // The reading shrinks in 1 sp steps from 25 sp down to 15 sp to fit beside the titles.
            reading.setAutoSizeTextTypeUniformWithConfiguration(
                    15, 25, 1, android.util.TypedValue.COMPLEX_UNIT_SP);
            LayoutParams readingParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            readingParams.setMarginStart(dp(context, 10));
            header.addView(reading, readingParams);
            addView(header, new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            // 15 dp tall, enough for the 5.4 dp track plus the pointer, which ends 12.6 dp from
            // the top.
            gauge = new QualityGaugeView(context);
            LayoutParams gaugeItem = new LayoutParams(
                    LayoutParams.MATCH_PARENT, dp(context, 15));
            gaugeItem.topMargin = dp(context, 11);
            addView(gauge, gaugeItem);

            LinearLayout scale = new LinearLayout(context);
            scale.setOrientation(HORIZONTAL);
            minScale = text(context, "0", 10.5f, 450);
            maxScale = text(context, "300 AQI", 10.5f, 450);
            maxScale.setGravity(Gravity.END);
            scale.addView(minScale, new LayoutParams(
                    0, LayoutParams.WRAP_CONTENT, 1f));
            scale.addView(maxScale, new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            LayoutParams scaleItem = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            scaleItem.topMargin = dp(context, 2);
            addView(scale, scaleItem);

            // A half-dp rule that is never thinner than 1 px.
            divider = new View(context);
            LayoutParams dividerItem = new LayoutParams(
                    LayoutParams.MATCH_PARENT, Math.max(1,
                    Math.round(context.getResources()
                            .getDisplayMetrics().density * 0.5f)));
            dividerItem.topMargin = dp(context, 8);
            dividerItem.bottomMargin = dp(context, 8);
            addView(divider, dividerItem);

            LinearLayout footer = new LinearLayout(context);
            footer.setOrientation(HORIZONTAL);
            footer.setGravity(Gravity.CENTER_VERTICAL);
            footerLeft = text(context, "", 11, 450);
            footerLeft.setMaxLines(1);
            footerLeft.setEllipsize(TextUtils.TruncateAt.END);
            footer.addView(footerLeft, new LayoutParams(
                    0, LayoutParams.WRAP_CONTENT, 1f));
            LinearLayout status = new LinearLayout(context);
            status.setOrientation(HORIZONTAL);
            status.setGravity(Gravity.CENTER_VERTICAL);
            statusDot = new View(context);
            // One oval drawable stays attached to the dot; bind only recolours it.
            dotDrawable.setShape(GradientDrawable.OVAL);
            statusDot.setBackground(dotDrawable);
            int dot = dp(context, 6);
            LayoutParams dotParams = new LayoutParams(dot, dot);
            dotParams.setMarginEnd(dp(context, 5));
            status.addView(statusDot, dotParams);
            statusLabel = text(context, "", 11.5f, 600);
            statusLabel.setMaxLines(1);
            status.addView(
                    statusLabel,
                    new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            LayoutParams statusParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            statusParams.setMarginStart(dp(context, 10));
            footer.addView(status, statusParams);
            addView(footer, new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        /**
         * Each text is reset only when it differs from what is shown. The colour drives both the
         * status dot and the status label.
         */
        void bind(
                String title,
                String advice,
                int value,
                String unit,
                boolean unitFirst,
                float progress,
                String left,
                String right,
                String footer,
                String status,
                int color
        ) {
            // With no value and no advice there is nothing to show, so the card hides and keeps
            // its old contents.
            if (value < 0 && advice.isEmpty()) {
                if (getVisibility() != GONE) setVisibility(GONE);
                return;
            }
            if (getVisibility() != VISIBLE) setVisibility(VISIBLE);
            if (!TextUtils.equals(this.title.getText(), title)) this.title.setText(title);
            if (!TextUtils.equals(this.advice.getText(), advice)) {
                this.advice.setText(advice);
                this.advice.setVisibility(advice.isEmpty() ? GONE : VISIBLE);
            }
            // The reading is rebuilt only when the value or the unit changes.
            if (shownIndex != value || !shownUnit.equals(unit)) {
                shownIndex = value;
                shownUnit = unit;
                reading.setVisibility(value < 0 ? GONE : VISIBLE);
                if (value >= 0) {
                    String number = Integer.toString(value);
                    String pattern = unitFirst ? unit + " " + number
                            : number + " " + unit;
                    // With value 42 and unit "AQI" the text is "42 AQI", and the span covers
                    // characters 3 to 6; with "Level" first it covers 0 to 5.
                    SpannableString text = new SpannableString(pattern);
                    // Shrink the unit part of the reading.
                    int unitStart = unitFirst ? 0 : number.length() + 1;
                    text.setSpan(new RelativeSizeSpan(0.74f),
                            unitStart, unitStart + unit.length(),
                            android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    reading.setText(text);
                }
            }
            // The progress value is clamped and only redrawn by the gauge if it changed.
            gauge.setProgress(progress, color);
            if (!TextUtils.equals(minScale.getText(), left)) minScale.setText(left);
            if (!TextUtils.equals(maxScale.getText(), right)) maxScale.setText(right);
            if (!TextUtils.equals(footerLeft.getText(), footer)) footerLeft.setText(footer);
            dotDrawable.setColor(color);
            boolean hasStatus = !status.isEmpty();
            statusDot.setVisibility(hasStatus ? VISIBLE : GONE);
            statusLabel.setVisibility(hasStatus ? VISIBLE : GONE);
            if (hasStatus && !TextUtils.equals(statusLabel.getText(), status)) {
                statusLabel.setText(status);
            }
            statusLabel.setTextColor(color);
        }

        void applyStyle(
                WeatherStageTint.Palette palette,
                boolean dark,
                boolean refracting
        ) {
            // A GlassBackground that is already set is kept; any other background is replaced with
            // a rounded surface.
            if (!(getBackground() instanceof WeatherCardGlass.GlassBackground)) {
                int fill = dark
                        ? (refracting ? 0x46202a36 : 0xff2b313b)
                        : (refracting ? 0x54ffffff : 0xffe1e4e8);
                int stroke = dark
                        ? (refracting ? 0x36ffffff : 0x24788698)
                        : (refracting ? 0x76ffffff : 0x0d1c2c3c);
                setBackground(surface(getContext(), fill, 16, stroke, 0.65f));
            }
            int primary = dark ? 0xfff6fafe : 0xff0d151d;
            int secondary = dark ? 0xc2dce7f2 : 0xaa14202c;
            int quiet = dark ? 0x94d2e0ec : 0x8a162432;
            int rule = dark ? 0x1effffff : 0x16142434;
            // Shadows are used only for dark translucent styling, the same rule as in the panel.
            boolean highContrast = dark && refracting;
            this.title.setTextColor(primary);
            reading.setTextColor(primary);
            advice.setTextColor(secondary);
            minScale.setTextColor(quiet);
            maxScale.setTextColor(quiet);
            footerLeft.setTextColor(quiet);
            divider.setBackgroundColor(rule);
            gauge.setStyle(dark, refracting);
            textShadow(this.title, highContrast);
            textShadow(this.reading, highContrast);
            textShadow(this.advice, highContrast);
        }
    }

    /**
     * Draws a rounded track, a gradient fill starting at the left edge and a small upward triangle
     * under the track at the progress position.
     */
    private static final class QualityGaugeView extends View {
        /**
         * Colours and their positions along the width, paired index by index for the
         * LinearGradient.
         */
        private static final int[] SPECTRUM = {
                0xffdfa66c, 0xffbd99a5, 0xff8298cf,
                0xffe08a56, 0xffd45d66
        };
        private static final float[] SPECTRUM_STOPS = {
                0f, 0.22f, 0.44f, 0.74f, 1f
        };

        private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF trackRect = new RectF();
        private final RectF fillRect = new RectF();
        private final Path pointer = new Path();
        private float progress = 0.2f;
        /**
         * Starts at 0 so that the first draw always creates the gradient shader.
         */
        private int lastWidth;

        QualityGaugeView(Context context) {
            super(context);
            trackPaint.setStyle(Paint.Style.FILL);
            fillPaint.setStyle(Paint.Style.FILL);
            pointerPaint.setStyle(Paint.Style.FILL);
            setStyle(false, false);
        }

        void setProgress(float value, int color) {
            // Clamps to [0.04, 1] and skips the redraw when the value is unchanged. The colour
            // argument plays no part here.
            float safe = Math.max(0.04f, Math.min(1f, value));
            if (Float.compare(progress, safe) == 0) return;
            progress = safe;
            invalidate();
        }

        /**
         * The track colour depends on both flags; the pointer colour depends only on dark.
         */
        void setStyle(boolean dark, boolean refracting) {
            trackPaint.setColor(dark
                    ? (refracting ? 0x580c121a : 0xff232a32)
                    : (refracting ? 0x2c122434 : 0xffd0d2d6));
            pointerPaint.setColor(dark ? 0xc2b2c0ce : 0x9942505e);
            invalidate();
        }

        /**
         * Nothing is drawn before layout gives the view a size.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            int width = getWidth();
            int height = getHeight();
            if (width <= 0 || height <= 0) return;
            float density = getResources().getDisplayMetrics().density;
            float track = 5.4f * density;
            float radius = track / 2f;
            trackRect.set(0f, 0f, width, track);
            canvas.drawRoundRect(trackRect, radius, radius, trackPaint);
            // Rebuild the gradient only when the width changes.
            if (width != lastWidth || fillPaint.getShader() == null) {
                // The gradient's end point is the view width, so a stale shader would stretch the
                // spectrum wrongly after a resize.
                lastWidth = width;
                fillPaint.setShader(new LinearGradient(
                        0f, 0f, width, 0f, SPECTRUM, SPECTRUM_STOPS,
                        Shader.TileMode.CLAMP));
            }
            // The fill is never shorter than 34% of the width or one track height. At 300 px with
            // progress 0.1 it spans 102 px while the pointer sits at 30 px.
            float fillWidth = Math.max(track,
                    width * Math.max(0.34f, progress));
            fillRect.set(0f, 0f, fillWidth, track);
            canvas.drawRoundRect(fillRect, radius, radius, fillPaint);

            float halfWidth = 3.8f * density;
            // Keeps the whole triangle inside the view; at density 2 its centre is clamped to the
            // range from 7.6 px to width minus 7.6 px.
            float x = Math.max(halfWidth,
                    Math.min(width - halfWidth, width * progress));
            // The apex sits 2.4 dp below the track and the base 4.8 dp lower, so the triangle
            // points up at the track.
            float top = track + 2.4f * density;
            pointer.rewind();
            pointer.moveTo(x, top);
            pointer.lineTo(x - halfWidth, top + 4.8f * density);
            pointer.lineTo(x + halfWidth, top + 4.8f * density);
            pointer.close();
            canvas.drawPath(pointer, pointerPaint);
        }
    }
}
