/*
 * Process-wide singleton holding session data: categories, SCategories, billing SKU details, time
 * info, account, allowed play seconds and purchase type. Loading and publishing are split:
 * loadSessionInfo fetches fresh values into pending fields, and sync moves them into the live
 * fields. sync nulls the pending lists, so each sync must follow its own loadSessionInfo or the
 * live lists become null. PrefSettings.FORCE_FREE_USER overrides every purchase check.
 */
package com.zensatia.wenconv.context;

import android.content.Context;

import com.anjlab.android.iab.v3.SkuDetails;
import com.google.gson.internal.bind.util.ISO8601Utils;
import com.zensatia.lib.rest.spec.Account;
import com.zensatia.lib.rest.spec.Category;
import com.zensatia.lib.rest.spec.TimeInfo;
import com.zensatia.wenconv.pref.PrefSettings;
import com.zensatia.wenconv.service.AccountService;
import com.zensatia.wenconv.service.ScriptContentService;
import com.zensatia.wenconv.service.VideoContentService;
import com.zensatia.wenconv.service.ResultCallback;
import com.zensatia.wenconv.service.TimeInfoUpdateTask;

import api.error.ApiResult;

import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SessionState {
    /**
     * Public and not final: setTimeInfo overwrites it for the whole class from each time info it
     * receives.
     */
    public static long DEFAULT_PLAYTIME = 5 * 60; // 5min.

    public enum PurchaseType { NONE, SUBSCRIBE, ONEOFF };
    private static SessionState instance;

    private List<Category> categories = new ArrayList<>();
    private List<String> sCategories = new ArrayList<>();
    /**
     * Written only by loadSessionInfo and read only by sync.
     */
    private List<Category> pendingCategories = new ArrayList<>();
    private List<String> pendingSCategories = new ArrayList<>();


    private SkuDetails skuSubscribe1M;
    private SkuDetails skuSubscribe3M;
    private SkuDetails skuSubscribe6M;
    private SkuDetails skuOneOff;

    private TimeInfo timeInfo;
    private TimeInfo pendingTimeInfo;

    private Account account;
    /**
     * Takes DEFAULT_PLAYTIME as it stands when the singleton is first created.
     */
    private long totalSec = DEFAULT_PLAYTIME;
    private PurchaseType purchaseType = PurchaseType.NONE;


    /**
     * Sends the current totalSec to the server in a new TimeInfo; the callback ignores both result
     * and error, so no field here changes from the reply.
     */
    private void requestTimeInfo() {
        TimeInfo  info = new TimeInfo();
        info.sec = totalSec;
        TimeInfoUpdateTask infoUpdateTask = new TimeInfoUpdateTask(info, new ResultCallback<TimeInfo>() {
            public void onResult(TimeInfo result, ApiResult error) {

            }
            public void onMultiLoginError(Exception e) {

            }
        });
        infoUpdateTask.execute();
    }

    /**
     * Synchronized lazy creation, so concurrent first calls still share one instance.
     */
    public static synchronized SessionState getInstance() {
        if (instance == null ) {
            instance = new SessionState();
        }
        return instance;
    }

    /**
     * FORCE_FREE_USER makes every purchase type count as unpurchased; otherwise ONEOFF and
     * SUBSCRIBE count as purchased and NONE does not.
     */
    public static boolean isPurchased(PurchaseType purchaseType) {
        if ( PrefSettings.FORCE_FREE_USER )
            return false;
        else
            return ( purchaseType == PurchaseType.ONEOFF || purchaseType == PurchaseType.SUBSCRIBE ) ? true : false;
    }

    public Account getAccount() {
        return account;
    }

    public  List<Category> getCategories() {
        return categories;
    }

    public PurchaseType getPurchaseType() {
        if ( PrefSettings.FORCE_FREE_USER )
            return PurchaseType.NONE;
        else
            return purchaseType;
    }

    public List<String> getSCategories() {
        return sCategories;
    }

    public SkuDetails getSkuDetailsForOneOff() {
        return skuOneOff;
    }

    public SkuDetails getSkuDetailsForSubscribe1M() {
        return skuSubscribe1M;
    }

    public SkuDetails getSkuDetailsForSubscribe3M() {
        return skuSubscribe3M;
    }

    public SkuDetails getSkuDetailsForSubscribe6M() {
        return skuSubscribe6M;
    }

    public TimeInfo getTimeInfo() {
        return timeInfo;
    }

    public long getTotalSec() {
        return totalSec;
    }

    /**
     * True only when all four SKUs are set; ProductInfoPreference reads all four when it binds.
     */
    public boolean hasProductInfo() {
        return ( skuOneOff != null &&
                skuSubscribe1M != null &&
                skuSubscribe3M != null &&
                skuSubscribe6M != null  ) ? true : false;
    }

    public boolean isAdmin() {
        Account account = getAccount();
        // Level 9 or higher is admin; a null account is never admin.
        return ( account != null && account.level >= 9 );
    }

    /**
     * Parses account.expireTime as ISO 8601 and compares it with now; an expiry equal to the
     * current millisecond still counts as valid. Any failure, such as a null account or an
     * unreadable expireTime, reports expired.
     */
    public boolean isExpired() {
        try {
            Date  expiredAt = ISO8601Utils.parse(account.expireTime, new ParsePosition(0));
            long curTimeMs = Calendar.getInstance().getTime().getTime();
            long expiredMs = expiredAt.getTime();
            return ( curTimeMs <= expiredMs ) ? false : true;
        }
        catch (Exception ignore) { }
        return true;
    }

    public boolean isPurcahsed() {
        return isPurchased(purchaseType);
    }

    /**
     * Runs the three service calls one after another on the caller's thread. A failed category
     * fetch leaves an empty list, and a failed time info fetch keeps whatever pendingTimeInfo
     * held. Always returns true.
     */
    public boolean loadSessionInfo(Context context) {
        VideoContentService videoContentService = VideoContentService.getInstance();

        AppController app = ((AppController) context.getApplicationContext());
        try {
            pendingCategories = videoContentService.getCategories(PrefSettings.getLocale(context));
        } catch (Exception e) {
            e.printStackTrace();
            pendingCategories = new ArrayList<Category>();
        }

        ScriptContentService scriptContentService = ScriptContentService.getInstance();
        try {
            pendingSCategories = scriptContentService.getCategories(PrefSettings.getLocale(context));
        } catch (Exception e) {
            e.printStackTrace();
            pendingSCategories = new ArrayList<String>();
        }
        try {
            pendingTimeInfo = AccountService.getInstance().getTimeInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    public void setPurchaseType(PurchaseType purchaseType) {
        this.purchaseType = purchaseType;
    }

    public void setSCategories(List<String> sCategories) {
        this.sCategories = sCategories;
    }

    public void setSkuDetailsForOneOff(SkuDetails skuDetails) {
        this.skuOneOff = skuDetails;
    }

    public void setSkuDetailsForSubscribe1M(SkuDetails skuDetails) {
        this.skuSubscribe1M = skuDetails;
    }

    public void setSkuDetailsForSubscribe3M(SkuDetails skuDetails) {
        this.skuSubscribe3M = skuDetails;
    }

    public void setSkuDetailsForSubscribe6M(SkuDetails skuDetails) {
        this.skuSubscribe6M = skuDetails;
    }

    /**
     * Stores the new total and pushes it to the server through requestTimeInfo.
     */
    public void setTimeInSec(long totalSec) {
        this.totalSec = totalSec;
        requestTimeInfo();
    }

    /**
     * timeInfo must be non-null. It resets both the class-wide default and this session's totalSec
     * from it.
     */
    public void setTimeInfo(TimeInfo timeInfo) {
        this.timeInfo = timeInfo;
        this.DEFAULT_PLAYTIME = timeInfo.defaultPlayTimeSec;
        this.totalSec = timeInfo.sec;
    }

    /**
     * Publishes the values gathered by loadSessionInfo and clears the pending fields.
     */
    public void sync() {
        categories = pendingCategories;
        pendingCategories = null;

        sCategories = pendingSCategories;
        pendingSCategories = null;

        // With no pending time info, the current timeInfo and totalSec are kept.
        if (pendingTimeInfo != null)
            setTimeInfo(pendingTimeInfo);
        pendingTimeInfo = null;
    }

    /**
     * With no account set, the assignment throws, the trace is printed and nothing changes.
     */
    public void updateExpireTime(String expireTime) {
        try {
            account.expireTime = expireTime;
        }
        catch ( Exception ignore) {
            ignore.printStackTrace();
        }
    }

}
