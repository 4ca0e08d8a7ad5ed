/*
 * Gives each drawable name a fixed int id, which Android calls such as Resources.getDrawable(int)
 * or ImageView.setImageResource(int) take in place of the image itself. The class has no methods
 * and no mutable state. Every member is a public static final int set from a literal, so each one
 * is a compile-time constant that javac copies into any class that reads it; no code in this class
 * runs when an id is used. Down the file each value is larger than the one above it, so all 298
 * ids are distinct and lie between 2131165190 and 2131165608.
 */
package com.bridezo.pcapandroid.core;

/**
 * The class is final, so no subclass can extend it. It has no explicit constructor, so Java
 * supplies a public no-argument one, but every member is static and is read through the class
 * name: R$drawable.ic_search, for example, gives 2131165463. The $ is a legal identifier character
 * and is part of the name as written.
 */
public final class R$drawable {
    /**
     * This is the smallest id in the class, 2131165190. The last one, 2131165608, is 418 higher,
     * yet only 298 fields sit in that span, so the values do not form a gapless run. Never compute
     * one id by adding an offset to another; always name the field.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131165190;
    public static final int abc_action_bar_item_background_material = 2131165191;
    public static final int abc_btn_borderless_material = 2131165192;
    public static final int abc_btn_check_material = 2131165193;
    /**
     * Because these are constant variables, a class that reads abc_btn_check_material_anim gets
     * 2131165194 baked into its own bytecode. If a value in this file changes, classes compiled
     * against the old value keep using the old number until they are recompiled too.
     */
    public static final int abc_btn_check_material_anim = 2131165194;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131165195;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131165196;
    public static final int abc_btn_colored_material = 2131165197;
    public static final int abc_btn_default_mtrl_shape = 2131165198;
    public static final int abc_btn_radio_material = 2131165199;
    public static final int abc_btn_radio_material_anim = 2131165200;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131165201;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131165202;
    /**
     * The two switch ids are consecutive, 2131165203 and 2131165204, even though the name suffixes
     * 00001 and 00012 are eleven apart. The numeric suffix in a name says nothing about the id's
     * value.
     */
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131165203;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131165204;
    public static final int abc_cab_background_internal_bg = 2131165205;
    public static final int abc_cab_background_top_material = 2131165206;
    public static final int abc_cab_background_top_mtrl_alpha = 2131165207;
    public static final int abc_control_background_material = 2131165208;
    public static final int abc_dialog_material_background = 2131165209;
    public static final int abc_edit_text_material = 2131165210;
    public static final int abc_ic_ab_back_material = 2131165211;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131165212;
    public static final int abc_ic_clear_material = 2131165213;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131165214;
    public static final int abc_ic_go_search_api_material = 2131165215;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131165216;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131165217;
    public static final int abc_ic_menu_overflow_material = 2131165218;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131165219;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131165220;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131165221;
    public static final int abc_ic_search_api_material = 2131165222;
    public static final int abc_ic_voice_search_api_material = 2131165223;
    public static final int abc_item_background_holo_dark = 2131165224;
    /**
     * Constant ids like these can appear as case labels in a switch, because Java accepts a static
     * final int with a literal initializer there. Two labels in one switch cannot share a value,
     * and the strictly rising values keep every pair distinct.
     */
    public static final int abc_item_background_holo_light = 2131165225;
    public static final int abc_list_divider_material = 2131165226;
    public static final int abc_list_divider_mtrl_alpha = 2131165227;
    public static final int abc_list_focused_holo = 2131165228;
    public static final int abc_list_longpressed_holo = 2131165229;
    public static final int abc_list_pressed_holo_dark = 2131165230;
    public static final int abc_list_pressed_holo_light = 2131165231;
    public static final int abc_list_selector_background_transition_holo_dark = 2131165232;
    public static final int abc_list_selector_background_transition_holo_light = 2131165233;
    public static final int abc_list_selector_disabled_holo_dark = 2131165234;
    public static final int abc_list_selector_disabled_holo_light = 2131165235;
    public static final int abc_list_selector_holo_dark = 2131165236;
    public static final int abc_list_selector_holo_light = 2131165237;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131165238;
    public static final int abc_popup_background_mtrl_mult = 2131165239;
    public static final int abc_ratingbar_indicator_material = 2131165240;
    public static final int abc_ratingbar_material = 2131165241;
    public static final int abc_ratingbar_small_material = 2131165242;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131165243;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131165244;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131165245;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131165246;
    public static final int abc_scrubber_track_mtrl_alpha = 2131165247;
    public static final int abc_seekbar_thumb_material = 2131165248;
    public static final int abc_seekbar_tick_mark_material = 2131165249;
    public static final int abc_seekbar_track_material = 2131165250;
    public static final int abc_spinner_mtrl_am_alpha = 2131165251;
    public static final int abc_spinner_textfield_background_material = 2131165252;
    public static final int abc_star_black_48dp = 2131165253;
    public static final int abc_star_half_black_48dp = 2131165254;
    public static final int abc_switch_thumb_material = 2131165255;
    public static final int abc_switch_track_mtrl_alpha = 2131165256;
    public static final int abc_tab_indicator_material = 2131165257;
    public static final int abc_tab_indicator_mtrl_alpha = 2131165258;
    public static final int abc_text_cursor_material = 2131165259;
    public static final int abc_text_select_handle_left_mtrl = 2131165260;
    public static final int abc_text_select_handle_middle_mtrl = 2131165261;
    public static final int abc_text_select_handle_right_mtrl = 2131165262;
    public static final int abc_textfield_activated_mtrl_alpha = 2131165263;
    public static final int abc_textfield_default_mtrl_alpha = 2131165264;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131165265;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131165266;
    public static final int abc_textfield_search_material = 2131165267;
    /**
     * This field holds 2131165268, and the next one jumps to 2131165280. No field in this class
     * takes 2131165269 through 2131165279, so casting or incrementing into that range gives an int
     * with no field name here.
     */
    public static final int abc_vector_test = 2131165268;
    public static final int avd_hide_password = 2131165280;
    public static final int avd_show_password = 2131165281;
    /**
     * The btn_check_off_* and btn_check_on_* fields below take the unbroken run 2131165287 to
     * 2131165296, one id per state variant. A caller picking a state must name the field, since
     * nothing in the class ties a state to an id by arithmetic.
     */
    public static final int btn_check_off_disabled = 2131165287;
    public static final int btn_check_off_disabled_focused = 2131165288;
    public static final int btn_check_off_focused = 2131165289;
    public static final int btn_check_off_normal = 2131165290;
    public static final int btn_check_off_pressed = 2131165291;
    public static final int btn_check_on_disabled = 2131165292;
    public static final int btn_check_on_disabled_focused = 2131165293;
    public static final int btn_check_on_focused = 2131165294;
    public static final int btn_check_on_normal = 2131165295;
    public static final int btn_check_on_pressed = 2131165296;
    public static final int btn_check_selector = 2131165297;
    /**
     * These ids continue straight on from btn_check_selector at 2131165297, with no skip, and the
     * run goes on through 2131165316 at btn_radio_selector. That makes 30 consecutive ids across
     * the btn_ fields.
     */
    public static final int btn_checkbox_checked_mtrl = 2131165298;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131165299;
    public static final int btn_checkbox_unchecked_mtrl = 2131165300;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131165301;
    public static final int btn_radio_off_disabled = 2131165302;
    public static final int btn_radio_off_disabled_focused = 2131165303;
    public static final int btn_radio_off_focused = 2131165304;
    public static final int btn_radio_off_mtrl = 2131165305;
    public static final int btn_radio_off_normal = 2131165306;
    public static final int btn_radio_off_pressed = 2131165307;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131165308;
    public static final int btn_radio_on_disabled = 2131165309;
    public static final int btn_radio_on_disabled_focused = 2131165310;
    public static final int btn_radio_on_focused = 2131165311;
    public static final int btn_radio_on_mtrl = 2131165312;
    public static final int btn_radio_on_normal = 2131165313;
    public static final int btn_radio_on_pressed = 2131165314;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131165315;
    public static final int btn_radio_selector = 2131165316;
    /**
     * From here down to com_mixpanel_android_text_answer_border, 41 fields sharing one prefix take
     * the unbroken run 2131165325 to 2131165365. The value 2131165366 right after that run is held
     * by no field here.
     */
    public static final int com_mixpanel_android_arrowleft = 2131165325;
    public static final int com_mixpanel_android_arrowleft_faded = 2131165326;
    public static final int com_mixpanel_android_arrowleft_insets = 2131165327;
    public static final int com_mixpanel_android_arrowleft_states = 2131165328;
    public static final int com_mixpanel_android_arrowright = 2131165329;
    public static final int com_mixpanel_android_arrowright_faded = 2131165330;
    public static final int com_mixpanel_android_arrowright_insets = 2131165331;
    public static final int com_mixpanel_android_arrowright_states = 2131165332;
    /**
     * A plain name and its _states counterpart, such as this checkmark pair at 2131165333 and
     * 2131165334, are separate ids. Passing one where the other is expected still names a real
     * entry, so the wrong image would load without any error.
     */
    public static final int com_mixpanel_android_checkmark = 2131165333;
    public static final int com_mixpanel_android_checkmark_states = 2131165334;
    public static final int com_mixpanel_android_choice_first_states = 2131165335;
    public static final int com_mixpanel_android_choice_last_states = 2131165336;
    public static final int com_mixpanel_android_choice_middle_states = 2131165337;
    public static final int com_mixpanel_android_close = 2131165338;
    public static final int com_mixpanel_android_close_new = 2131165339;
    public static final int com_mixpanel_android_ic_bell = 2131165340;
    public static final int com_mixpanel_android_ic_clipboard_checkmark = 2131165341;
    public static final int com_mixpanel_android_ic_coin = 2131165342;
    public static final int com_mixpanel_android_ic_flag = 2131165343;
    public static final int com_mixpanel_android_ic_gear = 2131165344;
    public static final int com_mixpanel_android_ic_inbox = 2131165345;
    public static final int com_mixpanel_android_ic_megaphone = 2131165346;
    public static final int com_mixpanel_android_ic_phone = 2131165347;
    public static final int com_mixpanel_android_ic_rocket = 2131165348;
    public static final int com_mixpanel_android_ic_sale_tag = 2131165349;
    public static final int com_mixpanel_android_ic_sync = 2131165350;
    public static final int com_mixpanel_android_ic_trophy = 2131165351;
    public static final int com_mixpanel_android_ic_vip = 2131165352;
    public static final int com_mixpanel_android_ic_warning = 2131165353;
    public static final int com_mixpanel_android_logo = 2131165354;
    public static final int com_mixpanel_android_mini_inapp_rounded = 2131165355;
    public static final int com_mixpanel_android_nocolor_list = 2131165356;
    public static final int com_mixpanel_android_rounded_bottom = 2131165357;
    public static final int com_mixpanel_android_rounded_bottom_selected = 2131165358;
    public static final int com_mixpanel_android_rounded_top = 2131165359;
    public static final int com_mixpanel_android_rounded_top_selected = 2131165360;
    public static final int com_mixpanel_android_square = 2131165361;
    public static final int com_mixpanel_android_square_dropshadow = 2131165362;
    public static final int com_mixpanel_android_square_nodropshadow = 2131165363;
    public static final int com_mixpanel_android_square_selected = 2131165364;
    public static final int com_mixpanel_android_text_answer_border = 2131165365;
    /**
     * The 19 fields from here to common_google_signin_btn_text_light_normal_background hold
     * 2131165367 to 2131165385, which accounts for every value in that range.
     */
    public static final int common_full_open_on_phone = 2131165367;
    public static final int common_google_signin_btn_icon_dark = 2131165368;
    public static final int common_google_signin_btn_icon_dark_focused = 2131165369;
    public static final int common_google_signin_btn_icon_dark_normal = 2131165370;
    public static final int common_google_signin_btn_icon_dark_normal_background = 2131165371;
    public static final int common_google_signin_btn_icon_disabled = 2131165372;
    public static final int common_google_signin_btn_icon_light = 2131165373;
    public static final int common_google_signin_btn_icon_light_focused = 2131165374;
    public static final int common_google_signin_btn_icon_light_normal = 2131165375;
    public static final int common_google_signin_btn_icon_light_normal_background = 2131165376;
    public static final int common_google_signin_btn_text_dark = 2131165377;
    public static final int common_google_signin_btn_text_dark_focused = 2131165378;
    public static final int common_google_signin_btn_text_dark_normal = 2131165379;
    public static final int common_google_signin_btn_text_dark_normal_background = 2131165380;
    public static final int common_google_signin_btn_text_disabled = 2131165381;
    public static final int common_google_signin_btn_text_light = 2131165382;
    public static final int common_google_signin_btn_text_light_focused = 2131165383;
    public static final int common_google_signin_btn_text_light_normal = 2131165384;
    public static final int common_google_signin_btn_text_light_normal_background = 2131165385;
    /**
     * After 2131165385 this field resumes at 2131165396, a gap of 11 in which no field here has a
     * value.
     */
    public static final int design_fab_background = 2131165396;
    public static final int design_ic_visibility = 2131165397;
    public static final int design_ic_visibility_off = 2131165398;
    public static final int design_password_eye = 2131165399;
    public static final int design_snackbar_background = 2131165400;
    /**
     * The dropdownclosed and dropdownopen ids, 2131165407 and 2131165408, come right after a skip
     * from design_snackbar_background at 2131165400.
     */
    public static final int dropdownclosed = 2131165407;
    public static final int dropdownopen = 2131165408;
    public static final int googleg_disabled_color_18 = 2131165413;
    public static final int googleg_standard_color_18 = 2131165414;
    /**
     * The ic_ fields start at 2131165421, seven above googleg_standard_color_18 at 2131165414.
     */
    public static final int ic_accessory_indicator = 2131165421;
    public static final int ic_action_add = 2131165422;
    public static final int ic_action_back = 2131165423;
    public static final int ic_action_close = 2131165424;
    public static final int ic_action_delete = 2131165425;
    public static final int ic_action_done = 2131165426;
    public static final int ic_action_edit = 2131165427;
    public static final int ic_action_filter = 2131165428;
    public static final int ic_action_more_vert = 2131165429;
    public static final int ic_action_next = 2131165430;
    public static final int ic_action_refresh = 2131165431;
    public static final int ic_action_switchfeature = 2131165432;
    public static final int ic_arrow_down_24dp = 2131165433;
    public static final int ic_arrow_right = 2131165434;
    public static final int ic_checkmark = 2131165435;
    public static final int ic_clock_black_24dp = 2131165436;
    /**
     * This value is 2131165438 and the field above holds 2131165436, so 2131165437 belongs to no
     * field in this class.
     */
    public static final int ic_completeness_be_informed_investment_checkup = 2131165438;
    public static final int ic_completeness_be_informed_last_step = 2131165439;
    public static final int ic_completeness_be_informed_pc_cash_enrollment = 2131165440;
    public static final int ic_completeness_be_informed_retirement_planner = 2131165441;
    public static final int ic_completeness_be_informed_view_budgeting = 2131165442;
    public static final int ic_completeness_be_informed_view_holdings = 2131165443;
    public static final int ic_completeness_link_accounts_bank = 2131165444;
    public static final int ic_completeness_link_accounts_credit_card = 2131165445;
    public static final int ic_completeness_link_accounts_investment = 2131165446;
    public static final int ic_completeness_link_accounts_mannual_for_home = 2131165447;
    public static final int ic_completeness_link_accounts_mortgage_or_loan = 2131165448;
    /**
     * This field jumps from 2131165448 to 2131165452, leaving three values unassigned here.
     */
    public static final int ic_icon_sun = 2131165452;
    public static final int ic_info = 2131165453;
    public static final int ic_keyboard_black_24dp = 2131165455;
    public static final int ic_mtrl_checked_circle = 2131165456;
    public static final int ic_mtrl_chip_checked_black = 2131165457;
    public static final int ic_mtrl_chip_checked_circle = 2131165458;
    public static final int ic_mtrl_chip_close_circle = 2131165459;
    /**
     * The fields just before and after ic_search also skip values: 2131165460 to 2131165462 before
     * it, and 2131165464 after it.
     */
    public static final int ic_search = 2131165463;
    public static final int ic_spinner_background = 2131165465;
    public static final int ic_spinner_background_empower = 2131165466;
    public static final int ic_split_transaction = 2131165467;
    public static final int ic_transaction_tag = 2131165468;
    public static final int icon_firmhome = 2131165469;
    /**
     * This id is 2131165471, and icon_firmhome above holds 2131165469, so 2131165470 has no field
     * here.
     */
    public static final int icon_strategy_add_funds = 2131165471;
    public static final int icon_zero_accounts = 2131165472;
    public static final int icon_zero_cashflow = 2131165473;
    /**
     * This id is 2131165476, two values being skipped after icon_zero_cashflow at 2131165473. Code
     * that loops over the icon_zero_ fields must list them by name, not count upward from the
     * first.
     */
    public static final int icon_zero_investing = 2131165476;
    /**
     * This id is 2131165492, sixteen past the field above, which is the widest single gap in the
     * class.
     */
    public static final int logo_zillow = 2131165492;
    public static final int material_cursor_drawable = 2131165493;
    public static final int material_ic_calendar_black_24dp = 2131165494;
    public static final int material_ic_clear_black_24dp = 2131165495;
    public static final int material_ic_edit_black_24dp = 2131165496;
    public static final int material_ic_keyboard_arrow_left_black_24dp = 2131165497;
    public static final int material_ic_keyboard_arrow_next_black_24dp = 2131165498;
    public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131165499;
    public static final int material_ic_keyboard_arrow_right_black_24dp = 2131165500;
    public static final int material_ic_menu_arrow_down_black_24dp = 2131165501;
    public static final int material_ic_menu_arrow_up_black_24dp = 2131165502;
    /**
     * menu_dropdown_panel_pcmenu sits at 2131165504, and mtrl_dialog_background below it at
     * 2131165513. The nine values between them have no field in this class.
     */
    public static final int menu_dropdown_panel_pcmenu = 2131165504;
    public static final int mtrl_dialog_background = 2131165513;
    public static final int mtrl_dropdown_arrow = 2131165514;
    public static final int mtrl_ic_arrow_drop_down = 2131165515;
    public static final int mtrl_ic_arrow_drop_up = 2131165516;
    public static final int mtrl_ic_cancel = 2131165517;
    public static final int mtrl_ic_error = 2131165518;
    public static final int mtrl_popupmenu_background = 2131165519;
    public static final int mtrl_popupmenu_background_dark = 2131165520;
    public static final int mtrl_tabs_default_indicator = 2131165521;
    /**
     * This id is 2131165524. The next field, notification_action_background, starts at 2131165527,
     * so 2131165525 and 2131165526 are unassigned here.
     */
    public static final int navigation_empty_icon = 2131165524;
    /**
     * These 12 notification_ and notify_ fields take the unbroken run 2131165527 to 2131165538.
     */
    public static final int notification_action_background = 2131165527;
    public static final int notification_bg = 2131165528;
    public static final int notification_bg_low = 2131165529;
    public static final int notification_bg_low_normal = 2131165530;
    public static final int notification_bg_low_pressed = 2131165531;
    public static final int notification_bg_normal = 2131165532;
    public static final int notification_bg_normal_pressed = 2131165533;
    public static final int notification_icon_background = 2131165534;
    public static final int notification_template_icon_bg = 2131165535;
    public static final int notification_template_icon_low_bg = 2131165536;
    public static final int notification_tile_bg = 2131165537;
    public static final int notify_panel_notification_icon_bg = 2131165538;
    /**
     * This id is 2131165544, six past notify_panel_notification_icon_bg. It is followed by
     * pcb_openaccount_complete at 2131165545 and then preference_list_divider_material at
     * 2131165549.
     */
    public static final int pc_progress_bar_text = 2131165544;
    public static final int pcb_openaccount_complete = 2131165545;
    public static final int preference_list_divider_material = 2131165549;
    /**
     * The 10 scrubber_ fields take 2131165560 to 2131165569 with no gaps.
     */
    public static final int scrubber_control_disabled = 2131165560;
    public static final int scrubber_control_disabled_focused = 2131165561;
    public static final int scrubber_control_focused = 2131165562;
    public static final int scrubber_control_normal = 2131165563;
    public static final int scrubber_control_pressed = 2131165564;
    public static final int scrubber_control_selector = 2131165565;
    public static final int scrubber_primary = 2131165566;
    public static final int scrubber_progress = 2131165567;
    public static final int scrubber_secondary = 2131165568;
    public static final int scrubber_track = 2131165569;
    /**
     * After scrubber_track at 2131165569, this field resumes at 2131165573. The sort indicators
     * that follow, at 2131165578 and 2131165579, skip four more values.
     */
    public static final int selectable_background_pcmenu = 2131165573;
    public static final int sort_indicator_down = 2131165578;
    public static final int sort_indicator_up = 2131165579;
    /**
     * The 10 spinner_ fields hold 2131165580 to 2131165589 in unbroken order.
     */
    public static final int spinner_ab_default_pcmenu = 2131165580;
    public static final int spinner_ab_disabled_pcmenu = 2131165581;
    public static final int spinner_ab_focused_pcmenu = 2131165582;
    public static final int spinner_ab_pressed_pcmenu = 2131165583;
    public static final int spinner_background_ab_pcmenu = 2131165584;
    public static final int spinner_default_light = 2131165585;
    public static final int spinner_disabled_light = 2131165586;
    public static final int spinner_focused_light = 2131165587;
    public static final int spinner_pressed_light = 2131165588;
    public static final int spinner_selector = 2131165589;
    /**
     * This id is 2131165594, so there is a gap of four after spinner_selector. It sits directly
     * before the textfield_ run.
     */
    public static final int test_custom_background = 2131165594;
    /**
     * The 11 textfield_ fields fill 2131165595 to 2131165605 without a gap.
     */
    public static final int textfield_activated_dark = 2131165595;
    public static final int textfield_activated_light = 2131165596;
    public static final int textfield_default_dark = 2131165597;
    public static final int textfield_default_light = 2131165598;
    public static final int textfield_disabled_dark = 2131165599;
    public static final int textfield_disabled_focused_dark = 2131165600;
    public static final int textfield_disabled_focused_light = 2131165601;
    public static final int textfield_disabled_light = 2131165602;
    public static final int textfield_focused_dark = 2131165603;
    public static final int textfield_focused_light = 2131165604;
    public static final int textfield_selector = 2131165605;
    /**
     * The two tooltip ids, 2131165607 and 2131165608, come after one skipped value. The second of
     * them is the largest id in the class. An int above it, or below 2131165190, matches no field
     * here.
     */
    public static final int tooltip_frame_dark = 2131165607;
    public static final int tooltip_frame_light = 2131165608;
}
