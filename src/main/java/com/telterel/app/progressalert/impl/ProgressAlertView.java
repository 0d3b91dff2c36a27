/*
 * Shows progress inside an Activity's own layout instead of a dialog. It can swap one view for
 * another, replace views found by id or by tag with a generated or inflated progress view in the
 * same parent slot, and disable views tagged for modal use. Show and dismiss calls are counted, so
 * the first show applies these changes and the last dismiss undoes them, and a lifecycle code
 * resets the count at once. The nested Builder gathers the settings and builds one instance from
 * an Activity context, reused until detach. updateMessage rewrites the text of the generated
 * progress views.
 */
package com.telterel.app.progressalert.impl;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telterel.app.BaseOnCancelListener;
import com.telterel.app.progressalert.ProgressAlert;
import com.telterel.app.progressalert.ProgressBuilder;
import com.telterel.app.utils.BaseUIUtils;
import com.telterel.app.utils.BuilderAnnotation;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class ProgressAlertView implements ProgressAlert {

    /**
     * Tag that layouts put on views that must be disabled while a modal progress is shown.
     */
    public final static String TAG_MODAL_DISABLE_VIEW = "view_to_disable";
    /**
     * Tag searched for when tag identification is on but the given tag is null or blank.
     */
    public final static String TAG_CONTENT_TO_REPLACE = "content_to_replace";

    private final boolean useAsModal;
    private final View.OnClickListener cancelListener;
    private final Activity activity;

    @SuppressWarnings("FieldCanBeLocal")
    private SoftReference<Builder> builderRef;

    /**
     * Holds the same array object as the Builder, not a copy. Its string form is also part of the
     * tag given to the progress views made for these ids.
     */
    private final int[] resourceIdsToHide;
    private final String progressMessage;

    private int idToHide = -1;
    private int visibilityOfIdToHide = View.GONE;
    private int idToShow = -1;
    private boolean useTagIdentification;
    private String tagForIdentification;
    private int viewResources = -1;

    /**
     * Show calls not yet matched by a dismiss; views change only on the step from 0 to 1 and the
     * step from 1 to 0.
     */
    private int showCount = 0;

    private ProgressAlertView(Activity activity, Builder builder) {
        super();
        this.activity = activity;
        useAsModal = builder.useAsModal;
        progressMessage = builder.progressMessage;
        resourceIdsToHide = builder.resourceIdsToHide;
        cancelListener = builder.cancelListener;
        builderRef = new SoftReference<>(builder);
        idToHide = builder.idToHide;
        idToShow = builder.idToShow;
        visibilityOfIdToHide = builder.visibilityOfIdToHide;
        useTagIdentification = builder.useTagIdentification;
        tagForIdentification = builder.tagForIdentification;
        viewResources = builder.viewResources;
    }

    @Override
    public void show(final int contatore) {
        // The argument is not read. For example, two calls give 1 and then 2, and only the first
        // call changes the views.
        showCount++;
        LogPrivate.i(this, "+contatore= " + showCount);
        if (showCount == 1) {
            updateViews(true);
        }
    }

    @Override
    public void dismiss(final int contatore) {
        // -34: chiusura forzata dal ciclo di vita, azzera il contatore
        if (contatore == -34) {
            LogPrivate.i(this, "Dismiss on lifecycle contatore= 0");
            // Lifecycle dismiss: the count drops straight to 0 and the views are restored even if
            // several shows are pending, for example 3 to 0 in one call.
            showCount = 0;
            updateViews(false);
            if (builderRef != null) {
                builderRef.clear();
            }
            builderRef = null;
        } else if (showCount > 0) {
            // Extra dismisses at 0 are ignored here, so views are not restored twice. For example,
            // 2 goes to 1 with no change, and 1 to 0 restores the views.
            showCount--;
            LogPrivate.i(this, "-contatore= " + showCount);
            if (showCount == 0) {
                updateViews(false);
                // After the final dismiss the Builder link is dropped, so later updateMessage
                // calls touch only views, not the Builder.
                if (builderRef != null) {
                    builderRef.clear();
                }
                builderRef = null;
            }
        }
    }

    /**
     * Each configured mechanism runs on its own, so switch ids, replaced ids, tag replacement and
     * modal mode can be combined; the same sequence both applies and undoes them.
     */
    private void updateViews(final boolean show) {
        if (show) {
            LogPrivate.d("ProgressAlertView: " + getClass().getSimpleName(), "show view");
        } else {
            LogPrivate.d("ProgressAlertView: " + getClass().getSimpleName(), "dismiss view");
        }

        //id view da nascondere considerato solo se sono stati impostati correttamente anche l'id della view esistente da mostrare
        if ((idToHide > 0) && (idToShow > 0)) {
            // Switching runs only when both ids are above zero, so setting just one of them has no
            // effect.
            switchViews(show, idToHide, visibilityOfIdToHide, idToShow);
        }

        if (resourceIdsToHide != null && resourceIdsToHide.length > 0) {
            replaceContentViewsById(show, progressMessage, cancelListener, resourceIdsToHide);
        }

        if (useTagIdentification) {
            replaceContentViewsByTag(show, progressMessage, cancelListener, tagForIdentification);
        }

        toggleModalViews(show);
    }

    //rende modale lo schermo attivo
    private void toggleModalViews(final boolean show) {
        if (useAsModal) {
            // Searches the whole window from the decor view's root. Tagged views anywhere in the
            // Activity are disabled on show and enabled on hide, whatever their enabled state was
            // before.
            View rootView = activity.getWindow().getDecorView().getRootView();
            if (rootView != null) {
                ArrayList<View> list = BaseUIUtils.getViewsByTag(rootView, TAG_MODAL_DISABLE_VIEW);
                for (View lView : list) {
                    lView.setEnabled(!show); //inverto il booleano
                }
            }
        }
    }

    /**
     * Svolge lo switch tra le view.
     * idToShow viene gestita con visibilita visible.
     *
     * @param show              true per mostrare false per nascondere
     * @param idToHide          view da nascondere
     * @param visibilityOfIdToHide tipologia di visibilita da impostare quando si nasconde la view
     * @param idToShow          view da mostrare
     */
    private void switchViews(boolean show, int idToHide, int visibilityOfIdToHide, int idToShow) {
        // Both views are looked up again on each call, so the ids must be in the Activity's
        // current layout when show and dismiss run.
        View button = activity.findViewById(idToHide);
        View progress = activity.findViewById(idToShow);
        if (show) {
            if (button != null) {
                // Uses the visibility given to the Builder, GONE by default; for example,
                // INVISIBLE keeps the hidden view's space.
                button.setVisibility(visibilityOfIdToHide);
            } else {
                LogPrivate.w(this, "L'ID della view da nascondere non è stato trovato.");
            }
            if (progress != null) {
                progress.setVisibility(View.VISIBLE);
                if (cancelListener != null) {
                    // The shown view becomes the cancel target, so tapping it runs the listener
                    // built from the Builder's cancel listener builder.
                    progress.setOnClickListener(cancelListener);
                }
            } else {
                LogPrivate.w(this,
                             "L'ID della view da mostrare non è stato trovato.");
            }
        } else {
            if (button != null) {
                // Restoring always sets VISIBLE, not the visibility the view had before show.
                button.setVisibility(View.VISIBLE);
            }
            if (progress != null) {
                progress.setVisibility(View.GONE);
                progress.setOnClickListener(null);
            }
        }
    }

    /**
     * Se show è true, al posto delle view con gli id specificati avviene la creazione di una progress personalizzata.
     * Se show è false, viene rimossa ogni view il cui tag corrisponda a "tagprbr_" + resourceIdsToHide
     * e le view con gli id specificati tornano visibili.
     *
     * @param show                quando true mostra la progress se è impostata, false rimuove la progress
     * @param progressMessage     messaggio di progress
     * @param cancelListener      a chi notificare l'operazione di cancell
     * @param resourceIdsToHide ID delle risorse da nascondere
     */
    private void replaceContentViewsById(boolean show, String progressMessage, View.OnClickListener cancelListener,
                                         int... resourceIdsToHide) {
        if (resourceIdsToHide == null || resourceIdsToHide.length == 0) {
            LogPrivate.i(this, "Non ci sono ID di view da nascondere.");
        } else {
            int index;
            int resourceId;
            View contentView;
            if (show) {
                for (int idResourceContentToHide : resourceIdsToHide) {
                    resourceId = idResourceContentToHide;
                    // Each id is handled on its own and a missing view is only logged, so some ids
                    // may be replaced and others not.
                    contentView = activity.findViewById(resourceId);
                    if (contentView != null) {
                        // The progress view goes into the same parent at the original's index with
                        // the original's layout params, so it takes the hidden view's place; the
                        // parent must be a ViewGroup.
                        index = ((ViewGroup) contentView.getParent()).indexOfChild(contentView);
                        contentView.setVisibility(View.GONE);
                        ((ViewGroup) contentView.getParent())
                                .addView(createProgressView(progressMessage, contentView.getLayoutParams(),
                                        "tagprbr_" + resourceIdsToHide, cancelListener), index);
                    } else {
                        LogPrivate.w(this, "L'ID della view da sostituire NON esiste!");
                    }
                }
            } else {
                // Concatenating the array yields its default object string. This matches the tag
                // used at show time because both steps use the same resourceIdsToHide array.
                ArrayList<View> toRemove = BaseUIUtils.getViewsByTag(activity.getWindow().getDecorView().getRootView(),
                        "tagprbr_" + resourceIdsToHide);
                // A count mismatch is only logged. For example, ids {a, b} where b was missing at
                // show time give 2 ids against 1 progress view.
                if (toRemove.size() != resourceIdsToHide.length) {
                    LogPrivate.w(this, "Il numero degli'ID " + resourceIdsToHide.length +
                            " dovrebbe essere uguale a quello delle progress " + toRemove.size());
                }
                // Each progress view found for the tag loses its click listener and is removed
                // from its parent.
                for (View lView : toRemove) {
                    lView.setOnClickListener(null);
                    ((ViewGroup) lView.getParent()).removeView(lView);
                }
                // Originals are made visible again by id, including ids whose view was not found
                // at show time.
                for (int idResourceContentToHide : resourceIdsToHide) {
                    contentView = activity.findViewById(idResourceContentToHide);
                    if (contentView != null) {
                        contentView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Se show è true, al posto delle view con il tag specificato avviene la creazione di una progress personalizzata.
     * Se show è false, viene rimossa ogni view il cui tag corrisponda a "tagprbr"
     * e le view con il tag specificato tornano visibili.
     *
     * @param show            quando true mostra la progress se è impostata, false rimuove la progress
     * @param progressMessage messaggio di progress
     * @param cancelListener  a chi notificare l'operazione di cancell
     * @param tag             tag da ricercare
     */
    private void replaceContentViewsByTag(boolean show, String progressMessage, View.OnClickListener cancelListener, String tag) {
        View contentView;
        int index;
        // A null or blank tag falls back to TAG_CONTENT_TO_REPLACE; for example,
        // setUseTagIdentification(true) on its own searches for that tag.
        if (tag == null || tag.trim().equals("")) {
            tag = TAG_CONTENT_TO_REPLACE;
        }
        // On dismiss this search runs again and finds the originals that show hid, since the
        // inserted progress views carry the tag tagprbr instead.
        ArrayList<View> listOfView = BaseUIUtils.getViewsByTag(activity.getWindow().getDecorView().getRootView(), tag);
        if (listOfView != null && listOfView.size() > 0) {
            if (show) {
                for (View lView : listOfView) {
                    contentView = lView;
                    // Same in-place replacement as by id: hide the view and insert the progress
                    // view at its index in the parent.
                    index = ((ViewGroup) contentView.getParent()).indexOfChild(contentView);
                    contentView.setVisibility(View.GONE);
                    ((ViewGroup) contentView.getParent())
                            .addView(createProgressView(progressMessage, contentView.getLayoutParams(), "tagprbr", cancelListener), index);
                }
            } else {
                // Removes the progress views found under tagprbr in the window, then makes the
                // tagged originals visible again.
                ArrayList<View> toRemove = BaseUIUtils.getViewsByTag(activity.getWindow().getDecorView().getRootView(), "tagprbr");
                for (View lView : toRemove) {
                    lView.setOnClickListener(null);
                    ((ViewGroup) lView.getParent()).removeView(lView);
                }
                for (View tempContentView : listOfView) {
                    contentView = tempContentView;
                    contentView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            LogPrivate.w(this, "Non è stata trovata alcuna View con il tag 'content_to_replace'.");
        }
    }

    /**
     * Crea una progress con il testo specificato.
     *
     * @param progressMessage Messaggio da mostrare.
     * @param layoutParams    Layout params opzionali.
     * @param tagProgress     tag della progress. utilizzata per poterla poi eliminare.
     * @param cancelListener  a chi notificare l'operazione di cancell
     * @return una progress.
     */
    private View createProgressView(String progressMessage, ViewGroup.LayoutParams layoutParams, String tagProgress,
                                    View.OnClickListener cancelListener) {
        View result;
        // A custom layout resource above zero is tried first. It is inflated without a parent and
        // receives only the tag, with no click listener and no message set on it.
        if (viewResources > 0) {
            try {
                LayoutInflater li =
                        (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                result = li.inflate(viewResources, null);
                // il tag serve per poterla poi eliminare
                result.setTag(tagProgress);
                return result;
            } catch (Exception e) {
                LogPrivate.e(this,
                        "Impossibile fare l'inflate della view impostata. Verrà generata la progress di default.", e);

            }
        }
        LinearLayout linearLayout = new LinearLayout(activity);
        result = linearLayout;
        if (cancelListener != null) {
            linearLayout.setOnClickListener(cancelListener);
        }

        linearLayout.setTag(tagProgress);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // The default is full size and centred. Layout params of the replaced view, when given,
        // take the place of these, so the progress fills that view's slot.
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        linearLayoutParams.gravity = Gravity.CENTER;
        linearLayout.setLayoutParams(linearLayoutParams);
        if (layoutParams != null) {
            linearLayout.setLayoutParams(layoutParams);
        }

        ProgressBar progressBar = new ProgressBar(activity);
        ViewGroup.LayoutParams progressBarlayoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressBar.setLayoutParams(progressBarlayoutParams);
        linearLayout.addView(progressBar);

        TextView textView = new TextView(activity);
        textView.setText(progressMessage);
        //settato il tag per poi renderlo accessibile al aggiornamento di progress message.
        textView.setTag("tagprbrtxt");
        textView.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams textViewlayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Eight dp above the text, converted to pixels for this Activity's display.
        textViewlayoutParams.topMargin = (int) BaseUIUtils.convertDpToPixel(8, activity);
        textViewlayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        textView.setLayoutParams(textViewlayoutParams);
        linearLayout.addView(textView);

        return result;
    }

    @Override
    public void updateMessage(String message) {
        // Stores the text in the Builder while the link remains, so an instance built after detach
        // starts with it, unless a message resource id replaces it at build time.
        if (builderRef != null && builderRef.get() != null) {
            builderRef.get().progressMessage = message;
        }
        // Each view found under tagprbrtxt, which the default progress views carry, is cast to
        // TextView and relabelled. The instance's final progressMessage stays unchanged, so
        // progress views made by a later show carry the original text.
        ArrayList<View> list = BaseUIUtils.getViewsByTag(activity.getWindow().getDecorView().getRootView(), "tagprbrtxt");
        for (View lView : list) {
            ((TextView) lView).setText(message);
        }
    }

    /**
     * Gathers the settings for ProgressAlertView; each setter returns the Builder for chaining,
     * and build turns the settings into one cached instance.
     */
    public static class Builder implements ProgressBuilder {

        private ProgressAlertView view = null;

        private boolean useAsModal = false;
        private int[] resourceIdsToHide = null;
        private String progressMessage = null;
        private int progressMessageResId = -1;
        private View.OnClickListener cancelListener = null;
        private int idToHide = -1;
        private int visibilityOfIdToHide = View.GONE;
        private int idToShow = -1;
        private boolean useTagIdentification = false;
        private String tagForIdentification = null;
        private int viewResources = - 1;
        private BaseOnCancelListener.Builder cancelListenerBuilder = null;

        @Override
        public ProgressAlert build(Context context) {
            // Stays null when no instance is cached and the context is not an Activity, so callers
            // can get null back.
            ProgressAlertView result = null;
            LogPrivate.d(this, "ProgressAlert get");
            if (view == null) {
                // Only an Activity will do, since the alert needs its window and findViewById.
                if (context instanceof Activity) {
                    LogPrivate.d(this, "ProgressAlert build: NUOVA ISTANZA");
                    if (cancelListenerBuilder != null) {
                        cancelListener = cancelListenerBuilder.build(context);
                    } else {
                        cancelListener = null;
                    }
                    // A message resource id above zero is resolved now and replaces any text set
                    // earlier.
                    if (progressMessageResId > 0) {
                        progressMessage = BaseUIUtils.getString(context, progressMessageResId);
                    }
                    view = new ProgressAlertView((Activity) context, this);
                    result = view;
                } else {
                    LogPrivate.e(this, new Exception("Il context non è un Activity. ProgressAlertView necessita di un activity."));
                }
            } else {
                // A cached instance is returned as is, ignoring the new context and any setters
                // called since it was built.
                result = view;
            }
            return result;
        }

        @BuilderAnnotation(defaultValues = "false", descriptions = "Use as modal")
        public Builder setUseAsModal(boolean useAsModal) {
            this.useAsModal = useAsModal;
            return this;
        }

        /**
         * The given array is stored by reference, not copied.
         */
        public Builder setResourceIdToHide(int... resourceIdsToHide) {
            this.resourceIdsToHide = resourceIdsToHide;
            return this;
        }

        @BuilderAnnotation(defaultValues = "Caricamento in corso", descriptions = "Progress message")
        public Builder setProgressMessageResources(String progressMessageResources) {
            this.progressMessage = progressMessageResources;
            return this;
        }

        public Builder setProgressMessageResources(int progressMessageResId) {
            this.progressMessageResId = progressMessageResId;
            return this;
        }

        public Builder setOnCancelListenerBuilder(BaseOnCancelListener.Builder cancelListenerBuilder) {
            this.cancelListenerBuilder = cancelListenerBuilder;
            return this;
        }

        /**
         * Setta le risorse da far sparire e quella da far comparire
         *
         * @param idToShow            id risorsa da mostare
         * @param idToHide            id risorsa da nascondere
         * @param visibilityOfIdToHide tipologia di visibilita da impostare quando si nasconde la view
         * @return builder
         */
        public Builder setIdResorcesToSwitch(int idToShow, int idToHide, int visibilityOfIdToHide) {
            this.idToHide = idToHide;
            this.visibilityOfIdToHide = visibilityOfIdToHide;
            this.idToShow = idToShow;
            return this;
        }

        public Builder setUseTagIdentification(boolean useTagIdentification) {
            this.useTagIdentification = useTagIdentification;
            return this;
        }

        @BuilderAnnotation(defaultValues = {"true", "content_to_replace"}, descriptions = {"Use tag identification", "Tag"})
        public Builder setUseTagIdentification(boolean useTagIdentification, String tagForIdentification) {
            this.useTagIdentification = useTagIdentification;
            this.tagForIdentification = tagForIdentification;
            return this;
        }

        public Builder setViewResources(int viewResources) {
            this.viewResources = viewResources;
            return this;
        }

        @Override
        public void detach() {
            // Forgets the cached instance and listener so the next build makes a new instance; an
            // instance already returned keeps its own settings.
            LogPrivate.d(this.getClass().getSimpleName(), "detach");
            view = null;
            cancelListener = null;
        }
    }

}
