// _AbstractFragment: base class of the app's fragments (dialogs through the activity, debug log).
package com.belrovik.oneconference;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;

/**
 * Base of every content fragment. The dialogs go through the hosting _AbstractActivity and are
 * skipped while the fragment is not attached to one.
 */
public class _AbstractFragment extends Fragment {

	protected void alert(String message) {
		if (getActivity() instanceof _AbstractActivity) {
			((_AbstractActivity) getActivity()).alert(message);
		}
	}

	/**
	 * Like alert, but the dialog closes only through its OK button.
	 */
	protected void nonCancelableAlert(String message) {
		if (getActivity() != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(message).setCancelable(false).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			}).create().show();
		}
	}

	protected void showLoadingDialog() {
		if (getActivity() instanceof _AbstractActivity) {
			((_AbstractActivity) getActivity()).showLoadingDialog();
		}
	}

	protected void closeLoadingDialog() {
		if (getActivity() instanceof _AbstractActivity) {
			((_AbstractActivity) getActivity()).closeLoadingDialog();
		}
	}

	/**
	 * Debug-log shortcut, tagged with the fragment's class name.
	 */
	protected void Log(String message) {
		android.util.Log.d(getClass().getSimpleName(), message);
	}
}
