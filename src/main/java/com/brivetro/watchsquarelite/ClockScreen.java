/*
 * Runs a live wallpaper that shows an analog clock with optional date and weekday cards and two
 * lines of text. When the surface changes, the engine reads every setting from shared preferences.
 * It then composes one background bitmap (tiled wallpaper image, gradient, dial layers), loads the
 * hand bitmaps and date cards, and fixes their positions. Each frame copies that background, draws
 * the text, date cards and rotated hands, then paints black bands at the top and bottom. A Handler
 * reposts draw() while the wallpaper is visible. A preference change only sets pref_engine_reinit,
 * so the whole setup is rebuilt at the start of the next frame.
 */
package com.brivetro.watchsquarelite;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.util.Calendar;

public class ClockScreen extends WallpaperService {

	/**
	 * Each pref_* field holds the current value of the setting whose key is in the constant beside
	 * it; list settings are stored as strings and parsed to int in onPreferencesInit.
	 */
	int pref_theme;
	public static final String PREF_THEME = "pref_theme";

	int pref_background;
	public static final String PREF_BACKGROUND = "pref_background";

	boolean pref_background_perspective_enable = true;
	public static final String PREF_BACKGROUND_PERSPECTIVE_ENABLE = "pref_background_perspective_enable";

	boolean pref_background_rotation_enable = false;
	public static final String PREF_BACKGROUND_ROTATION_ENABLE = "pref_background_rotation_enable";

	int pref_case;
	public static final String PREF_CASE = "pref_case";

	int pref_clock_background;
	public static final String PREF_CLOCK_BACKGROUND = "pref_clock_background";

	int pref_clock_digits;
	public static final String PREF_CLOCK_DIGITS = "pref_clock_digits";

	int pref_clock_arrow_s;
	public static final String PREF_CLOCK_ARROW_S = "pref_clock_arrow_s";

	int pref_clock_arrow_mh;
	public static final String PREF_CLOCK_ARROW_MH = "pref_clock_arrow_mh";

	int pref_arrow_sec_move = 0;
	public static final String PREF_ARROW_SEC_MOVE = "pref_arrow_sec_move";

	int pref_clock_align;
	public static final String PREF_CLOCK_ALIGN = "pref_clock_align";

	int pref_clock_scale;
	public static final String PREF_CLOCK_SCALE = "pref_clock_scale";

	int pref_date;
	public static final String PREF_DATE = "pref_date";

	int pref_date_align;
	public static final String PREF_DATE_ALIGN = "pref_date_align";

	boolean pref_date_enable;
	public static final String PREF_DATE_ENABLE = "pref_date_enable";

	boolean pref_week_enable;
	public static final String PREF_WEEK_ENABLE = "pref_week_enable";

	public static final String PREF_TEXT_ENABLE = "pref_text_enable";
	boolean pref_text_enable = true;

	public static final String PREF_TEXT_UP_COLOR = "pref_text_up_color";
	int pref_text_up_color;

	public static final String PREF_TEXT_DOWN_COLOR = "pref_text_down_color";
	int pref_text_down_color;

	public static final String PREF_TEXT_UP = "pref_text_up";
	String pref_text_up = "ANDROID";

	public static final String PREF_TEXT_DOWN = "pref_text_down";
	String pref_text_down = "Watch Sq";

	public static final String PREF_CLOCK_TWIST_ENABLE = "pref_clock_twist_enable";
	boolean pref_clock_twist_enable;

	public static final String PREF_CLOCK_TWIST = "pref_clock_twist";
	int pref_clock_twist;

	/**
	 * Set by the preference listener and cleared at the end of onEngineInit; onDraw checks it so
	 * that rebuilding bitmaps happens on the drawing path rather than inside the listener.
	 */
	boolean pref_engine_reinit = false;

	final String pref_version_code = "103";
	public static final String PREF_RATEIT = "pref_rateit";
	public static final String PREF_VERSION_CODE = "pref_version_code";

	public static final String PREFERENCES = "com.brivetro.watchsquarelite";

	/**
	 * Pivot of each hand: the centre of its bitmap, in bitmap coordinates, set by onPivot.
	 */
	float x_t_sec, y_t_sec, x_t_min, y_t_min, x_t_hour, y_t_hour;
	/**
	 * Top-left screen positions for the hands and for each layer or card, so that the bitmap's
	 * centre falls on the clock centre (or on its offset spot).
	 */
	float x_d_sec, y_d_sec, x_d_min, y_d_min, x_d_hour, y_d_hour,
			x_d_digits, y_d_digits, x_d_case, y_d_case,
			x_d_cl_back, y_d_cl_back, x_d_twist, y_d_twist,
			x_d_back, x_d_glass, y_d_back, y_d_glass, x_d_date,
			y_d_date, x_d_week, y_d_week;
	/**
	 * Canvas over b_back, used only while the static background is being composed.
	 */
	Canvas c_back;
	/**
	 * height_canvas is the display height minus the status bar allowance; height_canvas_o keeps
	 * the full display height for the background bitmap and gradient.
	 */
	float width_canvas, height_canvas, height_canvas_o;
	int height_statusbar, height_buttons;
	int v_fps, v_fps_show;
	long v_fps_time_elapsed, v_fps_time_current;
	float mScale = 1;
	float scale_backimage = 1;
	float angle_hour, angle_min, angle_sec;
	/**
	 * True when the width is less than the usable height; mMinSize is the smaller of the two and
	 * drives the clock scale.
	 */
	boolean mPortret;
	float mMinSize;
	/**
	 * b_back is the composed static background; b_cache is a scratch slot reused for each dial
	 * layer and recycled after it is drawn into b_back.
	 */
	Bitmap b_glass, b_arrow_sec, b_back, b_date, b_week, b_backimage,
			b_arrow_min, b_arrow_hour, b_cache;
	int mStatBarHeight;
	/**
	 * Vertical shift of the clock centre from the middle of the usable area, chosen by the
	 * clock-align setting.
	 */
	float mAlignOffset;
	float text_size, date_width_offset = 100;
	float text_up_y_offset, text_down_y_offset;
	boolean night_enable = false;

	Paint p_text_up, p_text_down, p_arrow, p_bars, p_glass;
	Calendar mCalendar;
	Rect mScreenRect;
	float x_text_up, y_text_up, x_text_down, y_text_down;

	/**
	 * mDate is the day of month baked into the date card; mCurentDate is read each frame and
	 * compared with it.
	 */
	int mCurentDate, mDate, mWeek;

	@Override
	public Engine onCreateEngine() {
		return new ClockScreenEngine();
	}

	private class ClockScreenEngine extends Engine implements
			SharedPreferences.OnSharedPreferenceChangeListener {

		/**
		 * Handler created on the engine's construction thread; it schedules mUpdateDisplay, which
		 * is the redraw loop.
		 */
		private final Handler mHandler = new Handler();
		private final Runnable mUpdateDisplay = new Runnable() {
			public void run() {
				draw();
			}
		};

		private SharedPreferences pref;
		private boolean mVisible = false;

		/**
		 * Registers for preference changes for the engine's lifetime; onDestroy unregisters it.
		 */
		public ClockScreenEngine() {
			pref = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
			pref.registerOnSharedPreferenceChangeListener(this);
		}

		/**
		 * Rebuilds all drawing state: reads every preference, measures the display, creates the
		 * paints, loads and composes the bitmaps, then places the hands. It must run before the
		 * first draw, because onDraw dereferences b_back and the hand bitmaps.
		 */
		private void onEngineInit() {
			mScale = 1;
			scale_backimage = 1;
			date_width_offset = RR.DATE_WIDTH_OFFSET_FLOAT;
			// The key "zero" matches no setting, and initall=true, so every block except the theme
			// one reloads its value; reinit=false keeps the flag untouched here.
			onPreferencesInit(pref, "zero", false, true);
			Resources res = getResources();
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();

			width_canvas = display.getWidth();
			height_canvas = display.getHeight();
			height_canvas_o = display.getHeight();

			// Status bar allowance of 25dp rounded up: at density 1.5 this is ceil(37.5) = 38 px,
			// so a 720x1280 display gives height_canvas 1242.
			mStatBarHeight = (int) Math.ceil(25 * res.getDisplayMetrics().density);
			height_canvas = height_canvas - mStatBarHeight;

			height_statusbar = (int) Math
					.ceil(25 * res.getDisplayMetrics().density);
			height_buttons = (int) Math
					.ceil(60 * res.getDisplayMetrics().density);


			// Example: 720 wide by 1242 usable is portrait with mMinSize 720; 1280 by 682 is
			// landscape with mMinSize 682.
			if (width_canvas < height_canvas) {
				mPortret = true;
				mMinSize = width_canvas;
			} else {
				mPortret = false;
				mMinSize = height_canvas;
			}

			p_text_up = new Paint(Paint.ANTI_ALIAS_FLAG);
			p_text_up.setTextSize(30);
			p_text_up.setTextAlign(Paint.Align.CENTER);

			p_text_down = new Paint(Paint.ANTI_ALIAS_FLAG);
			p_text_down.setTextSize(30);
			p_text_down.setTextAlign(Paint.Align.CENTER);

			p_arrow = new Paint();
			p_arrow.setFilterBitmap(true);

			p_bars = new Paint();
			p_bars.setColor(Color.BLACK);

			// onBitmapLoad must come before onPivot, because the pivots are taken from the freshly
			// loaded and scaled hand bitmaps.
			onBitmapLoad();
			onPivot();

			// Values 0 to 4 pick a listed colour; any other value falls through to the final
			// branch.
			if (pref_text_up_color == 0)
				p_text_up.setColor(0xCC666666);
			else if (pref_text_up_color == 1)
				p_text_up.setColor(0xCCD71010);
			else if (pref_text_up_color == 2)
				p_text_up.setColor(0xCC000000);
			else if (pref_text_up_color == 3)
				p_text_up.setColor(0xCCFFFFFF);
			else if (pref_text_up_color == 4)
				p_text_up.setColor(0xCC206BC0);
			else
				p_text_up.setColor(0xBB04D32B);
			if (pref_text_down_color == 0)
				p_text_down.setColor(0xCC666666);
			else if (pref_text_down_color == 1)
				p_text_down.setColor(0xCCD71010);
			else if (pref_text_down_color == 2)
				p_text_down.setColor(0xCC000000);
			else if (pref_text_down_color == 3)
				p_text_down.setColor(0xCCFFFFFF);
			else if (pref_text_down_color == 4)
				p_text_down.setColor(0xCC206BC0);
			else
				p_text_down.setColor(0xCC04D32B);

			// Cleared last, so a preference change that arrives during setup sets it again and
			// triggers another rebuild.
			pref_engine_reinit = false;
		}

		/**
		 * Centres each hand bitmap on the clock centre. Example: a 40x400 hand on a 720-wide
		 * screen gives pivot (20, 200) and x_d 340. The widths are halved with integer division,
		 * so an odd width of 41 still gives 20.
		 */
		private void onPivot() {
			x_t_sec = (b_arrow_sec.getWidth()) / 2;
			y_t_sec = (b_arrow_sec.getHeight()) / 2;
			x_t_min = (b_arrow_min.getWidth()) / 2;
			y_t_min = (b_arrow_min.getHeight()) / 2;
			x_t_hour = (b_arrow_hour.getWidth()) / 2;
			y_t_hour = (b_arrow_hour.getHeight()) / 2;
			x_d_sec = width_canvas / 2 - x_t_sec;
			y_d_sec = height_canvas / 2 - y_t_sec + mStatBarHeight + mAlignOffset;
			x_d_min = width_canvas / 2 - x_t_min;
			y_d_min = height_canvas / 2 - y_t_min + mStatBarHeight + mAlignOffset;
			x_d_hour = width_canvas / 2 - x_t_hour;
			y_d_hour = height_canvas / 2 - y_t_hour + mStatBarHeight + mAlignOffset;
		}
		
		/**
		 * Landscape background: the first image is scaled to the full display height and centred
		 * horizontally, then the second image is tiled outwards from the middle, right half first,
		 * then the mirrored copy to the left.
		 */
		private void onBackInitLand(Paint p_grad, float mAlignBack){
			Resources res = getResources();

			if (b_back != null) {
				b_back.recycle();
				b_back = null;
			}
			// A black full-screen bitmap is recreated on each rebuild, so layers from earlier
			// settings never remain.
			b_back = Bitmap.createBitmap((int) width_canvas,
					(int) height_canvas_o, Bitmap.Config.ARGB_8888);
			b_back.eraseColor(Color.BLACK);
			if (c_back != null) {
				c_back = null;
			}
			c_back = new Canvas(b_back);

			if (b_backimage != null) {
				b_backimage.recycle();
				b_backimage = null;
			}

			if (pref_background == 0)
				b_backimage = BitmapFactory.decodeResource(res,
						R.drawable.bnp_l_5).copy(Bitmap.Config.ARGB_8888, true);
			else
				b_backimage = BitmapFactory.decodeResource(res,
						R.drawable.bnp_l_6).copy(Bitmap.Config.ARGB_8888, true);
			// Scale that makes the image as tall as the display, e.g. 1280 / 640 = 2.0; the tiled
			// image reuses the same factor.
			scale_backimage = height_canvas_o / b_backimage.getHeight();
			b_backimage = Bitmap.createScaledBitmap(b_backimage,
					(int) (b_backimage.getWidth() * scale_backimage),
					(int) (b_backimage.getHeight() * scale_backimage), true);

			x_d_back = width_canvas / 2 - b_backimage.getWidth() / 2;
			y_d_back = 0;
			c_back.drawBitmap(b_backimage, x_d_back, y_d_back, null);

			if (b_backimage != null) {
				b_backimage.recycle();
				b_backimage = null;
			}
			if (pref_background == 0)
				b_backimage = BitmapFactory.decodeResource(res,
						R.drawable.bn_l_5).copy(Bitmap.Config.ARGB_8888, true);
			else
				b_backimage = BitmapFactory.decodeResource(res,
						R.drawable.bn_l_6).copy(Bitmap.Config.ARGB_8888, true);

			b_backimage = Bitmap.createScaledBitmap(b_backimage,
					(int) (b_backimage.getWidth() * scale_backimage),
					(int) (b_backimage.getHeight() * scale_backimage), true);
			// Tiles advance by half a tile width, so each one overlaps the previous by half.
			// Example: half-screen 640 and tile width 300 give ceil(640 / 150) = 5 tiles.
			int i_back = (int) Math
					.ceil(width_canvas / 2 / (b_backimage.getWidth() / 2));

			// tile the right half, then the mirrored image on the left half
			for (int i = 0; i < i_back; i++) {
				x_d_back = width_canvas / 2 + b_backimage.getWidth() * i / 2;
				y_d_back = 0;
				c_back.drawBitmap(b_backimage, x_d_back, y_d_back, null);
			}
			Matrix matrix_flip = new Matrix();

			// A negative x scale mirrors the tile horizontally; createBitmap bakes the flip into a
			// new bitmap.
			matrix_flip.preScale(-1, 1);
			b_backimage = Bitmap.createBitmap(b_backimage, 0, 0,
					b_backimage.getWidth(), b_backimage.getHeight(),
					matrix_flip, true);

			i_back = (int) Math.ceil(width_canvas / 2
					/ (b_backimage.getWidth() / 2));

			for (int i = 0; i < i_back; i++) {
				// Mirrored tiles end at the centre and step leftwards, so the left side reflects
				// the right.
				x_d_back = width_canvas / 2 - b_backimage.getWidth() * i / 2
						- b_backimage.getWidth();
				y_d_back = 0;
				c_back.drawBitmap(b_backimage, x_d_back, y_d_back, null);
			}

			// Gradient overlay drawn last, over all tiles.
			if (pref_background_perspective_enable)
				c_back.drawRect(0, 0, width_canvas, height_canvas_o, p_grad);

			if (b_backimage != null) {
				b_backimage.recycle();
				b_backimage = null;
			}
		}
		/**
		 * Portrait (or rotation-enabled) background: like the landscape version, but the first
		 * image is scaled to the screen width and placed at the clock centre (including
		 * mAlignBack), and the second image is tiled down and then mirrored upwards from that
		 * centre.
		 */
		private void onBackInit(Paint p_grad, float mAlignBack) {
			Resources res = getResources();

			if (b_back != null) {
				b_back.recycle();
				b_back = null;
			}
			b_back = Bitmap.createBitmap((int) width_canvas,
					(int) height_canvas_o, Bitmap.Config.ARGB_8888);
			b_back.eraseColor(Color.BLACK);
			if (c_back != null) {
				c_back = null;
			}
			c_back = new Canvas(b_back);

			if (b_backimage != null) {
				b_backimage.recycle();
				b_backimage = null;
			}

			if (pref_background == 0)
				b_backimage = BitmapFactory.decodeResource(res,
						R.drawable.bnp_5).copy(Bitmap.Config.ARGB_8888, true);
			else
				b_backimage = BitmapFactory.decodeResource(res,
						R.drawable.bnp_6).copy(Bitmap.Config.ARGB_8888, true);
			// Scale that makes the image as wide as the screen, e.g. 720 / 480 = 1.5.
			scale_backimage = width_canvas / b_backimage.getWidth();
			b_backimage = Bitmap.createScaledBitmap(b_backimage,
					(int) (b_backimage.getWidth() * scale_backimage),
					(int) (b_backimage.getHeight() * scale_backimage), true);

			x_d_back = 0;
			y_d_back = height_canvas / 2 - b_backimage.getHeight() / 2
					+ mStatBarHeight + mAlignBack;
			c_back.drawBitmap(b_backimage, x_d_back, y_d_back, null);

			if (b_backimage != null) {
				b_backimage.recycle();
				b_backimage = null;
			}
			if (pref_background == 0)
				b_backimage = BitmapFactory.decodeResource(res,
						R.drawable.bn_5).copy(Bitmap.Config.ARGB_8888, true);
			else
				b_backimage = BitmapFactory.decodeResource(res,
						R.drawable.bn_6).copy(Bitmap.Config.ARGB_8888, true);

			b_backimage = Bitmap.createScaledBitmap(b_backimage,
					(int) (b_backimage.getWidth() * scale_backimage),
					(int) (b_backimage.getHeight() * scale_backimage), true);
			// Tile count for the lower part: the distance from the centre to the bottom divided by
			// half a tile height. Example: 1280 high with mAlignBack 0 and tile height 300 gives
			// ceil(640 / 150) = 5.
			int i_back = (int) Math.ceil((height_canvas_o / 2 - mAlignBack)

			/ (b_backimage.getHeight() / 2));

			// tile the lower half, then the mirrored image on the upper half
			for (int i = 0; i < i_back; i++) {
				y_d_back = height_canvas / 2 + b_backimage.getHeight() * i / 2
						+ mStatBarHeight + mAlignBack;
				x_d_back = 0;
				c_back.drawBitmap(b_backimage, x_d_back, y_d_back, null);
			}
			Matrix matrix_flip = new Matrix();

			// Vertical flip, so the tiles above the centre mirror those below.
			matrix_flip.preScale(1, -1);
			b_backimage = Bitmap.createBitmap(b_backimage, 0, 0,
					b_backimage.getWidth(), b_backimage.getHeight(),
					matrix_flip, true);

			// The upper part uses 640 + mAlignBack as its span, because the centre moves down when
			// the offset is positive.
			i_back = (int) Math.ceil((height_canvas_o / 2 + mAlignBack)
					/ (b_backimage.getHeight() / 2));

			for (int i = 0; i < i_back; i++) {
				y_d_back = height_canvas / 2 - b_backimage.getHeight() * i / 2
						- b_backimage.getHeight() + mStatBarHeight + mAlignBack;
				x_d_back = 0;
				c_back.drawBitmap(b_backimage, x_d_back, y_d_back, null);
			}
			if (pref_background_perspective_enable)
				c_back.drawRect(0, 0, width_canvas, height_canvas_o, p_grad);

			if (b_backimage != null) {
				b_backimage.recycle();
				b_backimage = null;
			}

		}

		/**
		 * Builds every bitmap the frame needs. It sets mScale and mAlignOffset, picks the
		 * gradient, composes the background, then draws the twist, dial background, digits and
		 * case into b_back in that order, so later layers cover earlier ones. It finally loads the
		 * scaled hands and date cards.
		 */
		private void onBitmapLoad() {
			Resources res = getResources();
			Paint p_grad = new Paint();

			if (b_cache != null) {
				b_cache.recycle();
				b_cache = null;
			}

			if (pref_clock_twist == 0) {
				b_cache = BitmapFactory.decodeResource(res, R.drawable.tw_5);
			} else {
				b_cache = BitmapFactory.decodeResource(res, R.drawable.tw_6);
			}

			// Artwork is sized for an 800 px square; mMinSize 720 gives 0.9, and scale option 2
			// gives 0.9 * 0.7 = 0.63.
			if (mMinSize < 800) {
				mScale = mMinSize / 800;
			} else
				mScale = mMinSize / 800;
			if (pref_clock_scale == 1)
				mScale = mScale * 0.9f;
			else if (pref_clock_scale == 2)
				mScale = mScale * 0.7f;
			else if (pref_clock_scale == 3)
				mScale = mScale * 0.5f;

			// In landscape, the clock's own scaled height stands in for the screen size when
			// computing the align offset.
			float mMinSizeCache = mMinSize;

			if (!mPortret){
				mMinSizeCache = b_cache.getHeight() * mScale;
			}

			// ALIGN_UP moves the centre so the clock's top edge meets the status bar allowance:
			// with height 1242 and size 720 the offset is -(621 - 360) = -261. ALIGN_DOWN gives
			// +261.
			if (pref_clock_align == RR.Preferences.ALIGN_UP) {
				mAlignOffset = -(height_canvas / 2 - mMinSizeCache / 2);
				p_grad.setShader(null);
				p_grad.setShader(new LinearGradient(0, 0, 0, height_canvas_o,
						RR.intsGradientVerticalUp, null, Shader.TileMode.CLAMP));
			} else if (pref_clock_align == RR.Preferences.ALIGN_DOWN) {
				mAlignOffset = height_canvas / 2 - mMinSizeCache / 2;
				p_grad.setShader(null);
				p_grad.setShader(new LinearGradient(0, 0, 0, height_canvas_o,
						RR.intsGradientVerticalDown, null, Shader.TileMode.CLAMP));
			} else {
				mAlignOffset = 0;
				p_grad.setShader(null);
				p_grad.setShader(new LinearGradient(0, 0, 0, height_canvas_o,
						RR.intsGradientVerticalCenter, null, Shader.TileMode.CLAMP));
			}

			// Landscape without rotation replaces the vertical gradient with a horizontal one and
			// uses the landscape tiling.
			if ((!pref_background_rotation_enable) & (!mPortret)) {
				p_grad.setShader(null);
				p_grad.setShader(new LinearGradient(0, 0, width_canvas, 0,
						RR.intsGradientHorizontalCenter, null, Shader.TileMode.CLAMP));
			}

			if ((!pref_background_rotation_enable) & (!mPortret)) {
				onBackInitLand(p_grad, mAlignOffset);
			} else {
				onBackInit(p_grad, mAlignOffset);
			}

			// Every dial layer is scaled by the same mScale and centred on the same point, so the
			// layers stay concentric.
			if (mScale != 1)
				b_cache = Bitmap.createScaledBitmap(b_cache,
						(int) (b_cache.getWidth() * mScale),
						(int) (b_cache.getHeight() * mScale), true);

			x_d_twist = width_canvas / 2 - b_cache.getWidth() / 2;
			y_d_twist = height_canvas / 2 - b_cache.getHeight() / 2
					+ mAlignOffset + mStatBarHeight;
			// The twist image is always loaded and positioned, but it is drawn only when enabled.
			if (pref_clock_twist_enable)
				c_back.drawBitmap(b_cache, x_d_twist, y_d_twist, null);

			if (b_cache != null) {
				b_cache.recycle();
				b_cache = null;
			}

			if (pref_clock_background == 0) {
				b_cache = BitmapFactory.decodeResource(res,
						R.drawable.cl_b_5);
			} else {
				b_cache = BitmapFactory.decodeResource(res,
						R.drawable.cl_b_6);
			}

			if (mScale != 1)
				b_cache = Bitmap.createScaledBitmap(b_cache,
						(int) (b_cache.getWidth() * mScale),
						(int) (b_cache.getHeight() * mScale), true);

			x_d_cl_back = width_canvas / 2 - b_cache.getWidth() / 2;
			y_d_cl_back = height_canvas / 2 - b_cache.getHeight() / 2
					+ mAlignOffset + mStatBarHeight;
			c_back.drawBitmap(b_cache, x_d_cl_back, y_d_cl_back, null);

			if (b_cache != null) {
				b_cache.recycle();
				b_cache = null;
			}

			if (pref_clock_digits == 0) {
				b_cache = BitmapFactory.decodeResource(res, R.drawable.di_5);
			} else {
				b_cache = BitmapFactory.decodeResource(res,
						R.drawable.di_6);
			}

			if (mScale != 1)
				b_cache = Bitmap.createScaledBitmap(b_cache,
						(int) (b_cache.getWidth() * mScale),
						(int) (b_cache.getHeight() * mScale), true);

			x_d_digits = width_canvas / 2 - b_cache.getWidth() / 2;
			y_d_digits = height_canvas / 2 - b_cache.getHeight() / 2
					+ mAlignOffset + mStatBarHeight;
			c_back.drawBitmap(b_cache, x_d_digits, y_d_digits, null);

			if (b_cache != null) {
				b_cache.recycle();
				b_cache = null;
			}

			if (pref_case == 0)
				b_cache = BitmapFactory.decodeResource(res, R.drawable.ca_5);
			else if (pref_case == 1)
				b_cache = BitmapFactory.decodeResource(res, R.drawable.ca_6);
			else if (pref_case == 2)
				b_cache = BitmapFactory.decodeResource(res, R.drawable.ca_11);
			else
				b_cache = BitmapFactory.decodeResource(res, R.drawable.ca_12);

			if (mScale != 1)
				b_cache = Bitmap.createScaledBitmap(b_cache,
						(int) (b_cache.getWidth() * mScale),
						(int) (b_cache.getHeight() * mScale), true);

			x_d_case = width_canvas / 2 - b_cache.getWidth() / 2;
			y_d_case = height_canvas / 2 - b_cache.getHeight() / 2
					+ mAlignOffset + mStatBarHeight;
			c_back.drawBitmap(b_cache, x_d_case, y_d_case, null);

			if (b_cache != null) {
				b_cache.recycle();
				b_cache = null;
			}

			// Hands from an earlier build are recycled before reloading; the check on the seconds
			// hand stands for all three, since they are always loaded together.
			if (b_arrow_sec != null) {
				b_arrow_hour.recycle();
				b_arrow_hour = null;
				b_arrow_min.recycle();
				b_arrow_min = null;
				b_arrow_sec.recycle();
				b_arrow_sec = null;
			}

			if (pref_clock_arrow_s == 0) {
				b_arrow_sec = BitmapFactory.decodeResource(res,
						R.drawable.ar_s_5);
			} else {
				b_arrow_sec = BitmapFactory.decodeResource(res,
						R.drawable.ar_s_6);
			}

			if (pref_clock_arrow_mh == 0) {
				b_arrow_min = BitmapFactory.decodeResource(res,
						R.drawable.ar_m_5);

				b_arrow_hour = BitmapFactory.decodeResource(res,
						R.drawable.ar_h_5);
			} else {
				b_arrow_min = BitmapFactory.decodeResource(res,
						R.drawable.ar_m_6);
				b_arrow_hour = BitmapFactory.decodeResource(res,
						R.drawable.ar_h_6);
			}

			// Hands are kept as separate bitmaps, not baked into b_back, because they are rotated
			// on every frame.
			if (mScale != 1) {
				b_arrow_sec = Bitmap.createScaledBitmap(b_arrow_sec,
						(int) (b_arrow_sec.getWidth() * mScale),
						(int) (b_arrow_sec.getHeight() * mScale), true);
				b_arrow_min = Bitmap.createScaledBitmap(b_arrow_min,
						(int) (b_arrow_min.getWidth() * mScale),
						(int) (b_arrow_min.getHeight() * mScale), true);
				b_arrow_hour = Bitmap.createScaledBitmap(b_arrow_hour,
						(int) (b_arrow_hour.getWidth() * mScale),
						(int) (b_arrow_hour.getHeight() * mScale), true);
			}

			// Date cards use the same scale as the dial so their offsets line up with it.
			onDateLoad(mScale);

			System.gc();
		}

		/**
		 * Builds the date and weekday cards. A blank card image is copied twice, and one 50px cell
		 * is cut from a digit sheet and drawn onto its centre. The cards are then scaled and
		 * placed, and the text size and positions are set. It is called again from onDateDraw when
		 * the day of month changes.
		 */
		private void onDateLoad(float mScaleDate) {
			if (b_date != null) {
				b_date.recycle();
				b_date = null;
			}
			if (b_week != null) {
				b_week.recycle();
				b_week = null;
			}

			Bitmap b_date_dig, b_week_day;

			if (pref_date == 0) {
				b_date = BitmapFactory.decodeResource(getResources(),
						R.drawable.da_ca_d_1).copy(Bitmap.Config.ARGB_8888,
						true);
				// The weekday card is a second mutable copy of the same blank card, so both cards
				// share its size; the placement code below relies on this by using b_date's width
				// for both.
				b_week = Bitmap.createBitmap(b_date).copy(
						Bitmap.Config.ARGB_8888, true);
				b_date_dig = BitmapFactory.decodeResource(getResources(),
						R.drawable.da_di_d_1);
				b_week_day = BitmapFactory.decodeResource(getResources(),
						R.drawable.we_di_d_1);
			} else if (pref_date == 1) {
				b_date = BitmapFactory.decodeResource(getResources(),
						R.drawable.da_ca_d_2).copy(Bitmap.Config.ARGB_8888,
						true);
				b_week = Bitmap.createBitmap(b_date).copy(
						Bitmap.Config.ARGB_8888, true);
				b_date_dig = BitmapFactory.decodeResource(getResources(),
						R.drawable.da_di_d_2);
				b_week_day = BitmapFactory.decodeResource(getResources(),
						R.drawable.we_di_d_2);
			} else if (pref_date == 2) {
				b_date = BitmapFactory.decodeResource(getResources(),
						R.drawable.da_ca_d_3).copy(Bitmap.Config.ARGB_8888,
						true);
				b_week = Bitmap.createBitmap(b_date).copy(
						Bitmap.Config.ARGB_8888, true);
				b_date_dig = BitmapFactory.decodeResource(getResources(),
						R.drawable.da_di_d_1);
				b_week_day = BitmapFactory.decodeResource(getResources(),
						R.drawable.we_di_d_1);
			} else {
				b_date = BitmapFactory.decodeResource(getResources(),
						R.drawable.da_ca_d_4).copy(Bitmap.Config.ARGB_8888,
						true);
				b_week = Bitmap.createBitmap(b_date).copy(
						Bitmap.Config.ARGB_8888, true);
				b_date_dig = BitmapFactory.decodeResource(getResources(),
						R.drawable.da_di_d_2);
				b_week_day = BitmapFactory.decodeResource(getResources(),
						R.drawable.we_di_d_2);
			}

			Canvas c_date = new Canvas(b_date);
			Canvas c_week = new Canvas(b_week);

			Calendar mCalendar = Calendar.getInstance();
			mDate = mCalendar.get(Calendar.DAY_OF_MONTH);
			mWeek = mCalendar.get(Calendar.DAY_OF_WEEK);
			int mLeftSrc = 0, mRightSrc = 0, mTopSrc = 0, mBottomSrc = 0;
			int mLeftSrcW = 0, mRightSrcW = 0, mTopSrcW = 0, mBottomSrcW = 0;
			
			// the digit sheets are grids of 50px cells, ten days per row
			int mWidth = 50;

			// Day-to-cell mapping: day 1 gives left 0, top 0; day 10 gives left 450, top 0; day 23
			// gives left 100, top 100; day 31 gives left 0, top 150.
			mLeftSrc = ((mDate - 1) % 10) * mWidth;
			mTopSrc = ((mDate - (mDate - 1) % 10)/10) * mWidth;
			mRightSrc = mLeftSrc + mWidth;
			mBottomSrc = mTopSrc + mWidth;
			// DAY_OF_WEEK runs from 1 to 7, so the weekday cell sits in the first row at left 0 to
			// 300.
			mLeftSrcW = (mWeek - 1) * mWidth;
			mRightSrcW = mLeftSrcW + mWidth;
			mTopSrcW = 0 * mWidth;
			mBottomSrcW = mTopSrcW + mWidth;

			int mLeftDst = 0, mRightDst = 0, mTopDst = 0, mBottomDst = 0;
			// Both the destination left and top come from the card width, which centres the 50px
			// cell only on a square card.
			mLeftDst = b_date.getWidth() / 2 - 25;
			mTopDst = b_date.getWidth() / 2 - 25;
			mRightDst = mLeftDst + mWidth;
			mBottomDst = mTopDst + mWidth;

			Rect mSrc = new Rect(mLeftSrc, mTopSrc, mRightSrc, mBottomSrc);
			Rect mSrcW = new Rect(mLeftSrcW, mTopSrcW, mRightSrcW, mBottomSrcW);
			Rect mDst = new Rect(mLeftDst, mTopDst, mRightDst, mBottomDst);

			c_date.drawBitmap(b_date_dig, mSrc, mDst, null);
			c_week.drawBitmap(b_week_day, mSrcW, mDst, null);

			// Scaling happens after the cell is drawn, so the 50px cell arithmetic works in
			// unscaled card pixels.
			if (mScaleDate != 1) {
				b_date = Bitmap.createScaledBitmap(b_date,
						(int) (b_date.getWidth() * mScaleDate),
						(int) (b_date.getHeight() * mScaleDate), true);
				b_week = Bitmap.createScaledBitmap(b_week,
						(int) (b_week.getWidth() * mScaleDate),
						(int) (b_week.getHeight() * mScaleDate), true);
			}
			// Align 0 puts the date card to the right of centre and the weekday card to the left,
			// each date_width_offset * mScale away; otherwise the date goes below centre and the
			// weekday above.
			if (pref_date_align == 0) {
				x_d_date = width_canvas / 2 + date_width_offset * mScale
						- b_date.getWidth() / 2;
				y_d_date = height_canvas / 2 + mStatBarHeight
						- b_date.getHeight() / 2 + mAlignOffset;
				x_d_week = width_canvas / 2 - date_width_offset * mScale
						- b_date.getWidth() / 2;
				y_d_week = height_canvas / 2 + mStatBarHeight
						- b_date.getHeight() / 2 + mAlignOffset;

			} else {
				x_d_date = width_canvas / 2 - b_date.getWidth() / 2;
				y_d_date = height_canvas / 2 + mStatBarHeight
						- b_date.getHeight() / 2 + mAlignOffset
						+ date_width_offset * mScale;
				x_d_week = width_canvas / 2 - b_date.getWidth() / 2;
				y_d_week = height_canvas / 2 + mStatBarHeight
						- b_date.getHeight() / 2 + mAlignOffset
						- date_width_offset * mScale;
			}

			// Text size follows the clock scale: 33 * 0.9 = 29.7 at mScale 0.9.
			text_size = mScale * TEXT_SIZE;
			p_text_up.setTextSize(text_size);
			p_text_down.setTextSize(text_size);
			x_text_up = width_canvas / 2;
			x_text_down = width_canvas / 2;
			// With side-by-side cards the text lines move a further half offset away from the
			// centre, so they stay clear of the cards' row.
			if (pref_date_align == 0) {
				y_text_up = height_canvas / 2 + mStatBarHeight - mScale
						* TEXT_UP_Y_OFFSET - date_width_offset * mScale / 2
						+ mAlignOffset;
				y_text_down = height_canvas / 2 + mStatBarHeight + mScale
						* TEXT_DOWN_Y_OFFSET + date_width_offset * mScale / 2
						+ mAlignOffset;
			} else {
				y_text_up = height_canvas / 2 + mStatBarHeight - mScale
						* TEXT_UP_Y_OFFSET + mAlignOffset;
				y_text_down = height_canvas / 2 + mStatBarHeight + mScale
						* TEXT_DOWN_Y_OFFSET + mAlignOffset;
			}
		}

		/**
		 * Becoming visible restarts the redraw loop at once; hiding cancels the pending frame, and
		 * draw() will not repost because mVisible is false.
		 */
		@Override
		public void onVisibilityChanged(boolean visible) {
			mVisible = visible;
			if (visible) {
				draw();
			} else {
				mHandler.removeCallbacks(mUpdateDisplay);
			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			// The canvas lock rectangle uses the surface size, while the layout in onEngineInit
			// uses the display size.
			mScreenRect = new Rect(0, 0, width, height);
			onEngineInit();
			draw();
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			mVisible = false;
			mHandler.removeCallbacks(mUpdateDisplay);
		}

		/**
		 * Stops the loop and unregisters the listener, so no rebuild is requested after the engine
		 * is gone.
		 */
		@Override
		public void onDestroy() {
			super.onDestroy();
			mVisible = false;
			mHandler.removeCallbacks(mUpdateDisplay);
			pref.unregisterOnSharedPreferenceChangeListener(this);
		}

		@SuppressLint("WrongCall")
		private void draw() {
			SurfaceHolder holder = getSurfaceHolder();
			Canvas c = null;
			try {
				c = holder.lockCanvas(mScreenRect);
				if (c != null) {
					onDraw(c);
				}
			} finally {
				if (c != null) {
					try {
						// An IllegalArgumentException from posting is ignored, so a surface torn
						// down mid-frame does not crash the wallpaper.
						holder.unlockCanvasAndPost(c);
					} catch (IllegalArgumentException e) {
					}
				}
			}

			// Removing before posting keeps at most one pending frame, even when draw() is also
			// called from visibility or surface callbacks.
			mHandler.removeCallbacks(mUpdateDisplay);
			if (mVisible) {
				mHandler.postDelayed(mUpdateDisplay, RR.HANDLER_POST_DELAY_INT);
			}
		}

		/**
		 * Computes the hand angles from the current time and draws each hand, rotated about its
		 * own pivot and then moved onto the clock centre. Hour, minute, second order keeps the
		 * seconds hand on top.
		 */
		private void onArrowDraw(Canvas c) {
			mCalendar = Calendar.getInstance();
			// Sweeping mode: 15 s 500 ms gives 90 + 3 = 93 degrees; 20 min 30 s gives 120 + 3 =
			// 123; 3:20 gives 90 + 10 = 100, with HOUR running from 0 to 11.
			if (pref_arrow_sec_move == 0) {
				angle_sec = 6 * mCalendar.get(Calendar.SECOND) % 360
						+ ((float) (6 * mCalendar.get(Calendar.MILLISECOND)) / 1000);
				angle_min = 6 * mCalendar.get(Calendar.MINUTE) % 360
						+ ((float) (6 * mCalendar.get(Calendar.SECOND)) / 60);
				angle_hour = 30 * mCalendar.get(Calendar.HOUR) % 360
						+ ((float) (30 * mCalendar.get(Calendar.MINUTE)) / 60);
			} else {
				// Stepping mode uses whole seconds and minutes. The hour still advances within the
				// hour, truncated to whole degrees: minute 25 adds (int) 12.5 = 12.
				angle_sec = 6 * mCalendar.get(Calendar.SECOND) % 360;
				angle_min = 6 * mCalendar.get(Calendar.MINUTE) % 360;
				angle_hour = 30 * mCalendar.get(Calendar.HOUR) % 360
						+ (int) ((float) (30 * mCalendar.get(Calendar.MINUTE)) / 60);
			}

			Matrix m_sec = new Matrix();
			Matrix m_min = new Matrix();
			Matrix m_hour = new Matrix();

			// setRotate works in bitmap coordinates around the pivot, and postTranslate then
			// applies the screen offset, so rotation never shifts the pivot off the clock centre.
			m_sec.setRotate(angle_sec, x_t_sec, y_t_sec);
			m_min.setRotate(angle_min, x_t_min, y_t_min);
			m_hour.setRotate(angle_hour, x_t_hour, y_t_hour);

			m_sec.postTranslate(x_d_sec, y_d_sec);
			m_min.postTranslate(x_d_min, y_d_min);
			m_hour.postTranslate(x_d_hour, y_d_hour);

			c.drawBitmap(b_arrow_hour, m_hour, p_arrow);
			c.drawBitmap(b_arrow_min, m_min, p_arrow);
			c.drawBitmap(b_arrow_sec, m_sec, p_arrow);
		}

		/**
		 * Draws the two text lines and the enabled cards. The cards are rebuilt only when the day
		 * of month differs from the one baked in at the last build.
		 */
		private void onDateDraw(Canvas c) {
			if (pref_text_enable) {
				c.drawText(pref_text_up, x_text_up, y_text_up, p_text_up);
				c.drawText(pref_text_down, x_text_down, y_text_down,
						p_text_down);
			}

			if (pref_date_enable | pref_week_enable) {
				Calendar mCalendar = Calendar.getInstance();
				mCurentDate = mCalendar.get(Calendar.DAY_OF_MONTH);
				// onDateLoad stores the new mDate, so the rebuild happens once per day change, not
				// on every frame.
				if (mCurentDate != mDate) {
					onDateLoad(mScale);
				}

				if (pref_date_enable) {
					c.drawBitmap(b_date, x_d_date, y_d_date, null);
				}

				if (pref_week_enable) {
					c.drawBitmap(b_week, x_d_week, y_d_week, null);
				}
			}
		}

		/**
		 * Frame order: the optional rebuild first, then the background, text and cards, hands, and
		 * finally the black bands that cover the top status strip and the band below the usable
		 * area.
		 */
		private void onDraw(Canvas c) {
			if (pref_engine_reinit) {
				onEngineInit();
			}
			c.drawBitmap(b_back, 0, 0, null);

			onDateDraw(c);
			onArrowDraw(c);

			c.drawRect(0, 0, width_canvas, height_statusbar, p_bars);
			c.drawRect(0, height_canvas + mStatBarHeight, width_canvas,
					height_canvas + mStatBarHeight + height_buttons, p_bars);

		}

		/**
		 * Reloads the settings matching key, or all of them when initall is true. When reinit is
		 * true, each match also sets pref_engine_reinit. Integer.parseInt throws if a stored list
		 * value is not numeric.
		 */
		private void onPreferencesInit(SharedPreferences pref, String key,
				boolean reinit, boolean initall) {

			// The theme block ignores initall, so a theme is applied only when its own key
			// changes, not during engine setup.
			if (key.equals(PREF_THEME)) {
				pref_theme = Integer.parseInt(pref.getString(PREF_THEME, "0"));
				onThemeSet(pref_theme);
				if (reinit)
					pref_engine_reinit = true;
			}

			if ((key.equals(PREF_BACKGROUND) | initall)) {
				pref_background = Integer.parseInt(pref.getString(
						PREF_BACKGROUND, "0"));
				if (reinit)
					pref_engine_reinit = true;
			}
			if ((key.equals(PREF_BACKGROUND_PERSPECTIVE_ENABLE) | initall)) {
				pref_background_perspective_enable = pref.getBoolean(
						PREF_BACKGROUND_PERSPECTIVE_ENABLE, true);
				if (reinit)
					pref_engine_reinit = true;
			}
			if ((key.equals(PREF_BACKGROUND_ROTATION_ENABLE) | initall)) {
				pref_background_rotation_enable = pref.getBoolean(
						PREF_BACKGROUND_ROTATION_ENABLE, false);
				if (reinit)
					pref_engine_reinit = true;
			}
			if ((key.equals(PREF_CASE) | initall)) {
				pref_case = Integer.parseInt(pref.getString(PREF_CASE, "0"));
				if (reinit)
					pref_engine_reinit = true;
			}
			if ((key.equals(PREF_CLOCK_BACKGROUND) | initall)) {
				pref_clock_background = Integer.parseInt(pref.getString(
						PREF_CLOCK_BACKGROUND, "0"));
				if (reinit)
					pref_engine_reinit = true;
			}
			if ((key.equals(PREF_CLOCK_DIGITS) | initall)) {
				pref_clock_digits = Integer.parseInt(pref.getString(
						PREF_CLOCK_DIGITS, "0"));
				if (reinit)
					pref_engine_reinit = true;
			}
			if ((key.equals(PREF_CLOCK_TWIST_ENABLE) | initall)) {
				pref_clock_twist_enable = pref.getBoolean(
						PREF_CLOCK_TWIST_ENABLE, true);
				if (reinit)
					pref_engine_reinit = true;
			}
			if ((key.equals(PREF_CLOCK_TWIST) | initall)) {
				pref_clock_twist = Integer.parseInt(pref.getString(
						PREF_CLOCK_TWIST, "0"));
				if (reinit)
					pref_engine_reinit = true;
			}
			if ((key.equals(PREF_CLOCK_ARROW_MH) | initall)) {
				pref_clock_arrow_mh = Integer.parseInt(pref.getString(
						PREF_CLOCK_ARROW_MH, "0"));
				if (reinit)
					pref_engine_reinit = true;
			}
			if ((key.equals(PREF_CLOCK_ARROW_S) | initall)) {
				pref_clock_arrow_s = Integer.parseInt(pref.getString(
						PREF_CLOCK_ARROW_S, "0"));
				if (reinit)
					pref_engine_reinit = true;
			}
			// Default "1" selects the stepping hands in onArrowDraw.
			if ((key.equals(PREF_ARROW_SEC_MOVE) | initall)) {
				pref_arrow_sec_move = Integer.parseInt(pref.getString(
						PREF_ARROW_SEC_MOVE, "1"));
				if (reinit)
					pref_engine_reinit = true;
			}
			if ((key.equals(PREF_CLOCK_ALIGN) | initall)) {
				pref_clock_align = Integer.parseInt(pref.getString(
						PREF_CLOCK_ALIGN, "0"));
				if (reinit)
					pref_engine_reinit = true;
			}
			if ((key.equals(PREF_CLOCK_SCALE) | initall)) {
				pref_clock_scale = Integer.parseInt(pref.getString(
						PREF_CLOCK_SCALE, "0"));
				if (reinit)
					pref_engine_reinit = true;
			}
			if ((key.equals(PREF_DATE) | initall)) {
				pref_date = Integer.parseInt(pref.getString(PREF_DATE, "1"));
				if (reinit)
					pref_engine_reinit = true;
			}
			if ((key.equals(PREF_DATE_ALIGN) | initall)) {
				pref_date_align = Integer.parseInt(pref.getString(
						PREF_DATE_ALIGN, "1"));
				if (reinit)
					pref_engine_reinit = true;
			}
			if ((key.equals(PREF_DATE_ENABLE) | initall)) {
				pref_date_enable = pref.getBoolean(PREF_DATE_ENABLE, true);
				if (reinit)
					pref_engine_reinit = true;
			}
			if ((key.equals(PREF_WEEK_ENABLE) | initall)) {
				pref_week_enable = pref.getBoolean(PREF_WEEK_ENABLE, true);
				if (reinit)
					pref_engine_reinit = true;
			}
			if ((key.equals(PREF_TEXT_ENABLE) | initall)) {
				pref_text_enable = pref.getBoolean(PREF_TEXT_ENABLE, true);
				if (reinit)
					pref_engine_reinit = true;
			}
			if ((key.equals(PREF_TEXT_UP_COLOR) | initall)) {
				pref_text_up_color = Integer.parseInt(pref.getString(
						PREF_TEXT_UP_COLOR, "1"));
				if (reinit)
					pref_engine_reinit = true;
			}
			if ((key.equals(PREF_TEXT_DOWN_COLOR) | initall)) {
				pref_text_down_color = Integer.parseInt(pref.getString(
						PREF_TEXT_DOWN_COLOR, "0"));
				if (reinit)
					pref_engine_reinit = true;
			}
			if ((key.equals(PREF_TEXT_UP) | initall)) {
				// This default replaces the field's initial text on the first setup.
				pref_text_up = pref.getString(PREF_TEXT_UP, "Watch");
				if (reinit)
					pref_engine_reinit = true;
			}
			if ((key.equals(PREF_TEXT_DOWN) | initall)) {
				pref_text_down = pref.getString(PREF_TEXT_DOWN, "Square");
				if (reinit)
					pref_engine_reinit = true;
			}
		}

		/**
		 * Writes a preset bundle of look settings for the chosen theme; any value other than 0, 1
		 * or 2 uses the last bundle. The commit notifies the registered listener for each changed
		 * key, which updates the fields and requests a rebuild.
		 */
		private void onThemeSet(int mTheme) {
			SharedPreferences pref = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			if (mTheme == 0) {
				editor.putString(PREF_BACKGROUND, "0");
				editor.putString(PREF_CLOCK_ARROW_MH, "0");
				editor.putString(PREF_CLOCK_ARROW_S, "0");
				editor.putString(PREF_CLOCK_BACKGROUND, "0");
				editor.putString(PREF_CLOCK_DIGITS, "0");
				editor.putString(PREF_CASE, "0");
				editor.putString(PREF_DATE, "1");
				editor.putString(PREF_CLOCK_TWIST, "0");
				editor.putString(PREF_TEXT_UP_COLOR, "1");
				editor.putString(PREF_TEXT_DOWN_COLOR, "0");
			} else if (mTheme == 1) {
				editor.putString(PREF_BACKGROUND, "1");
				editor.putString(PREF_CLOCK_ARROW_MH, "1");
				editor.putString(PREF_CLOCK_ARROW_S, "1");
				editor.putString(PREF_CLOCK_BACKGROUND, "1");
				editor.putString(PREF_CLOCK_DIGITS, "1");
				editor.putString(PREF_CASE, "1");
				editor.putString(PREF_DATE, "1");
				editor.putString(PREF_CLOCK_TWIST, "1");
				editor.putString(PREF_TEXT_UP_COLOR, "1");
				editor.putString(PREF_TEXT_DOWN_COLOR, "0");
			} else if (mTheme == 2) {
				editor.putString(PREF_BACKGROUND, "1");
				editor.putString(PREF_CLOCK_ARROW_MH, "0");
				editor.putString(PREF_CLOCK_ARROW_S, "1");
				editor.putString(PREF_CLOCK_BACKGROUND, "1");
				editor.putString(PREF_CLOCK_DIGITS, "1");
				editor.putString(PREF_CASE, "2");
				editor.putString(PREF_DATE, "1");
				editor.putString(PREF_CLOCK_TWIST, "1");
				editor.putString(PREF_TEXT_UP_COLOR, "1");
				editor.putString(PREF_TEXT_DOWN_COLOR, "2");
			} else {
				editor.putString(PREF_BACKGROUND, "0");
				editor.putString(PREF_CLOCK_ARROW_MH, "1");
				editor.putString(PREF_CLOCK_ARROW_S, "0");
				editor.putString(PREF_CLOCK_BACKGROUND, "0");
				editor.putString(PREF_CLOCK_DIGITS, "0");
				editor.putString(PREF_CASE, "3");
				editor.putString(PREF_DATE, "1");
				editor.putString(PREF_CLOCK_TWIST, "0");
				editor.putString(PREF_TEXT_UP_COLOR, "1");
				editor.putString(PREF_TEXT_DOWN_COLOR, "3");
			}
			editor.commit();

		}

		/**
		 * Called for each changed key, including those written by onThemeSet; it only updates
		 * fields and flags a rebuild for the next frame.
		 */
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			onPreferencesInit(sharedPreferences, key, true, false);

		}

	}

	/**
	 * Unscaled text size and text offsets from the clock centre, each multiplied by mScale in
	 * onDateLoad.
	 */
	final float TEXT_SIZE = 33;
	final float TEXT_UP_Y_OFFSET = 33;
	final float TEXT_DOWN_Y_OFFSET = 55;

}
