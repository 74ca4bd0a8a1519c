/*
 * Hosts a settings screen for the player: the activity sets up a toolbar with a back button and
 * places a preference fragment in the content frame. The ENABLE_READ_EXAMPLE intent extra is
 * copied into the fragment's arguments, where it enables or disables the read-example preference.
 * The fragment loads its preferences from XML. For each listed key it then registers itself as
 * change listener and runs the change handler once with the current value, so summaries show from
 * the start.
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

import com.zensatia.wenconv.R;

import java.util.Set;

import app.util.AppUtils;

public class DPlayerSettingsActivity extends BaseActivity implements View.OnClickListener {

	private Toolbar toolbar;
	private View backContainer;
	private TextView titleView;

	@SuppressWarnings("deprecation")
	private void showSettingsFragment() {


		// Display the fragment as the main content.
		boolean enableReadExample = getIntent().getBooleanExtra("ENABLE_READ_EXAMPLE", false);
		Bundle args = new Bundle();
		args.putBoolean("ENABLE_READ_EXAMPLE", enableReadExample);
		SettingsFragment fragment = new SettingsFragment();
		fragment.setArguments(args);
		// Replacing rather than adding means the frame holds only one settings fragment.
		getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment,"MyPreferenceFragment").commit();
	}

	@SuppressLint("ValidFragment")
	public static class SettingsFragment extends PreferenceFragment
			implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

		private void bindPreferences() {
			// Defaults to false when the extra was not passed, leaving the read-example option
			// disabled.
			boolean enableReadExample = getArguments().getBoolean("ENABLE_READ_EXAMPLE", false);
			bindSummary(findPreference("pref_dplayer_tts_pitch"));
			bindSummary(findPreference("pref_dplayer_tts_rate"));
			bindSummary(findPreference("pref_dplayer_item_count"));
			bindSummary(findPreference("pref_dplayer_eng_count"));
			bindSummary(findPreference("pref_dplayer_trans_count"));
			bindSummary(findPreference("pref_dplayer_font_size"));

			//activate when example is enabled
			Preference pref = findPreference("pref_dplayer_read_example");
			pref.setEnabled(enableReadExample);
		}

		private void bindSummary(Preference pref) {
			if( pref == null ) return;

			Log.v("DPlayerSettingsActivity", "bindPreferenceSummaryToValue");
			// Only list preferences supply a starting value; for other kinds val stays null, which
			// onPreferenceChange treats as no text to show, except for the version key.
			String val = null;
			if (pref instanceof ListPreference) {
				ListPreference list = (ListPreference) pref;
				val = list.getValue();
			} else {
				if( pref.getKey().equals("pref_version")) {
				} else if( pref.getKey().equals("pref_profeature")) {
				}
			}
			Log.v("DPlayerSettingsActivity", "value = " + val);
			pref.setOnPreferenceChangeListener(this);
			// Called directly with the current value so the summary is filled before any edit is
			// made.
			onPreferenceChange(pref, val);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.pref_dplayer);
			bindPreferences();
		}

		@Override
		public boolean onPreferenceClick(Preference preference) {
			return true;
		}

		@Override
		public boolean onPreferenceChange(Preference preference, Object value) {
			Log.v("DPlayerSettingsActivity", "onPreferenceCahnge");
			String stringValue = value != null? value.toString() : null;
			if (preference instanceof ListPreference) {
				ListPreference listPreference = (ListPreference) preference;
				// A null value or one not in the list falls back to the first entry, so the
				// summary shows entries[0].
				int index = listPreference.findIndexOfValue(stringValue);
				index = index >= 0 ? index : 0;
				preference.setSummary(listPreference.getEntries()[index]);
			} else if (preference instanceof MultiSelectListPreference) {
				MultiSelectListPreference multiSelect = (MultiSelectListPreference) preference;
				// Each selected value that matches an entry adds that entry's label and a comma,
				// e.g. matches A and B give "A, B, "; a null selection leaves the summary empty.
				Set<String> vals = (Set<String>) value;
				String summary = "";
				if( vals != null ) {
					for(String val : vals ) {
						int index = multiSelect.findIndexOfValue(val);
						if( index>= 0 ) {
							summary += multiSelect.getEntries()[index] + ", ";
						}
					}
				}
				preference.setSummary(summary);
			} else {
				if( preference.getKey().equals("pref_version") ) {
					String versionName = AppUtils.getVersionName(preference.getContext());
					Log.v("DPlayerSettingsActivity", "versionName = " + versionName );
					preference.setSummary(versionName);
				} else {
					// Null means there is no current value, so the summary is left as defined;
					// returning true still accepts the change.
					if( stringValue == null ) return true;
					preference.setSummary(stringValue);
				}
			}

			// Returning true lets every change be stored.
			return true;
		}
	}

	private void initViews() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);

		backContainer = toolbar.findViewById(R.id.back_container);

		titleView = (TextView) toolbar.findViewById(R.id.title);
		titleView.setText(getResources().getString(R.string.title_activity_dplayer_settings));

		backContainer.setOnClickListener(this);

		setSupportActionBar(toolbar);
	}
	@Override
	public void onClick(View view) {
		if( view.getId() == R.id.back_container ) {
			// The toolbar back area behaves like the system back key.
			onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The toolbar and content frame come from this layout, so it is set before initViews() and
		// showSettingsFragment().
		setContentView(R.layout.activity_dplayer_prefs);
		initViews();
		showSettingsFragment();
		logScreenView();
	}

	private void logScreenView() {
		String screenName = "DPlayerSettingsActivity";
		sendScreenLogForGA(screenName);
	}

}
