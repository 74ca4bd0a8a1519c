/*
 * Runs an email-and-password sign-in screen. Focus changes validate or reset each field, and every
 * text change enables or dims the OK control. Tapping OK starts a background login whose result
 * either saves the credentials and finishes with RESULT_OK or shows an error dialog. The
 * registration link, or an intent carrying the same target string given to AppUtils.addLink, opens
 * RegisterEmailAccountActivity under request code 2001. A RESULT_OK coming back under that code
 * also closes this screen with RESULT_OK. The handlers read the view fields that onCreate's init
 * calls fill, so those calls must run first.
 */
package com.zensatia.wenconv.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import app.util.AppUtils;

import com.zensatia.wenconv.R;
import com.zensatia.wenconv.service.AuthManager;

public class EmailLoginActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener, TextView.OnEditorActionListener, TextWatcher {

    private Toolbar toolbar;
    private View backButton;
    private TextView titleText;
    private ViewGroup emailContainer;
    private ViewGroup passwordContainer;
    private EditText emailInput;
    private EditText passwordInput;
    private View emailCheck;
    private View passwordCheck;
    private View okContainer;
    private ImageView okImage;
    private TextView emailError;
    private TextView passwordError;
    private TextView registerLink;
    private TextView okButton;


    /**
     * Non-OK results go to the base class. An OK result under 2001, the code used to launch
     * registration, finishes this screen with RESULT_OK, passing that success on to this screen's
     * caller. OK results under any other code are neither passed on nor handled.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("EmailLoginActivity", "reqCode = " + requestCode + ", resultCode = " + resultCode);
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        if (requestCode == 2001) {
            setResult(RESULT_OK);
            finish();
        }
    }


    /**
     * Catches intents whose data string equals the link target that initRegisterLink hands to
     * AppUtils.addLink. Each is replaced by an explicit intent started for a result under 2001, so
     * onActivityResult sees the outcome. A null data string just fails the equals check, and every
     * other intent passes through unchanged.
     */
    @Override
    public void startActivity(Intent intent) {
        if ("com.zensatia.wenconv.activity.RegisterEmailActivity".equals(intent.getDataString())) {
            // 이메일 회원 가입 활동을 실행한다.
            Intent newIntent = new Intent(this, RegisterEmailAccountActivity.class);
            startActivityForResult(newIntent, 2001);
        }
        else {
            super.startActivity(intent);
        }
    }


    /**
     * Runs on the UI thread from onPostExecute. On errCode 0, info is the task's non-null
     * credentials; their id, pass and type are stored through AuthManager before finishing with
     * RESULT_OK. Any other code keeps the screen open and shows the login error dialog.
     */
    private void onLoginResult(int errCode, AuthManager.Credentials info) {
        if (errCode == 0) {
            AuthManager.getInstance().saveAuthInfo(this, info.id, info.pass, info.type);
            setResult(RESULT_OK);
            finish();
            return;
        }

        showTitledDialog(R.string.title_login_err, R.string.message_login_err);
    }


    /**
     * Carries one login attempt off the UI thread. The constructor builds the Credentials,
     * doInBackground calls AuthManager.login, and onPostExecute reports the outcome. An AsyncTask
     * instance can execute only once, so onClick creates a new one for each submit.
     */
    private class LoginTask extends AsyncTask {
        private AuthManager.Credentials loginInfo;
        private String errorMessage;

        LoginTask(Context context, String email, String pass, int type) {
            // Credentials is an inner class of AuthManager, so it is created from the singleton
            // instance with the qualified new syntax.
            loginInfo = AuthManager.getInstance().new Credentials(email, pass, type);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        private void loginInBackground() {
            try {
                // 로그인 시도
                AuthManager.getInstance().login(loginInfo);
            }
            catch (Exception e) {
                e.printStackTrace();
                // Never null, so an exception without a message still counts as a failed login.
                errorMessage = e.toString();
            }
        }


        @Override
        protected Object doInBackground(Object[] params) {
            if (loginInfo == null) {
                return null;
            }

            loginInBackground();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Success is judged only by whether loginInBackground caught an exception, and nothing
            // returned by AuthManager.login is examined. On failure it passes -1 and null
            // credentials, which onLoginResult does not read in that branch.
            onLoginResult((errorMessage != null)?-1:0, (errorMessage != null)?null:loginInfo);
        }
    }


    /**
     * Sets the enabled look (white image, accent text) or the disabled look (translucent image,
     * white text) from isFormValid. Only the enabled branch can move focus, and only when focus is
     * true. Text changes pass false, so typing never pulls focus away from the field.
     */
    private void updateOkButton(boolean focus) {
        if (isFormValid()) {
            okImage.setImageResource(R.color.white);
            okContainer.setEnabled(true);
            okButton.setTextColor(getResources().getColor(R.color.colorAccent));
            if (focus) {
                okButton.requestFocus();
            }
        }
        else {
            okImage.setImageResource(R.color.white_trans90);
            okContainer.setEnabled(false);
            okButton.setTextColor(getResources().getColor(R.color.white));
        }
    }


    /**
     * Called when the email field loses focus. An empty field gets no error and no check mark. An
     * invalid address shows the error text and dims OK. A valid one tints the underline
     * transparent, shows the check mark and clears the error.
     */
    private void validateEmail() {
        if (emailInput.getText().toString().length() <= 0) {
            return;
        }

        if (!isEmailValid()) {
            // 이메일 형식 틀림
            emailError.setText(R.string.str_err_email);
            updateOkButton(false);
            return;
        }

        ColorStateList color = ColorStateList.valueOf(getResources().getColor(R.color.transparent));
        ViewCompat.setBackgroundTintList(emailInput, color);
        emailCheck.setVisibility(View.VISIBLE);
        emailError.setText("");
    }

    /**
     * Same three cases as validateEmail, using the length rule of isPasswordValid: "abc" (3 chars)
     * shows the too-short error, while "abcd" passes. After a pass, focusOkButton moves focus to
     * OK only if the email is valid too.
     */
    private void validatePassword() {
        if (passwordInput.getText().toString().length() <= 0) {
            return;
        }

        if (!isPasswordValid()) {
            // 비밀번호 너무 짧음.
            passwordError.setText(R.string.str_err_password_too_short);
            updateOkButton(false);
            return;
        }

        ColorStateList color = ColorStateList.valueOf(getResources().getColor(R.color.transparent));
        ViewCompat.setBackgroundTintList(passwordInput, color);
        passwordCheck.setVisibility(View.VISIBLE);
        passwordError.setText("");

        focusOkButton();
    }


    /**
     * Runs when the field gains focus: restores the white underline tint and hides the check mark.
     * The error text stays until the next validation replaces or clears it.
     */
    private void clearEmailError() {
        ColorStateList color = ColorStateList.valueOf(getResources().getColor(R.color.white));
        ViewCompat.setBackgroundTintList(emailInput, color);
        emailCheck.setVisibility(View.GONE);
    }

    /**
     * Password counterpart of clearEmailError, with the same effect on that field's tint and check
     * mark.
     */
    private void clearPasswordError() {
        ColorStateList color = ColorStateList.valueOf(getResources().getColor(R.color.white));
        ViewCompat.setBackgroundTintList(passwordInput, color);
        passwordCheck.setVisibility(View.GONE);
    }


    private void logScreen() {
        sendScreenLogForGA("EmailLoginActivity");
    }


    /**
     * Both fields come from containers with the same inner ids (input, check, error), so each view
     * is looked up inside its own container. Both fields get focus and text listeners pointing at
     * this activity; only the password field gets the editor-action listener.
     */
    private void initInputs() {
        emailContainer = (ViewGroup) findViewById(R.id.email_input_cont);
        passwordContainer = (ViewGroup) findViewById(R.id.pass_input_cont);

        emailInput = (EditText) emailContainer.findViewById(R.id.input);
        emailCheck = emailContainer.findViewById(R.id.check);
        emailError = (TextView) emailContainer.findViewById(R.id.error);

        passwordInput = (EditText) passwordContainer.findViewById(R.id.input);
        passwordCheck = passwordContainer.findViewById(R.id.check);
        passwordError = (TextView) passwordContainer.findViewById(R.id.error);

        emailInput.setHint(R.string.emailInputHint);
        emailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        passwordInput.setHint(R.string.passwordInputHint);
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // A password input type also sets a monospace font; the field keeps the default one.
        passwordInput.setTypeface(Typeface.DEFAULT);
        // Set after setInputType, which installs its own masking, so this replacement is the one
        // that stays.
        passwordInput.setTransformationMethod(new PasswordMaskTransformation());

        emailInput.setOnFocusChangeListener(this);
        emailInput.addTextChangedListener(this);
        passwordInput.setOnFocusChangeListener(this);
        passwordInput.setOnEditorActionListener(this);
        passwordInput.addTextChangedListener(this);

        okContainer = findViewById(R.id.ok_cont);
        okButton = (TextView) findViewById(R.id.ok_btn);
        okContainer.setOnClickListener(this);
        okImage = (ImageView) findViewById(R.id.ok_image);

        // The fields are still empty here in onCreate, so the form is invalid and this only draws
        // the disabled state; the focus flag has no effect.
        updateOkButton(true);
    }


    /**
     * Joins the prefix and registration text with a space. AppUtils.addLink then links the part
     * matching str_register_pat to the target string that startActivity intercepts. The click
     * listener also lets onClick's register branch open registration when a selection exists.
     */
    private void initRegisterLink() {
        registerLink = (TextView) findViewById(R.id.register);

        Resources r = getResources();
        String prefix = r.getString(R.string.str_register_prefix);
        String registration = r.getString(R.string.str_register);
        String pattern = r.getString(R.string.str_register_pat);

        registerLink.setText(prefix + " " + registration);
        registerLink.setLinkTextColor(r.getColor(R.color.white));

        registerLink.setLinksClickable(true);
        registerLink.setOnClickListener(this);

        AppUtils.addLink(registerLink, pattern, "com.zensatia.wenconv.activity.RegisterEmailActivity");
    }


    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        backButton = toolbar.findViewById(R.id.back_main);
        titleText = (TextView) toolbar.findViewById(R.id.title);

        titleText.setText(getResources().getString(R.string.title_activity_login));
        backButton.setOnClickListener(this);

        setSupportActionBar(toolbar);
    }


    private boolean isFormValid() {
        return isPasswordValid() && isEmailValid();
    }

    /**
     * Unlike updateOkButton, this does nothing when the form is invalid, and it focuses the
     * container rather than the text view.
     */
    private void focusOkButton() {
        if (isFormValid()) {
            okImage.setImageResource(R.color.white);
            okContainer.setEnabled(true);
            okButton.setTextColor(getResources().getColor(R.color.colorAccent));
            okContainer.requestFocus();
        }
    }

    private boolean isEmailValid() {
        return AppUtils.isValidEmail(emailInput.getText().toString());
    }

    /**
     * Only length is checked: any four or more characters pass.
     */
    private boolean isPasswordValid() {
        if (passwordInput.getText().toString().length() >= 4) {
            return true;
        }
        return false;
    }



    // Listener Overrides


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_login);

        initToolbar();
        initInputs();
        initRegisterLink();
        logScreen();

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }



    /**
     * Gaining focus only resets a field's visuals, and losing it runs that field's validation, so
     * errors show when the user leaves a field, not while typing.
     */
    @Override
    public void onFocusChange(View view, boolean focus) {
        if (focus) {
            // Focus gained.
            if (view == emailInput) {
                clearEmailError();
            }
            else if (view == passwordInput) {
                clearPasswordError();
            }
        }
        else {
            // Focus lost
            if (view == emailInput) {
                validateEmail();
            }
            else if (view == passwordInput) {
                validatePassword();
            }
        }
    }

    /**
     * Hides the keyboard and validates on any of the four listed IME actions. It returns true to
     * consume the action, so the IME's default handling does not run; other actions return false.
     */
    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {

        if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                actionId == EditorInfo.IME_ACTION_DONE ||
                actionId == EditorInfo.IME_ACTION_GO ||
                actionId == EditorInfo.IME_ACTION_NEXT) {
            setKeyboardVisible(passwordInput, false);
            validatePassword();
            return true;
        }

        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * Fires for both fields on every edit, keeping the OK control in step with the current text
     * without moving focus.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        updateOkButton(false);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back_main) {
            setResult(RESULT_CANCELED);
            finish();
        }
        else if (view.getId() == R.id.ok_cont) {
            // A click can still arrive while the form is invalid, so the disabled look is
            // reapplied and nothing is submitted.
            if (!isFormValid()) {
                okContainer.setEnabled(false);
                okButton.setTextColor(getResources().getColor(R.color.white));
                okImage.setImageResource(R.color.white_trans90);
                return;
            }

            String email = emailInput.getText().toString();
            // Only the AppUtils.md5sum digest of the password goes to LoginTask and is later
            // stored by onLoginResult; the raw text is not passed on.
            String password = AppUtils.md5sum(passwordInput.getText().toString());
            new LoginTask(this, email, password, AuthManager.Credentials.EMAIL).execute();
        }
        else if (view.getId() == R.id.register) {
            final int startAt = registerLink.getSelectionStart();
            final int endAt = registerLink.getSelectionEnd();
            Log.i("EmailLoginActivity", "selection start = " + startAt + ", end = " + endAt);

            // TextView reports -1 for both ends when it has no selection, so a tap outside any
            // selection does not navigate.
            if (startAt >= 0 && endAt >= 0) {
                Intent intent = new Intent(this, RegisterEmailAccountActivity.class);
                startActivityForResult(intent, 2001);
            }
        }

    }
}
