/*
 * Checks the app's start and sign-in paths against the test server: the update prompt, guest
 * sign-in, the notification permission request, saved credentials, Facebook, Kakao and Google
 * accounts, email login and email registration, and the popup shown when another device takes the
 * account. Activities are built one at a time, so the helpers carry intents between them.
 * startedForResult takes the request an activity started, returnResult feeds a finished activity's
 * result back to its starter, and nextScreen waits for the screen the launch screen opens.
 * dialogTitled waits for a dialog by its title resource, and input, error and keyboardType read
 * the login and register form fields.
 */
package com.zensatia.wenconv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.kakao.sdk.user.UserApiClient;
import com.kakao.sdk.user.model.Profile;
import com.kakao.sdk.user.model.User;
import com.zensatia.wenconv.activity.EmailLoginActivity;
import com.zensatia.wenconv.activity.IntroActivity;
import com.zensatia.wenconv.activity.LaunchScreenActivity;
import com.zensatia.wenconv.activity.MainActivity;
import com.zensatia.wenconv.activity.RegisterEmailAccountActivity;
import com.zensatia.wenconv.context.AppController;
import com.zensatia.wenconv.context.SessionState;
import com.zensatia.wenconv.service.AuthManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.util.AppUtils;

/**
 * ServerTest gives each test a new server and resets the AuthManager and SessionState singletons,
 * so no sign-in carries over from one test to the next.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends ServerTest {

    private LaunchScreenActivity launch() {
        // Builds and starts a launch screen without waiting; what it does next is awaited by
        // launchToButtons or nextScreen.
        return Robolectric.buildActivity(LaunchScreenActivity.class).setup().get();
    }

    private LaunchScreenActivity launchToButtons() {
        LaunchScreenActivity activity = launch();
        // Waits until login_group is visible, the point from which these tests click its sign-in
        // buttons.
        Waits.until(() -> activity.findViewById(R.id.login_group).getVisibility() == View.VISIBLE);
        return activity;
    }

    /** The intent the activity started for a result (also taken off its plain started list). */
    private Intent startedForResult(Activity activity) {
        // The same intent is first dropped from the plain started list, so a later nextScreen does
        // not return it in place of the screen that follows.
        shadowOf(activity).getNextStartedActivity();
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    private Intent tapEmail(LaunchScreenActivity launch) {
        launch.findViewById(R.id.email_cont).performClick();
        return startedForResult(launch);
    }

    /** Taps the sign-up link in the login screen's text. */
    private Intent tapSignUp(EmailLoginActivity login) {
        TextView link = login.findViewById(R.id.register);
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
        return startedForResult(login);
    }

    /** Hands the finished activity's result back to the activity that started it with request. */
    private void returnResult(Activity from, Activity to, Intent request) {
        // The result code and data are read only once the activity is finishing.
        Waits.until(from::isFinishing);
        // The result is delivered with the same request intent the starter used, so it matches the
        // starter's request.
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** Waits for the showing dialog with this title. */
    private Dialog dialogTitled(int title) {
        // The title is resolved from the application's resources, so a locale set by @Config
        // applies to it too.
        String text = RuntimeEnvironment.getApplication().getString(title);
        Dialog[] found = new Dialog[1];
        Waits.until(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // Dialogs no longer showing are skipped.
                TextView t = d.isShowing() ? d.findViewById(R.id.title) : null;
                // contentEquals compares the title as a CharSequence, so styled text matches as
                // well as plain text.
                if (t != null && text.contentEquals(t.getText())) {
                    found[0] = d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private EditText input(Activity activity, int field) {
        // Each form field is a container whose inner input view is the EditText.
        return activity.findViewById(field).findViewById(R.id.input);
    }

    /** The input type the keyboard is told for the field. */
    private static int keyboardType(EditText field) {
        EditorInfo info = new EditorInfo();
        // onCreateInputConnection fills the EditorInfo with the input type the field reports to a
        // keyboard.
        field.onCreateInputConnection(info);
        return info.inputType;
    }

    private String error(Activity activity, int field) {
        return ((TextView) activity.findViewById(field).findViewById(R.id.error)).getText().toString();
    }

    /** Signs in through a sign-in button of a new launch screen, and returns the next screen. */
    private String signInWith(int button) {
        // Logs out first, so the new launch screen shows its buttons instead of signing in with
        // the account left by the previous call.
        AuthManager.getInstance().logout(RuntimeEnvironment.getApplication());
        LaunchScreenActivity activity = launchToButtons();
        activity.findViewById(button).performClick();
        // Only sign-ins that start an activity for a result get one back, with the started intent
        // itself as RESULT_OK data; the others go straight on to the next screen.
        if (shadowOf(activity).peekNextStartedActivityForResult() != null) {
            Intent signIn = startedForResult(activity);
            shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, signIn);
        }
        return nextScreen(activity).getComponent().getClassName();
    }

    @Test
    public void aNewerServerVersionAsksForAnUpdate() {
        // With the server's version set to 2, the launch screen shows the update-required dialog.
        server.setVersion(2);
        LaunchScreenActivity activity = launch();
        Waits.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.str_popup_err_update_required),
                ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        // Dismissing that dialog finishes the launch screen and starts a VIEW intent.
        dialog.dismiss();
        Waits.until(activity::isFinishing);
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void guestSignInOpensTheIntroOnFirstRunAndMainAfter() {
        LaunchScreenActivity activity = launchToButtons();
        activity.findViewById(R.id.nologin_cont).performClick();
        Intent next = nextScreen(activity);
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
        String devId = AppController.getAppDeviceId();
        // A guest's user id is the anonymous prefix joined to the device id.
        assertEquals("__anonymous__:" + devId, AuthManager.getInstance().me().userId);
        // Three categories are loaded into the session by the time the next screen starts.
        assertEquals(3, SessionState.getInstance().getCategories().size());

        // A second launch after the first run goes to main instead of the intro.
        LaunchScreenActivity again = launch();
        assertEquals(MainActivity.class.getName(), nextScreen(again).getComponent().getClassName());
    }

    @Test
    public void signingInAsksForThePermissionToPostNotifications() {
        // ServerTest grants the notification permission before each test; denying it here makes
        // guest sign-in ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        LaunchScreenActivity activity = launchToButtons();
        activity.findViewById(R.id.nologin_cont).performClick();
        Waits.until(() -> shadowOf(activity).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, asked.requestedPermissions);
        // Granting it in the callback turns pref_notification on, and only then does the intro
        // open.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("pref_notification", false));
        assertEquals(IntroActivity.class.getName(), nextScreen(activity).getComponent().getClassName());
    }

    @Test
    public void savedCredentialsSignStraightIn() {
        Intent next = startSignedIn("member@example.com", AppUtils.md5sum("member-pass"));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The saved member account signs in at level 1.
        assertEquals(1, AuthManager.getInstance().me().level);
    }

    @Test
    public void facebookKakaoAndGoogleAccountsRegisterAndSignIn() {
        // Each set call fixes the account the SDK returns next. The first sign-in of this test
        // goes to the intro, the two later ones go to main.
        LoginManager.setNextAccount("1001", "Kim", "kim@example.org", null);
        assertEquals(IntroActivity.class.getName(), signInWith(R.id.facebook_cont));
        // Facebook and Google ids are the provider prefix joined to the account's email; the Kakao
        // account is checked by its nickname.
        assertEquals("__facebook__:kim@example.org", AuthManager.getInstance().me().userId);

        UserApiClient.setNextUser(new User(77L, new com.kakao.sdk.user.model.Account("park@example.org", true, new Profile("Park", null))));
        assertEquals(MainActivity.class.getName(), signInWith(R.id.kakao_cont));
        assertEquals("Park", AuthManager.getInstance().me().nickName);

        GoogleSignIn.setNextAccount(new GoogleSignInAccount("g-7", "lee@example.org", "Lee", null));
        assertEquals(MainActivity.class.getName(), signInWith(R.id.google_cont));
        assertEquals("__google__:lee@example.org", AuthManager.getInstance().me().userId);
    }

    @Test
    public void aKakaoAccountWithoutAVerifiedEmailIsRefused() {
        // The Kakao account's email flag is false here, against true in the test above. The
        // sign-in is refused with the no-email message, and no credentials are saved.
        UserApiClient.setNextUser(new User(78L, new com.kakao.sdk.user.model.Account("choi@example.org", false, new Profile("Choi", null))));
        LaunchScreenActivity activity = launchToButtons();
        activity.findViewById(R.id.kakao_cont).performClick();
        Dialog dialog = dialogTitled(R.string.title_register_err);
        assertEquals(activity.getString(R.string.message_register_err_kakao_noemail),
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        assertFalse(AuthManager.hasAuthInfo(activity));
    }

    @Test
    public void emailLoginReturnsToTheLaunchScreenWhichOpensMain() {
        // Marks the intro as seen, so the email sign-in leads to main and not the intro.
        AppUtils.saveSharedSetting(RuntimeEnvironment.getApplication(), "INTRO_SHOWN", true);
        LaunchScreenActivity launch = launchToButtons();
        Intent request = tapEmail(launch);
        EmailLoginActivity login = Robolectric.buildActivity(EmailLoginActivity.class, request).setup().get();
        input(login, R.id.email_input_cont).setText("member@example.com");
        input(login, R.id.pass_input_cont).setText("member-pass");
        login.findViewById(R.id.ok_cont).performClick();
        // The login screen finishes with its result, and the launch screen receives it before it
        // opens main.
        returnResult(login, launch, request);
        assertEquals(MainActivity.class.getName(), nextScreen(launch).getComponent().getClassName());
        assertEquals("member@example.com", AuthManager.getInstance().me().userId);
    }

    @Test
    public void emailLoginShowsFormErrorsAndRefusesAWrongPassword() {
        LaunchScreenActivity launch = launchToButtons();
        EmailLoginActivity login = Robolectric.buildActivity(EmailLoginActivity.class, tapEmail(launch)).setup().get();
        EditText email = input(login, R.id.email_input_cont);
        EditText pass = input(login, R.id.pass_input_cont);
        // The email field reports an email-address text type, and the password field a password
        // text type.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, keyboardType(email));
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, keyboardType(pass));
        // Focus moves from email to password after the malformed address is entered; the email
        // error is checked right after that move.
        email.requestFocus();
        email.setText("member@");
        pass.requestFocus();
        assertEquals(login.getString(R.string.str_err_email), error(login, R.id.email_input_cont));
        pass.setText("abc");
        // The DONE action shows the too-short error for the three-character password, and with
        // both fields invalid OK stays disabled.
        pass.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(login.getString(R.string.str_err_password_too_short), error(login, R.id.pass_input_cont));
        assertFalse(login.findViewById(R.id.ok_cont).isEnabled());

        email.setText("member@example.com");
        pass.setText("wrong-pass");
        login.findViewById(R.id.ok_cont).performClick();
        // A wrong password brings up the login error dialog and leaves the login screen open.
        dialogTitled(R.string.title_login_err);
        assertFalse(login.isFinishing());
    }

    @Test
    @Config(qualifiers = "ko")
    public void registeringAnEmailAccountPassesTheAgeGateAndSignsIn() {
        AppUtils.saveSharedSetting(RuntimeEnvironment.getApplication(), "INTRO_SHOWN", true);
        LaunchScreenActivity launch = launchToButtons();
        Intent loginRequest = tapEmail(launch);
        EmailLoginActivity login = Robolectric.buildActivity(EmailLoginActivity.class, loginRequest).setup().get();
        Intent request = tapSignUp(login);
        RegisterEmailAccountActivity register = Robolectric.buildActivity(RegisterEmailAccountActivity.class, request).setup().get();

        input(register, R.id.email_input_cont).requestFocus();
        input(register, R.id.email_input_cont).setText("new@example.org");
        input(register, R.id.pass_input_cont).requestFocus();
        input(register, R.id.pass_input_cont).setText("new-pass");
        input(register, R.id.pass_confirm_cont).setText("new-pass");
        // Waits for OK to turn on, since the form's checks can finish after the fields are filled.
        Waits.until(() -> register.findViewById(R.id.ok_cont).isEnabled());
        // This first OK moves the form on to the nickname, sex and birth year fields.
        register.findViewById(R.id.ok_cont).performClick();
        input(register, R.id.nickname_input_cont).setText("Newbie");
        register.findViewById(R.id.sex_select_male).performClick();
        EditText birthYear = input(register, R.id.birthyear_input_cont);
        birthYear.performClick();
        // Picking index 0 fails the age check: the alert is dismissed, the field stays empty and
        // OK stays disabled.
        pickBirthYear(0);
        dialogTitled(R.string.title_agealert_dialog).dismiss();
        assertEquals("", birthYear.getText().toString());
        assertFalse(register.findViewById(R.id.ok_cont).isEnabled());
        birthYear.performClick();
        // Index 20 is a birth year 20 years before the current one, as the last assert checks
        // against Calendar, and it passes the age check.
        pickBirthYear(20);
        register.findViewById(R.id.ok_cont).performClick();
        // Confirming the success dialog finishes the register screen with its result.
        dialogTitled(R.string.str_popup_user_register_success).findViewById(R.id.ok_btn).performClick();

        // Results go back in reverse order of starting, register to login and then login to the
        // launch screen, each with its own request intent.
        returnResult(register, login, request);
        returnResult(login, launch, loginRequest);
        assertEquals(MainActivity.class.getName(), nextScreen(launch).getComponent().getClassName());
        assertEquals("Newbie", AuthManager.getInstance().me().nickName);
        assertEquals(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 20, AuthManager.getInstance().me().birthYear);
    }

    private void pickBirthYear(int index) {
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The click passes no view, and the index serves as both the position and the id.
        picker.getListView().performItemClick(null, index, index);
    }

    @Test
    public void registeringRefusesATakenEmailAndAMismatchedConfirmation() {
        LaunchScreenActivity launch = launchToButtons();
        EmailLoginActivity login = Robolectric.buildActivity(EmailLoginActivity.class, tapEmail(launch)).setup().get();
        RegisterEmailAccountActivity register = Robolectric.buildActivity(RegisterEmailAccountActivity.class, tapSignUp(login)).setup().get();

        input(register, R.id.email_input_cont).requestFocus();
        input(register, R.id.email_input_cont).setText("member@example.com");
        input(register, R.id.pass_input_cont).requestFocus();
        String taken = register.getString(R.string.str_err_email_exist);
        // The taken-email error is waited for, not asserted at once, after focus leaves the email
        // field.
        Waits.until(() -> taken.equals(error(register, R.id.email_input_cont)));
        input(register, R.id.pass_input_cont).setText("new-pass");
        input(register, R.id.pass_confirm_cont).setText("other-pass");
        // The DONE action on the confirmation field shows the mismatch error, and OK stays
        // disabled.
        input(register, R.id.pass_confirm_cont).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(register.getString(R.string.str_err_password_mismatched), error(register, R.id.pass_confirm_cont));
        assertFalse(register.findViewById(R.id.ok_cont).isEnabled());
    }

    @Test
    public void anotherDeviceTakingTheAccountShowsTheMultiLoginPopup() {
        Intent main = startSignedIn("member@example.com", AppUtils.md5sum("member-pass"));
        // The server binds the account to another device and revokes its tokens after the main
        // intent has been made, so the main screen finds the session taken.
        server.bindDevice("member@example.com", "OTHER-DEVICE");
        server.revokeTokens();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // Confirming the multi-login popup returns to the launch screen and removes the saved
        // credentials.
        dialogTitled(R.string.str_popup_multi_login).findViewById(R.id.ok_btn).performClick();
        assertEquals(LaunchScreenActivity.class.getName(), nextScreen(activity).getComponent().getClassName());
        assertFalse(AuthManager.hasAuthInfo(activity));
    }
}
