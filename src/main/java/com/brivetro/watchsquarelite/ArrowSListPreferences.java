/*
 * Presents a dialog list whose rows each combine a name from a string array, a preview bitmap and
 * a radio button, and records the tapped row under the preference key. When the dialog is built,
 * the stored value is mapped to a row index and passed to the inner adapter. Every row carries its
 * position as its view id, and a row click passes that id to setResult, which saves it and
 * dismisses the dialog.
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

public class ArrowSListPreferences extends ListPreference {

    public final String[] entries;
    public final Bitmap[] b_icons;

    public ArrowSListPreferences(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources res = context.getResources();

        this.entries = res.getStringArray(R.array.pref_clock_arrow_s_array_names);

        this.b_icons = new Bitmap[this.entries.length];

        // The icon array is as long as the names array, but only indexes 0 and 1 are assigned, so
        // at least two names must exist.
        this.b_icons[0] = BitmapFactory.decodeResource(res, R.drawable.ic_p_ar_s_1);
        this.b_icons[1] = BitmapFactory.decodeResource(res, R.drawable.ic_p_ar_s_2);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // "0" is the fallback when the key is unset; a stored value absent from the entry values
        // yields -1, and then no row is checked.
        int index = findIndexOfValue(getSharedPreferences().getString(getKey(), "0"));
        ListAdapter ar_s_list_adapter = new ArrowSListAdapter(getContext(), this, index);
        builder.setAdapter(ar_s_list_adapter, this);
        super.onPrepareDialogBuilder(builder);
    }

    /**
     * Stores String.valueOf(which), the row position, rather than an element of the entry-values
     * array; commit writes synchronously before setValue updates the preference.
     */
    public void setResult(int which) {
        if (callChangeListener(String.valueOf(which))) {
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putString(getKey(), String.valueOf(which));
            editor.commit();
            setValue(String.valueOf(which));
        }
        getDialog().dismiss();
    }

    public class ArrowSListAdapter extends BaseAdapter {
        int index;
        Context mContext;
        ArrowSListPreferences alp;

        public ArrowSListAdapter(Context context, ArrowSListPreferences aSlp, int index) {
            this.mContext = context;
            this.alp = aSlp;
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
            View row = ((Activity) mContext).getLayoutInflater().inflate(R.layout.my_list_item, parent, false);

            // The view id doubles as the row position so the click listener below can pass it to
            // setResult.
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
