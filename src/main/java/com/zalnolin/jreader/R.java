package com.zalnolin.jreader;

public final class R {
    public static final class anim {
        public static final int jreader_fade=0x7f040009;
        public static final int jreader_fade_fast=0x7f04000a;
        public static final int jreader_show=0x7f04000b;
    }
    public static final class color {
        public static final int bar=0x7f070001;
        public static final int btnDark=0x7f070015;
        public static final int btnLight=0x7f070014;
        public static final int btnMedium=0x7f070016;
        public static final int canvas=0x7f070000;
        public static final int dialogColor=0x7f070013;
        public static final int dialogTransparent=0x7f070012;
        public static final int error_message=0x7f070002;
        public static final int jreader_index_end_color=0x7f070006;
        public static final int jreader_index_start_color=0x7f070005;
        public static final int jreader_index_text_color=0x7f070007;
        public static final int jreader_index_text_color_lighter=0x7f070008;
        public static final int lancherLibraryTextColor=0x7f07000b;
        public static final int lancherTabIconSelected=0x7f07000d;
        public static final int lancherTextColor=0x7f07000a;
        public static final int lancherTitleColor=0x7f07000c;
        public static final int lantherViewBg=0x7f070009;
        public static final int tabDark=0x7f07000f;
        public static final int tabLight=0x7f070010;
        public static final int tabMedium=0x7f07000e;
        public static final int tabTransparent=0x7f070011;
        public static final int thumbnail_selected_background=0x7f070003;
        public static final int transparent_gray=0x7f070004;
    }
    public static final class dimen {
        public static final int bottom_toolbar_button_height=0x7f060000;
        public static final int page_preview_size=0x7f060001;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f02008d;
        public static final int jreaader_size_indicator=0x7f0200a2;
        public static final int jreader_back_arr=0x7f0200a3;
        public static final int jreader_box_black=0x7f0200a4;
        public static final int jreader_box_round=0x7f0200a5;
        public static final int jreader_btn_home=0x7f0200a6;
        public static final int jreader_btn_home_selected=0x7f0200a7;
        public static final int jreader_button_selector=0x7f0200a8;
        public static final int jreader_close=0x7f0200a9;
        public static final int jreader_delete=0x7f0200aa;
        public static final int jreader_expander=0x7f0200ab;
        public static final int jreader_expander_up=0x7f0200ac;
        public static final int jreader_gradient_bg=0x7f0200ad;
        public static final int jreader_item_gradient_bg=0x7f0200ae;
        public static final int jreader_library=0x7f0200af;
        public static final int jreader_next_arr=0x7f0200b0;
        public static final int jreader_progress_bg=0x7f0200b1;
        public static final int jreader_round_shape=0x7f0200b2;
        public static final int jreader_seekbar_bg_fill=0x7f0200b3;
        public static final int jreader_seekbar_progress_fill=0x7f0200b4;
        public static final int jreader_shape_round=0x7f0200b5;
        public static final int jreader_shape_roundrec=0x7f0200b6;
        public static final int jreader_thumb=0x7f0200b7;
        public static final int jreader_thumb_selected=0x7f0200b8;
        public static final int jreader_thumbseekbar_selector=0x7f0200b9;
        public static final int jreader_tool_arrow=0x7f0200ba;
        public static final int jreader_tool_pen=0x7f0200bb;
        public static final int jreader_tool_rect=0x7f0200bc;
        public static final int jreader_tool_text=0x7f0200bd;
        public static final int jreader_tool_thumbnails=0x7f0200be;
        public static final int jreader_tools_btn_bg=0x7f0200bf;
        public static final int jreader_tools_redo=0x7f0200c0;
        public static final int jreader_tools_redo_disable=0x7f0200c1;
        public static final int jreader_tools_redo_selector=0x7f0200c2;
        public static final int jreader_tools_undo=0x7f0200c3;
        public static final int jreader_tools_undo_disable=0x7f0200c4;
        public static final int jreader_tools_undo_selector=0x7f0200c5;
        public static final int pdfreader_bg=0x7f0200eb;
        public static final int pdfreader_busy=0x7f0200ec;
        public static final int pdfreader_darkdenim3=0x7f0200ed;
        public static final int pdfreader_item_gradient_bg=0x7f0200ee;
        public static final int pdfreader_shape_round=0x7f0200ef;
        public static final int shadow_border=0x7f0200f4;
    }
    public static final class id {
        public static final int GalleryMenu=0x7f0a00d5;
        public static final int ImageButton01_Lib=0x7f0a00b5;
        public static final int ImageButton01_jReaderLib=0x7f0a00ce;
        public static final int ImageButton01_next=0x7f0a00b8;
        public static final int ImageButton01_previus=0x7f0a00b7;
        public static final int ImageButton01_thumbnails=0x7f0a00b6;
        public static final int LayoutPageLable=0x7f0a00b0;
        public static final int PreviewBarHolder=0x7f0a00b4;
        public static final int PreviewPageImageView=0x7f0a00d8;
        public static final int PreviewPageLinearLayout=0x7f0a00d6;
        public static final int PreviewPageNumber=0x7f0a00d7;
        public static final int ProgressBarDownload=0x7f0a00d9;
        public static final int RelativeMenyPanel=0x7f0a00d4;
        public static final int TableLayout01_JreaderListSection=0x7f0a00cd;
        public static final int TableLayout01_PDFVIewSection=0x7f0a00b3;
        public static final int TextViewMessage=0x7f0a00b1;
        public static final int TextView01_TitleBar=0x7f0a004a;
        public static final int arrow=0x7f0a00c5;
        public static final int box=0x7f0a00bc;
        public static final int boxes=0x7f0a00ba;
        public static final int box_black=0x7f0a00bb;
        public static final int box_blue=0x7f0a00be;
        public static final int box_green=0x7f0a00c0;
        public static final int box_red=0x7f0a00bf;
        public static final int brush=0x7f0a00c6;
        public static final int close=0x7f0a00cb;
        public static final int dialog_Button_close=0x7f0a00d1;
        public static final int dialog_Button_no=0x7f0a00db;
        public static final int dialog_Button_yes=0x7f0a00da;
        public static final int dialog_error_msg=0x7f0a00d0;
        public static final int dialog_title=0x7f0a00cf;
        public static final int edit_size=0x7f0a00c1;
        public static final int figure_size=0x7f0a00c2;
        public static final int list=0x7f0a00cc;
        public static final int lowerButtons=0x7f0a00b2;
        public static final int pdfEditingView=0x7f0a00c3;
        public static final int pointer=0x7f0a00bd;
        public static final int rectangle=0x7f0a00c7;
        public static final int redo=0x7f0a00ca;
        public static final int relativeLancherContaier=0x7f0a00d3;
        public static final int relativeRootContainer1=0x7f0a00d2;
        public static final int text=0x7f0a00c8;
        public static final int toolsbar=0x7f0a00c4;
        public static final int triangle=0x7f0a00b9;
        public static final int undo=0x7f0a00c9;
    }
    public static final class layout {
        public static final int jreader_buttons=0x7f03002a;
        public static final int jreader_edit_popup_dlg=0x7f03002b;
        public static final int jreader_edit_toolbar=0x7f03002c;
        public static final int jreader_listview_layout=0x7f03002d;
        public static final int jreader_one_btn_dialog=0x7f03002e;
        public static final int jreader_pdf_layout=0x7f03002f;
        public static final int jreader_preview_pager_item_layout=0x7f030030;
        public static final int jreader_progress_download_layout=0x7f030031;
        public static final int jreader_titlebar=0x7f030032;
        public static final int jreader_twobtn_dialog=0x7f030033;
        public static final int pdfreader_edit_popup_dlg=0x7f03006f;
        public static final int pdfreader_edit_toolbar=0x7f030070;
        public static final int pdfreader_progress_download_layout=0x7f030075;
    }
    public static final class string {
        public static final int ComponentsPath=0x7f050004;
        public static final int action_settings=0x7f050003;
        public static final int app_name=0x7f050000;
        public static final int dialog_button_close=0x7f050005;
        public static final int dialog_title_error=0x7f050006;
        public static final int error_connection=0x7f050007;
        public static final int jreader_Date=0x7f050019;
        public static final int jreader_broken=0x7f050008;
        public static final int jreader_choose_email_client=0x7f050009;
        public static final int jreader_dialog_cancel=0x7f05000d;
        public static final int jreader_dialog_donotinstall=0x7f050011;
        public static final int jreader_dialog_downloading=0x7f05000b;
        public static final int jreader_dialog_install=0x7f050010;
        public static final int jreader_dialog_topdf=0x7f05000c;
        public static final int jreader_dialog_wait=0x7f05000a;
        public static final int jreader_error_connection=0x7f050012;
        public static final int jreader_error_some_problem=0x7f050013;
        public static final int jreader_include_btn=0x7f050016;
        public static final int jreader_include_donot_btn=0x7f050017;
        public static final int jreader_include_msg=0x7f050015;
        public static final int jreader_include_title=0x7f050014;
        public static final int jreader_installation_req=0x7f05000e;
        public static final int jreader_installation_req_msg=0x7f05000f;
        public static final int jreader_title_TVdescrip=0x7f050018;
        public static final int pdf_bottom_buttons_present=0x7f050001;
        public static final int pdf_timers_enable=0x7f050002;
    }
    public static final class style {
        public static final int DialogStyle=0x7f080000;
        public static final int DialogTitleBackground=0x7f080001;
        public static final int Lancher_Button=0x7f080002;
        public static final int Lancher_NavBarButton=0x7f080003;
    }
    public static final class styleable {
        public static final int TwoWayView_android_alpha=51;
        public static final int TwoWayView_android_background=13;
        public static final int TwoWayView_android_choiceMode=37;
        public static final int TwoWayView_android_clickable=30;
        public static final int TwoWayView_android_contentDescription=45;
        public static final int TwoWayView_android_drawSelectorOnTop=36;
        public static final int TwoWayView_android_drawingCacheQuality=33;
        public static final int TwoWayView_android_duplicateParentState=34;
        public static final int TwoWayView_android_fadeScrollbars=48;
        public static final int TwoWayView_android_fadingEdge=24;
        public static final int TwoWayView_android_fadingEdgeLength=25;
        public static final int TwoWayView_android_filterTouchesWhenObscured=50;
        public static final int TwoWayView_android_fitsSystemWindows=22;
        public static final int TwoWayView_android_focusable=19;
        public static final int TwoWayView_android_focusableInTouchMode=20;
        public static final int TwoWayView_android_hapticFeedbackEnabled=43;
        public static final int TwoWayView_android_id=9;
        public static final int TwoWayView_android_isScrollContainer=42;
        public static final int TwoWayView_android_keepScreenOn=41;
        public static final int TwoWayView_android_layerType=63;
        public static final int TwoWayView_android_layoutDirection=66;
        public static final int TwoWayView_android_listSelector=35;
        public static final int TwoWayView_android_longClickable=31;
        public static final int TwoWayView_android_minHeight=39;
        public static final int TwoWayView_android_minWidth=38;
        public static final int TwoWayView_android_nextFocusDown=29;
        public static final int TwoWayView_android_nextFocusForward=62;
        public static final int TwoWayView_android_nextFocusLeft=26;
        public static final int TwoWayView_android_nextFocusRight=27;
        public static final int TwoWayView_android_nextFocusUp=28;
        public static final int TwoWayView_android_onClick=44;
        public static final int TwoWayView_android_orientation=8;
        public static final int TwoWayView_android_overScrollMode=49;
        public static final int TwoWayView_android_padding=14;
        public static final int TwoWayView_android_paddingBottom=18;
        public static final int TwoWayView_android_paddingEnd=68;
        public static final int TwoWayView_android_paddingLeft=15;
        public static final int TwoWayView_android_paddingRight=17;
        public static final int TwoWayView_android_paddingStart=67;
        public static final int TwoWayView_android_paddingTop=16;
        public static final int TwoWayView_android_requiresFadingEdge=64;
        public static final int TwoWayView_android_rotation=58;
        public static final int TwoWayView_android_rotationX=59;
        public static final int TwoWayView_android_rotationY=60;
        public static final int TwoWayView_android_saveEnabled=32;
        public static final int TwoWayView_android_scaleX=56;
        public static final int TwoWayView_android_scaleY=57;
        public static final int TwoWayView_android_scrollX=11;
        public static final int TwoWayView_android_scrollY=12;
        public static final int TwoWayView_android_scrollbarAlwaysDrawHorizontalTrack=5;
        public static final int TwoWayView_android_scrollbarAlwaysDrawVerticalTrack=6;
        public static final int TwoWayView_android_scrollbarDefaultDelayBeforeFade=47;
        public static final int TwoWayView_android_scrollbarFadeDuration=46;
        public static final int TwoWayView_android_scrollbarSize=0;
        public static final int TwoWayView_android_scrollbarStyle=7;
        public static final int TwoWayView_android_scrollbarThumbHorizontal=1;
        public static final int TwoWayView_android_scrollbarThumbVertical=2;
        public static final int TwoWayView_android_scrollbarTrackHorizontal=3;
        public static final int TwoWayView_android_scrollbarTrackVertical=4;
        public static final int TwoWayView_android_scrollbars=23;
        public static final int TwoWayView_android_soundEffectsEnabled=40;
        public static final int TwoWayView_android_tag=10;
        public static final int TwoWayView_android_textDirection=65;
        public static final int TwoWayView_android_transformPivotX=52;
        public static final int TwoWayView_android_transformPivotY=53;
        public static final int TwoWayView_android_translationX=54;
        public static final int TwoWayView_android_translationY=55;
        public static final int TwoWayView_android_verticalScrollbarPosition=61;
        public static final int TwoWayView_android_visibility=21;
         public static final int[] TwoWayView = {
            0x01010063, 0x01010064, 0x01010065, 0x01010066, 0x01010067, 0x01010068,
            0x01010069, 0x0101007f, 0x010100c4, 0x010100d0, 0x010100d1, 0x010100d2,
            0x010100d3, 0x010100d4, 0x010100d5, 0x010100d6, 0x010100d7, 0x010100d8,
            0x010100d9, 0x010100da, 0x010100db, 0x010100dc, 0x010100dd, 0x010100de,
            0x010100df, 0x010100e0, 0x010100e1, 0x010100e2, 0x010100e3, 0x010100e4,
            0x010100e5, 0x010100e6, 0x010100e7, 0x010100e8, 0x010100e9, 0x010100fb,
            0x010100fc, 0x0101012b, 0x0101013f, 0x01010140, 0x01010215, 0x01010216,
            0x0101024e, 0x0101025e, 0x0101026f, 0x01010273, 0x010102a8, 0x010102a9,
            0x010102aa, 0x010102c1, 0x010102c4, 0x0101031f, 0x01010320, 0x01010321,
            0x01010322, 0x01010323, 0x01010324, 0x01010325, 0x01010326, 0x01010327,
            0x01010328, 0x01010334, 0x0101033c, 0x01010354, 0x010103a5, 0x010103b0,
            0x010103b2, 0x010103b3, 0x010103b4
        };
    }
}
