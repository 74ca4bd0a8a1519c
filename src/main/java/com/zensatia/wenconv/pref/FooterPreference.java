/*
 * Preference row that adds no behavior of its own: every constructor forwards to Preference, and
 * binding leaves the row as the base class draws it.
 */
package com.zensatia.wenconv.pref;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

public class FooterPreference extends Preference {
    public FooterPreference(Context context) { super(context); }
    public FooterPreference(Context context, AttributeSet attrs) { super(context, attrs); }
    public FooterPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FooterPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        View v = holder.itemView;
    }
}
