/*
 * Plays the system's part in hosting a wallpaper. The constructor binds the service, creates its
 * engine, gives it a surface of the screen's size and makes it visible, in that order. Each
 * frame() call then lets the engine's scheduled drawing run for one frame period and returns the
 * canvas shadow that recorded it. Tests share the engine field to change visibility or destroy it.
 */
package com.brivetro.watchsquarelite;

import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.util.ReflectionHelpers;

/**
 * Does the phone's part for a wallpaper: binds the service, creates its engine and gives it a
 * surface of the screen's size with drawing allowed, as the wallpaper host does.
 */
class WallpaperHost {

    final WallpaperService.Engine engine;
    final SurfaceHolder holder;

    WallpaperHost(Class<? extends WallpaperService> serviceClass) {
        WallpaperService service = Robolectric.setupService(serviceClass);
        engine = service.onCreateEngine();
        // The engine's holder hands out a canvas on lockCanvas only while this private field is
        // true. The system sets it when it attaches an engine, which never happens here.
        ReflectionHelpers.setField(WallpaperService.Engine.class, engine, "mDrawingAllowed", true);
        holder = engine.getSurfaceHolder();
        // The size comes from the display metrics, so a land qualifier gives the engine a
        // landscape surface.
        DisplayMetrics screen = service.getResources().getDisplayMetrics();
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, screen.widthPixels, screen.heightPixels);
        // Visibility comes last, so the engine starts drawing on a surface that already has its
        // size.
        engine.onVisibilityChanged(true);
    }

    /** Lets the engine run for one frame period and returns what it drew in that time. */
    ShadowLegacyCanvas frame() {
        // Locking and posting once gets hold of the canvas, whose history is then cleared so that
        // only drawing during the idle below is returned.
        Canvas canvas = holder.lockCanvas();
        holder.unlockCanvasAndPost(canvas);
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        drawn.resetCanvasHistory();
        // Advances the main looper by RR.HANDLER_POST_DELAY_INT milliseconds, running the draws
        // the engine posted in that span.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(RR.HANDLER_POST_DELAY_INT));
        return drawn;
    }
}
