/*
 * Collects integer identifiers into static nested holder classes, one for each kind of item:
 * dimensions, drawables, animations, view ids, layouts, the menu, colors, strings and styles,
 * while Attr declares none. Every value is a public static final int set from a literal, so javac
 * inlines it as a compile-time constant into each class that reads it. A changed value therefore
 * reaches a caller only after that caller is recompiled. Within a group the constants share a
 * fixed upper half, such as 0x7f02 for Drawable2 or 0x7f0a for Id, and the lower half counts up
 * from zero. Because the holders are static nested classes, a qualified name such as
 * AppResources.Layout.activity_main reaches a value without any instance, and nothing here changes
 * at run time.
 */
package com.welverex.stu;

/**
 * Final, so it cannot be subclassed; it declares no fields or methods of its own, only the nested
 * holders below, each of which is also final.
 */
public final class AppResources {
	/**
	 * Declares no constants, so any reference of the form AppResources.Attr.something fails to
	 * compile rather than yielding a value.
	 */
	public static final class Attr {
	}

	/**
	 * These are ids in the 0x7f06 series, not margin sizes; read as a pixel count, 0x7f060000
	 * would be 127 * 16777216 + 6 * 65536 = 2131099648.
	 */
	public static final class Dimen {
		public static final int activity_horizontal_margin = 0x7f060000;
		public static final int activity_vertical_margin = 0x7f060001;
	}

	/**
	 * Eighty-seven ids run without gaps from 0x7f020000 (avatar) to 0x7f020056 (xlistview_arrow),
	 * in the same alphabetical order as the declarations, so the lower half equals an entry's
	 * position counted from zero. Because the values are inlined, renumbering any entry leaves
	 * already-compiled callers holding the old number until they are rebuilt.
	 */
	public static final class Drawable2 {
		public static final int avatar = 0x7f020000;
		/**
		 * bg_edittext, bg_edittext_focused and bg_edittext_normal are three unrelated ints,
		 * 0x7f020001 to 0x7f020003; nothing in this class links them, so each one is chosen only
		 * by its exact name.
		 */
		public static final int bg_edittext = 0x7f020001;
		public static final int bg_edittext_focused = 0x7f020002;
		public static final int bg_edittext_normal = 0x7f020003;
		public static final int clip_point = 0x7f020004;
		public static final int dot = 0x7f020005;
		public static final int expadlist_item_bg_default = 0x7f020006;
		public static final int expandlist_item_bg = 0x7f020007;
		public static final int guide_grey_dot_micro = 0x7f020008;
		public static final int guide_white_dot_micro = 0x7f020009;
		public static final int haichen = 0x7f02000a;
		public static final int ic_launcher = 0x7f02000b;
		public static final int icon = 0x7f02000c;
		/**
		 * icon_back, icon_back_btn_press and icon_back_pressed are separate ids, 0x7f02000d to
		 * 0x7f02000f, and one cannot be derived from another.
		 */
		public static final int icon_back = 0x7f02000d;
		public static final int icon_back_btn_press = 0x7f02000e;
		public static final int icon_back_pressed = 0x7f02000f;
		public static final int icon_more_about = 0x7f020010;
		public static final int icon_more_clear = 0x7f020011;
		public static final int icon_more_help = 0x7f020012;
		public static final int icon_more_love = 0x7f020013;
		public static final int icon_more_mianze = 0x7f020014;
		public static final int icon_more_quiz = 0x7f020015;
		public static final int icon_more_refresh = 0x7f020016;
		/**
		 * icon_ok_press (0x7f020018) and icon_ok_pressed (0x7f020019) are distinct ids despite
		 * nearly equal names; using one in place of the other still compiles but selects a
		 * different entry.
		 */
		public static final int icon_ok = 0x7f020017;
		public static final int icon_ok_press = 0x7f020018;
		public static final int icon_ok_pressed = 0x7f020019;
		public static final int icon_pay_alipay = 0x7f02001a;
		public static final int icon_pay_unpay = 0x7f02001b;
		public static final int icon_pay_wxpay = 0x7f02001c;
		public static final int icon_payrecord = 0x7f02001d;
		public static final int icon_payrecord_bg = 0x7f02001e;
		public static final int icon_payrecord_pressed = 0x7f02001f;
		public static final int icon_solved_checked = 0x7f020020;
		public static final int icon_solved_default = 0x7f020021;
		/**
		 * Has the same simple name as Id.image_quiz but a different value, 0x7f020022 against
		 * 0x7f0a002a. A static import of both members makes the unqualified name ambiguous, so
		 * callers need the class prefix.
		 */
		public static final int image_quiz = 0x7f020022;
		public static final int item_bg = 0x7f020023;
		public static final int item_bg_default = 0x7f020024;
		public static final int item_bg_pressed = 0x7f020025;
		public static final int load_failed = 0x7f020026;
		public static final int loading_dialog_bg = 0x7f020027;
		public static final int login_back = 0x7f020028;
		public static final int login_btn = 0x7f020029;
		public static final int menu_home = 0x7f02002a;
		public static final int menu_home_btn = 0x7f02002b;
		public static final int menu_home_pressed = 0x7f02002c;
		public static final int menu_more = 0x7f02002d;
		public static final int menu_more_btn = 0x7f02002e;
		public static final int menu_more_pressed = 0x7f02002f;
		public static final int menu_quiz = 0x7f020030;
		public static final int menu_quiz_btn = 0x7f020031;
		public static final int menu_quiz_pressed = 0x7f020032;
		public static final int menu_toolbar_bg = 0x7f020033;
		public static final int more_item_bg = 0x7f020034;
		public static final int more_item_bg_noborder = 0x7f020035;
		public static final int more_item_bg_noborder_press = 0x7f020036;
		public static final int more_item_bg_press = 0x7f020037;
		public static final int more_item_bg_pressed = 0x7f020038;
		public static final int more_right_icon = 0x7f020039;
		public static final int pay_item_bg = 0x7f02003a;
		public static final int payrecord_item_bg = 0x7f02003b;
		public static final int payrecord_rb_bg = 0x7f02003c;
		public static final int payrecord_rg_bg = 0x7f02003d;
		public static final int points = 0x7f02003e;
		public static final int pop_btn_bg = 0x7f02003f;
		public static final int pop_btn_default = 0x7f020040;
		public static final int pop_btn_pressed = 0x7f020041;
		public static final int publicloading_blue = 0x7f020042;
		public static final int que_choose_bg = 0x7f020043;
		public static final int ques_choose = 0x7f020044;
		public static final int ques_choose_pressed = 0x7f020045;
		public static final int ques_love = 0x7f020046;
		public static final int ques_love_checked = 0x7f020047;
		public static final int questype_btn_ok_bg = 0x7f020048;
		public static final int quit_btn_bg = 0x7f020049;
		public static final int quit_btn_default = 0x7f02004a;
		public static final int quit_btn_pressed = 0x7f02004b;
		/**
		 * quiz_cacel, quiz_cam and quiz_pho hold 0x7f02004c to 0x7f02004e here, while the same
		 * three names in Id hold 0x7f0a00a6, 0x7f0a00a5 and 0x7f0a00a4; the holder class decides
		 * which number a caller gets.
		 */
		public static final int quiz_cacel = 0x7f02004c;
		public static final int quiz_cam = 0x7f02004d;
		public static final int quiz_pho = 0x7f02004e;
		public static final int register_back = 0x7f02004f;
		/**
		 * Shares its name with Id.register_btn_cacel (0x7f0a00c2), but this one is 0x7f020050.
		 */
		public static final int register_btn_cacel = 0x7f020050;
		public static final int spinner_myinfo_pop = 0x7f020051;
		public static final int spinner_quiz_item = 0x7f020052;
		public static final int start = 0x7f020053;
		public static final int start_title = 0x7f020054;
		public static final int titleview_bg = 0x7f020055;
		/**
		 * Is the highest Drawable2 value: 0x7f020056 is 0x7f020000 + 86, which matches the 87th
		 * declaration counted from zero.
		 */
		public static final int xlistview_arrow = 0x7f020056;
	}

	/**
	 * Holds three ids, 0x7f040000 to 0x7f040002, numbered in declaration order.
	 */
	public static final class Anim {
		public static final int enter = 0x7f040000;
		public static final int exit = 0x7f040001;
		public static final int loading_animation = 0x7f040002;
	}

	/**
	 * View ids in the 0x7f0a series range from 0x7f0a0000 (more_about_title) up to 0x7f0a00d1
	 * (action_settings). Unlike Drawable2 and Layout, the values do not follow the alphabetical
	 * declaration order, so neighbouring lines say nothing about neighbouring numbers. When adding
	 * an entry, pick a value no other Id constant uses, because a comparison of plain ints cannot
	 * tell two equal ids apart.
	 */
	public static final class Id {
		/**
		 * The name is also declared in StringRes with 0x7f070001; the two are different ints, and
		 * only the class prefix separates them.
		 */
		public static final int action_settings = 0x7f0a00d1;
		public static final int activity_myinfo_lin = 0x7f0a002b;
		public static final int assess_cacel = 0x7f0a009d;
		public static final int assess_item_textview = 0x7f0a0062;
		public static final int assess_list = 0x7f0a009c;
		public static final int btn_question_ok = 0x7f0a00a2;
		/**
		 * The three cropimage_ ids hold 0x7f0a000d to 0x7f0a000f in the order cropImg, cacel,
		 * save, which differs from the order of these lines.
		 */
		public static final int cropimage_cacel = 0x7f0a000e;
		public static final int cropimage_cropImg = 0x7f0a000d;
		public static final int cropimage_save = 0x7f0a000f;
		public static final int dialog_view = 0x7f0a0074;
		public static final int edit_title = 0x7f0a005b;
		public static final int emailauth_checkcode = 0x7f0a0012;
		public static final int emailauth_email = 0x7f0a0011;
		public static final int emailauth_getCheckCode = 0x7f0a0013;
		public static final int emailauth_submit = 0x7f0a0014;
		/**
		 * Layout.findpassword has the same name with value 0x7f030011; findpassword_edit, at
		 * 0x7f0a0066, follows this id directly.
		 */
		public static final int findpassword = 0x7f0a0065;
		public static final int findpassword_edit = 0x7f0a0066;
		public static final int frameLayout_menu = 0x7f0a0024;
		public static final int frame_content = 0x7f0a0023;
		public static final int frame_myrecord = 0x7f0a0043;
		public static final int frame_quedetail = 0x7f0a0058;
		public static final int frame_question = 0x7f0a0068;
		public static final int gv_queall = 0x7f0a009f;
		public static final int help_expandableListView = 0x7f0a0016;
		public static final int helppay_nickname = 0x7f0a0094;
		public static final int helppay_password = 0x7f0a0095;
		public static final int id_login_id_ll = 0x7f0a001a;
		public static final int imageView1 = 0x7f0a0061;
		public static final int image_home = 0x7f0a0026;
		public static final int image_more = 0x7f0a0029;
		public static final int image_quiz = 0x7f0a002a;
		public static final int imagedisplay_lin = 0x7f0a0018;
		public static final int imagedisplay_viewpager = 0x7f0a0017;
		public static final int imageview_quizPhonto = 0x7f0a005a;
		public static final int layout_home = 0x7f0a0025;
		public static final int layout_more = 0x7f0a0028;
		public static final int layout_quiz = 0x7f0a0027;
		public static final int lin_question = 0x7f0a009e;
		public static final int list_quedetail = 0x7f0a0071;
		public static final int list_question = 0x7f0a0073;
		public static final int loading_image = 0x7f0a0075;
		public static final int login_avatar = 0x7f0a001c;
		public static final int login_btn_failed = 0x7f0a0020;
		public static final int login_btn_login = 0x7f0a001f;
		public static final int login_btn_new = 0x7f0a0021;
		public static final int login_nickname = 0x7f0a001d;
		public static final int login_password = 0x7f0a001e;
		public static final int login_probar = 0x7f0a001b;
		public static final int login_relative = 0x7f0a0019;
		public static final int mainLayout = 0x7f0a0022;
		public static final int more_about_bqss = 0x7f0a0006;
		public static final int more_about_bqss_img = 0x7f0a0007;
		public static final int more_about_lxwm = 0x7f0a000a;
		public static final int more_about_rjjj = 0x7f0a0004;
		public static final int more_about_rjjj_img = 0x7f0a0003;
		public static final int more_about_textbrief = 0x7f0a0005;
		public static final int more_about_textversion = 0x7f0a0002;
		public static final int more_about_title = 0x7f0a0000;
		public static final int more_avatar = 0x7f0a006b;
		public static final int more_help_expandableListItem = 0x7f0a0063;
		public static final int more_help_expandableListItem_text = 0x7f0a0064;
		public static final int more_help_title = 0x7f0a0015;
		public static final int more_lin = 0x7f0a006a;
		/**
		 * Layout.more_list_item reuses this name as 0x7f030017, while this view id is 0x7f0a0077;
		 * more_list_item_text takes the next value, 0x7f0a0078.
		 */
		public static final int more_list_item = 0x7f0a0077;
		public static final int more_list_item_text = 0x7f0a0078;
		public static final int more_listview = 0x7f0a006e;
		public static final int more_nickname = 0x7f0a006c;
		public static final int more_points = 0x7f0a006d;
		public static final int moreabout_bqss_con = 0x7f0a0008;
		public static final int moreabout_bqss_web = 0x7f0a0009;
		public static final int moreabout_content = 0x7f0a0001;
		public static final int moreabout_email = 0x7f0a000c;
		public static final int moreabout_qq = 0x7f0a000b;
		/**
		 * myinfo_<field> and myinfo_text_<field> pair up on adjacent values from 0x7f0a002f to
		 * 0x7f0a0040; for example, myinfo_gender is 0x7f0a0031 and myinfo_text_gender is
		 * 0x7f0a0032.
		 */
		public static final int myinfo_avatar = 0x7f0a002d;
		public static final int myinfo_btn_quit = 0x7f0a0041;
		public static final int myinfo_credit = 0x7f0a0037;
		public static final int myinfo_email = 0x7f0a003b;
		public static final int myinfo_gender = 0x7f0a0031;
		public static final int myinfo_grade = 0x7f0a0033;
		public static final int myinfo_img_avatar = 0x7f0a002e;
		public static final int myinfo_mobile = 0x7f0a003d;
		public static final int myinfo_modifypassword = 0x7f0a003f;
		public static final int myinfo_nickname = 0x7f0a002f;
		public static final int myinfo_points = 0x7f0a0039;
		/**
		 * The myinfo_pop_ entries form contiguous blocks from 0x7f0a0079 to 0x7f0a0092: avatar
		 * 0x79 to 0x7c, gender 0x7d to 0x80, grade 0x81 to 0x84, nickname 0x85 to 0x88, password
		 * 0x89 to 0x8e and school 0x8f to 0x92. Each block starts with its bare myinfo_pop_<name>
		 * id, and its inner views take the following values.
		 */
		public static final int myinfo_pop_avatar = 0x7f0a0079;
		public static final int myinfo_pop_avatar_album = 0x7f0a007a;
		public static final int myinfo_pop_avatar_cacel = 0x7f0a007c;
		public static final int myinfo_pop_avatar_camera = 0x7f0a007b;
		public static final int myinfo_pop_gender = 0x7f0a007d;
		public static final int myinfo_pop_gender_cacel = 0x7f0a007f;
		public static final int myinfo_pop_gender_ok = 0x7f0a0080;
		public static final int myinfo_pop_gender_spinner = 0x7f0a007e;
		public static final int myinfo_pop_grade = 0x7f0a0081;
		public static final int myinfo_pop_grade_cacel = 0x7f0a0083;
		public static final int myinfo_pop_grade_ok = 0x7f0a0084;
		public static final int myinfo_pop_grade_spinner = 0x7f0a0082;
		public static final int myinfo_pop_nickname = 0x7f0a0085;
		public static final int myinfo_pop_nickname_cacel = 0x7f0a0087;
		public static final int myinfo_pop_nickname_edit = 0x7f0a0086;
		public static final int myinfo_pop_nickname_ok = 0x7f0a0088;
		public static final int myinfo_pop_password = 0x7f0a0089;
		public static final int myinfo_pop_password_cacel = 0x7f0a008d;
		public static final int myinfo_pop_password_newpassword = 0x7f0a008b;
		public static final int myinfo_pop_password_newpassword_confirm = 0x7f0a008c;
		public static final int myinfo_pop_password_ok = 0x7f0a008e;
		public static final int myinfo_pop_password_original = 0x7f0a008a;
		public static final int myinfo_pop_school = 0x7f0a008f;
		public static final int myinfo_pop_school_cacel = 0x7f0a0091;
		public static final int myinfo_pop_school_edit = 0x7f0a0090;
		public static final int myinfo_pop_school_ok = 0x7f0a0092;
		public static final int myinfo_school = 0x7f0a0035;
		public static final int myinfo_text_credit = 0x7f0a0038;
		public static final int myinfo_text_email = 0x7f0a003c;
		public static final int myinfo_text_gender = 0x7f0a0032;
		public static final int myinfo_text_grade = 0x7f0a0034;
		public static final int myinfo_text_mobile = 0x7f0a003e;
		public static final int myinfo_text_modifypassword = 0x7f0a0040;
		public static final int myinfo_text_nickname = 0x7f0a0030;
		public static final int myinfo_text_points = 0x7f0a003a;
		public static final int myinfo_text_school = 0x7f0a0036;
		/**
		 * The pay_ ids run from pay_title at 0x7f0a0044 to pay_btn at 0x7f0a004e, and the wxpay_
		 * pair takes 0x7f0a004f and 0x7f0a0050 right after.
		 */
		public static final int pay_btn = 0x7f0a004e;
		public static final int pay_curpoints = 0x7f0a0045;
		public static final int pay_helppay_text = 0x7f0a0047;
		public static final int pay_lin = 0x7f0a0048;
		public static final int pay_lin_helppay = 0x7f0a0046;
		public static final int pay_method = 0x7f0a004b;
		public static final int pay_method_img = 0x7f0a004c;
		public static final int pay_method_text = 0x7f0a004d;
		public static final int pay_money = 0x7f0a0049;
		public static final int pay_moneypoints = 0x7f0a004a;
		public static final int pay_title = 0x7f0a0044;
		/**
		 * Layout.payhelpinfo uses the same name as 0x7f03001e; this is the view id 0x7f0a0093.
		 */
		public static final int payhelpinfo = 0x7f0a0093;
		/**
		 * The payrecord_ ids take 0x7f0a0051 to 0x7f0a0056, while the payrecordlist_item_ ids
		 * further down take a separate run, 0x7f0a0096 to 0x7f0a009b.
		 */
		public static final int payrecord_fail = 0x7f0a0054;
		public static final int payrecord_list = 0x7f0a0056;
		public static final int payrecord_rg = 0x7f0a0052;
		public static final int payrecord_success = 0x7f0a0053;
		public static final int payrecord_text = 0x7f0a0055;
		public static final int payrecord_title = 0x7f0a0051;
		public static final int payrecordlist_item_icon = 0x7f0a0097;
		public static final int payrecordlist_item_lin = 0x7f0a0096;
		public static final int payrecordlist_item_money = 0x7f0a009a;
		public static final int payrecordlist_item_points = 0x7f0a009b;
		public static final int payrecordlist_item_time = 0x7f0a0099;
		public static final int payrecordlist_item_title = 0x7f0a0098;
		/**
		 * The container at 0x7f0a00a3 is followed by quiz_pho, quiz_cam and quiz_cacel at
		 * 0x7f0a00a4 to 0x7f0a00a6, the reverse of their declaration order.
		 */
		public static final int popwindow_quiz_container = 0x7f0a00a3;
		public static final int progress = 0x7f0a00c7;
		public static final int que_type_solved_item_img = 0x7f0a00a9;
		public static final int que_type_solved_item_lin = 0x7f0a00a8;
		public static final int que_type_solved_item_tv = 0x7f0a00aa;
		/**
		 * The quedetail_item_ ids run 0x7f0a00ab to 0x7f0a00b2 and the queslist_item_ ids run
		 * 0x7f0a00b3 to 0x7f0a00ba, with the same field names. Their offsets do not line up one to
		 * one: title comes before content in the first block (0xaf, 0xb0) and after it in the
		 * second (0xb8 after 0xb7). An offset computed for one block is wrong for the other.
		 */
		public static final int quedetail_item_content = 0x7f0a00b0;
		public static final int quedetail_item_grade = 0x7f0a00ac;
		public static final int quedetail_item_lin = 0x7f0a00ab;
		public static final int quedetail_item_nickname = 0x7f0a00b1;
		public static final int quedetail_item_points = 0x7f0a00ae;
		public static final int quedetail_item_solved = 0x7f0a00b2;
		public static final int quedetail_item_time = 0x7f0a00ad;
		public static final int quedetail_item_title = 0x7f0a00af;
		public static final int quedetail_lin = 0x7f0a006f;
		public static final int queslist_item_content = 0x7f0a00b7;
		public static final int queslist_item_grade = 0x7f0a00b4;
		public static final int queslist_item_lin = 0x7f0a00b3;
		public static final int queslist_item_nickname = 0x7f0a00b9;
		public static final int queslist_item_points = 0x7f0a00b6;
		public static final int queslist_item_solved = 0x7f0a00ba;
		public static final int queslist_item_time = 0x7f0a00b5;
		public static final int queslist_item_title = 0x7f0a00b8;
		public static final int quetype_item_textview = 0x7f0a00a7;
		public static final int quiz_cacel = 0x7f0a00a6;
		public static final int quiz_cam = 0x7f0a00a5;
		public static final int quiz_pho = 0x7f0a00a4;
		public static final int register_avatar = 0x7f0a00bd;
		/**
		 * The name is also in Drawable2, as 0x7f020050; this one is 0x7f0a00c2, inside the
		 * register_ run from 0x7f0a00bb to 0x7f0a00c2.
		 */
		public static final int register_btn_cacel = 0x7f0a00c2;
		public static final int register_btn_register = 0x7f0a00c1;
		public static final int register_container = 0x7f0a00bb;
		public static final int register_hint = 0x7f0a00bc;
		public static final int register_nickname = 0x7f0a00be;
		public static final int register_password = 0x7f0a00bf;
		public static final int register_password_again = 0x7f0a00c0;
		public static final int rv_grade = 0x7f0a00a0;
		public static final int rv_subject = 0x7f0a00a1;
		/**
		 * The spinner_ ids occupy 0x7f0a005c to 0x7f0a0060 in the order grade, subject, limittime,
		 * points, extra, right after edit_title at 0x7f0a005b.
		 */
		public static final int spinner_extra = 0x7f0a0060;
		public static final int spinner_grade = 0x7f0a005c;
		public static final int spinner_limittime = 0x7f0a005e;
		public static final int spinner_points = 0x7f0a005f;
		public static final int spinner_subject = 0x7f0a005d;
		public static final int textview_quedetail = 0x7f0a0070;
		public static final int textview_question = 0x7f0a0072;
		public static final int tipTextView = 0x7f0a0076;
		/**
		 * The title_ ids are scattered rather than grouped: title_emailauth is 0x7f0a0010, while
		 * title_home and title_more are 0x7f0a0067 and 0x7f0a0069.
		 */
		public static final int title_emailauth = 0x7f0a0010;
		public static final int title_home = 0x7f0a0067;
		public static final int title_layout = 0x7f0a00c3;
		public static final int title_more = 0x7f0a0069;
		public static final int title_myinfo = 0x7f0a002c;
		public static final int title_myrecord = 0x7f0a0042;
		public static final int title_quedetail = 0x7f0a0057;
		public static final int title_quiz = 0x7f0a0059;
		/**
		 * title_layout at 0x7f0a00c3 is followed by the left button, the title text and the right
		 * button at 0x7f0a00c4 to 0x7f0a00c6.
		 */
		public static final int titleview_image_leftbutton = 0x7f0a00c4;
		public static final int titleview_image_rightbutton = 0x7f0a00c6;
		public static final int titleview_titletext = 0x7f0a00c5;
		public static final int wxpay_text = 0x7f0a0050;
		public static final int wxpay_title = 0x7f0a004f;
		/**
		 * The footer ids hold 0x7f0a00c8 to 0x7f0a00ca (content, progressbar, hint) and the header
		 * ids hold 0x7f0a00cb to 0x7f0a00d0 (content, text, hint, time, arrow, progressbar), not
		 * in line order.
		 */
		public static final int xlistview_footer_content = 0x7f0a00c8;
		public static final int xlistview_footer_hint_textview = 0x7f0a00ca;
		public static final int xlistview_footer_progressbar = 0x7f0a00c9;
		public static final int xlistview_header_arrow = 0x7f0a00cf;
		public static final int xlistview_header_content = 0x7f0a00cb;
		public static final int xlistview_header_hint_textview = 0x7f0a00cd;
		public static final int xlistview_header_progressbar = 0x7f0a00d0;
		public static final int xlistview_header_text = 0x7f0a00cc;
		public static final int xlistview_header_time = 0x7f0a00ce;
	}

	/**
	 * Forty-four layout ids run without gaps in declaration order, from 0x7f030000
	 * (activity_about) to 0x7f03002b (xlistview_header); 0x2b is 43, the zero-based index of the
	 * last entry.
	 */
	public static final class Layout {
		public static final int activity_about = 0x7f030000;
		public static final int activity_cropimage = 0x7f030001;
		public static final int activity_emailauth = 0x7f030002;
		public static final int activity_help = 0x7f030003;
		public static final int activity_imagedisplay = 0x7f030004;
		public static final int activity_login = 0x7f030005;
		public static final int activity_main = 0x7f030006;
		public static final int activity_myinfo = 0x7f030007;
		public static final int activity_myrecord = 0x7f030008;
		public static final int activity_pay = 0x7f030009;
		public static final int activity_pay_result = 0x7f03000a;
		public static final int activity_payrecord = 0x7f03000b;
		public static final int activity_quedetail = 0x7f03000c;
		public static final int activity_quiz = 0x7f03000d;
		public static final int activity_start = 0x7f03000e;
		public static final int assesslist_item = 0x7f03000f;
		public static final int expandablelist_groupview = 0x7f030010;
		/**
		 * Has the same name as Id.findpassword (0x7f0a0065), so an unqualified use needs the
		 * holder class to pick this value, 0x7f030011.
		 */
		public static final int findpassword = 0x7f030011;
		public static final int fragment_home = 0x7f030012;
		public static final int fragment_more = 0x7f030013;
		public static final int fragment_quedetail = 0x7f030014;
		public static final int fragment_question = 0x7f030015;
		/**
		 * Style.loading_dialog shares this name with value 0x7f080005; only the holder class
		 * separates the layout from the style.
		 */
		public static final int loading_dialog = 0x7f030016;
		public static final int more_list_item = 0x7f030017;
		public static final int myinfo_pop_avatar = 0x7f030018;
		public static final int myinfo_pop_gender = 0x7f030019;
		public static final int myinfo_pop_grade = 0x7f03001a;
		public static final int myinfo_pop_nickname = 0x7f03001b;
		public static final int myinfo_pop_password = 0x7f03001c;
		public static final int myinfo_pop_school = 0x7f03001d;
		public static final int payhelpinfo = 0x7f03001e;
		public static final int payrecordlist_item = 0x7f03001f;
		public static final int popwindow_assess = 0x7f030020;
		public static final int popwindow_question = 0x7f030021;
		public static final int popwindow_quiz = 0x7f030022;
		public static final int que_type_item = 0x7f030023;
		public static final int que_type_solved_item = 0x7f030024;
		public static final int quedetail_item = 0x7f030025;
		public static final int queslist_item = 0x7f030026;
		public static final int register = 0x7f030027;
		public static final int titleview = 0x7f030028;
		public static final int update_progress = 0x7f030029;
		public static final int xlistview_footer = 0x7f03002a;
		public static final int xlistview_header = 0x7f03002b;
	}

	/**
	 * Holds one entry, main, with the first value of the 0x7f09 series.
	 */
	public static final class Menu {
		public static final int main = 0x7f090000;
	}

	/**
	 * Color ids in the 0x7f05 series range from 0x7f050000 (blackgray) to 0x7f05009d
	 * (tab_menu_color). They are declared alphabetically but numbered in another order, so a value
	 * cannot be inferred from its line's position.
	 */
	public static final class Color {
		public static final int aliceblue = 0x7f050036;
		public static final int antiquewhite = 0x7f05002c;
		public static final int aqua = 0x7f05008a;
		public static final int aquamarine = 0x7f05006c;
		public static final int azure = 0x7f050034;
		public static final int babyblue = 0x7f050007;
		public static final int backgray = 0x7f050006;
		public static final int beige = 0x7f050031;
		public static final int bisque = 0x7f050017;
		/**
		 * black is 0x7f050099, while blackgray, declared next, is 0x7f050000; alphabetical
		 * neighbours can sit at opposite ends of the range.
		 */
		public static final int black = 0x7f050099;
		public static final int blackgray = 0x7f050000;
		public static final int blanchedalmond = 0x7f050015;
		public static final int blue = 0x7f050095;
		/**
		 * blue1 and blue2 take 0x7f05009a and 0x7f05009b, directly after black, and have no
		 * numeric relation to blue at 0x7f050095.
		 */
		public static final int blue1 = 0x7f05009a;
		public static final int blue2 = 0x7f05009b;
		public static final int blueviolet = 0x7f050064;
		public static final int brown = 0x7f050059;
		public static final int btnblue = 0x7f050003;
		public static final int burlywood = 0x7f05003e;
		public static final int cadetblue = 0x7f050079;
		public static final int chartreuse = 0x7f05006d;
		public static final int chocolate = 0x7f050049;
		public static final int coral = 0x7f050021;
		public static final int cornflowerblue = 0x7f050097;
		public static final int cornsilk = 0x7f050011;
		public static final int crimson = 0x7f050041;
		public static final int cyan = 0x7f05008b;
		public static final int darkcyan = 0x7f050091;
		public static final int darkgoldenrod = 0x7f050051;
		public static final int darkgray = 0x7f050058;
		public static final int darkgreen = 0x7f050094;
		public static final int darkkhaki = 0x7f05004e;
		public static final int darkmagenta = 0x7f050062;
		public static final int darkolivegreen = 0x7f05007a;
		public static final int darkorange = 0x7f050020;
		public static final int darkorchid = 0x7f05005b;
		public static final int darkred = 0x7f050063;
		public static final int darksalmon = 0x7f05003b;
		public static final int darkseagreen = 0x7f050060;
		public static final int darkslateblue = 0x7f05007d;
		/**
		 * The gray and grey spellings are separate constants with adjacent values: darkslategray
		 * 0x7f050083 and darkslategrey 0x7f050084, gray 0x7f050067 and grey 0x7f050068. Switching
		 * the spelling changes the selected entry.
		 */
		public static final int darkslategray = 0x7f050083;
		public static final int darkslategrey = 0x7f050084;
		public static final int darkturquoise = 0x7f05008f;
		public static final int darkviolet = 0x7f05005d;
		public static final int deeppink = 0x7f050025;
		public static final int deepskyblue = 0x7f050090;
		public static final int dimgray = 0x7f050076;
		public static final int dimgrey = 0x7f050077;
		public static final int dodgerblue = 0x7f050088;
		public static final int firebrick = 0x7f050052;
		public static final int floralwhite = 0x7f05000f;
		public static final int forestgreen = 0x7f050086;
		public static final int fuchsia = 0x7f050026;
		public static final int gainsboro = 0x7f050040;
		public static final int ghostwhite = 0x7f05002e;
		public static final int gold = 0x7f05001b;
		public static final int goldenrod = 0x7f050043;
		public static final int gradegray = 0x7f050002;
		public static final int gray = 0x7f050067;
		public static final int green = 0x7f050093;
		public static final int greenyellow = 0x7f050056;
		public static final int grey = 0x7f050068;
		public static final int honeydew = 0x7f050035;
		public static final int hotpink = 0x7f050022;
		public static final int indianred = 0x7f05004b;
		public static final int indigo = 0x7f05007b;
		public static final int ivory = 0x7f05000b;
		public static final int khaki = 0x7f050037;
		public static final int lavender = 0x7f05003c;
		public static final int lavenderblush = 0x7f050013;
		public static final int lawngreen = 0x7f05006e;
		public static final int lemonchiffon = 0x7f050010;
		public static final int lightblue = 0x7f050057;
		public static final int lightcoral = 0x7f050038;
		public static final int lightcyan = 0x7f05003d;
		public static final int lightgoldenrodyellow = 0x7f05002a;
		public static final int lightgray = 0x7f050046;
		public static final int lightgreen = 0x7f05005f;
		public static final int lightgrey = 0x7f050047;
		public static final int lightpink = 0x7f05001d;
		public static final int lightsalmon = 0x7f05001f;
		public static final int lightseagreen = 0x7f050087;
		public static final int lightskyblue = 0x7f050065;
		public static final int lightslategray = 0x7f050070;
		public static final int lightslategrey = 0x7f050071;
		public static final int lightsteelblue = 0x7f050054;
		public static final int lightyellow = 0x7f05000c;
		public static final int lime = 0x7f05008d;
		public static final int limegreen = 0x7f050082;
		public static final int linen = 0x7f05002b;
		public static final int loginblue = 0x7f050005;
		public static final int magenta = 0x7f050027;
		public static final int maroon = 0x7f05006b;
		public static final int mediumaquamarine = 0x7f050078;
		public static final int mediumblue = 0x7f050096;
		public static final int mediumorchid = 0x7f050050;
		public static final int mediumpurple = 0x7f05005e;
		public static final int mediumseagreen = 0x7f050081;
		public static final int mediumslateblue = 0x7f05006f;
		public static final int mediumspringgreen = 0x7f05008e;
		public static final int mediumturquoise = 0x7f05007c;
		public static final int mediumvioletred = 0x7f05004c;
		public static final int midnightblue = 0x7f050089;
		public static final int mintcream = 0x7f05002f;
		public static final int mistyrose = 0x7f050016;
		public static final int moccasin = 0x7f050018;
		public static final int navajowhite = 0x7f050019;
		public static final int navy = 0x7f050098;
		public static final int oldlace = 0x7f050029;
		public static final int olive = 0x7f050069;
		public static final int olivedrab = 0x7f050074;
		public static final int orange = 0x7f05001e;
		public static final int orangered = 0x7f050024;
		public static final int orchid = 0x7f050044;
		public static final int palegoldenrod = 0x7f050039;
		public static final int palegreen = 0x7f05005c;
		public static final int paleturquoise = 0x7f050055;
		public static final int palevioletred = 0x7f050042;
		public static final int papayawhip = 0x7f050014;
		public static final int peachpuff = 0x7f05001a;
		public static final int peru = 0x7f05004a;
		public static final int pink = 0x7f05001c;
		public static final int plum = 0x7f05003f;
		public static final int pointsyellow = 0x7f050004;
		public static final int powderblue = 0x7f050053;
		public static final int purple = 0x7f05006a;
		/**
		 * question_type_color takes 0x7f05009c, just below tab_menu_color at 0x7f05009d, the
		 * highest value in this group.
		 */
		public static final int question_type_color = 0x7f05009c;
		public static final int red = 0x7f050028;
		public static final int rosybrown = 0x7f05004f;
		public static final int royalblue = 0x7f05007f;
		public static final int saddlebrown = 0x7f050061;
		public static final int salmon = 0x7f05002d;
		public static final int sandybrown = 0x7f050033;
		public static final int seagreen = 0x7f050085;
		public static final int seashell = 0x7f050012;
		public static final int sienna = 0x7f05005a;
		public static final int silver = 0x7f05004d;
		public static final int skyblue = 0x7f050066;
		public static final int slateblue = 0x7f050075;
		public static final int slategray = 0x7f050072;
		public static final int slategrey = 0x7f050073;
		public static final int snow = 0x7f05000e;
		public static final int springgreen = 0x7f05008c;
		public static final int steelblue = 0x7f05007e;
		public static final int tab_menu_color = 0x7f05009d;
		public static final int tan = 0x7f050048;
		public static final int teal = 0x7f050092;
		public static final int textblue = 0x7f050001;
		public static final int thistle = 0x7f050045;
		public static final int tomato = 0x7f050023;
		/**
		 * transparent is 0x7f050009 and transparent_black is 0x7f050008; these are different
		 * entries, so one does not stand in for the other.
		 */
		public static final int transparent = 0x7f050009;
		public static final int transparent_black = 0x7f050008;
		public static final int turquoise = 0x7f050080;
		public static final int violet = 0x7f05003a;
		public static final int wheat = 0x7f050032;
		public static final int white = 0x7f05000a;
		public static final int whitesmoke = 0x7f050030;
		public static final int yellow = 0x7f05000d;
	}

	/**
	 * Text ids in the 0x7f07 series run from 0x7f070000 to 0x7f07000d. app_name holds 0x7f070000
	 * although it is declared after action_settings, which holds 0x7f070001.
	 */
	public static final class StringRes {
		public static final int action_settings = 0x7f070001;
		public static final int app_name = 0x7f070000;
		public static final int getting_prepayid = 0x7f070007;
		public static final int hello_world = 0x7f070002;
		/**
		 * no_network_connection is 0x7f070004 and no_network_connection_toast is 0x7f070003, one
		 * below it; the two names refer to different entries.
		 */
		public static final int no_network_connection = 0x7f070004;
		public static final int no_network_connection_toast = 0x7f070003;
		public static final int pay_result_callback_msg = 0x7f070006;
		public static final int wx_app_tip = 0x7f070005;
		/**
		 * The six xlistview_ strings cover 0x7f070008 to 0x7f07000d. The header ones take 0x08 to
		 * 0x0b (normal, ready, loading, last_time) and the footer ones take 0x0c and 0x0d, an
		 * order that differs from these lines.
		 */
		public static final int xlistview_footer_hint_normal = 0x7f07000c;
		public static final int xlistview_footer_hint_ready = 0x7f07000d;
		public static final int xlistview_header_hint_loading = 0x7f07000a;
		public static final int xlistview_header_hint_normal = 0x7f070008;
		public static final int xlistview_header_hint_ready = 0x7f070009;
		public static final int xlistview_header_last_time = 0x7f07000b;
	}

	/**
	 * Six style ids range from 0x7f080000 to 0x7f080005; radio_button takes 0x7f080004 and
	 * loading_dialog takes 0x7f080005, the reverse of their declaration order.
	 */
	public static final class Style {
		public static final int AppBaseTheme = 0x7f080000;
		public static final int CodeFont = 0x7f080001;
		public static final int WelverexAppTheme = 0x7f080002;
		public static final int animation = 0x7f080003;
		/**
		 * Layout.loading_dialog has the same name with value 0x7f030016; qualify the name to get
		 * this style id.
		 */
		public static final int loading_dialog = 0x7f080005;
		public static final int radio_button = 0x7f080004;
	}

}
