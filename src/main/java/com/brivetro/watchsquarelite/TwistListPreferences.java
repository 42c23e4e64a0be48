/*
 * A list preference with a two-row dialog of icon, name and radio button that saves the tapped
 * row's position. The constructor loads names and two bitmaps. onPrepareDialogBuilder looks up the
 * stored value's index for the inner adapter. A row tap reaches setResult, which stores the
 * position when the change listener accepts it and then closes the dialog.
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

public class TwistListPreferences extends ListPreference {

		public final String[] entries;
		public final Bitmap[] b_icons;

		public TwistListPreferences(Context context, AttributeSet attrs) {
		 super(context, attrs);
		 Resources resources=context.getResources();
		 // Names come from pref_clock_digits_array_names, the same array the digits preference
		 // uses. Only two icons are filled, so that array needs at least two items.
		 entries=resources.getStringArray(R.array.pref_clock_digits_array_names);
		 b_icons = new Bitmap[entries.length];
		 b_icons[0] = BitmapFactory.decodeResource(resources, R.drawable.ic_p_tw_1);
		 b_icons[1] = BitmapFactory.decodeResource(resources, R.drawable.ic_p_tw_2);
		}		
		@Override
		protected void onPrepareDialogBuilder(AlertDialog.Builder builder){
			SharedPreferences pref = getSharedPreferences();
		    // "0" is the fallback when unset. findIndexOfValue matches entry values, not
		    // positions, so the stored position checks the right row only if the values are "0",
		    // "1" in order; otherwise -1 leaves nothing checked.
		    String value = pref.getString(getKey(), "0");
		    int index = this.findIndexOfValue(value);
		    final TwistListAdapter tla = new TwistListAdapter(getContext(), this, index);
			builder.setAdapter(tla,this);
		    super.onPrepareDialogBuilder(builder);
		}
		
		public void setResult(int which) {
			// Stores the position as a string, e.g. the second row gives "1". A rejected change
			// skips the write, but the dialog is dismissed anyway.
			if(callChangeListener(String.valueOf(which))) {
           	    SharedPreferences.Editor editor = getSharedPreferences().edit();
         	    editor.putString(getKey(), String.valueOf(which));
                editor.commit();
                setValue(String.valueOf(which));
			}
	        getDialog().dismiss();
		}

        public class TwistListAdapter extends BaseAdapter {

        	private Context mContext;
        	private TwistListPreferences tlp;
        	private int index;
        	
        	public TwistListAdapter(Context context, TwistListPreferences preferences, int selectedIndex) {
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
        		// Only works when the context given by getContext() is an Activity; every call
        		// inflates a new row.
        		Activity activity = (Activity) mContext;
        	    LayoutInflater inflater = activity.getLayoutInflater();
                View row = inflater.inflate(R.layout.my_list_item, parent, false);
                // the row id carries the position, read back on click
                row.setId(position);
                // The unqualified setResult is the enclosing preference's method, which is the
                // same object passed in as tlp.
                row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setResult(v.getId());
					}
                });
	    		TextView name = (TextView) row.findViewById(R.id.tvNamesValue);
	    		name.setText(tlp.entries[position]);
	    	    ImageView image = (ImageView) row.findViewById(R.id.ivIcon);
	    	    image.setImageBitmap(tlp.b_icons[position]);
	    	    RadioButton check = (RadioButton) row.findViewById(R.id.rbCheck);
		        // The checked row is the one matching the index read when the dialog was prepared.
		        if (index == position) check.setChecked(true);
	    		else check.setChecked(false);
                return row;
            }
        }
	}
