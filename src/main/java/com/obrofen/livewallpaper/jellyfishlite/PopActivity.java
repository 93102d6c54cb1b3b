package com.obrofen.livewallpaper.jellyfishlite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/**
 * Pops up an AlertDialog promoting another app on the market. The activity
 * finishes once the dialog is dismissed.
 *
 */
public class PopActivity extends Activity implements DialogInterface.OnDismissListener {

	private AlertDialog dialog = null;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		ImageView imageView = new ImageView(this);
		imageView.setImageResource(R.drawable.chick8);
		// Tapping the image opens the same market listing as the negative button and dismisses the
		// dialog, which finishes the activity.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Uri uri = Uri.parse("market://details?id="
						+ "com.example.promoapp");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// No app on the device opens the market link; the dialog still closes.
				}
				dialog.dismiss();
			}
		});
		// Both buttons close the dialog, which triggers onDismiss and finishes the activity. Only
		// the negative button opens the market listing; the positive button's handler does
		// nothing.
		dialog = new AlertDialog.Builder(this).setView(imageView)
				.setPositiveButton(R.string.popno, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Nothing to do; the dismiss listener finishes the activity.
					}
				}).setNegativeButton(R.string.popyes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						Uri uri = Uri.parse("market://details?id="
								+ "com.example.promoapp");
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							// No app on the device opens the market link; the activity still ends.
						}
						finish();
					}
				}).create();
		// The listener is set before show(), so every dismissal, including the back key, ends the
		// activity.
		dialog.setOnDismissListener(this);
		dialog.show();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.content.DialogInterface.OnDismissListener#onDismiss(android.content
	 * .DialogInterface)
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		finish();
	}

}
