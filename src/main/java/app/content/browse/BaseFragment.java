/*
 * Base fragment that gives subclasses progress and error dialogs, a soft keyboard toggle,
 * mode-change notifications and an activation state tied to start and stop. activate() records
 * whether the fragment is active. onActivated runs once the fragment is both active and started,
 * from whichever of activate(true) or onStart comes last. onDeactivated runs from onStop when the
 * fragment is inactive, or from activate(false) when it is not started. The ad manager and the
 * multi-login popup are taken from the host activity only when that host is a BaseActivity.
 */
package app.content.browse;

import android.content.Context;
import android.content.res.Resources;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import ads.manager.AdManager;
import app.ui.dialog.AppDialogs;
import com.zensatia.wenconv.activity.BaseActivity;

public class BaseFragment extends Fragment {
	
	/**
	 * Mode values passed to notifyModeChange for the ModeChangeListener.
	 */
	public static final int MODE_NORMAL = 0;
	public static final int MODE_SEARCH = 1;
	
	public static interface ModeChangeListener {
		public void onModeChange(int mode);
	}

	/**
	 * active is set only by activate; attached is true between onStart and onStop.
	 */
	private boolean active;
	private boolean attached;

	private ModeChangeListener modeChangeListener;
	/**
	 * Each fragment owns its own AppDialogs, so its progress dialog is hidden only through this
	 * instance.
	 */
	private AppDialogs dialogManager;

	public BaseFragment() {
		dialogManager = new AppDialogs();
		active = attached = false;
	}

	/*
	 * For content dialog
	 */
	protected void hideProgress() {
		dialogManager.hideProgressDialog();
	}
	
	protected void notifyModeChange(int mode) {
		// Without a listener a mode change is dropped silently.
		if (modeChangeListener == null) {
			return;
		}
		modeChangeListener.onModeChange(mode);
	}
	
	protected void showError(int title, int button, String message) {
		// title and button are string resource ids resolved through the activity, while message is
		// already text. If the fragment has no activity, the failure is printed and no dialog
		// appears.
		try {
			Resources res = getActivity().getResources();
			String strTitle = res.getString(title);
			String strButton = res.getString(button);
			dialogManager.showError(getActivity(), strTitle, message, strButton);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void showProgress() {
		dialogManager.showProgressDialog(getActivity());
	}

	/**
	 *
	 * @param editText
	 *            editText
	 * @param show
	 *            true for show, false for hide
	 */
	protected void toggleSoftInput(EditText editText, boolean show) {
		// getContext() is used, so the fragment must be attached when this is called.
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (show) {
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		} else {
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	
	public void activate(boolean active) {
		// Repeating the current state does nothing, so the hooks never fire twice for the same
		// call value.
		if (this.active == active) {
			return;
		}
		
		this.active = active;
		// Deactivating while started fires nothing here; onDeactivated then runs at the next
		// onStop.
		if (attached && active) {
			onActivated();
		} else if (!attached && !active) {
			onDeactivated();
		}
	}

	protected void onActivated() {
		// Do nothing.
	}
	
	protected void onDeactivated() {
		// Do nothing.
	}
	
	public AdManager getAdm() {
		
		// A null activity also fails the instanceof test, so a detached fragment gets null.
		if (!(getActivity() instanceof BaseActivity)) {
			return null;
		}
		
		BaseActivity activity = (BaseActivity) getActivity();
		return activity.getAdm();
	}
	
	public AppDialogs getDialogManager() {
		return dialogManager;
	}
	
	public String getTitle() {
		// Overrides of getTitle(Context) must accept null, because this call passes no context.
		return getTitle(null);
	}
	
	public String getTitle(Context context) {
		return "UNKNOWN";
	}

	/**
	 * Subclasses return true to report the back press as handled; the base always reports false.
	 */
	public boolean onBackPressed() {
		return false;
	}

	
	@Override
	public void onStart() {
		// attached is set before onActivated, so an activate call made during activation sees the
		// started state.
		attached = true;
		super.onStart();
		if (active) {
			onActivated();
		}

	}
	
	@Override
	public void onStop() {
		super.onStop();
		if (!active) {
			// onDeactivated runs while attached is still true; the flag is cleared afterwards.
			onDeactivated();
		}
		attached = false;
	}

	public void setModeChangeListener(ModeChangeListener modeChangeListener) {
		this.modeChangeListener = modeChangeListener;
	}

	public void showMultiLoginErrorPopup() {
		if (!(getActivity() instanceof BaseActivity)) {
			return;
		}
		BaseActivity activity = (BaseActivity) getActivity();
		activity.showMultiLoginErrorPopup();
	}
	
	public void tryActivate(Fragment fragment, boolean active) {
		// Null or non-BaseFragment fragments are ignored without error.
		if (fragment instanceof BaseFragment == false) {
			return;
		}
		BaseFragment otherFragment = (BaseFragment) fragment;
		otherFragment.activate(active);
	}
	
}
