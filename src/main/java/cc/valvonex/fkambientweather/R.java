package cc.valvonex.fkambientweather;

public final class R {
    private R() {
    }

    public static final class array {
        public static int xposed_scope = 2130771968;
        private array() {
        }
    }

    public static final class drawable {
        public static int ambient_weather_badge = 2131034114;
        private drawable() {
        }
    }

    public static final class string {
        public static int ambient_appearance_auto = 2131361792;
        public static int ambient_appearance_dark = 2131361793;
        public static int ambient_appearance_light = 2131361794;
        public static int ambient_author_name = 2131361795;
        public static int ambient_author_summary = 2131361796;

        public static int ambient_autumn = 2131361797;
        public static int ambient_blossom = 2131361798;
        public static int ambient_browser_unavailable = 2131361799;
        public static int ambient_cancel = 2131361800;

        public static int ambient_canopy = 2131361801;
        public static int ambient_canopy_back = 2131361802;
        public static int ambient_canopy_front = 2131361803;
        public static int ambient_canopy_layer = 2131361804;
        public static int ambient_card_liquid = 2131361805;
        public static int ambient_card_soft = 2131361806;
        public static int ambient_card_stock = 2131361807;
        public static int ambient_card_strength = 2131361808;
        public static int ambient_card_style = 2131361809;
        public static int ambient_clear = 2131361810;
        public static int ambient_effect_appearance = 2131361811;
        public static int ambient_effect_butterflies = 2131361812;
        public static int ambient_effect_leaves = 2131361813;
        public static int ambient_effect_off = 2131361814;
        public static int ambient_effect_rain = 2131361815;
        public static int ambient_effect_screen_glass = 2131361816;
        public static int ambient_effect_snow = 2131361817;

        public static int ambient_effect_wind = 2131361818;
        public static int ambient_fkcoloros_name = 2131361819;

        public static int ambient_fkcoloros_summary = 2131361820;
        public static int ambient_follow_system = 2131361821;
        public static int ambient_group_about = 2131361822;
        public static int ambient_group_appearance = 2131361823;

        public static int ambient_group_cards = 2131361824;
        public static int ambient_group_effects = 2131361825;
        public static int ambient_group_manage = 2131361826;
        public static int ambient_group_weather = 2131361827;

        public static int ambient_intensity = 2131361828;
        public static int ambient_intensity_balanced = 2131361829;
        public static int ambient_intensity_soft = 2131361830;
        public static int ambient_intensity_vivid = 2131361831;

        public static int ambient_monsoon = 2131361832;
        public static int ambient_open_weather = 2131361833;
        public static int ambient_open_weather_summary = 2131361834;
        public static int ambient_preset_blizzard = 2131361835;

        public static int ambient_preset_breezy = 2131361836;
        public static int ambient_preset_downpour = 2131361837;
        public static int ambient_preset_drizzle = 2131361838;

        public static int ambient_preset_flurry = 2131361839;
        public static int ambient_preset_fog = 2131361840;
        public static int ambient_preset_frost = 2131361841;
        public static int ambient_preset_gale = 2131361842;
        public static int ambient_preset_garden = 2131361843;
        public static int ambient_preset_glass_auto = 2131361844;

        public static int ambient_preset_gusty = 2131361845;
        public static int ambient_preset_heavy_snow = 2131361846;

        public static int ambient_preset_light_wind = 2131361847;
        public static int ambient_preset_pair = 2131361848;
        public static int ambient_preset_petals = 2131361849;
        public static int ambient_preset_shower = 2131361850;

        public static int ambient_preset_snowfall = 2131361851;
        public static int ambient_preset_sparse = 2131361852;
        public static int ambient_preset_storm = 2131361853;
        public static int ambient_preset_swarm = 2131361854;

        public static int ambient_qq_group = 2131361855;
        public static int ambient_qq_group_summary = 2131361856;
        public static int ambient_restore = 2131361857;
        public static int ambient_restore_defaults = 2131361858;
        public static int ambient_restore_summary = 2131361859;

        public static int ambient_scene = 2131361860;
        public static int ambient_telegram_group = 2131361861;
        public static int ambient_telegram_group_summary = 2131361862;

        public static int ambient_version_value = 2131361863;
        public static int ambient_wallpaper_applied = 2131361864;
        public static int ambient_wallpaper_daynight = 2131361865;

        public static int ambient_wallpaper_description = 2131361866;
        public static int ambient_wallpaper_desktop = 2131361867;
        public static int ambient_wallpaper_desktop_group = 2131361868;
        public static int ambient_wallpaper_desktop_setup = 2131361869;

        public static int ambient_wallpaper_desktop_setup_summary = 2131361870;
        public static int ambient_wallpaper_desktop_summary = 2131361871;
        public static int ambient_wallpaper_dim = 2131361872;
        public static int ambient_wallpaper_entry_summary = 2131361873;

        public static int ambient_wallpaper_fixed_effect = 2131361874;
        public static int ambient_wallpaper_fixed_effect_none = 2131361875;
        public static int ambient_wallpaper_fps = 2131361876;
        public static int ambient_wallpaper_fps_15 = 2131361877;

        public static int ambient_wallpaper_fps_30 = 2131361878;
        public static int ambient_wallpaper_fps_60 = 2131361879;
        public static int ambient_wallpaper_group = 2131361880;
        public static int ambient_wallpaper_independent = 2131361881;

        public static int ambient_wallpaper_independent_summary = 2131361882;
        public static int ambient_wallpaper_motion_group = 2131361883;
        public static int ambient_wallpaper_power = 2131361884;

        public static int ambient_wallpaper_power_summary = 2131361885;
        public static int ambient_wallpaper_preview = 2131361886;
        public static int ambient_wallpaper_preview_summary = 2131361887;

        public static int ambient_wallpaper_reset_summary = 2131361888;
        public static int ambient_wallpaper_static = 2131361889;
        public static int ambient_wallpaper_static_summary = 2131361890;

        public static int ambient_wallpaper_tilt = 2131361891;
        public static int ambient_wallpaper_tilt_summary = 2131361892;
        public static int ambient_wallpaper_title = 2131361893;

        public static int ambient_wallpaper_touch = 2131361894;
        public static int ambient_wallpaper_touch_summary = 2131361895;

        public static int ambient_wallpaper_unavailable = 2131361896;
        public static int ambient_wallpaper_weather_summary = 2131361897;

        public static int ambient_wallpaper_weather_synced = 2131361898;
        public static int ambient_wallpaper_weather_waiting = 2131361899;
        public static int ambient_weather_details = 2131361900;
        public static int ambient_weather_details_glass = 2131361901;

        public static int ambient_weather_details_glass_summary = 2131361902;
        public static int ambient_weather_details_summary = 2131361903;
        public static int ambient_weather_layout = 2131361904;

        public static int ambient_weather_layout_summary = 2131361905;
        public static int ambient_weather_metric_glass = 2131361906;

        public static int ambient_weather_metric_glass_summary = 2131361907;
        public static int ambient_weather_unavailable = 2131361908;
        public static int ambient_winter = 2131361909;
        public static int app_name = 2131361913;
        public static int xposed_description = 2131361943;
        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131427328;
        private style() {
        }
    }

    public static final class xml {
        public static int ambient_wallpaper = 2131558400;
        private xml() {
        }
    }
}
