package com.solnevik.push.normal;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static final int emui_color_gray_1 = 2131034202;

        public static final int emui_color_gray_10 = 2131034203;

        public static final int emui_color_gray_7 = 2131034204;

        public static final int upsdk_blue_text_007dff = 2131034323;

        public static final int upsdk_category_button_select_pressed = 2131034324;

        public static final int upsdk_white = 2131034325;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int emui_master_body_2 = 2131099787;

        public static final int emui_master_subtitle = 2131099788;

        public static final int margin_l = 2131099802;

        public static final int margin_m = 2131099803;

        public static final int margin_xs = 2131099804;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int stat_sys_third_app_notify = 2131165492;

        public static final int upsdk_btn_emphasis_normal_layer = 2131165536;

        public static final int upsdk_cancel_bg = 2131165537;

        public static final int upsdk_cancel_normal = 2131165538;

        public static final int upsdk_cancel_pressed_bg = 2131165539;

        public static final int upsdk_third_download_bg = 2131165540;

        public static final int upsdk_update_all_button = 2131165541;
    }

    public static final class id {
        private id() {
        }

        public static final int action = 2131296313;

        public static final int allsize_textview = 2131296339;

        public static final int appsize_textview = 2131296344;

        public static final int big_pic = 2131296357;

        public static final int cancel_bg = 2131296373;

        public static final int cancel_imageview = 2131296375;

        public static final int content_layout = 2131296421;

        public static final int content_textview = 2131296422;

        public static final int divider = 2131296450;

        public static final int download_info_progress = 2131296454;

        public static final int hms_message_text = 2131296516;

        public static final int hms_progress_bar = 2131296517;

        public static final int hms_progress_text = 2131296518;

        public static final int icon = 2131296523;

        public static final int line1 = 2131296594;

        public static final int line3 = 2131296595;

        public static final int linear_buttons = 2131296598;

        public static final int linear_icons = 2131296599;

        public static final int name_layout = 2131296661;

        public static final int name_textview = 2131296662;

        public static final int notification_bar_image = 2131296677;

        public static final int notification_large_icon1 = 2131296678;

        public static final int notification_large_icon2 = 2131296679;

        public static final int notification_text = 2131296682;

        public static final int notification_title = 2131296683;

        public static final int push_big_bigtext_defaultView = 2131296714;

        public static final int push_big_bigview_defaultView = 2131296715;

        public static final int push_big_defaultView = 2131296716;

        public static final int push_big_notification = 2131296717;

        public static final int push_big_notification_content = 2131296718;

        public static final int push_big_notification_date = 2131296719;

        public static final int push_big_notification_icon = 2131296720;

        public static final int push_big_notification_icon2 = 2131296721;

        public static final int push_big_notification_title = 2131296722;

        public static final int push_big_pic_default_Content = 2131296723;

        public static final int push_big_text_notification_area = 2131296724;

        public static final int push_pure_bigview_banner = 2131296725;

        public static final int push_pure_bigview_expanded = 2131296726;

        public static final int right_btn = 2131296741;

        public static final int scroll_layout = 2131296784;

        public static final int size_layout = 2131296817;

        public static final int small_btn = 2131296821;

        public static final int smallicon = 2131296822;

        public static final int status_bar_latest_event_content = 2131296857;

        public static final int text = 2131296921;

        public static final int third_app_dl_progress_text = 2131296935;

        public static final int third_app_dl_progressbar = 2131296936;

        public static final int third_app_warn_text = 2131296937;

        public static final int title = 2131296942;

        public static final int upush_notification1 = 2131297098;

        public static final int upush_notification2 = 2131297099;

        public static final int version_layout = 2131297115;

        public static final int version_textview = 2131297116;
    }

    public static final class layout {
        private layout() {
        }

        public static final int hms_download_progress = 2131492971;

        public static final int hwpush_buttons_layout = 2131492972;

        public static final int hwpush_icons_layout = 2131492973;

        public static final int hwpush_layout2 = 2131492974;

        public static final int hwpush_layout4 = 2131492975;

        public static final int hwpush_layout7 = 2131492976;

        public static final int hwpush_layout8 = 2131492977;

        public static final int push_expandable_big_image_notification = 2131493044;

        public static final int push_expandable_big_text_notification = 2131493045;

        public static final int push_pure_pic_notification = 2131493046;

        public static final int upsdk_app_dl_progress_dialog = 2131493074;

        public static final int upsdk_ota_update_view = 2131493075;

        public static final int upush_bar_image_notification = 2131493076;

        public static final int upush_notification = 2131493077;
    }

    public static final class string {
        private string() {
        }

        public static final int hms_abort = 2131689512;

        public static final int hms_abort_message = 2131689513;

        public static final int hms_bindfaildlg_message = 2131689514;

        public static final int hms_bindfaildlg_title = 2131689515;

        public static final int hms_cancel = 2131689516;

        public static final int hms_check_failure = 2131689517;

        public static final int hms_check_no_update = 2131689518;

        public static final int hms_checking = 2131689519;

        public static final int hms_confirm = 2131689520;

        public static final int hms_download_failure = 2131689521;

        public static final int hms_download_no_space = 2131689522;

        public static final int hms_download_retry = 2131689523;

        public static final int hms_downloading = 2131689524;

        public static final int hms_downloading_loading = 2131689525;

        public static final int hms_downloading_new = 2131689526;

        public static final int hms_gamebox_name = 2131689527;

        public static final int hms_install = 2131689528;

        public static final int hms_install_message = 2131689529;

        public static final int hms_push_channel = 2131689530;

        public static final int hms_retry = 2131689531;

        public static final int hms_update = 2131689532;

        public static final int hms_update_message = 2131689533;

        public static final int hms_update_message_new = 2131689534;

        public static final int hms_update_title = 2131689535;

        public static final int upsdk_app_dl_installing = 2131689600;

        public static final int upsdk_app_download_info_new = 2131689601;

        public static final int upsdk_app_size = 2131689602;

        public static final int upsdk_app_version = 2131689603;

        public static final int upsdk_cancel = 2131689604;

        public static final int upsdk_checking_update_prompt = 2131689605;

        public static final int upsdk_choice_update = 2131689606;

        public static final int upsdk_connect_server_fail_prompt_toast = 2131689607;

        public static final int upsdk_detail = 2131689608;

        public static final int upsdk_getting_message_fail_prompt_toast = 2131689609;

        public static final int upsdk_install = 2131689610;

        public static final int upsdk_no_available_network_prompt_toast = 2131689611;

        public static final int upsdk_ota_app_name = 2131689612;

        public static final int upsdk_ota_cancel = 2131689613;

        public static final int upsdk_ota_force_cancel_new = 2131689614;

        public static final int upsdk_ota_notify_updatebtn = 2131689615;

        public static final int upsdk_ota_title = 2131689616;

        public static final int upsdk_storage_utils = 2131689617;

        public static final int upsdk_third_app_dl_cancel_download_prompt_ex = 2131689618;

        public static final int upsdk_third_app_dl_install_failed = 2131689619;

        public static final int upsdk_third_app_dl_sure_cancel_download = 2131689620;

        public static final int upsdk_update_check_no_new_version = 2131689621;

        public static final int upsdk_updating = 2131689622;
    }

    public static final class style {
        private style() {
        }

        public static final int upsdkDlDialog = 2131755725;
    }
}
