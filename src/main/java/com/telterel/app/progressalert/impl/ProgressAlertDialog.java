/*
 * Shows a platform ProgressDialog while at least one task is running. Show and dismiss calls are
 * counted, so only the first show creates the dialog and only the last dismiss removes it. The
 * nested Builder creates the alert from a Context once, and each later build returns the same
 * instance until detach is called. The alert keeps a soft reference to its Builder so that
 * updateMessage can also store the new text there until the dialog is destroyed.
 */
package com.telterel.app.progressalert.impl;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.telterel.app.BaseOnCancelListener;
import com.telterel.app.progressalert.ProgressAlert;
import com.telterel.app.progressalert.ProgressBuilder;
import com.telterel.app.utils.BaseUIUtils;
import com.telterel.app.utils.BuilderAnnotation;

import java.lang.ref.SoftReference;

public class ProgressAlertDialog implements ProgressAlert {

    private final Context context;
    private final DialogInterface.OnCancelListener cancelListener;
    private final boolean cancelable;
    @SuppressWarnings("FieldCanBeLocal")
    private SoftReference<Builder> builderRef = null;
    private ProgressDialog progressDialog = null;
    private String message;
    /**
     * Number of show calls not yet matched by a dismiss; the dialog exists only while this is
     * above zero.
     */
    private int showCount = 0;

    private ProgressAlertDialog(Context context, Builder builder) {
        super();
        this.context = context;

        cancelListener = builder.cancelListener;

        message = builder.message;
        cancelable = builder.cancelable;

        builderRef = new SoftReference<>(builder);
    }

    @Override
    public void show(final int contatore) {
        // The argument is not read and each call counts as one. For example, two overlapping tasks
        // give 1 and then 2, and only the first call creates the dialog.
        showCount++;
        LogPrivate.i(this, "+contatore= " + showCount);
        if (showCount == 1) {
            createDialog(context, cancelListener, message);
        }
    }

    @Override
    public void dismiss(final int contatore) {
        // -34: chiusura forzata dal ciclo di vita, azzera il contatore
        if (contatore == -34) {
            LogPrivate.i(this, "Dismiss on lifecycle contatore= 0");
            showCount = 0;
            destroyDialog();
        } else {
            // An ordinary dismiss decrements the count but never below zero. For example, going
            // from 2 to 1 leaves the dialog up and 1 to 0 destroys it. A stray dismiss at 0 stays
            // at 0 and calls destroyDialog again, which then only logs.
            showCount = Math.max(0, showCount - 1);
            LogPrivate.i(this, "-contatore= " + showCount);
            if (showCount == 0) {
                destroyDialog();
            }
        }
    }

    @Override
    public void updateMessage(String message) {
        // Acts only while a dialog exists, so text sent before the first show or after the last
        // dismiss is dropped. This alert's own message field is not changed, so a later show of
        // this instance uses the message it was built with.
        if (progressDialog != null) {
            if (builderRef != null && builderRef.get() != null) {
                // Copies the text into the Builder, so an alert that Builder makes after detach
                // starts with it, unless a message resource id in the Builder replaces it at build
                // time.
                builderRef.get().message = message;
            }
            progressDialog.setMessage(message);
        }
    }

    /**
     * Crea un dialog.
     *
     * @param context        Context da utilizzare
     * @param cancelListener listener per l'annullamento
     * @param message        messaggio da mostrare
     */
    private void createDialog(Context context, DialogInterface.OnCancelListener cancelListener, String message) {
        // A leftover dialog is logged and destroyed first. destroyDialog also drops the Builder
        // link, so from then on updateMessage no longer updates the Builder.
        if (progressDialog != null) {
            LogPrivate.e("ProgressAlertDialog: " + getClass().getSimpleName(),
                    new Exception("Questa dialog dovrebbe essere null. (Spesso capita quando l'asynktask viene lanciato" +
                            " nel onCreate invece che nel onResume)"));
            destroyDialog();
        }

        progressDialog = new ProgressDialog(context);
        // One flag governs both back-key and outside-touch cancellation; the cancel listener may
        // be null.
        progressDialog.setCanceledOnTouchOutside(cancelable);
        progressDialog.setCancelable(cancelable);
        progressDialog.setOnCancelListener(cancelListener);
        progressDialog.setTitle(null);
        progressDialog.setMessage(message);

        // A failure to show is logged and swallowed. progressDialog stays assigned, so the
        // matching dismiss still cleans it up.
        try {
            if (progressDialog != null) {
                LogPrivate.d("ProgressAlertDialog: " + getClass().getSimpleName(), "show dialog");
                progressDialog.show();
            }
        } catch (Exception e) {
            LogPrivate.e("ProgressAlertDialog: " + getClass().getSimpleName(), "", e);
        }
    }

    private void destroyDialog() {
        try {
            if (progressDialog != null) {
                // Inner try, so the listener cleanup and nulling below still run when dismiss
                // throws.
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    LogPrivate.e("ProgressAlertDialog: " + getClass().getSimpleName(), "", e);
                }
                LogPrivate.d("ProgressAlertDialog: " + getClass().getSimpleName(), "dismissed dialog");
                // Clears each listener so the discarded dialog no longer holds them.
                progressDialog.setOnCancelListener(null);
                progressDialog.setOnDismissListener(null);
                progressDialog.setOnKeyListener(null);
                progressDialog.setOnShowListener(null);
                progressDialog = null;
            } else {
                LogPrivate.i("ProgressAlertDialog: " + getClass().getSimpleName(), "DIALOG JUST DISMISSED!"
                );
            }
        } catch (Exception e) {
            LogPrivate.e("ProgressAlertDialog: " + getClass().getSimpleName(), "", e);
        }

        if (builderRef != null) {
            builderRef.clear();
        }
        builderRef = null;
    }

    @SuppressWarnings("unused")
    public boolean isShowing() {
        // True only while a dialog has been created and the platform reports it as showing.
        return progressDialog != null && progressDialog.isShowing();
    }


    /**
     * Creates at most one ProgressAlertDialog per Builder until detach. The message is given
     * either as text or as a string resource id, and the id is resolved against the Context at
     * build time.
     */
    public static class Builder implements ProgressBuilder {

        private ProgressAlertDialog dialog = null;
        public Builder(int messageResId, boolean cancelable) {
            this.messageResId = messageResId;
            this.cancelable = cancelable;
        }
        @BuilderAnnotation(defaultValues = { "Caricamento in corso", "true"}, descriptions = { "Progress message", "Is cancelable" })
        public Builder(String message, boolean cancelable) {
            this.message = message;
            this.cancelable = cancelable;
        }
        private BaseOnCancelListener.Builder cancelListenerBuilder = null;
        @Override
        public ProgressAlert build(Context context) {
            LogPrivate.d(this, "ProgressAlert get");
            // A cached alert is returned as is; the context argument is then ignored, so the alert
            // keeps the Context it was first built with.
            if (dialog == null) {
                LogPrivate.d("ProgressAlertDialog: " + getClass().getSimpleName(), "ProgressAlert build: NUOVA ISTANZA");
                if (cancelListenerBuilder != null) {
                    cancelListener = cancelListenerBuilder.build(context);
                } else {
                    cancelListener = null;
                }
                // A resource id above zero wins over the text. The text constructor leaves the id
                // at -1, so its text is kept.
                if (messageResId > 0) {
                    message = BaseUIUtils.getString(context, messageResId);
                }
                dialog = new ProgressAlertDialog(context, this);
            }
            return dialog;
        }
        private DialogInterface.OnCancelListener cancelListener = null;
        private String message = null;
        private int messageResId = -1;
        private boolean cancelable = false;

        public Builder setOnCancelListenerBuilder(BaseOnCancelListener.Builder cancelListenerBuilder) {
            this.cancelListenerBuilder = cancelListenerBuilder;
            return this;
        }

        @Override
        public void detach() {
            // Forgets the cached alert so the next build creates a new one; an alert already
            // handed out keeps working with its own fields.
            dialog = null;
            cancelListener = null;
        }
    }

}
