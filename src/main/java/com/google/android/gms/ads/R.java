package com.google.android.gms.ads;

public final class R
{
    public static final class attr
    {
        public static final int adSize = 2130772044;
        public static final int adSizes = 2130772045;
        public static final int adUnitId = 2130772046;

        public static final int circleCrop = 2130772230;
        public static final int imageAspectRatio = 2130772229;
        public static final int imageAspectRatioAdjust = 2130772228;
    }

    public static final class color
    {
        public static final int common_action_bar_splitter = 2131558452;

        public static final int common_signin_btn_dark_text_default = 2131558453;
        public static final int common_signin_btn_dark_text_disabled = 2131558454;
        public static final int common_signin_btn_dark_text_focused = 2131558455;
        public static final int common_signin_btn_dark_text_pressed = 2131558456;

        public static final int common_signin_btn_default_background = 2131558457;

        public static final int common_signin_btn_light_text_default = 2131558458;

        public static final int common_signin_btn_light_text_disabled = 2131558459;

        public static final int common_signin_btn_light_text_focused = 2131558460;
        public static final int common_signin_btn_light_text_pressed = 2131558461;


        public static final int common_signin_btn_text_dark = 2131558719;
        public static final int common_signin_btn_text_light = 2131558720;
    }

    public static final class drawable
    {
        public static final int common_full_open_on_phone = 2130837605;
        public static final int common_ic_googleplayservices = 2130837606;
        public static final int common_signin_btn_icon_dark = 2130837607;
        public static final int common_signin_btn_icon_disabled_dark = 2130837608;
        public static final int common_signin_btn_icon_focus_dark = 2130837612;
        public static final int common_signin_btn_icon_disabled_focus_dark = 2130837609;
        public static final int common_signin_btn_icon_normal_dark = 2130837615;
        public static final int common_signin_btn_icon_pressed_dark = 2130837617;

        public static final int common_signin_btn_icon_light = 2130837614;
        public static final int common_signin_btn_icon_disabled_light = 2130837611;
        public static final int common_signin_btn_icon_focus_light = 2130837613;
        public static final int common_signin_btn_icon_disabled_focus_light = 2130837610;
        public static final int common_signin_btn_icon_normal_light = 2130837616;
        public static final int common_signin_btn_icon_pressed_light = 2130837618;

        public static final int common_signin_btn_text_dark = 2130837619;
        public static final int common_signin_btn_text_disabled_dark = 2130837620;
        public static final int common_signin_btn_text_focus_dark = 2130837624;
        public static final int common_signin_btn_text_disabled_focus_dark = 2130837621;
        public static final int common_signin_btn_text_normal_dark = 2130837627;
        public static final int common_signin_btn_text_pressed_dark = 2130837629;

        public static final int common_signin_btn_text_light = 2130837626;
        public static final int common_signin_btn_text_disabled_light = 2130837623;
        public static final int common_signin_btn_text_focus_light = 2130837625;
        public static final int common_signin_btn_text_disabled_focus_light = 2130837622;
        public static final int common_signin_btn_text_normal_light = 2130837628;
        public static final int common_signin_btn_text_pressed_light = 2130837630;
    }

    public static final class id
    {
        public static final int adjust_height = 2131623988;
        public static final int adjust_width = 2131623989;
        public static final int match_parent = 2131623950;

        public static final int wrap_content = 2131623951;
        public static final int none = 2131623957;
        public static final int normal = 2131623953;
    }

    public static final class integer
    {
        public static final int google_play_services_version = 2131492870;
    }

    public static final class raw
    {
        public static final int gtm_analytics = 2131165184;
    }

    public static final class string
    {
        public static final int accept = 2131230869;
        public static final int auth_google_play_services_client_facebook_display_name = 2131230875;
        public static final int auth_google_play_services_client_google_display_name = 2131230876;
        public static final int common_android_wear_notification_needs_update_text = 2131230739;
        public static final int common_android_wear_update_text = 2131230740;
        public static final int common_android_wear_update_title = 2131230741;
        public static final int common_google_play_services_api_unavailable_text = 2131230742;
        public static final int common_google_play_services_enable_button = 2131230743;
        public static final int common_google_play_services_enable_text = 2131230744;
        public static final int common_google_play_services_enable_title = 2131230745;
        public static final int common_google_play_services_error_notification_requested_by_msg = 2131230746;
        public static final int common_google_play_services_install_button = 2131230747;
        public static final int common_google_play_services_install_text_phone = 2131230748;
        public static final int common_google_play_services_install_text_tablet = 2131230749;
        public static final int common_google_play_services_install_title = 2131230750;
        public static final int common_google_play_services_invalid_account_text = 2131230751;
        public static final int common_google_play_services_invalid_account_title = 2131230752;
        public static final int common_google_play_services_needs_enabling_title = 2131230753;
        public static final int common_google_play_services_network_error_text = 2131230754;
        public static final int common_google_play_services_network_error_title = 2131230755;
        public static final int common_google_play_services_notification_needs_update_title = 2131230756;
        public static final int common_google_play_services_notification_ticker = 2131230757;
        public static final int common_google_play_services_sign_in_failed_text = 2131230758;
        public static final int common_google_play_services_sign_in_failed_title = 2131230759;
        public static final int common_google_play_services_unknown_issue = 2131230760;
        public static final int common_google_play_services_unsupported_text = 2131230761;
        public static final int common_google_play_services_unsupported_title = 2131230762;
        public static final int common_google_play_services_update_button = 2131230763;
        public static final int common_google_play_services_update_text = 2131230764;
        public static final int common_google_play_services_update_title = 2131230765;
        public static final int common_google_play_services_updating_text = 2131230766;
        public static final int common_google_play_services_updating_title = 2131230767;
        public static final int common_open_on_phone = 2131230768;
        public static final int common_signin_button_text = 2131230881;
        public static final int common_signin_button_text_long = 2131230882;

        public static final int create_calendar_message = 2131230884;
        public static final int create_calendar_title = 2131230885;
        public static final int decline = 2131230886;

        public static final int store_picture_message = 2131230902;
        public static final int store_picture_title = 2131230903;
    }

    public static final class style
    {
        public static final int Theme_IAPTheme = 2131427602;
    }

    public static final class styleable
    {
        public static final int[] AdsAttrs = {2130772044, 2130772045, 2130772046};
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;

        public static final int[] LoadingImageView = {2130772228, 2130772229, 2130772230};
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;

    }
}
