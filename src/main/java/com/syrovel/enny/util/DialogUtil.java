/*
 * Static helpers that build and immediately show standard dialogs: a progress dialog, an alert
 * with OK and an optional Cancel button, an error alert that closes its activity, and a tooltip
 * popup anchored at a given point. Each helper shows the dialog itself before returning, so
 * callers keep the result only to dismiss or adjust it.
 */
package com.syrovel.enny.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.syrovel.enny.R;
import com.syrovel.enny.ui.dialog.EasyDialog;

public class DialogUtil {
	/**
	 * The caller owns the returned dialog and must dismiss it. Touching outside does not close it.
	 */
	public static ProgressDialog createProgressDialog(Context context) {
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog
				.setMessage(context.getResources().getString(R.string.loading_data));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		return progressDialog;
	}

	/**
	 * The builder is shown here and then returned, and calling show() on it again creates a second
	 * dialog. A null negative listener leaves out the Cancel button. Because setCancelable(false)
	 * stops the back key from dismissing it, the buttons are the only way to close it.
	 */
	public static AlertDialog.Builder createAlertDialog(Context context, String title, String msg,
												 DialogInterface.OnClickListener positiveButtonOnClickListener,
												 DialogInterface.OnClickListener nagativeButtonOnClickListener) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle(title);
		alertDialog.setMessage(msg);
		alertDialog.setPositiveButton(context.getResources()
						.getString(R.string.ok),
				positiveButtonOnClickListener);
		if (nagativeButtonOnClickListener != null) {
			alertDialog.setNegativeButton(
					context.getResources().getString(R.string.cancel),
					nagativeButtonOnClickListener);
		}
		// Setting Cancellable
		alertDialog.setCancelable(false);
		// Showing Alert Message
		alertDialog.show();
		return alertDialog;
	}

	/**
	 * OK is the only button, and clicking it finishes the activity, so this fits screens that
	 * cannot go on without their data.
	 */
	public static void showErrorDialog(final Activity currentActivity) {
		DialogUtil.createAlertDialog(
				currentActivity,
				currentActivity.getResources().getString(
						R.string.api_error_title),
				currentActivity.getResources().getString(
						R.string.api_error_load_data_fail),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						currentActivity.finish();
					}
				}, null);
	}

	/**
	 * locations goes unchanged to EasyDialog.setLocation. The returned popup is already shown,
	 * closes on a touch outside it, and uses a 5-unit left margin.
	 */
	public static EasyDialog showTooltip(Activity activity, String message, int[] locations) {
		int leftAndRightMargin = 5;
		View view = activity.getLayoutInflater().inflate(R.layout.layout_tip_image_text, null);
		TextView textView = (TextView) view.findViewById(R.id.tooltip_title);
		textView.setText(message);

		return new EasyDialog(activity)
				.setLayout(view)
				.setGravity(1)
				.setBackgroundColor(activity.getResources().getColor(R.color.background_color_black))
				.setLocation(locations)
				.setAnimationAlphaShow(1000, 0.0f, 100.0f)
				.setAnimationAlphaDismiss(1000, 100.0f, 0.0f)
				.setTouchOutsideDismiss(true)
				.setMatchParent(false)
				.setMarginLeftAndRight(leftAndRightMargin, 0)
				.setOutsideColor(activity.getResources().getColor(R.color.outside_color_trans))
				.show();
	}
}
