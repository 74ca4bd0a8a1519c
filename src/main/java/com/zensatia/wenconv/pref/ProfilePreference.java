/*
 * Preference row showing the signed-in account from AuthManager: picture or name, email, paid or
 * free status, and a styled sentence giving the join date, user name and login type.
 * onBindViewHolder looks up the views into fields and hides the second info line, then bindProfile
 * fills them, so the lookups must come first. The sign-out view forwards its clicks to the
 * listener set through setOnSignoutListener; for anonymous accounts the same view is labelled as
 * register.
 */
package com.zensatia.wenconv.pref;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.zensatia.lib.rest.spec.Account;
import com.zensatia.wenconv.R;
import com.zensatia.wenconv.context.SessionState;
import com.zensatia.wenconv.service.AuthManager;

import app.util.DateUtils;
import app.util.ImageLoader;
import app.util.StringUtils;

import java.text.DateFormat;
import java.util.Calendar;

public class ProfilePreference extends Preference implements OnClickListener {
    /**
     * Null until setOnSignoutListener is called; clicks are ignored while it is null.
     */
    private OnClickListener signOutListener;

    private TextView userInfoView;
    private TextView userInfo2View;
    private TextView userTypeView;
    private TextView profileNameView;
    private TextView emailView;
    private ImageView profileImageView;
    private TextView signOutView;

    public ProfilePreference(Context context) { super(context); }
    public ProfilePreference(Context context, AttributeSet attrs) { super(context, attrs); }
    public ProfilePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ProfilePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Maps five lowercase keys to string resources and returns any other text unchanged; -1 marks
     * no match. For example, "Email" differs from "email" in case and is shown as written.
     */
    private String loginTypeLabel(String type) {
        Resources res = getContext().getResources();
        String dst = type;
        @StringRes int resId = -1;
        switch ( type ) {
            case "kakao" : resId = R.string.str_logintype_kakao; break;
            case "facebook" : resId = R.string.str_logintype_facebook; break;
            case "google" : resId = R.string.str_logintype_google; break;
            case "email" : resId = R.string.str_logintype_email; break;
            case "anonymous" : resId = R.string.str_logintype_anonymous; break;
        }
        if ( resId >= 0 )
            dst = res.getString(resId);
        return dst;
    }

    private void bindProfile() {
        AuthManager authManager = AuthManager.getInstance();
        Account account = authManager.me();
        // me() must return an account here; a null one throws.
        String username = account.getDisplayName();

        // With no picture only the name text is set; with a picture only the image loads and the
        // name view keeps its layout text.
        if ( StringUtils.isEmptyString(account.picture) ) {
            profileNameView.setText(username);
        }
        else
        {
            ImageLoader.with(profileImageView.getContext()).load(account.picture).into(profileImageView);
        }
        emailView.setText(account.userEmail);
        // getPurchaseType already reports NONE when the free-user override is on.
        switch ( SessionState.getInstance().getPurchaseType() ) {
            case SUBSCRIBE : userTypeView.setText(R.string.str_paid_monthly_user); break;
            case ONEOFF : userTypeView.setText(R.string.str_paid_user); break;
            case NONE : userTypeView.setText(R.string.str_free_user); break;
        }

        // Only anonymous accounts get the second info line and the register label; others get the
        // sign-out label. onBindViewHolder hides that line first.
        if ( "anonymous".equals(account.createdFrom) ) {
            userInfo2View.setVisibility(View.VISIBLE);
            signOutView.setText(R.string.str_register);
        }
        else
            signOutView.setText(R.string.str_signout);

        Calendar date = Calendar.getInstance();
        // Falls back to now when parsing throws or returns null.
        try {
            date = DateUtils.parse(account.createdAt);
        }
        catch (Exception ignore) {}
        // parse gives null for text it cannot read.
        if ( date == null ) date = Calendar.getInstance();

        DateFormat formatter = DateFormat.getDateInstance(DateFormat.LONG);
        // Formats in the parsed calendar's own zone so the join date is not shifted into the
        // device zone.
        formatter.setTimeZone(date.getTimeZone());
        String dateStr = formatter.format(date.getTime()) + ".";

        Resources res = getContext().getResources();
        SpannableStringBuilder  sb = new SpannableStringBuilder();
        sb.append(dateStr);
        sb.append(res.getString(R.string.str_username_prefix));

        // prev and last bracket the name so only it turns black; EXCLUSIVE_EXCLUSIVE keeps text
        // appended later at either edge out of the span.
        int prev = sb.length();
        sb.append(username);
        int last = sb.length();
        sb.setSpan(new ForegroundColorSpan(res.getColor(R.color.black)), prev, last, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.append(res.getString(R.string.str_username_postfix));
        sb.append(" ");

        sb.append(res.getString(R.string.str_logintype_prefix));
        prev = sb.length();

        String type = account.createdFrom;
        // Level 9 or higher shows System whatever createdFrom says; an empty createdFrom shows
        // Email. Neither matches a key in loginTypeLabel, so both appear as written.
        if ( account.level >= 9 )
            type = "System";
        else
        if ( StringUtils.isEmptyString(type) )
            type = "Email";
        sb.append(loginTypeLabel(type));
        last = sb.length();
        sb.setSpan(new ForegroundColorSpan(res.getColor(R.color.black)), prev, last, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.append(res.getString(R.string.str_logintype_postfix));

        userInfoView.setText(sb);
    }

    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        View v = holder.itemView;

        profileImageView = (ImageView) v.findViewById(R.id.profile_image);
        profileNameView = (TextView) v.findViewById(R.id.profile_name);
        emailView = (TextView) v.findViewById(R.id.email);
        userTypeView = (TextView) v.findViewById(R.id.user_type);
        userInfoView  = (TextView) v.findViewById(R.id.user_info);
        userInfo2View  = (TextView) v.findViewById(R.id.user_info2);
        // Reset to hidden on every bind; bindProfile shows it again only for anonymous accounts.
        userInfo2View.setVisibility(View.GONE);

        signOutView = (TextView) v.findViewById(R.id.signout);
        signOutView.setOnClickListener(this);

        bindProfile();
    }

    public void onClick(View v) {
        // Only clicks from the sign-out view reach the listener.
        if ( v.getId() == R.id.signout ) {
            if ( signOutListener != null )
                signOutListener.onClick(v);
        }
    }

    public void setOnSignoutListener(OnClickListener listener) {
        this.signOutListener = listener;
    }
}
