// _AbstractActivity: base class of the app's activities (message dialog, loading indicator, keyboard).
package com.belrovik.oneconference;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

/**
 * Base of LoginActivity, EventActivity and MainActivity. It shows message dialogs and at most one
 * modal loading indicator around requests, and hides the soft keyboard.
 */
public class _AbstractActivity extends FragmentActivity {

	private Dialog loadingDialog;

	/**
	 * Shows the message in a dialog with an OK button.
	 */
	public void alert(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		}).create().show();
	}

	/**
	 * Shows the modal loading indicator. While one is showing, a second call does nothing, so
	 * overlapping requests never stack indicators.
	 */
	public void showLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			return;
		}
		loadingDialog = new Dialog(this);
		loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		loadingDialog.setContentView(new ProgressBar(this));
		loadingDialog.setCancelable(false);
		loadingDialog.show();
	}

	/**
	 * Closes the loading indicator. Safe to call when none is showing.
	 */
	public void closeLoadingDialog() {
		if (loadingDialog != null) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			loadingDialog = null;
		}
	}

	/**
	 * Hides the soft keyboard from whichever view holds it.
	 */
	public void hideKeyboard() {
		View view = getCurrentFocus();
		if (view == null) {
			view = getWindow().getDecorView();
		}
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	@Override
	protected void onDestroy() {
		// A request can still be loading when the activity goes away: its indicator goes with it.
		closeLoadingDialog();
		super.onDestroy();
	}
}
