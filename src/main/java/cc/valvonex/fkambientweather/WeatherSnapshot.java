/*
 * Turns a weather object, read only through reflective calls to no-argument getters, into a JSON
 * description of a visual scene with optional summary and detail fields. project drives the flow.
 * It sorts the observation into a Kind from its numeric code, or from its text when the code is
 * not recognised. It then resolves the city's time zone and today's forecast entry to decide
 * between night and day, and lets scene fill an effects object and pick a scene name. A getter
 * that is absent, fails, or returns an unexpected type yields null, so the matching optional field
 * is left out.
 */
package cc.valvonex.fkambientweather;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

final class WeatherSnapshot {

    /**
     * One shared instance serves every call, and Locale.ROOT keeps the hour and minute text
     * independent of the device locale.
     */
    private static final DateTimeFormatter CLOCK_FORMAT =
            DateTimeFormatter.ofPattern("HH:mm", Locale.ROOT);

    private WeatherSnapshot() {
    }

    /**
     * Returns null when the city or observation is missing, or when neither code nor description
     * is recognised. Otherwise the result always has scene, night and fx. org.json drops the
     * condition key when the trimmed description is null.
     */
    static JSONObject project(Object weather) throws JSONException {
        final Object city = get(weather, "getAttendCity");
        final Object observe = get(weather, "getObserveWeather");
        if (city == null || observe == null) return null;

        final int weatherCode = code(get(observe, "getWeatherCode"));
        final String condition = text(get(observe, "getWeatherDesc"));
        final Kind kind = Kind.from(weatherCode, condition);
        // Unrecognised conditions produce no snapshot at all.
        if (kind == Kind.UNKNOWN) return null;
        // getTimezoneId is tried first, then getTimeZone; zone() turns a missing or invalid id
        // into the system default zone.
        String zoneId = text(get(city, "getTimezoneId"));
        if (zoneId == null) zoneId = text(get(city, "getTimeZone"));
        final ZonedDateTime now = ZonedDateTime.now(zone(zoneId));
        // today may be null, in which case get() returns null for both sun times and isNight falls
        // back to fixed hours.
        final Object today = currentDay(weather, now);
        final boolean night = isNight(now,
                timestamp(get(today, "getSunriseTime")),
                timestamp(get(today, "getSunSetTime")),
                weatherCode);

        final JSONObject fx = new JSONObject();
        // scene fills fx in place, so it must run before fx is put into result.
        final String scene = scene(kind, weatherCode, now, night, fx);
        final JSONObject result = new JSONObject()
                .put("scene", scene)
                .put("night", night)
                .put("fx", fx)
                .put("condition", condition);

        final JSONObject summary = new JSONObject();
        final Object humidity = get(observe, "getHumidity");
        // Humidity is kept only as an Integer in 0..100, so 65 becomes "65%"; a Long or an
        // out-of-range value is dropped.
        if (humidity instanceof Integer && ((Integer) humidity) >= 0 && ((Integer) humidity) <= 100) {
            summary.put("humidity", humidity + "%");
        }
        final Object wind = get(observe, "getWindSpeed");
        // Zero wind is kept, so 12 becomes "12 km/h".
        if (wind instanceof Integer && ((Integer) wind) >= 0) {
            summary.put("wind", wind + " km/h");
        }
        final Object uv = get(observe, "getUvIndex");
        if (uv instanceof Integer && ((Integer) uv) >= 0) {
            summary.put("uv", Integer.toString((Integer) uv));
        }
        // summary and details are added only when at least one of their fields passed its checks.
        if (summary.length() > 0) result.put("summary", summary);
        final JSONObject details = weatherDetails(weather, observe, now);
        if (details.length() != 0) {
            result.put("details", details);
        }
        return result;
    }

    /**
     * Air-quality fields, including measuredAt, are added only when the index is a positive
     * Integer; pollen is checked whether or not air quality was found.
     */
    private static JSONObject weatherDetails(Object weather, Object observe, ZonedDateTime now)
            throws JSONException {
        final JSONObject details = new JSONObject();
        final Object air = get(weather, "getAirQuality");
        final Object aqi = get(air, "getIndex");
        if (aqi instanceof Integer && ((Integer) aqi) > 0) {
            details.put("aqi", aqi);

            final String airLevel = text(get(air, "getIndexLevel"));
            // Level text longer than 48 characters is dropped.
            if (airLevel != null && airLevel.length() <= 48) {
                details.put("airLevel", airLevel);
            }

            final Object pm25 = get(air, "getPm25");
            if (pm25 instanceof Integer && ((Integer) pm25) > 0) {
                details.put("pm25", pm25);
            }

            String measuredAt = measuredClock(observe, now.getZone());
            if (measuredAt != null) details.put("measuredAt", measuredAt);
        }

        addPollen(weather, details);
        return details;
    }

    /**
     * Prefers getTodayDate as a numeric timestamp. Failing that, getForecastTime is parsed as a
     * decimal string and passed through timestamp(), so its size decides between seconds and
     * milliseconds. Non-numeric text gives null.
     */
    private static String measuredClock(Object observe, ZoneId zone) {
        Instant timestamp = timestamp(get(observe, "getTodayDate"));
        if (timestamp == null) {
            final String raw = text(get(observe, "getForecastTime"));
            if (raw != null) {
                try {
                    timestamp = timestamp(Long.parseLong(raw));
                } catch (NumberFormatException ignored) {
                    timestamp = null;
                }
            }
        }
        return timestamp == null ? null : CLOCK_FORMAT.format(timestamp.atZone(zone));
    }

    /**
     * Only the first life index whose getType is the Integer 1 is considered. If its level is
     * missing, non-numeric or negative, the method stops without looking at later entries; a level
     * of 0 is stored.
     */
    private static void addPollen(Object weather, JSONObject details) throws JSONException {
        final Object indexes = get(weather, "getLifeIndexes");
        if (!(indexes instanceof List<?>)) return;

        for (Object index : (List<?>) indexes) {
            final Object type = get(index, "getType");
            if (!(type instanceof Integer) || ((Integer) type) != 1) continue;

            final String rawLevel = text(get(index, "getLevel"));
            if (rawLevel == null) return;
            final int level;
            try {
                level = Integer.parseInt(rawLevel);
            } catch (NumberFormatException ignored) {
                return;
            }
            if (level < 0) return;

            details.put("pollenLevel", level);
            final String description = text(get(index, "getDesc"));
            // Descriptions longer than 120 characters are dropped.
            if (description != null && description.length() <= 120) {
                details.put("pollenDescription", description);
            }
            return;
        }
    }

    /**
     * Returns the first forecast day whose getTime falls on the same local date as now in the city
     * zone, or null if the list is missing or nothing matches.
     */
    private static Object currentDay(Object weather, ZonedDateTime now) {
        final Object days = get(weather, "getDailyForecastWeathers");
        if (!(days instanceof List<?>)) return null;
        for (Object day : (List<?>) days) {
            final Instant date = timestamp(get(day, "getTime"));
            if (date != null && date.atZone(now.getZone()).toLocalDate().equals(now.toLocalDate())) {
                return day;
            }
        }
        return null;
    }

    /**
     * Returns the scene name and writes effect keys into the caller's fx object as a side effect.
     */
    private static String scene(Kind kind, int weatherCode, ZonedDateTime now,
            boolean night, JSONObject fx) throws JSONException {
        switch (kind) {
        case SUN:
        case PARTLY:
        case CLOUD:
            fx.put("breeze", "light");
            // At night SUN gives clear and the other two give autumn, before any seasonal check.
            if (night) return kind == Kind.SUN ? "clear" : "autumn";
            // By day, September to November always gives autumn with leaves. SUN and PARTLY add
            // butterflies, and in March or April they become blossom. Otherwise SUN is clear, so
            // CLOUD in June gives blossom with only a light breeze.
            final int month = now.getMonthValue();
            if (month >= 9 && month <= 11) {
                fx.put("leaves", "autumn");
                return "autumn";
            }
            if (kind != Kind.CLOUD) {
                fx.put("butterflies", "garden");
                if (month >= 3 && month <= 4) {
                    fx.put("leaves", "blossom");
                    return "blossom";
                }
            }
            return kind == Kind.SUN ? "clear" : "blossom";
        case RAIN:
            final String rain;
            // Intensity comes from the raw code: unlisted codes in 1..21, such as 6 or 17, become
            // shower, as does RAIN chosen from the description with code -1.
            switch (weatherCode) {
            case 1:
            case 5:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                rain = "downpour";
                break;
            case 2:
            case 3:
            case 4:
                rain = "drizzle";
                break;
            default:
                rain = "shower";
            }
            fx.put("rain", rain).put("glass", "auto");
            return "monsoon";
        case STORM:
            fx.put("rain", "storm").put("glass", "auto");
            return "monsoon";
        case SNOW:
            final String snow;
            // All twelve codes 26..37 are listed; SNOW chosen from the description carries some
            // other code and gets snowfall.
            switch (weatherCode) {
            case 26:
            case 27:
            case 31:
            case 32:
                snow = "heavy";
                break;
            case 28:
            case 29:
            case 30:
            case 37:
                snow = "flurry";
                break;
            case 33:
            case 34:
            case 35:
            case 36:
                snow = "blizzard";
                break;
            default:
                snow = "snowfall";
            }
            fx.put("snow", snow).put("glass", "auto");
            return "winter";
        case FOG:
            fx.put("glass", "fog");
            return "autumn";
        case WIND:
            fx.put("leaves", "gusty").put("breeze", "gale");
            return "autumn";
        // project returns before calling scene for UNKNOWN, so this branch only completes the
        // switch.
        case UNKNOWN:
        default:
            return "clear";
        }
    }

    private static boolean isNight(ZonedDateTime now, Instant sunrise, Instant sunset, int weatherCode) {
        // Codes 68 and 69 always count as night; otherwise use sunrise/sunset, then fixed hours.
        if (weatherCode == 68 || weatherCode == 69) return true;
        // Sun times are used only when both exist and sunrise precedes sunset. The interval is
        // half-open, so the exact sunset instant already counts as night.
        if (sunrise != null && sunset != null && sunrise.isBefore(sunset)) {
            final Instant timestamp = now.toInstant();
            return timestamp.isBefore(sunrise) || !timestamp.isBefore(sunset);
        }
        // Without usable sun times, 06:00 to 17:59 local is day and 18:00 is night.
        return now.getHour() < 6 || now.getHour() >= 18;
    }

    /**
     * ZoneId.of throws a RuntimeException for malformed or unknown ids; that and a null id both
     * fall back to the system default zone.
     */
    private static ZoneId zone(String id) {
        if (id != null) {
            try {
                return ZoneId.of(id);
            } catch (RuntimeException ignored) {
            }
        }
        return ZoneId.systemDefault();
    }

    private static Instant timestamp(Object value) {
        // Zero, negative and non-Number values give null. For example, 1_000 is read as seconds
        // and 20_000_000_000 as milliseconds.
        if (value instanceof Number && ((Number) value).longValue() > 0) {
            final long raw = ((Number) value).longValue();
            // Values below 10^10 are taken as seconds, larger ones as milliseconds.
            return raw < 10_000_000_000L
                    ? Instant.ofEpochSecond(raw)
                    : Instant.ofEpochMilli(raw);
        }
        return null;
    }

    private static int code(Object value) {
        // Non-numeric codes become -1, which matches no range in Kind.from, so classification
        // falls to the description.
        return value instanceof Number ? ((Number) value).intValue() : -1;
    }

    private static String text(Object value) {
        // Whitespace-only strings and non-strings both become null, so callers only test for null.
        if (!(value instanceof String)) return null;
        final String result = ((String) value).trim();
        return result.isEmpty() ? null : result;
    }

    /**
     * Looks up a public no-argument method by name, including inherited ones, and invokes it. A
     * missing or inaccessible method, or an exception thrown inside the getter, gives null. A null
     * target returns null at once, so chained lookups such as get(get(x, a), b) stay null-safe.
     */
    private static Object get(Object target, String method) {
        if (target == null) return null;
        try {
            return target.getClass().getMethod(method).invoke(target);
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }

    /**
     * Coarse weather categories used only to choose a scene and its effects.
     */
    private enum Kind {
        SUN,
        PARTLY,
        CLOUD,
        RAIN,
        STORM,
        SNOW,
        FOG,
        WIND,
        UNKNOWN;

        /**
         * Code ranges are checked before the description, so a recognised code wins even when the
         * text disagrees. Codes 0, -1 and values outside the ranges, such as 72, reach the text
         * match.
         */
        static Kind from(int code, String condition) {
            if (code >= 1 && code <= 21) return RAIN;
            if (code >= 22 && code <= 25) return STORM;
            if (code >= 26 && code <= 37) return SNOW;
            if (code >= 38 && code <= 44 || code >= 50 && code <= 53) return FOG;
            if (code >= 45 && code <= 49 || code >= 60 && code <= 67) return WIND;
            if (code == 54 || code == 55 || code == 68 || code == 70 || code == 71) return SUN;
            if (code == 56 || code == 57 || code == 58 || code == 69) return PARTLY;
            if (code == 59) return CLOUD;

            // Fall back to the textual description when the code is not recognised.
            if (condition == null) return UNKNOWN;
            // The trimmed description is lowercased with Locale.ROOT and must equal a listed
            // phrase exactly, so "Sunny" matches but "sunny intervals" gives UNKNOWN.
            switch (condition.toLowerCase(java.util.Locale.ROOT)) {
            case "晴":
            case "晴朗":
            case "clear":
            case "sunny":
                return SUN;
            case "少云":
            case "多云":
            case "晴间多云":
            case "partly cloudy":
            case "mostly clear":
                return PARTLY;
            case "阴":
            case "阴天":
            case "overcast":
            case "cloudy":
                return CLOUD;
            case "雷暴":
            case "雷阵雨":
            case "thunderstorm":
            case "thundershowers":
                return STORM;
            case "雨":
            case "小雨":
            case "大雨":
            case "暴雨":
            case "中雨":
            case "阵雨":
            case "冻雨":
            case "rain":
            case "drizzle":
            case "showers":
            case "heavy rain":
                return RAIN;
            case "雪":
            case "小雪":
            case "大雪":
            case "中雪":
            case "暴雪":
            case "阵雪":
            case "雨夹雪":
            case "sleet":
            case "snow":
            case "blizzard":
                return SNOW;
            case "雾":
            case "大雾":
            case "雾霾":
            case "霾":
            case "fog":
            case "haze":
                return FOG;
            case "雷电":
                return STORM;
            default:
                return UNKNOWN;
            }
        }
    }
}
