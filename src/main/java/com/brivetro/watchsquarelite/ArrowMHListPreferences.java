/*
 * Lets the user pick one row from a dialog where each row shows a name from a string array, a
 * preview bitmap and a radio button. onPrepareDialogBuilder turns the stored value into a row
 * index for the inner adapter. The adapter tags each row with its position, and tapping a row
 * calls setResult, which saves that position under the preference key and closes the dialog.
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

public class ArrowMHListPreferences extends ListPreference {

    public final String[] entries;
    public final Bitmap[] b_icons;

    public ArrowMHListPreferences(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources res = context.getResources();

        this.entries = res.getStringArray(R.array.pref_clock_arrow_mh_array_names);

        // Only slots 0 and 1 get a bitmap, so the names array needs at least two entries; any
        // later slot stays null.
        this.b_icons = new Bitmap[this.entries.length];

        this.b_icons[0] = BitmapFactory.decodeResource(res, R.drawable.ic_p_ar_mh_1);
        this.b_icons[1] = BitmapFactory.decodeResource(res, R.drawable.ic_p_ar_mh_2);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // Defaults to "0" when nothing is stored; findIndexOfValue returns -1 when there is no
        // match, which leaves every radio button unchecked.
        int index = findIndexOfValue(getSharedPreferences().getString(getKey(), "0"));
        ListAdapter ar_mh_list_adapter = new ArrowMHListAdapter(getContext(), this, index);
        builder.setAdapter(ar_mh_list_adapter, this);
        super.onPrepareDialogBuilder(builder);
    }

    /**
     * Saves the row position as text, e.g. "1" for the second row, so the lookup in
     * onPrepareDialogBuilder finds it again only if the entry values are positions written as
     * text.
     */
    public void setResult(int which) {
        if (callChangeListener(String.valueOf(which))) {
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putString(getKey(), String.valueOf(which));
            editor.commit();
            setValue(String.valueOf(which));
        }
        // Runs even when the change listener rejects the value, so a veto still closes the dialog.
        getDialog().dismiss();
    }

    public class ArrowMHListAdapter extends BaseAdapter {
        int index;
        Context mContext;
        ArrowMHListPreferences alp;

        public ArrowMHListAdapter(Context context, ArrowMHListPreferences aMHlp, int index) {
            this.mContext = context;
            this.alp = aMHlp;
            this.index = index;
        }

        public int getCount() {
            return alp.entries.length;
        }

        public Object getItem(int position) {
            return alp.entries[position];
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call without reusing convertView; the cast requires the
            // preference's context to be an Activity.
            View row = ((Activity) mContext).getLayoutInflater().inflate(R.layout.my_list_item, parent, false);

            row.setId(position);
            row.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    alp.setResult(v.getId());
                }
            });

            ImageView ivIcon = (ImageView) row.findViewById(R.id.ivIcon);
            ivIcon.setImageBitmap(alp.b_icons[position]);

            TextView tvName = (TextView) row.findViewById(R.id.tvNamesValue);
            tvName.setText(alp.entries[position]);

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
