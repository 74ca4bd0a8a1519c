/*
 * Android application object that starts the Kakao and Facebook SDKs, loads preference settings,
 * computes a hashed device id and subscribes to a push topic when the process starts. Static
 * fields expose the instance, current activity, app context and device id to the rest of the app.
 * It listens to the default shared preferences for its whole life, reloading each changed key and
 * starting a SessionLoadTask when the language changes. save and restore move the SessionState
 * categories, SCategories, time info and account through a Bundle as JSON strings under four fixed
 * keys.
 */
package com.zensatia.wenconv.context;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kakao.sdk.common.KakaoSdk;
import com.zensatia.lib.rest.spec.Account;
import com.zensatia.lib.rest.spec.Category;
import com.zensatia.lib.rest.spec.TimeInfo;
import com.zensatia.wenconv.R;
import com.zensatia.wenconv.pref.PrefSettings;
import com.zensatia.wenconv.service.FirebaseInstanceIDServiceImpl;
import com.zensatia.wenconv.service.SessionLoadTask;

import androidx.multidex.MultiDexApplication;

import app.util.AppUtils;
import app.util.StringUtils;

import java.lang.reflect.Type;
import java.util.List;

public class AppController extends MultiDexApplication implements SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Set at the start of onCreate and cleared in onTerminate, so getInstance returns null outside
	 * that span.
	 */
	private static volatile AppController instance;
	/**
	 * Only setCurrentActivity writes this; the class itself never updates it when activities
	 * change.
	 */
	private static volatile Activity currentActivity;
	/**
	 * Assigned near the end of onCreate, so getCurrentAppContext returns null to anything running
	 * earlier in onCreate.
	 */
	private static volatile Context appContext;
	private static volatile String deviceId;

	private void subscribeToTopic() {
		FirebaseInstanceIDServiceImpl.subscribeTopic();
	}

	public static Activity getCurrentActivity() {
		return currentActivity;
	}

	public static Context getCurrentAppContext() {
		return appContext;
	}

	public static String getAppDeviceId() {
		return deviceId;
	}
	public static AppController getInstance() {
		return instance;
	}

	public static void setCurrentActivity(Activity currentActivity) {
		AppController.currentActivity = currentActivity;
	}

	/**
	 * Delegates to the SessionState singleton and returns the list held there, not a copy.
	 */
	public List<Category> getCategories() {
		return SessionState.getInstance().getCategories();
	}

	public List<String> getSCategories() {
		return SessionState.getInstance().getSCategories();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before any SDK setup, so getInstance is already non-null for the rest of
		// onCreate.
		instance = this;


		KakaoSdk.init(this, getResources().getString(R.string.kakao_app_key));

		FacebookSdk.sdkInitialize(getApplicationContext());

		AppEventsLogger.activateApp(this);

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// Registered before loadAll, so loadAll reads every setting once and later edits arrive
		// one key at a time through onSharedPreferenceChanged.
		sharedPref.registerOnSharedPreferenceChangeListener(this);
		PrefSettings.loadAll(sharedPref);

		// The raw ANDROID_ID is kept only until the next statement replaces it with its hash.
		deviceId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
		// The device id is the MD5 of ANDROID_ID, upper-cased. getAppDeviceId returns null until this
		// line has run.
		deviceId = AppUtils.md5sum(deviceId).toUpperCase();
		appContext = this;

		subscribeToTopic();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Only the changed key is reloaded; a change to pref_language also starts a
		// SessionLoadTask on the application context.
		PrefSettings.load(sharedPreferences, key);
		if ( "pref_language".equals(key) ) {
			SessionLoadTask loadTask = new SessionLoadTask(getApplicationContext());
			loadTask.execute();
		}
	}

	@Override
	public void onTerminate() {
		instance = null;
		currentActivity = null;
		super.onTerminate();
	}

	/**
	 * Reads four keys, each in its own try, so a missing or unparsable entry does not stop the
	 * others from being applied. Returns true only when all four were applied; for example, with
	 * SAVED_ACCOUNT absent the categories, SCategories and time info are still set but the result
	 * is false. A saved null time info parses back to null, setTimeInfo then throws, and that
	 * entry also counts as not restored.
	 */
	public boolean restore(Bundle bundle) {
		boolean restored = true;
		Gson gson = new Gson();

		try {
			String data = bundle.getString("SAVED_CATS", null);
			if ( !StringUtils.isEmptyString(data) ) {
				// The anonymous TypeToken subclass carries the full List<Category> type so Gson
				// builds Category elements for the list.
				Type listType = new TypeToken<List<Category>>(){}.getType();
				setCategories((List<Category>)gson.fromJson(data, listType));
			} else {
				restored = false;
			}
		}
		catch ( Exception ignore ) { restored = false; }

		try {
			String data = bundle.getString("SAVED_SCATS", null);
			if ( !StringUtils.isEmptyString(data) ) {
				Type listType = new TypeToken<List<String>>(){}.getType();
				setSCategories((List<String>)gson.fromJson(data, listType));
			} else {
				restored = false;
			}
		}
		catch ( Exception ignore ) { restored = false; }

		try {
			String data = bundle.getString("SAVED_TIMEINFO", null);
			if ( !StringUtils.isEmptyString(data) ) {
				TimeInfo timeInfo = gson.fromJson(data, TimeInfo.class);
				SessionState.getInstance().setTimeInfo(timeInfo);
			} else {
				restored = false;
			}
		}
		catch ( Exception ignore ) {
			restored = false;
		}

		try {
			String data = bundle.getString("SAVED_ACCOUNT", null);
			if ( !StringUtils.isEmptyString(data) ) {
				Account account = gson.fromJson(data, Account.class);
				SessionState.getInstance().setAccount(account);
			} else {
				restored = false;
			}
		}
		catch ( Exception ignore ) { restored = false; }

		return restored;
	}

	/**
	 * Writes under the same four keys restore reads; Gson turns a null value into the JSON text
	 * null.
	 */
	public void save(Bundle bundle) {
		Gson gson = new Gson();
		String data = gson.toJson(SessionState.getInstance().getCategories());
		bundle.putString("SAVED_CATS", data);

		data = gson.toJson(SessionState.getInstance().getSCategories());
		bundle.putString("SAVED_SCATS", data);

		data = gson.toJson(SessionState.getInstance().getTimeInfo());
		bundle.putString("SAVED_TIMEINFO", data);

		data = gson.toJson(SessionState.getInstance().getAccount());
		bundle.putString("SAVED_ACCOUNT", data);
	}

	public void setCategories(List<Category> categories) {
		SessionState.getInstance().setCategories(categories);
	}

	public void setSCategories(List<String> categories) {
		SessionState.getInstance().setSCategories(categories);
	}
}
