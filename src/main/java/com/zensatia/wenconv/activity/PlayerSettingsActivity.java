/*
 * Shows the player settings screen: onCreate inflates the layout, sets up the toolbar whose back
 * area acts as the back button, places a preference fragment in the content frame and passes a
 * screen name to sendScreenLogForGA. The nested fragment loads its preferences from XML and, for
 * each key listed in bindSummaries, registers itself as change listener and calls
 * onPreferenceChange once with the stored value. As a result, summaries show the current setting
 * before any edit and then follow each change.
 */
package com.zensatia.wenconv.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.util.AppUtils;

import com.zensatia.wenconv.R;

import java.util.Set;

public class PlayerSettingsActivity extends BaseActivity implements View.OnClickListener
{

    private Toolbar toolbar;
    private View backContainer;
    private TextView titleView;

    private void showSettingsFragment()
    {
        PlayerSettingsFragment frag = new PlayerSettingsFragment();
        // Using replace rather than add removes any fragment already in content_frame, so only one
        // settings fragment is shown.
        getFragmentManager().beginTransaction().replace(R.id.content_frame
                , frag, "MyPreferenceFragment").commit();
    }

    private void logScreenView()
    {
        sendScreenLogForGA("DPlayerSettingsActivity");
    }

    private void initToolbar()
    {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // back_container and title are looked up inside the toolbar, so the layout must nest them
        // there for the calls below to work.
        backContainer = toolbar.findViewById(R.id.back_container);
        titleView = (TextView) toolbar.findViewById(R.id.title);
        titleView.setText(getResources().getString(R.string.title_activity_player_settings));

        backContainer.setOnClickListener(this);
        setSupportActionBar(toolbar);

    }

    @Override
    public void onClick(View v)
    {
        if(v.getId()==R.id.back_container)
        {
            onBackPressed();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dplayer_prefs);
        initToolbar();
        showSettingsFragment();
        logScreenView();
    }

    @SuppressLint("ValidFragment")
    public static class PlayerSettingsFragment extends PreferenceFragment
            implements Preference.OnPreferenceClickListener
                , Preference.OnPreferenceChangeListener
    {


        /**
         * Keys absent from pref_player are skipped by the null check in
         * bindPreferenceSummaryToValue.
         */
        private void bindSummaries()
        {
            bindPreferenceSummaryToValue(findPreference("pref_player_tts_pitch"));
            bindPreferenceSummaryToValue(findPreference("pref_player_tts_rate"));
            bindPreferenceSummaryToValue(findPreference("pref_player_item_count"));
            bindPreferenceSummaryToValue(findPreference("pref_player_video_count"));
            bindPreferenceSummaryToValue(findPreference("pref_player_eng_count"));
            bindPreferenceSummaryToValue(findPreference("pref_player_trans_count"));
            bindPreferenceSummaryToValue(findPreference("pref_player_font_size"));
        }


        private void bindPreferenceSummaryToValue(Preference preference) {

            if(preference == null)
                return;
            Log.v("DPlayerSettingsActivity", "bindPreferenceSummaryToValue");

            String value = null;

            // Only a ListPreference supplies its stored value here; any other preference passes
            // null, which onPreferenceChange then handles by type.
            if(preference instanceof ListPreference)
            {
                value =
                        ((ListPreference)preference).getValue();
            }
            else if(preference.getKey().equals("pref_version"))
            {

            }
            else if(preference.getKey().equals("pref_profeature"))
            {

            }
            Log.v("DPlayerSettingsActivity", "value = " + value);

            // Set the listener to watch for value changes.
            preference.setOnPreferenceChangeListener(this);
            // Trigger the listener immediately with the preference's
            // current value.
            onPreferenceChange(preference, value);
        }


        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Must run before bindSummaries, since findPreference only finds preferences already
            // inflated from this resource.
            addPreferencesFromResource(R.xml.pref_player);

            bindSummaries();

        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            return true;
        }


        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {

            Log.v("DPlayerSettingsActivity", "onPreferenceCahnge");
            // The value is turned into a string so that list lookups and plain summaries can
            // compare against the entry values.
            String stringValue = (value != null ? value.toString() : null);
            CharSequence summaryText;

            if(preference instanceof ListPreference)
            {
                // show the current value in the settings screen
                ListPreference ps = (ListPreference) preference;
                // A null or unknown value gives -1 from findIndexOfValue, so the first entry label
                // is shown; for example, a stored value missing from entryValues shows entries[0].
                int idx = ps.findIndexOfValue(stringValue);
                if(idx < 0)
                    idx = 0;
                summaryText = ps.getEntries()[idx];
            }
            else if(preference instanceof MultiSelectListPreference)
            {
                MultiSelectListPreference msp = (MultiSelectListPreference)preference;
                // For a multi-select preference the value is the Set of selected entry values, or
                // null when called from bindPreferenceSummaryToValue.
                Set<String> vals = (Set<String>) value;

                String summary = "";

                if(vals!=null)
                {
                    for(String s : vals)
                    {
                        int idx = msp.findIndexOfValue(s);
                        if(idx >= 0)
                        {
                            // Each matched label is followed by a comma and space, so labels A and
                            // B give "A, B, "; values not found in entryValues are dropped, and
                            // the order follows the Set's iteration.
                            summary = summary + msp.getEntries()[idx] + ", ";
                        }

                    }

                }

                preference.setSummary(summary);

                // Returns early because the summary is already set; returning true lets the
                // framework store the new value.
                return true;
            }
            else if(preference.getKey().equals("pref_version"))
            {
                // The incoming value is ignored; the summary always shows the app's version name
                // from AppUtils.
                stringValue =
                        AppUtils.getVersionName(preference.getContext());
                summaryText = stringValue;
                Log.v("DPlayerSettingsActivity", "versionName = " + stringValue);
            }
            else
            {
                // leave the summary untouched when there is no value
                if(stringValue == null)
                    return true;
                summaryText = stringValue;
            }

            preference.setSummary(summaryText);

            return true;
        }
    }


}
