/*
 * Gives a list preference a custom dialog in which each row has a name, a preview bitmap and a
 * radio button, and stores the tapped row's position under the preference key. Six bitmaps are
 * decoded in the constructor. onPrepareDialogBuilder turns the saved value into the row index the
 * inner adapter checks, and each row's click handler sends its position to setResult, which saves
 * it and closes the dialog.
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

public class ColorListPreferences extends ListPreference {

    public final String[] entries;
    public final Bitmap[] b_icons;

    public ColorListPreferences(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources res = context.getResources();

        this.entries = res.getStringArray(R.array.pref_text_color_array_names);

        // Position i pairs name i with bitmap i; six bitmaps are assigned, so at least six names
        // are required.
        this.b_icons = new Bitmap[this.entries.length];

        this.b_icons[0] = BitmapFactory.decodeResource(res, R.drawable.ic_p_text_color_gray);
        this.b_icons[1] = BitmapFactory.decodeResource(res, R.drawable.ic_p_text_color_red);
        this.b_icons[2] = BitmapFactory.decodeResource(res, R.drawable.ic_p_text_color_black);
        this.b_icons[3] = BitmapFactory.decodeResource(res, R.drawable.ic_p_text_color_white);
        this.b_icons[4] = BitmapFactory.decodeResource(res, R.drawable.ic_p_text_color_blue);
        this.b_icons[5] = BitmapFactory.decodeResource(res, R.drawable.ic_p_text_color_green);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // Unlike the other list preferences here, the fallback when nothing is stored is "1";
        // findIndexOfValue then looks it up among the entry values and gives -1 if it is absent.
        int index = findIndexOfValue(getSharedPreferences().getString(getKey(), "1"));
        ListAdapter text_color_list_adapter = new ColorListAdapter(getContext(), this, index);
        builder.setAdapter(text_color_list_adapter, this);
        super.onPrepareDialogBuilder(builder);
    }

    /**
     * Example: tapping the third row saves "2"; a veto from the change listener skips the write
     * and setValue, but not the dismiss.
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

    public class ColorListAdapter extends BaseAdapter {
        Context mContext;
        int index;
        ColorListPreferences tlp;


        public ColorListAdapter(Context context, ColorListPreferences tlp, int index) {
            this.mContext = context;
            this.tlp = tlp;
            this.index = index;
        }

        public int getCount() {
            return tlp.entries.length;
        }

        public Object getItem(int position) {
            return tlp.entries[position];
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row and ignores convertView; the cast requires the
            // preference's context to be an Activity.
            View row = ((Activity) mContext).getLayoutInflater().inflate(R.layout.my_list_item, parent, false);

            row.setId(position);
            row.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    tlp.setResult(v.getId());
                }
            });

            ImageView ivIcon = (ImageView) row.findViewById(R.id.ivIcon);
            // b_icons resolves to the field of the enclosing ColorListPreferences instance rather
            // than tlp's; here both are the same object because onPrepareDialogBuilder passes
            // this.
            ivIcon.setImageBitmap(b_icons[position]);

            TextView tvName = (TextView) row.findViewById(R.id.tvNamesValue);
            tvName.setText(tlp.entries[position]);

            RadioButton rbCheck = (RadioButton) row.findViewById(R.id.rbCheck);

            // index is captured once when the dialog is prepared, so at most one row is checked.
            if (index == position) {
                rbCheck.setChecked(true);
            } else {
                rbCheck.setChecked(false);
            }

            return row;
        }
    }
}
