/*
 * Shows a one-button message dialog whose text, text color and button label come from the
 * fragment's arguments under the STRING, COLOR and BUTTONTEXT keys. onCreateDialog inflates and
 * fills the message view only when a STRING argument is present; otherwise the builder creates a
 * dialog with no content view. The continue button routes to onClick, which tells the listener set
 * through setListener and then dismisses, so the listener must be set before the button is pressed
 * to be told.
 */
package com.talsarel.jellynopuzzle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

public class InfoDialogFragment extends DialogFragment implements
        View.OnClickListener {
    public static final String STRING = "string";
    public static final String COLOR = "color";
    public static final String SIZE = "size";
    public static final String BUTTONTEXT = "buttontext";
    /**
     * Set by setListener and may stay null, in which case the continue button only dismisses the
     * dialog.
     */
    ContinueListener listener;
    private String text = "";
    private boolean attached = false;

    public interface ContinueListener {
        void onContinue(DialogFragment dialog);
    }

    @Override
    public void onAttach(Activity activity) {
        attached = true;
        super.onAttach(activity);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_continue:
                // The listener is called before dismiss, so it runs while the dialog is still
                // showing.
                if (listener != null)
                    listener.onContinue(this);
                getDialog().dismiss();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // COLOR and BUTTONTEXT are read only inside this branch, so they have no effect without a
        // STRING argument.
        if (getArguments() != null && getArguments().containsKey(STRING)) {
            text = getArguments().getString(STRING);
            View v = inflater.inflate(R.layout.string_dialog, null);
            builder.setView(v);
            TextView t = (TextView) v.findViewById(R.id.dialog_main_text);
            t.setText(text);
            if (getArguments() != null && getArguments().containsKey(COLOR)) {
                t.setTextColor(getArguments().getInt(COLOR));
            }
            Button b = (Button) v.findViewById(R.id.dialog_continue);
            if (getArguments() != null && getArguments().containsKey(BUTTONTEXT)) {
                b.setText(getArguments().getString(BUTTONTEXT));
            }
            b.setOnClickListener(this);
        }

        Dialog d = builder.create();

        Window window = d.getWindow();
        // A color value of 0 is fully transparent, so no window background is drawn around the
        // inflated layout.
        window.setBackgroundDrawable(new ColorDrawable(0));
        return d;
    }

    public void setListener(ContinueListener l) {
        listener = l;
    }
}
