/*
 * Shared constants for drawing and settings: position offsets and text size, colour stops for
 * gradient overlays, and preference key names with alignment codes.
 */
package com.brivetro.watchsquarelite;

public class RR {
//DO NOT CHANGE CONSTANTS
	public static final int HANDLER_POST_DELAY_INT = 40;
	public static final float DATE_WIDTH_OFFSET_FLOAT = 110.0f;
	public static final float TEXT_UP_Y_OFFSET_FLOAT = 33.0f;
	public static final float TEXT_DOWN_Y_OFFSET_FLOAT = 55.0f;
	public static final int TEXT_SIZE_INT = 33;

	/**
	 * Colours are ARGB ints, all black, with only the alpha changing: 0xff is opaque and 0x00
	 * fully clear. This one is opaque at both ends and clear in the two middle stops, fading in
	 * more gently at the tail (0x33) than at the head (0x99).
	 */
	public static int[] intsGradientVerticalCenter = {0xff000000, 0x99000000, 0x00000000, 0x00000000, 0x33000000, 0xff000000};
	/**
	 * Up and Down are exact mirror images: reversing Up's stops gives Down, so the clear band sits
	 * third in one and fourth in the other.
	 */
	public static int[] intsGradientVerticalUp = {0xff000000, 0x11000000, 0x00000000, 0x55000000, 0xaa000000, 0xff000000};
	public static int[] intsGradientVerticalDown = {0xff000000, 0xaa000000, 0x55000000, 0x00000000, 0x11000000, 0xff000000};
	public static int[] intsGradientHorizontalCenter = {0xff000000, 0x55000000, 0x00000000, 0x00000000, 0x55000000, 0xff000000};
	/**
	 * Holds only the three vertical arrays, in the order center, up, down, which matches
	 * ALIGN_CENTER 0, ALIGN_UP 1 and ALIGN_DOWN 2. ALIGN_NOT (3) has no entry, so indexing with it
	 * throws, and the horizontal array is not included. Elements are typed Object, so a reader
	 * must cast back to int[].
	 */
	public static Object[] intsGradients = {intsGradientVerticalCenter, intsGradientVerticalUp, intsGradientVerticalDown};

	public static class Preferences {
		/**
		 * Fixed string names gathered in one place so every user reads and writes the same keys.
		 */
		public static final String PREFERENCES = "com.brivetro.watchsquarelite";
		public static final String PREF_THEME = "pref_theme";
		public static final String PREF_CASE = "pref_case";
		public static final String PREF_TEXT_ENABLE = "pref_text_enable";
		public static final String PREF_TEXT_UP = "pref_text_up";
		public static final String PREF_TEXT_UP_COLOR = "pref_text_up_color";
		public static final String PREF_TEXT_DOWN = "pref_text_down";
		public static final String PREF_TEXT_DOWN_COLOR = "pref_text_down_color";
		public static final String PREF_TEXT_DIALOG = "pref_text_dialog";
		public static final String PREF_DATE_ENABLE = "pref_date_enable";
		public static final String PREF_DATE = "pref_date";
		public static final String PREF_DATE_LANGUAGES = "pref_date_languages";
		public static final String PREF_DATE_ALIGN = "pref_date_align";
		public static final String PREF_WEEK_ENABLE = "pref_week_enable";
		public static final String PREF_CLOCK_DIGITS = "pref_clock_digits";
		public static final String PREF_CLOCK_ARROW_MH = "pref_clock_arrow_mh";
		public static final String PREF_CLOCK_ARROW_S = "pref_clock_arrow_s";
		public static final String PREF_ARROW_SEC_MOVE = "pref_arrow_sec_move";
		public static final String PREF_CLOCK_TWIST_ENABLE = "pref_clock_twist_enable";
		public static final String PREF_CLOCK_TWIST = "pref_clock_twist";
		public static final String PREF_CLOCK_BACKGROUND = "pref_clock_background";
		public static final String PREF_CLOCK_ALIGN = "pref_clock_align";
		public static final String PREF_CLOCK_SCALE = "pref_clock_scale";
		public static final String PREF_BACKGROUND = "pref_background"; 
		public static final String PREF_BACKGROUND_PERSPECTIVE_ENABLE = "pref_background_perspective_enable";
		public static final String PREF_BACKGROUND_ROTATION_ENABLE = "pref_background_rotation_enable";
		public static final String PREF_BACKGROUND_NARROW_ENABLE = "pref_background_narrow_enable";
		public static final String PREF_VERSION_CODE = "pref_version_code";
		/**
		 * Integer alignment codes; values 0 to 2 match the indices of intsGradients.
		 */
		public static final int ALIGN_CENTER = 0;
		public static final int ALIGN_UP = 1;
		public static final int ALIGN_DOWN = 2;
		public static final int ALIGN_NOT = 3;
	}

}
