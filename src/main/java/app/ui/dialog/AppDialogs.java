/*
 * Builds and shows the app's dialogs: confirm, error, edit and list pickers, a language picker,
 * one-time operation guides, a loading indicator, ad-access and time-charge prompts, a daily
 * expression sheet with linked content, a welcome coupon notice and a subscription price sheet.
 * The bottom sheets are made with createBaseDialog or a BottomSheetDialog given an inflated
 * layout. Their title, message and button views are then looked up, filled and made visible. In
 * the button prompts, a click is passed to the caller's listener as BUTTON_POSITIVE or
 * BUTTON_NEGATIVE before the dialog is dismissed. One instance keeps state across calls: the
 * tracked loading dialog, the current guide step, and a pending player intent, a reward flag and a
 * refresh task. These tie the expression sheet to the ad reward callbacks and to resume().
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.anjlab.android.iab.v3.SkuDetails;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zensatia.lib.rest.spec.Expression;
import com.zensatia.lib.rest.spec.RefLink;
import com.zensatia.lib.view.CropImageView;
import com.zensatia.wenconv.R;
import com.zensatia.wenconv.activity.BaseActivity;
import com.zensatia.wenconv.activity.PlayerActivity;
import com.zensatia.wenconv.context.SessionState;
import com.zensatia.wenconv.pref.PrefSettings;
import com.zensatia.wenconv.pref.ProductInfoPreference;

import ads.manager.AdManager;
import app.access.ContentAccess;
import app.access.ExampleViewHolder;
import app.access.OnItemClickListener;
import app.access.RefLinkAdapter;
import app.util.AppUtils;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

/**
 * Keep one instance per screen: its fields are shared by every call on it, so a second expression
 * sheet or guide opened from the same instance overwrites the pending intent, refresh task or
 * guide step left by the first.
 */
public class AppDialogs {
    /**
     * The one loading dialog this instance tracks; showProgressDialog replaces it and
     * hideProgressDialog sets it back to null in every case.
     */
    private Dialog progressDialog;
    /**
     * Step of the guide now on screen; showOpGuidePopup resets it to 0 and each tap on the guide
     * image adds one, so it belongs to whichever guide was opened last.
     */
    private int guideIndex = 0;
    /**
     * Five steps; finishing the last one of this array opens the language picker, because
     * showOpGuidePopup checks for this exact array by reference.
     */
    private GuideItem[] mainGuide = {new GuideItem(R.drawable.guide_info_1, R.string.guide_op_01, 0.5f, 0.5f),
            new GuideItem(R.drawable.guide_info_2, R.string.guide_op_02, 0.5f, 1.0f),
            new GuideItem(R.drawable.guide_info_3, R.string.guide_op_03, 0.5f, 1.0f),
            new GuideItem(R.drawable.guide_info_4, R.string.guide_op_04, 0.5f, 1.0f),
            new GuideItem(R.drawable.guide_info_5, R.string.guide_op_05, 0.5f, 1.0f)};
    /**
     * Shown at most once under the key OP_GUIDE_PLAYER; each step's two bias values are handed to
     * setCropOffset when a tap reaches that step.
     */
    private GuideItem[] playerGuide = {new GuideItem(R.drawable.guide_info_6, R.string.guide_op_06, 1.0f, 0.5f),
            new GuideItem(R.drawable.guide_info_7, R.string.guide_op_07, 0.5f, 1.0f),
            new GuideItem(R.drawable.guide_info_8, R.string.guide_op_08, 1.0f, 1.0f),
            new GuideItem(R.drawable.guide_info_9, R.string.guide_op_09, 1.0f, 0.0f),
            new GuideItem(R.drawable.guide_info_10, R.string.guide_op_10, 1.0f, 0.0f)};
    /**
     * A single step, so the first tap on the image already passes the end and closes the guide.
     */
    private GuideItem[] studyGuide = {new GuideItem(R.drawable.guide_info_11, R.string.guide_op_11, 0.0f, 0.0f)};
    // Player intent held back until the rewarded ad is closed
    private Intent pendingIntent = null;
    /**
     * Set to true by the reward listener's onRewarded and reset to false each time a ref link
     * holds back its player intent; onClosed starts the pending intent only while this is true.
     */
    private boolean rewarded = false;
    /**
     * Work for resume() to run again; set after a held-back ref-link open so the ref-link list is
     * redrawn, and cleared when the expression sheet is dismissed.
     */
    private Runnable refreshTask = null;

    /**
     * One guide step: an image, a caption and two bias values that are passed to the crop view
     * when a tap moves to this step.
     */
    class GuideItem {
        float biasX;
        float biasY;
        int iconRes;
        int titleRes;

        GuideItem(int iconRes, int titleRes, float biasX, float biasY) {
            this.iconRes = iconRes;
            this.titleRes = titleRes;
            this.biasX = biasX;
            this.biasY = biasY;
        }
    }

    /**
     * Data for one subscription row of the purchase sheet: the row view to fill, its store
     * details, a multiplier for the second price shown and the day count that splits the price per
     * day.
     */
    class PurchaseItem {
        private int dayCount;
        private int icon;
        private float priceRate;
        private SkuDetails sku;
        private String title;
        private View view;

        PurchaseItem(String title, View view, int icon, SkuDetails sku, float priceRate, int dayCount) {
            this.title = title;
            this.view = view;
            this.icon = icon;
            this.sku = sku;
            this.priceRate = priceRate;
            this.dayCount = dayCount;
        }

        public int getDayCount() {
            return this.dayCount;
        }

        public int getIcon() {
            return this.icon;
        }

        public float getPriceRate() {
            return this.priceRate;
        }

        public SkuDetails getSku() {
            return this.sku;
        }

        public String getTitle() {
            return this.title;
        }

        public View getView() {
            return this.view;
        }
    }

    /**
     * Bottom sheet with the shared dialog layout; callers can reach its views through
     * dialog.findViewById only because setContentView has already run here.
     */
    public static Dialog createBaseDialog(Context context) {
        BottomSheetDialog dialog = new BottomSheetDialog(context);
        dialog.setContentView(LayoutInflater.from(context).inflate(R.layout.dialog, null));
        return dialog;
    }

    /**
     * Same as above with a layout chosen by the caller. The layout must contain every id the
     * caller later looks up, or findViewById returns null and the next call on that view throws.
     */
    public static Dialog createBaseDialog(Context context, int layoutId) {
        BottomSheetDialog dialog = new BottomSheetDialog(context);
        dialog.setContentView(LayoutInflater.from(context).inflate(layoutId, null));
        return dialog;
    }

    /**
     * An id below zero stands for a missing part and becomes null, so the String overload leaves
     * that title, message or button alone; for example message=-1 and cancelText=-1 give a title
     * with a single OK button.
     */
    public void confirm(Context context, int title, int message, int okText, int cancelText, DialogInterface.OnClickListener action, DialogInterface.OnDismissListener onClose) {
        Resources res = context.getResources();
        confirm(context, title >= 0 ? res.getString(title) : null, message >= 0 ? res.getString(message) : null, okText >= 0 ? res.getString(okText) : null, cancelText >= 0 ? res.getString(cancelText) : null, action, onClose);
    }

    /**
     * Delegates with message -1, so the title and the two buttons appear without a message line.
     */
    public void confirm(Context context, int title, int okText, int cancelText, DialogInterface.OnClickListener action, DialogInterface.OnDismissListener onClose, int icon) {
        confirm(context, title, -1, okText, cancelText, action, onClose);
    }

    /**
     * Single-button form: message and cancel text are -1, so only the title and the OK button are
     * filled.
     */
    public void confirm(Context context, int title, int okText, DialogInterface.OnClickListener action, DialogInterface.OnDismissListener onClose) {
        confirm(context, title, -1, okText, -1, action, onClose);
    }

    /**
     * A part is shown only when its text is non-null; a null part keeps the visibility the layout
     * gives it. Both buttons report to the same action and are told apart by BUTTON_POSITIVE or
     * BUTTON_NEGATIVE. onClose also runs when the sheet is closed without a button, and in that
     * case action is not called.
     */
    public void confirm(Context context, String title, String message, String okText, String cancelText, final DialogInterface.OnClickListener action, DialogInterface.OnDismissListener onClose) {
        final Dialog dialog = createBaseDialog(context);
        dialog.setOnDismissListener(onClose);
        TextView titleView = (TextView) dialog.findViewById(R.id.title);
        TextView messageView = (TextView) dialog.findViewById(R.id.message);
        TextView okButton = (TextView) dialog.findViewById(R.id.ok_btn);
        TextView cancelButton = (TextView) dialog.findViewById(R.id.cancel_btn);
        View line = dialog.findViewById(R.id.line);
        // The divider line appears together with the title, so a dialog with only a message has no
        // line.
        if (title != null) {
            line.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
        if (message != null) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        }
        if (okText != null) {
            okButton.setVisibility(View.VISIBLE);
            okButton.setText(okText);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (action != null) {
                        // The action runs before dismiss, so onClose always fires after it.
                        action.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                    dialog.dismiss();
                }
            });
        }
        if (cancelText != null) {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText(cancelText);
            // Mirrors the OK path: action sees BUTTON_NEGATIVE first, then dismiss triggers
            // onClose.
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (action != null) {
                        action.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                    dialog.dismiss();
                }
            });
        }
        dialog.show();
    }


    /**
     * Returns the edit box so the caller can read its text inside action; both buttons share
     * action and are told apart by the which argument. A null or empty value leaves the box blank
     * so that the hint shows.
     */
    public EditText confirmWithEdit(Context context, String value, String hintTxt, int title, int ok, int cancel, DialogInterface.OnClickListener action, DialogInterface.OnDismissListener onClose) {
        EditText editText = new EditText(context);
        editText.setHint(hintTxt);
        if (!StringUtils.isEmptyString(value)) {
            editText.setText(value);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setPositiveButton(ok, action);
        builder.setNegativeButton(cancel, action);
        builder.setOnDismissListener(onClose);
        builder.setView(editText);
        builder.show();
        return editText;
    }

    /**
     * Same as hideProgressDialog.
     */
    public void hideMProgressDialog() {
        hideProgressDialog();
    }

    /**
     * Can be called when nothing is showing. An error from dismiss is swallowed and the finally
     * block clears the field, so the next showProgressDialog starts fresh either way.
     */
    public void hideProgressDialog() {
        try {
            if (this.progressDialog != null) {
                this.progressDialog.dismiss();
            }
        } catch (Exception e) {
        } finally {
            this.progressDialog = null;
        }
    }

    /**
     * Runs the refresh task left by the expression sheet, if one is set; an exception from it is
     * printed and does not reach the caller.
     */
    public void resume() {
        if (this.refreshTask != null) {
            try {
                this.refreshTask.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tapping a label calls action with that label's index in labels and closes the list. The
     * cancel button has no listener of its own and only closes the dialog. labels must not be
     * null.
     */
    public void select(Context context, int title, int cancel, List<String> labels, DialogInterface.OnClickListener action, DialogInterface.OnDismissListener onClose) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogBase);
        builder.setTitle(title);
        builder.setItems(labels.toArray(new String[0]), action);
        builder.setNegativeButton(cancel, null);
        builder.setOnDismissListener(onClose);
        builder.show();
    }

    /**
     * The message is fixed: its __TIME__ placeholder becomes "10" followed by the str_min text.
     * Close, OK and cancel all dismiss, but only OK and cancel reach action, as BUTTON_POSITIVE
     * and BUTTON_NEGATIVE.
     */
    public void showAccessAdDialog(Context context, final View.OnClickListener toggleButtonAction, final DialogInterface.OnClickListener action, DialogInterface.OnDismissListener onClose) {
        final Dialog dialog = createBaseDialog(context, R.layout.dialog_access);
        dialog.setOnDismissListener(onClose);
        TextView titleView = (TextView) dialog.findViewById(R.id.title);
        TextView messageView = (TextView) dialog.findViewById(R.id.message);
        TextView okButton = (TextView) dialog.findViewById(R.id.ok_btn);
        TextView cancelButton = (TextView) dialog.findViewById(R.id.cancel_btn);
        final ToggleButton toggleButton = (ToggleButton) dialog.findViewById(R.id.check_autoplay);
        View clickView = dialog.findViewById(R.id.check_autoplay_container);
        dialog.findViewById(R.id.line).setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        messageView.setVisibility(View.VISIBLE);
        Resources res = context.getResources();
        String minute = "10" + res.getString(R.string.str_min);
        messageView.setText(res.getString(R.string.str_popup_ad_access_desc).replace("__TIME__", minute));
        dialog.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        okButton.setVisibility(View.VISIBLE);
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (action != null) {
                    action.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
                dialog.dismiss();
            }
        });
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (action != null) {
                    action.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
                dialog.dismiss();
            }
        });
        // The container tap flips the toggle before passing it on, so toggleButtonAction reads the
        // new checked state; toggleButtonAction must not be null or the tap throws.
        clickView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                toggleButton.setChecked(!toggleButton.isChecked());
                toggleButtonAction.onClick(toggleButton);
            }
        });
        dialog.show();
    }

    /**
     * The message id goes in the title slot, so the text shows in the title view, with only an OK
     * button below it.
     */
    public void showError(Context context, int message) {
        confirm(context, message, -1, R.string.str_ok, -1, null, null);
    }

    public void showError(Context context, int title, int message) {
        confirm(context, title, message, R.string.str_ok, -1, null, null);
    }

    /**
     * Uses the server-error title above the given message.
     */
    public void showError(Context context, String message) {
        showError(context, context.getResources().getString(R.string.title_server_err_dialog), message);
    }

    /**
     * No cancel text and no action, so OK only closes the dialog.
     */
    public void showError(Context context, String title, String message) {
        confirm(context, title, message, context.getResources().getString(R.string.str_ok), null, null, null);
    }

    public void showError(Context context, String title, String message, String okSt) {
        confirm(context, title, message, okSt, null, null, null);
    }

    public void showLanguagePrefDialog(Context context) {
        showLanguagePrefDialog(context, null);
    }

    /**
     * Lists the language labels; tapping row i stores the value at index i of the parallel values
     * array under pref_language, so both arrays must have the same length and order. OK and cancel
     * close without saving anything.
     */
    public void showLanguagePrefDialog(final Context context, DialogInterface.OnDismissListener onClose) {
        final BottomSheetDialog dialog = new BottomSheetDialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_list, null);
        dialog.setContentView(view);
        ListView listView = (ListView) dialog.findViewById(R.id.list);
        final TextView okButton = (TextView) dialog.findViewById(R.id.ok_btn);
        TextView cancelButton = (TextView) dialog.findViewById(R.id.cancel_btn);
        dialog.findViewById(R.id.line).setVisibility(View.VISIBLE);
        okButton.setVisibility(View.VISIBLE);
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Resources res = context.getResources();
        final String[] langArr = res.getStringArray(R.array.pref_language_entries);
        final String[] lanVal = res.getStringArray(R.array.pref_language_entry_values);
        listView.setAdapter(new ArrayAdapter(context, android.R.layout.simple_list_item_1, langArr));
        listView.setDividerHeight(1);
        listView.setDivider(new ColorDrawable(res.getColor(R.color.lgrey)));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
                String newVal = lanVal[index];
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                editor.putString("pref_language", newVal);
                // commit writes synchronously, so the new value is stored before dismiss runs
                // onClose.
                editor.commit();
                dialog.dismiss();
            }
        });
        // The wrapper lets onClose be null.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialogP) {
                if (onClose != null) {
                    onClose.onDismiss(dialogP);
                }
            }
        });
        // The behavior comes from the sheet container, which becomes the view's parent only after
        // setContentView. State 3 is STATE_EXPANDED, and because the sheet is neither hideable nor
        // cancelable it closes only through its buttons or a list tap.
        BottomSheetBehavior behavior = BottomSheetBehavior.from((View) view.getParent());
        behavior.setPeekHeight((int) AppUtils.convertDpToPixel(700.0f, context));
        behavior.setHideable(false);
        behavior.setState(3);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Returns the tracked loading dialog, or null when it could not be shown.
     */
    public Dialog showMProgressDialog(Context context, String text) {
        return showProgressDialog(context);
    }

    public void showMaxFavErrorPopup(Context context) {
        confirm(context, R.string.str_popup_err_max_fav, R.string.str_popup_err_max_fav_desc, R.string.str_ok, -1, null, null);
    }

    /**
     * Returns false and shows nothing when key is already set. Otherwise it saves key before
     * showing, so the guide appears at most once even if it is closed early. guideItems needs at
     * least one entry, since step 0 is drawn at once.
     */
    public boolean showOpGuidePopup(final Context context, final String key, final GuideItem[] guideItems, final DialogInterface.OnDismissListener finishListener) {
        if (AppUtils.readSharedSetting(context, key, false)) {
            return false;
        }
        AppUtils.saveSharedSetting(context, key, true);
        this.guideIndex = 0;
        context.getResources();
        final Dialog dialog = new Dialog(context, R.style.FullScreenDialog);
        // Feature 1 is Window.FEATURE_NO_TITLE, and it has to be requested before setContentView.
        dialog.requestWindowFeature(1);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_op_guide, null);
        final CropImageView imageView = (CropImageView) view.findViewById(R.id.image);
        final TextView descView = (TextView) view.findViewById(R.id.desc);
        imageView.setImageResource(guideItems[this.guideIndex].iconRes);
        descView.setText(guideItems[this.guideIndex].titleRes);
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // With playerGuide (5 items) taps move the index to 1, 2, 3 and 4; the fifth
                    // tap makes it 5, which is past the end, so the guide closes.
                    AppDialogs.this.guideIndex = AppDialogs.this.guideIndex + 1;
                    if (AppDialogs.this.guideIndex >= guideItems.length) {
                        dialog.dismiss();
                        // Only the mainGuide array chains to the language picker, which takes over
                        // finishListener; for the other arrays finishListener is not called.
                        if (guideItems == AppDialogs.this.mainGuide) {
                            AppDialogs.this.showLanguagePrefDialog(context, finishListener);
                        }
                        return;
                    }
                    GuideItem item = guideItems[AppDialogs.this.guideIndex];
                    imageView.setImageResource(item.iconRes);
                    descView.setText(item.titleRes);
                    imageView.setCropOffset(item.biasX, item.biasY);
                } catch (Exception e) {
                    dialog.dismiss();
                }
            }
        });
        dialog.setContentView(view);
        // A transparent background, so only the guide layout is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        return true;
    }

    /**
     * Returns true only when the guide opens; finishListener runs when the language picker that
     * follows the guide closes.
     */
    public boolean showMainGuidePopup(Context context, DialogInterface.OnDismissListener finishListener) {
        return showOpGuidePopup(context, "OP_GUIDE_MAIN", this.mainGuide, finishListener);
    }

    public boolean showPlayerGuidePopup(Context context) {
        return showOpGuidePopup(context, "OP_GUIDE_PLAYER", this.playerGuide, null);
    }

    public boolean showStudyGuidePopup(Context context) {
        return showOpGuidePopup(context, "OP_GUIDE_STUDY", this.studyGuide, null);
    }

    /**
     * Replaces any tracked loading dialog so that at most one is tracked. If creating or showing
     * throws, the field is cleared and null is returned, so callers must check the result.
     */
    public Dialog showProgressDialog(Context context) {
        try {
            if (this.progressDialog != null) {
                hideProgressDialog();
            }
            this.progressDialog = new LoadingDialog(context);
            this.progressDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
            this.progressDialog.show();
        } catch (Exception e) {
            this.progressDialog = null;
        }
        return this.progressDialog;
    }

    /**
     * Any exception while building is printed and the sheet is not shown, because show() is the
     * last step of the build. A null SkuDetails from the session or a currency code unknown to
     * Currency both end up here.
     */
    public void showPurchasePopup(Context context, View.OnClickListener clickAction, DialogInterface.OnDismissListener onClose) {
        try {
            buildPurchaseDialog(context, clickAction, onClose);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same layout pattern as the access dialog, with fixed reward texts. OK, labelled as the ad
     * button, reaches action as BUTTON_POSITIVE. The close button dismisses without calling
     * action.
     */
    public void showTimeChargeDialog(Context context, final View.OnClickListener toggleButtonAction, final DialogInterface.OnClickListener action, DialogInterface.OnDismissListener onClose) {
        final Dialog dialog = createBaseDialog(context, R.layout.dialog_charge);
        dialog.setOnDismissListener(onClose);
        TextView titleView = (TextView) dialog.findViewById(R.id.title);
        TextView messageView = (TextView) dialog.findViewById(R.id.message);
        TextView okButton = (TextView) dialog.findViewById(R.id.ok_btn);
        TextView cancelButton = (TextView) dialog.findViewById(R.id.cancel_btn);
        final ToggleButton toggleButton = (ToggleButton) dialog.findViewById(R.id.check_autoplay);
        View clickView = dialog.findViewById(R.id.check_autoplay_container);
        dialog.findViewById(R.id.line).setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(R.string.str_popup_ad_reword_title);
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(R.string.str_popup_ad_reword_desc);
        dialog.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        okButton.setVisibility(View.VISIBLE);
        okButton.setText(R.string.str_btn_ad);
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (action != null) {
                    action.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
                dialog.dismiss();
            }
        });
        cancelButton.setVisibility(View.VISIBLE);
        // The negative button here starts a membership, and callers receive it as BUTTON_NEGATIVE.
        cancelButton.setText(R.string.str_start_membership);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (action != null) {
                    action.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
                dialog.dismiss();
            }
        });
        // Flips the toggle before the callback, so toggleButtonAction sees the new state; it must
        // not be null.
        clickView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                toggleButton.setChecked(!toggleButton.isChecked());
                toggleButtonAction.onClick(toggleButton);
            }
        });
        dialog.show();
    }

    /**
     * reviewed and shared are read once when the sheet opens, so every tap during one showing
     * takes the same branch, even after the first tap has saved a key. The dismiss listener passed
     * in runs through the sheet's own dismiss handler set further down.
     */
    public void showTodayExprPopup(final Context context, Expression todayExpr, DialogInterface.OnDismissListener listener) {
        final boolean reviewed = AppUtils.readSharedSetting(context, "REVIEWED_KEY", false);
        final boolean shared = AppUtils.readSharedSetting(context, "SHARED_KEY", false);
        final BottomSheetDialog dialog = new BottomSheetDialog(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_todayexpr, null);
        dialog.setContentView(view);
        ExampleViewHolder exprView = new ExampleViewHolder(null, view);
        exprView.setConfType(ExampleViewHolder.PlayerType.DEFAULT);
        exprView.setData(todayExpr.title, todayExpr.meaning, todayExpr.getExpressions());
        exprView.expandToggle(true, false);
        TextView okButton = (TextView) dialog.findViewById(R.id.ok_btn);
        TextView cancelButton = (TextView) dialog.findViewById(R.id.cancel_btn);
        TextView guideTitle = (TextView) dialog.findViewById(R.id.guide_title);
        dialog.findViewById(R.id.line).setVisibility(View.VISIBLE);
        okButton.setVisibility(View.VISIBLE);
        // Before a review is saved the OK button keeps its layout text and opens the store page;
        // once reviewed it turns into a share button with a matching guide title.
        if (reviewed) {
            okButton.setText(R.string.str_share);
            guideTitle.setText(R.string.title_pref_share);
        }
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String key;
                if (reviewed) {
                    Resources resources = context.getResources();
                    Intent sendIntent = new Intent("android.intent.action.SEND");
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra("android.intent.extra.SUBJECT", resources.getString(R.string.app_name));
                    sendIntent.putExtra("android.intent.extra.TEXT", "https://play.google.com/store/apps/details?id=com.example.app");
                    context.startActivity(Intent.createChooser(sendIntent, resources.getString(R.string.str_share_chooser)));
                    key = "SHARED_KEY";
                } else {
                    Intent myWebLink = new Intent("android.intent.action.VIEW");
                    myWebLink.setData(Uri.parse("market://details?id=com.example.app"));
                    context.startActivity(myWebLink);
                    key = "REVIEWED_KEY";
                }
                // The key is saved right after the activity starts. The next sheet therefore
                // switches from review to share, and once both keys are saved these controls stay
                // hidden.
                AppUtils.saveSharedSetting(context, key, true);
                dialog.dismiss();
            }
        });
        // Does the same as the OK button but leaves the sheet open.
        View reviewView = dialog.findViewById(R.id.reiview_container);
        reviewView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String key;
                if (reviewed) {
                    Resources resources = context.getResources();
                    Intent sendIntent = new Intent("android.intent.action.SEND");
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra("android.intent.extra.SUBJECT", resources.getString(R.string.app_name));
                    sendIntent.putExtra("android.intent.extra.TEXT", "https://play.google.com/store/apps/details?id=com.example.app");
                    context.startActivity(Intent.createChooser(sendIntent, resources.getString(R.string.str_share_chooser)));
                    key = "SHARED_KEY";
                } else {
                    Intent myWebLink = new Intent("android.intent.action.VIEW");
                    myWebLink.setData(Uri.parse("market://details?id=com.example.app"));
                    context.startActivity(myWebLink);
                    key = "REVIEWED_KEY";
                }
                AppUtils.saveSharedSetting(context, key, true);
            }
        });
        // The review and share controls show only in a purchased session that has not saved both
        // keys; for example purchased, reviewed and not shared shows the share button.
        if (!SessionState.getInstance().isPurcahsed() || (reviewed && shared)) {
            reviewView.setVisibility(View.GONE);
            okButton.setVisibility(View.GONE);
        }
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        final View refLinkcon = dialog.findViewById(R.id.reflink_container);
        AdManager useAdm = null;
        // Registered with the ad manager only when ref links exist. onClosed starts the held
        // player intent only if onRewarded came first, then clears it either way, so closing
        // without a reward drops that launch.
        final AdManager.RewardListener rewardListener = new AdManager.RewardListener() {
            public void onClosed(Object obj) {
                if (AppDialogs.this.rewarded && AppDialogs.this.pendingIntent != null) {
                    String contentId = AppDialogs.this.pendingIntent.getStringExtra("CONTENT_ID");
                    if (!StringUtils.isEmptyString(contentId)) {
                        // The access time for this content is recorded before the player starts.
                        PrefSettings.updateAccessTime(context, contentId);
                    }
                    context.startActivity(AppDialogs.this.pendingIntent);
                }
                AppDialogs.this.pendingIntent = null;
            }

            public void onRewarded(Object obj) {
                AppDialogs.this.rewarded = true;
            }
        };
        // When ref links exist, context must be a BaseActivity or the cast throws.
        if (todayExpr.refLinks != null && todayExpr.refLinks.size() > 0) {
            boolean unlockAll = SessionState.getInstance().isPurcahsed();
            final BaseActivity baseActivity = (BaseActivity) context;
            useAdm = baseActivity.getAdm();
            refLinkcon.setVisibility(View.VISIBLE);
            RecyclerView reflinkListView = (RecyclerView) dialog.findViewById(R.id.list);
            // Ref links scroll sideways.
            reflinkListView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
            final RefLinkAdapter refAdapter = new RefLinkAdapter(context, todayExpr.refLinks);
            // 23dp of left padding for the first item, converted to pixels for this screen.
            refAdapter.setFirstLeftPadding((int) AppUtils.convertDpToPixel(23.0f, context));
            if (unlockAll) {
                refAdapter.setUnlockAll(true);
            }
            useAdm.addRewordListener(rewardListener);
            refAdapter.setOnItemClickListener(new OnItemClickListener() {
                public void onItemClick(View v, int index, Object obj) {
                    if (obj instanceof RefLink) {
                        RefLink refLink = (RefLink) obj;
                        Intent playerIntent = new Intent(baseActivity, PlayerActivity.class);
                        playerIntent.putExtra("CONTENT_ID", refLink.contentId);
                        // INITIAL_POS is one more than the subtitle index, so index 0 is sent as
                        // 1.
                        playerIntent.putExtra("INITIAL_POS", refLink.getSubtitleIndex() + 1);
                        // When openContent returns true the launch is held back. The intent waits
                        // for the reward listener's onClosed, rewarded is reset so an earlier
                        // reward does not count, and refreshTask lets resume() redraw the list.
                        // Otherwise the player starts at once.
                        if (ContentAccess.openContent(baseActivity, AppDialogs.this, refLink.contentId, refLink.free)) {
                            AppDialogs.this.pendingIntent = playerIntent;
                            AppDialogs.this.rewarded = false;
                            AppDialogs.this.refreshTask = new Runnable() {
                                public void run() {
                                    if (refAdapter != null) {
                                        refAdapter.notifyDataSetChanged();
                                    }
                                }
                            };
                            return;
                        }
                        context.startActivity(playerIntent);
                    }
                }
            });
            reflinkListView.setAdapter(refAdapter);
        } else {
            refLinkcon.setVisibility(View.GONE);
        }
        // A final copy, because useAdm is assigned twice and the anonymous dismiss listener can
        // only capture a final or effectively final variable.
        final AdManager finalAdm = useAdm;
        // On dismiss the reward listener is removed and refreshTask is cleared, so later rewards
        // and resume() calls no longer act for this sheet.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialogP) {
                if (listener != null) {
                    listener.onDismiss(dialog);
                }
                if (finalAdm != null) {
                    finalAdm.removeRewordListener(rewardListener);
                }
                AppDialogs.this.refreshTask = null;
            }
        });
        BottomSheetBehavior behavior = BottomSheetBehavior.from((View) view.getParent());
        behavior.setPeekHeight((int) AppUtils.convertDpToPixel(700.0f, context));
        behavior.setHideable(false);
        behavior.setState(3);
        dialog.show();
    }

    /**
     * Returns false and shows nothing when either the session or the stored settings report
     * expired. Otherwise it records the first access time with the coupon before showing and
     * returns true. couponTime is divided into minutes or hours below.
     */
    public boolean showWelcomeDialog(Context context, boolean newReg, long couponTime) {
        if (SessionState.getInstance().isExpired()) {
            return false;
        }
        if (PrefSettings.isExpired(context)) {
            return false;
        }
        PrefSettings.updateFirstAccessTime(context, true, couponTime);
        Resources res = context.getResources();
        String title = res.getString(R.string.str_popup_welcome_title);
        String msg = res.getString(R.string.str_popup_welcome_desc);
        // A new registration swaps in the notice title and the message text for older users.
        if (newReg) {
            title = res.getString(R.string.str_popup_notice_title);
            msg = res.getString(R.string.str_popup_welcome_olduser_desc);
        }
        // Minutes by default, hours from 86,400,000 ms (24 hours) up. Examples: 5,400,000 gives
        // "90" with the minute unit, 10,800,000 still gives "180" minutes, and 172,800,000 gives
        // "48" with the hour unit. Integer division drops the remainder, so 90,000 shows "1".
        String timeStr = "" + (couponTime / 60000);
        String timeUnitStr = res.getString(R.string.str_min);
        if (couponTime >= 86400000L) {
            timeStr = "" + (couponTime / 3600000L);
            timeUnitStr = res.getString(R.string.str_hour);
        }
        String msg2 = msg.replace("__TIME__", timeStr + timeUnitStr);
        final BottomSheetDialog dialog = new BottomSheetDialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_welcome, null);
        dialog.setContentView(view);
        BottomSheetBehavior behavior = BottomSheetBehavior.from((View) view.getParent());
        behavior.setPeekHeight((int) AppUtils.convertDpToPixel(700.0f, context));
        behavior.setHideable(false);
        behavior.setState(3);
        TextView titleView = (TextView) dialog.findViewById(R.id.title);
        TextView messageView = (TextView) dialog.findViewById(R.id.message);
        TextView okButton = (TextView) dialog.findViewById(R.id.ok_btn);
        TextView cancelButton = (TextView) dialog.findViewById(R.id.cancel_btn);
        TextView couponTitle = (TextView) dialog.findViewById(R.id.coupon_title);
        messageView.setText(msg2);
        titleView.setText(title);
        // Only the number is bold; the prefix and the unit come from string resources.
        couponTitle.setText(Html.fromHtml(res.getString(R.string.str_coupon_video_prefix) + " <b>" + timeStr + "</b>" + timeUnitStr));
        okButton.setVisibility(View.VISIBLE);
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Hidden, so the OK button is the only way to close this sheet.
        cancelButton.setVisibility(View.GONE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return true;
    }

    /**
     * Fills three subscription rows in one loop and the one-off row separately; each row and the
     * paid-once button pass the clicked view to clickAction. Every SkuDetails must be present,
     * since its price and currency are read without a null check.
     */
    private void buildPurchaseDialog(final Context context, View.OnClickListener clickAction, DialogInterface.OnDismissListener onClose) {
        Resources res = context.getResources();
        final BottomSheetDialog dialog = new BottomSheetDialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_purchase, null);
        ProductInfoPreference.loadSaleLimit(view);
        dialog.setContentView(view);
        BottomSheetBehavior behavior = BottomSheetBehavior.from((View) view.getParent());
        behavior.setPeekHeight((int) AppUtils.convertDpToPixel(700.0f, context));
        behavior.setHideable(false);
        behavior.setState(3);
        SkuDetails skuMonthly = SessionState.getInstance().getSkuDetailsForSubscribe1M();
        SkuDetails skuQuater = SessionState.getInstance().getSkuDetailsForSubscribe3M();
        SkuDetails skuHalfYearly = SessionState.getInstance().getSkuDetailsForSubscribe6M();
        SkuDetails skuOneoff = SessionState.getInstance().getSkuDetailsForOneOff();
        List<PurchaseItem> list = new ArrayList();
        list.add(new PurchaseItem(res.getString(R.string.str_product_subscribe1m), dialog.findViewById(R.id.subscribe1m), R.drawable.icon_price_1, skuMonthly, 3.030303f, 30));
        list.add(new PurchaseItem(res.getString(R.string.str_product_subscribe3m), dialog.findViewById(R.id.subscribe3m), R.drawable.icon_price_2, skuQuater, 3.3333333f, 90));
        list.add(new PurchaseItem(res.getString(R.string.str_product_subscribe6m), dialog.findViewById(R.id.subscribe6m), R.drawable.icon_price_3, skuHalfYearly, 4.0f, 180));
        for (PurchaseItem purchaseItem : list) {
            SkuDetails skuDetails = purchaseItem.getSku();
            View rowView = purchaseItem.getView();
            TextView price = (TextView) rowView.findViewById(R.id.price);
            TextView currency = (TextView) rowView.findViewById(R.id.currency);
            TextView dayPrice = (TextView) rowView.findViewById(R.id.day_price);
            TextView dayCurrency = (TextView) rowView.findViewById(R.id.day_currency);
            TextView title = (TextView) rowView.findViewById(R.id.title);
            ImageView icon = (ImageView) rowView.findViewById(R.id.discount_icon);
            TextView orgPrice = (TextView) rowView.findViewById(R.id.org_price);
            TextView orgCurrency = (TextView) rowView.findViewById(R.id.org_currency);
            title.setText(purchaseItem.getTitle());
            icon.setImageResource(purchaseItem.getIcon());
            // For a price of 9.90 in the 30-day row: the day price is 9.90 / 30 = 0.33, and
            // org_price shows 9.90 × 3.030303 ≈ 30.00.
            Double priceValue = skuDetails.priceValue;
            Double dayPriceValue = priceValue / ((double) purchaseItem.getDayCount());
            // Currency.getInstance throws for a code it does not know, and the symbol depends on
            // the default locale.
            String currencyStr = Currency.getInstance(skuDetails.currency).getSymbol();
            price.setText(StringUtils.getPriceString(priceValue));
            currency.setText(currencyStr);
            orgPrice.setText(StringUtils.getPriceString(priceValue * ((double) purchaseItem.getPriceRate())));
            orgCurrency.setText(currencyStr);
            dayPrice.setText(StringUtils.getPriceString(dayPriceValue));
            dayCurrency.setText(currencyStr);
            // The row view itself reaches clickAction, so the caller can tell the rows apart by
            // the view it receives.
            rowView.setOnClickListener(clickAction);
        }
        TextView oneoffPrice = (TextView) dialog.findViewById(R.id.oneoff_price);
        TextView oneoffCurrency = (TextView) dialog.findViewById(R.id.oneoff_currency);
        // The one-off row takes its currency symbol from its own SkuDetails, apart from the
        // subscription rows.
        String currencyStr = Currency.getInstance(skuOneoff.currency).getSymbol();
        oneoffPrice.setText(StringUtils.getPriceString(skuOneoff.priceValue));
        oneoffCurrency.setText(currencyStr);
        dialog.findViewById(R.id.btn_paidonce).setOnClickListener(clickAction);
        TextView okButton = (TextView) dialog.findViewById(R.id.ok_btn);
        TextView cancelButton = (TextView) dialog.findViewById(R.id.cancel_btn);
        dialog.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ScrollView scrollView = (ScrollView) dialog.findViewById(R.id.scrollView);
        cancelButton.setVisibility(View.GONE);
        // Only OK and the close button dismiss the sheet; neither one calls clickAction.
        okButton.setVisibility(View.VISIBLE);
        okButton.setText(R.string.str_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
