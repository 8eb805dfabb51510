/*
 * Holds the UI colors as packed ARGB ints, with alpha in the top byte, so each can be passed
 * straight to any API that takes an int color.
 */
package com.landaRen.support.constants;

public class Color {

	/**
	 * Alpha 0x00 makes this fully invisible whatever the RGB part is; CLICK_AREA_COLOR reuses it.
	 */
	public static final int TRANSPARENT = 0x00FFFFFF;
	public static final int GRAY_F5F5F5 = 0xFFF5F5F5;
	public static final int GREEN_00B300 = 0xFF00B300;
	public static final int GET_CODE_COLOR = 0xFF999999;
	public static final int INTERVAL_COLOR = 0xFFEDEDED;
	public static final int HINT_TEXT_COLOR = 0xFFCCCCCC;
	public static final int BLACK_333332 = 0xFF333332;
	public static final int BLUE_00C3FF = 0xFF00C3FF;

	public static final int BLUE_00A0E8 = 0xFF00A0E8;
	public static final int BLUE_0092D6 = 0xFF0092D6;


	/**
	 * Aliases BLUE_00C3FF, so changing that constant also changes the normal button color.
	 */
	public static final int BUTTON_NORMAL_COLOR = BLUE_00C3FF;
	public static final int BUTTON_PRESSED_COLOR = 0xFF00BCF5;
	public static final int INPUT_TEXT_COLOR = 0xFF333333;
	public static final int TEXT_NOTICE = 0xFF00B2FF;
	/**
	 * Alpha 0xE5 is 229 of 255, so this white is about 90 percent opaque.
	 */
	public static final int TIPS_WHITE = 0xE5FFFFFF;


	public static final int GREEN_00C800 = 0xFF00C800;

	public static final int CLICK_AREA_COLOR = TRANSPARENT;

	public static final int GRAY = 0xFF888888;
	public static final int TEXT_TIP = 0xFF808080;
	public static final int WHITE = 0xFFFFFFFF;
	public static final int CLICK_AREA_WEB_COLOR = 0xFFF4F4F4;
	public static final int WEB_TITLE = 0xFFF4F4F4;
	public static final int STROKE_COLOR = 0xFFE6E6E6;
	public static final int WEB_LINE = 0xFFF1F1F1;
	public static final int REALNAME_NOTICE = 0xff666666;//隐私协议提醒色
	/**
	 * Alpha 0xB3 is 179 of 255, so this black is about 70 percent opaque.
	 */
	public static final int TOAST_BACKGROUND = 0xB3000000;//toast背景

}
