package com.brivetro.watchsquarelite;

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
import java.util.Locale;

public class ClassicWatchS extends WallpaperService {
    Bitmap b_back;
    Bitmap b_cache;
    Bitmap b_backimage;
    Bitmap b_date;
    Bitmap b_week;
    Bitmap b_arrow_sec;
    Bitmap b_arrow_min;
    Bitmap b_arrow_hour;
    Bitmap b_arrow_sec_shadow;
    Bitmap b_arrow_min_shadow;
    Bitmap b_arrow_hour_shadow;
    Bitmap b_glass;
    Paint p_arrow;
    Paint p_bars;
    Paint p_glass;
    Paint p_text_up;
    Paint p_text_down;
    Canvas c_back;

    int pref_case;
    int pref_date;
    int pref_arrow_sec_move = 0;
    int pref_theme;
    int pref_composition;
    int pref_clock_twist;
    int pref_clock_arrow_mh;
    int pref_clock_arrow_s;
    int pref_date_align;
    int pref_date_language;
    int pref_clock_background;
    int pref_clock_digits;
    String pref_text_up;
    String pref_text_down;
    int pref_text_up_color;
    int pref_text_down_color;
    int pref_background;
    int pref_background_type;
    int pref_clock_align;
    int pref_clock_scale;
    boolean pref_text_enable = true;
    boolean pref_week_enable;
    boolean pref_date_enable;
    boolean pref_clock_twist_enable;
    boolean pref_background_rotation_enable = false;
    boolean pref_background_perspective_enable = true;
    boolean pref_engine_reinit = false;

    public static final String PREFERENCES = "com.brivetro.watchsquarelite";

    public final static String PREF_COMPOSITION = "pref_composition";
    public final static String PREF_CASE = "pref_case";
    public final static String PREF_DATE = "pref_date";
    public final static String PREF_THEME = "pref_theme";
    public final static String PREF_CLOCK_TWIST = "pref_clock_twist";
    public final static String PREF_CLOCK_TWIST_ENABLE = "pref_clock_twist_enable";
    public final static String PREF_CLOCK_ARROW_MH = "pref_clock_arrow_mh";
    public final static String PREF_CLOCK_ARROW_S = "pref_clock_arrow_s";
    public final static String PREF_ARROW_SEC_MOVE = "pref_arrow_sec_move";
    public final static String PREF_CLOCK_BACKGROUND = "pref_clock_background";
    public final static String PREF_CLOCK_DIGITS = "pref_clock_digits";
    public final static String PREF_DATE_ALIGN = "pref_date_align";
    public final static String PREF_DATE_LANGUAGES = "pref_date_languages";
    public final static String PREF_DATE_ENABLE = "pref_date_enable";
    public final static String PREF_WEEK_ENABLE = "pref_week_enable";
    public final static String PREF_TEXT_ENABLE = "pref_text_enable";
    public final static String PREF_TEXT_UP_COLOR = "pref_text_up_color";
    public final static String PREF_TEXT_DOWN_COLOR = "pref_text_down_color";
    public final static String PREF_TEXT_DOWN = "pref_text_down";
    public final static String PREF_TEXT_UP = "pref_text_up";
    public final static String PREF_BACKGROUND = "pref_background";
    public final static String PREF_BACKGROUND_TYPE = "pref_background_type";
    public final static String PREF_BACKGROUND_ROTATION_ENABLE = "pref_background_rotation_enable";
    public final static String PREF_BACKGROUND_PERSPECTIVE_ENABLE = "pref_background_perspective_enable";
    public final static String PREF_CLOCK_ALIGN = "pref_clock_align";
    public final static String PREF_CLOCK_SCALE = "pref_clock_scale";
    public final static String PREF_RATEIT = "pref_rateit";
    final String pref_version_code = "103";
    public final static String PREF_VERSION_CODE = "pref_version_code";

    Rect mScreenRect;
    Calendar mCalendar;

    int mWeek;
    int mCurentDate;
    float mScale=1;
    float scale_backimage=1;
    float    width_canvas;
    float    height_canvas;
    float    height_canvas_o;
    int    height_statusbar;
    int    height_buttons;
    boolean    mPortret;
    float mMinSize;
    float    mAlignOffset;
    int    mStatBarHeight;

    float    x_d_sec;
    float   x_t_sec;
    float   y_d_sec;
    float   y_t_sec;
    float  angle_sec;
    float    x_d_min;
    float   x_t_min;
    float   y_d_min;
    float   y_t_min;
    float   angle_min;
    float    x_d_hour;
    float   x_t_hour;
    float   y_d_hour;
    float   y_t_hour;
    float  angle_hour;

    float date_width_offset = 100;
    float    x_d_date;
    float    y_d_date;
    float    x_d_week;
    float    y_d_week;
    int mDate;
    float text_size;
    float    x_text_up;
    float    y_text_up;
    float    x_text_down;
    float    y_text_down;

    float    x_d_back;
    float    y_d_back;
    float    x_d_glass;
    float    y_d_glass;
    float    x_d_twist;
    float    y_d_twist;
    float    x_d_case;
    float    y_d_case;
    float    x_d_cl_back;
    float    y_d_cl_back;
    float    x_d_digits;
    float    y_d_digits;

    boolean rus=false;
    boolean night_enable=false;

    final float TEXT_SIZE = 33;
    final float TEXT_UP_Y_OFFSET=TEXT_SIZE;
    final float TEXT_DOWN_Y_OFFSET=TEXT_SIZE+22;

    private int intColorAlpha = 0;

    /* fps */
    int v_fps_show;
    long v_fps_time_elapsed;
    long v_fps_time_current;
    int v_fps;

    @Override
    public Engine onCreateEngine() {
        return new ClassicWatchSEngine();
    }

    private class ClassicWatchSEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
        private final Handler handler = new Handler();
        private boolean boolVisible = false;
        private final Runnable runnableWallpaperDrawing = new Runnable() {
            public void run() {
                wallpaperDrawing();
            }
        };
        /**
         * Field initialisers run before the constructor body, so the listener below registers on
         * an existing object.
         */
        private SharedPreferences sharedPreferences = ClassicWatchS.this.getSharedPreferences(PREFERENCES,	MODE_PRIVATE);

        ClassicWatchSEngine() {
            sharedPreferences.registerOnSharedPreferenceChangeListener(this);
            // The display language name is read only once per engine. A later locale change
            // affects only the default chosen for the date language.
            if (Locale.getDefault().getDisplayLanguage().equals("русский")) rus = true;
            else rus = false;
        }

        private void wallpaperPreparing() {

        }

        private void onEngineInit() {
            mScale = 1;
            scale_backimage = 1;
            // Overrides the field's starting value of 100; this is the distance of the date and
            // weekday from centre before scaling.
            date_width_offset = RR.DATE_WIDTH_OFFSET_FLOAT;
            // "zero" matches no key, so theme and composition are not applied; they require an
            // exact key match. initall rereads every other key, and reinit false keeps the flag
            // from being raised during init.
            onPreferencesInit(sharedPreferences, "zero", false, true);
            Resources res = getResources();
            Display display = ((WindowManager) ClassicWatchS.this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            width_canvas = display.getWidth();
            height_canvas = display.getHeight();
            height_canvas_o = display.getHeight();
            // The status bar is taken as 25 dp: 50 px at density 2.0. height_canvas excludes it,
            // and height_canvas_o keeps the full display height.
            mStatBarHeight = (int) Math.ceil(25 * res.getDisplayMetrics().density);
            height_canvas = height_canvas - mStatBarHeight;
            height_statusbar = (int) Math.ceil(25 * res.getDisplayMetrics().density);
            height_buttons = (int) Math.ceil(60 * res.getDisplayMetrics().density);
            // Orientation and the clock's base size are decided on the height without the status
            // bar.
            if (width_canvas < height_canvas) {
                mPortret = true;
                mMinSize = width_canvas;
            } else {
                mPortret = false;
                mMinSize = height_canvas;
            }
            // The text paints must exist before onBitmapLoad, because onDateLoad (called from it)
            // sets their text size.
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
            onBitmapLoad();
            // onPivot must come after onBitmapLoad, because it reads the hand bitmaps loaded there
            // and the mAlignOffset computed there.
            onPivot();
            // Colour indexes 0 to 4 are fixed; any other value falls through to the green entry.
            if (pref_text_up_color == 0) p_text_up.setColor(0xcc666666);
            else if (pref_text_up_color == 1) p_text_up.setColor(0xddd71010);
            else if (pref_text_up_color == 2) p_text_up.setColor(0xcc000000);
            else if (pref_text_up_color == 3) p_text_up.setColor(0xccffffff);
            else if (pref_text_up_color == 4) p_text_up.setColor(0xcc206bc0);
            else p_text_up.setColor(0xbb04d32b);

            if (pref_text_down_color == 0) p_text_down.setColor(0xcc666666);
            else if (pref_text_down_color == 1) p_text_down.setColor(0xddd71010);
            else if (pref_text_down_color == 2) p_text_down.setColor(0xcc000000);
            else if (pref_text_down_color == 3) p_text_down.setColor(0xccffffff);
            else if (pref_text_down_color == 4) p_text_down.setColor(0xcc206bc0);
            else p_text_down.setColor(0xcc04d32b);

            pref_engine_reinit = false;
        }

        private void onPivot() {
            x_t_sec = b_arrow_sec.getWidth() / 2;
            y_t_sec = b_arrow_sec.getHeight() / 2;
            x_t_min = b_arrow_min.getWidth() / 2;
            y_t_min = b_arrow_min.getHeight() / 2;
            x_t_hour = b_arrow_hour.getWidth() / 2;
            y_t_hour = b_arrow_hour.getHeight() / 2;
            x_d_sec = width_canvas / 2 - x_t_sec;
            // height_canvas excludes the status bar, so adding its height centres the hands in the
            // area below it, matching the clock layers.
            y_d_sec = height_canvas / 2 - y_t_sec + mStatBarHeight + mAlignOffset;
            x_d_min = width_canvas / 2 - x_t_min;
            y_d_min = height_canvas / 2 - y_t_min + mStatBarHeight + mAlignOffset;
            x_d_hour = width_canvas / 2 - x_t_hour;
            y_d_hour = height_canvas / 2 - y_t_hour + mStatBarHeight + mAlignOffset;
        }

        /**
         * Builds the landscape background with the band running across the screen: a centred
         * piece, link tiles to the right, and mirrored tiles to the left. Needs width_canvas,
         * height_canvas_o and the preferences set first.
         */
        private void onBackInitLand(Paint p_grad, float mAlignBack) {

            Resources res = getResources();

            if (b_back != null) {
                b_back.recycle();
                b_back = null;
            }

            b_back = BitmapFactory.decodeResource(res,
                    R.drawable.b_1_l).copy(Bitmap.Config.ARGB_8888, true);

            // b_back is stretched to the full display including the status bar, because onDraw
            // paints it at 0,0 as the whole frame.
            b_back = Bitmap.createScaledBitmap(b_back, (int) (width_canvas),
                    (int) (height_canvas_o), true);

            if (c_back != null) {
                c_back = null;
            }

            c_back = new Canvas(b_back);

            if (b_backimage != null) {
                b_backimage.recycle();
                b_backimage = null;
            }
            if (pref_background == 0) b_backimage = BitmapFactory.decodeResource(res,
                    R.drawable.bnp_l_cl).copy(Bitmap.Config.ARGB_8888, true);
                else if (pref_background == 1) b_backimage = BitmapFactory.decodeResource(res,
                    R.drawable.bnp_l_5).copy(Bitmap.Config.ARGB_8888, true);
                else if (pref_background == 2) b_backimage = BitmapFactory.decodeResource(res,
                    R.drawable.bnp_l_6).copy(Bitmap.Config.ARGB_8888, true);
                else if (pref_background == 3) b_backimage = BitmapFactory.decodeResource(res,
                    R.drawable.w_s_c_watch_watchband_center_land_al_1).copy(Bitmap.Config.ARGB_8888, true);
            else b_backimage = BitmapFactory.decodeResource(res,
                    R.drawable.w_s_c_watch_watchband_center_land_al_2).copy(Bitmap.Config.ARGB_8888, true);

            float bar_height=0;

            if (pref_background_type == 0) {

                // Type 0 sizes the band to half the screen height (2.5 / 5), then applies the
                // clock scale. For example, a 720 px screen and a 600 px image give 0.6, or 0.54
                // with clock scale 1. Other types fill the full height.
                scale_backimage = ((height_canvas_o / b_backimage.getHeight()) * 2.5f / 5f);
                // In landscape the band is shifted down by half the status bar plus the clock
                // alignment.
                bar_height = ((float) mStatBarHeight/2) + mAlignBack;

                    if (pref_clock_scale == 1)
                        scale_backimage = scale_backimage * 0.9f;
                    else if (pref_clock_scale == 2)
                        scale_backimage = scale_backimage * 0.7f;
                    else if (pref_clock_scale == 3)
                        scale_backimage = scale_backimage * 0.5f;
            }
            else {
                scale_backimage = (height_canvas_o / b_backimage.getHeight());
            }

            // Background 0 keeps the b_1_l picture behind the band. Other backgrounds either lay a
            // full-width shadow strip under the band (type 0) or clear b_back to black.
            if (pref_background != 0) {

                if (pref_background_type == 0 ) {

                    Bitmap b_shadow = BitmapFactory.decodeResource(res,
                            R.drawable.sha_l_1).copy(Bitmap.Config.ARGB_8888, true);
                    b_shadow = Bitmap.createScaledBitmap(b_shadow, (int) (width_canvas),
                            (int) (b_shadow.getHeight() * scale_backimage), true);
                    x_d_back = 0;
                    y_d_back = height_canvas_o / 2 - (float) b_shadow.getHeight() / 2 + bar_height;
                    c_back.drawBitmap(b_shadow, x_d_back, y_d_back, null);

                } else {
                    b_back.eraseColor(Color.BLACK);
                }

            }
            // The centre piece is scaled with the same factor as the links so they join at the
            // same size.
            b_backimage = Bitmap.createScaledBitmap(b_backimage, (int) (b_backimage.getWidth() * scale_backimage),
                    (int) (b_backimage.getHeight() * scale_backimage), true);

            x_d_back = width_canvas / 2 - b_backimage.getWidth() / 2;
            y_d_back = height_canvas_o / 2 - (float) b_backimage.getHeight() / 2 + bar_height;
            c_back.drawBitmap(b_backimage, x_d_back, y_d_back, null);
            // The field is reused for the link image, so the centre piece is freed first.
            if (b_backimage != null) {
                b_backimage.recycle();
                b_backimage = null;
            }

            if (pref_background == 0) b_backimage = BitmapFactory.decodeResource(res,
                    R.drawable.bn_l_cl).copy(Bitmap.Config.ARGB_8888, true);
            else if (pref_background == 1) b_backimage = BitmapFactory.decodeResource(res,
                    R.drawable.bn_l_5).copy(Bitmap.Config.ARGB_8888, true);
            else if (pref_background == 2) b_backimage = BitmapFactory.decodeResource(res,
                    R.drawable.bn_l_6).copy(Bitmap.Config.ARGB_8888, true);
            else if (pref_background == 3) b_backimage = BitmapFactory.decodeResource(res,
                    R.drawable.w_s_c_watch_watchband_link_land_al_1).copy(Bitmap.Config.ARGB_8888, true);
            else b_backimage = BitmapFactory.decodeResource(res,
                    R.drawable.w_s_c_watch_watchband_link_land_al_2).copy(Bitmap.Config.ARGB_8888, true);

            b_backimage = Bitmap.createScaledBitmap(b_backimage, (int) (b_backimage.getWidth() * scale_backimage),
                    (int) (b_backimage.getHeight() * scale_backimage), true);

            // Link tiles step by half their width, so consecutive links overlap by half. For
            // example, a 1280 px width with a 100 px tile needs ceil(640 / 50) = 13 tiles to reach
            // the right edge.
            int i_back = (int) Math.ceil((width_canvas / 2) / (b_backimage.getWidth() / 2));

            for (int i = 0; i < i_back; i++) {

                x_d_back = width_canvas / 2 + (b_backimage.getWidth()) * i / 2;
                y_d_back = height_canvas_o / 2 - (float) b_backimage.getHeight() / 2 + bar_height;
                c_back.drawBitmap(b_backimage, x_d_back, y_d_back, null);

            }

            //code for flip image
            Matrix matrix_flip = new Matrix();
            // The link is mirrored horizontally so the tiles on the left half face away from the
            // centre.
            matrix_flip.preScale(-1.0f, 1.0f);
            b_backimage = Bitmap.createBitmap(b_backimage, 0, 0, b_backimage.getWidth(), b_backimage.getHeight(), matrix_flip, true);

            int i_back_f = (int) Math.ceil((width_canvas / 2) / (b_backimage.getWidth() / 2));
            for (int i = 0; i < i_back_f; i++) {

                // Left tiles are placed so the first one ends at the centre line, and each next
                // one moves half a tile further left.
                x_d_back = width_canvas / 2 - (b_backimage.getWidth() * i) / 2 - b_backimage.getWidth();
                y_d_back = height_canvas_o / 2 - (float) b_backimage.getHeight() / 2 + bar_height;
                c_back.drawBitmap(b_backimage, x_d_back, y_d_back, null);

            }

            // The gradient goes on last so it shades the band and the shadow beneath it.
            if (pref_background_perspective_enable) {
                c_back.drawRect(0, 0, width_canvas, height_canvas_o, p_grad);
            }

            if (b_backimage != null) {
                b_backimage.recycle();
                b_backimage = null;
            }

        }

        /**
         * Builds the vertical-band background: a centred piece, link tiles downward, and flipped
         * tiles upward.
         */
        private void onBackInit(Paint p_grad, float mAlignBack) {

            Resources res = getResources();

            if (b_back != null) {
                b_back.recycle();
                b_back = null;
            }

            b_back = BitmapFactory.decodeResource(res,
                    R.drawable.b_1).copy(Bitmap.Config.ARGB_8888, true);

            b_back = Bitmap.createScaledBitmap(b_back, (int) (width_canvas),
                    (int) (height_canvas_o), true);

            if (c_back != null) {
                c_back = null;
            }

            c_back = new Canvas(b_back);

            if (b_backimage != null) {
                b_backimage.recycle();
                b_backimage = null;
            }

            if (pref_background == 0) b_backimage = BitmapFactory.decodeResource(res,
                    R.drawable.bnp_cl).copy(Bitmap.Config.ARGB_8888, true);
            else if (pref_background == 1) b_backimage = BitmapFactory.decodeResource(res,
                    R.drawable.bnp_5).copy(Bitmap.Config.ARGB_8888, true);
            else if (pref_background == 2) b_backimage = BitmapFactory.decodeResource(res,
                    R.drawable.bnp_6).copy(Bitmap.Config.ARGB_8888, true);
            else if (pref_background == 3) b_backimage = BitmapFactory.decodeResource(res,
                    R.drawable.w_s_c_watch_watchband_center_al_1).copy(Bitmap.Config.ARGB_8888, true);
            else b_backimage = BitmapFactory.decodeResource(res,
                    R.drawable.w_s_c_watch_watchband_center_al_2).copy(Bitmap.Config.ARGB_8888, true);

            if (pref_background_type == 0 ) {
                // With rotation on in landscape, the vertical band is sized against the screen
                // height rather than its width.
                if (pref_background_rotation_enable & !mPortret) {

                    scale_backimage = ((height_canvas_o / b_backimage.getWidth()) * 2.5f / 5f);

                } else {

                    scale_backimage = (width_canvas / b_backimage.getWidth()) * 2.5f / 5f;
                }

                if (pref_clock_scale == 1)
                    scale_backimage = scale_backimage * 0.9f;
                else if (pref_clock_scale == 2)
                    scale_backimage = scale_backimage * 0.7f;
                else if (pref_clock_scale == 3)
                    scale_backimage = scale_backimage * 0.5f;
            }
            else {
                scale_backimage = (width_canvas / b_backimage.getWidth());
            }

            if (pref_background != 0) {

                if (pref_background_type == 0 ) {

                    Bitmap b_shadow = BitmapFactory.decodeResource(res,
                            R.drawable.sha_1).copy(Bitmap.Config.ARGB_8888, true);
                    // The shadow strip keeps the scaled band width but stretches to the full
                    // display height.
                    b_shadow = Bitmap.createScaledBitmap(b_shadow, (int) (b_shadow.getWidth() * scale_backimage),
                            (int) (height_canvas_o), true);
                    x_d_back = width_canvas / 2 - (float) b_shadow.getWidth() / 2;
                    y_d_back = 0;
                    c_back.drawBitmap(b_shadow, x_d_back, y_d_back, null);
                } else {
                    b_back.eraseColor(Color.BLACK);
                }

                }

            b_backimage = Bitmap.createScaledBitmap(b_backimage, (int) (b_backimage.getWidth() * scale_backimage),
                    (int) (b_backimage.getHeight() * scale_backimage), true);

            x_d_back = width_canvas / 2 - (float) b_backimage.getWidth() / 2;
            // The centre piece is centred in the area below the status bar and shifted by the
            // clock alignment, so it lines up with the clock.
            y_d_back = height_canvas / 2 - b_backimage.getHeight() / 2 + mStatBarHeight + mAlignBack;
            c_back.drawBitmap(b_backimage, x_d_back, y_d_back, null);
            if (b_backimage != null) {
                b_backimage.recycle();
                b_backimage = null;
            }

            if (pref_background == 0) b_backimage = BitmapFactory.decodeResource(res,
                    R.drawable.bn_cl).copy(Bitmap.Config.ARGB_8888, true);
            else if (pref_background == 1) b_backimage = BitmapFactory.decodeResource(res,
                    R.drawable.bn_5).copy(Bitmap.Config.ARGB_8888, true);
            else if (pref_background == 2) b_backimage = BitmapFactory.decodeResource(res,
                    R.drawable.bn_6).copy(Bitmap.Config.ARGB_8888, true);
            else if (pref_background == 3) b_backimage = BitmapFactory.decodeResource(res,
                    R.drawable.w_s_c_watch_watchband_link_al_1).copy(Bitmap.Config.ARGB_8888, true);
            else b_backimage = BitmapFactory.decodeResource(res,
                    R.drawable.w_s_c_watch_watchband_link_al_2).copy(Bitmap.Config.ARGB_8888, true);

            b_backimage = Bitmap.createScaledBitmap(b_backimage, (int) (b_backimage.getWidth() * scale_backimage),
                    (int) (b_backimage.getHeight() * scale_backimage), true);

            // The number of tiles needed downward from centre to the bottom edge, at half-tile
            // steps. For example, height 1280, alignment 0 and a 100 px tile give ceil(640 / 50) =
            // 26. A negative alignment needs more tiles, a positive one fewer.
            int i_back = (int) Math.ceil((height_canvas_o / 2 - mAlignBack) / (b_backimage.getHeight() / 2));

            for (int i = 0; i < i_back; i++) {

                y_d_back = height_canvas / 2 + (b_backimage.getHeight() * i) / 2 + mStatBarHeight + mAlignBack;
                x_d_back = width_canvas / 2 - (float) b_backimage.getWidth() / 2;
                c_back.drawBitmap(b_backimage, x_d_back, y_d_back, null);

            }

            //code for flip image
            Matrix matrix_flip = new Matrix();
            // The link is flipped vertically for the tiles above the centre.
            matrix_flip.preScale(1.0f, -1.0f);
            b_backimage = Bitmap.createBitmap(b_backimage, 0, 0, b_backimage.getWidth(), b_backimage.getHeight(), matrix_flip, true);

            // Upward coverage adds the alignment, since a positive offset leaves more space above
            // the centre.
            int i_back_f = (int) Math.ceil((height_canvas_o / 2 + mAlignBack) / (b_backimage.getHeight() / 2));
            for (int i = 0; i < i_back_f; i++) {

                // The first upward tile ends at the centre line, and each next one moves half a
                // tile higher.
                y_d_back = height_canvas / 2 - (b_backimage.getHeight() * i) / 2 - b_backimage.getHeight() +
                        mStatBarHeight + mAlignBack;
                x_d_back = width_canvas / 2 - (float) b_backimage.getWidth() / 2;
                c_back.drawBitmap(b_backimage, x_d_back, y_d_back, null);

            }

            if (pref_background_perspective_enable) {
                c_back.drawRect(0, 0, width_canvas, height_canvas_o, p_grad);
            }

            if (b_backimage != null) {
                b_backimage.recycle();
                b_backimage = null;
            }

        }

        /**
         * Composes every static layer onto b_back once, then loads and scales the hands and the
         * date bitmaps for per-frame drawing. Depends on the screen sizes and preferences from
         * onEngineInit.
         */
        private void onBitmapLoad() {

            Resources res = getResources();
            // This gradient is built here and used only by onBackInit or onBackInitLand, which
            // draw it over the band.
            Paint p_grad = new Paint();

            if (b_cache != null) {
                b_cache.recycle();
                b_cache = null;
            }
            if (pref_clock_twist == 0) b_cache = BitmapFactory.decodeResource(res,
                    R.drawable.w_s_c_watch_twist_al_1);
            else b_cache = BitmapFactory.decodeResource(res, R.drawable.w_s_c_watch_twist_al_2);



            // The scale maps an 800 px shorter side to 1.0. A 720 px wide portrait screen gives
            // 0.9, and clock scale 1 then brings it to 0.81.
            if (mMinSize < 800) mScale = mMinSize / 800;
            else mScale = mMinSize / 800;
            if (pref_clock_scale == 1) mScale = mScale * 0.9f;
            else if (pref_clock_scale == 2) mScale = mScale * 0.7f;
            else if (pref_clock_scale == 3) mScale = mScale * 0.5f;

            float mMinSizeCache = mMinSize;
            // In landscape the clock's alignment size is the twist bitmap's scaled height, not the
            // screen's shorter side. The twist bitmap must be decoded above before this line.
            if (!mPortret) mMinSizeCache = b_cache.getHeight() * mScale;

            if (pref_clock_align == RR.Preferences.ALIGN_UP) {
                // Top alignment moves the clock centre up until a clock of mMinSizeCache touches
                // the top of the area. For example, with height 1255 and size 720 the offset is
                // -(627.5 - 360) = -267.5.
                mAlignOffset = -(height_canvas / 2 - mMinSizeCache / 2);
                p_grad.setShader(null);
                // With null positions the six colours are spread evenly from the top to the bottom
                // of the full display height.
                p_grad.setShader(new LinearGradient(0, 0, 0, height_canvas_o, RR.intsGradientVerticalUp, null, Shader.TileMode.CLAMP));
            } else if (pref_clock_align == RR.Preferences.ALIGN_DOWN) {
                // Bottom alignment is the mirror of top: the same distance, shifted downward.
                mAlignOffset = (height_canvas / 2 - mMinSizeCache / 2);
                p_grad.setShader(null);
                p_grad.setShader(new LinearGradient(0, 0, 0, height_canvas_o, RR.intsGradientVerticalDown, null, Shader.TileMode.CLAMP));
            } else {
                mAlignOffset = 0;
                p_grad.setShader(null);
                p_grad.setShader(new LinearGradient(0, 0, 0, height_canvas_o, RR.intsGradientVerticalCenter, null, Shader.TileMode.CLAMP));
            }

            // landscape without background rotation uses a horizontal gradient and the landscape background
            if (!pref_background_rotation_enable & !mPortret) {
                p_grad.setShader(null);
                p_grad.setShader(new LinearGradient(0, 0, width_canvas, 0, RR.intsGradientHorizontalCenter, null, Shader.TileMode.CLAMP));
            }

            // The band runs horizontally only in landscape with rotation off. Otherwise the
            // vertical band is used, also in landscape when rotation is on.
            if (!pref_background_rotation_enable & !mPortret)
                onBackInitLand(p_grad, mAlignOffset);
            else onBackInit(p_grad, mAlignOffset);

            // A scale of exactly 1 keeps the decoded bitmap as is.
            if (mScale != 1) {
                b_cache = Bitmap.createScaledBitmap(b_cache, (int) (b_cache.getWidth() * mScale),
                        (int) (b_cache.getHeight() * mScale), true);
            }

            // Positions are taken from the scaled size, so every clock layer shares one centre.
            // That centre is offset by the status bar and the alignment.
            x_d_twist = width_canvas / 2 - b_cache.getWidth() / 2;
            y_d_twist = height_canvas / 2 - b_cache.getHeight() / 2 + mAlignOffset + mStatBarHeight;
            // The twist is always decoded and scaled; only drawing it depends on the setting.
            if (pref_clock_twist_enable)
                c_back.drawBitmap(b_cache, x_d_twist, y_d_twist, null);
            if (b_cache != null) {
                b_cache.recycle();
                b_cache = null;
            }

            // Layers go onto the background in this order: twist, dial background, digits, case.
            // Each later layer covers the earlier ones.
            if (pref_clock_background == 0) b_cache = BitmapFactory.decodeResource(res,
                    R.drawable.w_s_c_watch_back_al_1);
            else b_cache = BitmapFactory.decodeResource(res,
                    R.drawable.w_s_c_watch_back_al_2);

            if (mScale != 1) {
                b_cache = Bitmap.createScaledBitmap(b_cache, (int) (b_cache.getWidth() * mScale),
                        (int) (b_cache.getHeight() * mScale), true);
            }

            x_d_cl_back = width_canvas / 2 - b_cache.getWidth() / 2;
            y_d_cl_back = height_canvas / 2 - b_cache.getHeight() / 2 + mAlignOffset + mStatBarHeight;
            c_back.drawBitmap(b_cache, x_d_cl_back, y_d_cl_back, null);
            if (b_cache != null) {
                b_cache.recycle();
                b_cache = null;
            }

            if (pref_clock_digits == 0) b_cache = BitmapFactory.decodeResource(res,
                    R.drawable.w_s_c_watch_digits_al_1);
            else b_cache = BitmapFactory.decodeResource(res,
                    R.drawable.w_s_c_watch_digits_al_2);

            if (mScale != 1) {
                b_cache = Bitmap.createScaledBitmap(b_cache, (int) (b_cache.getWidth() * mScale),
                        (int) (b_cache.getHeight() * mScale), true);
            }

            x_d_digits = width_canvas / 2 - b_cache.getWidth() / 2;
            y_d_digits = height_canvas / 2 - b_cache.getHeight() / 2 + mAlignOffset + mStatBarHeight;
            c_back.drawBitmap(b_cache, x_d_digits, y_d_digits, null);
            if (b_cache != null) {
                b_cache.recycle();
                b_cache = null;
            }

            if (pref_case == 0) b_cache = BitmapFactory.decodeResource(res,
                    R.drawable.ca_5);
            else if (pref_case == 1) b_cache = BitmapFactory.decodeResource(res,
                    R.drawable.ca_6);
            else if (pref_case == 2) b_cache = BitmapFactory.decodeResource(res,
                    R.drawable.ca_11);
            else if (pref_case == 3) b_cache = BitmapFactory.decodeResource(res,
                    R.drawable.ca_12);
            else if (pref_case == 4) b_cache = BitmapFactory.decodeResource(res,
                    R.drawable.w_s_c_watch_case_al_1);
            else b_cache = BitmapFactory.decodeResource(res,
                        R.drawable.w_s_c_watch_case_al_2);

            if (mScale != 1) {
                b_cache = Bitmap.createScaledBitmap(b_cache, (int) (b_cache.getWidth() * mScale),
                        (int) (b_cache.getHeight() * mScale), true);
            }

            x_d_case = width_canvas / 2 - b_cache.getWidth() / 2;
            y_d_case = height_canvas / 2 - b_cache.getHeight() / 2 + mAlignOffset + mStatBarHeight;
            c_back.drawBitmap(b_cache, x_d_case, y_d_case, null);
            if (b_cache != null) {
                b_cache.recycle();
                b_cache = null;
            }

            // All three hands are always loaded together below, so a non-null second hand means
            // the minute and hour hands exist too.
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
                        R.drawable.w_s_c_watch_second_al_1);
                b_arrow_sec_shadow = BitmapFactory.decodeResource(res,
                        R.drawable.w_s_c_watch_second_shadow_al_1);
            } else {
                b_arrow_sec = BitmapFactory.decodeResource(res,
                        R.drawable.w_s_c_watch_second_al_2);
                b_arrow_sec_shadow = BitmapFactory.decodeResource(res,
                        R.drawable.w_s_c_watch_second_shadow_al_1);
            }

            if (pref_clock_arrow_mh == 0) {
                b_arrow_min = BitmapFactory.decodeResource(res,
                        R.drawable.w_s_c_watch_minut_al_1);
                b_arrow_hour = BitmapFactory.decodeResource(res,
                        R.drawable.w_s_c_watch_hour_al_1);
                b_arrow_min_shadow = BitmapFactory.decodeResource(res,
                        R.drawable.w_s_c_watch_minut_shadow_al_1);
                b_arrow_hour_shadow = BitmapFactory.decodeResource(res,
                        R.drawable.w_s_c_watch_hour_shadow_al_1);
            } else {
                b_arrow_min = BitmapFactory.decodeResource(res,
                        R.drawable.w_s_c_watch_minut_al_2);
                b_arrow_hour = BitmapFactory.decodeResource(res,
                        R.drawable.w_s_c_watch_hour_al_2);
                b_arrow_min_shadow = BitmapFactory.decodeResource(res,
                        R.drawable.w_s_c_watch_minut_shadow_al_1);
                b_arrow_hour_shadow = BitmapFactory.decodeResource(res,
                        R.drawable.w_s_c_watch_hour_shadow_al_1);
            }

            if (mScale != 1) {
                b_arrow_sec = Bitmap.createScaledBitmap(b_arrow_sec, (int) (b_arrow_sec.getWidth() * mScale),
                        (int) (b_arrow_sec.getHeight() * mScale), true);
                b_arrow_sec_shadow = Bitmap.createScaledBitmap(b_arrow_sec_shadow, (int) (b_arrow_sec_shadow.getWidth() * mScale),
                        (int) (b_arrow_sec_shadow.getHeight() * mScale), true);
                b_arrow_min = Bitmap.createScaledBitmap(b_arrow_min, (int) (b_arrow_min.getWidth() * mScale),
                        (int) (b_arrow_min.getHeight() * mScale), true);
                b_arrow_hour = Bitmap.createScaledBitmap(b_arrow_hour, (int) (b_arrow_hour.getWidth() * mScale),
                        (int) (b_arrow_hour.getHeight() * mScale), true);
                b_arrow_min_shadow = Bitmap.createScaledBitmap(b_arrow_min_shadow, (int) (b_arrow_min_shadow.getWidth() * mScale),
                        (int) (b_arrow_min_shadow.getHeight() * mScale), true);
                b_arrow_hour_shadow = Bitmap.createScaledBitmap(b_arrow_hour_shadow, (int) (b_arrow_hour_shadow.getWidth() * mScale),
                        (int) (b_arrow_hour_shadow.getHeight() * mScale), true);
            }

            onDateLoad(mScale);
            // Asks for a collection after the many full-screen bitmap allocations above.
            System.gc();
        }

        private void onDateLoad(float mScaleDate) {

            if (b_date != null) {
                b_date.recycle();
                b_date = null;
            }
            if (b_week != null) {
                b_week.recycle();
                b_week = null;
            }

            Bitmap b_date_dig;
            Bitmap b_week_day;

            if (pref_date == 0) {
                // decodeResource returns an immutable bitmap, and a Canvas needs a mutable one,
                // hence the mutable ARGB_8888 copy.
                b_date = BitmapFactory.decodeResource(getResources(),
                        R.drawable.da_ca_d_1).copy(Bitmap.Config.ARGB_8888, true);
                // The weekday frame is a separate mutable copy of the date frame, so the two
                // glyphs are drawn onto independent bitmaps.
                b_week = Bitmap.createBitmap(b_date).copy(Bitmap.Config.ARGB_8888, true);
                b_date_dig = BitmapFactory.decodeResource(getResources(),
                        R.drawable.da_di_d_1);
                if (pref_date_language == 0)
                    b_week_day = BitmapFactory.decodeResource(getResources(), R.drawable.we_di_d_1);
                else
                    b_week_day = BitmapFactory.decodeResource(getResources(), R.drawable.we_di_d_1_ru);
            } else if (pref_date == 1) {
                b_date = BitmapFactory.decodeResource(getResources(),
                        R.drawable.da_ca_d_2).copy(Bitmap.Config.ARGB_8888, true);
                b_week = Bitmap.createBitmap(b_date).copy(Bitmap.Config.ARGB_8888, true);
                b_date_dig = BitmapFactory.decodeResource(getResources(),
                        R.drawable.da_di_d_2);
                if (pref_date_language == 0)
                    b_week_day = BitmapFactory.decodeResource(getResources(), R.drawable.we_di_d_2);
                else
                    b_week_day = BitmapFactory.decodeResource(getResources(), R.drawable.we_di_d_2_ru);
            } else if (pref_date == 2) {
                b_date = BitmapFactory.decodeResource(getResources(),
                        R.drawable.da_ca_d_3).copy(Bitmap.Config.ARGB_8888, true);
                b_week = Bitmap.createBitmap(b_date).copy(Bitmap.Config.ARGB_8888, true);
                b_date_dig = BitmapFactory.decodeResource(getResources(),
                        R.drawable.da_di_d_1);
                if (pref_date_language == 0)
                    b_week_day = BitmapFactory.decodeResource(getResources(), R.drawable.we_di_d_1);
                else
                    b_week_day = BitmapFactory.decodeResource(getResources(), R.drawable.we_di_d_1_ru);
            } else if (pref_date == 3) {
                b_date = BitmapFactory.decodeResource(getResources(),
                        R.drawable.da_ca_d_4).copy(Bitmap.Config.ARGB_8888, true);
                b_week = Bitmap.createBitmap(b_date).copy(Bitmap.Config.ARGB_8888, true);
                b_date_dig = BitmapFactory.decodeResource(getResources(),
                        R.drawable.da_di_d_2);
                if (pref_date_language == 0)
                    b_week_day = BitmapFactory.decodeResource(getResources(), R.drawable.we_di_d_2);
                else
                    b_week_day = BitmapFactory.decodeResource(getResources(), R.drawable.we_di_d_2_ru);
            } else if (pref_date == 4) {
                b_date = BitmapFactory.decodeResource(getResources(),
                        R.drawable.w_s_c_watch_date_al_1).copy(Bitmap.Config.ARGB_8888, true);
                b_week = Bitmap.createBitmap(b_date).copy(Bitmap.Config.ARGB_8888, true);
                b_date_dig = BitmapFactory.decodeResource(getResources(),
                        R.drawable.da_di_d_2);
                if (pref_date_language == 0)
                    b_week_day = BitmapFactory.decodeResource(getResources(), R.drawable.we_di_d_2);
                else
                    b_week_day = BitmapFactory.decodeResource(getResources(), R.drawable.we_di_d_2_ru);
            } else {
                b_date = BitmapFactory.decodeResource(getResources(),
                        R.drawable.w_s_c_watch_date_al_2).copy(Bitmap.Config.ARGB_8888, true);
                b_week = Bitmap.createBitmap(b_date).copy(Bitmap.Config.ARGB_8888, true);
                b_date_dig = BitmapFactory.decodeResource(getResources(),
                        R.drawable.da_di_d_1);
                if (pref_date_language == 0)
                    b_week_day = BitmapFactory.decodeResource(getResources(), R.drawable.we_di_d_1);
                else
                    b_week_day = BitmapFactory.decodeResource(getResources(), R.drawable.we_di_d_1_ru);
            }

            Canvas c_date = new Canvas(b_date);
            Canvas c_week = new Canvas(b_week);

            Calendar mCalendar = Calendar.getInstance();
            mDate  = mCalendar.get(Calendar.DATE);
            mWeek = mCalendar.get(Calendar.DAY_OF_WEEK);

            int mLeftSrc;
            int mTopSrc;
            int mRightSrc;
            int mBottomSrc;
            int mLeftSrcW;
            int mTopSrcW;
            int mRightSrcW;
            int mBottomSrcW;
            int mLeftDst;
            int mTopDst;
            int mRightDst;
            int mBottomDst;

            int mWidth =50;
            // Dates map onto a grid of 50 px cells, ten per row: 1 to 10 in the first row, 11 to
            // 20 in the second, 21 to 30 in the third, and 31 alone in the fourth. For date 23,
            // (23 - 1) % 10 = 2 gives left 100, and (23 - 2) / 10 = 2 gives top 100. For date 10,
            // the column is 9 (left 450) and the row is (10 - 9) / 10 = 0.
            mLeftSrc = ((mDate - 1) % 10) * mWidth;
            mTopSrc = ((mDate - ((mDate - 1) % 10)) / 10) * mWidth;
            mRightSrc = mLeftSrc + mWidth;
            mBottomSrc = mTopSrc + mWidth;

            // DAY_OF_WEEK runs from 1 (Sunday) to 7, so the weekday strip is one row of seven 50
            // px cells. For example, Wednesday (4) reads from x = 150 to 200.
            mLeftSrcW = (mWeek - 1) * mWidth;
            mTopSrcW = 0;
            mRightSrcW = mLeftSrcW + mWidth;
            mBottomSrcW = mTopSrcW + mWidth;

            // The 50 px glyph cell is placed at unscaled size on the unscaled frame.
            mLeftDst = (b_date.getWidth()/2) - mWidth/2;
            mTopDst = (b_date.getWidth()/2) - mWidth/2;
            mRightDst = mLeftDst + mWidth;
            mBottomDst = mTopDst + mWidth;

            Rect mSrc = new Rect(mLeftSrc, mTopSrc, mRightSrc, mBottomSrc);
            Rect mSrcW = new Rect(mLeftSrcW, mTopSrcW, mRightSrcW, mBottomSrcW);
            Rect mDst = new Rect(mLeftDst, mTopDst, mRightDst, mBottomDst);

            c_date.drawBitmap(b_date_dig, mSrc, mDst, null);
            c_week.drawBitmap(b_week_day, mSrcW, mDst, null);

            // Scaling happens after the glyph has been drawn into the frame, so glyph and frame
            // scale together.
            if (mScaleDate != 1) {
                b_date = Bitmap.createScaledBitmap(b_date,
                        (int) (b_date.getWidth() * mScaleDate),
                        (int) (b_date.getHeight() * mScaleDate), true);
                b_week = Bitmap.createScaledBitmap(b_week,
                        (int) (b_week.getWidth() * mScaleDate),
                        (int) (b_week.getHeight() * mScaleDate), true);
            }

            // Alignment 0 puts the date to the right of centre and the weekday to the left, each
            // date_width_offset * mScale away (110 * 0.9 = 99 px). Any other value stacks the date
            // below centre and the weekday above.
            if (pref_date_align == 0) {
                x_d_date = width_canvas / 2 + date_width_offset*mScale - b_date.getWidth() / 2;
                y_d_date = height_canvas / 2 + mStatBarHeight - b_date.getHeight() / 2 + mAlignOffset;
                x_d_week = width_canvas / 2 - date_width_offset*mScale - b_date.getWidth() / 2;
                y_d_week = height_canvas / 2 + mStatBarHeight - b_date.getHeight() / 2 + mAlignOffset;
            } else {
                x_d_date = width_canvas / 2 - b_date.getWidth() / 2;
                y_d_date = height_canvas / 2 + mStatBarHeight - b_date.getHeight() / 2 + mAlignOffset + date_width_offset*mScale;
                x_d_week = width_canvas / 2 - b_date.getWidth() / 2;
                y_d_week = height_canvas / 2 + mStatBarHeight - b_date.getHeight() / 2 + mAlignOffset - date_width_offset*mScale;
            }

            // The text size follows the clock scale: 33 * 0.9 = 29.7. This replaces the 30 set in
            // onEngineInit.
            text_size = TEXT_SIZE*mScale;
            p_text_up.setTextSize(text_size);
            p_text_down.setTextSize(text_size);
            x_text_up = width_canvas / 2;
            x_text_down = width_canvas / 2;
            if (pref_date_align == 0) {
                // y is the text baseline. With alignment 0 both lines move a further half offset
                // away from centre to clear the date and weekday beside it. Otherwise the upper
                // baseline sits 33 * mScale above centre and the lower one 55 * mScale below.
                y_text_up = height_canvas / 2 + mStatBarHeight - TEXT_UP_Y_OFFSET*mScale - (date_width_offset*mScale) / 2 + mAlignOffset;
                y_text_down = height_canvas / 2 + mStatBarHeight + TEXT_DOWN_Y_OFFSET*mScale + (date_width_offset*mScale) / 2 + mAlignOffset;
            } else {
                y_text_up = height_canvas / 2 + mStatBarHeight - TEXT_UP_Y_OFFSET*mScale + mAlignOffset;
                y_text_down = height_canvas / 2 + mStatBarHeight + TEXT_DOWN_Y_OFFSET*mScale + mAlignOffset;
            }

        }

        private void onDraw(Canvas canvas) {
            // A preference change only raises this flag, and the rebuild runs here on the next
            // frame. So a theme that writes ten keys in a row causes one rebuild, not ten.
            if (pref_engine_reinit) onEngineInit();
            canvas.drawBitmap(b_back, 0, 0, null);
            onDateDraw(canvas);
            onArrowDraw(canvas);
            onBarDraw(canvas);
        }

        private void onDateDraw(Canvas canvas) {
            if (pref_text_enable) {
                canvas.drawText(pref_text_up, x_text_up, y_text_up, p_text_up);
                canvas.drawText(pref_text_down, x_text_down, y_text_down, p_text_down);
            }

            if (pref_date_enable | pref_week_enable) {

                Calendar mCalendar = Calendar.getInstance();
                mCurentDate = mCalendar.get(Calendar.DATE);
                // Date and weekday bitmaps are rebuilt only when the day of month differs from the
                // one recorded in onDateLoad. This check runs only while date or week display is
                // enabled.
                if (mCurentDate != mDate) onDateLoad(mScale);

                if (pref_date_enable)
                    canvas.drawBitmap(b_date, x_d_date, y_d_date, null);
                if (pref_week_enable)
                    canvas.drawBitmap(b_week, x_d_week, y_d_week, null);
            }
        }

        private void onArrowDraw(Canvas canvas) {
            mCalendar = Calendar.getInstance();
            if (pref_arrow_sec_move == 0) {
                // Smooth mode adds the fraction of the next unit. At 15 s 500 ms the second hand
                // is at 6 * 15 + 6 * 500 / 1000 = 93°. At 3:30 the hour hand is at 30 * 3 + 30 *
                // 30 / 60 = 105°. HOUR runs from 0 to 11, so 12 o'clock is 0°.
                angle_sec = 6 * mCalendar.get(Calendar.SECOND) % 360 + (6 * (float) mCalendar.get(Calendar.MILLISECOND)) / 1000;
                angle_min = 6 * mCalendar.get(Calendar.MINUTE) % 360 + (6 * ((float) mCalendar.get(Calendar.SECOND)) / 60);
                angle_hour = 30 * mCalendar.get(Calendar.HOUR) % 360 + (30 * ((float) mCalendar.get(Calendar.MINUTE)) / 60);
            } else {
                // Stepped mode moves seconds and minutes in whole 6° steps. The hour hand still
                // creeps, truncated to whole degrees: at minute 45 it adds (int) 22.5 = 22.
                angle_sec = 6 * mCalendar.get(Calendar.SECOND) % 360;
                angle_min = 6 * mCalendar.get(Calendar.MINUTE) % 360;
                angle_hour = 30 * mCalendar.get(Calendar.HOUR) % 360 + (int) (30 * ((float) mCalendar.get(Calendar.MINUTE)) / 60);
            }

            // Each hand rotates about its own bitmap centre and is then translated so that centre
            // lands on the dial centre. The artwork therefore has to put the hand's pivot at the
            // bitmap centre.
            Matrix mSec = new Matrix();
            Matrix mSecShadow = new Matrix();
            Matrix mMin = new Matrix();
            Matrix mMinShadow = new Matrix();
            Matrix mHour = new Matrix();
            Matrix mHourShadow = new Matrix();
            mSec.setRotate(angle_sec, x_t_sec, y_t_sec);
            mSecShadow.setRotate(angle_sec, x_t_sec, y_t_sec);
            mMin.setRotate(angle_min, x_t_min, y_t_min);
            mMinShadow.setRotate(angle_min, x_t_min, y_t_min);
            mHour.setRotate(angle_hour, x_t_hour, y_t_hour);
            mHourShadow.setRotate(angle_hour, x_t_hour, y_t_hour);
            mSec.postTranslate(x_d_sec, y_d_sec);
            // Shadows are shifted down by a fixed 4, 3 and 2 px regardless of mScale, so that each
            // sits just below its hand.
            mSecShadow.postTranslate(x_d_sec, y_d_sec+4);
            mMin.postTranslate(x_d_min, y_d_min);
            mMinShadow.postTranslate(x_d_min, y_d_min+3);
            mHour.postTranslate(x_d_hour, y_d_hour);
            mHourShadow.postTranslate(x_d_hour, y_d_hour+2);
            // Drawing order is hour, then minute, then second, each shadow before its hand. The
            // second hand ends up on top.
            canvas.drawBitmap(b_arrow_hour_shadow, mHourShadow, p_arrow);
            canvas.drawBitmap(b_arrow_hour, mHour, p_arrow);
            canvas.drawBitmap(b_arrow_min_shadow, mMinShadow, p_arrow);
            canvas.drawBitmap(b_arrow_min, mMin, p_arrow);
            canvas.drawBitmap(b_arrow_sec_shadow, mSecShadow, p_arrow);
            canvas.drawBitmap(b_arrow_sec, mSec, p_arrow);
        }

        /**
         * Paints a black strip of height_buttons starting at the bottom of the display height.
         */
        private void onBarDraw(Canvas canvas) {
            canvas.drawRect(0, height_canvas + mStatBarHeight,
                        width_canvas, (height_canvas + mStatBarHeight + height_buttons), p_bars); }

        @Override
        public void onVisibilityChanged(boolean visible) {
            boolVisible = visible;
            // Becoming visible draws at once and restarts the loop; hiding stops it.
            if (visible) wallpaperDrawing();
            else handler.removeCallbacks(runnableWallpaperDrawing);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            mScreenRect = new Rect(0, 0, width, height);
            // Every surface change rebuilds everything. The sizes come from the display, not from
            // the width and height passed here.
            onEngineInit();
            wallpaperDrawing();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            boolVisible = false;
            handler.removeCallbacks(runnableWallpaperDrawing);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            boolVisible = false;
            handler.removeCallbacks(runnableWallpaperDrawing);
            sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
        }

        private void wallpaperDrawing() {
            final SurfaceHolder surfaceHolder = getSurfaceHolder();
            Canvas canvas = null;
            try {
                // lockCanvas can return null when the surface is not ready. In that case the frame
                // is skipped and nothing is posted, though the next frame is still scheduled.
                canvas = surfaceHolder.lockCanvas();

                if (canvas != null) onDraw(canvas);
            } finally {
                // Unlocking in finally posts the canvas even if onDraw throws, so the surface is
                // not left locked.
                if (canvas != null) {
                    surfaceHolder.unlockCanvasAndPost(canvas);
                }
            }
            handler.removeCallbacks(runnableWallpaperDrawing);
            // The loop redraws every 40 ms (about 25 frames per second) only while visible.
            // Removing pending callbacks first keeps a call from onVisibilityChanged and the
            // posted runnable from running two loops at once.
            if (boolVisible) handler.postDelayed(runnableWallpaperDrawing, RR.HANDLER_POST_DELAY_INT);
        }

        public void onPreferencesInit(SharedPreferences sharedPreferences, String key,
                                      boolean reinit, boolean initall) {
            // A theme writes its own set of keys. Each written key comes back through
            // onSharedPreferenceChanged, which reads it and raises the rebuild flag.
            if (key.equals(PREF_THEME)) {
                // Choice values are stored as strings and parsed, so a non-numeric stored value
                // throws NumberFormatException.
                pref_theme = Integer.parseInt(sharedPreferences.getString(PREF_THEME, "5"));
                onThemeSet(pref_theme);
                if (reinit) pref_engine_reinit = true;
            }
            // Composition raises no flag itself; the keys it writes do so when they come back
            // through the listener.
            if (key.equals(PREF_COMPOSITION)) {
                pref_composition= Integer.parseInt(sharedPreferences.getString(PREF_COMPOSITION, "2"));
                onCompositionSet(pref_composition);
            }
            if (key.equals(PREF_BACKGROUND)| initall) {
                pref_background = Integer.parseInt(sharedPreferences.getString(PREF_BACKGROUND, "4"));
                if (reinit) pref_engine_reinit = true;
            }
            if (key.equals(PREF_BACKGROUND_PERSPECTIVE_ENABLE) | initall) {
                pref_background_perspective_enable = sharedPreferences.getBoolean
                        (PREF_BACKGROUND_PERSPECTIVE_ENABLE, true);
                if (reinit) pref_engine_reinit = true;
            }
            if (key.equals(PREF_BACKGROUND_ROTATION_ENABLE) | initall) {
                pref_background_rotation_enable = sharedPreferences.getBoolean
                        (PREF_BACKGROUND_ROTATION_ENABLE, false);
                if (reinit) pref_engine_reinit = true;
            }
            if (key.equals(PREF_BACKGROUND_TYPE) | initall) {
                pref_background_type = Integer.parseInt(sharedPreferences.getString
                        (PREF_BACKGROUND_TYPE, "0"));
                if (reinit) pref_engine_reinit = true;
            }
            if (key.equals(PREF_CASE)| initall) {
                pref_case = Integer.parseInt(sharedPreferences.getString(PREF_CASE, "5"));
                if (reinit) pref_engine_reinit = true;
            }
            if (key.equals(PREF_CLOCK_BACKGROUND)| initall) {
                pref_clock_background = Integer.parseInt(sharedPreferences.getString(PREF_CLOCK_BACKGROUND, "1"));
                if (reinit) pref_engine_reinit = true;
            }
            if (key.equals(PREF_CLOCK_DIGITS)| initall) {
                pref_clock_digits = Integer.parseInt(sharedPreferences.getString(PREF_CLOCK_DIGITS, "1"));
                if (reinit) pref_engine_reinit = true;
            }
            if (key.equals(PREF_CLOCK_TWIST_ENABLE)| initall) {
                pref_clock_twist_enable = sharedPreferences.getBoolean(PREF_CLOCK_TWIST_ENABLE, true);
                if (reinit) pref_engine_reinit = true;
            }
            if (key.equals(PREF_CLOCK_TWIST)| initall) {
                pref_clock_twist = Integer.parseInt(sharedPreferences.getString(PREF_CLOCK_TWIST, "1"));
                if (reinit) pref_engine_reinit = true;
            }
            if (key.equals(PREF_CLOCK_ARROW_MH)| initall) {
                pref_clock_arrow_mh = Integer.parseInt(sharedPreferences.getString(PREF_CLOCK_ARROW_MH, "1"));
                if (reinit) pref_engine_reinit = true;
            }
            if (key.equals(PREF_CLOCK_ARROW_S)| initall) {
                pref_clock_arrow_s = Integer.parseInt(sharedPreferences.getString(PREF_CLOCK_ARROW_S, "1"));
                if (reinit) pref_engine_reinit = true;
            }
            if (key.equals(PREF_ARROW_SEC_MOVE)| initall) {
                pref_arrow_sec_move = Integer.parseInt(sharedPreferences.getString(PREF_ARROW_SEC_MOVE, "1"));
                if (reinit) pref_engine_reinit = true;
            }
            if (key.equals(PREF_CLOCK_ALIGN)| initall) {
                pref_clock_align = Integer.parseInt(sharedPreferences.getString(PREF_CLOCK_ALIGN, "0"));
                if (reinit) pref_engine_reinit = true;
            }
            if (key.equals(PREF_CLOCK_SCALE)| initall) {
                pref_clock_scale = Integer.parseInt(sharedPreferences.getString(PREF_CLOCK_SCALE, "1"));
                if (reinit) pref_engine_reinit = true;
            }
            if (key.equals(PREF_DATE)| initall) {
                pref_date = Integer.parseInt(sharedPreferences.getString(PREF_DATE, "5"));
                if (reinit) pref_engine_reinit = true;
            }
            if (key.equals(PREF_DATE_ALIGN)| initall) {
                pref_date_align = Integer.parseInt(sharedPreferences.getString(PREF_DATE_ALIGN, "1"));
                if (reinit) pref_engine_reinit = true;
            }
            if (key.equals(PREF_DATE_LANGUAGES)| initall) {
                // When no language is stored, Russian devices default to 1 and all others to 0.
                // Only 0 selects the plain weekday strip; any other value picks the _ru strip.
                if (rus) pref_date_language = Integer.parseInt(sharedPreferences.getString(PREF_DATE_LANGUAGES, "1"));
                else pref_date_language = Integer.parseInt(sharedPreferences.getString(PREF_DATE_LANGUAGES, "0"));
                if (reinit) pref_engine_reinit = true;
            }
            if (key.equals(PREF_DATE_ENABLE)| initall) {
                pref_date_enable = sharedPreferences.getBoolean(PREF_DATE_ENABLE, true);
                if (reinit) pref_engine_reinit = true;
            }
            if (key.equals(PREF_WEEK_ENABLE)| initall) {
                pref_week_enable = sharedPreferences.getBoolean(PREF_WEEK_ENABLE, true);
                if (reinit) pref_engine_reinit = true;
            }
            if (key.equals(PREF_TEXT_ENABLE)| initall) {
                pref_text_enable = sharedPreferences.getBoolean(PREF_TEXT_ENABLE, true);
                if (reinit) pref_engine_reinit = true;
            }
            if (key.equals(PREF_TEXT_UP_COLOR)| initall) {
                pref_text_up_color = Integer.parseInt(sharedPreferences.getString(PREF_TEXT_UP_COLOR, "2"));
                if (reinit) pref_engine_reinit = true;
            }
            if (key.equals(PREF_TEXT_DOWN_COLOR)| initall) {
                pref_text_down_color = Integer.parseInt(sharedPreferences.getString(PREF_TEXT_DOWN_COLOR, "0"));
                if (reinit) pref_engine_reinit = true;
            }
            if (key.equals(PREF_TEXT_UP)| initall) {
                pref_text_up  = sharedPreferences.getString(PREF_TEXT_UP,
                        getResources().getString(R.string.pref_logo_title));
                if (reinit) pref_engine_reinit = true;
            }
            if (key.equals(PREF_TEXT_DOWN)| initall) {
                pref_text_down = sharedPreferences.getString(PREF_TEXT_DOWN,
                        getResources().getString(R.string.pref_logo_summury));
                if (reinit) pref_engine_reinit = true;
            }

        }

        /**
         * Each theme is a fixed bundle of background, hands, dial, digits, case, date style, twist
         * and text colours. Values other than 0 to 4 get the last bundle.
         */
        private void onThemeSet(int mTheme) {
            SharedPreferences sharedPreferences = ClassicWatchS.this.getSharedPreferences
                    (PREFERENCES,	MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            if (mTheme == 0) {
                editor.putString(PREF_BACKGROUND, "1");
                editor.putString(PREF_CLOCK_ARROW_MH, "0");
                editor.putString(PREF_CLOCK_ARROW_S, "0");
                editor.putString(PREF_CLOCK_BACKGROUND, "0");
                editor.putString(PREF_CLOCK_DIGITS, "0");
                editor.putString(PREF_CASE, "0");
                editor.putString(PREF_DATE, "1");
                editor.putString(PREF_CLOCK_TWIST, "1");
                editor.putString(PREF_TEXT_UP_COLOR, "1");
                editor.putString(PREF_TEXT_DOWN_COLOR, "0");

            }
            else if (mTheme == 1) {
                editor.putString(PREF_BACKGROUND, "2");
                editor.putString(PREF_CLOCK_ARROW_MH, "1");
                editor.putString(PREF_CLOCK_ARROW_S, "1");
                editor.putString(PREF_CLOCK_BACKGROUND, "1");
                editor.putString(PREF_CLOCK_DIGITS, "1");
                editor.putString(PREF_CASE, "1");
                editor.putString(PREF_DATE, "1");
                editor.putString(PREF_CLOCK_TWIST, "0");
                editor.putString(PREF_TEXT_UP_COLOR, "1");
                editor.putString(PREF_TEXT_DOWN_COLOR, "0");
            }
            else if (mTheme == 2) {
                editor.putString(PREF_BACKGROUND, "2");
                editor.putString(PREF_CLOCK_ARROW_MH, "0");
                editor.putString(PREF_CLOCK_ARROW_S, "1");
                editor.putString(PREF_CLOCK_BACKGROUND, "1");
                editor.putString(PREF_CLOCK_DIGITS, "1");
                editor.putString(PREF_CASE, "2");
                editor.putString(PREF_DATE, "1");
                editor.putString(PREF_CLOCK_TWIST, "0");
                editor.putString(PREF_TEXT_UP_COLOR, "1");
                editor.putString(PREF_TEXT_DOWN_COLOR, "2");
            }
            else if (mTheme == 3) {
                editor.putString(PREF_BACKGROUND, "1");
                editor.putString(PREF_CLOCK_ARROW_MH, "1");
                editor.putString(PREF_CLOCK_ARROW_S, "0");
                editor.putString(PREF_CLOCK_BACKGROUND, "0");
                editor.putString(PREF_CLOCK_DIGITS, "0");
                editor.putString(PREF_CASE, "3");
                editor.putString(PREF_DATE, "1");
                editor.putString(PREF_CLOCK_TWIST, "1");
                editor.putString(PREF_TEXT_UP_COLOR, "1");
                editor.putString(PREF_TEXT_DOWN_COLOR, "3");
            }
            else if (mTheme == 4) {
                editor.putString(PREF_BACKGROUND, "3");
                editor.putString(PREF_CLOCK_ARROW_MH, "0");
                editor.putString(PREF_CLOCK_ARROW_S, "0");
                editor.putString(PREF_CLOCK_BACKGROUND, "0");
                editor.putString(PREF_CLOCK_DIGITS, "0");
                editor.putString(PREF_CASE, "4");
                editor.putString(PREF_DATE, "4");
                editor.putString(PREF_CLOCK_TWIST, "0");
                editor.putString(PREF_TEXT_UP_COLOR, "3");
                editor.putString(PREF_TEXT_DOWN_COLOR, "0");
            }
            else {
                editor.putString(PREF_BACKGROUND, "4");
                editor.putString(PREF_CLOCK_ARROW_MH, "1");
                editor.putString(PREF_CLOCK_ARROW_S, "1");
                editor.putString(PREF_CLOCK_BACKGROUND, "1");
                editor.putString(PREF_CLOCK_DIGITS, "1");
                editor.putString(PREF_CASE, "5");
                editor.putString(PREF_DATE, "5");
                editor.putString(PREF_CLOCK_TWIST, "1");
                editor.putString(PREF_TEXT_UP_COLOR, "2");
                editor.putString(PREF_TEXT_DOWN_COLOR, "0");
            }
            // commit writes synchronously, and listeners hear every changed key.
            editor.commit();
        }

        private void onCompositionSet(int pref_composition) {
            SharedPreferences sharedPreferences = ClassicWatchS.this.getSharedPreferences
                    (PREFERENCES,	MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            if (pref_composition == 0) {
                editor.putString(PREF_DATE_ALIGN, "1");
                editor.putBoolean(PREF_WEEK_ENABLE, false);
                editor.putBoolean(PREF_DATE_ENABLE, true);
            }
            else if (pref_composition == 1) {
                editor.putString(PREF_DATE_ALIGN, "0");
                editor.putBoolean(PREF_WEEK_ENABLE, false);
                editor.putBoolean(PREF_DATE_ENABLE, true);
            }
            else if (pref_composition == 2) {
                editor.putString(PREF_DATE_ALIGN, "1");
                editor.putBoolean(PREF_WEEK_ENABLE, true);
                editor.putBoolean(PREF_DATE_ENABLE, true);
            }
            else {
                editor.putString(PREF_DATE_ALIGN, "0");
                editor.putBoolean(PREF_WEEK_ENABLE, true);
                editor.putBoolean(PREF_DATE_ENABLE, true);
            }
            editor.commit();
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Only the changed key is reread, and the full rebuild waits for the next frame.
            onPreferencesInit(sharedPreferences, key, true, false);
        }

    }
}
