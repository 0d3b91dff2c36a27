/*
 * Shows a confirm dialog with an optional window title, an HTML-formatted body title and message,
 * an OK button and an optional cancel button. Text and listeners come in through the constructors
 * and setters. onSaveInstanceState writes them into the state Bundle, and onCreateView reads them
 * back when the fragment is recreated, so listeners must be Serializable. Each button click first
 * calls its listener with the host activity, prints any exception the listener throws, and then
 * dismisses the dialog.
 */
package com.telterel.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.io.Serializable;

/**
 * The lint check is suppressed because of the argument constructors. A fragment recreated by the
 * framework goes through the empty constructor, so its fields come back only from the saved
 * Bundle.
 */
@SuppressLint("ValidFragment")
public class SDDialogConfirmFragment extends DialogFragment {

    /**
     * These keys are written in onSaveInstanceState and read in onCreateView, so each pair must
     * stay identical.
     */
    private static final String EXTRA_DIALOG_TITLE = "cf_ex_dt";
    private static final String EXTRA_BODY_TITLE = "cf_ex_bt";
    private static final String EXTRA_BODY_MESSAGE = "cf_ex_bm";
    private static final String EXTRA_IS_CANCELABLE = "cf_ex_ic";
    private static final String EXTRA_BUTTON_OK = "cf_ex_bok";
    private static final String EXTRA_BUTTON_CANCEL = "cf_ex_bca";

    private static final String EXTRA_BUTTON_OK_LISTENER = "cf_ex_bok_lstnr";
    private static final String EXTRA_BUTTON_CANCEL_LISTENER = "cf_ex_bca__lstnr";

    private String dialogTitle;
    private String bodyTitle;
    private String bodyMessage;
    private String buttonOkText = null;
    private String buttonCancelText = null;
    /**
     * This flag only decides whether the cancel button is shown. Back press and outside touches
     * are always disabled by setCancelable(false) in onCreateView.
     */
    private boolean isCancelable = false;
    private ConfirmDialogOkListener okListener;
    private ConfirmDialogCancelListener cancelListener;

    public SDDialogConfirmFragment() {
    }

    /**
     * Construct SDDialogConfirmFragment
     * @param dialogTitle title of dialog - CAN BE NULL
     * @param bodyTitle body of title
     * @param bodyMessage body of message text
     * @param buttonOkText text of the OK button
     * @param buttonCancelText text of the cancel button; null hides the cancel button
     */
    public SDDialogConfirmFragment(String dialogTitle,String bodyTitle,String bodyMessage,String buttonOkText,String buttonCancelText) {
        this.dialogTitle = dialogTitle;
        this.bodyMessage = bodyMessage;
        this.bodyTitle = bodyTitle;
        this.buttonOkText = buttonOkText;
        this.buttonCancelText = buttonCancelText;
        // The cancel button is shown only when its text is non-null. For example, passing "No"
        // shows a cancel button labelled "No", while passing null hides it.
        isCancelable = buttonCancelText != null;
    }

    public SDDialogConfirmFragment(String dialogTitle,String bodyTitle,String bodyMessage, boolean isCancelable) {
        this.dialogTitle = dialogTitle;
        this.bodyMessage = bodyMessage;
        this.bodyTitle = bodyTitle;
        // Both labels stay null, so the buttons fall back to the string resources for their text.
        this.buttonOkText = null;
        this.buttonCancelText = null;
        this.isCancelable = isCancelable;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The Bundle is non-null only when the fragment is being recreated, and its values replace
        // whatever the constructors set.
        if(savedInstanceState!=null){
            dialogTitle = savedInstanceState.getString(EXTRA_DIALOG_TITLE);
            bodyTitle = savedInstanceState.getString(EXTRA_BODY_TITLE);
            bodyMessage = savedInstanceState.getString(EXTRA_BODY_MESSAGE);
            isCancelable = savedInstanceState.getBoolean(EXTRA_IS_CANCELABLE);
            buttonOkText = savedInstanceState.getString(EXTRA_BUTTON_OK);
            buttonCancelText = savedInstanceState.getString(EXTRA_BUTTON_CANCEL);
            okListener = (ConfirmDialogOkListener) savedInstanceState.getSerializable(EXTRA_BUTTON_OK_LISTENER);
            cancelListener = (ConfirmDialogCancelListener) savedInstanceState.getSerializable(EXTRA_BUTTON_CANCEL_LISTENER);
        }
        final View rootView = inflater.inflate(R.layout.sd_dialog_confirm_layout, container);
        if(dialogTitle!=null){
            getDialog().setTitle(dialogTitle);
        } else {
            // With no window title, the title is cleared and the title bar feature is dropped, so
            // the body fills the dialog.
            getDialog().setTitle(null);
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        // A null body title hides its view entirely.
        if(bodyTitle!=null){
            ((TextView) rootView.findViewById(R.id.confirmDialogBodyTitle)).setText(Html.fromHtml(bodyTitle));
        } else {
            ((TextView) rootView.findViewById(R.id.confirmDialogBodyTitle)).setVisibility(View.GONE);
        }
        // A null message leaves the view with whatever text the layout gives it.
        if(bodyMessage!=null){
            ((TextView) rootView.findViewById(R.id.confirmDialogBodyMessage)).setText(Html.fromHtml(bodyMessage));
        }

        // Only the buttons can close the dialog.
        setCancelable(false);

        final Button okBtn = (Button) rootView.findViewById(R.id.confirmDialogButtonOk);
        okBtn.setText((buttonOkText!=null) ? buttonOkText : getString(R.string.confirm_dialog_button_ok));
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called before dismiss() so it can still act on getActivity().
                // Catching any exception keeps dismiss() reachable even when the listener fails.
                if(okListener!=null) {
                    try {
                        okListener.onDialogFragmentDismiss(getActivity());
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
                dismiss();
            }
        });

        final Button cancelBtn = (Button) rootView.findViewById(R.id.confirmDialogButtonCancel);
        // Cancellable dialogs use the custom cancel text or else the resource default. Otherwise
        // the button is hidden.
        if(isCancelable) {
            cancelBtn.setText((buttonCancelText != null) ? buttonCancelText : getString(R.string.confirm_dialog_button_cancel));
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cancelListener != null) {
                        try {
                            cancelListener.onDialogFragmentDismiss(getActivity());
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    dismiss();
                }
            });
        } else {
            cancelBtn.setVisibility(View.GONE);
        }
        return rootView;
    }

    /**
     * The listener is not invoked until a click, and it survives recreation only through the saved
     * Bundle.
     */
    public void setOnConfirmDialogOkListener(ConfirmDialogOkListener listener){
        this.okListener = listener;
    }

    public void setOnConfirmDialogCancelListener(ConfirmDialogCancelListener listener){
        this.cancelListener = listener;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(EXTRA_DIALOG_TITLE, dialogTitle);
        outState.putString(EXTRA_BODY_TITLE, bodyTitle);
        outState.putString(EXTRA_BODY_MESSAGE, bodyMessage);
        outState.putBoolean(EXTRA_IS_CANCELABLE, isCancelable);
        outState.putString(EXTRA_BUTTON_OK, buttonOkText);
        outState.putString(EXTRA_BUTTON_CANCEL, buttonCancelText);
        // Listeners go into the Bundle as Serializable, so every object they reference must also
        // be serializable.
        outState.putSerializable(EXTRA_BUTTON_OK_LISTENER, okListener);
        outState.putSerializable(EXTRA_BUTTON_CANCEL_LISTENER, cancelListener);
        super.onSaveInstanceState(outState);
    }

    /**
     * The two interfaces share the same method shape, but as separate types they let the OK and
     * cancel buttons carry independent listeners.
     */
    public interface ConfirmDialogOkListener extends  Serializable {
        public void onDialogFragmentDismiss(Activity act);
    }

    public interface ConfirmDialogCancelListener extends Serializable {
        public void onDialogFragmentDismiss(Activity act);
    }
}
