package app.access;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ToggleButton;

import androidx.preference.PreferenceManager;

import app.ui.dialog.AppDialogs;
import com.zensatia.wenconv.R;
import com.zensatia.wenconv.activity.BaseActivity;
import com.zensatia.wenconv.context.SessionState;
import com.zensatia.wenconv.pref.PrefSettings;

/**
 * 콘텐츠 접근에 따른 인증 및 처리
 */
public class ContentAccess {

  // 콘텐츠 접근 기본 인증
  public static boolean checkAvailableExpression(final Context c, final AppDialogs dialogs, boolean forced) {

    // Returns true when content may be shown, and false after the purchase popup is shown. Without
    // a BaseActivity no popup can be shown, so access is allowed.
    if (!( c instanceof BaseActivity )) {
      return true;
    }

    final BaseActivity activity = (BaseActivity) c;
    if ( PrefSettings.ADMIN_MODE ) {
      return true;
    }
    if ( SessionState.getInstance().isPurcahsed()) {
      return true;
    }

    final boolean sessionExpired = SessionState.getInstance().isExpired();
    final boolean prefExpired = PrefSettings.isExpired(c);

    // Access is blocked when either the session or the stored preference has expired.
    if ( !sessionExpired  && !prefExpired ) {
      return true;
    }
    activity.logPurchasePopup("expr");// 인앱결재 화면

    dialogs.showPurchasePopup(activity, new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if ( view.getId() == R.id.btn_subscribe) {
          activity.doSubscribe("expr", "com.zensatia.wenconv.subscribe01");
        }
        else if ( view.getId() == R.id.btn_paidonce) {
          activity.doPurchase("expr", "com.zensatia.wenconv.oneoff");
        }
      }
    }, null);
    return false;
  }

  // 콘텐츠 접근 기본 인증
  public static boolean isOpenable(final Context c, final String adLabel) {
    // Members with a level above 0 are judged by session expiry alone. Others are blocked if
    // either the session or the preference has expired.
    boolean isSubscribed = SessionState.getInstance().isPurcahsed();
    if ( PrefSettings.ADMIN_MODE ) { // ADMIN_MODE에서 모두접근 가능.
      isSubscribed = true;
    }
    if (isSubscribed) {
      return isSubscribed;
    }

    SessionState session = SessionState.getInstance();
    final boolean sessionExpired = session.isExpired();

    // 회원인 경우는 멤버쉽 레밸에 따라 제한.
    if ( session.getAccount().level > 0 ) {
      return !sessionExpired;
    }

    final boolean prefExpired = PrefSettings.isExpired(c);
    // 비회원 상태인 경우
    if (sessionExpired || prefExpired) {
      // isSubscribed is always false at this point.
      return isSubscribed;
    }

    return true;
  }

  // 콘텐츠 접근 기본 인증
  public static boolean openContent(Context c, final AppDialogs dialogs, final String adLabel, boolean forced) {

    // The sense is the reverse of checkAvailableExpression: true means the ad offer or the
    // purchase popup took over and the caller should wait, and false means go on.
    if (!( c instanceof BaseActivity )) {
      return false;
    }

    if (ContentAccess.isOpenable(c, adLabel)) {
      return false;
    }
    return openContentWithAd(c, dialogs, adLabel, forced);
  }

  // 콘텐츠 접근 기본 인증(광고 포함)
  public static boolean openContentWithAd(Context c, final AppDialogs dialogs, final String adLabel, boolean forced) {

    // True means ads or a dialog took over, and false means open now. The checks run in order:
    // admin mode, subscription or forced, per-label access, then auto-play.
    if (!( c instanceof BaseActivity )) {
      return false;
    }

    final BaseActivity activity = (BaseActivity) c;
    boolean isSubscribed = SessionState.getInstance().isPurcahsed();

    // ADMIN_MODE
    if ( PrefSettings.ADMIN_MODE ) {
      return false;
    }

    if (isSubscribed || forced ) {
      return false;
    }

    if (PrefSettings.isAccessible(activity, adLabel)) {
      return false;
    }

    // With auto-play on, ads start without asking.
    if (PrefSettings.AUTO_ADPLAY) {
      activity.tryShowAds();
      return true;
    }

    dialogs.showAccessAdDialog(activity, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // A checked toggle stores pref_auto_adplay as true. commit() writes it synchronously.
        if (v instanceof ToggleButton && ((ToggleButton) v).isChecked()) {
          SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
          pref.edit().putBoolean("pref_auto_adplay", true).commit();
        }
      }
    }, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // The positive button plays ads and the negative one leads to the purchase popup. Any
        // other button does nothing.
        if (which == Dialog.BUTTON_POSITIVE) {
          activity.tryShowAds();
        } else if (which == Dialog.BUTTON_NEGATIVE) {
          activity.logPurchasePopup("video");// 인앱결재 화면

          dialogs.showPurchasePopup(activity, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              if ( view.getId() == R.id.btn_subscribe) {
                activity.doSubscribe("video", "com.zensatia.wenconv.subscribe01");
              }
              else if ( view.getId() == R.id.subscribe1m) {
                activity.doSubscribe("video", "com.zensatia.wenconv.subscribe");
              }
              else if ( view.getId() == R.id.subscribe3m) {
                activity.doSubscribe("video", "com.zensatia.wenconv.subscribe02");
              }
              else if ( view.getId() == R.id.subscribe6m) {
                activity.doSubscribe("video", "com.zensatia.wenconv.subscribe03");
              }
              else if ( view.getId() == R.id.btn_paidonce) {
                activity.doPurchase("video", "com.zensatia.wenconv.oneoff");
              }
            }
          }, null);
        }
      }
    }, null);
    return true;
  }
}
