package com.solmetro.gd;

public final class R {
    private R() {}

    public static final class anim {
        public static final int fadein = 2130771969;
        public static final int fadeout = 2130771970;

        private anim() {}
    }

    public static final class attr {
        public static final int grayEditTextStyle = 2130903066;
        public static final int transparentEditTextStyle = 2130903086;

        private attr() {}
    }

    public static final class color {
        public static final int bbd_almost_white = 2131034112;
        public static final int bbd_background_grey = 2131034113;
        public static final int bbd_black = 2131034114;
        public static final int bbd_blue = 2131034115;
        public static final int bbd_bottom_splash_gradient_center_color = 2131034116;
        public static final int bbd_bottom_splash_gradient_end_color = 2131034117;
        public static final int bbd_bottom_splash_gradient_start_color = 2131034118;
        public static final int bbd_button_bar_bg_color = 2131034119;
        public static final int bbd_button_bar_text_color = 2131034120;
        public static final int bbd_button_focused_background = 2131034121;
        public static final int bbd_button_green = 2131034122;
        public static final int bbd_button_pressed_background_color = 2131034123;
        public static final int bbd_button_text_color = 2131034124;
        public static final int bbd_button_text_color_disabled = 2131034125;
        public static final int bbd_common_background_color = 2131034126;
        public static final int bbd_dark_blue = 2131034127;
        public static final int bbd_dark_grey = 2131034128;
        public static final int bbd_divider_color = 2131034129;
        public static final int bbd_fingerprint_alert_button_text_color = 2131034130;
        public static final int bbd_fingerprint_alert_content_text_color = 2131034131;
        public static final int bbd_fingerprint_alert_title_text_color = 2131034132;
        public static final int bbd_fingerprint_option_content_text_color = 2131034133;
        public static final int bbd_fingerprint_option_item_text_color = 2131034134;
        public static final int bbd_fingerprint_option_title_text_color = 2131034135;
        public static final int bbd_fingerprint_status_default = 2131034136;
        public static final int bbd_fingerprint_status_error = 2131034137;
        public static final int bbd_fingerprint_status_ok = 2131034138;
        public static final int bbd_gdtextview_textcolor = 2131034139;
        public static final int bbd_grey = 2131034140;
        public static final int bbd_hint_edit_text_color = 2131034141;
        public static final int bbd_horizontal_progressbar_end_color = 2131034142;
        public static final int bbd_horizontal_progressbar_start_color = 2131034143;
        public static final int bbd_light_blue = 2131034144;
        public static final int bbd_light_grey = 2131034145;
        public static final int bbd_link_color = 2131034146;
        public static final int bbd_noc_selection_bg_color = 2131034147;
        public static final int bbd_progress_bar_end_color = 2131034148;
        public static final int bbd_progress_bar_start_color = 2131034149;
        public static final int bbd_text_color_hint = 2131034150;
        public static final int bbd_transparent_black = 2131034151;
        public static final int bbd_very_dark_grey = 2131034152;
        public static final int bbd_very_light_grey = 2131034153;
        public static final int bbd_white = 2131034154;
        public static final int provisioning_gradient_bottom_color_1 = 2131034195;
        public static final int provisioning_gradient_bottom_color_2 = 2131034196;
        public static final int provisioning_gradient_top_color_1 = 2131034197;
        public static final int provisioning_gradient_top_color_2 = 2131034198;

        private color() {}
    }

    public static final class dimen {
        public static final int adv_all_controls_marginLeft = 2131099648;
        public static final int adv_all_controls_marginRight = 2131099649;
        public static final int adv_app_image_height = 2131099650;
        public static final int adv_app_image_marginBottom = 2131099651;
        public static final int adv_app_image_marginTop = 2131099652;
        public static final int adv_app_image_width = 2131099653;
        public static final int adv_app_setup_using_marginLeft = 2131099654;
        public static final int adv_lv_header_marginBottom = 2131099655;
        public static final int adv_lv_header_marginTop = 2131099656;
        public static final int alv_InstrText_layout_marginTop = 2131099657;
        public static final int alv_logo_layout_marginLeft = 2131099658;
        public static final int alv_logo_layout_marginRight = 2131099659;
        public static final int alv_logo_layout_marginTop = 2131099660;
        public static final int easy_activation_elements_container_height = 2131099681;
        public static final int easy_activation_elements_text_size = 2131099682;
        public static final int easy_activation_login_container_top_margin = 2131099683;
        public static final int easy_activation_login_default_margin = 2131099684;
        public static final int easy_activation_login_elements_container_tablets = 2131099685;
        public static final int gd_button_font_size = 2131099686;
        public static final int gd_button_height = 2131099687;
        public static final int gd_button_width = 2131099688;
        public static final int gd_certificate_height = 2131099689;
        public static final int gd_certificate_width = 2131099690;
        public static final int gd_info_dialog_padding = 2131099691;
        public static final int gd_info_dialog_text_vertical_padding = 2131099692;
        public static final int gd_spinner_top_margin = 2131099693;
        public static final int gd_welcome_logo_height = 2131099694;
        public static final int gd_welcome_logo_width = 2131099695;

        private dimen() {}
    }

    public static final class drawable {
        public static final int bbd_button_bg = 2131165191;
        public static final int bbd_button_pressed_background = 2131165192;
        public static final int bbd_gtwear_green_button_background_selector = 2131165193;
        public static final int bbd_gtwear_grey_button_background_selector = 2131165194;
        public static final int bbd_logo = 2131165195;
        public static final int bbd_logo_phone = 2131165196;
        public static final int bbd_logo_tablet = 2131165197;
        public static final int bbd_text_view_background_selector = 2131165198;
        public static final int com_bbd_default_logo = 2131165220;
        public static final int cp_notification_icon = 2131165221;
        public static final int gd_activation_start_background = 2131165271;
        public static final int gd_back = 2131165272;
        public static final int gd_bottom_splash_gradient = 2131165273;
        public static final int gd_certificate = 2131165274;
        public static final int gd_check_white = 2131165275;
        public static final int gd_edit_text_color_background = 2131165276;
        public static final int gd_edit_text_gray_background = 2131165277;
        public static final int gd_edit_text_red_background = 2131165278;
        public static final int gd_fingerprint_background_default = 2131165279;
        public static final int gd_fingerprint_background_error = 2131165280;
        public static final int gd_fingerprint_background_ok = 2131165281;
        public static final int gd_fingerprint_white = 2131165282;
        public static final int gd_forward_arrow_white = 2131165283;
        public static final int gd_gtwear_confirmation = 2131165284;
        public static final int gd_icon_splash_lock = 2131165285;
        public static final int gd_permission_number_background = 2131165286;
        public static final int gd_priority_high_white = 2131165287;
        public static final int gd_progress_bar = 2131165288;
        public static final int gd_progress_bar_horizontal = 2131165289;
        public static final int gd_progress_bar_horizontal_in_progress = 2131165290;
        public static final int gd_progress_bar_horizontal_rectangle = 2131165291;
        public static final int gd_progress_bar_horizontal_rectangle_in_progress = 2131165292;
        public static final int gd_provisioning_gradient_bottom = 2131165293;
        public static final int gd_provisioning_gradient_top = 2131165294;
        public static final int gd_ui_shape_edittext_general = 2131165295;
        public static final int help = 2131165298;
        public static final int progress_bar_inner = 2131165382;
        public static final int progress_bar_outer = 2131165383;
        public static final int secured_bbd_logo_phone = 2131165416;

        private drawable() {}
    }

    public static final class id {
        public static final int COM_GOOD_GD_ACTIVATE_FINGERPRINT_VIEW_BACK = 2131230723;
        public static final int COM_GOOD_GD_ACTIVATE_FINGERPRINT_VIEW_TEXT = 2131230724;
        public static final int COM_GOOD_GD_ACTIVATE_FINGERPRINT_VIEW_TITLE = 2131230725;
        public static final int COM_GOOD_GD_ADDITIONAL_BUTTON = 2131230726;
        public static final int COM_GOOD_GD_BIG_MARGIN = 2131230727;
        public static final int COM_GOOD_GD_BLOCK_VIEW_CUSTOM_MESSAGE_VIEW = 2131230728;
        public static final int COM_GOOD_GD_BLOCK_VIEW_MESSAGE_VIEW = 2131230729;
        public static final int COM_GOOD_GD_BLOCK_VIEW_PROGRESSBAR = 2131230730;
        public static final int COM_GOOD_GD_BLOCK_VIEW_TITLE_VIEW = 2131230731;
        public static final int COM_GOOD_GD_BOTTOM_DIVIDER = 2131230732;
        public static final int COM_GOOD_GD_BOTTOM_GRADIENT = 2131230733;
        public static final int COM_GOOD_GD_BOTTOM_LINE = 2131230734;
        public static final int COM_GOOD_GD_CENTER_DIVIDER = 2131230735;
        public static final int COM_GOOD_GD_EPROV_ACCESS_BUTTON = 2131230736;
        public static final int COM_GOOD_GD_EPROV_EMAIL_FIELD = 2131230737;
        public static final int COM_GOOD_GD_EPROV_PIN_FIELD = 2131230738;
        public static final int COM_GOOD_GD_EPROV_SET_PWD_DLG_CONFIRM_PWD_EDIT = 2131230739;
        public static final int COM_GOOD_GD_EPROV_SET_PWD_DLG_NEW_PWD_EDIT = 2131230740;
        public static final int COM_GOOD_GD_EPROV_SET_PWD_DLG_OLD_PWD_EDIT = 2131230741;
        public static final int COM_GOOD_GD_GDE_NOC_SELECTION_VIEW_CANCEL_BUTTON = 2131230742;
        public static final int COM_GOOD_GD_GDE_NOC_SELECTION_VIEW_OK_BUTTON = 2131230743;
        public static final int COM_GOOD_GD_GDE_PROVISION_VIEW_CANCEL_BUTTON = 2131230744;
        public static final int COM_GOOD_GD_HEADER = 2131230745;
        public static final int COM_GOOD_GD_LOGIN_VIEW_PASSWORD_FIELD = 2131230746;
        public static final int COM_GOOD_GD_LOGIN_VIEW_TEXT_FIELD = 2131230747;
        public static final int COM_GOOD_GD_NO_PASSWORD_FIELD = 2131230748;
        public static final int COM_GOOD_GD_OK_BUTTON = 2131230749;
        public static final int COM_GOOD_GD_PASSWORD_REQUIRED_TEXT = 2131230750;
        public static final int COM_GOOD_GD_PKCS_PASSSWORD_ACCESS_BUTTON = 2131230751;
        public static final int COM_GOOD_GD_PKCS_PASSSWORD_LATER_BUTTON = 2131230752;
        public static final int COM_GOOD_GD_PKCS_PASSSWORD_MESSAGE = 2131230753;
        public static final int COM_GOOD_GD_PKCS_PASSSWORD_VIEW_PASSWORD_FIELD = 2131230754;
        public static final int COM_GOOD_GD_PROGRESS_SCROLL_VIEW = 2131230755;
        public static final int COM_GOOD_GD_PROVISION_STEPS = 2131230756;
        public static final int COM_GOOD_GD_SMALL_MARGIN = 2131230757;
        public static final int COM_GOOD_GD_TOP_DIVIDER = 2131230758;
        public static final int COM_GOOD_GD_TOP_GRADIENT = 2131230759;
        public static final int LLayoutOkCancelButtons = 2131230927;
        public static final int List = 2131230930;
        public static final int activationKeyLink = 2131230949;
        public static final int appLogo = 2131230952;
        public static final int app_name = 2131230953;
        public static final int app_title = 2131230954;
        public static final int bbd_activate_fingerprint_view_UI = 2131230970;
        public static final int bbd_activation_delegate_view_UI = 2131230971;
        public static final int bbd_activation_login_view_UI = 2131230972;
        public static final int bbd_alignment_layout1 = 2131230973;
        public static final int bbd_alignment_layout2 = 2131230974;
        public static final int bbd_alignment_layout3 = 2131230975;
        public static final int bbd_alignment_layout4 = 2131230976;
        public static final int bbd_base_header = 2131230977;
        public static final int bbd_block_view_UI = 2131230978;
        public static final int bbd_bottom_line = 2131230979;
        public static final int bbd_btn_cancel_upload_logs = 2131230980;
        public static final int bbd_btn_change_upload_logs_state = 2131230981;
        public static final int bbd_button_bar = 2131230982;
        public static final int bbd_common_header = 2131230983;
        public static final int bbd_disclaimer_scroll_view = 2131230984;
        public static final int bbd_disclaimer_view_UI = 2131230985;
        public static final int bbd_fingerprint_container_UI = 2131230986;
        public static final int bbd_header_base = 2131230987;
        public static final int bbd_header_base_progressBar = 2131230988;
        public static final int bbd_identity_sharing_view_UI = 2131230989;
        public static final int bbd_layout_bottom_line = 2131230990;
        public static final int bbd_learn_more_view_UI = 2131230991;
        public static final int bbd_lock_view_UI = 2131230992;
        public static final int bbd_login_view_UI = 2131230993;
        public static final int bbd_logs_upload_view_UI = 2131230994;
        public static final int bbd_mtd_block_view_UI = 2131230995;
        public static final int bbd_mtd_disclaimer_view_UI = 2131230996;
        public static final int bbd_nopassword_notification_view_UI = 2131230997;
        public static final int bbd_pkcs_password_view_UI = 2131230998;
        public static final int bbd_progress_uploading_logs = 2131230999;
        public static final int bbd_reauth_header = 2131231000;
        public static final int bbd_reauth_login_view_UI = 2131231001;
        public static final int bbd_runtimepermissions_introfragment_UI = 2131231002;
        public static final int bbd_set_password_view_UI = 2131231003;
        public static final int bbd_tv_bytes_progress = 2131231004;
        public static final int bbd_tv_log_uploader_status = 2131231005;
        public static final int bbd_tv_network_status = 2131231006;
        public static final int bbd_tv_percent_progress = 2131231007;
        public static final int bbd_warning_view_UI = 2131231008;
        public static final int bbd_welcome_view_UI = 2131231009;
        public static final int bbde_noc_selection_view_UI = 2131231010;
        public static final int bbde_provision_progress_view_UI = 2131231011;
        public static final int bbde_provision_view_UI = 2131231012;
        public static final int btnCancel = 2131231016;
        public static final int btnOk = 2131231017;
        public static final int button_layout = 2131231018;
        public static final int cancel_button = 2131231021;
        public static final int clientAppLayout = 2131231035;
        public static final int container = 2131231039;
        public static final int content = 2131231040;
        public static final int details = 2131231052;
        public static final int dialog_content = 2131231053;
        public static final int dialog_header = 2131231054;
        public static final int editTextForPin1 = 2131231057;
        public static final int editTextForPin2 = 2131231058;
        public static final int editTextForPin3 = 2131231059;
        public static final int fingerprint_icon = 2131231104;
        public static final int fingerprint_icon_background = 2131231105;
        public static final int fingerprint_icon_frame = 2131231106;
        public static final int fingerprint_icon_text = 2131231107;
        public static final int fingerprint_message = 2131231108;
        public static final int fingerprint_text = 2131231109;
        public static final int fingerprint_title = 2131231110;
        public static final int gd_app_logo = 2131231119;
        public static final int gd_application_name = 2131231120;
        public static final int gd_application_unlock_message = 2131231121;
        public static final int gd_application_unlock_title = 2131231122;
        public static final int gd_bac_dim_layout = 2131231123;
        public static final int gd_bottom_border = 2131231124;
        public static final int gd_bottom_line = 2131231125;
        public static final int gd_bottom_line_action_label = 2131231126;
        public static final int gd_bottom_margin = 2131231127;
        public static final int gd_cancel_button1 = 2131231128;
        public static final int gd_center_view = 2131231129;
        public static final int gd_disclaimer_text = 2131231130;
        public static final int gd_done_button = 2131231131;
        public static final int gd_easy_activation_help = 2131231132;
        public static final int gd_error_retry = 2131231133;
        public static final int gd_gtwear_activation_base = 2131231134;
        public static final int gd_gtwear_activation_button1 = 2131231135;
        public static final int gd_gtwear_activation_button2 = 2131231136;
        public static final int gd_gtwear_activation_button_bar = 2131231137;
        public static final int gd_gtwear_activation_in_progress_body = 2131231138;
        public static final int gd_gtwear_activation_progressBar = 2131231139;
        public static final int gd_gtwear_activation_setup_body = 2131231140;
        public static final int gd_gtwear_activation_title_text = 2131231141;
        public static final int gd_gtwear_button_correct = 2131231142;
        public static final int gd_gtwear_button_wrong = 2131231143;
        public static final int gd_gtwear_error_body = 2131231144;
        public static final int gd_gtwear_validation_body1 = 2131231145;
        public static final int gd_gtwear_validation_body2 = 2131231146;
        public static final int gd_gtwear_verification_code_textview = 2131231147;
        public static final int gd_header_base_title_text = 2131231148;
        public static final int gd_help = 2131231149;
        public static final int gd_learn_more_details = 2131231150;
        public static final int gd_learn_more_title = 2131231151;
        public static final int gd_lock_icon = 2131231152;
        public static final int gd_mdm_activation_button = 2131231153;
        public static final int gd_mtd_disclaimer_heading_text = 2131231154;
        public static final int gd_mtd_disclaimer_text = 2131231155;
        public static final int gd_ok_button = 2131231156;
        public static final int gd_ok_button2 = 2131231157;
        public static final int gd_provisioning_step_textview = 2131231158;
        public static final int gd_runtimepermissions_body = 2131231159;
        public static final int gd_runtimepermissions_body_part2 = 2131231160;
        public static final int gd_runtimepermissions_fragment_space = 2131231161;
        public static final int gd_secure_logo = 2131231162;
        public static final int gd_selected_noc_label = 2131231163;
        public static final int gd_simulation_label = 2131231164;
        public static final int gd_spinner = 2131231165;
        public static final int gd_unlock_button = 2131231166;
        public static final int gd_welcome_banner = 2131231167;
        public static final int gd_welcome_logo = 2131231168;
        public static final int gdwear_setup_icon = 2131231169;
        public static final int gdwear_setup_icon_arrow = 2131231170;
        public static final int gdwear_setup_icon_layout = 2131231171;
        public static final int gdwear_setup_icon_permission_number = 2131231172;
        public static final int gdwear_setup_list_item = 2131231173;
        public static final int gdwear_setup_notification_example = 2131231174;
        public static final int gdwear_setup_requested = 2131231175;
        public static final int gdwear_setup_requested_appname = 2131231176;
        public static final int gdwear_setup_requested_text_layout = 2131231177;
        public static final int gdwear_setup_step_text = 2131231178;
        public static final int gtwear_fragment_space = 2131231179;
        public static final int info_text = 2131231238;
        public static final int items_list = 2131231240;
        public static final int layout = 2131231263;
        public static final int list_header_company_name = 2131231270;
        public static final int main_layout = 2131231271;
        public static final int main_scrollView = 2131231272;
        public static final int migrationTitleText = 2131231274;
        public static final int ok_button = 2131231281;
        public static final int passwordEditor = 2131231283;
        public static final int provision_view = 2131231347;
        public static final int reauth_provision_view = 2131231350;
        public static final int reqAppIcon = 2131231351;
        public static final int reqAppLayout = 2131231352;
        public static final int reqAppNameText = 2131231353;
        public static final int timeoutProgress = 2131231413;
        public static final int title = 2131231414;
        public static final int toggle_button = 2131231416;
        public static final int toggle_text = 2131231417;
        public static final int userInstructionText = 2131231424;
        public static final int userText = 2131231425;
        public static final int userTitle = 2131231426;

        private id() {}
    }

    public static final class layout {
        public static final int bbd_activate_fingerprint_view = 2131361801;
        public static final int bbd_activation_delegate_list = 2131361802;
        public static final int bbd_activation_delegate_list_header = 2131361803;
        public static final int bbd_activation_delegate_view = 2131361804;
        public static final int bbd_activation_delegate_view_footer = 2131361805;
        public static final int bbd_activation_delegate_view_header = 2131361806;
        public static final int bbd_activation_login_view = 2131361807;
        public static final int bbd_application_list = 2131361808;
        public static final int bbd_base_header = 2131361809;
        public static final int bbd_block_view = 2131361810;
        public static final int bbd_blocked_loading_view = 2131361811;
        public static final int bbd_bottom_line = 2131361812;
        public static final int bbd_button_bar = 2131361813;
        public static final int bbd_common_background = 2131361814;
        public static final int bbd_common_header = 2131361815;
        public static final int bbd_dialog_info = 2131361816;
        public static final int bbd_dialog_list = 2131361817;
        public static final int bbd_dialog_waiting_view = 2131361818;
        public static final int bbd_disclaimer_view = 2131361819;
        public static final int bbd_fingerprint_dialog_container = 2131361820;
        public static final int bbd_header_base = 2131361821;
        public static final int bbd_identity_sharing_view = 2131361822;
        public static final int bbd_learn_more_view = 2131361823;
        public static final int bbd_lock_view = 2131361824;
        public static final int bbd_login_view = 2131361825;
        public static final int bbd_login_view_text = 2131361826;
        public static final int bbd_logs_upload_view = 2131361827;
        public static final int bbd_mtd_blocked_view = 2131361828;
        public static final int bbd_mtd_privacy_disclaimer_view = 2131361829;
        public static final int bbd_nopassword_notification_view = 2131361830;
        public static final int bbd_pkcs_password_view = 2131361831;
        public static final int bbd_reauth_header = 2131361832;
        public static final int bbd_reauth_unlock_view = 2131361833;
        public static final int bbd_runtimepermissions_activity = 2131361834;
        public static final int bbd_runtimepermissions_introfragment = 2131361835;
        public static final int bbd_secure_dragdrop = 2131361836;
        public static final int bbd_set_password_view = 2131361837;
        public static final int bbd_text_dragdrop = 2131361838;
        public static final int bbd_warning_view = 2131361839;
        public static final int bbd_welcome_view = 2131361840;
        public static final int gd_gtwear_activation_activity = 2131361862;
        public static final int gd_gtwear_activation_button_bar = 2131361863;
        public static final int gd_gtwear_activation_inprogress = 2131361864;
        public static final int gd_gtwear_activation_inprogress_post_validation = 2131361865;
        public static final int gd_gtwear_activation_user_validation = 2131361866;
        public static final int gd_gtwear_setup_notification_example = 2131361867;
        public static final int gd_gtwear_setup_stepitem = 2131361868;
        public static final int gd_gtwear_wearable_activation_base = 2131361869;
        public static final int gd_gtwear_wearable_complete = 2131361870;
        public static final int gd_gtwear_wearable_error = 2131361871;
        public static final int gd_gtwear_wearable_setup = 2131361872;
        public static final int gd_provisioning_step_textview = 2131361873;
        public static final int gde_noc_selection_list_item = 2131361874;
        public static final int gde_noc_selection_view = 2131361875;
        public static final int gde_provision_progress_view = 2131361876;
        public static final int gde_provision_view = 2131361877;

        private layout() {}
    }

    public static final class raw {
        public static final int gd_lib_version = 2131492865;
        public static final int localizable_strings_da = 2131492868;
        public static final int localizable_strings_de = 2131492869;
        public static final int localizable_strings_en = 2131492870;
        public static final int localizable_strings_es = 2131492871;
        public static final int localizable_strings_fr = 2131492872;
        public static final int localizable_strings_it = 2131492873;
        public static final int localizable_strings_ja = 2131492874;
        public static final int localizable_strings_ko = 2131492875;
        public static final int localizable_strings_nl = 2131492876;
        public static final int localizable_strings_pt_br = 2131492877;
        public static final int localizable_strings_pt_pt = 2131492878;
        public static final int localizable_strings_sv = 2131492879;
        public static final int localizable_strings_zh_cn = 2131492880;

        private raw() {}
    }

    public static final class style {
        public static final int GDAlertDialogStyle = 2131623938;
        public static final int GDDialogActivity = 2131623939;
        public static final int GDFingerprintAlertButton = 2131623940;
        public static final int GDFingerprintAlertContentText = 2131623941;
        public static final int GDFingerprintAlertTitleText = 2131623942;
        public static final int GDFingerprintIconText = 2131623943;
        public static final int GDFingerprintOptionContentText = 2131623944;
        public static final int GDFingerprintOptionItemText = 2131623945;
        public static final int GDFingerprintOptionTitleText = 2131623946;
        public static final int GDFingerprintToggleButton = 2131623947;
        public static final int GDInternalActivityTheme = 2131623948;
        public static final int GDInternalTheme_Widget_Button = 2131623949;
        public static final int GDInternalTheme_Widget_Button_Borderless = 2131623950;
        public static final int GDInternalTheme_Widget_Button_buttonbar = 2131623951;
        public static final int GDInternalTheme_Widget_EditText = 2131623952;
        public static final int GDInternalTheme_Widget_EditText_Gray = 2131623953;
        public static final int GDInternalTheme_Widget_EditText_Transparent = 2131623954;
        public static final int GDInternalTheme_Widget_TextView = 2131623955;
        public static final int GDLargeButton = 2131623956;
        public static final int GDProgressBar = 2131623957;
        public static final int GDProgressBar_Horizontal = 2131623958;
        public static final int GDProgressBar_Horizontal_Rectangle = 2131623959;
        public static final int GDWaitingDialog = 2131623960;

        private style() {}
    }
}
