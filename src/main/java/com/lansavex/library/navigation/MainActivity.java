/*
 * Hosts every content screen of the app in one activity and switches among them with a state
 * machine keyed by ContentMode. setContentMode records one step of history and calls
 * setContentModeNoHistory. That method runs an exit animation, then performContentModeNoHistory
 * loads the tagged fragment, sets header, footer and overlay buttons, and runs the entry
 * animation. Choosing a theme runs ThemeContentLoaderTask, which shows progress, reloads presenter
 * lists off the main thread and then rebuilds the theme bar. Filter, settings and MyFVG screens
 * take the whole content area on smartphones or with accessibility on, and slide into a right-hand
 * panel on tablets.
 */
package com.lansavex.library.navigation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.telterel.app.BaseAsyncTask;
import com.telterel.app.BaseAsyncTaskHostInterface;
import com.telterel.app.BaseFragmentActivity;
import com.telterel.app.BaseManager;
import com.telterel.app.ui.dynamicview.SDWidgetViewGroup;
import com.telterel.app.ui.dynamicview.Subelement;
import com.telterel.app.utils.BaseUIUtils;
import com.telterel.app.utils.Log;
import com.telterel.app.utils.ThemesUtils;
import com.lansavex.library.ar.ARGeoFragment;
import com.lansavex.library.dynamicview.FVGSubviewController;
import com.lansavex.library.dynamicview.SubelementFVG;
import com.lansavex.library.dynamicview.SubelementFVGConverter;
import com.lansavex.library.home.HomeFragment;
import com.lansavex.library.home.VideoActivity;
import com.lansavex.library.hometheme.FiltersFragment;
import com.lansavex.library.hometheme.HomeThemeListFragment;
import com.lansavex.library.hometheme.HomeThemeMapFragment;
import com.lansavex.library.model.database.DBCostants;
import com.lansavex.library.model.database.DBManager;
import com.lansavex.library.model.database.bo.BaseContent;
import com.lansavex.library.model.database.bo.SocialProfile;
import com.lansavex.library.model.database.bo.Theme;
import com.lansavex.library.model.database.bo.Wishlist;
import com.lansavex.library.model.network.RESTClientInterface;
import com.lansavex.library.model.network.RESTClientManager;
import com.lansavex.library.myfvg.MyFVGMainFragment;
import com.lansavex.library.settings.DradalorFragment;
import com.lansavex.library.settings.SettingsFragment;
import com.lansavex.library.shared.adapter.BaseContentWidgetAdapter;
import com.lansavex.library.shared.adapter.ThemeAdapter;
import com.lansavex.library.sync.SyncActivity;
import com.lansavex.library.themedetail.ThemeDetailFragment;
import com.lansavex.library.tutorial.TutorialFragment;
import com.lansavex.library.utils.AnayticsManager;
import com.lansavex.library.utils.AnimationManager;
import com.lansavex.library.utils.DeviceManager;
import com.lansavex.library.utils.ImagesManager;
import com.lansavex.library.utils.LocalizableContext;
import com.lansavex.library.utils.PrefManager;
import com.lansavex.library.utils.SocialManager;
import com.lansavex.library.utils.ThematismUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import font.FontUtils;

import it.fvg.turismo.fvglive.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Main activity hosting the app content.
 * The content surfaces are:
 * <ul>
 * <li>HOME</li>
 * <li>HIGHLIGHTS</li>
 * <li>MAP</li>
 * <li>LIST</li>
 * <li>DETAIL</li>
 * <li>SETTINGS</li>
 * <li>MY FVG</li>
 * </ul>
 * Each one fills the free space of the activity layout, which depends on screen orientation, tablet and smartphone.
 */
public class MainActivity extends BaseFragmentActivity implements LocalizableContext, TutorialFragment.TutorialActionListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, DradalorFragment.ScanBarcodeInterfaceListener {

    /**
     * Bundle keys for the current mode, the previous mode and the panel flag. onSaveInstanceState
     * writes them and onCreate reads them back when the activity is recreated, so they must stay
     * in step with each other.
     */
    private static final String EXTRA_CONTENTMODE = "ex_cm";
    private static final String EXTRA_PREVIOUS_CONTENTMODE = "ex_pcm";
    private static final String EXTRA_PANEL_STATE = "ex_ps";
    /**
     * Boolean intent extra. When it is true on a fresh start, onCreate opens settings with an
     * extra "ex_ogf" flag instead of loading the home screen.
     */
    public static final String EXTRA_OPEN_SETTINGS = "ex_ost";
    /**
     * Boolean flags that onFilterChanged puts into the refresh bundle. The bundle reaches the
     * content fragment through loadFragment, so each flag marks one list the presenter has just
     * reloaded.
     */
    public static final String EXTRA_REFRESH_CONTENT_ZONE = "ex_rcnt_zn";
    public static final String EXTRA_REFRESH_CONTENT_POI = "ex_rcnt_poi";
    public static final String EXTRA_REFRESH_CONTENT_ACCOMODATION = "ex_rcnt_cmd";
    public static final String EXTRA_REFRESH_CONTENT_THEME_RELATED = "ex_rcnt_th_rlt";
    public static final String EXTRA_REFRESH_CONTENT_ITINERARY = "ex_rcnt_tnr";
    public static final String EXTRA_REFRESH_CONTENT_SUBELEMENT = "ex_rcnt_sb";
    /**
     * Fragment tags used for FragmentManager lookups. getNewFragment maps each tag to one fragment
     * class and loadFragment reuses a fragment found under the same tag, so every screen needs its
     * own tag.
     */
    private static final String TAG_FRAGMENT_HOME = "home_frag";
    public static final String TAG_FRAGMENT_MAP = "map_frag";
    private static final String TAG_FRAGMENT_AR = "AR_frag";
    private static final String TAG_FRAGMENT_DETAIL = "detail_frag";
    private static final String TAG_FRAGMENT_LIST = "list_frag";
    public static final String TAG_FRAGMENT_MYFVG = "myfvg_frag";
    public static final String TAG_FRAGMENT_SETTINGS = "settings_frag";
    /**
     * The filter and quick-filter tags both create a FiltersFragment. The quick one differs only
     * by the boolean "quick" argument its callers add, and by its own tag.
     */
    private static final String TAG_FRAGMENT_FILTER = "filters_frag";
    private static final String TAG_FRAGMENT_QUICK_FILTER = "quick_filters_frag";
    private static final String TAG_TUTORIAL_FRAGMENT = "TAG_TUTORIAL_FRAGMENT";
    private static final int FADE_IN_DURATION = 500;
    /**
     * Slide-out time in milliseconds for hidePanelRight; the slide-in in showPanelRight uses its
     * own 600 ms.
     */
    private static final int FADE_OUT_DURATION = 200;
    /**
     * Open state of the tablet right panel. showPanelRight sets it and hidePanelRight clears it.
     * It is saved across recreation so onResume can reopen the panel.
     */
    private boolean isPanelOpen = false;

    /**
     * State handler
     */
    public static enum ContentMode {
        /**
         * Content Home include only fragment HomeFragment
         */
        HOME,
        /**
         * Content MAP include only fragment HomeThemeMapFragment
         */
        MAP,
        /**
         * Content LIST include only fragment HomeThemeListFragment
         */
        LIST,
        /**
         * Content DETAIL include only fragment ThemeDetailFragment
         */
        DETAIL,
        /**
         * AR shows ARGeoFragment with all chrome hidden. HIGLIGHTS reuses the list fragment with
         * the "ex_is_hgt" argument. SUBFRAGMENT hosts whatever fragment the "tag" argument names.
         * MAPFROMDETAIL shows the map like MAP, but setContentMode records it in history as MAP.
         */
        AR,
        HIGLIGHTS, SUBFRAGMENT, MAPFROMDETAIL
    }

    /**
     * State handler for overlay views
     */
    public static enum OverlayType {
        /**
         * Show overlay fvg logo in home view
         */
        HOME_FVG,
        /**
         * Show overlay settings in home, map, list and highlight view
         */
        SETTINGS,
        /**
         * Show overlay myfvg in home, map, list and highlight view
         */
        MY_FVG,
        /**
         * Show overlay camera in map, list and highlight view
         */
        CAMERA,
        /**
         * Show overlay filter in map, list and highlight view
         */
        SEARCH,
        /**
         * Show fvg bar, with disclaimer and discover link, in home view
         */
        HOME_FVG_FOOTERBAR,
        /**
         * Show overlay header that contains changeThemeColor, theme text and close/themes arrow
         */
        OVERLAY_HEADER,
        /**
         * Show overlay fast filter in map, list and highlight view
         */
        QUICK_FILTER,
        /**
         * Show overlay button map change in list and highlight view
         */
        MODE_MAP,
        /**
         * Show overlay button list change in map and highlight view
         */
        MODE_LIST,
        /**
         * Show the container of the map and list change buttons
         */
        MODE_MAP_LIST, OVERLAY_BUTTON
    }

    /**
     * Mode currently on screen. performContentModeNoHistory assigns it only after the exit
     * animation, so during a tablet transition it still holds the mode being left.
     */
    private ContentMode actualContentMode;
    /**
     * One-step history that onBackPressed reads. setContentMode writes it, but never while the
     * current mode is SUBFRAGMENT, so a chain of sub-fragments keeps the mode that was shown
     * before them.
     */
    public ContentMode previousActualContentMode;
    /**
     * Mode that AR was opened from, captured by the camera button. onBackPressed copies it back
     * into previousActualContentMode when a detail opened inside AR is closed.
     */
    private ContentMode arPreviousContentMode;

    //HEADER
    private ViewGroup header;
    /**
     * Left part of the overlay header: icons to show or close the theme list, the theme colour and
     * gradient views, and the theme scroll view that showHighlight and showTheme slide sideways.
     */
    private View overlayHeader;
    private View overlayHeaderLeftIconShowThemes;
    private View overlayHeaderLeftIconClose;
    private View overlayHeaderLeftChangethemeColor;
    /**
     * The second colour and gradient views are looked up only on smartphones in initUI.
     * setThemeBarGraphics touches them only on its smartphone path.
     */
    private View overlayHeaderLeftChangethemeColor2;
    private ViewGroup overlayHeaderLeftChangethemeGradient;
    private ViewGroup overlayHeaderLeftChangethemeGradient2;
    private View overlayheaderLeftChanhethemeScrollview;
    /**
     * Tablet header row that loadThemeHighlights fills with small highlight widgets. It slides
     * opposite to the theme scroll view.
     */
    private ViewGroup headerHighlightContainer;

    //FOOTER
    private ViewGroup footer;
    /**
     * Overlay layer above the footer. showThemeHome and showThemeList set its height equal to the
     * footer height so the overlay buttons line up with the footer.
     */
    private View footerOverlayContainer;

    //CONTENT
    private ViewGroup content;

    /**
     * Tablet right-hand panel that hosts filter, settings or MyFVG fragments. It is shown and
     * hidden by animating translationX, not by removing its fragment.
     */
    ViewGroup panelContainer;


    //OVERLAY
    private View settingsView;
    private View MYFvgView;
    private View cameraView;
    private View overlayContainerMapList;
    private View overlayButtonMap;
    private View overlayButtonList;
    private View overlayButtonHighlight;
    private View overlayButtonFilter;
    private TextView overlayButtonQuickFilterText;
    private View overlayButtonQuickFilterContainer;
    private ImageView overlayButtonQuickFilterIcon;
    /**
     * Logo overlay on the home screen. On development packages it also opens a font preview when
     * tapped.
     */
    private View homeFvgView;
    private View overlayFvgBar;
    private View overlayFvgBarDisclaimer;
    private View overlayFvgBarDiscover;
    /**
     * Loading overlay that showProgress fades in and hideProgress fades out around theme loading.
     */
    private ViewGroup progressContainer;
    private View overlayButtonContainer;
    /**
     * Detail navigation arrows. They are hidden when leaving DETAIL and when MyFVG opens with
     * accessibility on.
     */
    public View overlayArrowForward;
    public View overlayArrowBack;

    //SIZE
    public boolean isSmartphone = false;

    //TEMP
    boolean showSettingDradalor = false;
    /**
     * Single-item list with capacity one. setThemeBarGraphics refills it on tablets to build the
     * selected theme's tile with ThemeAdapter.
     */
    private final List<Theme> tempThemeList = new ArrayList<Theme>(1);
    /**
     * Every theme except the selected one. loadThemeWithoutThemeSelected rebuilds it before its
     * timer fills the theme bar from it.
     */
    private final List<Theme> tempThemeWithoutSelectedList = new ArrayList<Theme>();

    //LOCATION
    private GoogleApiClient mGoogleApiClient;
    /**
     * Last fix returned by the fused location provider when the client connects. It is null when
     * no fix is known.
     */
    private Location mLastLocation;

    //MENU LATERALE
    private SimpleSideDrawer mNav;
    /**
     * Home/back button of the theme bar. Each loadThemeWithoutThemeSelected timer looks it up or
     * inflates it again, and ThemeAnimationListener moves focus to it.
     */
    private View homeButton;
    private SocialManager socialManager;
    /**
     * Copy of the last fix, handed to theme loading. It stays null until onConnected finds a
     * location, so a theme chosen earlier loads without one.
     */
    private Location userLocation;

    /**
     * Created only once the theme bar has been populated. showTheme attaches it to the slide-in of
     * the theme scroll view.
     */
    private ThemeAnimationListener themeAnimationListener;


    /**
     * The presenter created here is the manager that getPresenter casts back. The async tasks of
     * this activity are queued on it.
     */
    @Override
    public BaseManager onCreateManager() {
        return new MainActivityPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class must create the manager first, because everything below, including theme
        // restoration, goes through getPresenter.
        super.onCreate(savedInstanceState);
        // Create an instance of GoogleAPIClient.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        // Connection results arrive later in onConnected or onConnectionFailed. onDestroy
        // disconnects the client.
        mGoogleApiClient.connect();

        //StrictMode limita le attività sul main thread e fornisce degli stack di quello che viene eseguito
        if (getResources().getBoolean(R.bool.strict_mode_enabled)) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectAll()
                    .penaltyLog()
                    .build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectAll()
                    .penaltyLog()
                    .build());
        }

        //Social
        socialManager = new SocialManager(this, socialListener);
        // If a social type was stored, the manager is seeded with the stored profile response and
        // logs in again for that type, with 0 as the progress resource.
        if (PrefManager.getInstance().getLastUserSocialType() != null) {
            //carico l'ultimo social profile mappato
            socialManager.setLastSocialProfileResponse(PrefManager.getInstance().getLastUserSocialType(), PrefManager.getInstance().getLastSocialProfileResponse());
            socialManager.performSocialLogin(socialManager.getLastSocialProfile().getType(), 0);
        }


        userLocation = null;

        // Smartphones are locked to portrait for the whole session. Tablets follow the sensor and
        // are held only briefly by lockOrientation while a theme loads.
        isSmartphone = BaseUIUtils.isSmartphone(this);
        if (isSmartphone) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        //inizializza la grafice
        initUI();
        // Recreation path. The modes and panel flag are read back. The views were just rebuilt by
        // initUI, so the theme bar and the current mode have to be applied to them again.
        if (savedInstanceState != null) {
            actualContentMode = (ContentMode) savedInstanceState.getSerializable(EXTRA_CONTENTMODE);
            previousActualContentMode = (ContentMode) savedInstanceState.getSerializable(EXTRA_PREVIOUS_CONTENTMODE);
            isPanelOpen = savedInstanceState.getBoolean(EXTRA_PANEL_STATE);
            //potrebbe essere stato cambiato il tema in un activity differente lo riunpostare
            if (getPresenter().getThemeSelected() != null) {
                // setThemeChoice with isCalledOnResume true skips the presenter reloads. The mode
                // is reapplied only when the progress overlay has faded out, with isCalledOnresume
                // true, so the restored fragments are kept and only the chrome is reset.
                setThemeChoice(getPresenter().getThemeSelected(), false, true, new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        setContentModeNoHistory(actualContentMode, null, true);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                });
            } else {
                // With no theme selected, the restored mode is reapplied at once.
                setContentModeNoHistory(actualContentMode, null, true);
            }
        } else {
            // Fresh start: the history is reset and the home screen is the starting mode, unless
            // the intent asks for settings.
            if (getIntent() != null) {
                showSettingDradalor = getIntent().getBooleanExtra(EXTRA_OPEN_SETTINGS, false);
            }
            actualContentMode = ContentMode.HOME;
            previousActualContentMode = null;
            isPanelOpen = false;
            // The settings path skips loading home. The bundle carries "ex_ogf" to the settings
            // fragment, and on smartphones settings becomes a SUBFRAGMENT over HOME.
            if (showSettingDradalor) {
                Bundle b = new Bundle();
                b.putBoolean("ex_ogf", true);
                openSettings(b);
            } else {
                setContentModeNoHistory(actualContentMode, null, false);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // State is written before super so the values are in the bundle the framework keeps. The
        // previous mode may be null.
        outState.putSerializable(EXTRA_CONTENTMODE, actualContentMode);
        outState.putSerializable(EXTRA_PREVIOUS_CONTENTMODE, previousActualContentMode);
        outState.putBoolean(EXTRA_PANEL_STATE, isPanelOpen);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        //TODO - per gestire correttamente il back bisognerebbe aggiungere tutta la gestione dei fragment presenti a backstack

        //closing drawer
        if (mNav != null && !mNav.isClosed()){
            mNav.closeLeftSide();
        }

        //Detecting subviewcontroller
        FVGSubviewController vc = null;
        boolean isSubView = false;
        // A filter fragment with a live view counts as a sub-view host. FVGSubviewController wraps
        // that view to test and close its nested sub-container.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_FILTER);
        if (fragment != null && fragment.getView() != null) {
            vc = new FVGSubviewController(fragment.getView());
            isSubView = true;
        }

        //Detecting myfvg controller
        boolean isMyFvg = false;
        if (!isSubView) {
            // MyFVG is looked for only when no filter fragment was found.
            fragment = getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_MYFVG);
            if (fragment != null && fragment.getView() != null) {
                isMyFvg = true;
            }
        }

        //handling previous state for smartphone -> get back one level every click
        if (isSmartphone && isSubView && vc.isSubviewVisible()) {
            vc.hideAndEmptySubContainer();
        } //handling previous state for tablet -> close the side panel
        else if (!isSmartphone && isPanelOpen) {
            if (isSubView) {
                if (vc.isSubviewVisible()) {
                    vc.hideAndEmptySubContainer();
                } else {
                    hidePanelRight();
                }
            } else {
                if (isMyFvg) {
                    hidePanelRight();
                } else {
                    hidePanelRight();
                }
            }
        } else if (ContentMode.HOME.equals(actualContentMode)) { // gestione caso home
            super.onBackPressed();
        } else if (ContentMode.MAP.equals(actualContentMode) || ContentMode.MAPFROMDETAIL.equals(actualContentMode)) { //gestione caso mappa

            // An open detail card on the map closes first. isBaseContentDetailVisible answers
            // false outside MAP, so MAPFROMDETAIL goes straight home.
            if (isBaseContentDetailVisible()) {//gestione caso in cui la mappa ha il dettaglio aperto
                hideBaseContentDetail();
            } else {//se la mappa non ha il dettaglio aperto chiudo la mappa e torno alla home
                setContentModeNoHistory(ContentMode.HOME, null, false);
            }
        } else if (ContentMode.LIST.equals(actualContentMode)) { //gestioen caso lista
            setContentModeNoHistory(ContentMode.HOME, null, false);
        } else if (ContentMode.DETAIL.equals(actualContentMode)) { //gestione caso dettaglio
            // The detail-only arrows and close button are hidden, and the close icon gets its
            // list-themes description back, before leaving the detail.
            overlayArrowForward.setVisibility(View.GONE);
            overlayArrowBack.setVisibility(View.GONE);
            findViewById(R.id.main_frame_overlay_close_detail).setVisibility(View.GONE);
            overlayHeaderLeftIconClose.setContentDescription(getResources().getText(R.string.content_description_button_list_themes_close));
            // Without a theme there is no map, list or highlights to go back to, so home is the
            // only target.
            if (getPresenter().getThemeSelected() == null) {    //mi riporto alla home se il tema non è impostato
                setContentModeNoHistory(ContentMode.HOME, null, false);
            } else {    //altrimento controllo il precedente caso
                // A distinct previous mode exists. An open web view inside the detail is closed
                // first, and the early return makes one press close only that web view.
                if (previousActualContentMode != null && previousActualContentMode != actualContentMode) {
                    //controllo se è aperto il dettaglio web
                    ThemeDetailFragment detailFragment = (ThemeDetailFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_DETAIL);
                    if (detailFragment != null && detailFragment.getView() != null && detailFragment.isWebViewDetailOpened()) {
                        detailFragment.closeWebViewDetail();
                        return;
                    }
                    //se esiste precedente carico la precedente visualizzazione
                    if (detailFragment != null) {
                        Bundle param = null;
                        ContentMode mode = previousActualContentMode;
                        // AR needs the theme id under "KP_ATI", the same parameter the camera
                        // button passes when it opens AR, and back from AR returns to the mode
                        // AR was opened from.
                        if (previousActualContentMode == ContentMode.AR) {
                            // Example: MAP, then the camera opens AR (previous MAP, arPrevious
                            // MAP), then a detail from AR (previous AR). Back here reopens AR and
                            // sets previous to MAP, so the next back from AR lands on MAP.
                            param = new Bundle();
                            param.putLong("KP_ATI", getPresenter().getThemeSelected().getIdentifier());
                            previousActualContentMode = arPreviousContentMode;
                        }
                        setContentModeNoHistory(mode, param, false);
                    }
                } else { //altrimento se è smartphone ritorno agli evidenziati, se è tablet ritorno alla vista map se tema è map
                    if (isSmartphone) {
                        setContentModeNoHistory(ContentMode.HIGLIGHTS, null, false);
                    } else {
                    	if(!DeviceManager.isAccessibilityEnabled(this) && !getPresenter().getThemeSelected().isTypeList()){
                        setContentModeNoHistory(ContentMode.MAP, null, false);
                    	}else{
                        	setContentModeNoHistory(ContentMode.LIST, null, false);
                    	}
                    }
                }
                //aggiorno header
                if (isSmartphone) {
                    overlayHeaderLeftIconClose.setVisibility(View.GONE);
                    overlayHeaderLeftIconShowThemes.setVisibility(View.VISIBLE);
                } else {
                    if (isOverlayheaderLeftChanhethemeScrollviewVisible()) {
                        overlayHeaderLeftIconClose.setVisibility(View.VISIBLE);
                        overlayHeaderLeftIconShowThemes.setVisibility(View.GONE);
                    } else {
                        overlayHeaderLeftIconClose.setVisibility(View.GONE);
                        overlayHeaderLeftIconShowThemes.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else if (ContentMode.HIGLIGHTS.equals(actualContentMode)) { //cado higlights
            // Highlights sit one step below home, so back always returns to home.
            setContentModeNoHistory(ContentMode.HOME, null, false);
        } else {
            // Every remaining mode, such as AR and SUBFRAGMENT, returns to the recorded previous
            // mode. For example, settings opened as a SUBFRAGMENT from LIST goes back to LIST; if
            // no distinct previous mode exists, home is shown.
            if (previousActualContentMode != null && previousActualContentMode != actualContentMode) {//altri casi, mi mantengo sulla precedente visualizzazione
                setContentModeNoHistory(previousActualContentMode, null, false);
            } else {//se il precedente stato non è settato o è uguale all'attuale mando alla home
                setContentModeNoHistory(ContentMode.HOME, null, false);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An accessibility announcement is sent each time the activity returns to the foreground.
        DeviceManager.announceForAccessibility(getRootView(),
                getResources().getText(R.string.accessibility_enabled));
        // The panel flag may come from saved state, so the panel is slid back in after recreation.
        if (isPanelOpen) {
            showPanelRight();//riapre il pannello se era stato aperto
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The location client is disconnected before the activity is torn down, pairing with
        // connect in onCreate.
        mGoogleApiClient.disconnect();
        super.onDestroy();
    }

    /**
     * init UI graphic
     */
    private void initUI() {
        //settaggio
        setContentView(R.layout.activity_main_frame);

        //inizializzo menu laterale
        if (isSmartphone) {
            // The side drawer exists only on smartphones, with the theme panel layout behind the
            // content and a 300 ms slide. On tablets mNav stays null, so other calls to it are
            // guarded by isSmartphone or a null check.
            mNav = new SimpleSideDrawer(this);
            mNav.setAnimationDurationLeft(300);
            mNav.setLeftBehindContentView(R.layout.include_theme_panel);
        }


        // Core containers. showHeader and showFooter tolerate a null header or footer.
        header = (ViewGroup) findViewById(R.id.main_frame_content_header);
        footer = (ViewGroup) findViewById(R.id.main_frame_content_footer);
        footerOverlayContainer = (ViewGroup) findViewById(R.id.main_frame_overlay_footer);
        content = (ViewGroup) findViewById(R.id.main_frame_content_content);

        progressContainer = (ViewGroup) findViewById(R.id.main_loading_progress_container);
        homeFvgView = findViewById(R.id.main_frame_overlay_fvg);

        settingsView = findViewById(R.id.main_frame_overlay_setting);
        MYFvgView = findViewById(R.id.main_frame_overlay_myfvg);
        cameraView = findViewById(R.id.main_frame_overlay_camera);

        overlayContainerMapList = findViewById(R.id.main_frame_overlay_mode);
        overlayButtonContainer = findViewById(R.id.main_frame_overlay_container);
        overlayButtonMap = findViewById(R.id.main_frame_overlay_mode_map);
        overlayButtonList = findViewById(R.id.main_frame_overlay_mode_list);
        overlayButtonHighlight = findViewById(R.id.main_frame_overlay_mode_higlight);
        overlayButtonFilter = findViewById(R.id.main_frame_overlay_search);
        overlayButtonQuickFilterContainer = findViewById(R.id.main_frame_overlay_quickfilter_container);
        overlayButtonQuickFilterIcon = (ImageView) findViewById(R.id.main_frame_overlay_quickfilter_icon);
        overlayButtonQuickFilterText = (TextView) findViewById(R.id.main_frame_overlay_quickfilter_text);

        overlayFvgBar = findViewById(R.id.main_frame_overlay_fvgbar);
        overlayFvgBarDisclaimer = findViewById(R.id.main_frame_overlay_fvgbar_disclaimer);
        ((TextView) overlayFvgBarDisclaimer).setText(Html.fromHtml("<u>" + ((TextView) overlayFvgBarDisclaimer).getText() + "</u>"));
        overlayFvgBarDiscover = findViewById(R.id.main_frame_overlay_fvgbar_discover);

        headerHighlightContainer = (ViewGroup) findViewById(R.id.main_frame_content_header_bar_highlight_container);
        overlayHeader = findViewById(R.id.main_frame_overlay_header);
        overlayHeaderLeftIconShowThemes = findViewById(R.id.main_frame_overlay_header_icon_showthemes);
        overlayHeaderLeftIconClose = findViewById(R.id.main_frame_overlay_header_icon_close);
        overlayHeaderLeftChangethemeColor = findViewById(R.id.main_frame_overlay_changetheme_color);
        overlayHeaderLeftChangethemeGradient = (ViewGroup) findViewById(R.id.main_frame_overlay_changetheme_gradient);
        overlayheaderLeftChanhethemeScrollview = findViewById(R.id.main_frame_content_header_bar_theme_scrollview);

        overlayArrowBack = findViewById(R.id.main_frame_overlay_arrow_back);
        overlayArrowForward = findViewById(R.id.main_frame_overlay_arrow_forward);
        panelContainer = (ViewGroup) findViewById(R.id.main_frame_panel_container);


        // The close icon's description is set once here. onBackPressed restores this same text
        // when leaving a detail.
        overlayHeaderLeftIconClose.setContentDescription(getResources().getText(R.string.content_description_button_list_themes_close));

        // The mode buttons go through setContentMode, so every switch is recorded as history for
        // back.
        overlayButtonList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setContentMode(ContentMode.LIST, null);
            }
        });

        cameraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera button needs a selected theme; its identifier travels to AR under
                // "KP_ATI". arPreviousContentMode is read after setContentMode because that call
                // has just stored the mode being left in previousActualContentMode.
                Bundle param = new Bundle();
                param.putLong("KP_ATI", getPresenter().getThemeSelected().getIdentifier());
                setContentMode(ContentMode.AR, param);
                arPreviousContentMode = previousActualContentMode;
                // Analytics failures are caught and only printed, so tracking never blocks
                // navigation.
                try {
                    AnayticsManager.trackPageView(getContext().getApplicationContext(), "augmentedReality/" + getPresenter().getThemeSelected().getIdentifier());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        overlayButtonMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setContentMode(ContentMode.MAP, null);
            }
        });

        // The highlight mode button and the second theme colour views are wired only in the
        // smartphone layout.
        if (isSmartphone) {
            overlayHeaderLeftChangethemeColor2 = findViewById(R.id.main_frame_overlay_changetheme_color2);
            overlayHeaderLeftChangethemeGradient2 = (ViewGroup) findViewById(R.id.main_frame_overlay_changetheme_gradient2);
            overlayButtonHighlight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setContentMode(ContentMode.HIGLIGHTS, null);
                }
            });
        }

        MYFvgView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // MyFVG opens without a source content, so the fragment receives a null
                // "baseContentFrom" argument.
                showMyFVGPanel(true, null);
                try {
                    AnayticsManager.trackPageView(
                            getContext().getApplicationContext(),
                            "myfvg"
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        settingsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings opened from the overlay button get no extra arguments.
                openSettings(null);
            }
        });

        overlayButtonQuickFilterContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // "quick" set to true tells the shared FiltersFragment to act as the quick filter.
                // It opens in the panel on tablets or as a SUBFRAGMENT otherwise, and analytics
                // needs the selected theme.
                Bundle param = new Bundle();
                param.putBoolean("quick", true);
                loadFragmentPanelOrMain(TAG_FRAGMENT_QUICK_FILTER, param);
                CharSequence textToAnnounce = getResources().getText(R.string.accessibility_quick_filter_panel_opened);
                DeviceManager.announceForAccessibility(
                        getRootView(), textToAnnounce
                );
                try {
                    AnayticsManager.trackPageView(getContext().getApplicationContext(), "filters/" + getPresenter().getThemeSelected().getIdentifier());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private void openSettings(Bundle b) {
        // Settings open in the panel or as a full SUBFRAGMENT. On smartphones the drawer is
        // closed, then the opening is announced and tracked; a tracking failure is only printed.
        loadFragmentPanelOrMain(TAG_FRAGMENT_SETTINGS, b);
        if (isSmartphone) {
            mNav.closeLeftSide();
        }
        CharSequence textToAnnounce = getResources().getText(R.string.accessibility_settings_panel_opened);
        DeviceManager.announceForAccessibility(
                getRootView(), textToAnnounce
        );
        try {
            AnayticsManager.trackPageView(
                    getContext().getApplicationContext(), "settings"
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ritorna il presenter dell'activity per i dati, l'importazione e la comunicazione con il server
     *
     * @return MainActivityPresenter
     */
    public MainActivityPresenter getPresenter() {
        // The cast holds because onCreateManager always returns a MainActivityPresenter.
        return (MainActivityPresenter) getManager();
    }


    /**
     * show or hide header of user interface
     *
     * @param show
     */
    private void showHeader(boolean show) {
        if (header != null) {
            if (show) {
                header.setVisibility(View.VISIBLE);
            } else {
                header.setVisibility(View.GONE);
            }
        }
    }

    /**
     * show or hide footer of user interface
     *
     * @param show
     */
    private void showFooter(boolean show) {
        if (footer != null) {
            if (show) {
                footer.setVisibility(View.VISIBLE);
            } else {
                footer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The last known fix may be null right after connecting. In that case nothing is stored
        // and userLocation keeps its value.
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

        if (mLastLocation != null) {
            // The location is copied for theme loading, and its coordinates are written to
            // preferences as strings so they persist across launches.
            userLocation = new Location(mLastLocation);
            PrefManager.getInstance().setLastUserPositionLat(String.valueOf(mLastLocation.getLatitude()));
            PrefManager.getInstance().setLastUserPositionLon(String.valueOf(mLastLocation.getLongitude()));
            PrefManager.getInstance().save(this);
        }

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * A failed connection is ignored, so userLocation stays null and themes load without a
     * location.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }


    /**
     * attiva o disattiva tutte le parti grafiche sopra il main frame
     *
     * @param show
     */
    private void showAllOverlayBox(boolean show) {
        // Every OverlayType is switched, including OVERLAY_HEADER. On tablets, hiding all of them
        // also slides the header out, and each mode then shows again only the boxes it needs.
        for (OverlayType type : OverlayType.values()) {
            showOverlayBox(type, show);
        }
    }

    /**
     * attiva o disattiva la parte grafica sopra il main frame
     *
     * @param type
     * @param show
     */
    public void showOverlayBox(OverlayType type, boolean show) {
        switch (type) {
            case HOME_FVG:
                // The logo uses INVISIBLE rather than GONE, so its layout space is kept when it is
                // hidden.
                if (show) {
                    homeFvgView.setVisibility(View.VISIBLE);
                } else {
                    homeFvgView.setVisibility(View.INVISIBLE);
                }
                break;
            case SETTINGS:
                showViewWithAnimation(settingsView, show);
                break;
            case MY_FVG:
                showViewWithAnimation(MYFvgView, show);
                break;
            case CAMERA:
                // Without a back camera the button is always hidden, whatever show asks for.
                if (DeviceManager.hasBackCamera(this)) {
                    showViewWithAnimation(cameraView, show);
                } else {
                    showViewWithAnimation(cameraView, false);
                }
                break;
            case MODE_MAP_LIST:
                showView(overlayContainerMapList, show);
                break;
            case MODE_MAP:
                // Showing a mode button also shows its container, but hiding one leaves the
                // container as it is. The map button needs accessibility off and Play Services
                // available, otherwise it is hidden.
                if (show) {
                    showView(overlayContainerMapList, show);
                }
                if (!DeviceManager.isAccessibilityEnabled(this) && DeviceManager.isGooglePlayServiceAvailable(this)) {
                    showViewWithAnimation(overlayButtonMap, show);
                } else {
                    showViewWithAnimation(overlayButtonMap, false);
                }
                break;
            case MODE_LIST:
                if (show) {
                    showView(overlayContainerMapList, show);
                }
                showViewWithAnimation(overlayButtonList, show);
                break;
            case SEARCH:
                showViewWithAnimation(overlayButtonFilter, show);
                break;
            case QUICK_FILTER:
                // The quick filter becomes INVISIBLE rather than GONE, so the footer layout does
                // not shift while FilterAsyncTask is running.
                if (show) {
                    overlayButtonQuickFilterContainer.setVisibility(View.VISIBLE);
                } else {
                    overlayButtonQuickFilterContainer.setVisibility(View.INVISIBLE);
                }
                break;
            case HOME_FVG_FOOTERBAR:
                if (show) {
                    overlayFvgBar.setVisibility(View.VISIBLE);
                    overlayFvgBarDisclaimer.setVisibility(View.VISIBLE);
                    overlayFvgBarDiscover.setVisibility(View.VISIBLE);
                } else {
                    // When hidden, the bar and the discover link collapse, while the disclaimer
                    // keeps its space as INVISIBLE.
                    overlayFvgBar.setVisibility(View.GONE);
                    overlayFvgBarDisclaimer.setVisibility(View.INVISIBLE);
                    overlayFvgBarDiscover.setVisibility(View.GONE);
                }
                break;
            case OVERLAY_HEADER:
                // On tablets the header overlay slides in from the left and the header from the
                // top. On smartphones both simply toggle visibility.
                if (!isSmartphone) {
                    if (show) {
                        AnimationManager.animContentInFromLeft(overlayHeader, null);
                        if (header != null) {
                            AnimationManager.animContentInFromTop(header, null);
                        }
                    } else {
                        AnimationManager.animContentOutToLeft(overlayHeader, null);
                        if (header != null) {
                            AnimationManager.animContentOutToTop(header, null);
                        }
                    }
                } else {
                    showView(overlayHeader, show);
                }
                break;
            case OVERLAY_BUTTON:
                showView(overlayButtonContainer, show);
                break;
            default:
                break;
        }
    }

    /**
     * mostra o nasconde la view
     *
     * @param view view da mostrare/nascondere
     * @param show valore show or hide
     */
    private void showView(View view, boolean show) {
        // A null view is logged as an error and ignored.
        if (view != null) {
            if (show) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        } else {
            Log.e(this, "view null.");
        }
    }

    /**
     * mostra o nasconde la view con animazione
     *
     * @param view  view su cui effettuare l'operazione di show or hide
     * @param value valore boolean show or hide
     */
    private void showViewWithAnimation(final View view, final boolean value) {
        if (view != null) {
            // Smartphones switch visibility at once, with no animation.
            if (isSmartphone) {//la max velocità
                view.setVisibility(value ? View.VISIBLE : View.GONE);
            } else {
                if (value) {
                    // The view is made visible before the scale-in so that the animation is drawn,
                    // and it is set visible again at the end.
                    if (view.getVisibility() != View.VISIBLE) {
                        view.setVisibility(View.VISIBLE);
                    }
                    AnimationManager.animContentScaleIn(view, new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            view.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    // After the scale-out ends, the view becomes GONE; until then it stays laid
                    // out so the shrink can be seen.
                    AnimationManager.animContentScaleOut(view, new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            view.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }
                    });
                }
            }
        }
    }

    /**
     * ritorna se è visibile il dettaglio generico della mappa
     *
     * @return valore boolean
     */
    public boolean isBaseContentDetailVisible() {
        boolean returnValue = false;
        // This answers true only in MAP mode, and only when the attached map fragment reports an
        // open detail card.
        if (actualContentMode == ContentMode.MAP) {
            HomeThemeMapFragment fragmentAttached = (HomeThemeMapFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_MAP);
            if (fragmentAttached != null) {
                if (fragmentAttached.isBaseContentDetailVisible()) {
                    returnValue = true;
                }
            }
        }
        return returnValue;
    }

    /**
     * se è visibile il dettaglio generico della mappa lo nasconde
     */
    public void hideBaseContentDetail() {
        // This does nothing unless the mode is MAP and the map fragment is attached.
        if (actualContentMode == ContentMode.MAP) {
            HomeThemeMapFragment fragmentAttached = (HomeThemeMapFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_MAP);
            if (fragmentAttached != null) {
                fragmentAttached.hideBaseContentDetail();
            }
        }
    }


    public void showPanelRight() {
        // Tablet only. Any open map detail card is closed first, then the panel is made visible
        // and focused, and it slides to translationX 0 over 600 ms.
        if (!isSmartphone) {
            hideBaseContentDetail();

            isPanelOpen = true;
            panelContainer.setVisibility(View.VISIBLE);
            panelContainer.requestFocus();
            ObjectAnimator animation = ObjectAnimator.ofFloat(panelContainer, "translationX", 0);
            animation.setDuration(600L).start();
        }
    }

    public void hidePanelRight() {
        if (!isSmartphone) {
            // Nothing happens when the panel is already closed, so repeated calls do not restart
            // the slide. The flag is cleared before the animation starts.
            if (isPanelOpen) {
                isPanelOpen = false;
                ObjectAnimator animation = null;
                // A negative panel width resource makes the panel slide off by the full screen
                // width. For example, a display 1280 px wide gives translationX 1280.
                if (getResources().getDimension(R.dimen.main_frame_panel_width) < 0) {
                    DisplayMetrics metrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    int widthPixels = metrics.widthPixels;
                    animation = ObjectAnimator.ofFloat(panelContainer, "translationX", widthPixels);
                } else {
                    animation = ObjectAnimator.ofFloat(panelContainer, "translationX", getResources().getDimension(R.dimen.main_frame_panel_width));
                }
                animation.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The panel is made INVISIBLE only when the slide ends, so the movement
                        // stays visible.
                        panelContainer.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                });
                animation.setDuration(FADE_OUT_DURATION).start();
            }
        }
    }

    /**
     * cambia il content mode e ne tiene ha traccia
     *
     * @param type
     * @param param
     */
    public void setContentMode(final ContentMode type, final Bundle param) {
        // History rules: a SUBFRAGMENT never becomes the previous mode, and MAPFROMDETAIL is
        // recorded as MAP. For example LIST, then settings, then filters, both as SUBFRAGMENT,
        // keeps previous as LIST.
        if (actualContentMode != null && ContentMode.SUBFRAGMENT != actualContentMode) {// != SUBFRAGMENT non lo salva nullo
            //salvo il contentMode precedente
            if (actualContentMode == ContentMode.MAPFROMDETAIL) {
                previousActualContentMode = ContentMode.MAP;
            } else {
                previousActualContentMode = actualContentMode;
            }
        }
        setContentModeNoHistory(type, param, false);

    }

    private synchronized void lockOrientation() {
        // Tablets keep the current orientation class, landscape or portrait, while a theme loads;
        // only 180° flips follow the sensor. unlockOrientation releases it at the end of
        // performContentModeNoHistory.
        if (!isSmartphone) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }
    }

    private synchronized void unlockOrientation() {
        if (!isSmartphone) {
            // Full sensor rotation is restored. Smartphones are skipped because they stay in
            // portrait.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    /**
     * cambia il coontent mode
     *
     * @param type
     * @param param
     */
    public void setContentModeNoHistory(final ContentMode type, final Bundle param, final boolean isCalledOnresume) {
        Log.d(this, "setContentModeNoHistory: actualContentMode= " + type.name());
        // History is not touched here. The real switch runs in onAnimationEnd: at once on
        // smartphones or when the mode does not change, and after the exit animation otherwise.
        Animator.AnimatorListener listener = new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                performContentModeNoHistory(type, param, isCalledOnresume);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        };
        animContentOut(type, listener);
    }

    private void performContentModeNoHistory(final ContentMode type, final Bundle param, final boolean isCalledOnresume) {
        Log.d(this, "performContentModeNoHistory: actualContentMode= " + type.name());
        // The old mode is kept because animContentIn picks its entry direction from it.
        ContentMode precType = actualContentMode;
        actualContentMode = type;
        switch (actualContentMode) {
            case HOME:
                showThemeHome(param, isCalledOnresume);
                break;
            case MAP:
                showThemeMap(param, isCalledOnresume);
                // manageChangeType reads the selected theme, so the map, list and highlights modes
                // need a theme to be set.
                manageChangeType(getPresenter().getThemeSelected(), actualContentMode);
                break;
            case MAPFROMDETAIL:
                // A map opened from a detail clears the detail's arrows and close button, because
                // no DETAIL back branch runs to clear them.
                overlayArrowForward.setVisibility(View.GONE);
                overlayArrowBack.setVisibility(View.GONE);
                findViewById(R.id.main_frame_overlay_close_detail).setVisibility(View.GONE);
                showThemeMap(param, isCalledOnresume);
                manageChangeType(getPresenter().getThemeSelected(), actualContentMode);
                // On smartphones the overlay button container is shown for MAPFROMDETAIL and LIST
                // and hidden for HIGLIGHTS.
                if (isSmartphone) {
                    overlayButtonContainer.setVisibility(View.VISIBLE);
                }
                break;

            case LIST:
                showThemeList(param, isCalledOnresume);
                manageChangeType(getPresenter().getThemeSelected(), actualContentMode);
                if (isSmartphone) {
                    overlayButtonContainer.setVisibility(View.VISIBLE);
                }
                break;
            case HIGLIGHTS:
                showThemeHighlight(param, isCalledOnresume);
                manageChangeType(getPresenter().getThemeSelected(), actualContentMode);
                if (isSmartphone) {
                    overlayButtonContainer.setVisibility(View.GONE);
                }
                break;
            case DETAIL:
                showThemeDetail(param, isCalledOnresume);
                break;
            case AR:
                showAR(param, isCalledOnresume);
                break;
            case SUBFRAGMENT:
                showSubFragment(param, isCalledOnresume);
                break;
            default:
                // Every current ContentMode has its own case, so this branch only logs a mode that
                // has no handler.
                Log.e(this, "caso non previsto");
                break;
        }
        // The entry animation runs after the new fragment and chrome are set. The orientation lock
        // taken while a theme loaded is then released.
        animContentIn(precType);
        unlockOrientation();
    }

    /**
     * esegue l'animazione di uscita del content corrente in base al contentMode successivo
     *
     * @param type
     * @param listener
     */
    private synchronized void animContentOut(ContentMode type, Animator.AnimatorListener listener) {
        // On smartphones the callback runs synchronously with a null Animator, so
        // performContentModeNoHistory runs before this call returns.
        if (isSmartphone) {
            if (listener != null) {
                listener.onAnimationEnd(null);
            }
        } else {
            if (actualContentMode == type) {
                if (listener != null) {
                    listener.onAnimationEnd(null);
                }
            } else {
                // All overlays are hidden before the exit animation, and the new mode shows again
                // only the ones it needs.
                showAllOverlayBox(false);
                // Cases with no matching branch fall through to the next case. For example
                // HIGLIGHTS going to HOME matches nothing under HIGLIGHTS, LIST or MAP and ends in
                // the bottom exit; AR and DETAIL also use it.
                switch (actualContentMode) {
                    case HOME:
                        AnimationManager.animContentOutToTopWithScale(content, listener);
                        break;
                    case HIGLIGHTS:
                        if (type == ContentMode.MAP || type == ContentMode.LIST) {
                            AnimationManager.animContentOutToLeftWithScale(content, listener);
                            break;
                        } else if (type == ContentMode.DETAIL) {
                            AnimationManager.animContentOutToTopWithScale(content, listener);
                            break;
                        }
                    case LIST:
                        if (type == ContentMode.HIGLIGHTS) {
                            AnimationManager.animContentOutToRightWithScale(content, listener);
                            break;
                        } else if (type == ContentMode.MAP) {
                            AnimationManager.animContentOutToLeftWithScale(content, listener);
                            break;
                        } else if (type == ContentMode.DETAIL) {
                            AnimationManager.animContentOutToTopWithScale(content, listener);
                            break;
                        }
                    case MAP:
                        if (type == ContentMode.HIGLIGHTS || type == ContentMode.LIST) {
                            AnimationManager.animContentOutToRightWithScale(content, listener);
                            break;
                        } else if (type == ContentMode.DETAIL) {
                            AnimationManager.animContentOutToTopWithScale(content, listener);
                            break;
                        }
                    case SUBFRAGMENT:
                    default:
                        AnimationManager.animContentOutToBottomWithScale(content, listener);
                        break;
                }
            }
        }
    }

    /**
     * esegue l'animazione di entrata del content corrente in base al contentMode precedente
     *
     * @param precType
     */
    private synchronized void animContentIn(ContentMode precType) {
        // Smartphones always fade the content in, even when the mode is unchanged.
        if (isSmartphone) {
            AnimationManager.animContentFadeIn(content, null);
        } else {
            // Unmatched cases fall through as in the exit. For example LIST to MAP enters from the
            // right, while HOME to MAP matches nothing and enters from the bottom.
            if (actualContentMode != precType) { // anima solo se il content mode attuale è diverso dal precedente

                switch (actualContentMode) {
                    case HOME:
                        AnimationManager.animContentInFromTopWithScale(content, null);
                        break;
                    case HIGLIGHTS:
                        if (precType == ContentMode.MAP || precType == ContentMode.LIST) {
                            AnimationManager.animContentInFromLeftWithScale(content, null);
                            break;
                        } else if (precType == ContentMode.DETAIL || precType == ContentMode.SUBFRAGMENT) {
                            AnimationManager.animContentInFromTopWithScale(content, null);
                            break;
                        }
                    case LIST:
                        if (precType == ContentMode.HIGLIGHTS) {
                            AnimationManager.animContentInFromRightWithScale(content, null);
                            break;
                        } else if (precType == ContentMode.MAP) {
                            AnimationManager.animContentInFromLeftWithScale(content, null);
                            break;
                        } else if (precType == ContentMode.DETAIL || precType == ContentMode.SUBFRAGMENT) {
                            AnimationManager.animContentInFromTopWithScale(content, null);
                            break;
                        }
                    case MAP:
                        if (precType == ContentMode.HIGLIGHTS || precType == ContentMode.LIST) {
                            AnimationManager.animContentInFromRightWithScale(content, null);
                            break;
                        } else if (precType == ContentMode.DETAIL || precType == ContentMode.SUBFRAGMENT) {
                            AnimationManager.animContentInFromTopWithScale(content, null);
                            break;
                        }
                    case DETAIL:
                    default:
                        AnimationManager.animContentInFromBottomWithScale(content, null);
                        break;
                }
            }
        }

    }

    public boolean hasThemeHighlights() {
        // This is false when the presenter is missing, its highlight list is null, or the list is
        // empty.
        return getPresenter() != null && getPresenter().getHighlightList() != null && getPresenter().getHighlightList().size() > 0;
    }

    /**
     * setta il nuovo theme sel
     *
     * @param theme
     */
    public void setThemeChoice(Theme theme, boolean withAnimation, boolean isCalledOnResume, Animator.AnimatorListener listener) {
        // Loading runs as a task queued on the manager. The listener gets onAnimationStart when
        // the progress overlay appears and onAnimationEnd when it has faded out after loading.
        ThemeContentLoaderTask task = new ThemeContentLoaderTask(getPresenter(), theme, withAnimation, isCalledOnResume, userLocation, listener);
        getManager().addAsyncTask(task);
    }


    /**
     * @param theme
     */
    public void setThemeChoiceSync(Theme theme, boolean withAnimation, boolean isCalledOnResume) {
        // Same work as ThemeContentLoaderTask, but all of it runs synchronously on the calling
        // thread, the presenter reloads included.
        getPresenter().setThemeSelected(theme);
        setThemeBarGraphics(theme);
        if (!isCalledOnResume) {
            // Outside resume, the per-theme state is reset: accommodations are cleared and
            // replaced, related lists are emptied in place, filters are dropped, and every list
            // reloads with no filter.
            getPresenter().loadThemeHighlightList(userLocation);
            getPresenter().getAccomodationList().clear();
            getPresenter().setAccomodationList(new ArrayList<>());
            for (List<BaseContent> list : getPresenter().getThemeRelatedArray()) {
                if (list != null) {
                    list.clear();
                }
            }
            for (List<BaseContent> list : getPresenter().getThemeRelatedItinerariesListArray()) {
                if (list != null) {
                    list.clear();
                }
            }
            getPresenter().setThemeSelectedFilters(null);
            getPresenter().loadThemeContentsList(null);
            getPresenter().loadItineraries(null, true);
            getPresenter().loadZoneList(null);
            getPresenter().loadDradalorList(null);
            // The quick-filter task is restarted so the overlay icon matches the new theme.
            doCommonOperationQuickFilter();
            // An open filter or quick-filter panel is rebuilt so it shows the new theme's filters.
            if (isPanelOpen) {
                Log.d(this, "setThemeChoice: refresh panel open");
                if (getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_FILTER) != null) {
                    loadFragmentPanelOrMain(TAG_FRAGMENT_FILTER, null);
                } else if (getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_QUICK_FILTER) != null) {
                    Bundle param = new Bundle();
                    param.putBoolean("quick", true);
                    loadFragmentPanelOrMain(TAG_FRAGMENT_QUICK_FILTER, param);
                }
            }
        }
        // The tablet highlights are rebuilt and shown, the bar of other themes is rebuilt, and the
        // theme change is announced when accessibility is on.
        loadThemeHighlights();
        showHighlight(withAnimation);
        loadThemeWithoutThemeSelected(withAnimation);
        if (DeviceManager.isAccessibilityEnabled(this)) {
            String toSay = getResources().getText(
                    R.string.accessibility_theme_selected).toString()
                    + " "
                    + getPresenter().getThemeSelected().getName();
            DeviceManager.announceForAccessibility(getRootView(),
                    toSay);
        }
        // Each mode button gets icons tinted with the theme colour. The instanceof checks skip
        // layouts where the button is not a RadioButton.
        if (overlayButtonHighlight != null
                && overlayButtonHighlight instanceof RadioButton) {
            StateListDrawable draw = ThematismUtils.getHighlightIconDrawable(
                    getPresenter().getThemeSelected().getColor(), this);
            ((RadioButton) overlayButtonHighlight).setButtonDrawable(draw);
        }
        if (overlayButtonMap != null
                && overlayButtonMap instanceof RadioButton) {
            StateListDrawable draw = ThematismUtils.getMapIconDrawable(
                    getPresenter().getThemeSelected().getColor(), this);
            ((RadioButton) overlayButtonMap).setButtonDrawable(draw);
        }
        if (overlayButtonList != null
                && overlayButtonList instanceof RadioButton) {
            StateListDrawable draw = ThematismUtils.getListIconDrawable(
                    getPresenter().getThemeSelected().getColor(), this);
            ((RadioButton) overlayButtonList).setButtonDrawable(draw);
        }
    }


    public void setThemeBarGraphics(Theme theme) {
        // A null theme is replaced by a default Theme so the bar graphics can still be set.
        if (theme == null) {
            theme = new Theme();
        }

        //cambia il colore del pannello in overlay
        if (isSmartphone) {
            // On smartphones both gradients take the theme colour under a translucent black tint.
            // The drawer is closed and the quick-filter icon is cleared until FilterAsyncTask sets
            // it again.
            overlayHeaderLeftChangethemeGradient.setBackgroundResource(ThematismUtils.getDrawable(theme.getColor(), this));
            overlayHeaderLeftChangethemeGradient2.setBackgroundResource(ThematismUtils.getDrawable(theme.getColor(), this));
            overlayHeaderLeftChangethemeColor.setBackgroundColor(Color.parseColor("#60000000"));
            overlayHeaderLeftChangethemeColor2.setBackgroundColor(Color.parseColor("#60000000"));
            mNav.closeLeftSide();
            overlayButtonQuickFilterIcon.setImageDrawable(null);
        } else {
            // On tablets the selected theme's tile is built by a single-item ThemeAdapter and
            // stretched to fill the gradient container.
            tempThemeList.clear();
            tempThemeList.add(theme);
            ThemeAdapter adapter = new ThemeAdapter(tempThemeList, this, ThemeAdapter.ThemeAdapterTypology.single);
            overlayHeaderLeftChangethemeGradient.removeAllViews();
            View viewTheme = adapter.getView(0, null, null);
            viewTheme.setPadding(0, 0, 0, 0);
            overlayHeaderLeftChangethemeGradient.addView(viewTheme, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            overlayHeaderLeftChangethemeColor.setBackgroundColor(Color.parseColor("#60000000"));
        }
        if(!isSmartphone){
            // Tablets also repaint the content background with the theme colour.
            View background =findViewById(R.id.main_frame_content_content_container);
            background.setBackgroundResource(ThematismUtils.getDrawable(theme.getColor(), this));
        }

    }

    /**
     * NON più thema corrente MAAAAA altri temi
     *
     * @param withAnimation
     */
    private void loadThemeWithoutThemeSelected(boolean withAnimation) {
        int duration = 0;
        // With animation, the bar is rebuilt after 400 ms; without it, at once.
        if (withAnimation) {
            duration = 400;
        }
        tempThemeWithoutSelectedList.clear();
        // Themes are compared by identifier, so only the selected theme is left out.
        for (Theme theme : getPresenter().getThemeList()) {
            if (theme.getIdentifier() != getPresenter().getThemeSelected().getIdentifier()) {
                tempThemeWithoutSelectedList.add(theme);
            }
        }

        // Only onFinish matters; the 100 ms ticks are ignored. With a zero duration, start calls
        // onFinish right away.
        CountDownTimer timer = new CountDownTimer(duration, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (isSmartphone) {//smartphone
                    // On smartphones the home button comes from the drawer layout and the other
                    // themes fill a ListView with large tiles.
                    homeButton = findViewById(R.id.itp_home_button);
                    homeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isBaseContentDetailVisible()) {
                                hideBaseContentDetail();
                            }
                            onBackPressed();
                        }
                    });
                    ListView list = (ListView) findViewById(R.id.main_frame_content_header_bar_theme_container);
                    ThemeAdapter adapter = new ThemeAdapter(tempThemeWithoutSelectedList, getContext(), ThemeAdapter.ThemeAdapterTypology.large);
                    list.setAdapter(adapter);
                } else { //tablet

                    // On tablets the container is emptied, then the inflated home button goes
                    // first, followed by one small tile for each other theme.
                    ViewGroup con = (ViewGroup) findViewById(R.id.main_frame_content_header_bar_theme_container);
                    con.removeAllViews();
                    LayoutInflater mInflater = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
                    homeButton = mInflater.inflate(R.layout.layout_home_back, con, false);
                    con.addView(homeButton);
                    homeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isBaseContentDetailVisible()) {
                                hideBaseContentDetail();
                            }
                            onBackPressed();
                        }
                    });

                    ThemeAdapter adapter = new ThemeAdapter(tempThemeWithoutSelectedList, getContext(), ThemeAdapter.ThemeAdapterTypology.small);

                    for (int position = 0; position < adapter.getCount(); position++) {
                        con.addView(adapter.getView(position, null, con));
                    }

                    Log.d(this, "popolato group view theme");
                }
                // The listener is created only now that homeButton exists, since it moves focus
                // there.
                themeAnimationListener = new ThemeAnimationListener(MainActivity.this);
            }
        };
        timer.start();
    }

    /**
     * Static nested listener that holds the activity explicitly. Only onAnimationEnd does any
     * work.
     */
    private static class ThemeAnimationListener implements Animator.AnimatorListener {
        MainActivity activity;

        public ThemeAnimationListener(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        @SuppressLint("NewApi")
        public void onAnimationEnd(Animator animation) {

            // With accessibility on, 300 ms after the theme list slides in, focus moves to the
            // home button, and the panel-opened text is announced if focus was taken.
            if (DeviceManager.isAccessibilityEnabled(activity)) {

                activity.overlayHeader.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        activity.homeButton.setFocusable(true);
                        activity.homeButton.setFocusableInTouchMode(true);
                        activity.homeButton.clearFocus();
                        activity.homeButton.requestFocus();
                        if (activity.homeButton.hasFocus()) {
                            CharSequence tosay = activity.getResources().getText(
                                    R.string.content_description_theme_panel_opened);
                            DeviceManager.announceForAccessibility(
                                    activity.homeButton, tosay);
                        }
                    }
                }, 300);

            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

    }

    /**
     * imposta grafica evidenziati
     */
    public void loadThemeHighlights() {
        if (!isSmartphone) {//tablet
            // Tablet only: the highlight row is emptied and refilled from the presenter's theme
            // highlight list with small widgets.
            headerHighlightContainer.removeAllViews();

            BaseContentWidgetAdapter adapter2 = new BaseContentWidgetAdapter(getPresenter().getThemeHighlightList(), getContext(), BaseContentWidgetAdapter.BaseContentWidgetTypology.small);
            for (int position = 0; position < adapter2.getCount(); position++) {
                headerHighlightContainer.addView(adapter2.getView(position, null, headerHighlightContainer));
            }
        }
    }


    /**
     * Mostra gli evidenziati nell'header (solo tablet)
     */
    public void showHighlight(boolean withAnimation) {
        if (!isSmartphone) {
            // The theme scroll view is pushed 5000 px to the left and the highlight row slides to
            // 0, over 200 ms or at once. Off screen,
            // isOverlayheaderLeftChanhethemeScrollviewVisible then answers false.
            headerHighlightContainer.setVisibility(View.VISIBLE);
            overlayHeaderLeftIconClose.setVisibility(View.GONE);
            overlayHeaderLeftIconShowThemes.setVisibility(View.VISIBLE);
            long duration = 0;
            if (withAnimation) {
                duration = 200;
            }
            ObjectAnimator anim = ObjectAnimator.ofFloat(overlayheaderLeftChanhethemeScrollview, "translationX", 0, -5000).setDuration(duration);
            anim.start();
            anim = ObjectAnimator.ofFloat(headerHighlightContainer, "translationX", -5000, 0).setDuration(duration);
            anim.start();
        }
    }

    /**
     * Mostra tutti i temi
     */
    public void showTheme(boolean withAnimation) {
        // This is the reverse of showHighlight, over 500 ms. The highlight row becomes GONE when
        // its slide ends, and themeAnimationListener follows the theme list's arrival.
        if (!isSmartphone) {
            overlayHeaderLeftIconClose.setVisibility(View.VISIBLE);
            overlayHeaderLeftIconShowThemes.setVisibility(View.GONE);
            long duration = 0;
            if (withAnimation) {
                duration = 500;
            }
            ObjectAnimator anim = ObjectAnimator.ofFloat(overlayheaderLeftChanhethemeScrollview, "translationX", -5000, 0).setDuration(duration);
            anim.addListener(themeAnimationListener);
            anim.start();
            anim = ObjectAnimator.ofFloat(headerHighlightContainer, "translationX", 0, -5000).setDuration(duration);
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    headerHighlightContainer.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }
            });
            anim.start();
        }
    }


    /**
     * entra in modalità progress
     *
     * @param listener
     */
    private void showProgress(final Animator.AnimatorListener listener) {
        // The caller's listener receives start and cancel, but not end; the end callback instead
        // starts a 500 ms pulse on the progress image. Without a container, onAnimationStart(null)
        // is called at once.
        if (progressContainer != null) {
            AnimationManager.animContentFadeIn(progressContainer, new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    progressContainer.setVisibility(View.VISIBLE);
                    if (listener != null) {
                        listener.onAnimationStart(animation);
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    progressContainer.setVisibility(View.VISIBLE);
                    AnimationManager.animContentWithPulse(progressContainer.findViewById(R.id.main_loading_progress_image), 500, null);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    if (listener != null) {
                        listener.onAnimationCancel(animation);
                    }
                }
            });
        } else {
            if (listener != null) {
                listener.onAnimationStart(null);
            }
        }
    }

    /**
     * esce dalla modalità progress
     *
     * @param listener
     */
    private void hideProgress(final Animator.AnimatorListener listener) {
        // After the fade-out, the container becomes GONE and the caller's listener gets
        // onAnimationEnd. Without a container, onAnimationEnd(null) is called at once.
        if (progressContainer != null) {
            AnimationManager.animContentFadeOut(progressContainer, new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    progressContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    progressContainer.setVisibility(View.GONE);
                    if (listener != null) {
                        listener.onAnimationEnd(animation);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    if (listener != null) {
                        listener.onAnimationCancel(animation);
                    }
                }
            });
        } else {
            if (listener != null) {
                listener.onAnimationEnd(null);
            }
        }
    }


    /**
     * Loads the quick filter of the selected theme off the main thread. Its result either shows
     * the quick-filter button or sends the user to SyncActivity.
     */
    public static class FilterAsyncTask extends BaseAsyncTask<Void, Void, SubelementFVG, BaseAsyncTaskHostInterface> {
        /**
         * -1 means no theme was selected when the task started, and doInBackground then returns
         * null.
         */
        private long themeSelectedIdentifier = -1;
        /**
         * The application context is taken when the task is built and released in onPostExecute.
         */
        private Context context = getAsyncTaskManager().getContext().getApplicationContext();
        public FilterAsyncTask(BaseAsyncTaskHostInterface asyncTaskManager) {
            super(asyncTaskManager);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The theme identifier is read on the main thread before the background work starts.
            MainActivityPresenter presenter = (MainActivityPresenter) getAsyncTaskManager();
            if (presenter != null && presenter.getThemeSelected() != null) {
                themeSelectedIdentifier = ((MainActivityPresenter) getAsyncTaskManager()).getThemeSelected().getIdentifier();
            }
        }

        @Override
        protected SubelementFVG doInBackground(Void... params) {
            // A filter is built only when a theme id is known and the converter reports a main
            // filter for it; otherwise the result is null.
            return themeSelectedIdentifier != -1 && SubelementFVGConverter.hasMainFilter(getAsyncTaskManager().getContext(), themeSelectedIdentifier) ? SubelementFVGConverter.getMainFilter(PrefManager.getInstance().getConfigFile(), ((MainActivityPresenter) getAsyncTaskManager()),context) : null;
        }

        @Override
        protected void onPostExecute(SubelementFVG result) {
            // The context reference is dropped before the result is handled.
            context = null;
            super.onPostExecute(result);
            // With a filter, the quick-filter button is shown and its icon set. With null, the
            // host activity is finished and SyncActivity is started.
            if (result != null) {
                ((MainActivity) getAsyncTaskManager().getHost()).showOverlayBox(OverlayType.QUICK_FILTER, true);
                ((MainActivity) getAsyncTaskManager().getHost()).setQuickFilterIcon(result);
            } else {
                Log.e(this, "getThemeSelected() == null");
                ((Activity) getAsyncTaskManager().getContext()).finish();
                ((Activity) getAsyncTaskManager().getContext()).startActivity(new Intent((Activity) getAsyncTaskManager().getContext(), SyncActivity.class));
            }
        }

    }

    /**
     * Theme switch spread across the task phases. onPreExecute handles selection, orientation
     * lock, progress and bar graphics; doInBackground reloads lists; onPostExecute refreshes the
     * UI.
     */
    static class ThemeContentLoaderTask extends BaseAsyncTask<Void, Void, Boolean, MainActivityPresenter> {
        final String TAG = getClass().getName();
        final Theme theme;
        final boolean withAnimation;
        final boolean isCalledOnResume;
        final Location currentUserLocation;
        final Animator.AnimatorListener listener;

        public ThemeContentLoaderTask(MainActivityPresenter asyncTaskManager, Theme theme, boolean withAnimation, boolean isCalledOnResume, Location currentUserLocation, Animator.AnimatorListener listener) {
            super(asyncTaskManager);
            this.theme = theme;
            this.withAnimation = withAnimation;
            this.isCalledOnResume = isCalledOnResume;
            this.currentUserLocation = currentUserLocation;
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //mostra progress
            getAsyncTaskManager().setThemeSelected(theme);
            MainActivity act = (MainActivity) getAsyncTaskManager().getHost();
            // The host can be null if the activity is gone, and then the UI steps are skipped.
            if (act != null) {
                act.lockOrientation();
                act.showProgress(listener);
                act.setThemeBarGraphics(theme);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // The reloads mirror setThemeChoiceSync. Any exception is printed, and the task still
            // reports success.
            try {
                if (!isCalledOnResume) {
                    getAsyncTaskManager().loadThemeHighlightList(currentUserLocation);
                    getAsyncTaskManager().getAccomodationList().clear();
                    getAsyncTaskManager().setAccomodationList(new ArrayList<>());
                    for (List<BaseContent> list : getAsyncTaskManager().getThemeRelatedArray()) {
                        if (list != null) {
                            list.clear();
                        }
                    }
                    for (List<BaseContent> list : getAsyncTaskManager().getThemeRelatedItinerariesListArray()) {
                        if (list != null) {
                            list.clear();
                        }
                    }
                    getAsyncTaskManager().setThemeSelectedFilters(null);
                    getAsyncTaskManager().loadThemeContentsList(null);
                    getAsyncTaskManager().loadItineraries(null, true);
                    getAsyncTaskManager().loadZoneList(null);
                    getAsyncTaskManager().loadDradalorList(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The result is always true, so onPostExecute cannot tell whether a load failed.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);


            //modificare i contenuti in base al tema
            MainActivity act = (MainActivity) getAsyncTaskManager().getHost();
            if (act != null) {

                // The quick filter and an open panel are refreshed only on a real theme change,
                // not on resume.
                if (!isCalledOnResume) {
                    act.doCommonOperationQuickFilter();
                    if (act.isPanelOpen) {
                        Log.d(this, "setThemeChoice: refresh panel open");
                        if (act.getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_FILTER) != null) {
                            act.loadFragmentPanelOrMain(TAG_FRAGMENT_FILTER, null);
                        } else if (act.getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_QUICK_FILTER) != null) {
                            Bundle param = new Bundle();
                            param.putBoolean("quick", true);
                            act.loadFragmentPanelOrMain(TAG_FRAGMENT_QUICK_FILTER, param);
                        }
                    }
                }
                // The highlights, theme bar, announcement and button tints are rebuilt.
                // hideProgress then runs last, so the caller's onAnimationEnd comes after all of
                // this.
                act.loadThemeHighlights();
                act.showHighlight(withAnimation);
                act.loadThemeWithoutThemeSelected(withAnimation);
                if (DeviceManager.isAccessibilityEnabled(act)) {
                    String toSay = act.getResources().getText(
                            R.string.accessibility_theme_selected).toString()
                            + " "
                            + act.getPresenter().getThemeSelected().getName();
                    DeviceManager.announceForAccessibility(act.getRootView(),
                            toSay);
                }
                if (act.overlayButtonHighlight != null
                        && act.overlayButtonHighlight instanceof RadioButton) {
                    StateListDrawable draw = ThematismUtils.getHighlightIconDrawable(
                            act.getPresenter().getThemeSelected().getColor(), act);
                    ((RadioButton) act.overlayButtonHighlight).setButtonDrawable(draw);
                }
                if (act.overlayButtonMap != null
                        && act.overlayButtonMap instanceof RadioButton) {
                    StateListDrawable draw = ThematismUtils.getMapIconDrawable(
                            act.getPresenter().getThemeSelected().getColor(), act);
                    ((RadioButton) act.overlayButtonMap).setButtonDrawable(draw);
                }
                if (act.overlayButtonList != null
                        && act.overlayButtonList instanceof RadioButton) {
                    StateListDrawable draw = ThematismUtils.getListIconDrawable(
                            act.getPresenter().getThemeSelected().getColor(), act);
                    ((RadioButton) act.overlayButtonList).setButtonDrawable(draw);
                }

                //esco dalla modalità loading
                act.hideProgress(listener);
            }
        }


    }

    /**
     * aggiunge il filtro preferito in overlay
     *
     * @param params
     */
    public void onFilterChanged(Subelement params) {
        // The overlay icon is updated first. The changed filter is passed on under
        // EXTRA_REFRESH_CONTENT_SUBELEMENT together with the refresh flags set below.
        setQuickFilterIcon((SubelementFVG) params);
        Bundle params2 = new Bundle();
        params2.putParcelable(MainActivity.EXTRA_REFRESH_CONTENT_SUBELEMENT, params);
        final SubelementFVG e = (SubelementFVG) params;
        // For a filter of the selected theme: Itinerary reloads itineraries, one further type
        // reloads zones, and BaseContent reloads contents, itineraries and zones and raises all
        // three flags.
        if (((SubelementFVG) params).isThemeSelected()) {//Filters fragment
            if (e.getDatabaseType().equals("Itinerary")) {
                getPresenter().loadItineraries(e, false);
                params2.putBoolean(MainActivity.EXTRA_REFRESH_CONTENT_ITINERARY, true);
            } else if (e.getDatabaseType().equals("")) {
                getPresenter().loadZoneList(e);
                params2.putBoolean(MainActivity.EXTRA_REFRESH_CONTENT_ZONE, true);
            } else if (e.getDatabaseType().equals("BaseContent")) {
                getPresenter().loadThemeContentsList(e);
                getPresenter().loadItineraries(e, false);
                getPresenter().loadZoneList(e);
                params2.putBoolean(MainActivity.EXTRA_REFRESH_CONTENT_ITINERARY, true);
                params2.putBoolean(MainActivity.EXTRA_REFRESH_CONTENT_ZONE, true);
                params2.putBoolean(MainActivity.EXTRA_REFRESH_CONTENT_POI, true);
            }
            // For a main filter with accessibility on, after 500 ms the label at the first set
            // value is announced. For example a value of "2" says label[2]; a value that is not a
            // number is skipped.
            if (DeviceManager.isAccessibilityEnabled(getContext()) && e.isMain()) {
                getRootView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String tosay = e.getLabel()[Integer.valueOf(e.getSettedValue()[0])] + " " +
                                    getContext().getString(R.string.content_description_subview_selected);
                            DeviceManager.announceForAccessibility(getRootView(), tosay);
                        } catch (NumberFormatException ignored) {
                        }
                    }
                }, 500);
            }
        } else {//Panel fragment

            // For a panel filter: Accomodation reloads accommodations, and any other type reloads
            // the theme-related list and raises both the related and itinerary flags.
            if (e.getDatabaseType().equals("Accomodation")) {
                getPresenter().loadAccomodationList(e);
                params2.putBoolean(MainActivity.EXTRA_REFRESH_CONTENT_ACCOMODATION, true);
            } else {
                getPresenter().loadThemeRelatedList(e);
                params2.putBoolean(MainActivity.EXTRA_REFRESH_CONTENT_THEME_RELATED, true);
                params2.putBoolean(MainActivity.EXTRA_REFRESH_CONTENT_ITINERARY, true);
            }

        }

        // Only tablets refresh the content fragment here, without animation.
        if (!isSmartphone) {
            refreshContent(false, params2);
        }
    }

    private void showThemeHome(Bundle param, boolean isCalledOnresume) {
        // On resume the restored home fragment is kept, and only the chrome below is applied.
        if (!isCalledOnresume) {

            loadFragment(TAG_FRAGMENT_HOME, param, content.getId());
        }
        showFooter(true);
        ViewGroup.LayoutParams lp = footer.getLayoutParams();
        ViewGroup.LayoutParams lpo = footerOverlayContainer.getLayoutParams();


        // The footer and its overlay get the same height, taken from one resource in landscape and
        // another in portrait.
        if (BaseUIUtils.isOrientationLandscape(this)) {
            lp.height = (int) getResources().getDimension(R.dimen.main_frame_content_footer_height);
            lpo.height = (int) getResources().getDimension(R.dimen.main_frame_content_footer_height);
        } else {
            lp.height = (int) getResources().getDimension(R.dimen.main_frame_content_footer_height_home_port);
            lpo.height = (int) getResources().getDimension(R.dimen.main_frame_content_footer_height_home_port);
        }

        footer.setLayoutParams(lp);
        footerOverlayContainer.setLayoutParams(lpo);
        // Everything is hidden first, then only the MyFVG button, footer bar and logo are shown.
        // The camera is hidden explicitly.
        showAllOverlayBox(false);
        showOverlayBox(OverlayType.MY_FVG, true);
        showOverlayBox(OverlayType.CAMERA, false);
        showOverlayBox(OverlayType.HOME_FVG_FOOTERBAR, true);
        showOverlayBox(OverlayType.HOME_FVG, true);
        // Smartphones show the header overlay, while tablets hide the header and show the settings
        // button instead.
        if (isSmartphone) {
            showHeader(true);
            showOverlayBox(OverlayType.OVERLAY_HEADER, true);
        } else {
            showHeader(false);
            showOverlayBox(OverlayType.SETTINGS, true);
        }
        // The discover link plays the raw "video" resource of this package in VideoActivity.
        overlayFvgBarDiscover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), VideoActivity.class);
                intent.putExtra("ex_vu", "android.resource://" + getPackageName() + "/raw/video");
                startActivity(intent);
            }
        });

        // The tablet panel is closed whenever home is shown.
        hidePanelRight();
        //anteprima dei font sulle build di sviluppo
        if(getPackageName().toLowerCase(Locale.US).contains("com.lansavex.dev")){
            // Only when the package name contains the development identifier does tapping the logo
            // open a font preview.
            homeFvgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FontUtils.testShowFontPreview(getSupportFragmentManager());
                }
            });
        }

        if (isSmartphone) {
            // On smartphones the theme icons are hidden and the theme colours cleared, so home
            // shows no theme.
            overlayHeaderLeftIconShowThemes.setVisibility(View.GONE);
            overlayHeaderLeftIconClose.setVisibility(View.GONE);
            overlayHeaderLeftChangethemeColor.setBackgroundColor(Color.TRANSPARENT);
            overlayHeaderLeftChangethemeGradient.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * rimuove il fragment all'interno del panel
     */
    private void removeFragmentInPanel() {
        Fragment frag = getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_FILTER);
        if (frag != null) {
            getSupportFragmentManager().beginTransaction().remove(frag).commit();
        }
        frag = getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_MYFVG);
        if (frag != null) {
            getSupportFragmentManager().beginTransaction().remove(frag).commit();
        }
        frag = getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_SETTINGS);
        if (frag != null) {
            getSupportFragmentManager().beginTransaction().remove(frag).commit();
        }

    }

    private Fragment getNewFragment(String tag) {
        // Tags with no match get a plain empty Fragment.
        return TAG_FRAGMENT_FILTER.equals(tag) ? new FiltersFragment()
                : TAG_FRAGMENT_QUICK_FILTER.equals(tag) ? new FiltersFragment()
                : TAG_FRAGMENT_MYFVG.equals(tag) ? new MyFVGMainFragment()
                : TAG_FRAGMENT_SETTINGS.equals(tag) ? new SettingsFragment()
                : TAG_FRAGMENT_MAP.equals(tag) ? new HomeThemeMapFragment()
                : TAG_FRAGMENT_LIST.equals(tag) ? new HomeThemeListFragment()
                : TAG_FRAGMENT_DETAIL.equals(tag) ? new ThemeDetailFragment()
                : TAG_FRAGMENT_HOME.equals(tag) ? new HomeFragment()
                : TAG_FRAGMENT_AR.equals(tag) ? new ARGeoFragment()
                : new Fragment();
    }

    public void loadFragmentPanelOrMain(String tag, Bundle param) {
        // On smartphones or with accessibility on, the fragment becomes a SUBFRAGMENT, with its
        // tag put into the bundle; this also creates a bundle when none was given. On tablets it
        // loads into the right panel and the panel slides in.
        if (isSmartphone || DeviceManager.isAccessibilityEnabled(this)) {
            if (param == null) {
                param = new Bundle();
            }
            param.putString("tag", tag);
            setContentMode(ContentMode.SUBFRAGMENT, param);
        } else {
            loadFragment(tag, param, R.id.main_frame_panel_container);
            showPanelRight();
        }
    }

    public void closeFragmentPanelOrMain() {
        // This mirrors loadFragmentPanelOrMain: a sub-fragment is left through back handling, and
        // the panel is slid out.
        if (isSmartphone || DeviceManager.isAccessibilityEnabled(this)) {
            onBackPressed();
        } else {
            hidePanelRight();
        }
    }

    /**
     * carica il fragment passato come parametro e se è già trovare applica le modifiche del tema selezionato.
     *
     * @param param
     */
    private void loadFragment(String tag, Bundle param, int containerViewId) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        boolean forceReload = false;
        if (param != null) {
            forceReload = param.getBoolean("forceReload", false);
        }
        // An existing fragment is refreshed in place when it is Refreshable; otherwise it is
        // replaced by a new instance. A "forceReload" argument always replaces it.
        if (fragment != null && !forceReload) {
            if (fragment instanceof Refreshable) {
                Log.d(null, "refresh filterFragment " + tag);
                ((Refreshable) fragment).refreshContent(param);
            } else {
                Log.w(null, "is not Refreshable " + tag);
                Fragment fragmentTo = getNewFragment(tag);
                if (param != null) {
                    fragmentTo.setArguments(param);
                }
                getSupportFragmentManager().beginTransaction().replace(containerViewId, fragmentTo, tag).commit();
            }
        } else {
            Log.d(null, "new Fragment " + tag);
            // A missing fragment is created from its tag, and the bundle, if any, becomes its
            // arguments.
            Fragment fragmentTo = getNewFragment(tag);
            if (param != null) {
                fragmentTo.setArguments(param);
            }
            getSupportFragmentManager().beginTransaction().replace(containerViewId, fragmentTo, tag).commit();
        }
    }

    private void showThemeMap(Bundle param, boolean isCalledOnresume) {
        if (!isCalledOnresume) {
            loadFragment(TAG_FRAGMENT_MAP, param, content.getId());
        }
        // Only smartphones keep the footer under the map.
        if (isSmartphone) {
            showFooter(true);
        } else {
            showFooter(false);
        }
        showCommonOperationMapAndList();
        if (isSmartphone) {
            // On smartphones the map mode button is shown and checked.
            showOverlayBox(OverlayType.MODE_MAP, true);
            ((RadioButton) overlayButtonMap).setChecked(true);
        }
    }

    private void doCommonOperationQuickFilter() {
        // At most one FilterAsyncTask runs at a time. On tablets the button is hidden and its icon
        // cleared until the task shows them again.
        if (!getManager().hasRunningTask(FilterAsyncTask.class)) {
            if (!isSmartphone) {
                showOverlayBox(OverlayType.QUICK_FILTER, false);
                overlayButtonQuickFilterIcon.setImageDrawable(null);
            }
            getManager().addAsyncTask(new FilterAsyncTask(getManager()));
        }
    }

    public void setQuickFilterIcon(SubelementFVG sub) {
        // Only main filters of the selected theme change the button.
        if (sub.isMain() && sub.isThemeSelected()) {
            String imageUrl;
            int indexSel = 0;
            try {
                // The single set value is parsed as an index. A missing or non-numeric value
                // leaves it at 0.
                indexSel = Integer.valueOf(SDWidgetViewGroup.getSingleValue(sub));
            } catch (Exception e) {
            }
            // Tablets treat index 0 as no selection and show the theme icon. Smartphones accept 0
            // as a real choice.
            int level = 1;
            if (isSmartphone) {
                level = 0;
            }
            // Selected images are preferred, then plain images, then the theme icon. For example,
            // on a tablet "0" gives the theme icon with the generic description, while on a
            // smartphone it gives imagesSel[0].
            if (indexSel >= level && sub.getImagesSel() != null && indexSel < sub.getImagesSel().length) {
                imageUrl = sub.getImagesSel()[indexSel];
                String cd = getString(R.string.content_description_button_search_fast_selected) + "  " + sub.getLabel()[indexSel];
                overlayButtonQuickFilterIcon.setContentDescription(cd);
            } else if (indexSel >= level && sub.getImages() != null && indexSel < sub.getImages().length) {
                imageUrl = sub.getImages()[indexSel];
                String cd = getString(R.string.content_description_button_search_fast_selected) + "  " + sub.getLabel()[indexSel];
                overlayButtonQuickFilterIcon.setContentDescription(cd);
            } else {
                imageUrl = sub.getThemIconUrl();
                String cd = getString(R.string.content_description_button_search_fast);
                overlayButtonQuickFilterIcon.setContentDescription(cd);
            }
            // A null entry in the chosen array also falls back to the theme icon.
            if (imageUrl == null) {
                imageUrl = sub.getThemIconUrl();
            }
            ImagesManager.setIcon(overlayButtonQuickFilterIcon, imageUrl, this, 0);
            // Index 0 shows the filter's own description in lower case; any other index within
            // range shows its label.
            if (indexSel >= 0 && sub.getLabel() != null && indexSel < sub.getLabel().length) {
                if (indexSel == 0) {
                    overlayButtonQuickFilterText.setText(sub.getSubelemenDescription().toLowerCase());
                } else {
                    overlayButtonQuickFilterText.setText(sub.getLabel()[indexSel]);
                }
            }
        }
    }

    private void showThemeList(Bundle param, boolean isCalledOnresume) {
        // On resume the restored list fragment is kept.
        if (!isCalledOnresume) {
            loadFragment(TAG_FRAGMENT_LIST, param, content.getId());
        }

        showFooter(true);

        // The footer and its overlay use the standard footer height, whatever the orientation.
        ViewGroup.LayoutParams lp = footer.getLayoutParams();
        lp.height = (int) getResources().getDimension(R.dimen.main_frame_content_footer_height);
        footer.setLayoutParams(lp);

        ViewGroup.LayoutParams lpo = footerOverlayContainer.getLayoutParams();
        lpo.height = (int) getResources().getDimension(R.dimen.main_frame_content_footer_height);
        footerOverlayContainer.setLayoutParams(lpo);

        showCommonOperationMapAndList();
        if (isSmartphone) {
            // On smartphones the list mode button is shown and checked.
            showOverlayBox(OverlayType.MODE_LIST, true);
            ((RadioButton) overlayButtonList).setChecked(true);
        }
    }


    private void showCommonOperationMapAndList() {
        // Shared chrome for map, list and highlights: header, MyFVG, camera, settings, mode
        // container, search, header overlay and button container.
        showHeader(true);
        showAllOverlayBox(false);
        showOverlayBox(OverlayType.MY_FVG, true);
        showOverlayBox(OverlayType.CAMERA, true);
        showOverlayBox(OverlayType.SETTINGS, true);
        showOverlayBox(OverlayType.MODE_MAP_LIST, true);
        showOverlayBox(OverlayType.SEARCH, true);
        showOverlayBox(OverlayType.OVERLAY_HEADER, true);
        showOverlayBox(OverlayType.OVERLAY_BUTTON, true);
        if (isSmartphone) {
            overlayHeaderLeftIconClose.setVisibility(View.GONE);
            overlayHeaderLeftIconShowThemes.setVisibility(View.VISIBLE);
            // On smartphones the show-themes icon toggles the drawer, and with accessibility on
            // focus moves to its first child.
            overlayHeaderLeftIconShowThemes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { // apre o chiude il menu laterale dei temi
                    mNav.toggleLeftDrawer();
                    CharSequence description = getResources().getText(R.string.content_description_button_list_themes_panel_close);
                    mNav.getmOverlay().setContentDescription(description);
                    if (DeviceManager.isAccessibilityEnabled(MainActivity.this)) {
                        mNav.getChildAt(0).requestFocus();
                    }
                }
            });
            showOverlayBox(OverlayType.QUICK_FILTER, true);
        } else {

            // On tablets the close icon switches back to the highlight row and the show-themes
            // icon reveals the theme list. Both close the right panel, and both skip animation
            // when accessibility is on.
            overlayHeaderLeftIconClose.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (DeviceManager.isAccessibilityEnabled(MainActivity.this)) {
                        showHighlight(false);
                    } else {
                        showHighlight(true);
                    }
                    hidePanelRight();
                }
            });

            overlayHeaderLeftIconShowThemes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (DeviceManager.isAccessibilityEnabled(MainActivity.this)) {
                        showTheme(false);
                    } else {
                        showTheme(true);
                    }

                    hidePanelRight();
                }
            });

        }

        // The filter button announces itself with the theme name and opens the filters in the
        // panel or the main area. It needs a selected theme.
        overlayButtonFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CharSequence textToAnnounce = getResources().getText(R.string.accessibility_filter_panel_opened);
                String toSay = textToAnnounce.toString() + " " + getPresenter().getThemeSelected().getName();
                DeviceManager.announceForAccessibility(
                        getRootView(), toSay
                );
                loadFragmentPanelOrMain(TAG_FRAGMENT_FILTER, null);

                try {
                    AnayticsManager.trackPageView(getContext().getApplicationContext(), "filters/" + getPresenter().getThemeSelected().getIdentifier());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The quick filter is reloaded each time one of these modes is shown.
        doCommonOperationQuickFilter();
    }

    private void showThemeHighlight(Bundle param, boolean isCalledOnresume) {
        if (!isCalledOnresume) {
            if (param == null) {
                param = new Bundle();
            }
            // Highlights reuse the list fragment tag. The "ex_is_hgt" argument tells it to show
            // highlights.
            param.putBoolean("ex_is_hgt", true);
            loadFragment(TAG_FRAGMENT_LIST, param, content.getId());
        }
        showFooter(true);
        showCommonOperationMapAndList();
        // Highlights show both mode buttons and check the highlight button.
        showOverlayBox(OverlayType.MODE_LIST, true);
        showOverlayBox(OverlayType.MODE_MAP, true);
        ((RadioButton) overlayButtonHighlight).setChecked(true);
    }

    private void showSubFragment(Bundle param, boolean isCalledOnresume) {
        if (!isCalledOnresume) {
            if (param == null) {
                param = new Bundle();
            }
            // The tag put in by loadFragmentPanelOrMain selects which fragment fills the content
            // area.
            String tag = (String) param.get("tag");
            loadFragment(tag, param, content.getId());
        }
        // Sub-fragments take the full content area, with header, footer and overlays all hidden.
        showFooter(false);
        showHeader(false);
        showAllOverlayBox(false);
    }

    private void showThemeDetail(Bundle param, boolean isCalledOnresume) {
        // A "baseContent" parcelable is stored in the presenter as the last detail content before
        // the detail fragment loads.
        if (param != null && param.containsKey("baseContent")) {//ottengo il base content dal parametro "baseContent"
            getPresenter().setLastBaseContentdetail((BaseContent) param.getParcelable("baseContent"));
        }
        if (!isCalledOnresume) {
            loadFragment(TAG_FRAGMENT_DETAIL, param, content.getId());
        }

        // Smartphones keep the header, while tablets hide it. Both show the header overlay.
        if (isSmartphone) {
            showHeader(true);
        } else {
            showHeader(false);
        }
        showFooter(false);
        showAllOverlayBox(false);

        showOverlayBox(OverlayType.OVERLAY_HEADER, true);

        if (isSmartphone) {
            showOverlayBox(OverlayType.MY_FVG, false);
        } else {
            showOverlayBox(OverlayType.MY_FVG, true);
        }

        // In detail only the close icon is shown, and its tap runs the DETAIL branch of back
        // handling.
        overlayHeaderLeftIconShowThemes.setVisibility(View.INVISIBLE);
        overlayHeaderLeftIconShowThemes.setVisibility(View.GONE);

        overlayHeaderLeftIconClose.setVisibility(View.VISIBLE);

        overlayHeaderLeftIconClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The tablet panel is closed when a detail opens.
        if (isPanelOpen) {
            hidePanelRight();
        }
    }

    private void showAR(Bundle param, boolean isCalledOnresume) {
        // AR takes the full screen with every piece of chrome hidden.
        if (!isCalledOnresume) {
            loadFragment(TAG_FRAGMENT_AR, param, content.getId());
        }
        showHeader(false);
        showFooter(false);
        showAllOverlayBox(false);
    }

    /**
     * Refresh gui of activity for locale refresh.
     *
     * @param key
     */
    @Override
    public void onRefreshGUI(String key) {
        Log.i("", "OnRefreshGUI with key " + key);
        // The "ka_lc" key restarts the activity so every view is rebuilt; other keys are only
        // logged.
        if (key.equals("ka_lc")) {
            Log.i("", "Locale changed! Updating all activity " + toString());
            ThemesUtils.restartActivity(this);
        }
    }

    /**
     * Refresh contents presenter and refresh fragments
     *
     * @param param see MainActivity.EXTRA_REFRESH_CONTENT_* for subelemnt and content refresh
     */
    public void refreshContent(boolean animation, final Bundle param) {
        // Nothing happens until a mode has been set.
        if (actualContentMode != null) {
            if (!animation) {
                refreshContent(param);
            } else {
                // The content fades to 10% alpha and shrinks to 90% over one second, is refreshed,
                // then returns over another second.
                AnimatorSet set = new AnimatorSet();
                set.playTogether(
                        ObjectAnimator.ofFloat(content, "alpha", 1.0f, 0.1f),
                        ObjectAnimator.ofFloat(content, "scaleX", 1f, 0.9f),
                        ObjectAnimator.ofFloat(content, "scaleY", 1f, 0.9f)
                );
                set.setDuration(1000).start();
                set.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        refreshContent(param);

                        AnimatorSet set = new AnimatorSet();
                        set.playTogether(
                                ObjectAnimator.ofFloat(content, "alpha", 0.1f, 1.0f),
                                ObjectAnimator.ofFloat(content, "scaleX", 0.9f, 1f),
                                ObjectAnimator.ofFloat(content, "scaleY", 0.9f, 1f)
                        );
                        set.setDuration(1000).start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                });
            }
        }
    }

    private void refreshContent(Bundle param) {
        Log.d(this, "refreshContent " + actualContentMode.name());
        // Home is fully reapplied with "forceReload", which replaces its fragment. The caller's
        // bundle is changed when one was given.
        if (ContentMode.HOME.equals(actualContentMode)) {
            Bundle b = param;
            if (b == null) {
                b = new Bundle();
            }
            b.putBoolean("forceReload", true);
            setContentModeNoHistory(actualContentMode, b, false);
        } else if (ContentMode.MAP.equals(actualContentMode)) {
            // Map and list go through loadFragment, which refreshes a Refreshable fragment in
            // place.
            loadFragment(TAG_FRAGMENT_MAP, param, content.getId());
        } else if (ContentMode.LIST.equals(actualContentMode)) {
            loadFragment(TAG_FRAGMENT_LIST, param, content.getId());
        } else if (ContentMode.HIGLIGHTS.equals(actualContentMode)) {
            if (param == null) {
                param = new Bundle();
            }
            // Highlights again need the "ex_is_hgt" flag, because they share the list fragment
            // tag.
            param.putBoolean("ex_is_hgt", true);

            loadFragment(TAG_FRAGMENT_LIST, param, content.getId());

        }
        // The mode buttons are recomputed for the current theme, which must not be null here.
        manageChangeType(getPresenter().getThemeSelected(), actualContentMode);
    }

    public ViewGroup getContentViewGroup() {
        return content;
    }


    /**
     * Log in with facebook profile.
     */
    public void performFacebookLogin(int progressResource) {
        // Both logins delegate to the social manager. Results arrive in socialListener.
        socialManager.performSocialLogin(SocialProfile.SocialType.FB, progressResource);
    }

    /**
     * Log in with twitter profile.
     */
    public void performTwitterLogin(int progressResource) {
        socialManager.performSocialLogin(SocialProfile.SocialType.TW, progressResource);
    }

    /**
     * Logout from logged profile.
     */
    public void performLogout(int common_logout_progress) {
        String lastSocialType = PrefManager.getInstance().getLastUserSocialType();
        // When no social type is stored, logout does nothing.
        if (lastSocialType != null) {
            socialManager.logout(SocialProfile.SocialType.fromString(lastSocialType));
        }
    }

    /**
     * Return profile type and response object if present.
     */
    public SocialProfile getLastSocialProfile() {
        // The profile comes from the social manager, which was seeded in onCreate when a type was
        // stored.
        return socialManager.getLastSocialProfile();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The social manager sees every result first, then the MyFVG fragment, if present.
        socialManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        Fragment frag = getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_MYFVG);
        if (frag != null) {
            frag.onActivityResult(requestCode, resultCode, data);
        }
        // A scan result is forwarded to the settings fragment only on success with non-null text.
        // The scanner activity is then finished.
        if (requestCode == SCAN_ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_CANCELED) {
                Log.d("", "MyActivity scan cancelled");
            } else if (resultCode == RESULT_OK) {
                String contents = data.getStringExtra("SCAN_RESULT");
                if (contents != null) {
                    Log.d("", "MyActivity scanResult: " + contents);
                    Fragment settingsFragment = getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_SETTINGS);
                    if (settingsFragment != null) {
                        settingsFragment.onActivityResult(requestCode, resultCode, data);
                    }
                }

            }
            finishActivity(SCAN_ACTIVITY_REQUEST_CODE);
        }
    }


    /**
     * Keeps the stored social login in preferences and refreshes an open settings screen after
     * each change.
     */
    private SocialManager.SocialLoginListener socialListener = new SocialManager.SocialLoginListener() {


        @Override
        public void onUnauthenticated(SocialProfile.SocialType type) {
            //Set last user data
            PrefManager.getInstance().load(getContext());
            // Preferences are reloaded before the fields are cleared, so save writes them over the
            // latest stored values.
            PrefManager.getInstance().setLastUserSocialType(null);
            PrefManager.getInstance().setLastSocialProfileResponse(null);
            PrefManager.getInstance().save(MainActivity.this);

            Fragment frag = getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_SETTINGS);
            if (frag != null) {
                ((SettingsFragment) frag).refreshContent();
            } else {
                Log.e(this, "Fragement map non trovato");
            }
        }

        @Override
        public void onProfileDetected(SocialProfile.SocialType type, SocialProfile object) {
            //Set last user data
            PrefManager.getInstance().load(getContext());
            PrefManager.getInstance().setLastUserSocialType(SocialProfile.SocialType.toString(type));
            PrefManager.getInstance().setLastSocialProfileResponse(object.getProfileResponse());
            PrefManager.getInstance().save(MainActivity.this);
            //assign the wishlists without owner to the profile, then sync them
            try {
                // The profile is stored, every wishlist without an owner is assigned to it, and a
                // wishlist sync request follows. Any failure is printed, and the settings refresh
                // below still runs.
                DBManager.getInstance().persist(object);
                List<Wishlist> list = DBManager.getInstance().getWishlistsWithoutOwner();
                for (Wishlist wsl : list) {
                    wsl.setSocialProfile(object);
                    DBManager.getInstance().persist(wsl);
                }
                //sync the wishlists of the social profile with the server
                RESTClientManager.getInstance().performRequest(MainActivity.this, RESTClientInterface.RESTAction.SYNC_WISHLIST.name(), RESTClientInterface.RESTAction.SYNC_WISHLIST, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Fragment frag = getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_SETTINGS);
            if (frag != null) {
                ((SettingsFragment) frag).refreshContent();
            } else {
                Log.e(this, "Fragement map non trovato");
            }
        }
    };


    public boolean isSocialAuthenticated() {
        // This answers false when no type is stored. Otherwise the social manager decides for that
        // type.
        boolean returnValue = false;
        String lastSocialType = PrefManager.getInstance().getLastUserSocialType();
        if (lastSocialType != null) {
            returnValue = socialManager.isLoggedIn(SocialProfile.SocialType.fromString(lastSocialType));
        }
        return returnValue;
    }


    /**
     * Alla gestione del pannello myfvg in base al contentMode
     *
     * @param show
     */
    public void showMyFVGPanel(boolean show, BaseContent baseContentFrom) {
        // The keyboard is hidden first so it does not cover the panel.
        hideKeyboard();
        //lancio fragment myfvgMainFragment
        if (show) {
            // With accessibility on, the opening is announced and the detail arrows are hidden.
            if (DeviceManager.isAccessibilityEnabled(this)) {
                DeviceManager.announceForAccessibility(
                        getRootView(), getResources().getText(R.string.accessibility_myfvg_panel_opened)
                );
                overlayArrowForward.setVisibility(View.GONE);
                overlayArrowBack.setVisibility(View.GONE);
            }
            Bundle param = new Bundle();
            // The source content, which may be null, reaches MyFVGMainFragment under its key.
            param.putParcelable("MyFVGMainFragment.key.baseContentFrom", baseContentFrom);
            loadFragmentPanelOrMain(TAG_FRAGMENT_MYFVG, param);

        } else {
            closeFragmentPanelOrMain();
        }
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public void refreshMyFvg(BaseContent baseContent) {
        // A failed wishlist lookup is logged, and the content is then treated as not in a
        // wishlist.
        boolean isWishlistBaseContent = false;
        try {
            isWishlistBaseContent = DBManager.getInstance().isWishlistBaseContent(baseContent);
        } catch (Exception e) {
            Log.e(this, e);
        }

        if (isSmartphone) {
            // On smartphones the in-memory presenter copies are updated, so lists show the new
            // wishlist state. The wishlist id is copied in or cleared to match the database.
            if (baseContent.getType() == DBCostants.BASECONTENT_TYPE_HIGHLIGHT) {
                BaseContent bc;
                boolean found = false;
                // Highlights are looked for in the theme highlight list first. The home highlight
                // list is checked only when no match was found there.
                for (Iterator<BaseContent> iterator = getPresenter().getHighlightList().iterator(); iterator.hasNext(); ) {
                    bc = iterator.next();
                    if (bc.getId().equals(baseContent.getId())) {
                        if (isWishlistBaseContent && bc.getMyfvgWhishlistId() == null) {
                            bc.setMyfvgWhishlistId(baseContent.getMyfvgWhishlistId());
                        } else if (!isWishlistBaseContent && bc.getMyfvgWhishlistId() != null) {
                            bc.setMyfvgWhishlistId(null);
                        }
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    for (Iterator<BaseContent> iterator = getPresenter().getHomeHighlightList().iterator(); iterator.hasNext(); ) {
                        bc = iterator.next();
                        if (bc.getId().equals(baseContent.getId())) {
                            if (isWishlistBaseContent && bc.getMyfvgWhishlistId() == null) {
                                bc.setMyfvgWhishlistId(baseContent.getMyfvgWhishlistId());
                            } else if (!isWishlistBaseContent && bc.getMyfvgWhishlistId() != null) {
                                bc.setMyfvgWhishlistId(null);
                            }
                            break;
                        }
                    }
                }
            } else {
                BaseContent bc;
                // Other content types are looked for in the presenter's full list.
                for (Iterator<BaseContent> iterator = getPresenter().getAllBasecontentsListForList().iterator(); iterator.hasNext(); ) {
                    bc = iterator.next();
                    if (bc.getId().equals(baseContent.getId())) {
                        if (isWishlistBaseContent && bc.getMyfvgWhishlistId() == null) {
                            bc.setMyfvgWhishlistId(baseContent.getMyfvgWhishlistId());
                        } else if (!isWishlistBaseContent && bc.getMyfvgWhishlistId() != null) {
                            bc.setMyfvgWhishlistId(null);
                        }
                        break;
                    }
                }
            }
        } else { //tablet

            int sdk = android.os.Build.VERSION.SDK_INT;
            // On tablets the matching view is found by the tag "<baseContentId>_myfvg" inside the
            // content area.
            String tag = baseContent.getBaseContentId() + "_myfvg";
            List<View> images = BaseUIUtils.getViewsByTag(content, tag);
            // Only a single match is updated. No match or several matches are only logged.
            if (images.size() == 1) {
                if (isWishlistBaseContent) {
                    Log.i(this, "trovata view: set selected");
                    // Below SDK 16 setBackgroundDrawable is used, because setBackground exists
                    // only from API 16.
                    if (sdk < 16) {
                        images.get(0).setBackgroundDrawable(getResources().getDrawable(R.drawable.common_myfvg_selected));
                    } else {
                        images.get(0).setBackground(getResources().getDrawable(R.drawable.common_myfvg_selected));
                    }
                } else {
                    Log.i(this, "trovata view: set unSelected");
                    // An unselected icon takes the content's colour when one is set, and the
                    // default unselected drawable otherwise.
                    if (baseContent.getColor() != null) {
                        if (sdk < 16) {
                            images.get(0).setBackgroundDrawable(getResources().getDrawable(ThematismUtils.getDrawableMyFVG(baseContent.getColor(), this)));
                        } else {
                            images.get(0).setBackground(getResources().getDrawable(ThematismUtils.getDrawableMyFVG(baseContent.getColor(), this)));
                        }
                    } else {
                        if (sdk < 16) {
                            images.get(0).setBackgroundDrawable(getResources().getDrawable(R.drawable.common_myfvg_unselected));
                        } else {
                            images.get(0).setBackground(getResources().getDrawable(R.drawable.common_myfvg_unselected));
                        }
                    }
                }
            } else if (images.size() == 0) {
                Log.i(this, "nessuna view trovata con tag: " + tag);
            } else {
                Log.i(this, "trovate " + images.size() + " view con tag: " + tag);
            }
        }

    }


    public void showKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager)
                this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Both keyboard calls use the root view's application window token.
        inputMethodManager.showSoftInputFromInputMethod(
                getRootView().getApplicationWindowToken(), 0);
    }

    public void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager)
                this.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                getRootView().getApplicationWindowToken(), 0);
    }

    public void manageChangeType(Theme theme, ContentMode mode) {
        // A theme that allows changing type shows the other mode's button, and smartphones also
        // show the current one. Otherwise the button of the type the theme does not use becomes
        // INVISIBLE.
        if (theme.isAllowChangeType()) {
            if (ContentMode.LIST == mode) {
                showOverlayBox(OverlayType.MODE_MAP, true);
                if (isSmartphone) {
                    showOverlayBox(OverlayType.MODE_LIST, true);
                }
            } else if (ContentMode.MAP == mode) {
                showOverlayBox(OverlayType.MODE_LIST, true);
                if (isSmartphone) {
                    showOverlayBox(OverlayType.MODE_MAP, true);
                }
            } else {
                showOverlayBox(OverlayType.MODE_LIST, true);
                showOverlayBox(OverlayType.MODE_MAP, true);
            }
        } else {
            if (theme.isTypeList()) {
                overlayButtonMap.setVisibility(View.INVISIBLE);
            } else {
                overlayButtonList.setVisibility(View.INVISIBLE);
            }
        }
    }


    /********
     * TUTORIAL
     ********/

    public void showTutorial(boolean withAnimation) {
        // The tutorial fragment is added only once. The listener is set again each time so a
        // fragment restored by the framework also reports back.
        TutorialFragment fragment = (TutorialFragment) getSupportFragmentManager().findFragmentByTag(TAG_TUTORIAL_FRAGMENT);
        if (fragment == null) {
            Log.d(null, "load Fragment " + TAG_TUTORIAL_FRAGMENT);
            fragment = new TutorialFragment();
            fragment.setTutorialActionListener(this);
            getSupportFragmentManager().beginTransaction().add(R.id.tutorial_container, fragment, TAG_TUTORIAL_FRAGMENT).commit();
        }
        fragment.setTutorialActionListener(this);
        // The container is made visible before sliding in from the right.
        findViewById(R.id.tutorial_container).setVisibility(View.VISIBLE);
        AnimationManager.animContentInFromRight(findViewById(R.id.tutorial_container), null);
    }

    public void hideTutorial(boolean withAnimation) {
        final View view = findViewById(R.id.tutorial_container);
        // The container becomes GONE only after sliding out, but the fragment is removed at once.
        // Commit errors are caught and printed.
        AnimationManager.animContentOutToRight(view, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_TUTORIAL_FRAGMENT);
        if (fragment != null) {
            try {
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onCloseTutorialButtonClicked(View view) {
        // The close button always hides the tutorial with animation.
        hideTutorial(true);
    }


    //ZXING
    public static int SCAN_ACTIVITY_REQUEST_CODE = 12345;

    /**
     * returns if is installed app
     *
     * @param uri
     * @return
     */
    private boolean appinstalledOrNot(String uri) {
        // getPackageInfo throws NameNotFoundException for a missing package, which is what turns
        // into false.
        PackageManager packageManager = getPackageManager();
        boolean app_installed = false;
        try {
            packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    @Override
    public void onScanButtonTapped() {
        // With the scanner app present, a QR-code scan starts with SCAN_ACTIVITY_REQUEST_CODE.
        // Without it, the store page for the app opens. Any exception is logged.
        try {
            boolean installed = appinstalledOrNot("com.google.zxing.client.android");
            if (installed) {
                Intent intent = new Intent("com.google.zxing.client.android.SCAN");
                intent.putExtra("com.google.zxing.client.android.SCAN.SCAN_MODE", "QR_CODE_MODE");
                startActivityForResult(intent, SCAN_ACTIVITY_REQUEST_CODE);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=com.google.zxing.client.android"));
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            android.util.Log.e("", "Exception: " + e.getLocalizedMessage());
        }
    }

    private boolean isOverlayheaderLeftChanhethemeScrollviewVisible() {
        // The view counts as visible when both screen coordinates are non-negative. After
        // showHighlight moves it 5000 px left, x is negative and the answer is false.
        int[] top = new int[2];
        overlayheaderLeftChanhethemeScrollview.getLocationOnScreen(top);
        Log.d(this, "top= " + Arrays.toString(top));
        if (top[1] >= 0 && top[0] >= 0) {
            return true;
        }
        return false;
    }

}
