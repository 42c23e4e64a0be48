/*
 * Opens the system live wallpaper screen for ClassicWatchS and then closes, acting only as a
 * launcher. On API 16 and up it asks for that wallpaper directly; below that it tries the generic
 * live wallpaper chooser, then a vendor-specific wallpaper action. If no activity handles the
 * request, it shows a long toast instead.
 */
package com.brivetro.watchsquarelite;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

public class MainActivity extends AppCompatActivity {

private Intent i = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // ACTION_CHANGE_LIVE_WALLPAPER and its component extra exist only from API 16, hence the check
    // for a level above 15.
    if(Build.VERSION.SDK_INT>15) {
	    i = new Intent();
    	i.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
    	i.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(ClassicWatchS.class.getPackage().getName(), ClassicWatchS.class.getCanonicalName()));
    	try {
    		startActivityForResult(i, 0);
    	} catch(android.content.ActivityNotFoundException e) {
		    Toast toast = Toast.makeText(getApplicationContext(), R.string.wallpaper_cant_load, Toast.LENGTH_LONG);
		    toast.show();
    	}
    } else {
    	try {
		    i = new Intent();
		    i.setAction("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
		    startActivityForResult(i, 0);
    	} catch(android.content.ActivityNotFoundException e) { // NOOK
		    try {
		        i = new Intent();
		        i.setAction("com.bn.nook.CHANGE_WALLPAPER");
		        startActivity(i);
		    } catch(android.content.ActivityNotFoundException e1) {
			    Toast toast = Toast.makeText(getApplicationContext(), R.string.wallpaper_cant_load, Toast.LENGTH_LONG);
			    toast.show();
		    }
	    }
    }
    // Runs on every path, whether a launch worked or a toast was shown.
    finish();
  }
}
