package com.hp.ttstarlib;

public final class R
{

  private R()
  {
  }

  public static final class xml
  {

    public static final int gd_backup_scheme = 0x7f100000;

    private xml()
    {
    }
  }


  public static final class style
  {

    public static final int GDAlertDialogStyle = 0x7f0e0002;
    public static final int GDDialogActivity = 0x7f0e0003;
    public static final int GDFingerprintAlertButton = 0x7f0e0004;
    public static final int GDFingerprintAlertContentText = 0x7f0e0005;
    public static final int GDFingerprintAlertTitleText = 0x7f0e0006;
    public static final int GDFingerprintIconText = 0x7f0e0007;
    public static final int GDFingerprintOptionContentText = 0x7f0e0008;
    public static final int GDFingerprintOptionItemText = 0x7f0e0009;
    public static final int GDFingerprintOptionTitleText = 0x7f0e000a;
    public static final int GDFingerprintToggleButton = 0x7f0e000b;
    public static final int GDInternalActivityTheme = 0x7f0e000c;
    public static final int GDInternalTheme_Widget_Button = 0x7f0e000d;
    public static final int GDInternalTheme_Widget_Button_Borderless = 0x7f0e000e;
    public static final int GDInternalTheme_Widget_Button_buttonbar = 0x7f0e000f;
    public static final int GDInternalTheme_Widget_EditText = 0x7f0e0010;
    public static final int GDInternalTheme_Widget_EditText_Gray = 0x7f0e0011;
    public static final int GDInternalTheme_Widget_EditText_Transparent = 0x7f0e0012;
    public static final int GDInternalTheme_Widget_TextView = 0x7f0e0013;
    public static final int GDLargeButton = 0x7f0e0014;
    public static final int GDProgressBar = 0x7f0e0015;
    public static final int GDProgressBar_Horizontal = 0x7f0e0016;
    public static final int GDProgressBar_Horizontal_Rectangle = 0x7f0e0017;
    public static final int GDWaitingDialog = 0x7f0e0018;

    private style()
    {
    }
  }


  public static final class string
  {

    public static final int app_name = 0x7f0d001b;
    public static final int wifi_security_eap = 0x7f0d01a2;
    public static final int wifi_security_psk_generic = 0x7f0d01a3;
    public static final int wifi_security_short_eap = 0x7f0d01a4;
    public static final int wifi_security_short_psk_generic = 0x7f0d01a5;
    public static final int wifi_security_short_wep = 0x7f0d01a6;
    public static final int wifi_security_short_wpa = 0x7f0d01a7;
    public static final int wifi_security_short_wpa2 = 0x7f0d01a8;
    public static final int wifi_security_short_wpa_wpa2 = 0x7f0d01a9;
    public static final int wifi_security_wep = 0x7f0d01aa;
    public static final int wifi_security_wpa = 0x7f0d01ab;
    public static final int wifi_security_wpa2 = 0x7f0d01ac;
    public static final int wifi_security_wpa_wpa2 = 0x7f0d01ad;

    private string()
    {
    }
  }


  public static final class raw
  {

    public static final int gd_lib_version = 0x7f0c0001;
    public static final int localizable_strings_da = 0x7f0c0004;
    public static final int localizable_strings_de = 0x7f0c0005;
    public static final int localizable_strings_en = 0x7f0c0006;
    public static final int localizable_strings_es = 0x7f0c0007;
    public static final int localizable_strings_fr = 0x7f0c0008;
    public static final int localizable_strings_it = 0x7f0c0009;
    public static final int localizable_strings_ja = 0x7f0c000a;
    public static final int localizable_strings_ko = 0x7f0c000b;
    public static final int localizable_strings_nl = 0x7f0c000c;
    public static final int localizable_strings_pt_br = 0x7f0c000d;
    public static final int localizable_strings_pt_pt = 0x7f0c000e;
    public static final int localizable_strings_sv = 0x7f0c000f;
    public static final int localizable_strings_zh_cn = 0x7f0c0010;

    private raw()
    {
    }
  }


  public static final class layout
  {

    public static final int bbd_activate_fingerprint_view = 0x7f0a0009;
    public static final int bbd_activation_delegate_list = 0x7f0a000a;
    public static final int bbd_activation_delegate_list_header = 0x7f0a000b;
    public static final int bbd_activation_delegate_view = 0x7f0a000c;
    public static final int bbd_activation_delegate_view_footer = 0x7f0a000d;
    public static final int bbd_activation_delegate_view_header = 0x7f0a000e;
    public static final int bbd_activation_login_view = 0x7f0a000f;
    public static final int bbd_application_list = 0x7f0a0010;
    public static final int bbd_base_header = 0x7f0a0011;
    public static final int bbd_block_view = 0x7f0a0012;
    public static final int bbd_blocked_loading_view = 0x7f0a0013;
    public static final int bbd_bottom_line = 0x7f0a0014;
    public static final int bbd_button_bar = 0x7f0a0015;
    public static final int bbd_common_background = 0x7f0a0016;
    public static final int bbd_common_header = 0x7f0a0017;
    public static final int bbd_dialog_info = 0x7f0a0018;
    public static final int bbd_dialog_list = 0x7f0a0019;
    public static final int bbd_dialog_waiting_view = 0x7f0a001a;
    public static final int bbd_disclaimer_view = 0x7f0a001b;
    public static final int bbd_fingerprint_dialog_container = 0x7f0a001c;
    public static final int bbd_header_base = 0x7f0a001d;
    public static final int bbd_identity_sharing_view = 0x7f0a001e;
    public static final int bbd_learn_more_view = 0x7f0a001f;
    public static final int bbd_lock_view = 0x7f0a0020;
    public static final int bbd_login_view = 0x7f0a0021;
    public static final int bbd_login_view_text = 0x7f0a0022;
    public static final int bbd_logs_upload_view = 0x7f0a0023;
    public static final int bbd_mtd_blocked_view = 0x7f0a0024;
    public static final int bbd_mtd_privacy_disclaimer_view = 0x7f0a0025;
    public static final int bbd_nopassword_notification_view = 0x7f0a0026;
    public static final int bbd_pkcs_password_view = 0x7f0a0027;
    public static final int bbd_reauth_header = 0x7f0a0028;
    public static final int bbd_reauth_unlock_view = 0x7f0a0029;
    public static final int bbd_runtimepermissions_activity = 0x7f0a002a;
    public static final int bbd_runtimepermissions_introfragment = 0x7f0a002b;
    public static final int bbd_secure_dragdrop = 0x7f0a002c;
    public static final int bbd_set_password_view = 0x7f0a002d;
    public static final int bbd_text_dragdrop = 0x7f0a002e;
    public static final int bbd_warning_view = 0x7f0a002f;
    public static final int bbd_welcome_view = 0x7f0a0030;
    public static final int gd_gtwear_activation_activity = 0x7f0a0046;
    public static final int gd_gtwear_activation_button_bar = 0x7f0a0047;
    public static final int gd_gtwear_activation_inprogress = 0x7f0a0048;
    public static final int gd_gtwear_activation_inprogress_post_validation = 0x7f0a0049;
    public static final int gd_gtwear_activation_user_validation = 0x7f0a004a;
    public static final int gd_gtwear_setup_notification_example = 0x7f0a004b;
    public static final int gd_gtwear_setup_stepitem = 0x7f0a004c;
    public static final int gd_gtwear_wearable_activation_base = 0x7f0a004d;
    public static final int gd_gtwear_wearable_complete = 0x7f0a004e;
    public static final int gd_gtwear_wearable_error = 0x7f0a004f;
    public static final int gd_gtwear_wearable_setup = 0x7f0a0050;
    public static final int gd_provisioning_step_textview = 0x7f0a0051;
    public static final int gde_noc_selection_list_item = 0x7f0a0052;
    public static final int gde_noc_selection_view = 0x7f0a0053;
    public static final int gde_provision_progress_view = 0x7f0a0054;
    public static final int gde_provision_view = 0x7f0a0055;

    private layout()
    {
    }
  }


  public static final class id
  {

    public static final int COM_GOOD_GD_ACTIVATE_FINGERPRINT_VIEW_BACK = 0x7f080003;
    public static final int COM_GOOD_GD_ACTIVATE_FINGERPRINT_VIEW_TEXT = 0x7f080004;
    public static final int COM_GOOD_GD_ACTIVATE_FINGERPRINT_VIEW_TITLE = 0x7f080005;
    public static final int COM_GOOD_GD_ADDITIONAL_BUTTON = 0x7f080006;
    public static final int COM_GOOD_GD_BIG_MARGIN = 0x7f080007;
    public static final int COM_GOOD_GD_BLOCK_VIEW_CUSTOM_MESSAGE_VIEW = 0x7f080008;
    public static final int COM_GOOD_GD_BLOCK_VIEW_MESSAGE_VIEW = 0x7f080009;
    public static final int COM_GOOD_GD_BLOCK_VIEW_PROGRESSBAR = 0x7f08000a;
    public static final int COM_GOOD_GD_BLOCK_VIEW_TITLE_VIEW = 0x7f08000b;
    public static final int COM_GOOD_GD_BOTTOM_DIVIDER = 0x7f08000c;
    public static final int COM_GOOD_GD_BOTTOM_GRADIENT = 0x7f08000d;
    public static final int COM_GOOD_GD_BOTTOM_LINE = 0x7f08000e;
    public static final int COM_GOOD_GD_CENTER_DIVIDER = 0x7f08000f;
    public static final int COM_GOOD_GD_EPROV_ACCESS_BUTTON = 0x7f080010;
    public static final int COM_GOOD_GD_EPROV_EMAIL_FIELD = 0x7f080011;
    public static final int COM_GOOD_GD_EPROV_PIN_FIELD = 0x7f080012;
    public static final int COM_GOOD_GD_EPROV_SET_PWD_DLG_CONFIRM_PWD_EDIT = 0x7f080013;
    public static final int COM_GOOD_GD_EPROV_SET_PWD_DLG_NEW_PWD_EDIT = 0x7f080014;
    public static final int COM_GOOD_GD_EPROV_SET_PWD_DLG_OLD_PWD_EDIT = 0x7f080015;
    public static final int COM_GOOD_GD_GDE_NOC_SELECTION_VIEW_CANCEL_BUTTON = 0x7f080016;
    public static final int COM_GOOD_GD_GDE_NOC_SELECTION_VIEW_OK_BUTTON = 0x7f080017;
    public static final int COM_GOOD_GD_GDE_PROVISION_VIEW_CANCEL_BUTTON = 0x7f080018;
    public static final int COM_GOOD_GD_HEADER = 0x7f080019;
    public static final int COM_GOOD_GD_LOGIN_VIEW_PASSWORD_FIELD = 0x7f08001a;
    public static final int COM_GOOD_GD_LOGIN_VIEW_TEXT_FIELD = 0x7f08001b;
    public static final int COM_GOOD_GD_NO_PASSWORD_FIELD = 0x7f08001c;
    public static final int COM_GOOD_GD_OK_BUTTON = 0x7f08001d;
    public static final int COM_GOOD_GD_PASSWORD_REQUIRED_TEXT = 0x7f08001e;
    public static final int COM_GOOD_GD_PKCS_PASSSWORD_ACCESS_BUTTON = 0x7f08001f;
    public static final int COM_GOOD_GD_PKCS_PASSSWORD_LATER_BUTTON = 0x7f080020;
    public static final int COM_GOOD_GD_PKCS_PASSSWORD_MESSAGE = 0x7f080021;
    public static final int COM_GOOD_GD_PKCS_PASSSWORD_VIEW_PASSWORD_FIELD = 0x7f080022;
    public static final int COM_GOOD_GD_PROGRESS_SCROLL_VIEW = 0x7f080023;
    public static final int COM_GOOD_GD_PROVISION_STEPS = 0x7f080024;
    public static final int COM_GOOD_GD_SMALL_MARGIN = 0x7f080025;
    public static final int COM_GOOD_GD_TOP_DIVIDER = 0x7f080026;
    public static final int COM_GOOD_GD_TOP_GRADIENT = 0x7f080027;
    public static final int LLayoutOkCancelButtons = 0x7f0800cf;
    public static final int List = 0x7f0800d2;
    public static final int activationKeyLink = 0x7f0800e5;
    public static final int appLogo = 0x7f0800e8;
    public static final int app_name = 0x7f0800e9;
    public static final int app_title = 0x7f0800ea;
    public static final int bbd_activate_fingerprint_view_UI = 0x7f0800fa;
    public static final int bbd_activation_delegate_view_UI = 0x7f0800fb;
    public static final int bbd_activation_login_view_UI = 0x7f0800fc;
    public static final int bbd_alignment_layout1 = 0x7f0800fd;
    public static final int bbd_alignment_layout2 = 0x7f0800fe;
    public static final int bbd_alignment_layout3 = 0x7f0800ff;
    public static final int bbd_alignment_layout4 = 0x7f080100;
    public static final int bbd_base_header = 0x7f080101;
    public static final int bbd_block_view_UI = 0x7f080102;
    public static final int bbd_bottom_line = 0x7f080103;
    public static final int bbd_btn_cancel_upload_logs = 0x7f080104;
    public static final int bbd_btn_change_upload_logs_state = 0x7f080105;
    public static final int bbd_button_bar = 0x7f080106;
    public static final int bbd_common_header = 0x7f080107;
    public static final int bbd_disclaimer_scroll_view = 0x7f080108;
    public static final int bbd_disclaimer_view_UI = 0x7f080109;
    public static final int bbd_fingerprint_container_UI = 0x7f08010a;
    public static final int bbd_header_base = 0x7f08010b;
    public static final int bbd_header_base_progressBar = 0x7f08010c;
    public static final int bbd_identity_sharing_view_UI = 0x7f08010d;
    public static final int bbd_layout_bottom_line = 0x7f08010e;
    public static final int bbd_learn_more_view_UI = 0x7f08010f;
    public static final int bbd_lock_view_UI = 0x7f080110;
    public static final int bbd_login_view_UI = 0x7f080111;
    public static final int bbd_logs_upload_view_UI = 0x7f080112;
    public static final int bbd_mtd_block_view_UI = 0x7f080113;
    public static final int bbd_mtd_disclaimer_view_UI = 0x7f080114;
    public static final int bbd_nopassword_notification_view_UI = 0x7f080115;
    public static final int bbd_pkcs_password_view_UI = 0x7f080116;
    public static final int bbd_progress_uploading_logs = 0x7f080117;
    public static final int bbd_reauth_header = 0x7f080118;
    public static final int bbd_reauth_login_view_UI = 0x7f080119;
    public static final int bbd_runtimepermissions_introfragment_UI = 0x7f08011a;
    public static final int bbd_set_password_view_UI = 0x7f08011b;
    public static final int bbd_tv_bytes_progress = 0x7f08011c;
    public static final int bbd_tv_log_uploader_status = 0x7f08011d;
    public static final int bbd_tv_network_status = 0x7f08011e;
    public static final int bbd_tv_percent_progress = 0x7f08011f;
    public static final int bbd_warning_view_UI = 0x7f080120;
    public static final int bbd_welcome_view_UI = 0x7f080121;
    public static final int bbde_noc_selection_view_UI = 0x7f080122;
    public static final int bbde_provision_progress_view_UI = 0x7f080123;
    public static final int bbde_provision_view_UI = 0x7f080124;
    public static final int btnCancel = 0x7f080128;
    public static final int btnOk = 0x7f080129;
    public static final int button_layout = 0x7f08012a;
    public static final int cancel_button = 0x7f08012d;
    public static final int clientAppLayout = 0x7f08013b;
    public static final int container = 0x7f08013f;
    public static final int content = 0x7f080140;
    public static final int details = 0x7f08014c;
    public static final int dialog_content = 0x7f08014d;
    public static final int dialog_header = 0x7f08014e;
    public static final int editTextForPin1 = 0x7f080151;
    public static final int editTextForPin2 = 0x7f080152;
    public static final int editTextForPin3 = 0x7f080153;
    public static final int fingerprint_icon = 0x7f080180;
    public static final int fingerprint_icon_background = 0x7f080181;
    public static final int fingerprint_icon_frame = 0x7f080182;
    public static final int fingerprint_icon_text = 0x7f080183;
    public static final int fingerprint_message = 0x7f080184;
    public static final int fingerprint_text = 0x7f080185;
    public static final int fingerprint_title = 0x7f080186;
    public static final int gd_app_logo = 0x7f08018f;
    public static final int gd_application_name = 0x7f080190;
    public static final int gd_application_unlock_message = 0x7f080191;
    public static final int gd_application_unlock_title = 0x7f080192;
    public static final int gd_bac_dim_layout = 0x7f080193;
    public static final int gd_bottom_border = 0x7f080194;
    public static final int gd_bottom_line = 0x7f080195;
    public static final int gd_bottom_line_action_label = 0x7f080196;
    public static final int gd_bottom_margin = 0x7f080197;
    public static final int gd_cancel_button1 = 0x7f080198;
    public static final int gd_center_view = 0x7f080199;
    public static final int gd_disclaimer_text = 0x7f08019a;
    public static final int gd_done_button = 0x7f08019b;
    public static final int gd_easy_activation_help = 0x7f08019c;
    public static final int gd_error_retry = 0x7f08019d;
    public static final int gd_gtwear_activation_base = 0x7f08019e;
    public static final int gd_gtwear_activation_button1 = 0x7f08019f;
    public static final int gd_gtwear_activation_button2 = 0x7f0801a0;
    public static final int gd_gtwear_activation_button_bar = 0x7f0801a1;
    public static final int gd_gtwear_activation_in_progress_body = 0x7f0801a2;
    public static final int gd_gtwear_activation_progressBar = 0x7f0801a3;
    public static final int gd_gtwear_activation_setup_body = 0x7f0801a4;
    public static final int gd_gtwear_activation_title_text = 0x7f0801a5;
    public static final int gd_gtwear_button_correct = 0x7f0801a6;
    public static final int gd_gtwear_button_wrong = 0x7f0801a7;
    public static final int gd_gtwear_error_body = 0x7f0801a8;
    public static final int gd_gtwear_validation_body1 = 0x7f0801a9;
    public static final int gd_gtwear_validation_body2 = 0x7f0801aa;
    public static final int gd_gtwear_verification_code_textview = 0x7f0801ab;
    public static final int gd_header_base_title_text = 0x7f0801ac;
    public static final int gd_help = 0x7f0801ad;
    public static final int gd_learn_more_details = 0x7f0801ae;
    public static final int gd_learn_more_title = 0x7f0801af;
    public static final int gd_lock_icon = 0x7f0801b0;
    public static final int gd_mdm_activation_button = 0x7f0801b1;
    public static final int gd_mtd_disclaimer_heading_text = 0x7f0801b2;
    public static final int gd_mtd_disclaimer_text = 0x7f0801b3;
    public static final int gd_ok_button = 0x7f0801b4;
    public static final int gd_ok_button2 = 0x7f0801b5;
    public static final int gd_provisioning_step_textview = 0x7f0801b6;
    public static final int gd_runtimepermissions_body = 0x7f0801b7;
    public static final int gd_runtimepermissions_body_part2 = 0x7f0801b8;
    public static final int gd_runtimepermissions_fragment_space = 0x7f0801b9;
    public static final int gd_secure_logo = 0x7f0801ba;
    public static final int gd_selected_noc_label = 0x7f0801bb;
    public static final int gd_simulation_label = 0x7f0801bc;
    public static final int gd_spinner = 0x7f0801bd;
    public static final int gd_unlock_button = 0x7f0801be;
    public static final int gd_welcome_banner = 0x7f0801bf;
    public static final int gd_welcome_logo = 0x7f0801c0;
    public static final int gdwear_setup_icon = 0x7f0801c1;
    public static final int gdwear_setup_icon_arrow = 0x7f0801c2;
    public static final int gdwear_setup_icon_layout = 0x7f0801c3;
    public static final int gdwear_setup_icon_permission_number = 0x7f0801c4;
    public static final int gdwear_setup_list_item = 0x7f0801c5;
    public static final int gdwear_setup_notification_example = 0x7f0801c6;
    public static final int gdwear_setup_requested = 0x7f0801c7;
    public static final int gdwear_setup_requested_appname = 0x7f0801c8;
    public static final int gdwear_setup_requested_text_layout = 0x7f0801c9;
    public static final int gdwear_setup_step_text = 0x7f0801ca;
    public static final int gtwear_fragment_space = 0x7f0801cb;
    public static final int info_text = 0x7f080206;
    public static final int items_list = 0x7f080208;
    public static final int layout = 0x7f08021f;
    public static final int list_header_company_name = 0x7f080226;
    public static final int main_layout = 0x7f080227;
    public static final int main_scrollView = 0x7f080228;
    public static final int migrationTitleText = 0x7f08022a;
    public static final int ok_button = 0x7f080231;
    public static final int passwordEditor = 0x7f080233;
    public static final int provision_view = 0x7f080273;
    public static final int reauth_provision_view = 0x7f080276;
    public static final int reqAppIcon = 0x7f080277;
    public static final int reqAppLayout = 0x7f080278;
    public static final int reqAppNameText = 0x7f080279;
    public static final int timeoutProgress = 0x7f0802b5;
    public static final int title = 0x7f0802b6;
    public static final int toggle_button = 0x7f0802b8;
    public static final int toggle_text = 0x7f0802b9;
    public static final int userInstructionText = 0x7f0802c0;
    public static final int userText = 0x7f0802c1;
    public static final int userTitle = 0x7f0802c2;
    public static final int wifi_security_type_eap = 0x7f0802cc;
    public static final int wifi_security_type_none = 0x7f0802cd;
    public static final int wifi_security_type_psk = 0x7f0802ce;
    public static final int wifi_security_type_wep = 0x7f0802cf;

    private id()
    {
    }
  }


  public static final class drawable
  {

    public static final int bbd_button_bg = 0x7f070007;
    public static final int bbd_button_pressed_background = 0x7f070008;
    public static final int bbd_gtwear_green_button_background_selector = 0x7f070009;
    public static final int bbd_gtwear_grey_button_background_selector = 0x7f07000a;
    public static final int bbd_logo = 0x7f07000b;
    public static final int bbd_logo_phone = 0x7f07000c;
    public static final int bbd_logo_tablet = 0x7f07000d;
    public static final int bbd_text_view_background_selector = 0x7f07000e;
    public static final int com_bbd_default_logo = 0x7f07001c;
    public static final int cp_notification_icon = 0x7f07001d;
    public static final int gd_activation_start_background = 0x7f07004f;
    public static final int gd_back = 0x7f070050;
    public static final int gd_bottom_splash_gradient = 0x7f070051;
    public static final int gd_certificate = 0x7f070052;
    public static final int gd_check_white = 0x7f070053;
    public static final int gd_edit_text_color_background = 0x7f070054;
    public static final int gd_edit_text_gray_background = 0x7f070055;
    public static final int gd_edit_text_red_background = 0x7f070056;
    public static final int gd_fingerprint_background_default = 0x7f070057;
    public static final int gd_fingerprint_background_error = 0x7f070058;
    public static final int gd_fingerprint_background_ok = 0x7f070059;
    public static final int gd_fingerprint_white = 0x7f07005a;
    public static final int gd_forward_arrow_white = 0x7f07005b;
    public static final int gd_gtwear_confirmation = 0x7f07005c;
    public static final int gd_icon_splash_lock = 0x7f07005d;
    public static final int gd_permission_number_background = 0x7f07005e;
    public static final int gd_priority_high_white = 0x7f07005f;
    public static final int gd_progress_bar = 0x7f070060;
    public static final int gd_progress_bar_horizontal = 0x7f070061;
    public static final int gd_progress_bar_horizontal_in_progress = 0x7f070062;
    public static final int gd_progress_bar_horizontal_rectangle = 0x7f070063;
    public static final int gd_progress_bar_horizontal_rectangle_in_progress = 0x7f070064;
    public static final int gd_provisioning_gradient_bottom = 0x7f070065;
    public static final int gd_provisioning_gradient_top = 0x7f070066;
    public static final int gd_ui_shape_edittext_general = 0x7f070067;
    public static final int help = 0x7f07006a;
    public static final int ic_launcher = 0x7f070072;
    public static final int progress_bar_inner = 0x7f0700be;
    public static final int progress_bar_outer = 0x7f0700bf;
    public static final int secured_bbd_logo_phone = 0x7f0700e0;

    private drawable()
    {
    }
  }


  public static final class dimen
  {

    public static final int adv_all_controls_marginLeft = 0x7f060000;
    public static final int adv_all_controls_marginRight = 0x7f060001;
    public static final int adv_app_image_height = 0x7f060002;
    public static final int adv_app_image_marginBottom = 0x7f060003;
    public static final int adv_app_image_marginTop = 0x7f060004;
    public static final int adv_app_image_width = 0x7f060005;
    public static final int adv_app_setup_using_marginLeft = 0x7f060006;
    public static final int adv_lv_header_marginBottom = 0x7f060007;
    public static final int adv_lv_header_marginTop = 0x7f060008;
    public static final int alv_InstrText_layout_marginTop = 0x7f060009;
    public static final int alv_logo_layout_marginLeft = 0x7f06000a;
    public static final int alv_logo_layout_marginRight = 0x7f06000b;
    public static final int alv_logo_layout_marginTop = 0x7f06000c;
    public static final int easy_activation_elements_container_height = 0x7f060021;
    public static final int easy_activation_elements_text_size = 0x7f060022;
    public static final int easy_activation_login_container_top_margin = 0x7f060023;
    public static final int easy_activation_login_default_margin = 0x7f060024;
    public static final int easy_activation_login_elements_container_tablets = 0x7f060025;
    public static final int gd_button_font_size = 0x7f060026;
    public static final int gd_button_height = 0x7f060027;
    public static final int gd_button_width = 0x7f060028;
    public static final int gd_certificate_height = 0x7f060029;
    public static final int gd_certificate_width = 0x7f06002a;
    public static final int gd_info_dialog_padding = 0x7f06002b;
    public static final int gd_info_dialog_text_vertical_padding = 0x7f06002c;
    public static final int gd_spinner_top_margin = 0x7f06002d;
    public static final int gd_welcome_logo_height = 0x7f06002e;
    public static final int gd_welcome_logo_width = 0x7f06002f;

    private dimen()
    {
    }
  }


  public static final class color
  {

    public static final int bbd_almost_white = 0x7f050000;
    public static final int bbd_background_grey = 0x7f050001;
    public static final int bbd_black = 0x7f050002;
    public static final int bbd_blue = 0x7f050003;
    public static final int bbd_bottom_splash_gradient_center_color = 0x7f050004;
    public static final int bbd_bottom_splash_gradient_end_color = 0x7f050005;
    public static final int bbd_bottom_splash_gradient_start_color = 0x7f050006;
    public static final int bbd_button_bar_bg_color = 0x7f050007;
    public static final int bbd_button_bar_text_color = 0x7f050008;
    public static final int bbd_button_focused_background = 0x7f050009;
    public static final int bbd_button_green = 0x7f05000a;
    public static final int bbd_button_pressed_background_color = 0x7f05000b;
    public static final int bbd_button_text_color = 0x7f05000c;
    public static final int bbd_button_text_color_disabled = 0x7f05000d;
    public static final int bbd_common_background_color = 0x7f05000e;
    public static final int bbd_dark_blue = 0x7f05000f;
    public static final int bbd_dark_grey = 0x7f050010;
    public static final int bbd_divider_color = 0x7f050011;
    public static final int bbd_fingerprint_alert_button_text_color = 0x7f050012;
    public static final int bbd_fingerprint_alert_content_text_color = 0x7f050013;
    public static final int bbd_fingerprint_alert_title_text_color = 0x7f050014;
    public static final int bbd_fingerprint_option_content_text_color = 0x7f050015;
    public static final int bbd_fingerprint_option_item_text_color = 0x7f050016;
    public static final int bbd_fingerprint_option_title_text_color = 0x7f050017;
    public static final int bbd_fingerprint_status_default = 0x7f050018;
    public static final int bbd_fingerprint_status_error = 0x7f050019;
    public static final int bbd_fingerprint_status_ok = 0x7f05001a;
    public static final int bbd_gdtextview_textcolor = 0x7f05001b;
    public static final int bbd_grey = 0x7f05001c;
    public static final int bbd_hint_edit_text_color = 0x7f05001d;
    public static final int bbd_horizontal_progressbar_end_color = 0x7f05001e;
    public static final int bbd_horizontal_progressbar_start_color = 0x7f05001f;
    public static final int bbd_light_blue = 0x7f050020;
    public static final int bbd_light_grey = 0x7f050021;
    public static final int bbd_link_color = 0x7f050022;
    public static final int bbd_noc_selection_bg_color = 0x7f050023;
    public static final int bbd_progress_bar_end_color = 0x7f050024;
    public static final int bbd_progress_bar_start_color = 0x7f050025;
    public static final int bbd_text_color_hint = 0x7f050026;
    public static final int bbd_transparent_black = 0x7f050027;
    public static final int bbd_very_dark_grey = 0x7f050028;
    public static final int bbd_very_light_grey = 0x7f050029;
    public static final int bbd_white = 0x7f05002a;
    public static final int provisioning_gradient_bottom_color_1 = 0x7f050053;
    public static final int provisioning_gradient_bottom_color_2 = 0x7f050054;
    public static final int provisioning_gradient_top_color_1 = 0x7f050055;
    public static final int provisioning_gradient_top_color_2 = 0x7f050056;

    private color()
    {
    }
  }


  public static final class attr
  {

    public static final int grayEditTextStyle = 0x7f03001a;
    public static final int transparentEditTextStyle = 0x7f03002e;

    private attr()
    {
    }
  }


  public static final class anim
  {

    public static final int fadein = 0x7f010001;
    public static final int fadeout = 0x7f010002;

    private anim()
    {
    }
  }

}
