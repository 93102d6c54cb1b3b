/*
 * Keeps one yes-or-no answer per SdkType through PrefsHelper, stored as "true" or "false" under
 * eulaAccepted_ plus the type's name. A stored answer is reused; otherwise a modal dialog asks,
 * and the answer arrives through EulaCallback.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The end-user agreement of one sdk: asked once in a dialog, the answer kept in the sdk's
 * preferences.
 */
public class EulaManager {

	private final Context context;
	private final String key;

	public EulaManager(Context context, SdkType sdkType) {
		this.context = context;
		this.key = "eulaAccepted_" + sdkType.name();
	}

	/**
	 * Returns true when the agreement was accepted before. Otherwise returns false, and the
	 * callback hears the answer: the stored one, or the user's from the dialog.
	 */
	public boolean checkEula(EulaCallback callback) {
		return checkEulaAndShow(callback, false);
	}

	/**
	 * With force, the dialog is shown even when an answer is stored.
	 */
	public boolean checkEulaAndShow(final EulaCallback callback, boolean force) {
		// With force, the stored value is skipped, so the code acts as if nothing were stored.
		String stored = force ? null : PrefsHelper.getStringValue(context, key, null);
		if ("true".equals(stored)) {
			return true;
		}
		// Any stored value other than "true", normally "false", counts as a refusal without asking
		// again.
		if (stored != null) {
			callback.onEulaRejected();
			return false;
		}
		// The dialog needs a context that can show a window, such as an Activity. It cannot be
		// cancelled, so neither back nor an outside touch dismisses it without an answer.
		new AlertDialog.Builder(context)
				.setTitle("Terms of use")
				.setMessage("This app shows offers and search results from its ad partner. Do you accept the terms of use?")
				.setCancelable(false)
				.setPositiveButton("Accept", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The answer is committed before the callback runs, so the callback
						// already finds it stored.
						answer(true);
						callback.onEulaAccepted();
					}
				})
				.setNegativeButton("Decline", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						answer(false);
						callback.onEulaRejected();
					}
				}).show();
		// False here means undecided, not refused; the answer comes later through the callback.
		return false;
	}

	private void answer(boolean accepted) {
		PrefsHelper.putStringValue(context, key, Boolean.toString(accepted));
	}
}
