/*
 * Turns a list preference into a dialog whose rows show a name, a preview image and a radio
 * button, and records the tapped row's position under the preference key. Six bitmaps are decoded
 * in the constructor. onPrepareDialogBuilder maps the saved value to the row index that
 * CaseListAdapter marks as checked, and each row's click handler passes its position to setResult,
 * which persists the value and closes the dialog.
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

public class CaseListPreferences extends ListPreference {

    public final String[] entries;
    public final Bitmap[] b_icons;

    public CaseListPreferences(Context context, AttributeSet attrs) {
        super(context, attrs);

        Resources res = context.getResources();

        this.entries = res.getStringArray(R.array.pref_case_array_names);

        // Icons line up with names by position; six are assigned below, so the names array needs
        // at least six entries.
        this.b_icons = new Bitmap[this.entries.length];

        this.b_icons[0] = BitmapFactory.decodeResource(res, R.drawable.ic_p_ca_1);
        this.b_icons[1] = BitmapFactory.decodeResource(res, R.drawable.ic_p_ca_2);
        this.b_icons[2] = BitmapFactory.decodeResource(res, R.drawable.ic_p_ca_3);
        this.b_icons[3] = BitmapFactory.decodeResource(res, R.drawable.ic_p_ca_4);
        this.b_icons[4] = BitmapFactory.decodeResource(res, R.drawable.ic_p_ca_5);
        this.b_icons[5] = BitmapFactory.decodeResource(res, R.drawable.ic_p_ca_6);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // The saved string defaults to "0"; findIndexOfValue yields -1 when it is not among the
        // entry values, and then no radio button is set.
        int index = findIndexOfValue(getSharedPreferences().getString(getKey(), "0"));
        ListAdapter case_list_adapter = new CaseListAdapter(getContext(), this, index);
        builder.setAdapter(case_list_adapter, this);
        super.onPrepareDialogBuilder(builder);
    }

    /**
     * The value saved is the row index as text, e.g. "5" for the sixth row, not an element of the
     * entry-values array.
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

    public class CaseListAdapter extends BaseAdapter {
        int index;
        Context mContext;
        CaseListPreferences clp;

        public CaseListAdapter(Context context, CaseListPreferences clp, int index) {
            this.mContext = context;
            this.clp = clp;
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
            // convertView is never reused, so every call inflates a new row; the cast needs the
            // preference's context to be an Activity.
            View row = ((Activity) mContext).getLayoutInflater().inflate(R.layout.my_list_item, parent, false);

            row.setId(position);
            row.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // выбранный пункт
                    int position = v.getId();
                    // The adapter has no setResult of its own, so this call goes to the enclosing
                    // CaseListPreferences instance, the one that built the adapter in
                    // onPrepareDialogBuilder.
                    setResult(position);
                }
            });

            TextView tvName = (TextView) row.findViewById(R.id.tvNamesValue);
            tvName.setText(clp.entries[position]);

            ImageView ivIcon = (ImageView) row.findViewById(R.id.ivIcon);
            ivIcon.setImageBitmap(clp.b_icons[position]);

            RadioButton rbCheck = (RadioButton) row.findViewById(R.id.rbCheck);

            if (index == position) {
                rbCheck.setChecked(true);
            } else {
                rbCheck.setChecked(false);
            }

            return row;
        }
    }
}
