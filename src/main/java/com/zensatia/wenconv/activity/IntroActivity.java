/*
 * Plays a scripted, chat-like intro in a RecyclerView: a queue of IntroProvider groups is revealed
 * one group at a time through delayed Handler tasks. Each group first shows an ING placeholder
 * row, which the first real item replaces, and then adds its remaining items. The last task of
 * each group chains to the next group. The next button flushes whatever is still queued so the
 * user can skip ahead. After the final group the bottom bar appears, and leaving for the player
 * pauses the script until onResume.
 */
package com.zensatia.wenconv.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.access.IntroAdapter;
import app.access.IntroProvider;
import app.access.PromoItem;

import com.zensatia.wenconv.R;

import java.util.ArrayList;
import java.util.List;

public class IntroActivity extends BaseActivity implements View.OnClickListener{

	private RecyclerView list;
	private IntroAdapter adapter;
	private TextView nextButton;
	private TextView startButton;
	private View bottomView;

	/**
	 * Display queue consumed from the front by showNextGroup; once empty, the last group has
	 * already been scheduled.
	 */
	private List<IntroProvider> groups = new ArrayList<IntroProvider>();
	/**
	 * Set by cancelPending so that onResume knows the script was paused and must be resumed.
	 */
	private boolean resumePending = false;
	/**
	 * True only while the list is idle, so new rows never fight a scroll the user is dragging.
	 */
	private boolean autoScroll = true;
	/**
	 * Read from the CLOSE_MODE extra; it makes the buttons read str_close and makes goToMain only
	 * finish.
	 */
	private boolean closeMode = false;

	private Handler handler = new Handler();
	/**
	 * Posted wrappers that have not run yet; kept here because a Handler cannot list its own
	 * callbacks, and both flushing and pausing need them.
	 */
	private List<Runnable> pendingTasks = new ArrayList<Runnable>();
	/**
	 * Wraps the task so it drops itself from pendingTasks before running; any exception from the
	 * task is swallowed.
	 */
	private void scheduleTask(final Runnable task, int delay){
		Runnable dynamicTask = new Runnable() {
			@Override
			public void run() {
				try{
					// Removing itself first means a task that calls showNextGroup does not find
					// itself still pending and stop there.
					pendingTasks.remove(this);
					task.run();
				}catch (Exception e) { }
			}
		};
		pendingTasks.add(dynamicTask);
		handler.postDelayed(dynamicTask, delay);
	}

	// Runs all pending tasks immediately; returns whether any were run.
	private boolean runPendingTasks(){
		int pTaskCount = 0;
		// Iterates a copy because each run removes entries and may schedule new ones. The last
		// task of a group calls showNextGroup, which finds nothing pending and schedules the next
		// group normally, so one flush completes only the current group.
		for(Runnable r: new ArrayList<Runnable>(pendingTasks)){
			pendingTasks.remove(r);
			handler.removeCallbacks(r);
			r.run();
			pTaskCount++;

		}
		return pTaskCount > 0;
	}

	/**
	 * In closeMode this returns to whichever activity launched the intro instead of opening
	 * MainActivity.
	 */
	private void goToMain(){
		if(closeMode){
			this.finish();
		}else{
			startActivity(new Intent(this, MainActivity.class));
			this.finish();
		}
	}
	private void openPlayer(){
		logEvent("intro_playback", null);
		Intent intent = new Intent(this, PlayerActivity.class);
		intent.putExtra("CONTENT_ID", "f62bca64-f76e-4168-aa70-1b36790f6fa9");
		intent.putExtra("INITIAL_POS", 34);
		intent.putExtra("EX_MODE", true);
		startActivity(intent);

		// Only pauses: callbacks are removed but the wrappers stay in pendingTasks for onResume to
		// flush.
		cancelPending();
	}

	private void populateIntro(){
		adapter = new IntroAdapter(this);
		adapter.setHighlights(getString(R.string.intro_highlights));
		list.setAdapter(adapter);

		// The order added here is the order the groups are shown.
		groups.add(new WelcomeGroup());
		groups.add(new ExerciseGroup());
		groups.add(new StudyGroupTwo());
		groups.add(new StudyGroupThree());
		groups.add(new ReviewGroup());
		groups.add(new LanguageSetupGroup());

		showNextGroup();
	}
	private void cancelPending(){
		for(Runnable r: new ArrayList<Runnable>(pendingTasks)){
			handler.removeCallbacks(r);
		}
		resumePending = true;
	}

	private void showLanguageDialog(){
		logEvent("intro_select_lang", null);
		getDialogManager().showLanguagePrefDialog(this, new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Rebinds every row after the dialog closes.
				adapter.notifyDataSetChanged();
			}
		});

	}
	private void showNextGroup(){
		if(groups.isEmpty())
			return;

		// If tasks from an earlier group are still queued, they are flushed instead of starting a
		// new group.
		if(runPendingTasks())
			return;
		IntroProvider p = groups.remove(0);

		// Timeline example: a group with delay 5000 shows ING at 5000 ms, its first item at 7000
		// ms, and each later item after the previous item's delay.
		int delay = p.getDelay();
		scheduleTask(new Runnable() {
			@Override
			public void run() {
				adapter.addData(new PromoItem(PromoItem.PromoType.ING));
				adapter.notifyItemInserted(adapter.getItemCount()-1);
				if(autoScroll)
					list.smoothScrollToPosition(adapter.getItemCount());
			}
		}, delay);
		delay += 2000;
		for(final PromoItem item: p.getIntroItems()){
			Runnable r = new Runnable() {
				@Override
				public void run() {
					// When a placeholder was removed, the new item takes over its last row, so a
					// change notification is sent rather than an insert.
					boolean removed = adapter.removeIngItem();
					adapter.addData(item);
					if(removed)
						adapter.notifyItemChanged(adapter.getItemCount()-1);
					else
						adapter.notifyItemInserted(adapter.getItemCount()-1);

					if(autoScroll)
						list.smoothScrollToPosition(adapter.getItemCount());
				}
			};
			scheduleTask(r, delay);
			delay += item.getDelay();
		}

		scheduleTask(new Runnable() {
			@Override
			public void run() {
				// This runs after every group, but the bottom bar appears only once no groups
				// remain.
				if(groups.isEmpty()){
					int text = R.string.str_start;
					if(closeMode){
						text = R.string.str_close;
						nextButton.setText(text);
						startButton.setText(text);
					}else{
						nextButton.setText(text);
						startButton.setText(text);
					}

					bottomView.setVisibility(View.VISIBLE);
					if(autoScroll)
						list.smoothScrollToPosition(adapter.getItemCount());
				}
			}
		}, delay);
		// After the final group there is nothing to chain to.
		if(groups.isEmpty())
			return;
		scheduleTask(new Runnable() {
			@Override
			public void run() {
				showNextGroup();
			}
		}, delay);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next:
			// A first tap only flushes queued rows; the activity is left only when nothing is
			// pending and no groups remain.
			if(runPendingTasks())
				break;
			if(groups.isEmpty())
				goToMain();
			break;
		// The start button leaves immediately, whatever is still queued.
		case R.id.start_btn:
			goToMain();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		list = (RecyclerView) findViewById(R.id.list);
		list.setLayoutManager(new LinearLayoutManager(this));
		list.addOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				autoScroll = newState == RecyclerView.SCROLL_STATE_IDLE;
			}
		});
		nextButton = (TextView) findViewById(R.id.next);
		nextButton.setOnClickListener(this);
		startButton = (TextView) findViewById(R.id.start_btn);
		startButton.setOnClickListener(this);
		bottomView = findViewById(R.id.bottom);
		// Must be read before populateIntro schedules the end-of-script task that checks it.
		closeMode = getIntent().getBooleanExtra("CLOSE_MODE", false);
		populateIntro();
		logScreen();
	}

	private void logScreen(){
		sendScreenLogForGA("IntroActivity");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebinds all rows on return, since another activity may have been shown in between.
		if(adapter != null)
			adapter.notifyDataSetChanged();
		// After a pause, paused tasks are flushed at once; if none were left, the script continues
		// with the next group.
		if(resumePending){
			if(!runPendingTasks())
				showNextGroup();
			resumePending = false;
		}
	}

	@Override
	protected void onDestroy() {
		// Queued tasks would otherwise keep editing the adapter of the finished activity.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Delay 0 makes this first group start as soon as onCreate runs.
	 */
	class WelcomeGroup implements IntroProvider{
		List<PromoItem> introItems = new ArrayList<PromoItem>();
		WelcomeGroup() {
			PromoItem item1 = new PromoItem(PromoItem.PromoType.CHROKEY, R.string.intro_01, 0);
			introItems.add(item1);

			PromoItem item2 = new PromoItem(PromoItem.PromoType.NORMAL, R.string.intro_02, 0);
			introItems.add(item2);
			PromoItem item3 = new PromoItem(PromoItem.PromoType.NORMAL, R.string.intro_03, 0);
			introItems.add(item3);
		}
		@Override
		public int getDelay() {
			return 0;
		}
		@Override
		public List<PromoItem> getIntroItems() {
			return introItems;
		}

	}

	class ExerciseGroup implements IntroProvider{
		List<PromoItem> introItems = new ArrayList<PromoItem>();
		ExerciseGroup() {

			PromoItem item1 = new PromoItem(PromoItem.PromoType.CHROKEY, R.string.intro_04, 0);
			introItems.add(item1);

			PromoItem item2 = new PromoItem(PromoItem.PromoType.NORMAL, R.string.intro_05, 0);
			introItems.add(item2);
			PromoItem item3 = new PromoItem(PromoItem.PromoType.NORMAL, R.string.intro_06, 0);
			introItems.add(item3);
			// Builds an android.resource URI for a raw video; both the video row and the ACTION
			// row below it open the player.
			String v = "android.resource://" + getPackageName() + "/" + R.raw.guide_1_1;
			PromoItem item4 = new PromoItem(0, v, 0);
			item4.setAction(new Runnable() {
				@Override
				public void run() {
					openPlayer();
				}
			});
			item4.setDelay(0);
			introItems.add(item4);

			PromoItem item5 = new PromoItem(PromoItem.PromoType.ACTION, R.string.str_exercise);
			item5.setAction(new Runnable() {
				@Override
				public void run() {
					openPlayer();
				}
			});
			introItems.add(item5);
		}
		@Override
		public int getDelay() {
			return 0;
		}
		@Override
		public List<PromoItem> getIntroItems() {
			return introItems;
		}
	}

	class StudyGroupTwo implements IntroProvider{
		List<PromoItem> introItems = new ArrayList<PromoItem>();
		StudyGroupTwo() {
			PromoItem item1 = new PromoItem(PromoItem.PromoType.CHROKEY, R.string.intro_07, 0);
			introItems.add(item1);

			PromoItem item2 = new PromoItem(PromoItem.PromoType.NORMAL, R.string.intro_08, 0);
			introItems.add(item2);
			PromoItem item3 = new PromoItem(PromoItem.PromoType.NORMAL, R.string.intro_09, 0);
			introItems.add(item3);

			// This row shows a drawable instead of text.
			PromoItem item4 = new PromoItem(0, R.drawable.image_guide_study_2, 0);
			introItems.add(item4);
		}
		@Override
		public int getDelay() {
			// Each of the three study and review groups waits 5000 ms before its ING row appears.
			return 5000;
		}
		@Override
		public List<PromoItem> getIntroItems() {
			return introItems;
		}
	}
	class StudyGroupThree implements IntroProvider{
		List<PromoItem> introItems = new ArrayList<PromoItem>();
		StudyGroupThree() {
			PromoItem item1 = new PromoItem(PromoItem.PromoType.CHROKEY, R.string.intro_10, 0);
			introItems.add(item1);

			PromoItem item2 = new PromoItem(0, R.drawable.image_guide_study_3, 0);
			introItems.add(item2);
		}
		@Override
		public int getDelay() {
			return 5000;
		}
		@Override
		public List<PromoItem> getIntroItems() {
			return introItems;
		}
	}
	class ReviewGroup implements IntroProvider{
		List<PromoItem> introItems = new ArrayList<PromoItem>();
		ReviewGroup() {
			PromoItem item1 = new PromoItem(PromoItem.PromoType.CHROKEY, R.string.intro_11, 0);
			introItems.add(item1);

			PromoItem item2 = new PromoItem(0, R.drawable.image_guide_study_4, 0);
			introItems.add(item2);
		}
		@Override
		public int getDelay() {
			return 5000;
		}
		@Override
		public List<PromoItem> getIntroItems() {
			return introItems;
		}
	}
	/**
	 * Two rows here open the language dialog: the last text row and the ACTION button row.
	 */
	class LanguageSetupGroup implements IntroProvider{
		List<PromoItem> introItems = new ArrayList<PromoItem>();
		LanguageSetupGroup() {

			PromoItem item1 = new PromoItem(PromoItem.PromoType.CHROKEY, R.string.intro_12, 0);
			introItems.add(item1);

			PromoItem item2 = new PromoItem(PromoItem.PromoType.NORMAL, R.string.intro_13, 0);
			introItems.add(item2);
			PromoItem item3 = new PromoItem(PromoItem.PromoType.NORMAL, R.string.intro_14, 0);
			introItems.add(item3);
			PromoItem item4 = new PromoItem(PromoItem.PromoType.NORMAL, R.string.intro_15, 0);
			item4.setDelay(0);
			item4.setAction(new Runnable() {
				@Override
				public void run() {
					showLanguageDialog();
				}
			});
			introItems.add(item4);
			PromoItem item5 = new PromoItem(PromoItem.PromoType.ACTION, R.string.str_lang_change);
			item5.setAction(new Runnable() {
				@Override
				public void run() {
					showLanguageDialog();
				}
			});
			introItems.add(item5);
			PromoItem item6 = new PromoItem(PromoItem.PromoType.NORMAL, R.string.intro_16, 0);
			introItems.add(item6);
		}
		@Override
		public int getDelay() {
			return 6000;
		}
		@Override
		public List<PromoItem> getIntroItems() {
			return introItems;
		}
	}
}
