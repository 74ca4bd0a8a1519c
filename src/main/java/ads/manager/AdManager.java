/*
 * Wraps the Google Mobile Ads SDK to load and show a rewarded video, with an interstitial as
 * fallback, and keeps a queue of native ads. The constructor starts the SDK once per process,
 * creates both full-screen ads with this object as their listener, and begins loading them. show()
 * tries the rewarded video first, then the interstitial, and otherwise notifies the registered
 * RewardListeners at once. Closing either ad reloads it and notifies the listeners. Native ads are
 * queued by loader callbacks and handed out one at a time by getNativeAd. The host passes its
 * lifecycle through pause, resume and destroy.
 */
package ads.manager;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdManager extends AdListener implements RewardedVideoAdListener {
	public static final String TAG = "AdManager";
	/**
	 * Static, so the SDK is initialized once per process no matter how many AdManager objects are
	 * built.
	 */
	public static boolean m_isInitialized;
	private static final String REWARD_AD_UNIT_ID = "YOUR_REWARD_AD_UNIT_ID";
	private static final String INTERSTITIAL_AD_UNIT_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
	private static final String NATIVE_AD_UNIT_ID = "YOUR_NATIVE_AD_UNIT_ID";

	/**
	 * onClosed always receives null here; onRewarded receives the SDK's RewardItem for a rewarded
	 * video, or null when the reward comes through notifyRewarded.
	 */
	public static interface RewardListener {
		void onRewarded(Object data);

		void onClosed(Object data);
	}

	private Context context;
	private RewardedVideoAd rewardedVideoAd;
	private InterstitialAd interstitialAd;

	/**
	 * Iteration works on a snapshot, so a listener may remove itself inside a callback without a
	 * ConcurrentModificationException.
	 */
	private List<RewardListener> rewardListeners = new CopyOnWriteArrayList<>();
	/**
	 * A plain list, guarded by synchronizing on itself in both loader callbacks and in
	 * getNativeAd.
	 */
	private List<com.google.android.gms.ads.formats.NativeAd> nativeAds = new ArrayList<>();

	public AdManager(Context context) {
		// With a null context nothing is set up, so rewardedVideoAd and interstitialAd stay null.
		if (context == null) {
			return;
		}
		this.context = context;
		// The SDK is initialized before the rewarded instance is fetched in initRewordAds.
		init(context);
		initRewordAds();
	}

	public static void init(Context context) {
		if (m_isInitialized) {
			return;
		}

		// The flag is set before the SDK call, so a repeated call returns early even while
		// initialization runs.
		m_isInitialized = true;
		MobileAds.initialize(context, "YOUR_ADMOB_APP_ID");
	}

	public void addRewordListener(RewardListener rewardListener) {
		// A listener registered twice is kept once, so it gets each callback only once.
		if (!rewardListeners.contains(rewardListener)) {
			rewardListeners.add(rewardListener);
		}
	}

	public void destroy() {
		if (rewardedVideoAd != null) {
			rewardedVideoAd.destroy(context);
		}
	}

	/**
	 * Takes the oldest queued ad. On an empty queue it returns null and starts a native load, so a
	 * later call can succeed; a successful take does not trigger a refill.
	 */
	public com.google.android.gms.ads.formats.NativeAd getNativeAd() {
		com.google.android.gms.ads.formats.NativeAd ad = null;
		synchronized (nativeAds) {
			if (!nativeAds.isEmpty()) {
				ad = nativeAds.remove(0);
			}
		}

		if (null == ad) {
			loadNativeAds();
		}

		return ad;
	}

	public void initRewordAds() {
		rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
		// Listeners are attached before loadRewardAds, so load results reach this object.
		rewardedVideoAd.setRewardedVideoAdListener(this);
		interstitialAd = new InterstitialAd(context);
		interstitialAd.setAdUnitId(INTERSTITIAL_AD_UNIT_ID);
		interstitialAd.setAdListener(this);
		loadRewardAds();
	}

	public boolean isLoaded() {
		// True if either ad is ready, in the same order that show() tries them.
		if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
			return true;
		}
		if (interstitialAd == null) {
			return false;
		}
		return interstitialAd.isLoaded();
	}

	public void loadNativeAds() {
		// One request serves both formats; app-install and content ads land in the same queue.
		new AdLoader.Builder(context, NATIVE_AD_UNIT_ID)
				.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
					@Override
					public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
						synchronized (nativeAds) {
							nativeAds.add(ad);
						}
					}
				})
				.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
					@Override
					public void onContentAdLoaded(NativeContentAd ad) {
						synchronized (nativeAds) {
							nativeAds.add(ad);
						}
					}
				})
				.build().loadAd(new AdRequest.Builder().build());
	}

	public void loadRewardAds() {
		rewardedVideoAd.loadAd(REWARD_AD_UNIT_ID, new AdRequest.Builder().build());
		interstitialAd.loadAd(new AdRequest.Builder().build());
	}

	public void notifyRewarded() {

		// Each listener gets onRewarded(null) and then onClosed(null). An exception from one
		// listener is printed and does not stop the others.
		if (rewardListeners.size() <= 0) {
			return;
		}

		for (RewardListener rewordAdListener : rewardListeners) {
			try {
				rewordAdListener.onRewarded(null);
				rewordAdListener.onClosed(null);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onAdClosed() {
		Log.v(TAG, "onAdClosed");
		// The interstitial is reloaded first so the next show() can use it; its closing then
		// counts as a reward for the listeners.
		interstitialAd.loadAd(new AdRequest.Builder().build());
		notifyRewarded();
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		Log.v(TAG, "onAdFailedToLoad");
	}

	@Override
	public void onRewarded(RewardItem rewardItem) {
		Log.v(TAG, "onRewarded " + rewardItem);

		if (rewardListeners.size() <= 0) {
			return;
		}
		// The SDK's RewardItem is passed straight through; onClosed follows separately from
		// onRewardedVideoAdClosed.
		for (RewardListener rewordAdListener : rewardListeners) {
			rewordAdListener.onRewarded(rewardItem);
		}

	}

	@Override
	public void onRewardedVideoAdClosed() {
		Log.v(TAG, "onRewardedVideoAdClosed");
		// The next rewarded video starts loading before the listeners react to the close.
		rewardedVideoAd.loadAd(REWARD_AD_UNIT_ID, new AdRequest.Builder().build());
		if (rewardListeners.size() <= 0) {
			return;
		}

		for (RewardListener rewordAdListener : rewardListeners) {
			rewordAdListener.onClosed(null);
		}
	}

	@Override
	public void onRewardedVideoAdFailedToLoad(int errorCode) {
		Log.v(TAG, "onRewardedVideoAdFailedToLoad");
	}

	@Override
	public void onRewardedVideoAdLeftApplication() {
		Log.v(TAG, "onRewardedVideoAdLeftApplication");
	}

	@Override
	public void onRewardedVideoAdLoaded() {
		Log.v(TAG, "onRewardedVideoAdLoaded");
	}

	@Override
	public void onRewardedVideoAdOpened() {
		Log.v(TAG, "onRewardedVideoAdOpeded");
	}

	@Override
	public void onRewardedVideoCompleted() {
		Log.v(TAG, "onRewardedVideoCompleted");
	}

	@Override
	public void onRewardedVideoStarted() {
		Log.v(TAG, "onRewardedVideoStarted");
	}

	public void pause() {
		if (rewardedVideoAd != null) {
			rewardedVideoAd.pause(context);
		}

	}

	public void removeRewordListener(RewardListener rewardListener) {
		rewardListeners.remove(rewardListener);
	}

	public void resume() {
		if (rewardedVideoAd != null) {
			rewardedVideoAd.resume(context);
		}
	}

	public void show() {

		// For example, if the video is not loaded but the interstitial is, the interstitial is
		// shown and the reward arrives later through onAdClosed. An exception from a check or a
		// show is printed and falls through to notifyRewarded.
		try {
			if (rewardedVideoAd.isLoaded()) {
				rewardedVideoAd.show();
				return;
			}

			if (interstitialAd.isLoaded()) {
				interstitialAd.show();
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Nothing could be shown, so the listeners are notified right away.
		notifyRewarded();

	}

}
