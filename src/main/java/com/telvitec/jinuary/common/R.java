package com.telvitec.jinuary.common;

public final class R {
   public static final class anim {
      public static final int activity_anim_in = 2130771978;
      public static final int activity_anim_in_2 = 2130771979;
      public static final int activity_anim_out = 2130771980;
      public static final int dialog_bottom_in = 2130771981;
      public static final int dialog_bottom_out = 2130771982;
      public static final int ptr_slide_in_from_bottom = 2130771983;
      public static final int ptr_slide_in_from_top = 2130771984;
      public static final int ptr_slide_out_to_bottom = 2130771985;
      public static final int ptr_slide_out_to_top = 2130771986;
      public static final int slide_bottom_in = 2130771987;
      public static final int slide_left_in = 2130771988;
      public static final int slide_left_out = 2130771989;
      public static final int slide_right_in = 2130771990;
      public static final int slide_right_out = 2130771991;
      public static final int slide_top_out = 2130771992;
   }

   public static final class attr {
      public static final int back_color = 2130837547;
      public static final int border_color = 2130837554;
      public static final int border_width = 2130837555;
      public static final int ptrAdapterViewBackground = 2130837657;
      public static final int ptrAnimationStyle = 2130837658;
      public static final int ptrDrawable = 2130837659;
      public static final int ptrDrawableBottom = 2130837660;
      public static final int ptrDrawableEnd = 2130837661;
      public static final int ptrDrawableStart = 2130837662;
      public static final int ptrDrawableTop = 2130837663;
      public static final int ptrHeaderBackground = 2130837664;
      public static final int ptrHeaderSubTextColor = 2130837665;
      public static final int ptrHeaderTextAppearance = 2130837666;
      public static final int ptrHeaderTextColor = 2130837667;
      public static final int ptrListViewExtrasEnabled = 2130837668;
      public static final int ptrMode = 2130837669;
      public static final int ptrOverScroll = 2130837670;
      public static final int ptrRefreshableViewBackground = 2130837671;
      public static final int ptrRotateDrawableWhilePulling = 2130837672;
      public static final int ptrScrollingWhileRefreshingEnabled = 2130837673;
      public static final int ptrShowIndicator = 2130837674;
      public static final int ptrSubHeaderTextAppearance = 2130837675;
      public static final int ring_color = 2130837682;
      public static final int ring_width = 2130837683;
      public static final int riv_border_color = 2130837684;
      public static final int riv_border_width = 2130837685;
      public static final int riv_corner_radius = 2130837686;
      public static final int riv_corner_radius_bottom_left = 2130837687;
      public static final int riv_corner_radius_bottom_right = 2130837688;
      public static final int riv_corner_radius_top_left = 2130837689;
      public static final int riv_corner_radius_top_right = 2130837690;
      public static final int riv_mutate_background = 2130837691;
      public static final int riv_oval = 2130837692;
      public static final int riv_tile_mode = 2130837693;
      public static final int riv_tile_mode_x = 2130837694;
      public static final int riv_tile_mode_y = 2130837695;
   }

   public static final class color {
      public static final int bg = 2130968607;
      public static final int bg_f1f1f1 = 2130968608;
      public static final int bg_f4f4f4 = 2130968609;
      public static final int bg_f5f5f5 = 2130968610;
      public static final int bg_f6 = 2130968611;
      public static final int bg_press = 2130968612;
      public static final int black = 2130968613;
      public static final int black_half = 2130968614;
      public static final int green = 2130968630;
      public static final int green_light = 2130968632;
      public static final int line_dd = 2130968636;
      public static final int line_de = 2130968637;
      public static final int line_ec = 2130968638;
      public static final int orange = 2130968654;
      public static final int rb_main_color = 2130968663;
      public static final int red = 2130968664;
      public static final int tag_green = 2130968678;
      public static final int tag_orange = 2130968679;
      public static final int tag_yellow = 2130968680;
      public static final int text_aaaaaa = 2130968681;
      public static final int text_black_33 = 2130968683;
      public static final int text_black_66 = 2130968684;
      public static final int text_blue = 2130968685;
      public static final int text_blue_v2 = 2130968686;
      public static final int text_gray_97 = 2130968687;
      public static final int text_gray_bf = 2130968690;
      public static final int text_gray_cc = 2130968691;
      public static final int text_green = 2130968692;
      public static final int text_hint_de = 2130968693;
      public static final int text_orange = 2130968694;
      public static final int text_red = 2130968696;
      public static final int text_red_v2 = 2130968697;
      public static final int theme_color = 2130968713;
      public static final int theme_color_dark = 2130968714;
      public static final int transparent = 2130968715;
      public static final int transparent01 = 2130968716;
      public static final int white = 2130968717;
      public static final int white_half = 2130968718;
      public static final int yellow = 2130968719;
   }

   public static final class dimen {
      public static final int dialog_margin = 2131034187;
      public static final int header_footer_left_right_padding = 2131034192;
      public static final int header_footer_top_bottom_padding = 2131034193;
      public static final int height_40 = 2131034194;
      public static final int height_60 = 2131034195;
      public static final int height_item_user_info = 2131034196;
      public static final int indicator_corner_radius = 2131034206;
      public static final int indicator_internal_padding = 2131034207;
      public static final int indicator_right_padding = 2131034208;
      public static final int pad_10 = 2131034224;
      public static final int pad_15 = 2131034225;
      public static final int pad_2 = 2131034226;
      public static final int pad_20 = 2131034227;
      public static final int pad_30 = 2131034228;
      public static final int pad_4 = 2131034229;
      public static final int pad_40 = 2131034230;
      public static final int pad_6 = 2131034231;
      public static final int pad_8 = 2131034232;
      public static final int photo_large_size = 2131034234;
      public static final int photo_medium_size = 2131034235;
      public static final int photo_small_size = 2131034236;
      public static final int px_1 = 2131034239;
      public static final int tab_height = 2131034257;
      public static final int text_size_32dp = 2131034258;
      public static final int textdp_size_huge = 2131034259;
      public static final int textdp_size_large = 2131034260;
      public static final int textdp_size_medium = 2131034261;
      public static final int textdp_size_micro = 2131034262;
      public static final int textdp_size_small = 2131034263;
      public static final int textdp_size_super_large = 2131034264;
      public static final int title_height = 2131034265;
      public static final int width_80 = 2131034270;
   }

   public static final class drawable {
      public static final int bg_fore_wheel = 2131099751;
      public static final int bg_green_press = 2131099752;
      public static final int bg_transparent_green_press = 2131099776;
      public static final int bg_transparent_press = 2131099777;
      public static final int bg_transparent_red_press = 2131099779;
      public static final int bg_wheel = 2131099780;
      public static final int bg_white_press = 2131099781;
      public static final int dialog_diy_bg = 2131099795;
      public static final int dialog_diy_drawable = 2131099796;
      public static final int dialog_progress_high = 2131099797;
      public static final int dialog_progress_low = 2131099798;
      public static final int ic_back = 2131099809;
      public static final int ic_banner_default = 2131099814;
      public static final int ic_image_default = 2131099830;
      public static final int ic_launcher = 2131099832;
      public static final int ic_nodata = 2131099841;
      public static final int ic_user_default = 2131099870;
      public static final int imagecircle = 2131099884;
      public static final int indicator_bg_bottom = 2131099885;
      public static final int indicator_bg_top = 2131099886;
      public static final int ptr_default_flip = 2131099927;
      public static final int ptr_default_rotate = 2131099928;
      public static final int ptr_indicator_arrow = 2131099929;
      public static final int record_triangle = 2131099936;
      public static final int shape_f1_conner_line = 2131099956;
      public static final int shape_green_corner = 2131099959;
      public static final int shape_orange_bigcorner = 2131099962;
      public static final int shape_stroke_lightgreen = 2131099975;
      public static final int shape_white_corner = 2131099981;
      public static final int shape_whitelight_corner = 2131099984;
      public static final int share_circle_bg = 2131099985;
      public static final int share_clip = 2131099986;
      public static final int share_qqfriend = 2131099987;
      public static final int share_qqweibo = 2131099988;
      public static final int share_qrcode = 2131099989;
      public static final int share_qzone = 2131099990;
      public static final int share_sinaweibo = 2131099991;
      public static final int share_weixin_circle = 2131099992;
      public static final int share_weixin_friend = 2131099993;
      public static final int ssdk_auth_title_back = 2131099996;
      public static final int ssdk_back_arr = 2131099997;
      public static final int ssdk_logo = 2131099998;
      public static final int ssdk_title_div = 2131099999;
   }

   public static final class id {
      public static final int body = 2131165210;
      public static final int btn_failNet = 2131165228;
      public static final int clamp = 2131165257;
      public static final int fl_failNet = 2131165314;
      public static final int fl_inner = 2131165315;
      public static final int fl_loading = 2131165317;
      public static final int footer = 2131165324;
      public static final int gridview = 2131165325;
      public static final int ib_back = 2131165336;
      public static final int ib_more = 2131165339;
      public static final int ll_title = 2131165459;
      public static final int message = 2131165470;
      public static final int mirror = 2131165472;
      public static final int no_data = 2131165475;
      public static final int pb_dialog = 2131165482;
      public static final int pb_loading = 2131165483;
      public static final int ptr_lv = 2131165494;
      public static final int pull_to_refresh_image = 2131165500;
      public static final int pull_to_refresh_progress = 2131165501;
      public static final int pull_to_refresh_sub_text = 2131165502;
      public static final int pull_to_refresh_text = 2131165503;
      public static final int repeat = 2131165523;
      public static final int scrollview = 2131165547;
      public static final int tv_dialog = 2131165639;
      public static final int tv_footer = 2131165651;
      public static final int tv_title = 2131165737;
      public static final int umshare_pyq = 2131165761;
      public static final int umshare_qZone = 2131165762;
      public static final int umshare_qq = 2131165763;
      public static final int umshare_sina = 2131165764;
      public static final int umshare_tecent = 2131165765;
      public static final int umshare_wx = 2131165766;
      public static final int webview = 2131165772;
   }

   public static final class layout {
      public static final int activity_main = 2131296304;
      public static final int dialog_share = 2131296359;
      public static final int dialog_simple = 2131296362;
      public static final int footer_loading = 2131296366;
      public static final int layout_dialog_diy = 2131296434;
      public static final int layout_failnet = 2131296435;
      public static final int layout_loading = 2131296436;
      public static final int layout_loading_pulllistview = 2131296437;
      public static final int layout_loading_ypulllistview = 2131296438;
      public static final int layout_title = 2131296439;
      public static final int pull_to_refresh_header_horizontal = 2131296465;
      public static final int pull_to_refresh_header_vertical = 2131296466;
   }

   public static final class string {
      public static final int app_name = 2131427360;
      public static final int print_screen_ing = 2131427379;
      public static final int pull_to_refresh_from_bottom_pull_label = 2131427380;
      public static final int pull_to_refresh_from_bottom_refreshing_label = 2131427381;
      public static final int pull_to_refresh_from_bottom_release_label = 2131427382;
      public static final int pull_to_refresh_pull_label = 2131427383;
      public static final int pull_to_refresh_refreshing_label = 2131427384;
      public static final int pull_to_refresh_release_label = 2131427385;
      public static final int share_fail = 2131427404;
      public static final int share_ing = 2131427405;
      public static final int share_succeed = 2131427406;
   }

   public static final class style {
      public static final int AppMainTheme = 2131492868;
      public static final int AppTheme = 2131492869;
      public static final int FullTheme = 2131493022;
      public static final int default_animation = 2131493219;
      public static final int dialog_animation_bottom = 2131493220;
      public static final int dialog_diy = 2131493221;
      public static final int dialog_progress = 2131493222;
      public static final int dialog_share = 2131493224;
      public static final int image_button_small = 2131493228;
      public static final int photo_huge = 2131493229;
      public static final int photo_large = 2131493230;
      public static final int photo_large_card = 2131493231;
      public static final int photo_large_super = 2131493232;
      public static final int photo_large_width = 2131493233;
      public static final int photo_medium = 2131493234;
      public static final int photo_small = 2131493235;
      public static final int photo_super_huge = 2131493236;
      public static final int rb_main = 2131493238;
      public static final int simple_dialog = 2131493239;
      public static final int text_balck33_mid_wrap = 2131493240;
   }

   public static final class styleable {
      public static final int[] CircleImageView = new int[]{2130837554, 2130837555};
      public static final int CircleImageView_border_color = 0;
      public static final int CircleImageView_border_width = 1;
      public static final int[] PullToRefresh = new int[]{2130837657, 2130837658, 2130837659, 2130837660, 2130837661, 2130837662, 2130837663, 2130837664, 2130837665, 2130837666, 2130837667, 2130837668, 2130837669, 2130837670, 2130837671, 2130837672, 2130837673, 2130837674, 2130837675};
      public static final int PullToRefresh_ptrAdapterViewBackground = 0;
      public static final int PullToRefresh_ptrAnimationStyle = 1;
      public static final int PullToRefresh_ptrDrawable = 2;
      public static final int PullToRefresh_ptrDrawableBottom = 3;
      public static final int PullToRefresh_ptrDrawableEnd = 4;
      public static final int PullToRefresh_ptrDrawableStart = 5;
      public static final int PullToRefresh_ptrDrawableTop = 6;
      public static final int PullToRefresh_ptrHeaderBackground = 7;
      public static final int PullToRefresh_ptrHeaderSubTextColor = 8;
      public static final int PullToRefresh_ptrHeaderTextAppearance = 9;
      public static final int PullToRefresh_ptrHeaderTextColor = 10;
      public static final int PullToRefresh_ptrListViewExtrasEnabled = 11;
      public static final int PullToRefresh_ptrMode = 12;
      public static final int PullToRefresh_ptrOverScroll = 13;
      public static final int PullToRefresh_ptrRefreshableViewBackground = 14;
      public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
      public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 16;
      public static final int PullToRefresh_ptrShowIndicator = 17;
      public static final int PullToRefresh_ptrSubHeaderTextAppearance = 18;
      public static final int[] RoundedImageView = new int[]{16843037, 2130837684, 2130837685, 2130837686, 2130837687, 2130837688, 2130837689, 2130837690, 2130837691, 2130837692, 2130837693, 2130837694, 2130837695};
      public static final int RoundedImageView_android_scaleType = 0;
      public static final int RoundedImageView_riv_border_color = 1;
      public static final int RoundedImageView_riv_border_width = 2;
      public static final int RoundedImageView_riv_corner_radius = 3;
      public static final int RoundedImageView_riv_corner_radius_bottom_left = 4;
      public static final int RoundedImageView_riv_corner_radius_bottom_right = 5;
      public static final int RoundedImageView_riv_corner_radius_top_left = 6;
      public static final int RoundedImageView_riv_corner_radius_top_right = 7;
      public static final int RoundedImageView_riv_mutate_background = 8;
      public static final int RoundedImageView_riv_oval = 9;
      public static final int RoundedImageView_riv_tile_mode = 10;
      public static final int RoundedImageView_riv_tile_mode_x = 11;
      public static final int RoundedImageView_riv_tile_mode_y = 12;
      public static final int[] YujProgressView = new int[]{2130837547, 2130837682, 2130837683};
      public static final int YujProgressView_back_color = 0;
      public static final int YujProgressView_ring_color = 1;
      public static final int YujProgressView_ring_width = 2;
   }
}
