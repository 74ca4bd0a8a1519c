/*
 * Plays a loaded group of expressions aloud with text-to-speech, one list item at a time, and
 * highlights and scrolls to the item being read. onCreate starts the group download and the TTS
 * engine. Content setup and onInit both call resumeSavedPosition, which goes on only once both are
 * ready, then jumps to a start item or offers to resume the last saved one. The inner Player holds
 * the item index, the repeat count and a queue of sentences. playNext drains that queue one
 * utterance at a time, is re-entered from each TTS onDone, moves between items and saves progress
 * per content id, while playState gates the whole chain so that pausing stops it. Favorites, a
 * play timer with ads and purchases, and analytics counters are handled on the same screen.
 */
package com.zensatia.wenconv.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.zensatia.lib.rest.spec.ContentFavoriteInfo;
import com.zensatia.lib.rest.spec.Expression;
import com.zensatia.lib.rest.spec.ExpressionGroup;
import com.zensatia.lib.rest.spec.FavRequest;
import com.zensatia.lib.view.LinearLayoutManagerWithSmoothScroller;
import com.zensatia.lib.view.MicView;
import com.zensatia.lib.view.TimerView;
import com.zensatia.wenconv.R;
import com.zensatia.wenconv.context.SessionState;
import com.zensatia.wenconv.pref.PrefSettings;
import com.zensatia.wenconv.service.ExpressionGroupTask;
import com.zensatia.wenconv.service.ExpressionFavoriteTask;
import com.zensatia.wenconv.service.ResultCallback;

import app.util.AppUtils;
import app.util.StringUtils;
import app.access.ExpressionAdapter;
import app.access.FavoriteListener;
import app.access.ActionListener;
import app.access.OnItemClickListener;
import ads.manager.AdManager;
import api.error.ApiResult;
import api.error.ApiStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import me.gujun.android.taggroup.TagGroup;

public class EPlayerActivity extends BaseActivity implements OnClickListener, OnItemClickListener,
 TextToSpeech.OnInitListener,  TagGroup.OnTagClickListener, FavoriteListener, AdManager.RewardListener, TimerView.TimerListener,
 SharedPreferences.OnSharedPreferenceChangeListener {

	private static final String LOG_TAG = "DPlayerActivity";
	private ExpressionGroupTask groupTask;
	private RecyclerView recyclerView;
	private ExpressionAdapter adapter;
	private TextView titleView;
	private ToggleButton speakButton, playButton, repeatButton, favoriteButton;
	private TextView langButtonText;
	private ExpressionGroup expressionGroup;
	private TextToSpeech tts;
	private Player player;
	private String contentType; // pattern, verb, phrase
	private TimerView timerView;
	private String initialTitle;
	/**
	 * Start item taken from the INITIAL_POS extra, or the index of the item whose title equals
	 * INITIAL_TITLE; -1 means none, which lets resumeSavedPosition offer the saved position
	 * instead.
	 */
	private int initialPosition = -1;
	private View langContainer, speakContainer, playContainer, repeatContainer, setContainer;
	private boolean recoverToMain = false;
	private View favContainer;
	private View backContainer;
	private String contentId;
	private List<DialogInterface> dialogs = new ArrayList();
	/**
	 * Non-null only while a speak-mode wait is posted on handler; resumeNext, pausePlayback and
	 * cancelTasks each check it before removing the callback.
	 */
	private Runnable pendingRunnable;
	/**
	 * playNext does nothing unless this is STARTED, so setting PAUSED breaks the chain even if a
	 * TTS onDone arrives afterwards.
	 */
	private PlayState playState = PlayState.PAUSED;
	private Handler handler = new Handler();
	/**
	 * Stays -1 until onInit stores the engine status; speaking and resuming both wait for
	 * TextToSpeech.SUCCESS.
	 */
	private int ttsStatus = -1;
	/**
	 * Set in onCreate and onResume and cleared by showRepeatInfo, so the repeat banner shows only
	 * on the first start after each resume.
	 */
	private boolean repeatInfoPending = true;
	private TextView repeatConditionText;
	private View repeatConditionContainer;
	private View repeatSubContainer;
	private MicView micView;
	
	/**
	 * Cuts a speak-mode wait short. With the callback removed and the field cleared, playNext runs
	 * at once, and because takeStartCount was already consumed it advances instead of waiting
	 * again; outside a wait this does nothing.
	 */
	private void resumeNext() {
		if(pendingRunnable == null) return;
		handler.removeCallbacks(pendingRunnable);
		pendingRunnable = null;
		micView.stop();
		playNext();
	}

	/**
	 * Jumps to the item and starts playback from its first sentence; used for list taps and for
	 * the resume dialog's positive choice.
	 */
	private void selectItem(int position, Expression item) {
		highlightItem(position, item, true, true); // point to current
		
	}

	/**
	 * seekTo resets the index and repeat count and rebuilds the queue, so playback resumes at the
	 * item's first sentence. With toCurrent the list scrolls to position; otherwise it first jumps
	 * to position + 1 and then smooth-scrolls there. Playback is always paused, which stops any
	 * utterance or wait for the old item, and it restarts only when toStart is true.
	 */
	private void highlightItem(int position, Expression item, boolean toCurrent, boolean toStart) {
		adapter.setHighlight(item);
		adapter.notifyDataSetChanged();
		player.seekTo(position);
		int target = toCurrent ? position : position + 1;
		if(!toCurrent) {
			recyclerView.scrollToPosition(target); // 스크롤 보정
		}
		recyclerView.smoothScrollToPosition(target);
		pausePlayback();
		if(toStart) {
			startPlayback();
		}
		
	}

	/**
	 * fav is the current state, so !fav means add. A copy of the server's args list is edited and
	 * sent whole, so a refused or failed request leaves the list as it was.
	 */
	private void setFavorite(int position, boolean fav) { 
		List<Integer> argFavs = null;
		FavRequest favRequest = null;
		// Three cases. An existing list gets the position added once, or removed if it is present;
		// with no list, only an add sends a request, carrying a one-item list. Example: with args
		// [2, 5], adding 7 sends [2, 5, 7], removing 5 sends [2], and removing 7 sends nothing and
		// shows no progress.
		if(expressionGroup.favInfo != null && expressionGroup.favInfo.args != null) {
			if(!fav) { // add
				argFavs = new ArrayList<>(expressionGroup.favInfo.args);
				if(argFavs == null) {
					argFavs = new ArrayList<>();
				}
				if(!argFavs.contains(position)) {
					argFavs.add(position);
				}
				showProgress();
				favRequest = new FavRequest(contentId, true,  argFavs);
			} else {
				argFavs = new ArrayList<>(expressionGroup.favInfo.args);
				if(argFavs != null) {
					int indexOf = argFavs.indexOf(position);
					if(indexOf >= 0) {
						argFavs.remove(indexOf);
						showProgress();
						favRequest = new FavRequest(contentId, true,  argFavs);
					} 
				}
			}
		} else {
			if(!fav) { // add
				argFavs = new ArrayList<>();
				argFavs.add(position);
				showProgress();
				favRequest = new FavRequest(contentId, true, argFavs);
			} 
		}
		if(favRequest != null) {
			final boolean addToFav = !fav;
			ExpressionFavoriteTask favoriteTask = new ExpressionFavoriteTask(favRequest, new ResultCallback<ContentFavoriteInfo>() {

				@Override
				public void onMultiLoginError(Exception e) {
					showMultiLoginErrorPopup();
				}

				@Override
				public void onResult(ContentFavoriteInfo result, ApiResult status) {
					hideProgressDialog();
					if(status.getStatus() == ApiStatus.OK) {
						// A max result means the server refused the addition, so the local favInfo
						// and adapter stay as they were.
						if(result.max) {
							getDialogManager().showMaxFavErrorPopup(EPlayerActivity.this);  
						} else {
							// The server's reply replaces favInfo, so the next edit starts from
							// the list the server holds.
							expressionGroup.favInfo = result;
							adapter.setFavInfos(result.args);
							
							Toast.makeText(EPlayerActivity.this, addToFav ? R.string.str_fav_ok : R.string.str_unfav_ok, Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(EPlayerActivity.this, addToFav ? R.string.str_fav_failed : R.string.str_unfav_failed, Toast.LENGTH_SHORT).show();
					}
				}
			});
			favoriteTask.execute();
		}
	}

	public void onFav(int position, boolean fav, Object data, Object adapter) {
		setFavorite(position, fav);
	}
	
	private void onFavoriteClick(View v) {
		toggleFavorite();
		
	}

	/**
	 * One utterance: the text, plus the locale code the TTS voice is switched to before speaking
	 * it.
	 */
	private class Sentence {
		private String locale = "en_US";
		private String text;

		Sentence(String locale, String text) {
			this.locale = locale;
			this.text = text;
		}
		
		Locale getLocale() {
			return AppUtils.createLocaleFromString(this.locale);
		}
		
		String getText() {
			return this.text;
		}
	}
	
	/**
	 * Playback cursor over the group's items. For the item at index it keeps a queue of sentences,
	 * repeatLeft counts the passes still due for that item, and startCount arms one speak-mode
	 * wait after a pass. Setup order matters: setup must come before configureLocales, which locks
	 * the player; then showLanguages, which reads localeMask; then setData, which needs group
	 * before it can build a queue.
	 */
	private class Player {
		private ExpressionGroup group;
		/**
		 * en_US comes first, then the group locale if it differs; bit i of a locale mask stands
		 * for locales.get(i).
		 */
		private List<String> locales = new ArrayList<>();
		private List<Sentence> queue = new ArrayList<>();
		private boolean locked = false;
		/**
		 * localeIndex is only read, never changed, so the first mask entry applies: 3 with two
		 * locales and 1 with one.
		 */
		private int localeIndex = 0;
		private int index = 0;
		
		private int[] localeMask;
		private int repeatLeft = PrefSettings.DPLAYER_ITEM_REPEAT;
		/**
		 * 1 after a pass when a speak-mode wait is armed, otherwise 0; takeStartCount consumes it.
		 */
		private int startCount = 0;
		/**
		 * 1 when speak mode is on; it is copied into startCount each time the queue is rebuilt.
		 */
		private int speakFlag = 0; 
		
		Player(Context context) {
		}
		
		/**
		 * Returns null once index reaches the item count, which ends queue building and makes
		 * isLast true.
		 */
		private Expression currentExpression() {
			if(index < group.data.size()) {
				return group.data.get(index);
			} else {
				return null;
			}
		}
		
		private int getIndex() {
			return index;
		}
		
		/**
		 * Length of the speak-mode wait, scaled to the item title: 50 ms per character plus 1000
		 * ms, so an 11-character title gives 1550 ms. No item, or an empty title, gives 0.
		 */
		private int getDelay() {
			Expression e = currentExpression();
			if(e == null) return 0;
			String t = e.title;
			if(StringUtils.isEmptyString(t))
				return 0;
			return t.length() * 50 + 1000;
		}

		/**
		 * 
		 * @return 진행한 뒤의 위치, index overflow이면 -1
		 */
		private int advance() {
			// The index moves only when repeatLeft drops to zero. At that point the count resets.
			// Otherwise the same index is returned. Either way the queue is rebuilt and the
			// speak-mode pause re-armed for the item at the index, so a repeat pass speaks the same
			// item again and each pass gets its pause.
			int current = index;
			
			// Example with an item repeat setting of 2. The first call takes repeatLeft from 2 to
			// 1 and index stays; the second takes it to 0, moves to the next item and resets it to
			// 2. A return of -1 means index is now past the last item.
			if(--repeatLeft <= 0) {
				current++;
				index = current;
				repeatLeft = PrefSettings.DPLAYER_ITEM_REPEAT; // reset repeat
			}
			// false keeps repeatLeft as just set, but still re-arms startCount and rebuilds the
			// queue for the item at index.
			resetRepeat(false);
			if(current < group.data.size()) {
				return current;
			} else
				return -1;
		}
		
		/**
		 * Reads and clears the armed wait, so each pass yields at most one wait.
		 */
		int takeStartCount() {
			int result = startCount;
			startCount = 0;
			return result;
		}

		/**
		 * Restarts the repeat count for the new item and rebuilds its queue from the first
		 * sentence.
		 */
		void seekTo(int position) {
			index = position;
			resetRepeat(true);
		}
		
		/**
		 * Shows each locale's language code in upper case, in the accent color when its bit is set
		 * in the active mask and in gray otherwise, joined by '+'. With en_US plus a second locale
		 * and mask 3, both codes and the '+' are accented. Each code must have language_COUNTRY
		 * form, since both parts of the split are used.
		 */
		void showLanguages(TextView text) {
			int selectedColor = EPlayerActivity.this.getResources().getColor(R.color.colorAccent);
			int grayColor = EPlayerActivity.this.getResources().getColor(R.color.sgrey);
			SpannableStringBuilder ssb = new SpannableStringBuilder();
			int mask = localeMask[localeIndex];
			for(int i = 0; i <  locales.size(); i++) {
				String[] tag = locales.get(i).split("_");
				Locale locale = new Locale(tag[0], tag[1]);
				String t = locale.getLanguage();
				SpannableString ss = new SpannableString(t.toUpperCase());
				boolean selected = false;
				if((1 << (i)) == (mask & (1 << (i)))) {
					selected = true;
				}
				ss.setSpan(selected ? new ForegroundColorSpan(selectedColor) : new ForegroundColorSpan(grayColor), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// need plus for separator
				if(ssb.length() > 0) {
					SpannableString plus = new SpannableString("+");
					boolean selectedPlus = false;
					if((mask & 3) != 0) { // 하나라도 선택되었을 경우 컬러 표시해준다.
						selectedPlus = true;
					}
					plus.setSpan(selectedPlus ? new ForegroundColorSpan(selectedColor) : new ForegroundColorSpan(grayColor), 0, plus.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					ssb.append(plus);
				}
				ssb.append(ss);
			}
			text.setText(ssb);
		}
		
		/**
		 * Fails once configureLocales has locked the player; otherwise rebuilds locales from en_US
		 * plus the group locale.
		 */
		void setup(ExpressionGroup group) throws Exception {
			if(locked) throw new Exception("Player context is locked!");
			locales.clear();
			locales.add("en_US");
			if(!"en_US".equals(group.locale)) {
				locales.add(group.locale);
			}
		}
		
		/**
		 * true restarts the repeat count. Either way speak mode is re-armed for one wait and the
		 * queue is rebuilt for the item at index.
		 */
		void resetRepeat(boolean toStart) {
			if(toStart) {
				repeatLeft = PrefSettings.DPLAYER_ITEM_REPEAT; // reset repeat
			}
			startCount = speakFlag;
			buildQueue();
		}
		
		/**
		 * bit field of locales combination
		 * ex. en_US : 1, other_locale : 2, all : 3
		 * lowest significant bits stand for first locale 'en_US'
		 */
		boolean configureLocales() {
			// The mask entries are {all, first only, second only, none} with two locales and
			// {first, none} with one; with no locales the player stays unlocked and false is
			// returned.
			if(locales.size() > 1) {
				localeMask = new int[] { 3, 1, 2, 0 };
			} else if(locales.size() == 1){
				localeMask = new int[] {1, 0 };
			} else {
				return false;
			}
			locked = true; // now you can't modify after this configuration
			return true;
			
		}
		
		public int getLocaleMask() {
			return localeMask[localeIndex];
		}

		/**
		 * Back to the first item with a full repeat count; used for new data and when the list
		 * wraps at its end.
		 */
		void restart() {
			index = 0;
			resetRepeat(true);
		}
		
		/**
		 * group must be set before restart, because buildQueue reads its items.
		 */
		public void setData(ExpressionGroup data) {
			this.group = data;
			restart();
		}

		/**
		 * Takes effect at once: turning it on mid-pass arms a wait for when the current queue
		 * drains.
		 */
		public void setSpeak(boolean b) {
			speakFlag = b ? 1 : 0;
			startCount = speakFlag;
		}

		/**
		 * Takes sentences from the front, so they play in the order buildQueue added them; null
		 * means the pass is done.
		 */
		public Sentence nextSentence() {
			if(queue.isEmpty()) return null;
			return queue.remove(0);
		}
		
		/**
		 * Order for an item: the title in en_US DPLAYER_ENG_REPEAT times, then the meaning in the
		 * group locale DPLAYER_TRANS_REPEAT times. When example reading is on, each example's
		 * sentence and desc follow with the same counts. Empty texts are skipped, so with both
		 * counts at 1 and no meaning the queue holds only the title.
		 */
		void buildQueue() {
			queue.clear();
			Expression e = this.currentExpression();
			if(e == null) return;
			int engRepeat = PrefSettings.DPLAYER_ENG_REPEAT;
			int transRepeat = PrefSettings.DPLAYER_TRANS_REPEAT;
			
			for(int i = 0; i < engRepeat; i++) {
				if(!StringUtils.isEmptyString(e.title)) {
					queue.add(new Sentence("en_US", e.title));
				}
			}
			for(int i = 0; i < transRepeat; i++) {
				if(e.meaning != null && !StringUtils.isEmptyString(e.meaning)) {
					queue.add(new Sentence(EPlayerActivity.this.expressionGroup.locale, e.meaning));
				}
			}
			if(!PrefSettings.DPLAYER_READ_EXAMPLE) {
				return;
			}
			List<Expression.Example> examples = e.getExamples();
			if(examples == null) return;
			
			for(Expression.Example example : examples) {
				for(int i = 0; i < engRepeat; i++) {
					if(!StringUtils.isEmptyString(example.sentence)) {
						queue.add(new Sentence("en_US", example.sentence));
					}
				}
				for(int i = 0; i < transRepeat; i++) {
					if(!StringUtils.isEmptyString(example.desc)) {
						queue.add(new Sentence(EPlayerActivity.this.expressionGroup.locale, example.desc));
					}
				}
			}
		}
		
		/**
		 * True on the last item or beyond it; with no items it is always true.
		 */
		boolean isLast() {
			int size = group.data.size();
			if(index >= size - 1) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	
	/**
	 * Stops the group download if it is still running and drops any pending speak-mode wait;
	 * called from onDestroy.
	 */
	private void cancelTasks() {
		if(groupTask != null) {
			groupTask.cancel(true);
			groupTask = null;
		}
		if(pendingRunnable != null) {
			handler.removeCallbacks(pendingRunnable);
			pendingRunnable = null;
		}
	}

	/**
	 * The toggle shows whether the whole content is a favorite. Removing it asks for confirmation
	 * first, while adding goes straight to the request and bumps the study-favorite counter.
	 */
	private void toggleFavorite() {
		if(favoriteButton.isChecked()) {
			getDialogManager().confirm(this, R.string.str_popup_remove_all_subfav, -1, R.string.str_ok, R.string.str_cancel, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which == DialogInterface.BUTTON_POSITIVE) {
						updateFavorite();
					}
				}
				
			},null);
		} else {
			updateFavorite();
			logStudyFavorite();
		}
	}
	
	/**
	 * Sets the state to PAUSED first, so no later playNext continues, then stops the current
	 * utterance, but only when the engine initialised.
	 */
	private void pausePlayback() {
		resetPlayState();
		// A speak-mode wait is cancelled too, so it cannot advance playback started again later.
		if(pendingRunnable != null) {
			handler.removeCallbacks(pendingRunnable);
			pendingRunnable = null;
			micView.stop();
		}
		if(tts != null && ttsStatus == TextToSpeech.SUCCESS) {
			tts.stop();
		}
	}

	/**
	 * The state must be STARTED before playNext, which otherwise returns at once. Playback
	 * continues from the player's current queue, so a paused item picks up at the sentence after
	 * the one that was interrupted.
	 */
	private void startPlayback() {
		try {
			enterStartedState();
			playNext();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}
	/**
	 * The container receives the click, not the toggle, so the toggle is flipped here before its
	 * state is passed to the player.
	 */
	private void onSpeakClick(View v) {
		Log.v(LOG_TAG, "onClickSpeak " + speakButton.isChecked());
		speakButton.setChecked(!speakButton.isChecked());
		player.setSpeak(speakButton.isChecked());
	}
	
	
	/**
	 * Warns when TTS did not initialise, and speaks nothing when the music stream volume is 0. For
	 * an available language it sets voice, pitch and rate, strips music notes and some
	 * punctuation, and speaks with QUEUE_FLUSH, which drops anything still queued in the engine.
	 * Any exception is printed and swallowed.
	 */
	private void speakSentence(Sentence e) {
		try {
			AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
			Resources res = getResources();
			if(ttsStatus != TextToSpeech.SUCCESS) {
				Toast.makeText(this, res.getString(R.string.str_err_tts), Toast.LENGTH_SHORT).show();
			}
			if(am.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
				Toast.makeText(this, res.getString(R.string.str_warn_volume), Toast.LENGTH_SHORT).show();
			} else {
				if(!StringUtils.isEmptyString(e.getText())) {
					int result = tts.isLanguageAvailable(e.getLocale());
					if(result == TextToSpeech.LANG_MISSING_DATA) {
						Toast.makeText(this, res.getString(R.string.str_err_tts_missing_data).replace("__LOCALE__", e.getLocale().toString()), Toast.LENGTH_SHORT).show();
					} else if(result == TextToSpeech.LANG_NOT_SUPPORTED) {
						Toast.makeText(this, res.getString(R.string.str_err_tts_not_supported).replace("__LOCALE__", e.getLocale().toString()), Toast.LENGTH_SHORT).show();
					} else {
						try {
							tts.setLanguage(e.getLocale());
							tts.setPitch(PrefSettings.DPLAYER_TTS_PITCH);
							tts.setSpeechRate(PrefSettings.DPLAYER_TTS_RATE);
							
						} catch (Exception ex) {
							ex.printStackTrace();
							Log.v(LOG_TAG, "sliently, ignored tts language setup, using default");
						}
						HashMap<String, String> p=new HashMap<String, String>();
						// An utterance id is needed for the engine to report progress, and the
						// onDone callback drives playNext.
						p.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "TTS");
						String text = e.getText();
						if(!StringUtils.isEmptyString(text))
							text = text.replaceAll("[♪♫#&:;-<>~]*","");
						else
							text = "";
						tts.speak(text, TextToSpeech.QUEUE_FLUSH, p);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void showTimer(boolean show) {
		if(timerView == null) return;
		if(show) {
			timerView.show();
		} else {
			timerView.hide();
		}
	}
	
	private void onLangClick(View v) {
		Log.v(LOG_TAG, "onClickLang");
	}
	
	/**
	 * As with the other controls, the container takes the click, so the toggle is flipped by hand
	 * before it is read.
	 */
	private void onPlayClick(View v) {
		playButton.setChecked(!playButton.isChecked());
		Log.v(LOG_TAG, "onClickPlay");
		if(playButton.isChecked()) {
			startPlayback();
		} else {
			pausePlayback();
		}
	}
	
	private void onRepeatClick(View v) {
		Log.v(LOG_TAG, "onClickRepeat");
		repeatButton.setChecked(!repeatButton.isChecked());
	}
	
	private void onSetClick(View v) {
		Log.v(LOG_TAG, "onClickSet");
		Intent intent = new Intent(this, DPlayerSettingsActivity.class);
		intent.putExtra("ENABLE_READ_EXAMPLE", true);
		startActivity(intent);
	}

	/**
	 * Each button id maps to one store product id: btn_paidonce goes through doPurchase and the
	 * others through doSubscribe. Any other id does nothing.
	 */
	private void onPurchaseClick(View v) {
		Log.v(LOG_TAG, "onPurchaseClick");
		
		if(v.getId() == R.id.btn_subscribe) {
			doSubscribe("eplayer", "com.zensatia.wenconv.subscribe01");
		} else if(v.getId() == R.id.subscribe1m) {
			doSubscribe("eplayer", "com.zensatia.wenconv.subscribe");
		} else if(v.getId() == R.id.subscribe3m) {
			doSubscribe("eplayer", "com.zensatia.wenconv.subscribe02");
		} else if(v.getId() == R.id.subscribe6m) {
			doSubscribe("eplayer", "com.zensatia.wenconv.subscribe03");
		} else if(v.getId() == R.id.btn_paidonce) {
			doPurchase("eplayer", "com.zensatia.wenconv.oneoff");
		}
	}
	
	/**
	 * Driven by TTS onDone, by the speak-mode wait and by startPlayback. Each call does one of
	 * three things: speaks the next sentence of the current pass and returns; arms the speak-mode
	 * wait once the pass is done; or advances, saves the new index under E@ plus contentId, and
	 * recurses to start the next pass. Past the last item the player restarts at 0; with repeat
	 * on, the loop speaks the first sentence again, otherwise a finished toast shows and playback
	 * pauses.
	 */
	private void playNext() {
		if(playState != PlayState.STARTED)
			return;
		
		do {
				
			Sentence s = player.nextSentence();
			
			if(s != null) {
				// update hints here
				
				Expression e = player.currentExpression();
				adapter.setHighlight(e);
				adapter.notifyDataSetChanged();
				
				if(autoScroll) {
					// Scrolls one row past the item's index, the same offset onTagClick uses, and
					// only while the user is not scrolling the list.
					recyclerView.smoothScrollToPosition(player.getIndex() + 1);
				}
				speakSentence(s);
				return;
			}
			// In speak mode each pass ends with a wait of getDelay ms while the mic view animates,
			// then playNext is re-entered; the counter is already cleared by then, so that call
			// advances.
			if(player.takeStartCount() > 0) {
				pendingRunnable = new Runnable() {

					@Override
					public void run() {
						micView.stop();
						// Cleared before playNext so that resumeNext sees no pending wait and
						// does not run a second advance.
						pendingRunnable = null;
						playNext();
					}};
				int delay = player.getDelay();
				micView.start(delay);
				handler.postDelayed(pendingRunnable, delay);
				return;
			}
			
			// A repeat pass returns the same index, so that index is saved again.
			int nextIndex = player.advance();
			if(nextIndex >= 0) {
				AppUtils.saveSharedSetting(this, "E@" + contentId, nextIndex);
			}
			// When nextIndex is -1 the index is past the end and isLast holds, so only an in-range
			// index recurses.
			if(nextIndex >= 0 || !player.isLast()) {
				if(autoScroll) {
					recyclerView.smoothScrollToPosition(nextIndex + 1);
				}
				playNext();
				return;
			}
			// Wraps to the first item; the while condition decides whether that pass plays now,
			// and otherwise a later start begins there.
			player.restart();
		} while(repeatButton.isChecked());
		Toast.makeText(this, R.string.str_dplayer_finished, Toast.LENGTH_SHORT).show();
		pausePlayback();
	}
	
	private void hideRepeatCondition() {
		try {
			repeatConditionContainer.setVisibility(View.GONE);
		} catch (Exception e) {
			//ignored
		}
	}
	
	private void logScreen() {
		sendScreenLogForGA("DPlayerActivity");
	}

	private void setupDrawables() {
		AppUtils.setStateListDrawable(speakButton, R.drawable.ctr_speak, R.color.colorAccent);
		AppUtils.setStateListDrawable(repeatButton, R.drawable.ctr_repeat, R.color.colorAccent);
	}

	/**
	 * Binding the engine is asynchronous; onInit reports the result later.
	 */
	private void initTts() {
		tts = new TextToSpeech(this,this);
	}

	private void setupToolbar() {
		 Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		 setSupportActionBar(toolbar);
	} 

	/**
	 * Runs once the group loads. The Player is set up in the order its fields need; the adapter
	 * gets the locale mask, favorites and listeners; the initial title is resolved to an index;
	 * and resumeSavedPosition is tried, which goes on only if TTS is already ready. Returns false
	 * only when Player.setup throws.
	 */
	private boolean setupContent() {
		player = new Player(this);
		try {
			player.setup(expressionGroup);
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		}
		
		player.configureLocales();
		player.showLanguages(langButtonText);
		player.setData(expressionGroup);
		
		
		titleView.setText(expressionGroup.title);
		
		adapter = new ExpressionAdapter(this);
		adapter.setData(expressionGroup);
		adapter.setLocaleMask(player.getLocaleMask());
		adapter.setShortcutClickListener(this);
		adapter.setOnBannerClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				logBannerClick();
			}});
		recyclerView.setAdapter(adapter);
		// Non-null info suspends auto-scroll and hides the timer, as a drag does; null brings both
		// back after 2 s.
		adapter.setMoreActionListener(new ActionListener() {
			@Override
			public void onAction(Object info) {
				if(info != null) {
					handler.removeCallbacks(resumeScrollTask);
					autoScroll = false;
					showTimer(false);
				} else {
					handler.postDelayed(resumeScrollTask, 2000);
				}
			}});
		adapter.setOnItemClickListener(this);
		adapter.setFavListener(this);
		
		// A title match overrides INITIAL_POS; with no match the extra's value stays.
		if(!StringUtils.isEmptyString(initialTitle)) {
			int pos = 0;
			for(Expression item : expressionGroup.data) {
				if(initialTitle.equals(item.title)) {
					initialPosition = pos;
					break;
				}
				pos++;
			}
		}
		if(expressionGroup.favInfo != null) {
			if(expressionGroup.favInfo.mark) {
				favoriteButton.setChecked(true);
			}
			adapter.setFavInfos(expressionGroup.favInfo.args);
		}
		// Starts paused: playback begins only from resumeSavedPosition's choices or from a user
		// action.
		resetPlayState();
		
		// 최근 재생한 위치를 플레이어에 지정해 준다.
		resumeSavedPosition();
		return true;
	}
	
	private void logBannerClick() {
		Bundle bundle = new Bundle();
		bundle.putString("item_id", "com.zensatia.wapiceng");
		bundle.putString("source", "image");
		logEvent("select_content", bundle);
	}

	/**
	 * Sets the favorite for the whole content. The toggle changes only after an OK reply that is
	 * under the limit, so a failed or refused request leaves it as it was.
	 */
	private void updateFavorite() {
		showProgress();
		boolean newFav = !favoriteButton.isChecked();
		
		FavRequest request = new FavRequest(contentId, newFav, null);
		ExpressionFavoriteTask task = new ExpressionFavoriteTask(request, new ResultCallback<ContentFavoriteInfo>() {
			@Override
			public void onMultiLoginError(Exception e) {
				showMultiLoginErrorPopup();
			}
			
			@Override
			public void onResult(ContentFavoriteInfo result, ApiResult status) {
				hideProgressDialog();
				if(status.getStatus() == ApiStatus.OK) {
					if(result.max) {
						getDialogManager().showMaxFavErrorPopup(EPlayerActivity.this);
					} else {
						favoriteButton.setChecked(newFav);
						expressionGroup.favInfo = result;
						
						Toast.makeText(EPlayerActivity.this, newFav ? R.string.str_fav_ok : R.string.str_unfav_ok, Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(EPlayerActivity.this, newFav ? R.string.str_fav_failed : R.string.str_unfav_failed, Toast.LENGTH_SHORT).show();
				}
			}
		});
		task.execute();
	}
	
	/**
	 * Counts favorites per content type and logs only counts of exactly 1, 5 and 10, each as the
	 * base name with that suffix. Unknown types log nothing, and the catch also absorbs a null
	 * contentType, on which the String switch throws.
	 */
	private void logStudyFavorite() {
		try {
			String base = null;
			switch(contentType) {
			case "pattern":
				base = "INTERMEDIATE_STUDY_FAV";
				break;
			case "verb":
				base = "BEGINNER_STUDY_FAV";
				break;
			case "phrase":
				base = "IDIOM_STUDY_FAV";
				break;	
			}
			if(base == null) return;
			int cp = AppUtils.incr(this, base);
			if(cp == 10) {
				logEvent(base + "_10", null);
			} else if(cp == 5) {
				logEvent(base + "_5", null);
			} else if(cp == 1) {
				logEvent(base + "_1", null);
			} 
		} catch(Exception e) {
			
		}		
	}
	
	// 엔통역 콘텐츠를 접근하는 것을 로그남김.
	private void logStudyAccess() {
		String base = null;
		// Checked first, because switching on a null String throws NullPointerException.
		if(contentType == null)
			return;
		switch(contentType) {
		case "pattern":
			base = "INTERMEDIATE_STUDY_ACCESS";
			break;
		case "verb":
			base = "BEGINNER_STUDY_ACCESS";
			break;
		case "phrase":
			base = "IDIOM_STUDY_ACCESS";
			break;	
		}
		if(base == null) return;
		int cp = AppUtils.incr(this, base);
		if(cp == 10) {
			logEvent(base + "_10", null);
		} else if(cp == 5) {
			logEvent(base + "_5", null);
		} else if(cp == 1) {
			logEvent(base + "_1", null);
		}

	}
	
	/**
	 * Paused state also stops the timer and lets the screen turn off again.
	 */
	private void resetPlayState() {
		playState = PlayState.PAUSED;
		playButton.setChecked(false);
		if(timerView != null) timerView.stop();
		
		try {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * While playing, the screen is kept on and the timer runs; the repeat banner shows on the
	 * first start since the last resume.
	 */
	private void enterStartedState() {
		playState = PlayState.STARTED;
		playButton.setChecked(true);
		if(timerView != null) timerView.start();
		
		try {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} catch (Exception e) {
			e.printStackTrace();
		}
		showRepeatInfo();
	}
	
	enum PlayState {
		PAUSED,
		STARTED
	}

	/**
	 * With RECOVER_TO_MAIN set, the launch screen is started in a cleared task before this
	 * activity finishes.
	 */
	@Override
	public void onBackPressed() {
		if(recoverToMain) {
			Intent intent = new Intent(this, LaunchScreenActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		}
		super.onBackPressed();
	}

	/**
	 * Routes clicks by view id; any id not listed, such as the back container, falls through to
	 * onBackPressed.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.langContainer) {
			onLangClick(v);
		} else if(v.getId() == R.id.speakContainer) {
			onSpeakClick(v);
		} else if(v.getId() == R.id.playContainer) {
			onPlayClick(v);
		} else if(v.getId() == R.id.repeatContainer) {
			onRepeatClick(v);
		} else if(v.getId() == R.id.setContainer || v.getId() == R.id.repeat_subcont) {
			onSetClick(v);
		} else if(v.getId() == R.id.fav_container) {
			onFavoriteClick(v);
		} else if(v.getId() == R.id.bg0) { // purchase button
			if(!SessionState.getInstance().hasProductInfo()) {
				getDialogManager().showError(this, R.string.str_no_product_info);
				return;
			}
			getDialogManager().showPurchasePopup(this, new OnClickListener() {

				@Override
				public void onClick(View v) {
					onPurchaseClick(v);
				}
				
			}, null);
		} else if(v.getId() == R.id.bg) {
			// Tapping bg cuts a speak-mode wait short.
			resumeNext();
		} else {
			onBackPressed();
		}
	}
	/**
	 * Starts two independent asynchronous paths, the group download and the TTS engine, whose
	 * completions meet in resumeSavedPosition.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dplayer);
		
		recyclerView = (RecyclerView) findViewById(R.id.list);
		LinearLayoutManagerWithSmoothScroller llm = new LinearLayoutManagerWithSmoothScroller(this);
		recyclerView.setLayoutManager(llm);
		recyclerView.addOnScrollListener(scrollListener);
		titleView = (TextView)findViewById(R.id.title);
		langButtonText = (TextView)findViewById(R.id.langBtn);
		speakButton = (ToggleButton)findViewById(R.id.speakBtn);
		playButton = (ToggleButton)findViewById(R.id.playBtn);
		repeatButton = (ToggleButton)findViewById(R.id.repeatBtn);
		favoriteButton = (ToggleButton)findViewById(R.id.favorite);
		favContainer = findViewById(R.id.fav_container);
		backContainer = findViewById(R.id.back_container);
		langContainer= findViewById(R.id.langContainer);
		speakContainer= findViewById(R.id.speakContainer);
		playContainer = findViewById(R.id.playContainer);
		repeatContainer = findViewById(R.id.repeatContainer);
		setContainer = findViewById(R.id.setContainer);
		
		langContainer.setOnClickListener(this);
		speakContainer.setOnClickListener(this);
		playContainer.setOnClickListener(this);
		repeatContainer.setOnClickListener(this);
		setContainer.setOnClickListener(this);
		favContainer.setOnClickListener(this);
		backContainer.setOnClickListener(this);
		setupToolbar();
		setupDrawables();
		initTts();
		initBilling();
		initAdManager();
		
		logScreen();

		Intent intent = getIntent();
		contentType = intent.getStringExtra("CONTENT_TYPE");
		contentId = intent.getStringExtra("CONTENT_ID");  
		initialPosition = intent.getIntExtra("INITIAL_POS", -1);
		initialTitle = intent.getStringExtra("INITIAL_TITLE");
		recoverToMain = intent.getBooleanExtra("RECOVER_TO_MAIN", false);
		
		
		// The timer is wired only when TimerView.needActivate() is true, and every later use
		// checks it for null.
		if(TimerView.needActivate()) {
			timerView = (TimerView)findViewById(R.id.timer);
			timerView.setVisibility(View.VISIBLE);
			timerView.setClickable(true);
			timerView.setOnClickListener(this);
			timerView.setTimerListener(this);
		}
		micView = (MicView)findViewById(R.id.mic);
		micView.setOnClickListener(this);
		repeatConditionContainer = findViewById(R.id.repeat_condition_cont);
		repeatSubContainer = findViewById(R.id.repeat_subcont);
		repeatConditionText = (TextView)findViewById(R.id.repeat_condition);
		repeatSubContainer.setOnClickListener(this);
		repeatConditionContainer.setVisibility(View.GONE);
		repeatInfoPending = true;
		
		// Content is requested in the app's configured locale.
		String locale = PrefSettings.getLocale(this);
		groupTask = new ExpressionGroupTask(locale, contentId, new ResultCallback<ExpressionGroup>() {

			@Override
			public void onMultiLoginError(Exception e) {
				showMultiLoginErrorPopup();
			}

			@Override
			public void onResult(ExpressionGroup result, ApiResult status) {
				// Cleared first so cancelTasks does not cancel a task that has already finished.
				groupTask = null;
				if (status.getStatus() != ApiStatus.OK) {
					showErrorAndFinish(status.getMessage());
				} else {
					expressionGroup = result;
					setupContent();
				}
			}
		});
		groupTask.execute();
		
		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Dismissed in resumeSavedPosition once content and TTS are both ready, or in onInit when
		// TTS fails.
		showProgress();
		logStudyAccess();
	}

	/**
	 * Unregisters the preference listener, shuts down TTS, and cancels the download and any
	 * pending wait.
	 */
	@Override
	protected void onDestroy() {

		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
		
		if(tts != null) {
			tts.stop();
			tts.shutdown();
			Log.d(LOG_TAG, "TTS Destroyed");
		}
		cancelTasks();
		super.onDestroy();
	}
	/**
	 * The status is stored first, since resumeSavedPosition and speakSentence both test it.
	 */
	@Override
	public void onInit(int status) {
		ttsStatus = status;
		if (status == TextToSpeech.SUCCESS) {
			tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
				
				@Override
				public void onStart(String utteranceId) {
					
				}
				
				@Override
				public void onError(String utteranceId) {
					
				}
				
				@Override
				public void onDone(String utteranceId) {
					// Progress callbacks can arrive off the main thread, and playNext touches
					// views, so it runs directly only on the main thread and is posted there
					// otherwise.
					if(Thread.currentThread() == Looper.getMainLooper().getThread()) {
						playNext();
					} else {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								playNext();
							}});
					}
				}
				
			});
			resumeSavedPosition(); // try to restore saved position 
		} else {
			// Nothing can be spoken, so the progress dialog from onCreate is dismissed here.
			hideProgressDialog();
		}
	
	}

	/**
	 * 콘텐츠 시작위치가 직접 지정된 경우 그 위치로 이동하고,
	 * 아니면 저장된 재생 위치에서 이어서 재생할지 묻는다.
	 */
	private void resumeSavedPosition() {
		// Called from both setupContent and onInit. It goes on only in whichever call finds both
		// the player and TTS ready, so the two completions may come in either order.
		if(player == null || ttsStatus != TextToSpeech.SUCCESS)  return;
		hideProgressDialog();

		final int lastSavedPosition = AppUtils.readSharedSetting(this, "E@" + contentId, -1);
		// An explicit start position is highlighted and scrolled to, without starting playback.
		if(initialPosition >= 0) {
			highlightItem(initialPosition, expressionGroup.data.get(initialPosition), false, false);
		} else {
			// Only a saved index above 0 brings up the prompt. The positive button resumes there
			// through selectItem, and the other plays from the first item; with nothing saved,
			// nothing starts.
			if(lastSavedPosition > 0) {
				showConfirmDialog(R.string.str_popup_continue_play, -1, R.string.str_play_from_saved, R.string.str_play_from_begin, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which == DialogInterface.BUTTON_POSITIVE) {
							selectItem(lastSavedPosition, expressionGroup.data.get(lastSavedPosition));
						} else {
							startPlayback();
						}
					}

				}, null);
			}
		}
	}

	/**
	 * Called when the timer runs out: playback pauses, then an ad is offered. Without auto ad
	 * play, a dialog lets the user opt in through a toggle stored as pref_auto_adplay, watch the
	 * ad (positive) or buy (negative); with it, the ad shows at once if it is loaded.
	 */
	@Override
	public void onFinished() {
		pausePlayback();
		final AdManager adm = getAdm();
		if(!PrefSettings.AUTO_ADPLAY) {
			getDialogManager().showTimeChargeDialog(this, new OnClickListener() {

				@Override
				public void onClick(View v) {
					if(v instanceof ToggleButton) {
						if(((ToggleButton) v).isChecked()) {
							PreferenceManager.getDefaultSharedPreferences(EPlayerActivity.this).edit().putBoolean("pref_auto_adplay", true).commit();
						}
					}					
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which == DialogInterface.BUTTON_POSITIVE) {
						if(adm != null && adm.isLoaded()) {
							adm.show();
						}
					} else if(which == DialogInterface.BUTTON_NEGATIVE) {
						getDialogManager().showPurchasePopup(EPlayerActivity.this, new OnClickListener() {

							@Override
							public void onClick(View v) {
								onPurchaseClick(v);
							}
							
						}, null);
					}
				}}, new OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
					}} );
		} else {
			if(adm != null && adm.isLoaded()) {
				adm.show();
			}
		}
	}

	@Override
	public void onClosed(Object source) {
		super.onClosed(source);
		Log.v(LOG_TAG, "onCloased ad closed");
	}

	/**
	 * After a purchase the timer is hidden and dropped, so every null-checked timer call is
	 * skipped from then on.
	 */
	@Override
	public void onPurchased(String source) {
		super.onPurchased(source);
		if(timerView != null) timerView.hide();
		timerView = null;
	}

	/**
	 * Both keys change how rows are drawn, so the adapter redraws; before content loads there is
	 * no adapter yet.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		if("pref_dplayer_expand_default".equals(key)) {
			if(adapter == null) return;
			adapter.reloadDefaultExpandState();
			adapter.notifyDataSetChanged();
		} else if("pref_dplayer_font_size".equals(key)) {
			if(adapter == null) return;
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Taps whose data is not an Expression are ignored.
	 */
	@Override
	public void onItemClick(View v, int position, Object data) {
		Log.v(LOG_TAG, "onItemClick pos:" + position);
		if(data instanceof Expression) {
			selectItem(position, (Expression)(data));
		}
	}

	/**
	 * The timer's time is stored in SessionState, and onResume reads the session total back into
	 * the timer.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		pausePlayback();
		if(timerView != null) {
			SessionState.getInstance().setTimeInSec(timerView.getTime());
		}
	}

	/**
	 * Shows the item, sentence and translation repeat counts for 2 s, as in "item X 2 ( sentence X
	 * 1, trans X 1 )" under the prefix line. Skipped if the banner is already visible.
	 */
	private void showRepeatInfo() {
		if(!repeatInfoPending) return;
		repeatInfoPending = false;
		if(repeatConditionContainer.getVisibility() == View.VISIBLE)
			return;
		repeatConditionContainer.setVisibility(View.VISIBLE);
		
		Resources res = getResources();
		String itemText = res.getString(R.string.str_repeat_item);
		String sentenceText = res.getString(R.string.str_repeat_sentence);
		String transText = res.getString(R.string.str_repeat_desc);
		String prefix = res.getString(R.string.str_repeat_prefix);
		
		repeatConditionText.setText(prefix + "\n" + itemText + " X " +Integer.toString(PrefSettings.DPLAYER_ITEM_REPEAT) + " ( " +
		 sentenceText + " X " + Integer.toString(PrefSettings.DPLAYER_ENG_REPEAT) + ", " + transText + " X " + Integer.toString(PrefSettings.DPLAYER_TRANS_REPEAT) + " )" );
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				hideRepeatCondition();
			}}, 2000);
	}

	/**
	 * resetRepeat(true) rebuilds the current item's queue with a full repeat count, so after
	 * coming back the item plays from its first sentence.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(timerView != null) {
			timerView.setTime(SessionState.getInstance().getTotalSec());
			showTimer(true);
		}
		if(player != null) {
			player.resetRepeat(true);
		}
		repeatInfoPending = true;
		if(adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * The reward refills the timer to the default play time, restarts it, and resumes playback
	 * after 500 ms; without a timer only the base call runs.
	 */
	@Override
	public void onRewarded(Object item) {
		super.onRewarded(item);
		Log.v(LOG_TAG, "onRewarded");
		if(timerView != null) {
			SessionState.getInstance().setTimeInSec(SessionState.DEFAULT_PLAYTIME);
			timerView.setTime(SessionState.DEFAULT_PLAYTIME);
			timerView.start();
			timerView.regen();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					startPlayback();
				}}, 500);
			
		}
	}

	/**
	 * Forwards each scroll-state change to onScrollStateChanged.
	 */
	private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
	    @Override
	    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
	    	EPlayerActivity.this.onScrollStateChanged(recyclerView, newState);
	    }
	};
	
	/**
	 * Cleared while the user drags or a row's more-action is open; playNext scrolls only while
	 * this is set.
	 */
	private boolean autoScroll = true;
	
	/**
	 * Posted 2 s after scrolling settles or the more-action closes; a new drag removes it first.
	 */
	private Runnable resumeScrollTask = new Runnable(){
		@Override
		public void run() {
			autoScroll = true;
			showTimer(true);
		}};
	/**
	 * A drag stops auto-scroll and hides the timer. Reaching IDLE schedules resumeScrollTask,
	 * which a drag starting within the next 2 s cancels.
	 */
	public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		Log.v(LOG_TAG, "onScrollStateChanged : newState: " + newState);
		if(newState == RecyclerView.SCROLL_STATE_DRAGGING) {
			Log.v(LOG_TAG, "onScrollStateChanged : DRAGGING");
			 handler.removeCallbacks(resumeScrollTask);
			 autoScroll = false;
             showTimer(false);
		} else if(newState == RecyclerView.SCROLL_STATE_IDLE) {
			Log.v(LOG_TAG, "onScrollStateChanged : IDLE");
			handler.postDelayed(resumeScrollTask, 2000);
		} else if(newState == RecyclerView.SCROLL_STATE_SETTLING) {
			Log.v(LOG_TAG, "onScrollStateChanged : SETTLING");
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Scrolls to the tag's row at its index plus one; a negative index, meaning an unknown tag,
	 * does nothing.
	 */
	@Override
	public void onTagClick(String tag) {
		int index = adapter.indexOf(tag);
		if(index >= 0) {
			recyclerView.smoothScrollToPosition(index + 1);
		}
	}
}
