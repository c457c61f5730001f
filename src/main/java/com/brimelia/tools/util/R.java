package com.brimelia.tools.util;

public final class R {
    public static final class anim {
        public static final int fade_in = 2130771978;
        public static final int fade_out = 2130771979;
    }

    public static final class array {
        public static final int array_share = 2130837504;
    }

    public static final class attr {
        public static final int circular_parallax = 2130903114;
        public static final int inner_parallax_factor = 2130903169;
        public static final int parallax_factor = 2130903202;
        public static final int parallax_views_num = 2130903203;
        public static final int sriv_border_color = 2130903233;
        public static final int sriv_border_width = 2130903234;
        public static final int sriv_left_bottom_corner_radius = 2130903235;
        public static final int sriv_left_top_corner_radius = 2130903236;
        public static final int sriv_mutate_background = 2130903237;
        public static final int sriv_oval = 2130903238;
        public static final int sriv_right_bottom_corner_radius = 2130903239;
        public static final int sriv_right_top_corner_radius = 2130903240;
    }

    public static final class color {
        public static final int sociallib_focus = 2131034231;
        public static final int sociallib_normal = 2131034232;
        public static final int transparent_color = 2131034239;
    }

    public static final class drawable {
        public static final int dialog_bg = 2131165384;
        public static final int dropshadow = 2131165385;
        public static final int facebook = 2131165403;
        public static final int googleplus = 2131165404;
        public static final int icon_clip = 2131165408;
        public static final int icon_email = 2131165409;
        public static final int icon_facebook = 2131165410;
        public static final int icon_facebook_disabled = 2131165411;
        public static final int icon_gplus = 2131165412;
        public static final int icon_gplus_disabled = 2131165413;
        public static final int icon_linkedin = 2131165414;
        public static final int icon_linkedin_disabled = 2131165415;
        public static final int icon_share = 2131165416;
        public static final int icon_sms = 2131165417;
        public static final int icon_twitter = 2131165418;
        public static final int icon_twitter_disabled = 2131165419;
        public static final int link = 2131165422;
        public static final int linkedin = 2131165423;
        public static final int post_button_nok = 2131165475;
        public static final int post_button_ok = 2131165476;
        public static final int selector_bg_social = 2131165485;
        public static final int twitter = 2131165546;
        public static final int webview_bg = 2131165551;
    }

    public static final class id {
        public static final int appView = 2131230778;
        public static final int datepicker = 2131230871;
        public static final int dialog_list = 2131230888;
        public static final int dropshadow = 2131230894;
        public static final int facebook_chars = 2131230930;
        public static final int facebook_link = 2131230931;
        public static final int facebook_message = 2131230932;
        public static final int facebook_post = 2131230933;
        public static final int facebook_social_name = 2131230934;
        public static final int facebook_social_title = 2131230935;
        public static final int facebook_user_name = 2131230936;
        public static final int facebook_user_picture = 2131230937;
        public static final int filter_logo = 2131230938;
        public static final int filter_name = 2131230939;
        public static final int image_id = 2131230981;
        public static final int layout = 2131231002;
        public static final int layout_root = 2131231003;
        public static final int menuView = 2131231045;
        public static final int progress_bar = 2131231147;
        public static final int progressbar_Horizontal = 2131231151;
        public static final int timepicker = 2131231374;
        public static final int tintView = 2131231375;
        public static final int twitter_chars = 2131231385;
        public static final int twitter_link = 2131231386;
        public static final int twitter_message = 2131231387;
        public static final int twitter_post = 2131231388;
        public static final int twitter_social_name = 2131231389;
        public static final int twitter_user_name = 2131231390;
        public static final int twitter_user_picture = 2131231391;
        public static final int vertical_view = 2131231401;
        public static final int webview = 2131231411;
    }

    public static final class layout {
        public static final int datetime_view = 2131361880;
        public static final int dialog = 2131361885;
        public static final int dialog_webview = 2131361886;
        public static final int facebook = 2131361889;
        public static final int menu_app_view = 2131361895;
        public static final int progressbar = 2131361921;
        public static final int progressbar_large = 2131361922;
        public static final int social_item = 2131361941;
        public static final int twitter = 2131361948;
        public static final int vertical_menu = 2131361950;
    }

    public static final class string {
        public static final int access_permission = 2131623968;
        public static final int button_post = 2131623984;
        public static final int clip_ok = 2131623991;
        public static final int copy = 2131624025;
        public static final int disconnecting = 2131624065;
        public static final int error = 2131624105;
        public static final int exit = 2131624147;
        public static final int exit_title = 2131624148;
        public static final int googleplus = 2131624152;
        public static final int image_cropstart = 2131624154;
        public static final int image_scaletype_custom = 2131624155;
        public static final int linkedin = 2131624176;
        public static final int loading = 2131624177;
        public static final int logged_out = 2131624178;
        public static final int logged_out_error = 2131624179;
        public static final int no = 2131624194;
        public static final int no_network = 2131624196;
        public static final int no_network_list = 2131624197;
        public static final int no_network_start = 2131624198;
        public static final int on = 2131624202;
        public static final int others = 2131624216;
        public static final int post_published = 2131624222;
        public static final int post_publishing_failed = 2131624223;
        public static final int publishing = 2131624225;
        public static final int reminder_later = 2131624246;
        public static final int reminder_never = 2131624247;
        public static final int reminder_ok = 2131624248;
        public static final int share = 2131624297;
        public static final int share_message = 2131624298;
        public static final int source = 2131624335;
        public static final int title = 2131624340;
        public static final int toast_facebook_auth_fail = 2131624343;
        public static final int toast_facebook_auth_success = 2131624344;
        public static final int toast_facebook_not_connect = 2131624345;
        public static final int toast_facebook_too_many_characters = 2131624346;
        public static final int toast_twitter_auth_fail = 2131624347;
        public static final int toast_twitter_auth_success = 2131624348;
        public static final int toast_twitter_too_many_characters = 2131624349;
        public static final int twitter_error_401 = 2131624352;
        public static final int yes = 2131624368;
    }

    public static final class style {
        public static final int myBackgroundStyle = 2131689830;
        public static final int myProgressLarge = 2131689831;
        public static final int myProgressSmall = 2131689832;
    }

    public static final class styleable {
        public static final int ParallaxScroll_circular_parallax = 0;
        public static final int ParallaxScroll_inner_parallax_factor = 1;
        public static final int ParallaxScroll_parallax_factor = 2;
        public static final int ParallaxScroll_parallax_views_num = 3;
        public static final int[] ParallaxScroll = new int[]{2130903114, 2130903169, 2130903202, 2130903203};
        public static final int SelectableRoundedImageView_android_scaleType = 0;
        public static final int SelectableRoundedImageView_sriv_border_color = 1;
        public static final int SelectableRoundedImageView_sriv_border_width = 2;
        public static final int SelectableRoundedImageView_sriv_left_bottom_corner_radius = 3;
        public static final int SelectableRoundedImageView_sriv_left_top_corner_radius = 4;
        public static final int SelectableRoundedImageView_sriv_mutate_background = 5;
        public static final int SelectableRoundedImageView_sriv_oval = 6;
        public static final int SelectableRoundedImageView_sriv_right_bottom_corner_radius = 7;
        public static final int SelectableRoundedImageView_sriv_right_top_corner_radius = 8;
        public static final int[] SelectableRoundedImageView = new int[]{16843037, 2130903233, 2130903234, 2130903235, 2130903236, 2130903237, 2130903238, 2130903239, 2130903240};
    }
}
