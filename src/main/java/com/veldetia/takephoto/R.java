package com.veldetia.takephoto;

public final class R {

    public static final class attr {
        public static final int border_width = 2130771968;
        public static final int border_color = 2130771969;
        public static final int corner_radius = 2130771970;
        public static final int mutate_background = 2130771971;
        public static final int oval = 2130771972;
        public static final int ratio = 2130771973;
    }

    public static final class styleable {
        public static final int[] CircleImageView = { R.attr.border_width, R.attr.border_color };
        public static final int CircleImageView_border_width = 0;
        public static final int CircleImageView_border_color = 1;

        public static final int[] RatioViewPager = { R.attr.ratio };
        public static final int RatioViewPager_ratio = 0;

        public static final int[] RoundedImageView = {
            16843037, // android:scaleType
            R.attr.corner_radius,
            R.attr.mutate_background,
            R.attr.oval
        };
        public static final int RoundedImageView_android_scaleType = 0;
        public static final int RoundedImageView_corner_radius = 1;
        public static final int RoundedImageView_mutate_background = 2;
        public static final int RoundedImageView_oval = 3;
    }

    public static final class string {
        public static final int app_name = 2131230720;
        public static final int NETWORK_NOT_CONNECTED = 2131230721;
        public static final int SERVER_ERROR = 2131230722;
        public static final int DATA_LOAD_ERROR = 2131230723;
        public static final int DATA_REACH_LAST = 2131230724;
        public static final int load_local_photo_error = 2131230806;
        public static final int copy_success = 2131230734;
        public static final int tb_munion_tip_download_prefix = 2131230735;
        // umeng_common_* strings
        public static final int umeng_common_action_info_exist = 2131230736;
        public static final int umeng_common_action_cancel = 2131230740;
        public static final int umeng_common_action_continue = 2131230739;
        public static final int umeng_common_action_pause = 2131230738;
        public static final int umeng_common_info_interrupt = 2131230737;
        public static final int umeng_common_download_notification_prefix = 2131230741;
        public static final int umeng_common_pause_notification_prefix = 2131230742;
        public static final int umeng_common_start_download_notification = 2131230743;
        public static final int umeng_common_start_patch_notification = 2131230744;
        public static final int umeng_common_network_break_alert = 2131230745;
        public static final int umeng_common_download_failed = 2131230746;
        public static final int umeng_common_download_finish = 2131230747;
        public static final int umeng_common_patch_finish = 2131230748;
        public static final int umeng_common_silent_download_finish = 2131230749;
        public static final int umeng_common_icon = 2131230750;
        // umeng_fb_* strings
        public static final int umeng_fb_contact_info_hint = 2131230751;
        public static final int umeng_fb_back = 2131230752;
        public static final int umeng_fb_title = 2131230753;
        public static final int umeng_fb_write_contact_title = 2131230754;
        public static final int umeng_fb_change_contact_title = 2131230755;
        public static final int umeng_fb_contact_info = 2131230756;
        public static final int umeng_fb_send = 2131230757;
        public static final int umeng_fb_reply_content_default = 2131230758;
        public static final int umeng_fb_notification_ticker_text = 2131230759;
        public static final int umeng_fb_notification_content_formatter_single_msg = 2131230760;
        public static final int umeng_fb_notification_content_formatter_multiple_msg = 2131230761;
        public static final int umeng_fb_feedback = 2131230762;
        public static final int umeng_fb_contact_save = 2131230763;
        public static final int umeng_fb_time_right_now = 2131230764;
        public static final int umeng_fb_time_minutes_ago = 2131230765;
        public static final int umeng_fb_time_this_year_format = 2131230766;
        public static final int umeng_fb_time_pre_year_format = 2131230767;
        public static final int umeng_fb_contact_qq = 2131230768;
        public static final int umeng_fb_contact_email = 2131230769;
        public static final int umeng_fb_contact_phone = 2131230770;
        public static final int umeng_fb_contact_other = 2131230771;
        public static final int umeng_fb_send_fail = 2131230772;
        public static final int umeng_fb_sending = 2131230773;
        public static final int umeng_fb_contact_key_qq = 2131230774;
        public static final int umeng_fb_contact_key_email = 2131230775;
        public static final int umeng_fb_contact_key_phone = 2131230776;
        public static final int umeng_fb_contact_key_other = 2131230777;
        public static final int umeng_fb_press_speech = 2131230778;
        public static final int umeng_fb_release_send = 2131230779;
        public static final int umeng_fb_release_cancel = 2131230780;
        public static final int umeng_fb_slide_up_cancel = 2131230781;
        public static final int umeng_fb_record_time_short = 2131230782;
        public static final int umeng_fb_count_down = 2131230783;
        public static final int umeng_fb_record_fail = 2131230784;
        public static final int umeng_fb_no_record_permission = 2131230785;
        public static final int umeng_fb_please_select_picture = 2131230786;
        public static final int umeng_fb_questions_question = 2131230787;
        public static final int umeng_fb_questions_anwser = 2131230788;
        public static final int UMBreak_Network = 2131230789;
        public static final int UMNewVersion = 2131230791;
        public static final int UMUpdateTitle = 2131230790;
        public static final int UMUpdateContent = 2131230792;
        public static final int UMTargetSize = 2131230794;
        public static final int UMUpdateSize = 2131230793;
        public static final int UMGprsCondition = 2131230795;
        public static final int UMUpdateNow = 2131230796;
        public static final int UMUpdateCheck = 2131230802;
        public static final int UMDialog_InstallAPK = 2131230801;
        public static final int UMAppUpdate = 2131230797;
        public static final int UMIgnore = 2131230799;
        public static final int UMNotNow = 2131230798;
        public static final int UMToast_IsUpdating = 2131230800;
        public static final int dialog_close = 2131230727;
        public static final int DATA_EMPTY = 2131230725;
        public static final int DATA_NO_UPDATE = 2131230726;
        public static final int loading_message = 2131230729;
        public static final int loading_button = 2131230732;
        public static final int error_message = 2131230730;
        public static final int error_button = 2131230733;
        public static final int empty_message = 2131230728;
        public static final int empty_button = 2131230731;
        public static final int task_photo = 2131230803;
        public static final int select_from_album = 2131230804;
        public static final int cancel = 2131230805;
    }

    public static final class anim {
        public static final int in_from_left = 2130968578;
        public static final int out_to_right = 2130968581;
        public static final int push_left_in = 2130968584;
        public static final int push_left_out = 2130968585;
        public static final int push_right_in = 2130968586;
        public static final int push_right_out = 2130968587;
        public static final int push_bottom_in = 2130968582;
        public static final int push_bottom_out = 2130968583;
        public static final int umeng_fb_dialog_enter_anim = 2130968589;
        public static final int umeng_fb_dialog_exit_anim = 2130968590;
        public static final int umeng_fb_audio_play_anim = 2130968588;
        public static final int in_from_right = 2130968579;
        public static final int out_to_left = 2130968580;
    }

    public static final class drawable {
        public static final int icon = 2130837622;
        public static final int menu_icon = 2130837636;
        public static final int progress_loading = 2130837650;
        public static final int shape_crop_mask_focus = 2130837669;
        public static final int loading_failed = 2130837630;
        public static final int loading = 2130837629;
        public static final int max_global_default_failed = 2130837635;
        public static final int small_global_default_failed = 2130837671;
        public static final int selector_crop_btn_mask = 2130837668;
        public static final int actionbar_back_selector = 2130837504;
        public static final int banner_back = 2130837506;
        public static final int banner_back_ = 2130837507;
        public static final int banner_operate_ = 2130837508;
        public static final int btn_turn_right = 2130837520;
        public static final int button_back_selector = 2130837524;
        public static final int button_banner_back = 2130837525;
        public static final int button_operate_selector = 2130837529;
        public static final int global_avatar = 2130837555;
        public static final int global_back_d = 2130837556;
        public static final int global_back_p = 2130837557;
        public static final int global_common_avater_default = 2130837568;
        public static final int global_empty_progress = 2130837578;
        public static final int global_popup_operate_bg = 2130837582;
        public static final int ic_empty = 2130837619;
        public static final int ic_launcher = 2130837620;
        public static final int ic_loading = 2130837621;
        public static final int icon_zoom_in = 2130837625;
        public static final int icon_zoom_out = 2130837626;
        public static final int sdl_background = 2130837659;
        public static final int sdl_background_dark = 2130837660;
        public static final int sdl_background_light = 2130837661;
        public static final int sdl_button = 2130837662;
        public static final int sdl_button_normal = 2130837663;
        public static final int sdl_button_pressed = 2130837664;
        public static final int sdl_list = 2130837665;
        public static final int sdl_list_normal = 2130837666;
        public static final int sdl_list_pressed = 2130837667;
        public static final int tb_munion_icon = 2130837675;
        public static final int tb_munion_item_selector = 2130837676;
        public static final int umeng_common_gradient_green = 2130837684;
        public static final int umeng_common_gradient_orange = 2130837685;
        public static final int umeng_common_gradient_red = 2130837686;
        public static final int umeng_fb_action_replay = 2130837687;
        public static final int umeng_fb_arrow_right = 2130837688;
        public static final int umeng_fb_audio_dialog_cancel = 2130837689;
        public static final int umeng_fb_audio_dialog_content = 2130837690;
        public static final int umeng_fb_audio_play_01 = 2130837691;
        public static final int umeng_fb_audio_play_02 = 2130837692;
        public static final int umeng_fb_audio_play_03 = 2130837693;
        public static final int umeng_fb_audio_play_bg = 2130837694;
        public static final int umeng_fb_help_tab_bg = 2130837695;
        public static final int umeng_fb_keyboard = 2130837696;
        public static final int umeng_fb_plus = 2130837697;
        public static final int umeng_fb_record = 2130837698;
        public static final int umeng_fb_round_white_bg = 2130837699;
        public static final int umeng_update_btn_check_off_focused_holo_light = 2130837700;
        public static final int umeng_update_btn_check_off_holo_light = 2130837701;
        public static final int umeng_update_btn_check_off_pressed_holo_light = 2130837702;
        public static final int umeng_update_btn_check_on_focused_holo_light = 2130837703;
        public static final int umeng_update_btn_check_on_holo_light = 2130837704;
        public static final int umeng_update_btn_check_on_pressed_holo_light = 2130837705;
        public static final int umeng_update_button_cancel_bg_focused = 2130837706;
        public static final int umeng_update_button_cancel_bg_normal = 2130837707;
        public static final int umeng_update_button_cancel_bg_selector = 2130837708;
        public static final int umeng_update_button_cancel_bg_tap = 2130837709;
        public static final int umeng_update_button_check_selector = 2130837710;
        public static final int umeng_update_button_close_bg_selector = 2130837711;
        public static final int umeng_update_button_ok_bg_focused = 2130837712;
        public static final int umeng_update_button_ok_bg_normal = 2130837713;
        public static final int umeng_update_button_ok_bg_selector = 2130837714;
        public static final int umeng_update_button_ok_bg_tap = 2130837715;
        public static final int umeng_update_close_bg_normal = 2130837716;
        public static final int umeng_update_close_bg_tap = 2130837717;
        public static final int umeng_update_dialog_bg = 2130837718;
        public static final int umeng_update_title_bg = 2130837719;
        public static final int umeng_update_wifi_disable = 2130837720;
    }

    public static final class layout {
        public static final int activity_photo_crop = 2130903042;
        public static final int activity_sel_pic_popup = 2130903043;
        public static final int activity_webview = 2130903044;
        public static final int dialog_part_person_input = 2130903046;
        public static final int global_banner_back = 2130903049;
        public static final int global_banner_back_operate = 2130903050;
        public static final int loading = 2130903061;
        public static final int overscroll_list_footer = 2130903073;
        public static final int overscroll_list_header = 2130903074;
        public static final int sdl_datepicker = 2130903075;
        public static final int sdl_dialog = 2130903076;
        public static final int sdl_list_checkbox_item = 2130903077;
        public static final int sdl_list_item = 2130903078;
        public static final int sdl_progress = 2130903079;
        public static final int sdl_timepicker = 2130903080;
        public static final int tb_munion_aditem = 2130903086;
        public static final int tb_munion_adview = 2130903087;
        public static final int toast = 2130903088;
        public static final int umeng_common_download_notification = 2130903089;
        public static final int umeng_fb_activity_conversation = 2130903090;
        public static final int umeng_fb_activity_help = 2130903091;
        public static final int umeng_fb_audio_dialog = 2130903092;
        public static final int umeng_fb_contact = 2130903093;
        public static final int umeng_fb_contact_spinner = 2130903094;
        public static final int umeng_fb_fragment = 2130903095;
        public static final int umeng_fb_fragment_question = 2130903096;
        public static final int umeng_fb_image_dialog = 2130903097;
        public static final int umeng_fb_input_contact = 2130903098;
        public static final int umeng_fb_input_conversation = 2130903099;
        public static final int umeng_fb_input_conversation_audio = 2130903100;
        public static final int umeng_fb_reply_item_audio = 2130903101;
        public static final int umeng_fb_reply_item_image = 2130903102;
        public static final int umeng_fb_reply_item_text = 2130903103;
        public static final int umeng_fb_welcome_item = 2130903104;
        public static final int umeng_update_dialog = 2130903105;
        public static final int view_empty = 2130903123;
        public static final int view_error = 2130903124;
        public static final int view_loading = 2130903125;
    }

    public static final class color {
        public static final int black = 2131034114;
        public static final int white = 2131034115;
        public static final int red = 2131034116;
        public static final int green = 2131034117;
        public static final int blue = 2131034118;
        public static final int banner_bg = 2131034120;
        public static final int banner_title = 2131034121;
        public static final int crop_btn_click_color = 2131034155;
        public static final int empty_tv = 2131034122;
        public static final int main_bg = 2131034123;
        public static final int main_bg_night = 2131034124;
        public static final int sdl_divider = 2131034127;
        public static final int sdl_pressed = 2131034128;
        public static final int sdl_text_primary = 2131034125;
        public static final int sdl_text_secondary = 2131034126;
        public static final int tb_munion_item_force = 2131034129;
        public static final int toast_bg = 2131034113;
        public static final int toast_text = 2131034112;
        public static final int transparent = 2131034119;
        public static final int umeng_fb_audo_dialog_bg = 2131034135;
        public static final int umeng_fb_background = 2131034137;
        public static final int umeng_fb_gray = 2131034131;
        public static final int umeng_fb_lightblue = 2131034130;
        public static final int umeng_fb_line = 2131034132;
        public static final int umeng_fb_secondary_text_light = 2131034133;
        public static final int umeng_fb_tab_bg_pressed = 2131034136;
        public static final int umeng_fb_white = 2131034134;
    }

    public static final class dimen {
        public static final int grid_1 = 2131099664;
        public static final int grid_2 = 2131099665;
        public static final int grid_3 = 2131099666;
        public static final int grid_4 = 2131099667;
        public static final int grid_5 = 2131099668;
        public static final int grid_6 = 2131099669;
        public static final int grid_7 = 2131099670;
        public static final int grid_8 = 2131099671;
        public static final int grid_9 = 2131099672;
        public static final int grid_10 = 2131099673;
        public static final int grid_11 = 2131099674;
        public static final int grid_12 = 2131099675;
        public static final int grid_13 = 2131099676;
        public static final int grid_14 = 2131099677;
        public static final int grid_15 = 2131099678;
        public static final int grid_16 = 2131099679;
        public static final int grid_17 = 2131099680;
        public static final int grid_18 = 2131099681;
        public static final int grid_20 = 2131099682;
        public static final int grid_26 = 2131099683;
        public static final int grid_27 = 2131099684;
        public static final int grid_28 = 2131099685;
        public static final int grid_43 = 2131099686;
        public static final int grid_44 = 2131099687;
        public static final int grid_45 = 2131099688;
        public static final int grid_46 = 2131099689;
        public static final int grid_55 = 2131099690;
        public static final int grid_57 = 2131099691;
        public static final int grid_58 = 2131099692;
        public static final int grid_90 = 2131099693;
        // text_*_sp
        public static final int text_10_sp = 2131099648;
        public static final int text_11_sp = 2131099649;
        public static final int text_12_sp = 2131099650;
        public static final int text_13_sp = 2131099651;
        public static final int text_14_sp = 2131099652;
        public static final int text_15_sp = 2131099653;
        public static final int text_16_sp = 2131099654;
        public static final int text_17_sp = 2131099655;
        public static final int text_18_sp = 2131099656;
        public static final int text_20_sp = 2131099657;
        public static final int text_21_sp = 2131099658;
        public static final int text_22_sp = 2131099659;
        public static final int text_24_sp = 2131099660;
        public static final int text_32_sp = 2131099661;
        public static final int text_50_sp = 2131099662;
        public static final int overscroll_listview_header_height = 2131099663;
        public static final int umeng_fb_item_content_size = 2131099695;
        public static final int umeng_fb_item_height = 2131099694;
        public static final int umeng_fb_item_line_height = 2131099697;
        public static final int umeng_fb_item_time_size = 2131099696;
        public static final int umeng_fb_normal_size = 2131099700;
        public static final int umeng_fb_record_btn_text_size = 2131099699;
        public static final int umeng_fb_spinner_padding_left = 2131099698;
    }

    public static final class id {
        public static final int rootLayout = 2131361809;
        public static final int banner = 2131361808;
        public static final int btn_layout = 2131361810;
        public static final int rotateBtnRight = 2131361811;
        public static final int zoomoutButton = 2131361812;
        public static final int zoominButton = 2131361813;
        public static final int btn_take_photo = 2131361814;
        public static final int btn_pick_photo = 2131361815;
        public static final int btn_cancel = 2131361816;
        public static final int webview = 2131361817;
        public static final int game_banner = 2131361818;
        public static final int edit = 2131361823;
        public static final int banner_back = 2131361835;
        public static final int state = 2131361836;
        public static final int banner_title = 2131361837;
        public static final int operate = 2131361838;
        // PullToRefresh header/footer
        public static final int pb_loading = 2131361941;
        public static final int tv_refresh = 2131361945;
        public static final int vg_header_container = 2131361944;
        public static final int pb_refreshing = 2131361946;
        public static final int tv_load_more = 2131361942;
        public static final int vg_footer_container = 2131361940;
        public static final int PullToRefreshHeaderView = 2131361943;
        // sdl_* dialog views
        public static final int sdl_scrollview = 2131361949;
        public static final int sdl_title = 2131361948;
        public static final int sdl_datepicker = 2131361947;
        public static final int sdl_message = 2131361950;
        public static final int sdl_custom = 2131361951;
        public static final int sdl_list = 2131361952;
        public static final int sdl_button_divider = 2131361953;
        public static final int sdl_buttons_default = 2131361954;
        public static final int sdl_button_neutral = 2131361955;
        public static final int sdl_button_negative = 2131361956;
        public static final int sdl_button_positive = 2131361957;
        public static final int sdl_buttons_stacked = 2131361958;
        public static final int sdl_button_positive_stacked = 2131361959;
        public static final int sdl_button_negative_stacked = 2131361960;
        public static final int sdl_button_neutral_stacked = 2131361961;
        public static final int sdl_buttons_bottom_space = 2131361962;
        public static final int report_checkbox = 2131361963;
        public static final int sdl_text = 2131361964;
        public static final int sdl_progress = 2131361965;
        public static final int progressbar = 2131361891;
        public static final int progressBar1 = 2131361899;
        public static final int wait_loading = 2131361898;
        public static final int wait_loading_text = 2131361900;
        public static final int try_icon = 2131361893;
        public static final int buttonLoading = 2131362139;
        public static final int textViewMessage = 2131362138;
        // loading/toast/notification
        public static final int progress_frame = 2131361984;
        public static final int loading = 2131361986;
        public static final int promoter_frame = 2131361983;
        public static final int ad_image = 2131361982;
        public static final int status_msg = 2131361985;
        public static final int toast = 2131361987;
        public static final int toast_text = 2131361988;
        public static final int umeng_common_icon_view = 2131361989;
        public static final int umeng_common_notification_controller = 2131361990;
        public static final int umeng_common_rich_notification_continue = 2131361991;
        public static final int umeng_common_rich_notification_cancel = 2131361992;
        public static final int umeng_common_notification = 2131361993;
        public static final int umeng_common_title = 2131361994;
        public static final int umeng_common_progress_text = 2131361995;
        public static final int umeng_common_progress_bar = 2131361996;
        // umeng_fb_* feedback views
        public static final int umeng_fb_container = 2131361997;
        public static final int umeng_fb_help_tabs = 2131361998;
        public static final int umeng_fb_help_pager = 2131361999;
        public static final int umeng_fb_audio_dialog_layout = 2131362000;
        public static final int umeng_fb_audio_dialog_count_down_tv = 2131362001;
        public static final int umeng_fb_audio_dialog_count_tv = 2131362002;
        public static final int umeng_fb_audio_dialog_count_down_tag_tv = 2131362003;
        public static final int fb_reply_item_view_tag = 2131362020;
        public static final int fb_reply_item_view_line = 2131362021;
        public static final int umeng_fb_contact_title = 2131362004;
        public static final int umeng_fb_action_collapse = 2131362005;
        public static final int umeng_fb_spinnerTarget = 2131362006;
        public static final int umeng_fb_send_layout = 2131362007;
        public static final int umeng_fb_swipe_container = 2131362008;
        public static final int umeng_fb_reply_list = 2131362009;
        public static final int umeng_fb_question = 2131362010;
        public static final int umeng_fb_image_detail_imageview = 2131362011;
        public static final int umeng_fb_input_layout = 2131362012;
        public static final int umeng_fb_reply_item_view_tag = 2131362013;
        public static final int umeng_fb_reply_item_view_line = 2131362014;
        public static final int umeng_fb_contact_spinner = 2131362015;
        public static final int umeng_fb_send_btn = 2131362016;
        public static final int umeng_fb_send_content = 2131362017;
        public static final int umeng_fb_plus_btn = 2131362019;
        public static final int umeng_fb_record_tag_btn = 2131362018;
        public static final int umeng_fb_record_btn = 2131362023;
        public static final int umeng_fb_keyboard_tag_btn = 2131362022;
        public static final int umeng_fb_reply_content_layout = 2131362024;
        public static final int umeng_fb_reply_audio_layout = 2131362025;
        public static final int umeng_fb_reply_audio_play_anim = 2131362026;
        public static final int umeng_fb_reply_audio_duration = 2131362027;
        public static final int umeng_fb_reply_date = 2131362028;
        public static final int umeng_fb_resend = 2131362029;
        public static final int umeng_fb_reply_content = 2131362030;
        public static final int umeng_fb_reply_image = 2131362031;
        public static final int umeng_fb_welcome_info = 2131362032;
        // umeng_update_* dialog views
        public static final int umeng_update_frame = 2131362033;
        public static final int umeng_update_wifi_indicator = 2131362034;
        public static final int umeng_update_id_close = 2131362035;
        public static final int umeng_update_content = 2131362036;
        public static final int umeng_update_id_check = 2131362037;
        public static final int umeng_update_id_ok = 2131362038;
        public static final int umeng_update_id_cancel = 2131362039;
        public static final int umeng_update_id_ignore = 2131362040;
    }

    public static final class array {
        public static final int umeng_fb_contact_type_array = 2131296256;
        public static final int umeng_fb_contact_key_array = 2131296257;
        public static final int umeng_fb_tabs_title = 2131296258;
    }

    public static final class style {
        public static final int SDL = 2131165184;
        public static final int SDL_Dialog = 2131165185;
        public static final int SDL_Layout = 2131165186;
        public static final int SDL_Layout_Custom = 2131165187;
        public static final int SDL_Layout_Buttons = 2131165188;
        public static final int SDL_Layout_Buttons_Stacked = 2131165189;
        public static final int SDL_Layout_Progress = 2131165190;
        public static final int SDL_ScrollView = 2131165191;
        public static final int SDL_TextView = 2131165192;
        public static final int SDL_TextView_Title = 2131165193;
        public static final int SDL_TextView_Message = 2131165194;
        public static final int SDL_TextView_Message_Progress = 2131165195;
        public static final int SDL_TextView_ListItem = 2131165196;
        public static final int SDL_Button = 2131165197;
        public static final int SDL_Button_Stacked = 2131165198;
        public static final int SDL_Expander = 2131165199;
        public static final int SDL_Divider = 2131165200;
        public static final int SDL_Space = 2131165201;
        public static final int SDL_Space_ButtonsBottom = 2131165202;
        public static final int SDL_Progress = 2131165203;
        public static final int SDL_DatePicker = 2131165204;
        public static final int SDL_ListView = 2131165205;
        // app styles
        public static final int app_theme = 2131165206;
        public static final int AppBaseTheme = 2131165207;
        public static final int custom_dialog = 2131165208;
        public static final int dialog = 2131165209;
        public static final int banner_wrap = 2131165210;
        public static final int banner_title = 2131165211;
        public static final int banner_operate = 2131165212;
        public static final int clear_progress_dialog = 2131165213;
        public static final int progressBarStyleLarge = 2131165214;
        public static final int umeng_fb_speech_dialog_style = 2131165215;
        public static final int umeng_fb_image_dialog_anim = 2131165216;
    }

}
