/*
 * Dialog that shows the dialog_progress layout, which is set once when it is built.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;

import com.zensatia.wenconv.R;

public class LoadingDialog extends Dialog {
	
	public LoadingDialog(Context context) {
		super(context);
		setContentView(R.layout.dialog_progress);
	}
	
}
