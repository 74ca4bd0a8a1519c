/*
 * Gives every screen a shared lifecycle. onResume registers the activity with AppController and
 * resumes the ad manager and dialogs; onPause undoes that; onDestroy hides progress, unhooks ads
 * and releases billing. Billing and ads are created lazily, once per activity, with the activity
 * as their callback target. A purchase starts at doSubscribe or doPurchase, and onActivityResult
 * offers its result to the billing processor first. onBillingInitialized and onProductPurchased
 * then write prices and the purchase type into SessionState, and onPurchased is the hook that
 * subclasses extend.
 */
package com.zensatia.wenconv.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.zensatia.wenconv.R;
import com.zensatia.wenconv.context.AppController;
import com.zensatia.wenconv.context.SessionState;
import com.zensatia.wenconv.service.AuthManager;

import ads.manager.AdManager;
import app.ui.dialog.AppDialogs;

import java.util.List;

/**
 * Base of every screen: dialogs through AppDialogs, event logging, billing and ads. Billing and
 * ads start only when a screen calls initBilling and initAdManager.
 */
public class BaseActivity extends AppCompatActivity implements AdManager.RewardListener, BillingProcessor.IBillingHandler {
    private static final String TAG = "BaseActivity";

    /**
     * Store product ids. onBillingInitialized loads prices for the 1M, 3M, 6M and one-off ids, but
     * it checks ownership of all four subscription ids.
     */
    private static final String SKU_SUBSCRIBE_1M = "com.zensatia.wenconv.subscribe";
    private static final String SKU_SUBSCRIBE = "com.zensatia.wenconv.subscribe01";
    private static final String SKU_SUBSCRIBE_3M = "com.zensatia.wenconv.subscribe02";
    private static final String SKU_SUBSCRIBE_6M = "com.zensatia.wenconv.subscribe03";
    private static final String SKU_ONEOFF = "com.zensatia.wenconv.oneoff";

    private AppDialogs dialogManager = new AppDialogs();
    private AdManager adm;
    private BillingProcessor billingProcessor;
    /**
     * Set once the multi-login popup has been shown and never cleared, so this activity shows it
     * at most once.
     */
    private boolean multiLoginShown = false;

    @Override
    protected void onResume() {
        super.onResume();
        // Becomes AppController's current activity while in front; onPause clears it again.
        AppController.setCurrentActivity(this);
        if (adm != null) {
            adm.resume();
        }
        // Lets a list in an open today's-expression popup redraw after an ad or a purchase.
        dialogManager.resume();
    }

    @Override
    protected void onPause() {
        if (adm != null) {
            adm.pause();
        }
        // Clears only when it still points here, so a screen that has already registered itself is
        // not erased.
        if (AppController.getCurrentActivity() == this) {
            AppController.setCurrentActivity(null);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        dialogManager.hideProgressDialog();
        if (adm != null) {
            // Unhooked before destroy so this finished activity gets no more reward callbacks.
            adm.removeRewordListener(this);
            adm.destroy();
        }
        if (billingProcessor != null) {
            billingProcessor.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing processor takes the results of its own purchase screens; any other result
        // goes on to the normal handling.
        if (billingProcessor != null && billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /*
     * Dialogs
     */
    public AppDialogs getDialogManager() {
        return dialogManager;
    }

    /**
     * These wrappers forward to this activity's single AppDialogs, passing the activity as the
     * context.
     */
    protected void showProgress() {
        dialogManager.showProgressDialog(this);
    }

    protected void hideProgressDialog() {
        dialogManager.hideProgressDialog();
    }

    protected void showMProgressDialog(String text) {
        dialogManager.showMProgressDialog(this, text);
    }

    protected void hideMProgressDialog() {
        dialogManager.hideMProgressDialog();
    }

    protected void showMessageDialog(int message) {
        dialogManager.showError(this, message);
    }

    protected void showTitledDialog(int title, int message) {
        dialogManager.showError(this, title, message);
    }

    protected void showConfirmDialog(int title, int message, int okText, int cancelText,
                                     DialogInterface.OnClickListener action, DialogInterface.OnDismissListener onClose) {
        dialogManager.confirm(this, title, message, okText, cancelText, action, onClose);
    }

    protected void showSimpleDialog(int message, int okText,
                                    DialogInterface.OnClickListener action, DialogInterface.OnDismissListener onClose) {
        dialogManager.confirm(this, message, okText, action, onClose);
    }

    protected void showSelectDialog(int title, int cancelText, List<String> labels,
                                    DialogInterface.OnClickListener action, DialogInterface.OnDismissListener onClose) {
        dialogManager.select(this, title, cancelText, labels, action, onClose);
    }

    /**
     * For a screen that cannot go on without what failed to load: it closes with the dialog.
     */
    protected void showErrorAndFinish(String message) {
        // OK has no action; finish is tied to the dismiss listener instead.
        dialogManager.confirm(this, getString(R.string.title_server_err_dialog), message, getString(R.string.str_ok), null, null,
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
    }

    protected void showErrorWithTitle(String title, String message) {
        dialogManager.showError(this, title, message);
    }

    /**
     * The account is now bound to another device, so this one signs out and starts over at the
     * launch screen. Shown once, however many requests fail with it.
     */
    public void showMultiLoginErrorPopup() {
        if (multiLoginShown) {
            return;
        }
        multiLoginShown = true;
        // Any spinner is hidden first so it does not stay up over the popup.
        hideProgressDialog();
        // No action is set on the button; signing out happens when the dialog is dismissed.
        dialogManager.confirm(this, R.string.str_popup_multi_login, R.string.str_popup_multi_login_desc, R.string.str_ok, -1, null,
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        AuthManager.getInstance().logout(BaseActivity.this);
                        Intent intent = new Intent(BaseActivity.this, LaunchScreenActivity.class);
                        // NEW_TASK with CLEAR_TASK starts the launch screen in a fresh task and
                        // drops every activity of the old one, so Back cannot lead into the
                        // signed-out session.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                });
    }

    protected void setKeyboardVisible(View view, boolean visible) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (visible) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /*
     * Analytics: written to the log only.
     */
    public void sendScreenLogForGA(String screenName) {
        // Nothing is sent anywhere; screen names only reach the log.
        Log.i(TAG, "screen " + screenName);
    }

    public void logEvent(String name, Bundle params) {
        // A null params bundle adds nothing; otherwise the bundle's toString follows the name.
        Log.i(TAG, "event " + name + (params != null ? " " + params : ""));
    }

    public void logPurchasePopup(String source) {
        // The event name is "purchase_popup_" plus the source, e.g. source "home" gives
        // purchase_popup_home.
        logEvent("purchase_popup_" + source, null);
    }

    /*
     * Billing
     */
    public void initBilling() {
        if (billingProcessor != null) {
            return;
        }
        // This activity serves as both context and handler, so the IBillingHandler callbacks below
        // run here.
        billingProcessor = new BillingProcessor(this, null, this);
    }

    public void doSubscribe(String source, String productId) {
        logEvent("purchase_subscribe_" + source, null);
        // Makes sure a processor exists even when the screen never called initBilling.
        initBilling();
        billingProcessor.subscribe(this, productId);
    }

    public void doPurchase(String source, String productId) {
        logEvent("purchase_oneoff_" + source, null);
        initBilling();
        billingProcessor.purchase(this, productId);
    }

    /**
     * Called after a purchase went through; SessionState already has its purchase type.
     */
    public void onPurchased(String productId) {
        // Subclasses may override this to react to a purchase; the base only logs it.
        logEvent("purchase_done_" + productId, null);
    }

    /**
     * Fills the prices for the purchase popup and the product rows, and the purchase type from
     * what the account owns.
     */
    @Override
    public void onBillingInitialized() {
        SessionState session = SessionState.getInstance();
        // Prices for the popup; the plain subscription id gets no price here.
        session.setSkuDetailsForSubscribe1M(billingProcessor.getSubscriptionListingDetails(SKU_SUBSCRIBE_1M));
        session.setSkuDetailsForSubscribe3M(billingProcessor.getSubscriptionListingDetails(SKU_SUBSCRIBE_3M));
        session.setSkuDetailsForSubscribe6M(billingProcessor.getSubscriptionListingDetails(SKU_SUBSCRIBE_6M));
        session.setSkuDetailsForOneOff(billingProcessor.getPurchaseListingDetails(SKU_ONEOFF));

        // Computed from scratch and written once, so a session that owns nothing is set back to
        // NONE. The one-off wins over subscriptions; otherwise any one of the four subscription
        // ids, e.g. only the 3M one, gives SUBSCRIBE.
        SessionState.PurchaseType type = SessionState.PurchaseType.NONE;
        if (billingProcessor.isPurchased(SKU_ONEOFF)) {
            type = SessionState.PurchaseType.ONEOFF;
        } else {
            for (String sku : new String[]{SKU_SUBSCRIBE_1M, SKU_SUBSCRIBE, SKU_SUBSCRIBE_3M, SKU_SUBSCRIBE_6M}) {
                if (billingProcessor.isSubscribed(sku)) {
                    type = SessionState.PurchaseType.SUBSCRIBE;
                }
            }
        }
        session.setPurchaseType(type);
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // Every product id other than the one-off counts as a subscription; it is set before
        // onPurchased runs, so the hook sees it.
        SessionState.getInstance().setPurchaseType(SKU_ONEOFF.equals(productId)
                ? SessionState.PurchaseType.ONEOFF : SessionState.PurchaseType.SUBSCRIBE);
        onPurchased(productId);
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // Only logged; this base class gives the user no message.
        Log.w(TAG, "billing error " + errorCode, error);
    }

    /*
     * Ads
     */
    public void initAdManager() {
        // Repeated calls keep the first manager and its single listener registration.
        if (adm != null) {
            return;
        }
        adm = new AdManager(this);
        adm.addRewordListener(this);
    }

    public AdManager getAdm() {
        return adm;
    }

    /**
     * Shows an ad; the reward listeners hear the outcome, also when no ad could be shown.
     */
    public void tryShowAds() {
        // Creates the manager on first use, so any screen can show an ad.
        initAdManager();
        adm.show();
    }

    /**
     * The base class only logs the reward and the close; screens override these to act.
     */
    @Override
    public void onRewarded(Object data) {
        Log.v(TAG, "onRewarded");
    }

    @Override
    public void onClosed(Object data) {
        Log.v(TAG, "onClosed");
    }
}
