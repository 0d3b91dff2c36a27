/*
 * Shows the full detail of one content item and lets the user move to the previous or next item,
 * read its HTML description in a WebView, and use a booking or track-download action.
 * showBaseContentDetail is the core: every entry point (onCreateView, the back and forward overlay
 * buttons, swipes handled by MyGestureDetector) ends in it, and each call rebuilds the item view,
 * records the item in the activity presenter and rebinds all listeners to the new item. Navigation
 * always runs as a pair: an "out" animation whose end listener renders the neighbour item, then
 * the matching "in" animation. The fields currentBaseContent, isCurrentBaseContentAClusteredItem
 * and isWebviewDetail are the shared state; onSaveInstanceState stores them and onCreateView reads
 * them back. openWebViewDetail and closeWebViewDetail need showBaseContentDetail to have run
 * first, because it is what assigns the per-item views they animate.
 */
package com.lansavex.library.themedetail;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.telterel.app.BaseFragment;
import com.telterel.app.BaseManager;
import com.telterel.app.utils.BaseUIUtils;
import com.telterel.app.utils.Log;
import com.lansavex.library.model.database.DBCostants;
import com.lansavex.library.model.database.bo.BaseContent;
import com.lansavex.library.navigation.MainActivity;
import com.lansavex.library.shared.adapter.BaseContentWidgetAdapter;
import com.lansavex.library.utils.AnayticsManager;
import com.lansavex.library.utils.AnimationManager;
import com.lansavex.library.utils.DeviceManager;
import com.lansavex.library.utils.PrefManager;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import it.fvg.turismo.fvglive.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Dettaglio dell'item selezionato
 */

public class ThemeDetailFragment extends BaseFragment {

    /**
     * Log tag, the fully qualified class name.
     */
    private static final String TAG = ThemeDetailFragment.class.getName();

    /**
     * Parent from the fragment layout into which showBaseContentDetail places the adapter-built
     * item view; every per-item view below is looked up inside it, so each show replaces them.
     */
    ViewGroup baseContentWidget;
    /**
     * These two are found again on every showBaseContentDetail call and are null before the first
     * one, which is why the restore branch in onCreateView runs only after that call.
     */
    ViewGroup webviewDetailContainer;
    View baseContentContainer;
    WebView webviewDetail;

    /**
     * Found in the activity only on smartphones and stays null elsewhere, hence the null checks in
     * openWebViewDetail and closeWebViewDetail.
     */
    TextView webviewDetailTitle;

    /**
     * Action-bar parts of the current item view: the center one is always hidden, the right one
     * opens the HTML description, the left one offers booking or a track file.
     */
    View baseContentActionbarContainerCenter;
    View baseContentActionbarContainerRight;
    View baseContentActionbarContainerLeft;

    /**
     * True from the moment openWebViewDetail starts until closeWebViewDetail's animation ends;
     * saved under "webview" and restored in onCreateView.
     */
    boolean isWebviewDetail = false;

    /**
     * Activity-level overlay views, not part of this fragment's layout, so the visibility,
     * listeners and layout params set here stay on them while the activity lives.
     */
    View backBaseContent, forwardBaseContent, closeWebView;
    View overlayHeaderLeftIconClose;

    /**
     * Replaced on every showBaseContentDetail; the touch listener reads this field at event time,
     * so swipes always act on the item shown last.
     */
    GestureDetector gd;

    public static final String EXTRA_BASECONTENT = "ex_bsct";
    public static final String EXTRA_BASECONTENT_TYPE = "ex_bsct_typ";
    public static final String BASECONTENT_TYPE_HIGHLIGTHS = "bsctyp_high";

    public static final String BASECONTENT_TYPE_OTHER = "bsctyp_other";

    /**
     * Item currently shown; set at the start of showBaseContentDetail, saved under "baseC", and
     * open/close of the WebView do nothing while it is null.
     */
    private BaseContent currentBaseContent;
    /**
     * Whether the current item comes from the cluster list; passed to every presenter
     * previous/next lookup and saved under "baseCIsClusteritem".
     */
    private boolean isCurrentBaseContentAClusteredItem;

    /**
     * One-element list backing the adapter; cleared and refilled on each show so position 0 is
     * always the current item.
     */
    private List<BaseContent> listTemp = new ArrayList<>();

    /**
     * No manager is created; this fragment works through the MainActivity presenter instead.
     */
    @Override
    public BaseManager onCreateManager() {
        return null;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout params from the XML are not resolved
        // against a container here.
        View v = inflater.inflate(R.layout.fragment_theme_detail, null);
        Log.d(TAG, "ThemeDetailFragment onCreate");
        baseContentWidget = (ViewGroup) v.findViewById(R.id.ftd_detail_container);

        //adatto il bottone forword

        backBaseContent = getActivity().findViewById(R.id.main_frame_overlay_arrow_back);
        // These overlay views are looked up in the activity, so they must exist in the activity
        // layout before this fragment creates its view.
        forwardBaseContent = getActivity().findViewById(R.id.main_frame_overlay_arrow_forward);
        closeWebView = getActivity().findViewById(R.id.main_frame_overlay_close_detail);
        overlayHeaderLeftIconClose = getActivity().findViewById(R.id.main_frame_overlay_header_icon_close);

        // Only smartphones rearrange the overlay; on tablets the positions from the activity
        // layout are kept.
        if (DeviceManager.isSmartphone(getContext())) {
            if (DeviceManager.isAccessibilityEnabled(getContext())) {

                //con l'accessibilità attiva il bottone forward è centrato
                RelativeLayout.LayoutParams forwardBaseContentParams = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.main_frame_overlay_arrow_forward_width), ViewGroup.LayoutParams.MATCH_PARENT);
                forwardBaseContentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                forwardBaseContent.setLayoutParams(forwardBaseContentParams);

                // With forward centered, the header close icon moves to the right edge so the two
                // do not overlap.
                RelativeLayout.LayoutParams closeBaseContentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                closeBaseContentParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                closeBaseContentParams.addRule(RelativeLayout.CENTER_VERTICAL);
                overlayHeaderLeftIconClose.setLayoutParams(closeBaseContentParams);
            } else {

                //in assenza di opzioni di accessibilità ho il bottone a destra
                RelativeLayout.LayoutParams forwardBaseContentParams = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.main_frame_overlay_arrow_forward_width), ViewGroup.LayoutParams.MATCH_PARENT);
                forwardBaseContentParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                forwardBaseContentParams.addRule(RelativeLayout.CENTER_VERTICAL);
                // Right margin keeps the arrow off the screen edge; the close icon below takes the
                // center instead.
                forwardBaseContentParams.rightMargin = (int) getResources().getDimension(R.dimen.main_frame_overlay_arrow_margin);
                forwardBaseContent.setLayoutParams(forwardBaseContentParams);
                RelativeLayout.LayoutParams closeBaseContentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                closeBaseContentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                overlayHeaderLeftIconClose.setLayoutParams(closeBaseContentParams);
            }

        }

        // Reads the three values written by onSaveInstanceState under the same keys; on a fresh
        // start the fields keep their defaults of false, null and false.
        if (savedInstanceState != null) {
            isWebviewDetail = savedInstanceState.getBoolean("webview", false);
            currentBaseContent = savedInstanceState.getParcelable("baseC");
            isCurrentBaseContentAClusteredItem = savedInstanceState.getBoolean("baseCIsClusteritem");

        }
        // Source order for the item: restored state first, then the "baseContent" argument, then
        // the "clusterList" argument, then the presenter's last shown detail, and if none exists
        // the fragment backs out.
        if (currentBaseContent != null) {
            showBaseContentDetail(currentBaseContent, isCurrentBaseContentAClusteredItem);
            // Restores WebView mode straight to the end state of openWebViewDetail without
            // animation; it must follow showBaseContentDetail, which assigns baseContentContainer
            // and the WebView fields used here.
            if (isWebviewDetail) {
                baseContentContainer.setVisibility(View.GONE);
                webviewDetail.setVisibility(View.VISIBLE);
                webviewDetailContainer.setVisibility(View.VISIBLE);
                backBaseContent.setVisibility(View.INVISIBLE);
                forwardBaseContent.setVisibility(View.INVISIBLE);
                closeWebView.setVisibility(View.VISIBLE);
                overlayHeaderLeftIconClose.setVisibility(View.GONE);
            }
        } else if (getArguments() != null && getArguments().containsKey("baseContent")) {
            // An item passed as argument is always shown as not clustered.
            BaseContent bContent = getArguments().getParcelable("baseContent");
            showBaseContentDetail(bContent, false);
        } else if (getArguments() != null && getArguments().containsKey("clusterList")) {
            // Only the presence of "clusterList" matters; the item is the first entry of the
            // presenter's cluster list, shown as a cluster item, so that list must not be empty
            // here.
            showBaseContentDetail(((MainActivity) getActivity()).getPresenter().getClusterListBaseContent().get(0), true);
        } else if (((MainActivity) getActivity()).getPresenter().getLastBaseContentdetail() != null) {

            //c'è un lastBaseContentDetail aperto, gli passo quello al posto di un normale vuoto
            showBaseContentDetail(((MainActivity) getActivity()).getPresenter().getLastBaseContentdetail(), ((MainActivity) getActivity()).getPresenter().isLastBaseContentdetailIsClusterItem());
        } else {
            // No item from any source: logs and triggers the activity's back handling; the
            // inflated view is still returned below.
            Log.e(this, "nessun baseContent");
            getActivity().onBackPressed();
        }

        if (BaseUIUtils.isSmartphone(getActivity())) {
            // Looked up after the first show, so it is available only to later WebView open and
            // close calls.
            webviewDetailTitle = (TextView) getActivity().findViewById(R.id.amfo_detail_webview_title);
        }

        return v;
    }


    /**
     * Renders the given item and wires all its interactions; called by onCreateView, by the back
     * and forward buttons and by swipes, each time with the item and cluster flag to show. It
     * tracks a page view, replaces the widget content with the adapter view, records the item in
     * the presenter, then sets up navigation, gestures, the HTML WebView and the left action
     * button for the item's type.
     */
    @SuppressLint("NewApi")
    public void showBaseContentDetail(final BaseContent baseContent, final boolean isClusterItem) {

        // Tracking is skipped for a null item and any exception from it is only printed, so
        // analytics never stops rendering; for item id 42 the page name is "fullDetail/42".
        if(baseContent != null){
            try {
                AnayticsManager.trackPageView(getContext().getApplicationContext(), "fullDetail/" + baseContent.getBaseContentId());
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        // Fields are updated first so that saving state, the gesture detector and WebView
        // open/close all refer to this item.
        currentBaseContent = baseContent;
        isCurrentBaseContentAClusteredItem = isClusterItem;
        listTemp.clear();
        listTemp.add(baseContent);
        // The adapter is built over listTemp with the detail typology, so it renders the single
        // item in detail form.
        BaseContentWidgetAdapter adapter = new BaseContentWidgetAdapter(listTemp, getActivity(), BaseContentWidgetAdapter.BaseContentWidgetTypology.detail);

        //CONTENT
        baseContentWidget.removeAllViews();
        overlayHeaderLeftIconClose.setContentDescription(getResources().getText(R.string.content_description_button_close_detail));
        // The view for position 0 is built with no recycled view and no parent and stretched to
        // fill the widget.
        baseContentWidget.addView(adapter.getView(0, null, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);


        ((MainActivity) getActivity()).getPresenter().setLastBaseContentdetail(baseContent);
        ((MainActivity) getActivity()).getPresenter().setLastBaseContentdetailIsClusterItem(isClusterItem);
        /********************************************	ACTION BUTTONS	***************************************************/

        /***	COMMON BUTTON	***/

        //######### BACK
        if (((MainActivity) getActivity()).getPresenter().getPreviousBaseContent(baseContent, isClusterItem) != null) {
            // Shown only if the presenter has a previous item for this item and flag; otherwise
            // INVISIBLE keeps its slot in the overlay.
            backBaseContent.setVisibility(View.VISIBLE);
            backBaseContent.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Current content slides out to the right; only when that animation ends is
                    // the previous item rendered and slid in from the left, so the content swap is
                    // hidden.
                    animOutFromCenterToRight(new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The previous item is looked up again at animation end from the
                            // captured item and flag, not taken from the check above.
                            showBaseContentDetail(((MainActivity) getActivity()).getPresenter().getPreviousBaseContent(baseContent, isClusterItem), isClusterItem);
                            animInFromLeftToCenter(null);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }
                    });
                }
            });
        } else {
            backBaseContent.setVisibility(View.INVISIBLE);
        }

        //######### FORWORD
        if (((MainActivity) getActivity()).getPresenter().getNextBaseContent(baseContent, isClusterItem) != null) {
            // Mirror of back: out to the left, then the next item comes in from the right.
            forwardBaseContent.setVisibility(View.VISIBLE);
            forwardBaseContent.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    animOutFromCenterToLeft(new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Same as back: the neighbour is fetched again when the out animation
                            // finishes.
                            showBaseContentDetail(((MainActivity) getActivity()).getPresenter().getNextBaseContent(baseContent, isClusterItem), isClusterItem);
                            animInFromRightToCenter(null);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }
                    });
                }
            });
        } else {
            forwardBaseContent.setVisibility(View.INVISIBLE);
        }


        //TODO gestione gesture
        baseContentContainer = baseContentWidget.findViewById(R.id.abd_basecontet_detail);
        // currentBaseContent equals baseContent at this point, so the detector's swipes navigate
        // from the item just shown.
        gd = new GestureDetector(getContext(), new MyGestureDetector(currentBaseContent, (MainActivity) getActivity(), isClusterItem, this));
        View.OnTouchListener gestureListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Returning the detector's result lets it consume the gesture; its onDown returns
                // true, so the rest of the touch stream reaches onFling.
                return gd.onTouchEvent(event);
            }
        };
        baseContentContainer.setOnTouchListener(gestureListener);


        //######### ACTIONBAR
        baseContentActionbarContainerCenter = baseContentWidget.findViewById(R.id.ibc_actionbar_container_center);
        // The center container is hidden either way: INVISIBLE keeps its space on smartphones,
        // GONE frees it on tablets.
        if (BaseUIUtils.isSmartphone(getActivity())) {
            baseContentActionbarContainerCenter.setVisibility(View.INVISIBLE);
        } else {
            baseContentActionbarContainerCenter.setVisibility(View.GONE);
        }

        //TODO col manager i due casi vengono gestiti in maniera perfettamente uguale...potremmo passare il manager alla MyGestureDetector e gestire il caos in maniera più elegante


        //WebView nl Detail
        baseContentActionbarContainerRight = baseContentWidget.findViewById(R.id.ibc_actionbar_container_right);
        TextView title_webView = (TextView) baseContentWidget.findViewById(R.id.ibc_actionbar_text_right);
        // Label is the string resource in upper case using the default locale.
        title_webView.setText(BaseUIUtils.getString(getContext(), R.string.detail_read_more_details).toUpperCase());
        baseContentActionbarContainerRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openWebViewDetail();
            }
        });
        // closeWebView is an activity overlay, so its listener is replaced on every show and
        // closes the WebView of the item shown last.
        closeWebView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeWebViewDetail();
            }
        });

        webviewDetailContainer = (ViewGroup) baseContentWidget.findViewById(R.id.abd_webview_detail_container);
        webviewDetail = (WebView) baseContentWidget.findViewById(R.id.abd_webview_detail);
        // Transparent background so the container behind shows through the page.
        webviewDetail.setBackgroundColor(Color.TRANSPARENT);
        webviewDetail.setWebViewClient(new MyWebViewClient());
        // setLayerType exists only from API 11, hence the version check before forcing a software
        // layer.
        if (Build.VERSION.SDK_INT >= 11)
            webviewDetail.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);

        // The description is rendered only when non-null and not blank after trimming; otherwise
        // the right button is GONE and the new WebView stays empty.
        if (baseContent.getDescriptionHTML() != null && !baseContent.getDescriptionHTML().trim().equalsIgnoreCase("")) {
            baseContentActionbarContainerRight.setVisibility(View.VISIBLE);
            StringBuilder sbuilder = new StringBuilder();
            // The description is wrapped in a body tag that sets small side margins, zero top and
            // bottom margins and full width.
            sbuilder.append("<body leftmargin=\"1%\" topmargin=\"0%\" rightmargin=\"1%\" bottommargin=\"0%\"");
            sbuilder.append(" width=\"100%\"").append(">");

            //Per le immagini su smartphone e tablet in verticale le rendo con full width
            if (BaseUIUtils.isSmartphone(getActivity()) || (BaseUIUtils.isTablet(getActivity()) && BaseUIUtils.isOrientatioPortrait(getActivity()))) {
                String[] sArray = baseContent.getDescriptionHTML().split("<img");
                if (sArray.length > 0) {
                    for (int i = 0; i < sArray.length; i++) {
                        if (i == 0)
                            sbuilder.append(sArray[i]);
                        else
                            sbuilder.append("<img width=\"100%\" width=\"100%\" ").append(sArray[i]);
                    }
                }
            } else {
                sbuilder.append(baseContent.getDescriptionHTML());
            }


            sbuilder.append("</body>");
            Log.d(this, "HTML= " + sbuilder.toString());
            // Null base URL and history URL, so the page has no base for relative links; content
            // is loaded as UTF-8 HTML.
            webviewDetail.loadDataWithBaseURL(null, sbuilder.toString(), "text/html", "UTF-8", null);
        } else {
            baseContentActionbarContainerRight.setVisibility(View.GONE);
        }
        // Back inside the WebView steps back through its own history when possible; otherwise
        // false lets the back key reach the activity; only ACTION_DOWN is handled.
        webviewDetail.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Check if the key event was the Back button and if there's history
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    WebView webView = (WebView) v;
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            if (webView.canGoBack()) {
                                webView.goBack();
                                return true;
                            }
                            break;
                    }
                }
                return false;
            }
        });

        //Bookable e Gpx detail

        baseContentActionbarContainerLeft = baseContentWidget.findViewById(R.id.ibc_actionbar_container_left);

        // Left button by type: accommodation gives booking, an itinerary with a track URL gives a
        // track download, any other item hides it.
        if (baseContent.getType() == DBCostants.BASECONTENT_TYPE_ACCOMODATION) {
            baseContentActionbarContainerLeft.setVisibility(View.VISIBLE);
            boolean shouldBeBookable = false;
            String categoriesString = baseContent.getCategoriesString();
            List<String> allCategories;
            try {
                // The categories string is expected with one delimiter character at each end, e.g.
                // "[a,b]" gives "a,b" and then ["a", "b"]; a null string or one shorter than two
                // characters throws and leaves an empty list, which makes the item not bookable.
                allCategories = Arrays.asList(categoriesString.substring(1, categoriesString.length() - 1).split(","));
            } catch (Exception e) {
                allCategories = new ArrayList<>();
                Log.e(this, "Errore nelle categorie del basecontent: " + e.getMessage());
            }
            List<String> notBookable = PrefManager.getInstance().getConfigFile().getNotBookable();
            // verifico che non sia una categoria nelle non prenotabili
            for (String cat : allCategories) {
                boolean isCurrentCatBookable = true;
                for (String s : notBookable) {
                    if (s.trim().equalsIgnoreCase(cat.trim())) {
                        isCurrentCatBookable = false;
                        break;
                    }
                }
                if (isCurrentCatBookable) {
                    shouldBeBookable = true;
                    break;
                }
            }
            if (shouldBeBookable) {
                baseContentWidget.findViewById(R.id.ibc_actionbar_container_left).setVisibility(View.VISIBLE);
                TextView title_HR = (TextView) baseContentWidget.findViewById(R.id.ibc_actionbar_text_left);
                title_HR.setText(BaseUIUtils.getString(getContext(), R.string.detail_booking).toUpperCase());
            } else {
                // Not bookable: INVISIBLE keeps the slot in the action bar instead of collapsing
                // it.
                baseContentWidget.findViewById(R.id.ibc_actionbar_container_left).setVisibility(View.INVISIBLE);
            }

            //intent per aprire il link
            baseContentActionbarContainerLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("http://www.tourism-portal.example/Struttura/" + baseContent.getBaseContentId()));
                    startActivity(intent);
                }
            });

        } else if (baseContent.getType() == DBCostants.BASECONTENT_TYPE_ITINERARY && baseContent.getGpxOrKmlUrl() != null && !baseContent.getGpxOrKmlUrl().equalsIgnoreCase("")) {
            baseContentActionbarContainerLeft.setVisibility(View.VISIBLE);
            TextView title_HR = (TextView) baseContentWidget.findViewById(R.id.ibc_actionbar_text_left);
            title_HR.setText(BaseUIUtils.getString(getContext(), R.string.detail_gpx_details).toUpperCase());

            String extesionTemp = null;
            String mimeTypeTemp = null;
            // Format is detected by ".gpx/" or ".kml/" anywhere in the lower-cased URL, i.e. the
            // extension followed by a slash: ".../track.gpx/get" matches gpx, while a URL ending
            // in ".gpx" matches neither and the button is hidden. GPX gets type "application/gpx";
            // KML gets no type.
            if (baseContent.getGpxOrKmlUrl().toLowerCase(Locale.ENGLISH).contains(".gpx/")) {
                extesionTemp = "gpx";
                mimeTypeTemp = "application/" + extesionTemp;
            } else if (baseContent.getGpxOrKmlUrl().toLowerCase(Locale.ENGLISH).contains(".kml/")) {
                extesionTemp = "kml";
                mimeTypeTemp = null;
            }

            if (extesionTemp == null) {
                Log.e(this, "Formato tracciato non valido");
                baseContentActionbarContainerLeft.setVisibility(View.GONE);
            } else {
                final String extension = extesionTemp;
                final String mimeType = mimeTypeTemp;
                // Local name of the shared file; item id 42 with gpx gives "percorso_42.gpx".
                final String fileName = "percorso_" + baseContent.getBaseContentId() + "." + extension;

                baseContentActionbarContainerLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // On click, AQuery fetches the URL as a File; the callback asks AQuery for
                        // a shared file for that URL under fileName and, if one is returned,
                        // offers it through a chooser, else shows an error toast. The outcome
                        // depends only on that returned file, not on the status.
                        final AQuery aq = new AQuery(getContext());

                        AjaxCallback<File> callback = new AjaxCallback<File>() {
                            @Override
                            public void callback(String url, File object, AjaxStatus status) {
                                super.callback(url, object, status);
                                File file = aq.makeSharedFile(url, fileName);
                                if (file != null) {

                                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                                    Log.d(null, "" + Uri.fromFile(file));
                                    // For KML the type is null, so the intent is resolved from the
                                    // file URI alone.
                                    intent.setDataAndType(Uri.fromFile(file), mimeType);
                                    Log.d(null, "" + intent.getType());
                                    // Chooser title built from the file name, e.g. "Open
                                    // percorso_42.gpx with:".
                                    startActivity(Intent.createChooser(intent, "Open " + fileName + " with:"));
                                } else {
                                    Log.e(this, "errore nel makeSharedFile");
                                    Toast.makeText(ThemeDetailFragment.this.getContext(), R.string.itineraries_error_download, Toast.LENGTH_LONG).show();

                                }

                            }
                        };
                        // File result, no memory cache and file cache on, so the download is kept
                        // on disk where makeSharedFile looks for it; configured before the request
                        // is sent.
                        callback.url(baseContent.getGpxOrKmlUrl()).type(File.class).memCache(false).fileCache(true);
                        aq.ajax(callback);

                    }
                });
            }


        } else {
            // Other types, and itineraries without a track URL, have no left action.
            baseContentActionbarContainerLeft.setVisibility(View.GONE);
        }


    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the three fields under the keys that onCreateView reads back; the item is stored
        // as a Parcelable.
        super.onSaveInstanceState(outState);
        outState.putBoolean("webview", isWebviewDetail);
        outState.putParcelable("baseC", currentBaseContent);
        outState.putBoolean("baseCIsClusteritem", isCurrentBaseContentAClusteredItem);

    }

    /**
     * Reports the flag, which stays true while the close animation is still running.
     */
    public boolean isWebViewDetailOpened() {
        return isWebviewDetail;
    }

    /**
     * No-op without a current item. The flag is set at once; the content slides out left, and at
     * animation end the WebView container is shown and slid in, the navigation arrows and header
     * close are hidden, the close-WebView button appears and, where present, the title shows the
     * item title.
     */
    public void openWebViewDetail() {
        if (currentBaseContent != null) {
            isWebviewDetail = true;
            AnimationManager.animContentOutToLeftWithScale(baseContentContainer, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    baseContentContainer.setVisibility(View.GONE);
                    webviewDetail.setVisibility(View.VISIBLE);
                    webviewDetailContainer.setVisibility(View.VISIBLE);
                    AnimationManager.animContentInFromRightWithScale(webviewDetailContainer, null);
                    backBaseContent.setVisibility(View.INVISIBLE);
                    forwardBaseContent.setVisibility(View.INVISIBLE);
                    closeWebView.setVisibility(View.VISIBLE);
                    overlayHeaderLeftIconClose.setVisibility(View.GONE);
                    if (webviewDetailTitle != null && currentBaseContent.getTitle() != null) {
                        webviewDetailTitle.setVisibility(View.VISIBLE);
                        webviewDetailTitle.setText(currentBaseContent.getTitle());
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }
            });
        }
    }

    public void closeWebViewDetail() {
        if (currentBaseContent != null) {
            // Mirror of openWebViewDetail; the flag is cleared only when the out animation ends.
            AnimationManager.animContentOutToRightWithScale(webviewDetailContainer, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    isWebviewDetail = false;
                    baseContentContainer.setVisibility(View.VISIBLE);
                    AnimationManager.animContentInFromLeftWithScale(baseContentContainer, null);
                    webviewDetail.setVisibility(View.GONE);
                    webviewDetailContainer.setVisibility(View.GONE);
                    // Each arrow reappears only if the presenter still has a neighbour; otherwise
                    // it stays INVISIBLE as openWebViewDetail left it.
                    if (((MainActivity) getActivity()).getPresenter().getPreviousBaseContent(currentBaseContent, isCurrentBaseContentAClusteredItem) != null)
                        backBaseContent.setVisibility(View.VISIBLE);
                    if (((MainActivity) getActivity()).getPresenter().getNextBaseContent(currentBaseContent, isCurrentBaseContentAClusteredItem) != null)
                        forwardBaseContent.setVisibility(View.VISIBLE);
                    closeWebView.setVisibility(View.GONE);
                    overlayHeaderLeftIconClose.setVisibility(View.VISIBLE);
                    // The title exists only on smartphones, hence the null check.
                    if (webviewDetailTitle != null)
                        webviewDetailTitle.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }
            });
        }
    }

    /**
     * ----------------- METODI X LA GESTIONE DELLA WEBVIEW -----------------
     */
    private class MyWebViewClient extends WebViewClient {
        // tel: and http(s) links are handed to external apps
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // tel: links open the dialer and http/https links open an external viewer; any other
            // scheme returns false so the WebView loads it. An exception when starting the intent
            // is printed and the method still returns true, so the WebView does not load that URL.
            try {
                System.out.println("url called:::" + url);
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                } else if (url.startsWith("http:") || url.startsWith("https:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } else
                    return false;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

    }


    /**
     * ----------------- METODI X LE ANIMAZIONI DEI BUTTON -----------------
     * -----i due caso vengono gestiti in maniera perfettamente uguale...potremmo passare il manager alla MyGestureDetector e gestire al manager in maniera più elegante-----------------
     * -----stessa cosa vale per i metodi di animIn e animOut-----------------
     */


    public void animInFromLeftToCenter(final Animator.AnimatorListener animatorListener) {
        if (DeviceManager.isSmartphone(getContext())) {
            AnimatorSet setTranslate = new AnimatorSet();
            // Scale is held at 0.98 to 0.98 during the slide so the view keeps the reduced size
            // set by the out animation while moving.
            setTranslate.playTogether(ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.abd_basecontet_detail_scroll), "scaleX", 0.98f, 0.98f), ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.abd_basecontet_detail_scroll), "scaleY", 0.98f, 0.98f), ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.abd_basecontet_detail_scroll), "translationX", -1500, 0),
                    ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.abd_basecontet_detail_scroll), "rotation", -10, 0));
            setTranslate.setDuration(75);
            /*************/

            AnimatorSet setScale = new AnimatorSet();
            setScale.playTogether(ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.abd_basecontet_detail_scroll), "scaleX", 0.98f, 1f), ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.abd_basecontet_detail_scroll), "scaleY", 0.98f, 1f),
                    //
                    ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.ibc_controlbar_3d), "scaleX", 0, 1f), ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.ibc_controlbar_3d), "scaleY", 0, 1f),
                    ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.ibc_controlbar_ar), "scaleX", 0, 1f), ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.ibc_controlbar_ar), "scaleY", 0, 1f),
                    ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.ibc_controlbar_ga), "scaleX", 0, 1f), ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.ibc_controlbar_ga), "scaleY", 0, 1f),
                    ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.ibc_controlbar_share), "scaleX", 0, 1f), ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.ibc_controlbar_share), "scaleY", 0, 1f),
                    ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.ibc_controlbar_map), "scaleX", 0, 1f), ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.ibc_controlbar_map), "scaleY", 0, 1f)
            );
            setScale.setDuration(150);
            /*************/

            AnimatorSet setAll = new AnimatorSet();
            // Translate first, then scale.
            setAll.playSequentially(setTranslate, setScale);
            if (animatorListener != null)
                setAll.addListener(animatorListener);
            setAll.start();
        } else {

            AnimatorSet setScale = new AnimatorSet();
            setScale.playTogether(ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.abd_basecontet_detail), "scaleX", 0.98f, 1f), ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.abd_basecontet_detail), "scaleY", 0.98f, 1f)
            );
            setScale.setDuration(150);
            setScale.setInterpolator(new AccelerateDecelerateInterpolator());
            /*************/

            AnimatorSet setTranslate = new AnimatorSet();
            setTranslate.playTogether(ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.abd_basecontet_detail), "scaleX", 0.98f, 0.98f), ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.abd_basecontet_detail), "scaleY", 0.98f, 0.98f),
                    //
                    ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.abd_basecontet_detail), "translationX", -1500, 0),
                    //
                    ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.abd_basecontet_detail), "rotation", -10, 0),
                    ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.ibt_tooltip_container), "translationX", -1500, 0)

            );
            setTranslate.setDuration(75);
            setTranslate.setInterpolator(new AccelerateDecelerateInterpolator());
            /*************/

            AnimatorSet setAll = new AnimatorSet();
            setAll.playSequentially(setTranslate, setScale);
            if (animatorListener != null)
                setAll.addListener(animatorListener);
            setAll.start();
        }
    }

    /**
     * Slides content out to the right, the reverse of animInFromLeftToCenter: first 150 ms
     * shrinking to 0.98 (and, on smartphones, control-bar buttons to 0), then 75 ms moving to
     * +1500 px and rotating to 10 degrees. Callers swap the content in the listener's
     * onAnimationEnd, which fires only after both phases.
     */
    public void animOutFromCenterToRight(final Animator.AnimatorListener animatorListener) {

        if (DeviceManager.isSmartphone(getContext())) {
            AnimatorSet setScale = new AnimatorSet();
            setScale.playTogether(ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.abd_basecontet_detail_scroll), "scaleX", 1f, 0.98f), ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.abd_basecontet_detail_scroll), "scaleY", 1f, 0.98f), //
                    ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.ibc_controlbar_3d), "scaleX", 1f, 0), ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.ibc_controlbar_3d), "scaleY", 1f, 0),
                    ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.ibc_controlbar_ar), "scaleX", 1f, 0), ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.ibc_controlbar_ar), "scaleY", 1f, 0),
                    ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.ibc_controlbar_ga), "scaleX", 1f, 0), ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.ibc_controlbar_ga), "scaleY", 1f, 0),
                    ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.ibc_controlbar_share), "scaleX", 1f, 0), ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.ibc_controlbar_share), "scaleY", 1f, 0),
                    ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.ibc_controlbar_map), "scaleX", 1f, 0), ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.ibc_controlbar_map), "scaleY", 1f, 0)
            );
            setScale.setDuration(150);
            /*************/
            AnimatorSet setTranslate = new AnimatorSet();
            setTranslate.playTogether(ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.abd_basecontet_detail_scroll), "scaleX", 0.98f, 0.98f), ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.abd_basecontet_detail_scroll), "scaleY", 0.98f, 0.98f), ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.abd_basecontet_detail_scroll), "translationX", 0, 1500),
                    ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.abd_basecontet_detail_scroll), "rotation", 0, 10)
            );
            setTranslate.setDuration(75);
            /*************/

            AnimatorSet setAll = new AnimatorSet();
            setAll.playSequentially(setScale, setTranslate);
            if (animatorListener != null)
                setAll.addListener(animatorListener);
            setAll.start();
        } else {
            AnimatorSet setScale = new AnimatorSet();
            setScale.playTogether(ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.abd_basecontet_detail), "scaleX", 1f, 0.98f), ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.abd_basecontet_detail), "scaleY", 1f, 0.98f)
            );
            setScale.setDuration(150);
            setScale.setInterpolator(new AccelerateDecelerateInterpolator());
            /*************/

            AnimatorSet setTranslate = new AnimatorSet();
            // On tablets the tooltip container moves with the detail view so both leave the screen
            // together.
            setTranslate.playTogether(ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.abd_basecontet_detail), "translationX", 0, 1500),
                    //
                    ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.abd_basecontet_detail), "rotation", 0, 10),
                    ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.ibt_tooltip_container), "translationX", 0, 1500)

            );
            setTranslate.setDuration(75);
            setTranslate.setInterpolator(new AccelerateDecelerateInterpolator());
            /*************/

            AnimatorSet setAll = new AnimatorSet();
            setAll.playSequentially(setScale, setTranslate);
            if (animatorListener != null)
                setAll.addListener(animatorListener);
            setAll.start();


        }

    }

    /**
     * Slides content in from the right, from +1500 px and 10 degrees back to 0. On smartphones the
     * control-bar buttons grow during the 75 ms slide rather than in the following 150 ms scale
     * phase, unlike animInFromLeftToCenter.
     */
    public void animInFromRightToCenter(final Animator.AnimatorListener animatorListener) {

        if (DeviceManager.isSmartphone(getContext())) {
            AnimatorSet setScale = new AnimatorSet();
            setScale.playTogether(ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.abd_basecontet_detail_scroll), "scaleX", 0.98f, 1f), ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.abd_basecontet_detail_scroll), "scaleY", 0.98f, 1f));
            setScale.setDuration(150);
            /*************/

            AnimatorSet setTranslate = new AnimatorSet();
            setTranslate.playTogether(ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.abd_basecontet_detail_scroll), "scaleX", 0.98f, 0.98f), ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.abd_basecontet_detail_scroll), "scaleY", 0.98f, 0.98f), ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.abd_basecontet_detail_scroll), "translationX", 1500, 0),
                    ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.abd_basecontet_detail_scroll), "rotation", 10, 0),
                    //
                    ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.ibc_controlbar_3d), "scaleX", 0, 1f), ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.ibc_controlbar_3d), "scaleY", 0, 1f),
                    ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.ibc_controlbar_ar), "scaleX", 0, 1f), ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.ibc_controlbar_ar), "scaleY", 0, 1f),
                    ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.ibc_controlbar_ga), "scaleX", 0, 1f), ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.ibc_controlbar_ga), "scaleY", 0, 1f),
                    ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.ibc_controlbar_share), "scaleX", 0, 1f), ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.ibc_controlbar_share), "scaleY", 0, 1f),
                    ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.ibc_controlbar_map), "scaleX", 0, 1f), ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.ibc_controlbar_map), "scaleY", 0, 1f)

            );
            setTranslate.setDuration(75);
            /*************/

            AnimatorSet setAll = new AnimatorSet();
            // Translate first, then scale back to full size.
            setAll.playSequentially(setTranslate, setScale);
            if (animatorListener != null)
                setAll.addListener(animatorListener);
            setAll.start();
        } else {

            AnimatorSet setScale = new AnimatorSet();
            setScale.playTogether(ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.abd_basecontet_detail), "scaleX", 0.98f, 1f), ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.abd_basecontet_detail), "scaleY", 0.98f, 1f));
            setScale.setDuration(150);
            setScale.setInterpolator(new AccelerateDecelerateInterpolator());
            /*************/

            AnimatorSet setTranslate = new AnimatorSet();
            setTranslate.playTogether(ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.abd_basecontet_detail), "scaleX", 0.98f, 0.98f), ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.abd_basecontet_detail), "scaleY", 0.98f, 0.98f), ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.abd_basecontet_detail), "translationX", 1500, 0),
                    ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.abd_basecontet_detail), "rotation", 10, 0),
                    ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.ibt_tooltip_container), "translationX", 1500, 0)

            );
            setTranslate.setDuration(75);
            setTranslate.setInterpolator(new AccelerateDecelerateInterpolator());
            /*************/

            AnimatorSet setAll = new AnimatorSet();
            setAll.playSequentially(setTranslate, setScale);
            if (animatorListener != null)
                setAll.addListener(animatorListener);
            setAll.start();
        }

    }

    /**
     * Slides content out to the left, to -1500 px and -10 degrees, after first shrinking to 0.98
     * and, on smartphones, collapsing the control-bar buttons; paired with animInFromRightToCenter
     * for forward navigation.
     */
    public void animOutFromCenterToLeft(final Animator.AnimatorListener animatorListener) {
        if (DeviceManager.isSmartphone(getContext())) {
            AnimatorSet setScale = new AnimatorSet();
            setScale.playTogether(ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.abd_basecontet_detail_scroll), "scaleX", 1, 0.98f), ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.abd_basecontet_detail_scroll), "scaleY", 1, 0.98f),
                    //
                    ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.ibc_controlbar_3d), "scaleX", 1f, 0), ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.ibc_controlbar_3d), "scaleY", 1f, 0),
                    ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.ibc_controlbar_ar), "scaleX", 1f, 0), ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.ibc_controlbar_ar), "scaleY", 1f, 0),
                    ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.ibc_controlbar_ga), "scaleX", 1f, 0), ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.ibc_controlbar_ga), "scaleY", 1f, 0),
                    ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.ibc_controlbar_share), "scaleX", 1f, 0), ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.ibc_controlbar_share), "scaleY", 1f, 0),
                    ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.ibc_controlbar_map), "scaleX", 1f, 0), ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.ibc_controlbar_map), "scaleY", 1f, 0)
            );
            setScale.setDuration(150);
            /*************/

            AnimatorSet setTranslate = new AnimatorSet();
            setTranslate.playTogether(ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.abd_basecontet_detail_scroll), "translationX", 0, -1500), ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.abd_basecontet_detail_scroll), "rotation", 0, -10)
            );
            setTranslate.setDuration(75);
            /*************/

            AnimatorSet setAll = new AnimatorSet();
            // Scale first, then translate, so the listener's end comes after the content has left
            // the screen.
            setAll.playSequentially(setScale, setTranslate);
            if (animatorListener != null)
                setAll.addListener(animatorListener);
            setAll.start();
        } else {


            AnimatorSet setScale = new AnimatorSet();
            setScale.playTogether(ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.abd_basecontet_detail), "scaleX", 1, 0.98f), ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.abd_basecontet_detail), "scaleY", 1, 0.98f)

            );
            setScale.setDuration(150);
            setScale.setInterpolator(new AccelerateDecelerateInterpolator());
            /*************/

            AnimatorSet setTranslate = new AnimatorSet();
            setTranslate.playTogether(ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.abd_basecontet_detail), "translationX", 0, -1500),
                    //
                    ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.abd_basecontet_detail), "rotation", 0, -10),
                    ObjectAnimator.ofFloat(baseContentWidget.findViewById(R.id.ibt_tooltip_container), "translationX", 0, -1500)

            );
            setTranslate.setDuration(75);
            setTranslate.setInterpolator(new AccelerateDecelerateInterpolator());
            /*************/

            AnimatorSet setAll = new AnimatorSet();
            setAll.playSequentially(setScale, setTranslate);
            if (animatorListener != null)
                setAll.addListener(animatorListener);
            setAll.start();
        }

    }

    /**
     * ----------------- CLASSE X LA GESTIONE DELLE GESTURE DELLO SWIPE -----------------
     * -----i due caso vengono gestiti in maniera perfettamente uguale...potremmo passare il manager alla MyGestureDetector e gestire al manager in maniera più elegante-----------------
     */
    private static class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        /**
         * Thresholds in pixels and pixels per second: horizontal travel must exceed 120,
         * horizontal speed must exceed 200, and vertical drift must not exceed 250.
         */
        private static final int SWIPE_MIN_DISTANCE = 120;
        private static final int SWIPE_THRESHOLD_VELOCITY = 200;
        private static final int SWIPE_MAX_OFF_PATH = 250;
        /**
         * Captured at creation; a new detector is built for every shown item, so these describe
         * the item on screen when it was made.
         */
        final BaseContent baseC;
        final MainActivity bca;
        final boolean isClusterItem;
        final ThemeDetailFragment frag;

        public MyGestureDetector(BaseContent baseC, MainActivity bca, boolean isClusterItem, ThemeDetailFragment frag) {
            this.baseC = baseC;
            this.bca = bca;
            this.isClusterItem = isClusterItem;
            this.frag = frag;
        }

        /**
         * Returning true on down makes GestureDetector keep tracking the gesture so onFling is
         * reached.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
                    return false;
                }
                // right to left swipe
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    // Right-to-left swipe goes to the next item with the same animation pair as
                    // the forward button; nothing happens when there is none.
                    final BaseContent next = bca.getPresenter().getNextBaseContent(baseC, isClusterItem);
                    if (next != null) {
                        frag.animOutFromCenterToLeft(new Animator.AnimatorListener() {

                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                frag.showBaseContentDetail(next, isClusterItem);
                                frag.animInFromRightToCenter(null);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }
                        });

                    }
                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    // Left-to-right swipe goes to the previous item with the same animation pair
                    // as the back button.
                    final BaseContent previous = bca.getPresenter().getPreviousBaseContent(baseC, isClusterItem);
                    if (previous != null) {
                        frag.animOutFromCenterToRight(new Animator.AnimatorListener() {

                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                frag.showBaseContentDetail(previous, isClusterItem);
                                frag.animInFromLeftToCenter(null);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }
                        });
                    }
                }
            } catch (Exception e) {
                // nothing
            }
            return false;
        }
    }

}
