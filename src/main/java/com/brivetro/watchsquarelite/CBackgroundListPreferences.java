/*
 * Presents a list-preference dialog in which every row carries a name, a preview bitmap and a
 * radio button, and saves the tapped row's position under the preference key. The two bitmaps are
 * decoded once in the constructor and read by the inner adapter through its clp reference.
 * onPrepareDialogBuilder supplies the checked index, and row clicks go to setResult.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

public class CBackgroundListPreferences extends ListPreference {

    public final String[] entries;
    public final Bitmap[] b_icons;

    public CBackgroundListPreferences(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources res = context.getResources();

        this.entries = res.getStringArray(R.array.pref_clock_background_array_names);

        // Only indexes 0 and 1 receive bitmaps, so the names array must hold at least two items;
        // any further row would get a null image.
        this.b_icons = new Bitmap[this.entries.length];

        this.b_icons[0] = BitmapFactory.decodeResource(res, R.drawable.ic_p_cl_b_1);
        this.b_icons[1] = BitmapFactory.decodeResource(res, R.drawable.ic_p_cl_b_2);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // The checked row comes from the stored value, defaulting to "0"; the result is -1 when it
        // matches no entry value.
        int index = findIndexOfValue(getSharedPreferences().getString(getKey(), "0"));
        ListAdapter background_list_adapter = new CBackgroundListAdapter(getContext(), this, index);
        builder.setAdapter(background_list_adapter, this);
        super.onPrepareDialogBuilder(builder);
    }

    /**
     * Saves the position as text, commits it, then calls setValue so the preference's own value
     * matches; all three steps are skipped if the change listener refuses.
     */
    public void setResult(int which) {
        if (callChangeListener(String.valueOf(which))) {
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putString(getKey(), String.valueOf(which));
            editor.commit();
            setValue(String.valueOf(which));
        }
        // getDialog returns the dialog opened for this preference, so this closes it after any
        // choice.
        getDialog().dismiss();
    }

    public class CBackgroundListAdapter extends BaseAdapter {
        int index;
        Context mContext;
        CBackgroundListPreferences clp;

        public CBackgroundListAdapter(Context context, CBackgroundListPreferences cbl, int index) {
            this.mContext = context;
            this.clp = cbl;
            this.index = index;
        }

        public int getCount() {
            return clp.entries.length;
        }

        public Object getItem(int position) {
            return clp.entries[position];
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View row = ((Activity) mContext).getLayoutInflater().inflate(R.layout.my_list_item, parent, false);

            // The row id carries the position into the click handler, which reads it back with
            // getId.
            row.setId(position);
            row.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    clp.setResult(v.getId());
                }
            });

            ImageView ivIcon = (ImageView) row.findViewById(R.id.ivIcon);
            ivIcon.setImageBitmap(clp.b_icons[position]);

            TextView tvName = (TextView) row.findViewById(R.id.tvNamesValue);
            tvName.setText(clp.entries[position]);

            RadioButton rbCheck = (RadioButton) row.findViewById(R.id.rbCheck);

            if (position == index) {
                rbCheck.setChecked(true);
            } else {
                rbCheck.setChecked(false);
            }

            return row;
        }
    }
}
