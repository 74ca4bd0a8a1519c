/*
 * Runs a two-step email sign-up screen. Step one asks for the email, the password and a repeat of
 * the password. Step two asks for a nickname, sex and birth year. Focus, editor, text, check and
 * click events all route to this one instance, which checks each field, tints it, shows its check
 * mark and then calls updateOkButton, which enables OK only when isFormReady passes for the
 * current step. OK on step one slides to step two; OK on step two builds an Account, runs
 * RegisterTask, and on success saves the credentials and finishes with RESULT_OK.
 */
package com.zensatia.wenconv.activity;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import com.zensatia.lib.rest.spec.Account;
import com.zensatia.lib.rest.spec.WResult;
import com.zensatia.wenconv.R;
import com.zensatia.wenconv.pref.PrefSettings;
import com.zensatia.wenconv.service.AuthManager;
import com.zensatia.wenconv.service.RegisterTask;
import com.zensatia.wenconv.service.ResultCallback;
import com.zensatia.wenconv.service.UserIdCheckTask;

import app.ui.dialog.AppDialogs;
import app.util.AppUtils;
import api.error.ApiResult;
import api.error.ApiStatus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the listener for every input and button, so onClick and onFocusChange tell views apart
 * by identity or by id and must be extended when a new view is wired to this.
 */
public class RegisterEmailAccountActivity extends BaseActivity implements
		View.OnClickListener,
		View.OnFocusChangeListener,
		TextView.OnEditorActionListener,
		TextWatcher,
		CompoundButton.OnCheckedChangeListener {

    private Toolbar toolbar;
    private View backButton;
    private TextView titleView;

    /**
     * Step containers that showStage01 and showStage02 slide across the screen; each can be
     * visible during the animation and is set to GONE when its slide-out ends.
     */
    private ViewGroup stage01Cont;
    private ViewGroup stage02Cont;
    
    private ViewGroup emailInputCont;
    private ViewGroup passInputCont;
    private ViewGroup passConfirmCont;
    private ViewGroup nicknameInputCont;
    private ViewGroup sexInputCont;
    private ViewGroup birthYearInputCont;

    private EditText emailInput;
    private EditText passwordInput;
    private EditText passwordConfirmInput;
    private EditText nicknameInput;
    private EditText sexInput;
    private EditText birthYearInput;
    
    /**
     * Check-mark views are shown by the update*State methods when a field passes, and hidden again
     * by hideFieldCheck when the field regains focus.
     */
    private View emailCheck;
    private View passwordCheck;
    private View passwordConfirmCheck;
    private View nicknameCheck;
    private View sexCheck;
    private View birthYearCheck;
    
    private ViewGroup sexSelectCont;
    private Button maleButton;
    private Button femaleButton;

    private TextView emailError;
    private TextView passwordError;
    private TextView passwordConfirmError;

    private TextView okButton;
    private ImageView okImage;
    private View okContainer;

    private TextView privacyAccess;
    private View privacyAccessCont;
    private CompoundButton privacyAgreeCheck;

    private enum Stage {STAGE_01, STAGE_02};

    /**
     * Starts at STAGE_01 and is changed only by showStage02 and showStage01; updateOkButton,
     * onBackPressed and onClick all branch on it.
     */
    private Stage stage = Stage.STAGE_01;

    /**
     * Filled once in onCreate with 100 year strings; the picker's item index is used directly as
     * an index into this list.
     */
    List<String> birthYears = new ArrayList<String>();
    
    /**
     * Step two starts GONE and only appears through showStage02.
     */
    private void bindNicknameAndSexViews() {
        stage02Cont = (ViewGroup)findViewById(R.id.input02_cont);
    	ViewGroup sexInputParentCont = (ViewGroup)findViewById(R.id.sex_input_group);
        stage02Cont.setVisibility(View.GONE);
        nicknameInputCont = (ViewGroup)findViewById(R.id.nickname_input_cont);
        sexInputCont = (ViewGroup)sexInputParentCont.findViewById(R.id.sex_input_cont);
        birthYearInputCont = (ViewGroup)findViewById(R.id.birthyear_input_cont);
        nicknameInput = (EditText)nicknameInputCont.findViewById(R.id.input);
        nicknameCheck = nicknameInputCont.findViewById(R.id.check);
        sexInput = (EditText)sexInputCont.findViewById(R.id.input);
        sexCheck = sexInputCont.findViewById(R.id.check);
        sexSelectCont = (ViewGroup) sexInputParentCont.findViewById(R.id.sex_select_cont);
        maleButton = (Button)sexSelectCont.findViewById(R.id.sex_select_male);
        femaleButton = (Button)sexSelectCont.findViewById(R.id.sex_select_female);
        birthYearInput = (EditText)birthYearInputCont.findViewById(R.id.input);
        birthYearCheck = birthYearInputCont.findViewById(R.id.check);
        
        nicknameInput.setHint(R.string.nickInputHint);
        nicknameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        nicknameInput.setSingleLine(true);
        sexInput.setHint(R.string.sexInputHint);
        // TYPE_NULL stops the soft keyboard from typing here, so sex is only set by selectSex and
        // birth year only by the picker or cleared in code.
        sexInput.setInputType(InputType.TYPE_NULL);
        birthYearInput.setHint(R.string.birthYearInputInt);
        birthYearInput.setInputType(InputType.TYPE_NULL);
        
        nicknameInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        nicknameInput.setOnFocusChangeListener(this);
        nicknameInput.setOnEditorActionListener(this);
        nicknameInput.addTextChangedListener(this);
        sexInput.setOnFocusChangeListener(this);
        sexInput.addTextChangedListener(this);
        // special case for sex input layout.. hmm. It is not readable.. for maintenance.
		sexInput.setVisibility(View.INVISIBLE);
		sexSelectCont.setVisibility(View.VISIBLE);
        birthYearInput.setOnFocusChangeListener(this);
        birthYearInput.addTextChangedListener(this);
        // A click listener is needed as well as the focus listener, because focus change fires
        // only once and a second tap on an already focused field would otherwise not reopen the
        // picker.
        birthYearInput.setOnClickListener(this);
        maleButton.setOnClickListener(this);
        femaleButton.setOnClickListener(this);
    }
    
	private void setupPrivacyNotice() {
        privacyAccessCont = findViewById(R.id.privacy_access_cont);
        privacyAccess = (TextView)findViewById(R.id.privacy_access);
        
		// privacy text..
        String privacyText = getResources().getString(R.string.str_private_access_policy);
        privacyAccess.setText(privacyText);
        privacyAccess.setLinkTextColor( getResources().getColor(R.color.white));
        privacyAccess.setLinksClickable(true);
        // Passes the whole shown text and the privacy URL from PrefSettings to AppUtils.addLink.
        AppUtils.addLink(privacyAccess, privacyAccess.getText().toString(), PrefSettings.PRIVACY_URL(this));
       
        // The notice stays hidden on step one; showStage02 shows it and showStage01 hides it
        // again.
        privacyAccessCont.setVisibility(View.GONE);
        
        if (privacyAgreeCheck != null) {
        	privacyAgreeCheck.setOnCheckedChangeListener(this);
        }
	}
	
	private void setupToolbar() {
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        backButton = toolbar.findViewById(R.id.back_main);
        titleView = (TextView)toolbar.findViewById(R.id.title);

    	// set title
    	titleView.setText(getResources().getString(R.string.title_activity_register));
    	
		// The back view is matched by its id back_main in onClick, where it either returns to step
		// one or cancels the screen.
		backButton.setOnClickListener(this);
        setSupportActionBar(toolbar);
	}
	
	/**
	 * Reads all six fields at once, so it assumes isFormReady(false) already passed, which is the
	 * only way the OK container is enabled on step two.
	 */
	private void submitRegistration() {
    	final Resources res = getResources();
    	final Account account = new Account();
    	account.userId = emailInput.getText().toString();
    	// The email serves as both the user id and the email address.
    	account.userEmail = account.userId;
    	// Only the MD5 hash of the password is sent, and finishWithAccount saves that same hash.
    	account.userPass = AppUtils.md5sum(passwordInput.getText().toString());
    	account.nickName = nicknameInput.getText().toString();
    	// Compares the shown localized text with the str_male string; any other text, including an
    	// empty one, is sent as "female".
    	account.sex =
    			res.getString(R.string.str_male).equals(sexInput.getText().toString()) ? "male" : "female";
		// parseInt throws on text that is not a number; the field only ever holds a year from
		// birthYears or an empty value, and empty fails the isFormReady check.
		account.birthYear = Integer.parseInt(birthYearInput.getText().toString());
		
    	RegisterTask task = new RegisterTask(account, new ResultCallback<WResult>() {
			@Override
			public void onResult(WResult result, ApiResult apiResult) {
				// The progress dialog shown by showProgress is dismissed first on every result,
				// success or failure.
				hideProgressDialog();
				if ( apiResult.getStatus() == ApiStatus.OK )
				{
					// save the user id and password for future auth
					// email register..
					logEvent("sign_up_finished_email", null);
					// Credentials are not saved here; showRegisterSuccess saves them only after
					// the user dismisses the success dialog.
					showRegisterSuccess(account);
				}
				else
				{
					showErrorWithTitle(res.getString(R.string.str_popup_user_register_err),apiResult.getMessage());
				}
			}

			@Override
			public void onMultiLoginError(Exception e) {
				showMultiLoginErrorPopup();
			}
		});
    	// The task runs asynchronously, so showProgress is called right after it starts and the
    	// callback later hides it.
    	task.execute();
    	showProgress();
	}

	private void showOkButtonState() {
		// Passing true moves focus to the OK container when the form is ready, so a finished field
		// hands the user straight to the next action.
		updateOkButton(true);
	}

	private void showOkButtonStateFocused() {
		updateOkButton(true);
	}
	
	/**
	 * Runs only when the default locale language is Korean; empty input is ignored so that a
	 * dismissed picker doesn't raise the alert.
	 */
	private void showAgeAlertIfUnderage() {
		// check birth year
		if (!Locale.getDefault().getLanguage().equals(new Locale("ko").getLanguage())){
			// age check only for the Korean locale..
			return;
		}
		String birthYearString = birthYearInput.getText().toString();
		if (birthYearString.length() <= 0)
		{
			return;
		}
		if ( !isAgeValid() )
		{
			// Clearing the text fires afterTextChanged, which disables OK again before the age
			// alert dialog shows.
			birthYearInput.setText(null);
			new AppDialogs().showError(RegisterEmailAccountActivity.this, R.string.title_agealert_dialog);
		}

	}
	
	/**
	 * In a Korean locale the year must also pass the age check; in any other locale any non-empty
	 * text counts.
	 */
	private boolean isBirthYearEntered()
	{
		String birthYearString = birthYearInput.getText().toString();
		if (Locale.getDefault().getLanguage().equals(new Locale("ko").getLanguage())){
			return isAgeValid();
		}
		// user entered birthyear?
		return birthYearString.length() > 0;
	}
	
	private boolean isEmailValid()
	{
		String email = emailInput.getText().toString();
		return AppUtils.isValidEmail(email);
		
	}
	
	private boolean isNicknameEntered()
	{
		return nicknameInput.getText().length() > 0;
	}
	
	private boolean isPasswordLongEnough()
	{
		String pw = passwordInput.getText().toString();
		// Minimum length is 4 characters; for example "abc" fails and "abcd" passes.
		return pw.length() >= 4;
	}

	private boolean isPasswordMatching()
	{
		String pw = passwordInput.getText().toString();
		String pw2 = passwordConfirmInput.getText().toString();
		// Exact string match; two empty fields match, but isFormReady still fails them through
		// isPasswordLongEnough.
		return pw.equals(pw2);
	}

	private boolean isSexSelected()
	{
		return sexInput.getText().length() > 0;
	}

	/**
	 * Becomes true only in the UserIdCheckTask callback when the server reports "ok", and is reset
	 * to false at the start of each check. Typing does not clear it, so isEmailVerified pairs it
	 * with a fresh format check of the current text.
	 */
	boolean emailAvailable = false;
	private boolean isEmailVerified()
	{
		return emailAvailable && isEmailValid();
	}
	
	private void hideFieldCheck(View field, View check) {
        // Puts back the white underline tint and hides the check mark, so a field being edited
        // shows as unconfirmed until its update*State method passes it again.
        ColorStateList whiteList = ColorStateList.valueOf(getResources().getColor(R.color.white));
        ViewCompat.setBackgroundTintList(field, whiteList);
        check.setVisibility(View.GONE);
	}
	
	private void showRegisterSuccess(final Account account) {
		// The account is finished and saved only from the dismiss listener, so the screen stays
		// open until the success dialog closes.
		showSimpleDialog(
				R.string.str_popup_user_register_success,
				R.string.str_ok,
				null,
				new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						finishWithAccount(account);
					}
				});
	}

	/**
	 * Step-one rules are verified email, a password of at least 4 characters and a matching
	 * confirmation. With firstStageOnly false, nickname, sex and birth year must also pass. For
	 * example, a verified email with "abcd"/"abcd" returns true for step one even while every
	 * step-two field is empty.
	 */
	private boolean isFormReady(boolean firstStageOnly) {
		boolean ready = isEmailVerified() &&
		isPasswordLongEnough() &&
		isPasswordMatching();
		if (firstStageOnly) {
			return ready;
		}
		return ready &&
				isNicknameEntered() &&
				isSexSelected() &&
				isBirthYearEntered();
	}

	private void finishWithAccount(Account account) {
		// Stores the email as the id and the hashed password under the EMAIL credential kind, so
		// later logins reuse the same hash that was sent at registration.
		AuthManager.getInstance().saveAuthInfo(RegisterEmailAccountActivity.this,
				account.userId, account.userPass, AuthManager.Credentials.EMAIL);
        // result ok
        setResult(RESULT_OK);
   
		// finish
		finish();
	}
	
	/**
	 * Updates the nickname and birth year fields first, so leaving the nickname by tapping a sex
	 * button still marks it.
	 */
	private void selectSex(boolean male) {
		updateNicknameState();
		updateBirthYearState();
        
	    // Both buttons are cleared before one is selected, so at most one shows as chosen.
	    femaleButton.setSelected(false);
	    maleButton.setSelected(false);
	    if (male) {
	    	maleButton.setSelected(true);
	        sexInput.setText(R.string.str_male);
	    } else {
	    	femaleButton.setSelected(true);
	    	sexInput.setText(R.string.str_female);
	    }
        // special case for sex input layout.. hmm. It is not readable.. for maintenance.
		sexSelectCont.setVisibility(View.GONE);
		sexInput.setVisibility(View.VISIBLE);
		updateSexState();
	}
	
	/**
	 * On step one the button reads "next" and uses the first-step rules; on step two it reads "ok"
	 * and uses all rules. A ready form gets a white image, an enabled container and accent text;
	 * otherwise it gets the white_trans90 image, a disabled container and white text. Focus moves
	 * to the container only when ready and focus is true.
	 */
	private void updateOkButton(boolean focus) {
		if ( stage == Stage.STAGE_01 ) {
			if (isFormReady( true)) {
				okImage.setImageResource(R.color.white);
				okContainer.setEnabled(true);
				okButton.setTextColor(getResources().getColor(R.color.colorAccent));
				if ( focus )
					okContainer.requestFocus();
			}
			else {
				okImage.setImageResource(R.color.white_trans90);
				okContainer.setEnabled(false);
				okButton.setTextColor(getResources().getColor(R.color.white));
			}
			okButton.setText(R.string.str_next);
		}
		else {
			if (isFormReady( false)) {				
				okImage.setImageResource(R.color.white);
				okContainer.setEnabled(true);
				okButton.setTextColor(getResources().getColor(R.color.colorAccent));
				if ( focus )
					okContainer.requestFocus();
			}
			else {
				okImage.setImageResource(R.color.white_trans90);
				okContainer.setEnabled(false);
				okButton.setTextColor(getResources().getColor(R.color.white));
			}			
			okButton.setText(R.string.str_ok);
		}
	}

	/**
	 * Age is current year + 1 − birth year, and it must be at least 14. With current year Y, birth
	 * year Y−13 gives 14 and passes, while Y−12 gives 13 and fails. Empty or non-numeric text
	 * makes parseInt throw, which is caught and returns false.
	 */
	private boolean isAgeValid() {

		// check birth year
		String birthYearString = birthYearInput.getText().toString();
		// set to current date
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);

        Log.v("RegisterEmailActivity", "input YEAR = " + birthYearString);
        Log.v("RegisterEmailActivity", "current YEAR = " + year);

        try{
        	// Parsed before the length check, so empty text already fails here through the
        	// exception, not through the check below.
        	Integer age = year + 1 - Integer.parseInt(birthYearString);
        	Log.v("RegisterEmailActivity", "age = " + age);
        	if ( birthYearString.length() <= 0 )
        		return false;
        	if ( year + 1- Integer.parseInt(birthYearString) < 14 )
        		return false;
        }catch(Exception e){
        	// parameter exception
        	return false;
        }
        
        return true;
	}

	/**
	 * If the year passes, the field is marked and focus moves on. If it fails, Korean locales may
	 * clear the field and show the age alert, and OK is re-evaluated.
	 */
	private void updateBirthYearState() {
		if (isBirthYearEntered())
		{
	        ColorStateList whiteTransList = ColorStateList.valueOf(getResources().getColor(R.color.transparent));
			ViewCompat.setBackgroundTintList(birthYearInput, whiteTransList);
			birthYearCheck.setVisibility(View.VISIBLE);
			showOkButtonStateFocused();
		}
		else {
			showAgeAlertIfUnderage();
			updateOkButton(true);
		}
	}

	/**
	 * Empty email is skipped so that tabbing past an untouched field shows no error and makes no
	 * request.
	 */
	private void checkEmailField() {
		// if user entered valid email, check if the email is duplicated
		String email = emailInput.getText().toString();
		if ( email.length() <= 0 )
			return;
		// email inputed
		verifyEmailAvailability();
		// verifyEmailAvailability has just reset emailAvailable to false for a well-formed email,
		// so this update disables OK until the server callback enables it again.
		showOkButtonState();
	}

	private void updateNicknameState() {
		if (isNicknameEntered())
		{
	        ColorStateList whiteTransList = ColorStateList.valueOf(getResources().getColor(R.color.transparent));
			ViewCompat.setBackgroundTintList(nicknameInput, whiteTransList);
			nicknameCheck.setVisibility(View.VISIBLE);
			showOkButtonStateFocused();
		}
		else
			updateOkButton(true);
	}
	
	/**
	 * Empty text returns early, so no "too short" error appears before the user types anything.
	 */
	private void updatePasswordState() {
		// password 
		String p = passwordInput.getText().toString();
		if (p.length() <= 0)
			return;
		if ( isPasswordLongEnough())
		{
	        ColorStateList whiteTransList = ColorStateList.valueOf(getResources().getColor(R.color.transparent));
			ViewCompat.setBackgroundTintList(passwordInput, whiteTransList);
			passwordCheck.setVisibility(View.VISIBLE);
			// Clearing the error text on success removes any earlier "too short" message.
			passwordError.setText("");
			
			showOkButtonState();
		}
		else 
		{
			passwordError.setText(R.string.str_err_password_too_short);
			updateOkButton(true);
		}
	}
	
	/**
	 * Like updatePasswordState, an empty confirmation shows no error; a non-empty one that differs
	 * from the password shows the mismatch message.
	 */
	private void updatePasswordConfirmState() {
		String p2 = passwordConfirmInput.getText().toString();
		if (p2.length() <= 0)
			return;
		if ( isPasswordMatching() )
		{
	        ColorStateList whiteTransList = ColorStateList.valueOf(getResources().getColor(R.color.transparent));
			ViewCompat.setBackgroundTintList(passwordConfirmInput, whiteTransList);
			passwordConfirmCheck.setVisibility(View.VISIBLE);
			passwordConfirmError.setText("");
			
			showOkButtonState();
		}
		else 
		{
			passwordConfirmError.setText(R.string.str_err_password_mismatched);
			updateOkButton(true);
		}		
	}

	private void updateSexState() {
		if (isSexSelected())
		{
	        ColorStateList whiteTransList = ColorStateList.valueOf(getResources().getColor(R.color.transparent));
			ViewCompat.setBackgroundTintList(sexInput, whiteTransList);
			sexCheck.setVisibility(View.VISIBLE);
			showOkButtonStateFocused();
		}
		else {
			updateOkButton(true);
		}
	}

	/**
	 * A badly formed email shows the format error and returns without a network call, leaving
	 * emailAvailable as it was; isEmailVerified still fails because of the format check.
	 */
	private void verifyEmailAvailability() {
		// check validity
		if (!isEmailValid()) {
			emailError.setText(R.string.str_err_email);
			return;
		}
		emailAvailable = false;

		String email = emailInput.getText().toString();
		UserIdCheckTask task = new UserIdCheckTask(email, new ResultCallback<WResult>() {

			@Override
			public void onResult(WResult result, ApiResult apiResult) {
				if ( apiResult.getStatus() == ApiStatus.OK )
				{
					// ok
					if ("ok".equals(result.error)){
						emailAvailable = true;

				        ColorStateList whiteTransList = ColorStateList.valueOf(getResources().getColor(R.color.transparent));
						ViewCompat.setBackgroundTintList(emailInput, whiteTransList);
						
						// show check
						emailCheck.setVisibility(View.VISIBLE);
						emailError.setText("");
						
						showOkButtonState();
					}
				}
				else
				{
					// error name duplication..
					emailError.setText(R.string.str_err_email_exist);
					updateOkButton(true);
				}
				
			}

			@Override
			public void onMultiLoginError(Exception e) {
				showMultiLoginErrorPopup();
			}
		});
		task.execute();
	}

	/**
	 * The field is cleared before the dialog opens, so cancelling leaves it empty. The dismiss
	 * listener then runs updateBirthYearState whether or not a year was chosen.
	 */
	private void showBirthYearPicker() {
		hideFieldCheck(birthYearInput, birthYearCheck);
        setKeyboardVisible(birthYearInput, false);
        birthYearInput.setText("");
        
        showSelectDialog(R.string.str_popup_select_birtyyear,
                R.string.str_cancel,
                birthYears, 
                new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The picker index maps directly into birthYears, so index 0 is the
						// current year.
						String birthYear = birthYears.get(which);
						birthYearInput.setText(birthYear);
					}
        			
                },
                new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						updateBirthYearState();
					}
                });
	}

	private void highlightEmailField() {
		hideFieldCheck(emailInput, emailCheck);
	}

	private void highlightNicknameField() {
		hideFieldCheck(nicknameInput, nicknameCheck);
	}

	private void highlightPasswordConfirmField() {
		hideFieldCheck(passwordConfirmInput, passwordConfirmCheck);
	}

	private void highlightPasswordField() {
		hideFieldCheck(passwordInput, passwordCheck);
	}

	/**
	 * Marks the nickname, then clears any earlier choice and shows the buttons again, so
	 * re-entering the sex field always forces a new pick.
	 */
	private void showSexSelection() {
		updateNicknameState();

        // special case for sex input layout.. hmm. It is not readable.. for maintenance.
        hideFieldCheck(sexInput, sexCheck);

        setKeyboardVisible(sexInput, false);
        sexInput.setText("");
		sexInput.setVisibility(View.INVISIBLE);
		sexSelectCont.setVisibility(View.VISIBLE);
		
	}

	/**
	 * Both containers are made visible so both can be seen during the 500 ms slide. Step two
	 * enters from the right edge while step one slides out to the left and is set to GONE when
	 * that slide ends; fillAfter keeps each view at its end position.
	 */
	private void showStage02() {
		if ( stage == Stage.STAGE_02 )
			return;

		logEvent("sign_up_stage_02", null);

		stage01Cont.setVisibility(View.VISIBLE);
		stage02Cont.setVisibility(View.VISIBLE);

	    // animate the transition to stage 2
	    final float screenWidth = (float)AppUtils.getScreenWidth();
	    TranslateAnimation animation = new TranslateAnimation( 
	            screenWidth, 0.0f, 0.0f, 0.0f );                //  new TranslateAnimation(xFrom,xTo, yFrom,yTo)
	    animation.setDuration(500);  // animation duration
	    animation.setFillAfter(true);
	    stage02Cont.startAnimation(animation);  // start animation
	    TranslateAnimation animation2 = new TranslateAnimation( 
	            0.0f,  -screenWidth, 0.0f, 0.0f );                //  new TranslateAnimation(xFrom,xTo, yFrom,yTo)
	    animation2.setDuration(500);  // animation duration
	    
	    animation2.setFillAfter(true);
	    animation2.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				// hide stage 1 step
				stage01Cont.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
	    	
	    });
	    stage01Cont.startAnimation(animation2);  // start animation
	    // Raises step two in z-order so it draws above step one, which is still visible while
	    // sliding out.
	    stage02Cont.bringToFront();
	    
	    // The stage is switched right away, before the animation ends, so the OK update below
	    // already uses the step-two rules and starts disabled until those fields are filled.
	    stage = Stage.STAGE_02;
	    privacyAccessCont.setVisibility(View.VISIBLE);
	    updateOkButton(true);
	}

	/**
	 * Reverses showStage02: step one enters from the right and step two slides off to the left,
	 * then is set to GONE. The privacy notice is hidden and OK goes back to the step-one rules.
	 */
	private void showStage01() {
		if ( stage == Stage.STAGE_01 )
			return;

		stage01Cont.setVisibility(View.VISIBLE);
		stage02Cont.setVisibility(View.VISIBLE);
		
	    // animate the transition to stage 1
	    final float screenWidth = (float)AppUtils.getScreenWidth();
	    TranslateAnimation animation = new TranslateAnimation( 
	            screenWidth, 0.0f, 0.0f, 0.0f );                //  new TranslateAnimation(xFrom,xTo, yFrom,yTo)
	    animation.setDuration(500);  // animation duration
	    animation.setFillAfter(true);
	    stage01Cont.startAnimation(animation);  // start animation
	    
	    TranslateAnimation animation2 = new TranslateAnimation( 
	            0.0f,  -screenWidth, 0.0f, 0.0f );                //  new TranslateAnimation(xFrom,xTo, yFrom,yTo)
	    animation2.setDuration(500);  // animation duration
	    animation2.setFillAfter(true);
	    stage02Cont.startAnimation(animation2);  // start animation
	    animation2.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				// hide stage 2 step
				stage02Cont.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
	    	
	    });

	    stage01Cont.bringToFront();

	    stage = Stage.STAGE_01;

	    privacyAccessCont.setVisibility(View.GONE);
		updateOkButton(true);
	}

	/**
	 * Adds 100 years, newest first, from the current year down to the current year minus 99; it
	 * must run before the first picker opens.
	 */
	private void populateBirthYears() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        for (int i = 0; i < 100; ++i)
        	birthYears.add(Integer.toString(year - i));
	}
	
	private void logScreenView() {
		sendScreenLogForGA("RegisterEmailActivity");
	}

	private void setupStage01Views() {
        stage01Cont = (ViewGroup)findViewById(R.id.input01_cont);
        stage01Cont.bringToFront();
        emailInputCont = (ViewGroup)findViewById(R.id.email_input_cont);
        passInputCont = (ViewGroup)findViewById(R.id.pass_input_cont);
        passConfirmCont = (ViewGroup)findViewById(R.id.pass_confirm_cont);
        
        emailInput = (EditText)emailInputCont.findViewById(R.id.input);
        emailCheck = emailInputCont.findViewById(R.id.check);
        emailError = (TextView)emailInputCont.findViewById(R.id.error);
        passwordInput = (EditText)passInputCont.findViewById(R.id.input);
        passwordCheck = passInputCont.findViewById(R.id.check);
        passwordError = (TextView)passInputCont.findViewById(R.id.error);
        passwordConfirmInput = (EditText)passConfirmCont.findViewById(R.id.input);
        passwordConfirmCheck = passConfirmCont.findViewById(R.id.check);
        passwordConfirmError = (TextView)passConfirmCont.findViewById(R.id.error);

        emailInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        passwordInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // Only the confirmation field uses DONE, which onEditorAction handles; NEXT on the other
        // fields keeps the default focus move, which fires the focus-loss checks.
        passwordConfirmInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

        emailInput.setHint(R.string.emailInputHint);
        emailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        passwordInput.setHint(R.string.passwordInputHint);
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInput.setTypeface(Typeface.DEFAULT);
        // Both password fields use PasswordMaskTransformation and the default typeface instead of
        // the input type's own masking look.
        passwordInput.setTransformationMethod(new PasswordMaskTransformation());
        passwordConfirmInput.setHint(R.string.passwordConfirmHint);
        passwordConfirmInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordConfirmInput.setTypeface(Typeface.DEFAULT);
        passwordConfirmInput.setTransformationMethod(new PasswordMaskTransformation());
        
        emailInput.setOnFocusChangeListener(this);
        emailInput.setOnEditorActionListener(this);
        emailInput.addTextChangedListener(this);
        passwordInput.setOnFocusChangeListener(this);
        passwordInput.setOnEditorActionListener(this);
        passwordInput.addTextChangedListener(this);
        passwordConfirmInput.setOnFocusChangeListener(this);
        passwordConfirmInput.setOnEditorActionListener(this);
        passwordConfirmInput.addTextChangedListener(this);
        
    	okContainer = findViewById(R.id.ok_cont);
    	okContainer.setOnClickListener(this);
    	okImage = (ImageView)findViewById(R.id.ok_image);
    	okImage.setImageResource(R.color.white_trans90);
    	okButton = (TextView)findViewById(R.id.ok_btn);
    	okButton.setTextColor(getResources().getColor(R.color.white));
    	okButton.setText(R.string.str_next);
    	
    	// With the stage at STAGE_01, this only reads step-one fields, so it is safe before
    	// bindNicknameAndSexViews has bound the step-two views.
    	updateOkButton(false);
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		updateOkButton(false);		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onBackPressed() {
		// On step two, Back returns to step one rather than leaving the screen.
		if ( stage == Stage.STAGE_02){
			showStage01();
		}
		else
			super.onBackPressed(); 
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		updateOkButton(false);
	}
	
	@Override
	public void onClick(View v) {
		if ( v.getId() == R.id.back_main ) {
			if ( stage == Stage.STAGE_02 ){
				showStage01();
			}
			else {
		        // cancel result
		        setResult(RESULT_CANCELED);
				finish();
			}
		}
		else if( v.getId() == R.id.ok_cont ) {
			// The OK container can only be clicked when enabled, so reaching here means the
			// current step's rules have passed.
			if ( stage == Stage.STAGE_01 ) {
				showStage02();
			}
			else {
				submitRegistration();
			}
		}
		else if( v == sexInput ) {
			showSexSelection();
		}
		else if( v == birthYearInput ) {
			showBirthYearPicker();
		}
		else if( v == femaleButton ) {
			selectSex( false);
		}
		else if( v == maleButton ) {
			selectSex( true);
		}
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: views must be bound before any listener can call updateOkButton, and
        // populateBirthYears must run before the birth year picker opens.
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_email_account);
		  
		setupToolbar();
		setupStage01Views();
		bindNicknameAndSexViews();
		setupPrivacyNotice();
		
		logScreenView();

		populateBirthYears();

	    // Locked to portrait; nothing here saves the stage or the field state across a recreate.
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		logEvent("sign_up_stage_01", null);
    }
	
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Handles DONE, SEARCH or GO only while step one is visible. It hides the keyboard, checks
        // the confirmation and consumes the event. Other actions return false so the default IME
        // behavior runs.
        boolean handled = false;
        if ( (actionId == EditorInfo.IME_ACTION_SEARCH ||
        		actionId == EditorInfo.IME_ACTION_DONE || 
        		actionId == EditorInfo.IME_ACTION_GO) &&
        		stage01Cont.getVisibility() == View.VISIBLE){
            setKeyboardVisible( passwordConfirmInput, false );
            updatePasswordConfirmState();
            handled = true;
        }
        return handled;
    }

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Gaining focus clears a field's check mark for editing; losing focus runs that field's
		// check. The sex and birth year fields also refresh the field before them, because
		// TYPE_NULL inputs are reached without typing.
		if ( hasFocus )
		{
			if(v == emailInput) {
				highlightEmailField();
			}
			else if(v == passwordInput) {
				highlightPasswordField();
			}
			else if(v == passwordConfirmInput) {
				highlightPasswordConfirmField();
			}
			else if(v == nicknameInput) {
				highlightNicknameField();
			}
			else if(v == sexInput) {
				updateNicknameState();
				showSexSelection();
			}
			else if(v == birthYearInput) {
				// Marks the sex field before the year picker opens, then showBirthYearPicker
				// clears and asks for the year.
				updateSexState();
				showBirthYearPicker();
			}
		}
		else {
			if(v == emailInput) {
				// if user entered valid email, check if the email is duplicated
				checkEmailField();
			}
			else if(v == passwordInput) {
				updatePasswordState();
			}
			else if(v == passwordConfirmInput) {
				updatePasswordConfirmState();
			}
			else if(v == nicknameInput) {
				updateNicknameState();
			}
			else if(v == sexInput) {
				updateSexState();
			}
			else if(v == birthYearInput) {
				updateBirthYearState();
			}
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

}
