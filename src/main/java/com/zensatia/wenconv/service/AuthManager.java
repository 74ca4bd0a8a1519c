/*
 * Holds the login state of the app in a singleton: the current Credentials in memory, a one-time
 * pending Credentials, and the AccessToken, with credentials persisted in the default
 * SharedPreferences under AUTH_ID, AUTH_PASS and AUTH_TYPE. authenticate runs an OAuth2 password
 * grant, and login chains authentication, device registration and fetching the account into
 * SessionState. createAuthroizedBuilder puts the token into the Authorization header, refreshing
 * first when there is none. When no credentials are in memory, refreshToken loads them from the
 * pending slot or from preferences, and throws if neither holds any.
 */
package com.zensatia.wenconv.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.zensatia.lib.rest.spec.AccessToken;
import com.zensatia.lib.rest.spec.Account;
import com.zensatia.lib.rest.spec.WResult;
import com.zensatia.wenconv.context.AppController;
import com.zensatia.wenconv.context.SessionState;

import api.error.MessageException;
import api.error.StatusException;
import api.client.ServiceFactory;
import api.endpoint.AuthApi;
import app.util.StringUtils;
import org.apache.commons.codec.binary.Base64;
import retrofit2.Response;
import retrofit2.Retrofit;

import java.util.HashMap;
import java.util.Map;

/**
 * Manager class for authentication.
 * 
 * 
 */
public class AuthManager {

    private static AuthManager instance;

    synchronized public static AuthManager getInstance() {
	if (instance == null)
	    instance = new AuthManager();
	return instance;
    }

    /**
     * True only when both stored values are non-empty; logout writes empty strings, so this
     * returns false after logout.
     */
    public static boolean hasAuthInfo(Context context) {
	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
	String id = preferences.getString("AUTH_ID", null);
	String pass = preferences.getString("AUTH_PASS", null);

	return !StringUtils.isEmptyString(id) && !StringUtils.isEmptyString(pass);
    }

    /**
     * Inner, non-static class, so instances are tied to an AuthManager; the constants are the type
     * codes stored under AUTH_TYPE.
     */
    public class Credentials {

	// authType
	public static final int UNKNOWN = 0;
	public static final int FACEBOOK = 1;
	public static final int KAKAOTALK = 2;
	public static final int GOOGLE = 3;
	public static final int EMAIL = 4;
	public static final int ANONYMOUS = 5;
	public String id;
	public String pass;
	public int type;

	public Credentials(String id, String pass, int authType) {
	    super();
	    this.id = id;
	    this.pass = pass;
	    this.type = authType;
	}

	@Override
	public String toString() {
	    // Prints the id and type but not the password value, so the log line in refreshToken shows
	    // no password.
	    return "id = " + id + ", pass = " + ", type = " + type;
	}

    }

    private Credentials authInfo;
    private Credentials pendingAuthInfo;
    private AccessToken accessToken;

    /**
     * Only a 200 response stores the credentials as current; on any other code StatusException is
     * thrown and authInfo keeps its previous value.
     */
    AccessToken authenticate(Credentials authInfo) throws Exception {

	Map<String, String> headerMap = new HashMap<String, String>();
	// Basic client credentials for the OAuth2 password grant
	headerMap.put("Authorization",
		"Basic " + new String(Base64.encodeBase64("CLIENT_ID:CLIENT_SECRET".getBytes(), false), "UTF-8"));

	// Password grant with the credential id as username and pass as password, sent through a
	// client built with the Basic header above.
	Response<AccessToken> resp = ServiceFactory.createOAuth2Service(headerMap)
		.authenticate("password", authInfo.id, authInfo.pass).execute();
	if (resp.code() != 200) {
	    throw new StatusException(resp.message(), resp.code());
	} else {
	    AccessToken authToken = resp.body();
	    this.authInfo = authInfo;
	    return authToken;
	}

    }

    /**
     * Sends update as null, so the device is only checked; any error field other than "ok" becomes
     * a MessageException, which ChangeStateTask hands to onMultiLoginError.
     */
    public boolean checkDevice() throws Exception {

	String devId = AppController.getAppDeviceId();

	WResult checked = AccountService.getInstance().checkDevice(devId, null);
	if (!"ok".equals(checked.error)) {
	    throw new MessageException("Multi Login Error");
	}
	return true;
    }

    /**
     * If no token exists and nothing is saved or pending, the refresh throws
     * IllegalStateException.
     */
    public Retrofit createAuthroizedBuilder() throws Exception {
	if (!isAuthenticated())
	    refreshToken();

	Map<String, String> authMap = new HashMap<String, String>();
	// The header value is whatever AccessToken.toString() produces.
	authMap.put("Authorization", accessToken.toString());

	return ServiceFactory.createRetrofitBuilder(authMap);
    }

    public Retrofit createUnAuthroizedBuilder() {
	return ServiceFactory.createRetrofitBuilder(new HashMap<String, String>());
    }

    public boolean hasToken() {
	return isAuthenticated();
    }

    public boolean isAuthenticated() {
	return (accessToken != null);
    }

    /**
     * A pending credential wins and is consumed, so a second call falls back to preferences;
     * otherwise authInfo is replaced by the stored values, or set to null when either is empty.
     */
    public Credentials loadAuthInfo(Context context) {

	if (pendingAuthInfo != null) {
	    Credentials auth = pendingAuthInfo;
	    pendingAuthInfo = null;
	    return auth;
	}

	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
	String id = preferences.getString("AUTH_ID", null);
	String pass = preferences.getString("AUTH_PASS", null);
	int authType = preferences.getInt("AUTH_TYPE", Credentials.UNKNOWN);

	authInfo = null;

	if (!StringUtils.isEmptyString(id) && !StringUtils.isEmptyString(pass)) {
	    authInfo = new Credentials(id, pass, authType);
	}
	return authInfo;
    }

    /**
     * The no-argument overload always reports failure.
     */
    public boolean login() throws Exception {
	return false;
    }

    /**
     * A null argument falls back to the last credentials that authenticated; if there are none, it
     * returns false without any request.
     */
    public boolean login(Credentials authInfo) throws Exception {

	if (authInfo == null) {
	    authInfo = this.authInfo;
	}

	if (authInfo == null)
	    return false;

	// Order matters: the token must be set before updateDevice and fetchAccount, which both use
	// the authorized builder; the boolean result of updateDevice is ignored here.
	accessToken = authenticate(authInfo);
	updateDevice();
	Account me = fetchAccount();
	SessionState.getInstance().setAccount(me);

	return this.isAuthenticated();
    }

    /**
     * Returns the type of the pending credential, else of the current one, else UNKNOWN, then
     * clears the token, both credential slots, the session account and the stored values; commit
     * writes synchronously.
     */
    public int logout(Context context) {
	int authType;
	if (pendingAuthInfo == null && authInfo == null) {
	    authType = Credentials.UNKNOWN;
	} else if (pendingAuthInfo == null) {
	    authType = authInfo.type;
	} else {
	    authType = pendingAuthInfo.type;
	}
	accessToken = null;
	authInfo = null;
	pendingAuthInfo = null;
	SessionState.getInstance().setAccount(null);
	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
	SharedPreferences.Editor editor = preferences.edit();
	editor.putString("AUTH_ID", "");
	editor.putString("AUTH_PASS", "");
	editor.putInt("AUTH_TYPE", Credentials.UNKNOWN);
	editor.commit();

	return authType;
    }

    public Account me() {
	return SessionState.getInstance().getAccount();
    }

    public boolean refreshToken() throws Exception {
	return this.refreshToken(true);
    }

    /**
     * With no credentials in memory, it loads them, logs in and loads session info, and then still
     * authenticates again below; a true checkDevice adds a device check that throws
     * MessageException on failure.
     */
    public boolean refreshToken(boolean checkDevice) throws Exception {

	Log.v("AuthManager", "refreshToken authInfo = " + authInfo);
	if (this.authInfo == null) {
	    Context context = AppController.getCurrentAppContext();
	    authInfo = loadAuthInfo(context);
	    if (this.authInfo != null) {
		// not logged in, login first
		login(authInfo);

		SessionState.getInstance().loadSessionInfo(context);

	    } else {
		throw new IllegalStateException("Refresh Token with no saved login info!");
	    }
	}

	accessToken = authenticate(authInfo);
	if (checkDevice) {
	    checkDevice();
	}
	return isAuthenticated();
    }

    public boolean saveAuthInfo(Context context, String id, String pass, int authType) {
	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
	SharedPreferences.Editor editor = preferences.edit();
	editor.putString("AUTH_ID", id);
	editor.putString("AUTH_PASS", pass);
	editor.putInt("AUTH_TYPE", authType);
	return editor.commit();
    }

    /**
     * Nothing is persisted; the credential lives only until the next loadAuthInfo consumes it or
     * logout clears it.
     */
    public boolean saveAuthInfoOnce(Context context, String id, String pass, int authType) {
	pendingAuthInfo = new Credentials(id, pass, authType);
	return true;
    }

    /**
     * Sends update as true; unlike checkDevice it returns false instead of throwing when the error
     * field is not "ok".
     */
    public boolean updateDevice() throws Exception {
	String devId = AppController.getAppDeviceId();
	AccountService accSvc = AccountService.getInstance();
	WResult checked = accSvc.checkDevice(devId, true);

	if (!"ok".equals(checked.error)) {
	    return false;
	} else {
	    return true;
	}
    }

    /**
     * Uses the authorized builder, so it can also trigger a refresh when no token is held.
     */
    private Account fetchAccount() throws Exception {
	Retrofit builder = this.createAuthroizedBuilder();
	AuthApi api = builder.create(AuthApi.class);
	Response<Account> resp = api.me().execute();
	if (resp.code() != 200) {
	    throw new StatusException(resp.message(), resp.code());
	} else {
	    return resp.body();
	}
    }
}
