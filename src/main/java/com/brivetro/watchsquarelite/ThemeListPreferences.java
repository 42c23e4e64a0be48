/*
 * A list preference whose dialog shows six theme rows, each with an icon, a name and a radio
 * button, and which saves the tapped position. The constructor reads the theme names and decodes a
 * bitmap per fixed slot. onPrepareDialogBuilder turns the stored value into an index for the inner
 * adapter, and a row tap passes the row's position to setResult. That method saves it if the
 * change listener agrees and always dismisses the dialog.
 */
package com.brivetro.watchsquarelite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

public class ThemeListPreferences extends ListPreference {

		public final String[] entries;
		public final Bitmap[] b_icons;

		public ThemeListPreferences(Context context, AttributeSet attrs) {
		 super(context, attrs);
		 Resources resources=context.getResources();
		 entries=resources.getStringArray(R.array.pref_theme_array_names);
		 // Slots 0 to 5 are filled below, so the theme names array must hold at least six items or
		 // the constructor throws ArrayIndexOutOfBoundsException.
		 b_icons = new Bitmap[entries.length];
		 b_icons[0] = BitmapFactory.decodeResource(resources, R.drawable.ic_p_th_1);
		 b_icons[1] = BitmapFactory.decodeResource(resources, R.drawable.ic_p_th_2);
		 b_icons[2] = BitmapFactory.decodeResource(resources, R.drawable.ic_p_th_3);
		 b_icons[3] = BitmapFactory.decodeResource(resources, R.drawable.ic_p_th_4);
		 b_icons[4] = BitmapFactory.decodeResource(resources, R.drawable.ic_p_th_5);
		 b_icons[5] = BitmapFactory.decodeResource(resources, R.drawable.ic_p_th_6);
		}
		
		@Override
		protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
			SharedPreferences pref = getSharedPreferences();
		    // Unlike the other list preferences here, the fallback when nothing is stored is "1",
		    // so with entry values "0", "1", ... the second row starts checked. A value with no
		    // matching entry gives -1 and no check mark.
		    String value = pref.getString(getKey(), "1");
		    int index = this.findIndexOfValue(value);
		    ThemeListAdapter tla = new ThemeListAdapter(getContext(), this, index);
			builder.setAdapter(tla,this);
		    super.onPrepareDialogBuilder(builder);
		}
		
		public void setResult(int which) {
			// Saves the row position as text, e.g. the first row saves "0". When the listener
			// rejects the change, nothing is saved, but the dialog still closes.
			if (callChangeListener(String.valueOf(which))) {
           	    SharedPreferences.Editor editor=getSharedPreferences().edit();
         	    editor.putString(getKey(), String.valueOf(which));
                // commit finishes the write before setValue refreshes the preference's held value.
                editor.commit();
                setValue(String.valueOf(which));
			}
	        getDialog().dismiss();
		}

        public class ThemeListAdapter extends BaseAdapter {

        	Context mContext;
        	ThemeListPreferences tlp;
		    int index;
        	
        	public ThemeListAdapter(Context context, ThemeListPreferences preferences, int selectedIndex) {
        		mContext = context;
        		tlp = preferences;
    		    index = selectedIndex;
        	}
        	
            @Override
            public int getCount() {
        		return tlp.entries.length;
            }

            @Override
            public Object getItem(int position) {
            	return tlp.entries[position];
            }

            @Override
            public long getItemId(int position) {
            	return position;
            }
            
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
        		// The cast needs mContext to be an Activity; a new row view is created per call.
        		Activity activity = (Activity) mContext;
        	    LayoutInflater inflater = activity.getLayoutInflater();
                View row = inflater.inflate(R.layout.my_list_item, parent, false);
                // the row id carries the position, read back on click
                row.setId(position);
                row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						tlp.setResult(v.getId());
					}
                });
	    	    ImageView image = (ImageView) row.findViewById(R.id.ivIcon);
	    	    // b_icons here resolves to the enclosing preference's array, the same one tlp
	    	    // holds.
	    	    image.setImageBitmap(b_icons[position]);
				TextView name = (TextView) row.findViewById(R.id.tvNamesValue);
	    		name.setText(tlp.entries[position]);
				RadioButton check = (RadioButton) row.findViewById(R.id.rbCheck);
				// Check state comes only from the index captured when the adapter was built.
				if (index == position) check.setChecked(true);
	    		else check.setChecked(false);
                return row;
            }
        }
	}
