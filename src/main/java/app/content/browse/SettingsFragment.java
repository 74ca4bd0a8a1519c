/*
 * Builds the settings screen: the outer fragment inflates a layout with a toolbar, a container and
 * a top shadow, then in onViewCreated places a nested preference fragment into that container
 * through the child fragment manager. The nested fragment loads its preferences from XML in
 * onCreate, wires click and change listeners by key, fills in summaries, and removes the product
 * and admin categories depending on SessionState. The two fragments share the static
 * preferenceList, which the nested fragment sets in onActivityCreated and clears in onDestroy; the
 * outer search button uses it to scroll. Scroll events go from the list through dispatchScrolled
 * to the listener the outer fragment registered, which shows or hides the shadow. Leave, sign-out
 * and reset actions each go through a confirmation dialog first, and leave and sign-out end in
 * logoutAndRestart.
 */
package app.content.browse;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;
import app.ui.dialog.AppDialogs;
import api.error.ApiResult;
import api.error.ApiStatus;
import com.zensatia.lib.rest.spec.WResult;
import com.zensatia.lib.view.LinearLayoutManagerWithSmoothScroller;
import com.zensatia.wenconv.R;
import com.zensatia.wenconv.activity.BaseActivity;
import com.zensatia.wenconv.activity.GuideActivity;
import com.zensatia.wenconv.activity.IntroActivity;
import com.zensatia.wenconv.activity.LaunchScreenActivity;
import com.zensatia.wenconv.activity.MainActivity;
import com.zensatia.wenconv.context.SessionState;
import com.zensatia.wenconv.pref.PrefSettings;
import com.zensatia.wenconv.pref.ProductInfoPreference;
import com.zensatia.wenconv.pref.ProfilePreference;
import com.zensatia.wenconv.pref.UserGuidePreference;
import com.zensatia.wenconv.service.AuthManager;
import com.zensatia.wenconv.service.DeleteFavsTask;
import com.zensatia.wenconv.service.LeaveTask;
import com.zensatia.wenconv.service.ResultCallback;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SettingsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SettingsFragment extends BaseFragment implements View.OnClickListener {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Static, so the outer fragment's onClick can reach the list that the nested fragment assigns
     * in onActivityCreated. It is null before that and after the nested fragment's onDestroy,
     * which is why onClick checks it before scrolling.
     */
    private static RecyclerView preferenceList;

    /**
     * Taken from the host context in onAttach and cleared in onDetach; onButtonPressed forwards
     * only while it is non-null.
     */
    private OnFragmentInteractionListener listener;
    private Toolbar toolbar;
    private View searchButton;
    private TextView titleView;

    /**
     * Shadow below the toolbar; it starts INVISIBLE in onCreateView and is toggled by the scroll
     * listener registered in onViewCreated.
     */
    private View topShadow;


    /**
     * Stores both strings in the arguments bundle under ARG_PARAM1 and ARG_PARAM2, which the
     * framework keeps when it re-creates the fragment.
     */
    public static SettingsFragment newInstance(String param1, String param2) {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnFragmentInteractionListener; any other context makes
        // attachment fail with a RuntimeException naming that context.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Forwards the Uri to the host listener; after onDetach the listener is null and the call does
     * nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (listener != null) {
            listener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onClick(View view) {
        // setupToolbar registers only the search button with this listener, and the id check
        // ignores any other view passed in.
        if(view.getId() == R.id.search) {
            // 검색 버튼을 누르면 목록의 지정 위치로 스크롤한다.
            SessionState session = SessionState.getInstance();
            // The scroll target depends on purchase state: a purchased session scrolls to row 1,
            // any other session to row 3.
            int position = session.isPurcahsed() ? 1 : 3;

            if(preferenceList != null) {
                // RecyclerView hands the scroll to its layout manager, so this uses the
                // LinearLayoutManagerWithSmoothScroller installed by the nested fragment.
                preferenceList.smoothScrollToPosition(position);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString(ARG_PARAM1);
            getArguments().getString(ARG_PARAM2);
        }
        try {
            System.gc(); // try to clean up some memory.
        } catch(Exception ex){}  // ignore problems.
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // toolbar must be assigned before setupToolbar, which reads it to install the action bar
        // and to find the search and title views.
        toolbar = (Toolbar)view.findViewById(R.id.toolbar);
        setupToolbar();
        view.findViewById(R.id.pref_container);
        topShadow = view.findViewById(R.id.top_shadow);
        // Hidden at first because the list starts at offset 0; the scroll listener shows it once
        // the list moves.
        topShadow.setVisibility(View.INVISIBLE);
        return view;
    }

    /**
     * Called when the fragment is no longer attached to its activity. This
     * is called after {@link #onDestroy()}.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference stops onButtonPressed from reaching an activity this fragment no
        // longer belongs to.
        listener = null;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // A new nested fragment is created on each onViewCreated, and replace() swaps out whatever
        // the container held, so a re-created view never shows two preference lists.
        SettingsPreferenceFragment secondPage = new SettingsPreferenceFragment();
        FragmentManager childFM = getChildFragmentManager();
        // commit() is asynchronous, but the scroll listener below is stored on the fragment object
        // and not on its list, so it can be set before the child's view exists.
        childFM.beginTransaction()
                .replace(R.id.pref_container, secondPage)
                .commit();
        // 목록이 스크롤되면 상단 그림자를 표시하고, 맨 위에서는 숨긴다.
        secondPage.setOnScrolledListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                // The offset is the number of pixels scrolled from the top. Offset 0 hides the
                // shadow, and offset 24 shows it. The INVISIBLE check keeps the view from being
                // set to VISIBLE again on every scroll event.
                int scrollOffset = rv.computeVerticalScrollOffset();
                if(scrollOffset == 0)
                    topShadow.setVisibility(View.INVISIBLE);
                else if(scrollOffset > 0 && topShadow.getVisibility() == View.INVISIBLE)
                    topShadow.setVisibility(View.VISIBLE);
            }
        });

        // 로그를 남긴다...
        BaseActivity ba = (BaseActivity) getActivity();
        // The cast requires the host to be a BaseActivity. It passes the same "my" tag that the
        // purchase buttons pass to doSubscribe and doPurchase.
        ba.logPurchasePopup("my");

    }

    /**
     * Requires toolbar to be set already and the host to be an AppCompatActivity. It installs the
     * toolbar as the action bar, connects the search button to onClick and sets the title text.
     */
    private void setupToolbar() {
        AppCompatActivity acty = (AppCompatActivity)getActivity();
        acty.setSupportActionBar(toolbar);
        acty.getSupportActionBar();
        searchButton = toolbar.findViewById(R.id.search);
        searchButton.setOnClickListener(this);
        // set title
        titleView = (TextView)toolbar.findViewById(R.id.title);
        titleView.setText(R.string.title_top_my);
    }

    /**
     * Preference list shown inside the outer fragment's container. One instance listens for
     * preference clicks and changes, purchase button clicks, user-guide item clicks and
     * shared-preference changes, and each handler below branches on a key, view id or position.
     */
    @SuppressLint("ValidFragment")
    public static class SettingsPreferenceFragment extends PreferenceFragmentCompat
            implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener, View.OnClickListener,
                    SharedPreferences.OnSharedPreferenceChangeListener, AdapterView.OnItemClickListener {
        /**
         * Set by the outer fragment through setOnScrolledListener. While it is null,
         * dispatchScrolled drops events.
         */
        private RecyclerView.OnScrollListener scrollListener;
        /**
         * Shows the confirm, message and progress dialogs. resetFavorites and leaveAccount show
         * its progress dialog and hide it in each callback.
         */
        private AppDialogs dialogManager = new AppDialogs();

        /**
         * Works out a starting value and passes it to onPreferenceChange, which turns it into the
         * summary. It also makes this fragment the change listener, so later edits update the
         * summary the same way. A null preference returns at once, and pref_profeature and unknown
         * keys pass null.
         */
        private void bindSummaryToValue(Preference preference) {
            if(preference == null) return;
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
            Resources resources = this.getContext().getResources();
            String stringValue = null;
            Log.v("SettingsFragment", "bindPreferenceSummaryToValue");
            // List preferences are checked first, so they never reach the key checks below and
            // always use their stored value.
            if (preference instanceof ListPreference) {
                stringValue = ((ListPreference)preference).getValue();
            }
            else if(preference.getKey().equals("pref_version")) {
                stringValue = AppUtils.getVersionName(getActivity());
            }
            else if(preference.getKey().equals("pref_language")) {
                // The stored language is an index string into pref_language_entries: "2" picks the
                // third entry. A non-numeric value throws NumberFormatException, and an index past
                // the array throws ArrayIndexOutOfBoundsException.
                int ind = Integer.parseInt(settings.getString("pref_language", "0"));
                String[] entries = resources.getStringArray(R.array.pref_language_entries);
                stringValue = entries[ind];
            }
            else if(preference.getKey().equals("pref_profeature")) {
                // noop
            }
            Log.v("SettingsFragment", "value = " + stringValue);
            preference.setOnPreferenceChangeListener(this);
            // Trigger the listener immediately with the preference's
            // current value.
            onPreferenceChange(preference, stringValue);

        }

        /**
         * Relays every scroll of the preference list to the outer fragment's listener, if one is
         * set.
         */
        private void dispatchScrolled(RecyclerView rv, int dx, int dy) {
            if(scrollListener != null) {
                scrollListener.onScrolled(rv, dx, dy);
            }
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Publishes the list through the outer class's static field. getListView needs the
            // fragment's view, which exists by onActivityCreated.
            preferenceList = (RecyclerView) this.getListView();
            // Replaces the default layout manager, so the search button's smoothScrollToPosition
            // uses this scroller.
            preferenceList.setLayoutManager(new LinearLayoutManagerWithSmoothScroller(getActivity()));
            preferenceList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView rv, int dx, int dy) {
                    super.onScrolled(rv, dx, dy);
                    dispatchScrolled(rv, dx, dy);
                }
            });
        }


        @Override
        public void onClick(View v) {

            // The purchase buttons live in ProductInfoPreference and are wired in initPreferences.
            // Nothing happens unless the host is a BaseActivity.
            Activity acty = getActivity();
            if(!(acty instanceof BaseActivity))
                return;
            // subscribe buttons
            BaseActivity baseActy = (BaseActivity) acty;

            // Each button id maps to one product tag. The three subscribe buttons call doSubscribe
            // and the one-off button calls doPurchase, all with "my" as the source.
            if(v.getId() == R.id.subscribe1m) {
                String tag = "com.zensatia.wenconv.subscribe";
                baseActy.doSubscribe("my", tag);
            }
            else if(v.getId() == R.id.subscribe3m) {
                String tag = "com.zensatia.wenconv.subscribe02";
                baseActy.doSubscribe("my", tag);
            }
            else if(v.getId() == R.id.subscribe6m) {
                String tag = "com.zensatia.wenconv.subscribe03";
                baseActy.doSubscribe("my", tag);
            }
            else if(v.getId() == R.id.btn_paidonce) {
                String tag = "com.zensatia.wenconv.oneoff";
                baseActy.doPurchase("my", tag);
            }

        }

        @Override
        public void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);
            // PreferenceFragmentCompat calls onCreatePreferences inside super.onCreate, so the
            // preference screen is loaded before initPreferences looks up keys.
            initPreferences();

        }



        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String s) {
            // Load the preferences from an XML resource
            addPreferencesFromResource(R.xml.pref_general);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Undoes the registration made in initPreferences and clears the shared static list,
            // so the outer search button no longer targets a destroyed list.
            PreferenceManager.getDefaultSharedPreferences(getActivity())
                    .unregisterOnSharedPreferenceChangeListener(this);
            preferenceList = null;
        }

        /**
         * 사용설명 항목의 클릭을 처리한다.
         */
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Position 0 calls doShowTodayExpr(false), but only on a MainActivity. Position 1
            // opens GuideActivity, 2 opens IntroActivity with CLOSE_MODE true, and 3 composes a
            // feedback e-mail. Any other position does nothing.
            if(position == 0) {
                Activity acty = getActivity();
                if(acty instanceof MainActivity) {
                    ((MainActivity)acty).doShowTodayExpr(false);
                }
            }
            else if(position == 1) {
                startActivity(new Intent(getActivity(), GuideActivity.class));
            }
            else if(position == 2) {
                Intent intent = new Intent(getActivity(), IntroActivity.class);
                intent.putExtra("CLOSE_MODE", true);
                startActivity(intent);
            }
            else if(position == 3) {
                String versionName = AppUtils.getVersionName(getActivity());
                String appName = getResources().getString(R.string.app_name);
                // The subject is "[FeedBack] " plus the app name and version: name X and version
                // 1.2.0 give "[FeedBack] X 1.2.0".
                composeEmail(new String[]{"support@studio.example"}, "[FeedBack] " + appName + " " + versionName);
            }
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            Log.v("SettingsFragment", "onPreferenceCahnge");
            String stringValue = null;
            CharSequence summary = null;
            // A null value leaves summary null. The last branch then returns without touching the
            // summary of a preference that has no special handling.
            if(value != null) {
                stringValue = value.toString();
                summary = stringValue;
            }

            Context context = preference.getContext();
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            Resources resources = context.getResources();
            if(preference instanceof ListPreference) {
                // For list preferences, look up the correct display value in
                // the preference's 'entries' list.
                ListPreference listPreference = (ListPreference)preference;
                int index = listPreference.findIndexOfValue(stringValue);

                // Set the summary to reflect the new value.
                if(index < 0) index = 0;
                summary = listPreference.getEntries()[index];
            }
            else if(preference.getKey().equals("pref_language")) {
                // This branch reads the stored setting, not the value argument, using the same
                // index rule as bindSummaryToValue.
                int ind = Integer.parseInt(settings.getString("pref_language", "0"));
                String[] entries = resources.getStringArray(R.array.pref_language_entries);
                summary = entries[ind];
            }
            else if(preference.getKey().equals("pref_version")) {
                // The version summary is always the app's version name, whatever value was passed.
                summary = AppUtils.getVersionName(preference.getContext());
                Log.v("SettingsFragment", "versionName = " + summary);
            }
            else if(summary == null) {
                return true;
            }
            // For all other preferences, set the summary to the value's
            // simple string representation.
            preference.setSummary(summary);
            return true;
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            String key = preference.getKey();
            getActivity();
            if("pref_leave".equals(key)) {
                // The account is left only when the positive button is pressed; cancel or
                // dismissal does nothing.
                showConfirmDialog(R.string.str_popup_leave, R.string.str_popup_leave_desc, R.string.str_ok, R.string.str_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(which == DialogInterface.BUTTON_POSITIVE) { // leave
                            leaveAccount();
                        }
                    }
                }, null);
                return true;
            }
            else if("pref_subscription_management".equals(key)) {
                // Opens the store's subscription management page in whatever app handles the URL.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/account/subscriptions"));
                startActivity(browserIntent);
                return true;
            }
            else if("pref_reset_player_settings".equals(key)) {
                showTitledDialog(R.string.str_popup_reset_player_settings, R.string.str_ok, R.string.str_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(which == DialogInterface.BUTTON_POSITIVE) { // ok button
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                            // Player settings are reset only on the positive button, and a toast
                            // confirms the reset.
                            PrefSettings.resetPlayerSettings(prefs);
                            Toast.makeText(getActivity(), R.string.str_reset_completed, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, null);
                return false;
            }
            else if("pref_reset_favorites".equals(key)) {
                showTitledDialog(R.string.str_popup_reset_favorites, R.string.str_ok, R.string.str_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(which == DialogInterface.BUTTON_POSITIVE) { // ok button
                            resetFavorites();
                        }
                    }
                }, null);
                return false;
            }
            else if("pref_review".equals(key)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=com.zensatia.wenconv"));
                startActivity(intent);
                // The flag is saved as soon as the store page is launched, whether or not a review
                // is written.
                AppUtils.saveSharedSetting(getContext(), "REVIEWED_KEY", true);
                return false;
            }
            else if("pref_share".equals(key)) {
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.zensatia.wenconv");
                startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.str_share_chooser)));
                // The flag is saved when the chooser opens, even if the user backs out without
                // sharing.
                AppUtils.saveSharedSetting(getContext(), "SHARED_KEY", true);
                return false;
            }
            else if("pref_license".equals(key)) {
                showMessageDialog(R.string.title_pref_license, R.string.str_license_policy, R.string.str_ok, null, null);
                return false;
            }
            else if("pref_ourapps".equals(key)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://search?q=pub:Sample%20Apps"));
                startActivity(intent);
                return false;
            }
            else if("pref_language".equals(key)) {
                // Language selection opens the activity's dialog manager instead of the
                // preference's own dialog. The cast requires a BaseActivity host.
                BaseActivity activity = (BaseActivity) getActivity();
                activity.getDialogManager().showLanguagePrefDialog(activity);
                return false;
            }
            return false;
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences settings, String key) {
            try {
                Context context = this.getContext();
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                Resources resources = context.getResources();
                if ("pref_language".equals(key)) {
                    // Set summary to be the user-description for the selected value
                    Preference languagePref = findPreference(key);
                    int ind = Integer.parseInt(prefs.getString("pref_language", "0"));
                    String[] entries = resources.getStringArray(R.array.pref_language_entries);
                    languagePref.setSummary(entries[ind]);

                }
            }
            catch(Exception ex) {
            }
        }


        // Initialize the preferences.
        private void initPreferences() {
            // The session decides at the end which categories are removed from the screen.
            SessionState session = SessionState.getInstance();
            PreferenceGroup screen = this.getPreferenceScreen();
            // Bind the summaries of EditText/List/Dialog/Ringtone preferences
            // to their values. When their values change, their summaries are
            // updated to reflect the new value, per the Android Design
            // guidelines.
            Preference preference = findPreference("pref_language");
            bindSummaryToValue(preference);
            // Language preference has the custom handling function
            preference.setOnPreferenceClickListener(this);
            // Registered here and unregistered in onDestroy.
            PreferenceManager.getDefaultSharedPreferences(getActivity())
                    .registerOnSharedPreferenceChangeListener(this);
            preference = findPreference("pref_content_filter");
            bindSummaryToValue(preference);
            ProfilePreference profilePreference = (ProfilePreference) findPreference("pref_profile");
            // Signing out asks for confirmation and then calls logoutAndRestart; the dismiss
            // listener does nothing.
            profilePreference.setOnSignoutListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    showTitledDialog(R.string.str_popup_signout, R.string.str_ok, R.string.str_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(which == DialogInterface.BUTTON_POSITIVE) { // ok button
                                logoutAndRestart();
                            }
                        }
                    }, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    });
                }
            });
            // Each of these keys is sent to onPreferenceClick, which branches on the key.
            preference = findPreference("pref_reset_player_settings");
            preference.setOnPreferenceClickListener(this);
            preference = findPreference("pref_reset_favorites");
            preference.setOnPreferenceClickListener(this);
            preference = findPreference("pref_review");
            preference.setOnPreferenceClickListener(this);
            preference = findPreference("pref_share");
            preference.setOnPreferenceClickListener(this);
            preference = findPreference("pref_license");
            preference.setOnPreferenceClickListener(this);
            preference = findPreference("pref_ourapps");
            preference.setOnPreferenceClickListener(this);
            preference = findPreference("pref_subscription_management");
            preference.setOnPreferenceClickListener(this);
            preference = findPreference("pref_leave");
            preference.setOnPreferenceClickListener(this);

            // The version summary is set once here from the app version.
            preference = findPreference("pref_version");
            bindSummaryToValue(preference);
            UserGuidePreference userGuidePref = (UserGuidePreference) findPreference("pref_user_guide");
            userGuidePref.setItemClickListener(this);
            // The purchase buttons inside this preference call onClick above.
            ProductInfoPreference productInfoPref = (ProductInfoPreference) findPreference("pref_product_info");
            productInfoPref.setOnPurchaseClickListener(this);
            preference = findPreference("pref_product_info_cat");
            // The product category stays only when the session has product info and has not
            // purchased. For example, hasProductInfo true and isPurcahsed false keeps it; any
            // other combination removes it.
            if(!session.hasProductInfo() || session.isPurcahsed())
                screen.removePreference(preference);

            // Admin Menu.
            preference = findPreference("pref_admin_cat");
            // The admin category is removed for every session where isAdmin() is false.
            if(!session.isAdmin())
                screen.removePreference(preference);

        }

        /**
         * All three dialog helpers call dialogManager.confirm. The titled variant passes -1 in
         * place of a message id, and the message variant passes -1 in place of a negative button
         * id.
         */
        protected void showConfirmDialog(int aTitle, int aMessage, int positiveButton, int negativeButton,
                                         DialogInterface.OnClickListener listener, DialogInterface.OnDismissListener dismisslistener) {
            dialogManager.confirm(getContext(), aTitle, aMessage, positiveButton, negativeButton, listener, dismisslistener);
        }

        protected void showTitledDialog(int aTitle, int positiveButton, int negativeButton,
                                        DialogInterface.OnClickListener listener, DialogInterface.OnDismissListener dismisslistener) {
            dialogManager.confirm(getContext(), aTitle, -1, positiveButton, negativeButton, listener, dismisslistener);
        }

        protected void showMessageDialog(int aTitle, int aMessage, int positiveButton, DialogInterface.OnClickListener listener, DialogInterface.OnDismissListener dismisslistener) {
            dialogManager.confirm(getContext(), aTitle, aMessage, positiveButton, -1, listener, dismisslistener);
        }

        /**
         * Shows progress, then runs DeleteFavsTask. Both callbacks hide the progress dialog.
         * Status OK shows the reset-completed toast, any other status shows the request-error
         * toast, and a multi-login error shows the popup.
         */
        private void resetFavorites() {
            dialogManager.showProgressDialog(getActivity());
            new DeleteFavsTask(new ResultCallback<WResult>() {
                @Override
                public void onResult(WResult result, ApiResult status) {
                    // dismiss progress dialog
                    dialogManager.hideProgressDialog();
                    int msgId = status.getStatus() == ApiStatus.OK ? R.string.str_reset_completed : R.string.str_req_error;
                    Toast.makeText(getActivity(), msgId, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onMultiLoginError(Exception error) {
                    dialogManager.hideProgressDialog();
                    showMultiLoginErrorPopup();
                }
            }).execute();
        }

        // Opens an e-mail app with the given addresses and subject.
        public void composeEmail(String[] addresses, String subject) {
            // getActivity must not be null here because its package manager is used below.
            Activity activity = getActivity();

            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:")); // only email apps should handle this
            intent.putExtra(Intent.EXTRA_EMAIL, addresses);
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            // If no installed app handles the mailto intent, nothing is started and no message is
            // shown.
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                startActivity(intent);
            }
        }


        /**
         * Shows progress, then runs LeaveTask on the server side. Both callbacks hide the progress
         * dialog before acting, and a multi-login error shows the host's popup instead of logging
         * out.
         */
        private void leaveAccount() {
            dialogManager.showProgressDialog(getActivity());
            new LeaveTask(new ResultCallback<WResult>() {
                @Override
                public void onResult(WResult result, ApiResult status) {
                    // dismiss progress dialog
                    dialogManager.hideProgressDialog();
                    // Only ApiStatus.OK goes on to logoutAndRestart; any other status just shows an
                    // error toast.
                    if(status.getStatus() == ApiStatus.OK) {
                        logoutAndRestart();
                    }
                    else {
                        // show error message
                        Toast.makeText(getActivity(), R.string.str_req_error, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onMultiLoginError(Exception error) {
                    dialogManager.hideProgressDialog();
                    showMultiLoginErrorPopup();
                }
            }).execute();
        }

        // Restarts from the launch screen after logging out.
        private void logoutAndRestart() {
            final Activity activity = this.getActivity();
            // Handler() binds to the calling thread's Looper, so logoutAndRestart must be called on
            // a thread that has one, such as the main thread.
            final Handler handler = new Handler();
            // Runs 1000 ms later; the toast below is shown at once. It starts the launch screen
            // with the back stack cleared from the captured activity, so a fragment detached
            // meanwhile does not stop it, logs out and finishes this activity. Any exception is
            // only printed.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent intent = new Intent(activity, LaunchScreenActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

                        activity.startActivity(intent);
                        AuthManager.getInstance().logout(activity);
                        activity.finish();
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, 1000);
            Toast.makeText(activity, R.string.str_app_logout, Toast.LENGTH_SHORT).show();
        }

        public void showMultiLoginErrorPopup(){
            // Delegates the popup to the host. A host that is not a BaseActivity, or a null
            // activity after detachment, shows nothing.
            if(!(getActivity() instanceof BaseActivity))
                return;
            BaseActivity activity = (BaseActivity) getActivity();
            activity.showMultiLoginErrorPopup();
        }

        /**
         * Holds a single listener; a later call replaces the earlier one.
         */
        public void setOnScrolledListener(RecyclerView.OnScrollListener onScrolled) {
            scrollListener = onScrolled;
        }

    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called by onButtonPressed with the given Uri while the fragment is attached.
         */
        void onFragmentInteraction(Uri uri);
    }
}
