/*
 * Replaces the standard list-preference dialog with rows that each show a name, a preview bitmap
 * and a radio button, then stores the chosen row position under the preference key. The
 * constructor decodes five bitmaps up front. onPrepareDialogBuilder maps the saved value to a row
 * index for the inner adapter, and each row's click listener sends its position to setResult,
 * which persists it and dismisses the dialog.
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

public class BackgroundListPreferences extends ListPreference {

    public final String[] entries, entry;
    public final Bitmap[] b_icons;

    public BackgroundListPreferences(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources res = context.getResources();

        this.entries = res.getStringArray(R.array.pref_background_array_names);
        this.entry = res.getStringArray(R.array.pref__array_values);

        // Sized from the names array; the five assignments below need at least five names, and
        // icon i is shown beside name i.
        this.b_icons = new Bitmap[this.entries.length];

        this.b_icons[0] = BitmapFactory.decodeResource(res, R.drawable.ic_p_b_cl);
        this.b_icons[1] = BitmapFactory.decodeResource(res, R.drawable.ic_p_bn_1);
        this.b_icons[2] = BitmapFactory.decodeResource(res, R.drawable.ic_p_bn_2);
        this.b_icons[3] = BitmapFactory.decodeResource(res, R.drawable.ic_p_bn_3);
        this.b_icons[4] = BitmapFactory.decodeResource(res, R.drawable.ic_p_bn_4);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // A missing key falls back to "0"; findIndexOfValue compares against the entry values and
        // gives -1 when none matches.
        int index = findIndexOfValue(getSharedPreferences().getString(getKey(), "0"));
        ListAdapter background_list_adapter = new BackgroundListAdapter(getContext(), this, index);
        builder.setAdapter(background_list_adapter, this);
        super.onPrepareDialogBuilder(builder);
    }

    /**
     * Example: tapping the fourth row calls this with 3 and saves "3", which the lookup in
     * onPrepareDialogBuilder maps back only if an entry value equals "3".
     */
    public void setResult(int which) {
        // callChangeListener returns false when a registered listener rejects the value; then
        // nothing is written, but the dialog is still dismissed.
        if (callChangeListener(String.valueOf(which))) {
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putString(getKey(), String.valueOf(which));
            editor.commit();
            setValue(String.valueOf(which));
        }
        getDialog().dismiss();
    }


    public class BackgroundListAdapter extends BaseAdapter {
        int index;
        Context mContext;
        BackgroundListPreferences blp;

        public BackgroundListAdapter(Context context, BackgroundListPreferences blp, int index) {
            this.mContext = context;
            this.blp = blp;
            this.index = index;
        }

        public int getCount() {
            return blp.entries.length;
        }

        public Object getItem(int position) {
            return blp.entries[position];
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // No view recycling: each call inflates my_list_item afresh, and the cast assumes the
            // preference's context is an Activity.
            View row = ((Activity) mContext).getLayoutInflater().inflate(R.layout.my_list_item, parent, false);

            row.setId(position);
            row.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    blp.setResult(v.getId());
                }
            });

            ImageView ivIcon = (ImageView) row.findViewById(R.id.ivIcon);
            ivIcon.setImageBitmap(blp.b_icons[position]);

            TextView tvName = (TextView) row.findViewById(R.id.tvNamesValue);
            tvName.setText(blp.entries[position]);

            RadioButton rbCheck = (RadioButton) row.findViewById(R.id.rbCheck);

            // index is fixed when the dialog is created, so at most one row is checked, and none
            // when it is -1.
            if (position == index) {
                rbCheck.setChecked(true);
            } else {
                rbCheck.setChecked(false);
            }

            return row;
        }
    }
}
