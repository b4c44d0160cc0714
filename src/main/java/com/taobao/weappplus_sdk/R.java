package com.taobao.weappplus_sdk;

public final class R {
	/**
	 * 键盘动画
	 */
	public static final class anim {
		public static final int hide_input = 0x7f05001a;
		public static final int show_input = 0x7f050021;
	}

	/**
	 * 键盘按钮颜色
	 */
	public static final class color {
		public static final int bm_weex_sdk_input_ensure_nomal = 0x7f0c0010;
		public static final int bm_weex_sdk_input_ensure_press = 0x7f0c0011;
	}

	/**
	 * RecyclerView布局方式
	 */
	public static final class attr {
		public static final int layoutManager = 0x7f010115;
		public static final int reverseLayout = 0x7f010117;

		public static final int spanCount = 0x7f010116;
		public static final int stackFromEnd = 0x7f010118;
	}

	public static final class drawable {
		public static final int img_keyboard_normal = 0x7f020080;
		public static final int img_keyboard_pressed = 0x7f020081;
		/**
		 * 删除键图标资源
		 */
		public static final int icon_delete_32dp = 0x7f02007b;
		/**
		 * 确定键图标资源
		 */
		public static final int icon_enter_32dp = 0x7f02007c;
		/**
		 * keyboard bg
		 */
		public static final int bg_keyboardview = 0x7f02005b;
		public static final int bg_keyboardview_yes = 0x7f02005c;
		public static final int icon_hide_keyboard = 0x7f02007d;
		public static final int error = 0x7f020068;
		public static final int loadding0001 = 0x7f020093;
		public static final int loadding0002 = 0x7f020094;
		public static final int loadding0003 = 0x7f020095;
		public static final int loadding0004 = 0x7f020096;
		public static final int loadding0005 = 0x7f020097;
		public static final int loadding0006 = 0x7f020098;
		public static final int loadding0007 = 0x7f020099;
		public static final int loadding0008 = 0x7f02009a;
		public static final int loadding0009 = 0x7f02009b;
		public static final int loadding0010 = 0x7f02009c;
		public static final int loadding0011 = 0x7f02009d;
		public static final int loadding0012 = 0x7f02009e;
		public static final int loadding0013 = 0x7f02009f;
		public static final int loadding0014 = 0x7f0200a0;
		public static final int loadding0015 = 0x7f0200a1;
		public static final int loadding0016 = 0x7f0200a2;
		public static final int loadding0017 = 0x7f0200a3;
		public static final int loadding0018 = 0x7f0200a4;
		public static final int loadding0019 = 0x7f0200a5;
		public static final int loadding0020 = 0x7f0200a6;
		public static final int loadding0021 = 0x7f0200a7;
		public static final int loadding0022 = 0x7f0200a8;
		public static final int loadding0023 = 0x7f0200a9;
		public static final int loadding0024 = 0x7f0200aa;
		public static final int loadding0025 = 0x7f0200ab;
		public static final int loadding0026 = 0x7f0200ac;
		public static final int loadding0027 = 0x7f0200ad;
		public static final int loadding0028 = 0x7f0200ae;
		public static final int sdk_bmloading = 0x7f0200be;
		public static final int weexerror = 0x7f0200cd;
	}

	public static final class dimen {
		public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f080c8d;
		public static final int item_touch_helper_swipe_escape_max_velocity = 0x7f080c8e;
		public static final int item_touch_helper_swipe_escape_velocity = 0x7f080c8f;
	}

	public static final class id {

		public static final int item_touch_helper_previous_elevation = 0x7f0e0007;
		/**
		 * loading
		 */
		public static final int iv_loading = 0x7f0e0142;
	}

	public static final class layout {
		/**
		 * 进度条布局
		 */
		public static final int sdk_layout_bmloading = 0x7f040062;
	}

	public static final class style {
		public static final int AlertDialogWithLight = 0x7f0a00a5;

		public static final int AppTheme = 0x7f0a00a9;
	}

	public static final class styleable {
		public static final int[] RecyclerView = {0x010100c4
				, 0x010100f1, 0x7f010115, 0x7f010116, 0x7f010117
				, 0x7f010118};
		public static final int RecyclerView_android_descendantFocusability = 1;

		public static final int RecyclerView_android_orientation = 0;
		public static final int RecyclerView_layoutManager = 2;
		public static final int RecyclerView_reverseLayout = 4;
		public static final int RecyclerView_spanCount = 3;
		public static final int RecyclerView_stackFromEnd = 5;
	}

	public static final class xml {
		/**
		 * 数字键盘配置
		 * */
		public static final int idcard_keyboard = 0x7f060002;

	}

}
