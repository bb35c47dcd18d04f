/*
 * Builds one of several modal dialogs, chosen by the int under KEY in the arguments: a purchase
 * offer, a success or failure notice, a consent request, a free-levels offer or, for any other
 * value, a rate-the-app prompt. Each button goes to onClick, which calls onConfirmed or
 * onCancelled on the listener, sets actionTaken, then dismisses or cancels. onDismiss calls
 * onDismissed only when no button set actionTaken, so a close through closeDialog reaches the
 * listener that way. The three rate buttons store the pressed view id under BUTTON before
 * onConfirmed.
 */
package com.talsarel.jellynopuzzle.menu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.talsarel.jellynopuzzle.Billing;
import com.talsarel.jellynopuzzle.R;

public class BillingDialogFragment extends DialogFragment implements
		View.OnClickListener {
	/**
	 * Values read from KEY; RATEAPPLICATION and FREEFBLEVELS_LOGGEDOUT have no branch of their own
	 * and get the rate layout like any other unmatched value.
	 */
	public static final int PREMIUMFAIL = 0;
	public static final int BUYPREMIUM = 1;
	public static final int PREMIUMSUCCESS = 2;
	public static final int RATEAPPLICATION = 4;
	public static final int FREEFBLEVELS_LOGGEDOUT = 5;
	public static final int BUYPREMIUM_ADS = 6;
	public static final int CONSENT = 7;
	public static final int FREE_LEVELS = 8;
    public static final String VALUE = "value";
	public static final String KEY = "key";
	public static final String STRING = "string";
	/**
	 * Key under which finishWithChoice stores the pressed button id.
	 */
	public static final String BUTTON = "";
	BillingDialogListener listener;
	public boolean dismissedWithResult = false;
	/**
	 * Stays 0, which is PREMIUMFAIL, when the arguments carry no KEY.
	 */
	private int type = 0;
	private String text = null;
	private boolean ready = false;
	
	/**
	 * Set by every button path so onDismiss does not also report onDismissed.
	 */
	boolean actionTaken = false;
	
	public interface BillingDialogListener {
		void onConfirmed(DialogFragment dialog);
		void onCancelled(DialogFragment dialog);
		void onDismissed(DialogFragment dialog);
	}

	/**
	 * The view id is stored before onConfirmed so the listener can read it from getArguments;
	 * nothing is stored when the fragment has no arguments.
	 */
	private void finishWithChoice(int choice) {
		if (getArguments() != null)
			getArguments().putInt(BUTTON, choice);
		if (listener != null)
			listener.onConfirmed(this);
		actionTaken = true;
		getDialog().dismiss();
	}
	
	private void cancelDialog() {
		if (listener != null)
			listener.onCancelled(this);
		actionTaken = true;
		// cancel rather than dismiss, so the fragment's onCancel also runs before onDismiss.
		getDialog().cancel();
	}
	
	private void confirmDialog() {
		if (listener != null)
			listener.onConfirmed(this);
		actionTaken = true;
		getDialog().dismiss();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_yes:
		case R.id.dialog_buy_continue:
			confirmDialog();
			break;
		case R.id.dialog_no:
		// The continue button on the success and failure notices shares this cancel path.
		case R.id.dialog_continue:
		case R.id.dialog_cancel:
		case R.id.dialog_buy_cancel:
			cancelDialog();
			break;
		case R.id.dialog_rate_later:
		case R.id.dialog_rate_never:
		case R.id.dialog_rate_continue:
			finishWithChoice(v.getId());
			break;
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		if (getArguments() != null && getArguments().containsKey(KEY)) {
			type = getArguments().getInt(KEY);
		}
		if (getArguments() != null && getArguments().containsKey(STRING)) {
			text = getArguments().getString(STRING);
		}
		
		if (type == BUYPREMIUM || type == BUYPREMIUM_ADS) {
			View v = inflater.inflate(
					type == BUYPREMIUM ? R.layout.billing_dialog
							: R.layout.billing_dialog_ads, null);
			// The price is filled in only once Billing.premium_price is known and the template
			// holds a '#'; otherwise the layout's own text stays.
			if (type == BUYPREMIUM_ADS
					&& Billing.premium_price != null) {
				TextView t = (TextView) v.findViewById(R.id.textView1);
				String text = getString(R.string.billing_dialog_text_ads_price);
				if (text.contains("#"))
					t.setText(text.replace("#",
							Billing.premium_price));
			}
			builder.setView(v);
			Button continueButton = (Button) v
					.findViewById(R.id.dialog_buy_continue);
			continueButton.setOnClickListener(this);
			Button cancelButton = (Button) v
					.findViewById(R.id.dialog_buy_cancel);
			cancelButton.setOnClickListener(this);
		} else if (type == PREMIUMSUCCESS) {
			View v = inflater.inflate(R.layout.billing_thank_dialog, null);
			builder.setView(v);
			Button continueButton = (Button) v
					.findViewById(R.id.dialog_continue);
			continueButton.setOnClickListener(this);
		} else if (type == PREMIUMFAIL) {
			View v = inflater.inflate(R.layout.billing_fail_dialog, null);
			builder.setView(v);
			Button continueButton = (Button) v
					.findViewById(R.id.dialog_continue);
			continueButton.setOnClickListener(this);
		} else if (type == CONSENT) {
			View v = inflater.inflate(R.layout.consent_dialog, null);
			builder.setView(v);
			Button yesButton = (Button) v
					.findViewById(R.id.dialog_yes);
			yesButton.setOnClickListener(this);
			Button noButton = (Button) v
					.findViewById(R.id.dialog_no);
			noButton.setOnClickListener(this);
		} else if (type == FREE_LEVELS) {
			View v = inflater.inflate(R.layout.free_level_dialog, null);
			builder.setView(v);
			
			Button yesButton = (Button) v
					.findViewById(R.id.dialog_yes);
			yesButton.setOnClickListener(this);
			Button noButton = (Button) v
					.findViewById(R.id.dialog_no);
			noButton.setOnClickListener(this);
		} else {	
			View v = inflater.inflate(R.layout.rate_app_dialog, null);
			builder.setView(v);
			Button laterButton = (Button) v
					.findViewById(R.id.dialog_rate_later);
			laterButton.setOnClickListener(this);
			Button neverButton = (Button) v
					.findViewById(R.id.dialog_rate_never);
			neverButton.setOnClickListener(this);
			Button continueButton = (Button) v
					.findViewById(R.id.dialog_rate_continue);
			continueButton.setOnClickListener(this);
		}
		// Back presses and outside touches do not close the dialog, so it ends through a button or
		// closeDialog.
		setCancelable(false);
		Dialog d = builder.create();
		Window window = d.getWindow();
		window.setBackgroundDrawable(null);
		return d;
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		if (!actionTaken) {
			if (listener != null)
				listener.onDismissed(this);
		}
        super.onDismiss(dialog);
	}
	
	public void setListener(BillingDialogListener l) {
		listener = l;
	}
	
	/**
	 * actionTaken stays false here, so the listener gets onDismissed.
	 */
	public void closeDialog() {
		dismissedWithResult = true;
		dismiss();
	}
	
	public boolean isReady() {
		return ready;
	}

}
