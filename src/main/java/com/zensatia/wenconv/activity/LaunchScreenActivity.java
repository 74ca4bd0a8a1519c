/*
 * Launch screen that checks the server's version, tries to sign in with stored credentials, and
 * otherwise reveals social, email and guest login buttons. onCreate starts VersionCheckTask. On
 * success, DelayedStartTask waits one second and calls showLoginStage, which plays the brand
 * animation and runs SignInTask. SignInTask loads saved credentials, logs in and loads session
 * info in the background, then either goes on to the permission check and next screen or plays the
 * intro animation that shows the buttons. Each login path builds an Account, registers it through
 * registerAccount, saves the credentials and re-enters showLoginStage so SignInTask signs in with
 * them.
 */
package com.zensatia.wenconv.activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.kakao.sdk.auth.LoginClient;
import com.kakao.sdk.auth.model.OAuthToken;
import com.kakao.sdk.user.UserApiClient;
import com.kakao.sdk.user.model.User;
import com.zensatia.lib.rest.spec.Account;
import com.zensatia.lib.rest.spec.WResult;
import com.zensatia.lib.view.AspectRatioImageView;
import com.zensatia.wenconv.R;
import com.zensatia.wenconv.context.AppController;
import com.zensatia.wenconv.context.SessionState;
import com.zensatia.wenconv.pref.PrefSettings;
import com.zensatia.wenconv.service.AuthManager;
import com.zensatia.wenconv.service.RegisterTask;
import com.zensatia.wenconv.service.ResultCallback;
import com.zensatia.wenconv.service.VersionService;

import app.util.AppUtils;
import app.ui.dialog.AppDialogs;
import api.error.ApiResult;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import java.util.Arrays;

import org.json.JSONObject;

public class LaunchScreenActivity extends BaseActivity implements View.OnClickListener {
  /**
   * Starts pushed up off screen in onCreate and slides back down in playIntroAnimation.
   */
  private AspectRatioImageView headerImage;

  private ViewGroup loginGroup;
  private View stage1View;
  private View stage2View;
  private View titleView;
  private ImageView bottomImage;
  private View facebookButton;
  private View kakaoButton;
  private View googleButton;
  private View emailButton;
  private View nologinButton;
  private TextView privacyAccessText;

  /**
   * Created on the thread that constructs the activity, so delayed runnables posted here run on
   * the UI thread and may touch views.
   */
  private Handler handler = new Handler();

  private LoginManager loginManager;
  private CallbackManager callbackManager;
  private AccessTokenTracker accessTokenTracker;
  private GoogleSignInClient googleSignInClient;

  /**
   * Shared by both Kakao login routes. A token with no error triggers a profile request, and the
   * resulting user goes to handleKakaoUser; errors at either step are only logged. A Java lambda
   * for a Kotlin Function2 returning Unit must return a value, so each branch returns null.
   */
  private final Function2<OAuthToken, Throwable, Unit> kakaoLoginCallback = (oAuthToken, throwable) -> {
    if (throwable != null) {
      Log.d("LaunchScreenActivity", "kakao login error:" + throwable.getMessage());
    } else if (oAuthToken != null) {
      UserApiClient.getInstance().me((user, throwable1) -> {
        if (throwable1 != null) {
          Log.d("LaunchScreenActivity", "kakao error:" + throwable1.getMessage());
        } else if (user != null) {
          Log.d("LaunchScreenActivity", "kakao id:" + user.getId());
          handleKakaoUser(user);
        }
        return null;
      });
    }
    return null;
  };

  /**
   * Non-null while a registration is running; registerAccount uses it to drop repeat requests, and
   * onResult clears it.
   */
  private RegisterTask registerTask = null;

  /**
   * The view is made visible before animating, and fillAfter keeps it at full scale after the run.
   * Scaling from 0 to 1 is pivoted at the view's centre.
   */
  private void animateScaleIn(View v, long startOffset, long duration) {
    v.setVisibility(View.VISIBLE);
    ScaleAnimation animation = new ScaleAnimation(
        0f, 1f, 0f, 1f,
        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    animation.setStartOffset(startOffset);
    animation.setDuration(duration);
    animation.setFillAfter(true);

    v.startAnimation(animation);

  }

  /**
   * Turns a Facebook login into an Account through a Graph "me" request; the account is keyed by
   * email and its password is the MD5 of the Facebook profile id.
   */
  private void handleFacebookResult(LoginResult result) {
    GraphRequest request = GraphRequest.newMeRequest(
        result.getAccessToken(),
        new GraphRequest.GraphJSONObjectCallback() {
          @Override
          public void onCompleted(JSONObject object, GraphResponse response) {
            try {
              // getString throws when the response has no email field; that and any other
              // exception ends the callback without registering or showing a dialog.
              String email = object.getString("email");
              Profile profile = Profile.getCurrentProfile();
              Account accountInfo = new Account();
              // The profile comes from Profile.getCurrentProfile rather than the Graph response,
              // with the picture URL requested at 600 by 600.
              accountInfo.picture = profile.getProfilePictureUri(600, 600).toString();
              accountInfo.nickName = profile.getName();

              accountInfo.userId = "__facebook__:" + email;
              accountInfo.userEmail = email;
              accountInfo.userPass = AppUtils.md5sum(profile.getId());
              accountInfo.createdFrom = "facebook";

              registerAccount(accountInfo, AuthManager.Credentials.FACEBOOK);

            } catch (Exception e) {
            }
          }
        });
    Bundle parameters = new Bundle();
    parameters.putString("fields", "id,name,email,gender,birthday");
    request.setParameters(parameters);
    request.executeAsync();
  }

  /**
   * getResult throws ApiException when sign-in failed or was cancelled, and an error dialog then
   * replaces registration.
   */
  private void handleGoogleSignIn(Task<GoogleSignInAccount> completedTask) {
    try {
      GoogleSignInAccount account = completedTask.getResult(ApiException.class);
      Account accountInfo = new Account();
      // The photo URL is optional, so picture stays unset when the account has none.
      if (account.getPhotoUrl() != null) {
        accountInfo.picture = account.getPhotoUrl().toString();
      }

      accountInfo.nickName = account.getDisplayName();
      accountInfo.userId = "__google__:" + account.getEmail();
      accountInfo.userEmail = account.getEmail();
      accountInfo.userPass = AppUtils.md5sum(account.getId());
      accountInfo.createdFrom = "google";

      registerAccount(accountInfo, AuthManager.Credentials.GOOGLE);

    } catch (ApiException e) {
      // The ApiException status code indicates the detailed failure reason.
      Log.w("LaunchScreenActivity", "signInResult:failed code=" + e.getStatusCode());
      showMessageDialog(R.string.str_popup_user_register_err);
    }
  }

  /**
   * Registers a Kakao user only when the account reports its email as verified and the email is
   * non-empty.
   */
  private void handleKakaoUser(User me) {
    com.kakao.sdk.user.model.Account kakaoAccount = me.getKakaoAccount();

    String email = null;

    if (kakaoAccount != null && kakaoAccount.isEmailVerified() == Boolean.TRUE) {
      email = kakaoAccount.getEmail();
    }

    // Without a usable email the user is unlinked; the progress dialog is hidden and the error
    // shown only when the unlink succeeds.
    if (TextUtils.isEmpty(email)) {
      UserApiClient.getInstance().unlink((throwable) -> {
        if (throwable != null) {
          Log.d("LaunchScreenActivity", "kakao unlink error:" + throwable.getMessage());
        } else {
          hideProgressDialog();
          new AppDialogs().showError(LaunchScreenActivity.this, R.string.title_register_err, R.string.message_register_err_kakao_noemail);
        }
        return null;
      });
    } else {
      Account accountInfo = new Account();
      com.kakao.sdk.user.model.Profile profile = kakaoAccount.getProfile();
      accountInfo.picture = profile.getProfileImageUrl();
      accountInfo.nickName = profile.getNickname();

      accountInfo.userId = "__kakao__:" + email;
      accountInfo.userEmail = email;
      // Kakao ids are numeric, so the id is converted to a string before hashing.
      accountInfo.userPass = AppUtils.md5sum(Long.toString(me.getId()));
      accountInfo.createdFrom = "kakao";

      registerAccount(accountInfo, AuthManager.Credentials.KAKAOTALK);

    }

  }

  /**
   * Runs RegisterTask for the given account and credential type. A server answer of "ok" or
   * "exist" both count as success, so logging in with an already registered account takes the same
   * path as a new sign-up.
   */
  private void registerAccount(final Account accountInfo, final int type) {
    if (registerTask != null) {
      return;
    }

    registerTask = new RegisterTask(accountInfo, new ResultCallback<WResult>() {
      @Override
      public void onMultiLoginError(Exception e) {
        showMultiLoginErrorPopup();
      }

      @Override
      public void onResult(WResult results, ApiResult status) {
        registerTask = null;
        hideProgressDialog();
        // results.error carries the status string; null results or any other value shows the
        // register error dialog.
        if (results != null && ("ok".equals(results.error) || "exist".equals(results.error))) {
          logSignUpEvent(type);
          // These saved credentials are what SignInTask later reads via loadAuthInfo, so they must
          // be stored before showLoginStage runs.
          AuthManager.getInstance().saveAuthInfo(LaunchScreenActivity.this, accountInfo.userId, accountInfo.userPass, type);
          Toast.makeText(LaunchScreenActivity.this, R.string.str_popup_user_register_success, Toast.LENGTH_SHORT).show();
          // The one-second delay leaves the success toast on screen before switching to stage 2
          // and signing in.
          handler.postDelayed(new Runnable() {
            @Override
            public void run() {
              showLoginStage();
            }
          }, 1000);
        } else {
          showMessageDialog(R.string.str_popup_user_register_err);
        }
      }
    });
    registerTask.execute(new Void[0]);
  }

  /**
   * Maps the credential type to a method name for the analytics event; unmatched types such as
   * ANONYMOUS log "sign_up_finished_unknown". Failures while logging are ignored.
   */
  private void logSignUpEvent(final int type) {
    try {
      String method = "unknown";
      switch (type) {
        case AuthManager.Credentials.FACEBOOK:
          method = "facebook";
          break;
        case AuthManager.Credentials.KAKAOTALK:
          method = "kakao";
          break;
        case AuthManager.Credentials.GOOGLE:
          method = "google";
          break;
        case AuthManager.Credentials.EMAIL:
          method = "email";
          break;
      }

      Bundle params = new Bundle();
      params.putString("sign_up_method", method);
      logEvent("sign_up_finished_" + method, params);
    } catch (Exception ignore) {
    }
  }

  // True when notifications may be posted (before Android 13 they need no permission) or a
  // rationale should be shown.
  private boolean canPostNotifications() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
        || ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
      // You can use the API that requires the permission.
      return true;
    } else if (ActivityCompat.shouldShowRequestPermissionRationale(this,
        Manifest.permission.POST_NOTIFICATIONS)) {
      return true;
    }
    return false;
  }

  @Override
  public void onActivityResult(int reqCode, int resultCode, Intent data) {
    Log.i("LaunchScreenActivity", "reqCode = " + reqCode + ", resultCode = " + resultCode);

    // Handled before the resultCode check, so a cancelled Google sign-in still reaches
    // handleGoogleSignIn and shows its error dialog.
    if (reqCode == 2001) {
      Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
      handleGoogleSignIn(task);
    }
    // Facebook login results are delivered through the callback manager registered in
    // setupFacebookLogin.
    if (callbackManager != null) {
      callbackManager.onActivityResult(reqCode, resultCode, data);
    }

    if (resultCode != RESULT_OK) {
      super.onActivityResult(reqCode, resultCode, data);
      return;
    }


    // Email login counts only with RESULT_OK. The returned ID and PASS extras are stored as EMAIL
    // credentials, then showLoginStage signs in with them; when data is null nothing is stored,
    // but sign-in is still attempted.
    if (reqCode == 2000) {

      if (data != null) {

        String id = data.getStringExtra("ID");
        String pass = data.getStringExtra("PASS");
        AuthManager.getInstance().saveAuthInfoOnce(this, id, pass, AuthManager.Credentials.EMAIL);
      }
      showLoginStage();
    }

    super.onActivityResult(reqCode, resultCode, data);
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.facebook_cont) {
      loginWithFacebook();
    } else if (v.getId() == R.id.kakao_cont) {
      loginWithKakao();
    } else if (v.getId() == R.id.google_cont) {
      loginWithGoogle();
    } else if (v.getId() == R.id.nologin_cont) {
      loginAsGuest();
    } else if (v.getId() == R.id.email_cont) {
      Intent intent = new Intent(this, EmailLoginActivity.class);
      startActivityForResult(intent, 2000);
    }

  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // On Lollipop and later the layout extends under a transparent status bar.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
      getWindow().getDecorView().setSystemUiVisibility(
          View.SYSTEM_UI_FLAG_LAYOUT_STABLE
              | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
      );
      getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    setContentView(R.layout.activity_launch_screen);
    headerImage = (AspectRatioImageView)findViewById(R.id.header_image);
    // The aspect ratio is fixed at 720 by 1234. The image starts 750dp above its place and the
    // login group 110dp up, and both are brought back in playIntroAnimation.
    headerImage.setImageSizeForAspectRatio(720, 1234);
    headerImage.setTranslationY(-AppUtils.convertDpToPixel(750, this));
    stage1View = findViewById(R.id.stage1);
    stage2View = findViewById(R.id.stage2);
    loginGroup = (ViewGroup)findViewById(R.id.login_group);
    loginGroup.setTranslationY(-AppUtils.convertDpToPixel(110, this));
    titleView = findViewById(R.id.title);
    bottomImage = (ImageView)findViewById(R.id.bottom);
    facebookButton = findViewById(R.id.facebook_cont);
    kakaoButton = findViewById(R.id.kakao_cont);
    googleButton = findViewById(R.id.google_cont);
    emailButton = findViewById(R.id.email_cont);
    nologinButton = findViewById(R.id.nologin_cont);

    facebookButton.setVisibility(View.GONE);
    kakaoButton.setVisibility(View.GONE);
    googleButton.setVisibility(View.GONE);

    facebookButton.setOnClickListener(this);
    kakaoButton.setOnClickListener(this);
    googleButton.setOnClickListener(this);
    emailButton.setOnClickListener(this);
    nologinButton.setOnClickListener(this);

    privacyAccessText = (TextView)findViewById(R.id.privacy_access);
    privacyAccessText.setAlpha(1.0f);
    privacyAccessText.setLinksClickable(true);
    privacyAccessText.setLinkTextColor(getResources().getColor(R.color.white));

    Resources resources = getResources();
    // Both policy phrases link to the same privacy URL.
    AppUtils.addLink(privacyAccessText, resources.getString(R.string.str_private_access_policy_sub0), PrefSettings.PRIVACY_URL(LaunchScreenActivity.this));
    AppUtils.addLink(privacyAccessText, resources.getString(R.string.str_private_access_policy_sub1), PrefSettings.PRIVACY_URL(LaunchScreenActivity.this));

    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    // The version check runs asynchronously, so the steps below complete first and the startup
    // flow continues from VersionCheckTask.onPostExecute.
    new VersionCheckTask().execute();
    // The social buttons hidden above become visible here, and their SDK clients are set up before
    // any click can reach them.
    showLoginButtons();
    initBilling();
    logScreenView();

  }

  private void logScreenView() {
    sendScreenLogForGA(LaunchScreenActivity.class.getSimpleName());
  }

  /**
   * The token tracker only logs changes and starts tracking when the Facebook button is tapped.
   * The callback manager must exist before login, since onActivityResult forwards results to it.
   */
  private void setupFacebookLogin() {
    accessTokenTracker = new AccessTokenTracker() {
      @Override
      protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken,
                                                 AccessToken currentAccessToken) {
        Log.i("LaunchScreenActivity", "onCurrentAccessTokenChanged");
      }
    };

    loginManager = LoginManager.getInstance();

    callbackManager = CallbackManager.Factory.create();
    com.facebook.login.LoginManager.getInstance().registerCallback(callbackManager,
        new FacebookCallback<LoginResult>() {
          @Override
          public void onCancel() {
            Log.i("LaunchScreenActivity", "facebook login onCancel");
            hideProgressDialog();
          }

          @Override
          public void onError(FacebookException error) {
            Log.i("LaunchScreenActivity", "facebook login onError");
            hideProgressDialog();
            showMessageDialog(R.string.str_popup_user_register_err);
          }

          @Override
          public void onSuccess(LoginResult loginResult) {
            Log.i("LaunchScreenActivity", "facebook login onSuccess " + loginResult.toString());
            handleFacebookResult(loginResult);
          }
        });

  }

  /**
   * Called from showLoginButtons; googleSignInClient must be set before loginWithGoogle asks it
   * for a sign-in intent.
   */
  private void setupGoogleSignIn() {
    // Configure sign-in to request the user's ID, email address, and basic
    // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
    GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
        .requestEmail()
        .build();

    // Build a GoogleSignInClient with the options specified by gso.
    googleSignInClient = GoogleSignIn.getClient(this, gso);
  }

  /**
   * Kakao needs no client setup here; loginWithKakao calls the SDK singletons directly.
   */
  private void setupKakaoLogin() {

  }

  /**
   * Each button is made visible and its provider set up.
   */
  private void showLoginButtons() {
    facebookButton.setVisibility(View.VISIBLE);
    setupFacebookLogin();
    googleButton.setVisibility(View.VISIBLE);
    setupGoogleSignIn();
    kakaoButton.setVisibility(View.VISIBLE);
    setupKakaoLogin();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  /**
   * Code 1234 matches requestNotificationPermission. An empty grantResults, as on a cancelled
   * request, counts as denied. The answer is saved as pref_notification, and the screen moves on
   * either way.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode,
                                         String permissions[], int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    switch (requestCode) {
      case 1234: {
        if (grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("pref_notification", true).apply();
          Toast.makeText(this, R.string.str_noti_perm_granted, Toast.LENGTH_LONG).show();
        } else {
          PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("pref_notification", false).apply();
          Toast.makeText(this, R.string.str_noti_perm_not_granted, Toast.LENGTH_LONG).show();
        }
        goToNextScreen();
        return;
      }
    }
  }

  private void requestNotificationPermission() {
    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS},
        1234);
  }

  /**
   * Dismissing the dialog closes the activity, so startup does not continue without a version
   * answer.
   */
  private void showApiVersionError() {
    getDialogManager().confirm(LaunchScreenActivity.this, R.string.str_popup_err_get_apiversion, -1, R.string.str_ok, -1, null, new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        finish();
      }
    });

  }

  /**
   * Dismissing opens the app's store listing through the market scheme and closes this screen.
   */
  private void showUpdateRequiredDialog() {
    getDialogManager().confirm(this, R.string.str_popup_err_update_required, -1, R.string.str_ok, -1, null, new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.zensatia.wenconv"));
        startActivity(goToMarket);
        finish();
      }

    });
  }

  /**
   * Switches from stage 1 to stage 2 and starts SignInTask; reached after the startup delay and
   * after each successful registration or email login.
   */
  private void showLoginStage() {
    stage1View.setVisibility(View.GONE);
    stage2View.setVisibility(View.VISIBLE);
    playBrandAnimation();

    new SignInTask(this).execute();
  }

  private void loginAsGuest() {
    showProgress();
    loginAnonymously();
  }

  /**
   * Any existing Facebook session is logged out before asking for email, public_profile and
   * user_friends; the result returns via onActivityResult to callbackManager.
   */
  private void loginWithFacebook() {
    showProgress();
    accessTokenTracker.startTracking();
    loginManager.logOut();
    loginManager.logInWithReadPermissions(LaunchScreenActivity.this, Arrays.asList("email", "public_profile", "user_friends"));
  }

  private void loginWithGoogle() {
    showProgress();
    Intent signInIntent = googleSignInClient.getSignInIntent();
    startActivityForResult(signInIntent, 2001);
  }

  /**
   * Uses the KakaoTalk app when it can log in, otherwise the Kakao account login; both report to
   * kakaoLoginCallback.
   */
  private void loginWithKakao() {
    if (LoginClient.getInstance().isKakaoTalkLoginAvailable(LaunchScreenActivity.this)) {
      LoginClient.getInstance().loginWithKakaoTalk(LaunchScreenActivity.this, kakaoLoginCallback);
    } else {
      LoginClient.getInstance().loginWithKakaoAccount(LaunchScreenActivity.this, kakaoLoginCallback);
    }
  }

  /**
   * Drawable a plays eight brand frames once at 100 ms each, 800 ms in total. The runnable posted
   * for that same 800 ms then swaps in b, which loops frames 07, 06, 07, 08 because it is not
   * one-shot.
   */
  private void playBrandAnimation() {
    Resources resources = getResources();
    final AnimationDrawable a = new AnimationDrawable();
    final AnimationDrawable b = new AnimationDrawable();

    bottomImage.setImageDrawable(a);

    a.addFrame(resources.getDrawable(R.drawable.img_brand_01), 100);
    a.addFrame(resources.getDrawable(R.drawable.img_brand_02), 100);
    a.addFrame(resources.getDrawable(R.drawable.img_brand_03), 100);
    a.addFrame(resources.getDrawable(R.drawable.img_brand_04), 100);
    a.addFrame(resources.getDrawable(R.drawable.img_brand_05), 100);
    a.addFrame(resources.getDrawable(R.drawable.img_brand_06), 100);
    a.addFrame(resources.getDrawable(R.drawable.img_brand_07), 100);
    a.addFrame(resources.getDrawable(R.drawable.img_brand_08), 100);
    a.setOneShot(true);

    b.addFrame(resources.getDrawable(R.drawable.img_brand_07), 100);
    b.addFrame(resources.getDrawable(R.drawable.img_brand_06), 100);
    b.addFrame(resources.getDrawable(R.drawable.img_brand_07), 100);
    b.addFrame(resources.getDrawable(R.drawable.img_brand_08), 100);

    a.start();

    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        bottomImage.setImageDrawable(b);
        b.start();
      }
    }, 800);

  }

  /**
   * 자동로그인,SessionInfo 로드
   */
  private class SignInTask extends AsyncTask {
    /**
     * Set on the background thread on failure and read in onPostExecute; a non-null value means
     * sign-in failed.
     */
    private String errorMessage;
    private Context context;
    /**
     * Loaded in onPreExecute on the UI thread. Null means nothing is stored, and doInBackground
     * then skips login.
     */
    private AuthManager.Credentials authInfo;

    SignInTask(Context context) {
      this.context = context;
    }

    @Override
    protected Object doInBackground(Object[] params) {

      // With nothing stored the task ends at once, and onPostExecute finds no error and goes on to
      // the isAuthenticated check.
      if (authInfo == null) {
        return null;
      }

      loginAndLoadSession();

      // The one-second pause happens only after a login attempt.
      try {
        Thread.sleep(1000);
      } catch (InterruptedException e) {
      }

      return null;
    }

    @Override
    protected void onPostExecute(Object result) {
      super.onPostExecute(result);

      hideMProgressDialog();

      // A failed sign-in shows the error and falls back to the login buttons instead of
      // proceeding.
      if (errorMessage != null) {
        showTitledDialog(R.string.title_login_err, R.string.message_login_err);
        playIntroAnimation();

        return;
      }

      // Session state is synced before isAuthenticated decides between going on and showing the
      // login buttons.
      SessionState.getInstance().sync();

      if (AuthManager.getInstance().isAuthenticated()) {
        checkPermissionsAndProceed();
      } else {
        playIntroAnimation();
      }
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      showMProgressDialog("Sign In...");
      authInfo = AuthManager.getInstance().loadAuthInfo(context);
    }

    /**
     * A thrown login stops before session info is loaded; a login that succeeds but cannot load
     * session info still fails, with "Invalid SessionInfo".
     */
    void loginAndLoadSession() {
      try {
        AuthManager.getInstance().login(authInfo);
      } catch (Exception e) {
        e.printStackTrace();
        // Never null, so an exception without a message still counts as a failed sign-in.
        errorMessage = e.toString();
        return;
      }
      if (!SessionState.getInstance().loadSessionInfo(LaunchScreenActivity.this)) {
        errorMessage = "Invalid SessionInfo";
      }

    }
  }

  /**
   * Proceeds when notifications can already be posted or the NOTIFICATION setting is off.
   * Otherwise it asks for the permission, and onRequestPermissionsResult continues to the next
   * screen.
   */
  private void checkPermissionsAndProceed() {
    if (canPostNotifications() || !PrefSettings.NOTIFICATION) {
      goToNextScreen();
      return;
    }

    requestNotificationPermission();
  }

  /**
   * Guest account derived from the device id: "a1b2c3d4" gives nickname "A1B2C", user id
   * "__anonymous__:a1b2c3d4" and the id's MD5 as password. The substring call needs at least five
   * characters.
   */
  private void loginAnonymously() {
    final String deviceId = AppController.getAppDeviceId();
    Account accountInfo = new Account();
    accountInfo.nickName = deviceId.substring(0,5).toUpperCase();
    accountInfo.userId = "__anonymous__:" + deviceId;
    accountInfo.userPass = AppUtils.md5sum(deviceId);
    accountInfo.createdFrom = "anonymous";

    registerAccount(accountInfo, AuthManager.Credentials.ANONYMOUS);
  }

  /**
   * Outcome of the version check; ERROR_OK continues startup, and the other two end in a dialog
   * that closes the activity.
   */
  private enum VersionStatus {
    ERROR_OK,
    UPDATE_REQUIRED,
    ERROR_OCCURED
  }

  private class VersionCheckTask extends AsyncTask {
    private VersionStatus versionStatus = VersionStatus.ERROR_OK;

    @Override
    protected Object doInBackground(Object[] params) {
      try {
        VersionService ds = VersionService.getInstance();

        // Any server version above 1 requires an update, e.g. 2 gives UPDATE_REQUIRED while 1
        // keeps ERROR_OK.
        if (ds.getVersion().version > 1) {
          versionStatus = VersionStatus.UPDATE_REQUIRED;
        }
      } catch (Exception e) {
        // Any failure reaching the version service, including a null response, ends in
        // ERROR_OCCURED.
        versionStatus = VersionStatus.ERROR_OCCURED;
      }
      return null;
    }

    @Override
    protected void onPostExecute(Object result) {
      super.onPostExecute(result);
      switch (versionStatus) {
        case ERROR_OK:
          // 다음스테이지
          new DelayedStartTask().execute();
          break;
        case UPDATE_REQUIRED:
          showUpdateRequiredDialog();
          break;
        case ERROR_OCCURED:
          showApiVersionError();
          break;
      }

    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }
  }

  /**
   * Holds the launch screen one second in the background before showLoginStage runs on the UI
   * thread.
   */
  private class DelayedStartTask extends AsyncTask {
    @Override
    protected Object doInBackground(Object[] params) {
      try {
        Thread.sleep(1000);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }

      return null;
    }

    @Override
    protected void onPostExecute(Object result) {
      super.onPostExecute(result);
      showLoginStage();
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }
  }

  /**
   * INTRO_SHOWN sends the first start that gets here to IntroActivity and marks it shown; later
   * starts go straight to MainActivity. This activity finishes either way.
   */
  private void goToNextScreen() {
    if (AppUtils.readSharedSetting(this, "INTRO_SHOWN", false)) {
      Intent intent = new Intent(LaunchScreenActivity.this, MainActivity.class);
      startActivity(intent);
    } else {
      Intent intent = new Intent(LaunchScreenActivity.this, IntroActivity.class);
      startActivity(intent);
      AppUtils.saveSharedSetting(LaunchScreenActivity.this, "INTRO_SHOWN", true);
    }

    finish();
  }

  /**
   * Timeline in ms from the call: the title slides up 800dp from 800 to 1500, the privacy text
   * fades in from 1200, and the buttons pop in at 1300, 1500, 1700, 1900 and 2400 for 200 each.
   * From 2700 to 3400 the bottom image drops 150dp while the header and login group slide back
   * into place.
   */
  private void playIntroAnimation() {
    loginGroup.setVisibility(View.VISIBLE);

    TranslateAnimation a0 = new TranslateAnimation(0, 0,
        0, -AppUtils.convertDpToPixel(800, this));

    a0.setStartOffset(800);
    a0.setDuration(700);
    a0.setFillAfter(true);

    titleView.startAnimation(a0);

    AlphaAnimation a1 = new AlphaAnimation(0.0f, 1.0f);
    a1.setStartOffset(1200);
    a1.setDuration(500);
    a1.setFillAfter(true);
    privacyAccessText.startAnimation(a1);

    animateScaleIn(facebookButton, 1300, 200);
    animateScaleIn(kakaoButton, 1500, 200);
    animateScaleIn(googleButton, 1700, 200);
    animateScaleIn(emailButton, 1900, 200);
    animateScaleIn(nologinButton, 2400, 200);

    TranslateAnimation a3 = new TranslateAnimation(0, 0,
        0, AppUtils.convertDpToPixel(150, this));
    a3.setStartOffset(2700);
    a3.setDuration(700);
    a3.setFillAfter(true);

    bottomImage.startAnimation(a3);

    // The header moves from -750 to 0 pixels. The login group animates from its current offset,
    // set to -110dp in onCreate, to 0.
    ObjectAnimator animation = ObjectAnimator.ofFloat(headerImage, "translationY", -750, 0);
    animation.setStartDelay(2700);
    animation.setDuration(700);
    animation.start();

    ObjectAnimator animation1 = ObjectAnimator.ofFloat(loginGroup, "translationY", 0);
    animation1.setStartDelay(2700);
    animation1.setDuration(700);
    animation1.start();

  }
}
