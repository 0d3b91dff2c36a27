package com.telterel.app.ui.dynamicview;

public final class R {
    public static final class attr {
        /**  Custom font ttf resource
        */
        public static final int font=0x7f010009;
        /**  Shadow radius for fontableview 
        */
        public static final int shadowRadius=0x7f01000a;
        /**  Shadow dx for fontableview 
        */
        public static final int shadowDx=0x7f01000b;
        /**  Shadow dy for fontableview 
        */
        public static final int shadowDy=0x7f01000c;
        /**  Shadow color for fontableview 
        */
        public static final int shadowColor=0x7f01000d;
        /**  sd_confirm_dialog_button_ok confirm dialog attrs 
        */
        public static final int sd_confirm_dialog_button_ok=0x7f01004b;
        /**  sd_confirm_dialog_button_cancel confirm dialog attrs 
        */
        public static final int sd_confirm_dialog_button_cancel=0x7f01004a;
        /**  sd_confirm_dialog_body_title confirm dialog attrs 
        */
        public static final int sd_confirm_dialog_body_title=0x7f01004c;
        /**  sd_confirm_dialog_body_message confirm dialog attrs 
        */
        public static final int sd_confirm_dialog_body_message=0x7f01004d;
    }
    public static final class color {
        public static final int caldroid_black=0x7f09002c;
        public static final int caldroid_darker_gray=0x7f09002d;
        public static final int caldroid_gray=0x7f09002e;
        public static final int caldroid_holo_blue_dark=0x7f09002f;
        public static final int caldroid_holo_blue_light=0x7f090030;
        public static final int caldroid_lighter_gray=0x7f090031;
        public static final int caldroid_sky_blue=0x7f090032;
        public static final int caldroid_transparent=0x7f090033;
        public static final int caldroid_white=0x7f090034;
        public static final int sd_confirm_dialog_button_cancel_disabled_grd_end=0x7f090065;
        public static final int sd_confirm_dialog_button_cancel_disabled_grd_end_night=0x7f090066;
        public static final int sd_confirm_dialog_button_cancel_disabled_grd_start=0x7f090067;
        public static final int sd_confirm_dialog_button_cancel_disabled_grd_start_night=0x7f090068;
        public static final int sd_confirm_dialog_button_cancel_disabled_stroke=0x7f090069;
        public static final int sd_confirm_dialog_button_cancel_disabled_stroke_night=0x7f09006a;
        public static final int sd_confirm_dialog_button_cancel_disabled_textcolor=0x7f09006b;
        public static final int sd_confirm_dialog_button_cancel_disabled_textcolor_night=0x7f09006c;
        public static final int sd_confirm_dialog_button_cancel_grd_end=0x7f09006d;
        public static final int sd_confirm_dialog_button_cancel_grd_end_night=0x7f09006e;
        public static final int sd_confirm_dialog_button_cancel_grd_start=0x7f09006f;
        public static final int sd_confirm_dialog_button_cancel_grd_start_night=0x7f090070;
        public static final int sd_confirm_dialog_button_cancel_pressed_grd_end=0x7f090071;
        public static final int sd_confirm_dialog_button_cancel_pressed_grd_end_night=0x7f090072;
        public static final int sd_confirm_dialog_button_cancel_pressed_grd_start=0x7f090073;
        public static final int sd_confirm_dialog_button_cancel_pressed_grd_start_night=0x7f090074;
        public static final int sd_confirm_dialog_button_cancel_pressed_stroke=0x7f090075;
        public static final int sd_confirm_dialog_button_cancel_pressed_stroke_night=0x7f090076;
        public static final int sd_confirm_dialog_button_cancel_pressed_textcolor=0x7f090077;
        public static final int sd_confirm_dialog_button_cancel_pressed_textcolor_night=0x7f090078;
        public static final int sd_confirm_dialog_button_cancel_stroke=0x7f090079;
        public static final int sd_confirm_dialog_button_cancel_stroke_night=0x7f09007a;
        public static final int sd_confirm_dialog_button_cancel_textcolor=0x7f09007b;
        public static final int sd_confirm_dialog_button_cancel_textcolor_night=0x7f09007c;
        public static final int sd_confirm_dialog_button_ok_disabled_grd_end=0x7f09007d;
        public static final int sd_confirm_dialog_button_ok_disabled_grd_end_night=0x7f09007e;
        public static final int sd_confirm_dialog_button_ok_disabled_grd_start=0x7f09007f;
        public static final int sd_confirm_dialog_button_ok_disabled_grd_start_night=0x7f090080;
        public static final int sd_confirm_dialog_button_ok_disabled_stroke=0x7f090081;
        public static final int sd_confirm_dialog_button_ok_disabled_stroke_night=0x7f090082;
        public static final int sd_confirm_dialog_button_ok_disabled_textcolor=0x7f090083;
        public static final int sd_confirm_dialog_button_ok_disabled_textcolor_night=0x7f090084;
        public static final int sd_confirm_dialog_button_ok_grd_end=0x7f090085;
        public static final int sd_confirm_dialog_button_ok_grd_end_night=0x7f090086;
        public static final int sd_confirm_dialog_button_ok_grd_start=0x7f090087;
        public static final int sd_confirm_dialog_button_ok_grd_start_night=0x7f090088;
        public static final int sd_confirm_dialog_button_ok_pressed_grd_end=0x7f090089;
        public static final int sd_confirm_dialog_button_ok_pressed_grd_end_night=0x7f09008a;
        public static final int sd_confirm_dialog_button_ok_pressed_grd_start=0x7f09008b;
        public static final int sd_confirm_dialog_button_ok_pressed_grd_start_night=0x7f09008c;
        public static final int sd_confirm_dialog_button_ok_pressed_stroke=0x7f09008d;
        public static final int sd_confirm_dialog_button_ok_pressed_stroke_night=0x7f09008e;
        public static final int sd_confirm_dialog_button_ok_pressed_textcolor=0x7f09008f;
        public static final int sd_confirm_dialog_button_ok_pressed_textcolor_night=0x7f090090;
        public static final int sd_confirm_dialog_button_ok_stroke=0x7f090091;
        public static final int sd_confirm_dialog_button_ok_stroke_night=0x7f090092;
        public static final int sd_confirm_dialog_button_ok_textcolor=0x7f090093;
        public static final int sd_confirm_dialog_button_ok_textcolor_night=0x7f090094;
        public static final int sd_dialog_confirm_button_cancel_colorstate=0x7f0900a0;
        public static final int sd_dialog_confirm_button_cancel_colorstate_night=0x7f0900a1;
        public static final int sd_dialog_confirm_button_ok_colorstate=0x7f0900a2;
        public static final int sd_dialog_confirm_button_ok_colorstate_night=0x7f0900a3;
    }
    public static final class dimen {
        /** Screen margins.
        */
        public static final int activity_horizontal_margin=0x7f0a0000;
        public static final int activity_vertical_margin=0x7f0a0001;
        /**  Button border width 
        */
        public static final int button_stroke_width=0x7f0a002e;
        /**  Button corner radius
        */
        public static final int button_corner_radius=0x7f0a0027;
        /**  Submit button text size 
        */
        public static final int text_button_submit=0x7f0a0073;
        /**  Button height 
        */
        public static final int button_height=0x7f0a0028;
        /**  Button shape padding 
        */
        public static final int button_shape_padding_bottom=0x7f0a002a;
        public static final int button_shape_padding_left=0x7f0a002b;
        public static final int button_shape_padding_right=0x7f0a002c;
        public static final int button_shape_padding_top=0x7f0a002d;
        /**  Button stroke width 
        */
        public static final int sd_confirm_dialog_button_stroke_width=0x7f0a006c;
        /**  Button corner radius 
        */
        public static final int sd_confirm_dialog_button_corner_radius=0x7f0a0061;
        /**  Button height 
        */
        public static final int sd_confirm_dialog_button_height=0x7f0a0063;
        /**  Button shape padding 
        */
        public static final int sd_confirm_dialog_button_shape_padding_bottom=0x7f0a0064;
        public static final int sd_confirm_dialog_button_shape_padding_left=0x7f0a0066;
        public static final int sd_confirm_dialog_button_shape_padding_right=0x7f0a0068;
        public static final int sd_confirm_dialog_button_shape_padding_top=0x7f0a006a;
        /**  Button text size 
        */
        public static final int sd_confirm_dialog_button_textsize=0x7f0a006e;
        /**  Button width 
        */
        public static final int sd_confirm_dialog_button_width=0x7f0a006f;
        /**  Button stroke width 
        */
        public static final int sd_confirm_dialog_button_stroke_width_nifht=0x7f0a006d;
        /**  Button corner radius 
        */
        public static final int sd_confirm_dialog_button_corner_radius_night=0x7f0a0062;
        /**  Button shape padding 
        */
        public static final int sd_confirm_dialog_button_shape_padding_bottom_night=0x7f0a0065;
        public static final int sd_confirm_dialog_button_shape_padding_left_night=0x7f0a0067;
        public static final int sd_confirm_dialog_button_shape_padding_right_night=0x7f0a0069;
        public static final int sd_confirm_dialog_button_shape_padding_top_night=0x7f0a006b;
        /**  Sliding panel height 
        */
        public static final int sliding_panel_button_height=0x7f0a0071;
        /**  Sliding panel button visible height 
        */
        public static final int sliding_panel_button_visible_height=0x7f0a0072;
        /**  Widget height 
        */
        public static final int sd_widget_height=0x7f0a0070;
    }
    public static final class drawable {
        public static final int boxnote_enable_selector=0x7f020005;
        public static final int calendar_next_arrow=0x7f020009;
        public static final int calendar_prev_arrow=0x7f02000a;
        public static final int cell_bg=0x7f02000b;
        public static final int dettaglio_impianti_note_box_editable_new=0x7f0200c0;
        public static final int dettaglio_impianti_note_box_new=0x7f0200c1;
        public static final int dettaglio_impianti_scheda_bottom_border=0x7f0200c2;
        public static final int dettaglio_impianti_toggle_no=0x7f0200c3;
        public static final int dettaglio_impianti_toggle_si=0x7f0200c4;
        public static final int disable_cell=0x7f0200c5;
        public static final int editext_background=0x7f0200c6;
        public static final int ic_launcher=0x7f0200e7;
        public static final int left_arrow=0x7f0200ed;
        public static final int radiobutton_n_cornice=0x7f020115;
        public static final int red_border=0x7f020116;
        public static final int red_border_gray_bg=0x7f020117;
        public static final int right_arrow=0x7f020118;
        public static final int sd_dialog_confirm_button_cancel=0x7f020119;
        public static final int sd_dialog_confirm_button_ok=0x7f02011a;
        public static final int sd_wfv_arrow_right=0x7f02011b;
        public static final int sd_wfv_back_icon=0x7f02011c;
        public static final int sd_wfv_back_icon_default=0x7f02011d;
        public static final int sd_wfv_back_icon_pressed=0x7f02011e;
        public static final int sd_wfv_calendar_clear=0x7f02011f;
        public static final int sd_wfv_close_icon=0x7f020120;
        public static final int sd_wfv_close_icon_default=0x7f020121;
        public static final int sd_wfv_close_icon_pressed=0x7f020122;
        public static final int sd_wfv_radio_off=0x7f020123;
        public static final int sd_wfv_radio_on=0x7f020124;
        public static final int sd_wfv_warning_icon=0x7f020125;
        public static final int sd_widget_radio_button_state=0x7f020126;
        public static final int sd_widget_sublist_item_background=0x7f020127;
        public static final int sd_widget_textalert_cornice=0x7f020128;
        /** Yes/no toggle button.
        */
        public static final int sd_widget_toggle_si_no=0x7f020129;
        /** Segment Button name definition.
        */
        public static final int segment_button_left=0x7f02012c;
        public static final int segment_button_left_checked=0x7f02012d;
        public static final int segment_button_left_checked_focus=0x7f02012e;
        public static final int segment_button_left_checked_press=0x7f02012f;
        public static final int segment_button_left_default=0x7f020130;
        public static final int segment_button_left_default_focus=0x7f020131;
        public static final int segment_button_left_default_press=0x7f020132;
        public static final int segment_button_middle=0x7f020135;
        public static final int segment_button_middle_checked=0x7f020136;
        public static final int segment_button_middle_checked_focus=0x7f020137;
        public static final int segment_button_middle_checked_press=0x7f020138;
        public static final int segment_button_middle_default=0x7f020139;
        public static final int segment_button_middle_default_focus=0x7f02013a;
        public static final int segment_button_middle_default_press=0x7f02013b;
        public static final int segment_button_right=0x7f02013e;
        public static final int segment_button_right_checked=0x7f02013f;
        public static final int segment_button_right_checked_focus=0x7f020140;
        public static final int segment_button_right_checked_press=0x7f020141;
        public static final int segment_button_right_default=0x7f020142;
        public static final int segment_button_right_default_focus=0x7f020143;
        public static final int segment_button_right_default_press=0x7f020144;
        public static final int segment_button_single=0x7f020147;
        public static final int segment_button_single_checked=0x7f020148;
        public static final int segment_button_single_checked_focus=0x7f020149;
        public static final int segment_button_single_checked_press=0x7f02014a;
        public static final int segment_button_single_default=0x7f02014b;
        public static final int segment_button_single_default_focus=0x7f02014c;
        public static final int segment_button_single_default_press=0x7f02014d;
        /**  Transparent shape of the Segment Button 
        */
        public static final int segment_trasparent_shape=0x7f020150;
    }
    public static final class id {
        /**  Calendar gridview 
        */
        public static final int calendar_gridview=0x7f0b00a8;
        /**  Calendar left arrow 
        */
        public static final int calendar_left_arrow=0x7f0b0088;
        /**  Calendar month year textview 
        */
        public static final int calendar_month_year_textview=0x7f0b0089;
        /**  Calendar right arrow 
        */
        public static final int calendar_right_arrow=0x7f0b008a;
        /**  Calendar title view 
        */
        public static final int calendar_title_view=0x7f0b0087;
        /**  Calendar tv 
        */
        public static final int calendar_tv=0x7f0b00a7;
        public static final int confirmDialogBodyMessage=0x7f0b013f;
        public static final int confirmDialogBodyTitle=0x7f0b013e;
        public static final int confirmDialogButtonCancel=0x7f0b0140;
        public static final int confirmDialogButtonOk=0x7f0b0141;
        public static final int font_preview_container=0x7f0b0142;
        /** Widget names definition.
        */
        public static final int giornale_bordo_widget_alerttext_layout=0x7f0b0166;
        public static final int giornale_bordo_widget_radio1=0x7f0b0147;
        public static final int giornale_bordo_widget_radio2=0x7f0b0148;
        public static final int giornale_bordo_widget_radiogroup=0x7f0b0146;
        public static final int swd_divider=0x7f0b0143;
        /**  months pager 
        */
        public static final int months_infinite_pager=0x7f0b008c;
        public static final int swl_label=0x7f0b0144;
        public static final int swr2_title=0x7f0b0145;
        public static final int swrn_radiogroup=0x7f0b014a;
        public static final int swrn_title=0x7f0b0149;
        public static final int sws_title=0x7f0b0164;
        public static final int sws_toggle=0x7f0b0165;
        public static final int swsc_container=0x7f0b014e;
        public static final int swsc_delete=0x7f0b0155;
        public static final int swsc_label_day=0x7f0b0151;
        public static final int swsc_label_hint=0x7f0b0150;
        public static final int swsc_label_month=0x7f0b0152;
        public static final int swsc_label_weekday=0x7f0b0154;
        public static final int swsc_label_year=0x7f0b0153;
        public static final int swsc_title=0x7f0b014f;
        public static final int swseg_checkbox_container=0x7f0b014d;
        public static final int swseg_container=0x7f0b014b;
        public static final int swseg_title=0x7f0b014c;
        public static final int swsh_back_icon=0x7f0b0161;
        public static final int swsh_close_icon=0x7f0b0163;
        public static final int swsh_description=0x7f0b0162;
        public static final int swsi_container=0x7f0b0156;
        public static final int swsi_label=0x7f0b0158;
        public static final int swsl_container=0x7f0b0159;
        public static final int swss_container=0x7f0b015a;
        public static final int swss_icon_goto=0x7f0b015e;
        public static final int swss_label=0x7f0b015d;
        public static final int swss_title=0x7f0b015b;
        public static final int swssh_container=0x7f0b015f;
        public static final int swssh_label=0x7f0b0160;
        public static final int swt_edittext=0x7f0b0168;
        public static final int swt_label=0x7f0b0167;
        public static final int swte_edittext=0x7f0b016a;
        public static final int swte_title=0x7f0b0169;
        public static final int weekday_gridview=0x7f0b008b;
    }
    public static final class layout {
        /** Calendar View Layout.
        */
        public static final int calendar_view=0x7f030020;
        public static final int calendar_view_tab_accessibility=0x7f030021;
        public static final int date_cell=0x7f030031;
        public static final int date_grid_fragment=0x7f030032;
        public static final int sd_dialog_confirm_layout=0x7f030064;
        public static final int sd_dialog_font_preview=0x7f030065;
        public static final int sd_widget_divider=0x7f030066;
        public static final int sd_widget_label=0x7f030067;
        public static final int sd_widget_radiobutton_2=0x7f030068;
        public static final int sd_widget_radiobutton_n=0x7f030069;
        public static final int sd_widget_segment=0x7f03006a;
        public static final int sd_widget_segment_item=0x7f03006b;
        public static final int sd_widget_sublist_calendar=0x7f03006c;
        public static final int sd_widget_sublist_divider=0x7f03006d;
        public static final int sd_widget_sublist_item=0x7f03006e;
        public static final int sd_widget_sublist_list=0x7f03006f;
        public static final int sd_widget_sublist_selected=0x7f030070;
        public static final int sd_widget_sublist_sublist_header=0x7f030071;
        public static final int sd_widget_subview_header=0x7f030072;
        public static final int sd_widget_switch=0x7f030073;
        public static final int sd_widget_textalert=0x7f030074;
        public static final int sd_widget_textarea=0x7f030075;
        public static final int sd_widget_textfield=0x7f030076;
    }
    public static final class string {
        public static final int app_name=0x7f0d000a;
        public static final int confirm_dialog_body_message=0x7f0d0064;
        public static final int confirm_dialog_body_title=0x7f0d0065;
        public static final int confirm_dialog_button_cancel=0x7f0d0066;
        public static final int confirm_dialog_button_ok=0x7f0d0067;
        public static final int content_description_calendar_clear=0x7f0d00a9;
        public static final int content_description_date=0x7f0d00aa;
        public static final int content_description_date_selected=0x7f0d00ab;
        public static final int content_description_left_arrow=0x7f0d00bd;
        public static final int content_description_right_arrow=0x7f0d00c8;
        public static final int content_description_subview_goto=0x7f0d00df;
        public static final int content_description_subview_select=0x7f0d00e0;
        public static final int content_description_subview_selected=0x7f0d00e1;
        public static final int sd_confirm_dialog_button_angle=0x7f0d018e;
        public static final int sd_confirm_dialog_button_angle_night=0x7f0d018f;
        public static final int sd_widget_sublist_noelement=0x7f0d0192;
        public static final int sd_widget_sublist_remove_selectvalue=0x7f0d0193;
        /**  Sublist Widget accessibility definition 
        */
        public static final int sd_widget_sublist_selectvalue=0x7f0d0194;
    }
    public static final class style {
        /**  Base theme.
        */
        public static final int AppBaseTheme=0x7f0e0000;
        /**  Application theme.
        */
        public static final int AppTheme=0x7f0e0001;
        public static final int AppTheme_Night=0x7f0e0002;
        public static final int box_alert_text=0x7f0e0009;
        public static final int boxnote_editable=0x7f0e000a;
        public static final int dettaglio_row=0x7f0e000d;
        public static final int edittext_dettagli=0x7f0e000e;
        /** Radio button style
        */
        public static final int radio_button_giornale_bordo=0x7f0e0015;
        public static final int sd_confirm_dialog_body_message_style=0x7f0e0016;
        public static final int sd_confirm_dialog_body_title_style=0x7f0e0017;
        public static final int sd_confirm_dialog_button_cancel_style=0x7f0e0018;
        public static final int sd_confirm_dialog_button_cancel_style_night=0x7f0e0019;
        public static final int sd_confirm_dialog_button_ok_style=0x7f0e001a;
        public static final int sd_confirm_dialog_button_ok_style_night=0x7f0e001b;
        /**  Text style used for OK and Cancel buttons 
        */
        public static final int sd_confirm_dialog_button_text_style=0x7f0e001c;
        /** ToggleSino widget style
        */
        public static final int toggleSiNo=0x7f0e001d;
    }
    public static final class styleable {
        /**  FontableView attributes
        */
        public static final int[] FontableView={
			0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c,
			0x7f01000d
        };
        /**  Shadow color for fontableview 
        */
        public static final int FontableView_shadowColor = 4;
        /**  Shadow dx for fontableview 
        */
        public static final int FontableView_shadowDx = 2;
        /**  Shadow dy for fontableview 
        */
        public static final int FontableView_shadowDy = 3;
        /**  Shadow radius for fontableview 
        */
        public static final int FontableView_shadowRadius = 1;
        /**  Custom font ttf resource 
        */
        public static final int FontableView_font = 0;
        /**  CONFIRM DIALOG ATTRS 
        */
        public static final int[] confirm_dialog_attr={
			0x7f01004a, 0x7f01004b, 0x7f01004c, 0x7f01004d
        };
        /**  sd_confirm_dialog_body_message confirm dialog attrs 
        */
        public static final int confirm_dialog_attr_sd_confirm_dialog_body_message = 3;
        /**  sd_confirm_dialog_body_title confirm dialog attrs 
        */
        public static final int confirm_dialog_attr_sd_confirm_dialog_body_title = 2;
        /**  sd_confirm_dialog_button_cancel confirm dialog attrs 
        */
        public static final int confirm_dialog_attr_sd_confirm_dialog_button_cancel = 0;
        /**  sd_confirm_dialog_button_ok confirm dialog attrs 
        */
        public static final int confirm_dialog_attr_sd_confirm_dialog_button_ok = 1;
    };
}
