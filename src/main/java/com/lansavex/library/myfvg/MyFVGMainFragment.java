/*
 * Hosts the MyFVG panel by swapping one child fragment at a time into a single container: the
 * wishlist list, the wishlist details or the dates chooser. It keeps the header title, back arrow
 * and footer buttons in step with whichever child is shown. The activeWishlist and
 * activeBaseContent fields are shared state that loadFragment(String) passes on as parcelable
 * arguments, so they must be set before the details or dates tags are loaded. Add, clone and
 * delete, and removing a base content, persist through DBManager and then request a SYNC_WISHLIST
 * REST call. Share writes the wishlist to a JSON attachment and opens a mail chooser. onResume
 * shows the list the first time, and back steps from dates to details to list.
 */
package com.lansavex.library.myfvg;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ShareCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telterel.app.BaseFragment;
import com.telterel.app.BaseManager;
import com.telterel.app.utils.Log;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lansavex.library.model.database.DBManager;
import com.lansavex.library.model.database.bo.BaseContent;
import com.lansavex.library.model.database.bo.SocialProfile;
import com.lansavex.library.model.database.bo.Wishlist;
import com.lansavex.library.model.network.RESTClientInterface;
import com.lansavex.library.model.network.RESTClientManager;
import com.lansavex.library.navigation.MainActivity;
import com.lansavex.library.utils.PrefManager;
import com.lansavex.library.utils.SocialManager;
import com.lansavex.library.utils.WishListUtils;

import font.SDFTextView;

import it.fvg.turismo.fvglive.R;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * The fragment for the MyFVG Panel which handles the juggling among different
 * fragments
 */
public class MyFVGMainFragment extends BaseFragment {

    /**
     * Enter animation for child swaps. Passing 0 as the exit animation means the outgoing child
     * leaves without an animation.
     */
    private static final int ANIMATION_ENTER_FRAGMENT = android.R.anim.fade_in;
    private static final int ANIMATION_EXIT_FRAGMENT = 0;

    /**
     * Bundle keys for parcelable values. The first two are written by loadFragment(String) for the
     * details and dates children, and BASECONTENT_FROM is read from this fragment's own arguments
     * and by chooseWishlistAction.
     */
    public static final String ARGUMENTS_KEY_ACTIVE_WISHLIST = "MyFVGMainFragment.key.activeWishlist";
    public static final String ARGUMENTS_KEY_ACTIVE_BASECONTENT = "MyFVGMainFragment.key.activeBaseContent";
    public static final String ARGUMENTS_KEY_BASECONTENT_FROM = "MyFVGMainFragment.key.baseContentFrom";

    /**
     * Child currently in CONTENT_FRAGMENT_ID. It is null until onResume first loads the list, and
     * removeFragment sets it back to null. onBackPressed, onResume and the add/clone list
     * notifications branch on its type.
     */
    private BaseFragment activeChildFragment;
    /**
     * Wishlist the details and dates children work on. Share, clone and delete read it, and
     * loading the details tag dereferences it, so it must be non-null before those calls.
     */
    private Wishlist activeWishlist;
    private BaseContent activeBaseContent;
    /**
     * Content the user came from when the panel was opened, taken from the arguments or from
     * chooseWishlistAction; hasBaseContentFrom tests it.
     */
    private BaseContent baseContentFrom;

    // Header
    private ImageView closeButton;
    private ImageView backButton;
    private SDFTextView headerDescription;
    // Footer
    private LinearLayout shareButton;
    private LinearLayout cloneButton;
    private LinearLayout addButton;
    private LinearLayout deleteButton;

    /**
     * Footer layouts accepted by changeFooter; only loadFragment(String) chooses among them.
     */
    private static final String TAG_FOOTER_WISHLIST_ACTIONS = "FOOTER_WISHLIST_ACTIONS";
    private static final String TAG_FOOTER_WISHLIST_DETAILS_ACTION = "FOOTER_WISHLIST_DETAILS_ACTIONS";
    private static final String TAG_FOOTER_WISHLIST_DATES_ACTION = "FOOTER_WISHLIST_DATES_ACTIONS";

    /**
     * Child tags accepted by loadFragment(String). The same string becomes the transaction tag
     * that onResume and onActivityResult later pass to findFragmentByTag.
     */
    public static final String TAG_FRAGMENT_WISHLIST = "FRAGMENT_WISHLIST";
    public static final String TAG_FRAGMENT_WISHLIST_DETAILS = "FRAGMENT_WISHLIST_DETAILS";
    public static final String TAG_FRAGMENT_WISHLIST_DATES_CHOOSER = "FRAGMENT_WISHLIST_DATES_CHOOSER";

    private static final int CONTENT_FRAGMENT_ID = R.id.myfg_main_content;

    public MyFVGMainFragment() {
    }

    /**
     * Static, so every instance of this fragment shares it for the life of the process.
     * addNewWishlist formats the default title with it and then increments it, even when the later
     * persist fails. For example, the first call yields title number 1 and leaves 2 for the next.
     */
    private static int newWishlistCounter = 1;

    /**
     * No manager is created for this fragment; the methods below call the DBManager and
     * RESTClientManager singletons directly.
     */
    @Override
    public BaseManager onCreateManager() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_myfvg_main, container,
                false);
        // Only the origin content is read from the arguments here; the active wishlist and base
        // content are not taken from them.
        Bundle params = getArguments();
        if (params != null) {
            if (params.containsKey(ARGUMENTS_KEY_BASECONTENT_FROM)) {
                baseContentFrom = params.getParcelable(ARGUMENTS_KEY_BASECONTENT_FROM);
            }
        }
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initUI relies on getView(), which returns the inflated layout only after onCreateView
        // has returned, so it runs here.
        initUI();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume no child exists, so the list is shown. Later resumes re-resolve the
        // field through its tag, so it refers to the instance the child FragmentManager currently
        // holds.
        if (this.activeChildFragment == null)
            loadFragment(TAG_FRAGMENT_WISHLIST);
        else {
            this.activeChildFragment = (BaseFragment) this.getChildFragmentManager().findFragmentByTag(activeChildFragment.getTag());
            Log.d(this, "Content fragment in myFVG ---------> " + activeChildFragment);
        }
    }

    /**
     * Handle the init of the panel's elements
     */
    private void initUI() {
        // Header and footer views are cached once here. changeFooter, showBackButton and the
        // header setters use them; only the header setters guard against null.
        closeButton = (ImageView) getView().findViewById(
                R.id.myfvg_header_close_icon);
        backButton = (ImageView) getView().findViewById(
                R.id.myfvg_header_back_icon);
        headerDescription = (SDFTextView) getView().findViewById(
                R.id.myfvg_header_description);
        shareButton = (LinearLayout) getView().findViewById(R.id.ipf_share_icon);
        cloneButton = (LinearLayout) getView().findViewById(R.id.ipf_clone_icon);
        addButton = (LinearLayout) getView().findViewById(R.id.ipf_add_icon);
        deleteButton = (LinearLayout) getView().findViewById(R.id.ipf_delete_icon);


        // Close hides the whole panel through the host activity, which must be a MainActivity for
        // this cast to hold.
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).showMyFVGPanel(false, null);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Share builds an HTML mail body, writes the active wishlist as JSON into an attachment
        // file and opens a mail chooser. With no active wishlist the click does nothing.
        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (activeWishlist != null) {
                    Intent emailIntent;
                    String[] recipients = {"share1@mail.example", "share2@mail.example"};
                    String subject = MyFVGMainFragment.this
                            .getString(R.string.myfvg_wishlist_shared_mail_title);
                    StringBuilder htmlText = new StringBuilder();

                    htmlText.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">");
                    htmlText.append("<html xmlns=\"http://www.w3.org/1999/xhtml\">");
                    htmlText.append("<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" /></head>");
                    htmlText.append("<body>");
                    htmlText.append("<meta http-equiv=\"REFRESH\" content=\"0; URL=market://details?id=package_name\" />");
                    // text
                    htmlText.append("Ciao,<br/>");
                    htmlText.append(MyFVGMainFragment.this.getString(R.string.myfvg_wishlist_shared_mail_text));
                    htmlText.append("<br/>");
                    // The title and description paragraph is added only when both the title and
                    // the description are non-empty; otherwise the body goes straight on to the
                    // author line.
                    if (activeWishlist.getTitle() != null && activeWishlist.getTitle().length() > 0 &&
                            activeWishlist.getDescription() != null && activeWishlist.getDescription().length() > 0) {
                        htmlText.append("<br/><br/>");
                        if (activeWishlist.getTitle() != null && activeWishlist.getTitle().length() > 0) {
                            htmlText.append(activeWishlist.getTitle()).append(": ");
                        }
                        htmlText.append(activeWishlist.getDescription());
                        htmlText.append("<br/>");
                    }
                    htmlText.append("<div> ")
                            .append(MyFVGMainFragment.this.getString(R.string.myfvg_wishlist_shared_mail_text_of))
                            .append(" ");
                    // The author shown is the name of the wishlist's social profile, or an empty
                    // string when it has no profile.
                    htmlText.append(activeWishlist.getSocialProfile() != null
                            ? activeWishlist.getSocialProfile().getName() : "").append("</div>");
                    htmlText.append("<br/><br/>");
                    htmlText.append(MyFVGMainFragment.this.getString(R.string.myfvg_wishlist_shared_mail_text_download));
                    htmlText.append("<br/>");
                    htmlText.append("<p>- <a href=\"http://itunes.apple.com/app/id966886581\" target=\"itunes_store\">")
                            .append(MyFVGMainFragment.this.getString(R.string.myfvg_wishlist_shared_mail_link_ios))
                            .append("</a></p>");
                    htmlText.append("<p>- <a href=\"https://play.google.com/store/apps/details?id=it.fvg.turismo.fvglive\">")
                            .append(MyFVGMainFragment.this.getString(R.string.myfvg_wishlist_shared_mail_link_android))
                            .append("</a></p>");
                    htmlText.append("<p>- <a href=\"http://www.windowsphone.com/it-it/search?q=LIVE+EXPERIENCE+Friuli+Venezia+Giulia\">")
                            .append(MyFVGMainFragment.this.getString(R.string.myfvg_wishlist_shared_mail_link_windowsphone))
                            .append("</a></p>");
                    htmlText.append("<br/><br/>");
                    htmlText.append(MyFVGMainFragment.this.getString(R.string.myfvg_wishlist_shared_mail_text_login))
                            .append("<br/><br/>");
                    // The attachment name is passed as the format argument so the text tells the
                    // recipient which file to open; it has to match the file name used below.
                    htmlText.append(MyFVGMainFragment.this.getString(R.string.myfvg_wishlist_shared_mail_text_openattachment,
                            "condivisione.fvglive"));
                    htmlText.append("<br/>");

                    htmlText.append("</body></html>");

                    // JSON media
                    ObjectMapper mapper = new ObjectMapper();
                    // The attachment sits in a myfvg folder in app-private storage. mkdir simply
                    // returns false when the folder already exists, and each share overwrites the
                    // same file.
                    File dir = new File(MyFVGMainFragment.this.getContext().getFilesDir(), "myfvg");
                    dir.mkdir();
                    File file = new File(dir, "condivisione.fvglive");
                    // Jackson errors are only printed; the mail chooser still opens afterwards.
                    try {
                        mapper.writeValue(file, new WishlistShared(activeWishlist));
                    } catch (JsonGenerationException e) {
                        e.printStackTrace();
                    } catch (JsonMappingException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    boolean usebuilder = true;
                    if (usebuilder) {
                        // The builder sets a plain-text rendering produced by Html.fromHtml as
                        // well as the raw HTML, so a mail app can use either. The message/rfc822
                        // type targets mail clients.
                        ShareCompat.IntentBuilder intent = ShareCompat.IntentBuilder
                                .from(getActivity());
                        intent.addEmailTo(" ");
                        intent.setChooserTitle(R.string.myfvg_wishlist_popup_title);
                        intent.setSubject(subject);
                        intent.setType("message/rfc822");
                        intent.setText(Html.fromHtml(htmlText.toString()));
                        intent.setHtmlText(htmlText.toString());
                        // getUriForFile turns the private file into a content URI under the
                        // authority formed by the package name plus ".fileprovider", which lets
                        // the receiving app read the attachment.
                        Uri uri = MyFVGFileProvider.getUriForFile(MyFVGMainFragment.this.getContext(),
                                MyFVGMainFragment.this.getActivity().getPackageName() + ".fileprovider",
                                file);
                        intent.setStream(uri);
                        intent.startChooser();
                    } else {
                        emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.setType("text/plain");
                        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
                        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(htmlText.toString()));
                        emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(file));
                        startActivity(Intent.createChooser(emailIntent, getString(R.string.myfvg_wishlist_popup_title)));
                    }
                }

            }
        });
        // Clone, add and delete delegate to the public methods below, which also return success
        // values to other callers.
        cloneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cloneActiveWishlist();
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addNewWishlist();

            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteActiveWishlist();
            }
        });
    }

    /**
     * Back does nothing without a child. From details it returns to the list. From the calendars
     * child it first closes an open calendar, and only the next back press leaves the child. The
     * list child has no back target here.
     */
    public void onBackPressed() {
        if (this.activeChildFragment == null)
            return;
        if (activeChildFragment instanceof MyFVGWishlistDetailsFragment)
            loadFragment(TAG_FRAGMENT_WISHLIST);
        else if (activeChildFragment instanceof MyFVGCalendarsFragment) {
            if (((MyFVGCalendarsFragment) activeChildFragment)
                    .isCalendarVisible())
                ((MyFVGCalendarsFragment) activeChildFragment)
                        .showCalendar(false);
                // torna al dettaglio della wishlist
            else
                loadFragment(TAG_FRAGMENT_WISHLIST_DETAILS);
        }
    }

    /**
     * Handle the visualization of the panels arrowback
     */
    private void showBackButton(boolean show) {
        // GONE takes the arrow out of the layout instead of leaving an empty gap where it was.
        if (backButton != null) {
            if (show)
                backButton.setVisibility(View.VISIBLE);
            else
                backButton.setVisibility(View.GONE);
        }
    }

    /**
     * Handle the change between the common panel footer and its customizations
     */
    private void changeFooter(String target) {
        // The list footer offers only add, and the dates footer hides every button. The details
        // footer shows delete, plus share and clone only when a social login type is stored.
        // Without that login type they are not made visible, so after the list or dates footer
        // they stay GONE.
        if (target.equals(TAG_FOOTER_WISHLIST_ACTIONS)) {
            shareButton.setVisibility(View.GONE);
            cloneButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            addButton.setVisibility(View.VISIBLE);
        } else if (target.equals(TAG_FOOTER_WISHLIST_DETAILS_ACTION)) {
            // visibilita del bottone share abilitata solo se c'e' almeno un social manager
            if (PrefManager.getInstance().getLastUserSocialType() != null) {
                shareButton.setVisibility(View.VISIBLE);
                cloneButton.setVisibility(View.VISIBLE);
            }
            addButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.VISIBLE);
        } else if (target.equals(TAG_FOOTER_WISHLIST_DATES_ACTION)) {
            shareButton.setVisibility(View.GONE);
            cloneButton.setVisibility(View.GONE);
            addButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
        }
    }

    /**
     * Both header setters are no-ops until initUI has cached the header view.
     */
    public void changeHeaderTitle(String title) {
        if (this.headerDescription != null)
            headerDescription.setText(title);
    }

    public void changeHeaderContentDescription(String description) {
        if (this.headerDescription != null)
            headerDescription.setContentDescription(description);
    }

    public Wishlist getActiveWishlist() {
        return this.activeWishlist;
    }

    /**
     * loadFragment(String) reads this field for the details and dates tags, so it must be set
     * before either tag is loaded.
     */
    public void setActiveWishlist(Wishlist activeWishlist) {
        this.activeWishlist = activeWishlist;
    }

    public BaseContent getActiveBasecontent() {
        return this.activeBaseContent;
    }

    /**
     * The dates tag reads this field for its header title and arguments, so it must be set before
     * that tag is loaded.
     */
    public void setActiveBasecontent(BaseContent activeBasecontent) {
        this.activeBaseContent = activeBasecontent;
    }

    public BaseContent getBaseContentFrom() {
        return baseContentFrom;
    }

    public void setBaseContentFrom(BaseContent baseContent) {
        this.baseContentFrom = baseContent;
    }

    public boolean hasBaseContentFrom() {
        return this.baseContentFrom != null;
    }

    /**
     * Add a wishlist to the DB and if it is on the Wishlist Fragment point out the new entry
     */
    public Wishlist addNewWishlist() {
        // The title is formatted from the counter. For example, with the counter at 3 the title
        // embeds "3" and the counter becomes 4. The description template then embeds that title.
        String title = getString(R.string.myfvg_wishlist_title_empty, String.valueOf(newWishlistCounter));
        newWishlistCounter++;
        Wishlist newW = new Wishlist();
        // The id comes from WishListUtils, and flag 0 is set on the new record before it is
        // persisted.
        newW.setWishlistid(WishListUtils.getWishlistId(getContext()));
        newW.setTitle(title);
        newW.setFlag(0);
        newW.setDescription(getString(R.string.myfvg_wishlist_description_empty, title));
        // The profile is parsed from the last stored social login type and response. When parsing
        // yields null, the wishlist is saved without a profile.
        SocialProfile scpr =
                SocialManager.parseProfileResponse(SocialProfile.SocialType.fromString(PrefManager
                                .getInstance().getLastUserSocialType()),
                        PrefManager.getInstance()
                                .getLastSocialProfileResponse());
        if (scpr != null) {
            newW.setSocialProfile(scpr);
        }
        // The new wishlist is persisted first. Then the list child is notified, only if it is the
        // one showing, and a sync is requested. Any exception shows a generic error toast and
        // makes the method return null.
        try {
            DBManager.getInstance().persist(newW);
            if (activeChildFragment instanceof MyFVGWishlistFragment)
                ((MyFVGWishlistFragment) activeChildFragment).notifyDataSetChanged(newW);
            // Execute the sync wishlist on further info.
            RESTClientManager.getInstance().performRequest(getContext(),
                    RESTClientInterface.RESTAction.SYNC_WISHLIST.name(),
                    RESTClientInterface.RESTAction.SYNC_WISHLIST, null);
        } catch (Exception e) {
            Toast.makeText(this.getActivity(), getString(R.string.common_error),
                    Toast.LENGTH_SHORT).show();
            Log.e(this, e);
            newW = null;
        }
        return newW;
    }

    /**
     * Handle the deletion of the current activeWishlist. Will return by default to the Wishlist Fragment
     */
    public boolean deleteActiveWishlist() {
        // Each base content is first unlinked from the wishlist, and the activity is told to
        // refresh it. A failure in this loop returns false before the wishlist itself is touched,
        // but links already removed stay removed.
        List<BaseContent> listBasec;
        try {
            List<BaseContent> baseContent = DBManager.getInstance().getWishlistBaseContents(activeWishlist);
            try {
                listBasec = baseContent;
                for (BaseContent bc : listBasec) {
                    DBManager.getInstance().unassociateWishlistBaseContents(activeWishlist, bc);
                    ((MainActivity) this.getActivity()).refreshMyFvg(bc);
                }
            } catch (Exception e) {
                Log.e(this, e);
                Toast.makeText(this.getActivity(), getString(R.string.common_error), Toast.LENGTH_SHORT).show();
                return false;
            }
            // Rimuove la wishlist dal db
            this.activeWishlist.setFlag(2);
            // The record is updated through persist with flag 2 rather than deleted by this
            // method. The title is captured next, so the toast can still name the wishlist after
            // the field is cleared.
            DBManager.getInstance().persist(activeWishlist);
            String wishListTitle = activeWishlist.getTitle();
            // The active wishlist is cleared before returning to the list, so later share, clone
            // or delete calls see no active wishlist.
            this.setActiveWishlist(null);
            loadFragment(MyFVGMainFragment.TAG_FRAGMENT_WISHLIST);
            Toast.makeText(this.getActivity(), getString(R.string.myfvg_wishlist_deleted, wishListTitle),
                    Toast.LENGTH_SHORT).show();
            addButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    addNewWishlist();

                }
            });
            // The sync is requested only after the local update and the navigation have succeeded.
            // Exceptions from any step after the unlinking loop land in the outer catch and return
            // false.
            RESTClientManager.getInstance().performRequest(getContext(),
                    RESTClientInterface.RESTAction.SYNC_WISHLIST.name(),
                    RESTClientInterface.RESTAction.SYNC_WISHLIST, null);
            return true;
        } catch (Exception e1) {
            Log.e(this, e1);
            Toast.makeText(this.getActivity(), getString(R.string.common_error),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Handle the deletion of the current baseContent in a wishlist.
     */
    public boolean deleteActiveBaseContent() {
        // Both activeBaseContent and activeWishlist must be set. The toast text is built first
        // from both titles, so it is still available after the base content is cleared.
        boolean result = true;
        try {
            String toSay = activeBaseContent.getTitle() + " "
                    + getString(R.string.myfvg_deleted) + " "
                    + activeWishlist.getTitle();
            DBManager.getInstance().unassociateWishlistBaseContents(
                    activeWishlist, activeBaseContent);
            ((MainActivity) this.getActivity()).refreshMyFvg(activeBaseContent);
            setActiveBasecontent(null);
            // After unlinking, the wishlist is persisted with flag 0 and a sync is requested. The
            // success toast appears only when every step has succeeded.
            activeWishlist.setFlag(0);
            DBManager.getInstance().persist(activeWishlist);
            RESTClientManager.getInstance().performRequest(getContext(),
                    RESTClientInterface.RESTAction.SYNC_WISHLIST.name(),
                    RESTClientInterface.RESTAction.SYNC_WISHLIST, null);
            Toast.makeText(this.getActivity(), toSay,
                    Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e(this, e);
            Toast.makeText(this.getActivity(), getString(R.string.common_error),
                    Toast.LENGTH_SHORT).show();
            result = false;
        }
        return result;
    }

    /**
     * Create a copy of the actual activeWishlist
     */
    public boolean cloneActiveWishlist() {
        // The copy gets a fresh id from WishListUtils, and its title is formatted from the
        // copy-prefix template and the original title.
        Wishlist copyW = new Wishlist(activeWishlist, WishListUtils.getWishlistId(getContext()));
        copyW.setTitle(getString(R.string.myfvg_wishlist_title_copy_prefix,
                activeWishlist.getTitle()));
        copyW.setDescription(copyW.getDescription());
        boolean result = true;
        try {
            // The copy is persisted before its links are added, and then every base content of the
            // original is associated with it. If the list child is showing, it is told about the
            // copy before the list is reloaded.
            DBManager.getInstance().persist(copyW);
            List<BaseContent> baseContents = DBManager.getInstance()
                    .getWishlistBaseContents(activeWishlist);
            for (BaseContent bc : baseContents) {
                DBManager.getInstance().associateWishlistBaseContents(copyW, bc);
            }
            if (activeChildFragment instanceof MyFVGWishlistFragment)
                ((MyFVGWishlistFragment) activeChildFragment).notifyDataSetChanged(copyW);
            loadFragment(MyFVGMainFragment.TAG_FRAGMENT_WISHLIST);
            RESTClientManager.getInstance().performRequest(getContext(),
                    RESTClientInterface.RESTAction.SYNC_WISHLIST.name(),
                    RESTClientInterface.RESTAction.SYNC_WISHLIST, null);
        } catch (Exception e2) {
            Toast.makeText(this.getActivity(), getString(R.string.common_error),
                    Toast.LENGTH_SHORT).show();
            Log.e(this, e2);
            result = false;
        }
        return result;
    }

    /**
     * Method called for loading a new fragment inside the Panel referenced in
     * Activity Load the fragment passed as parameter
     */
    public void loadFragment(BaseFragment fragmentTo, String tag, Bundle params) {
        // Arguments are attached only when non-null, so the list child, for which
        // loadFragment(String) passes null, gets none.
        if (params != null)
            fragmentTo.setArguments(params);
        // add fragment
        FragmentTransaction ft = this.getChildFragmentManager()
                .beginTransaction();
        ft.setCustomAnimations(ANIMATION_ENTER_FRAGMENT,
                ANIMATION_EXIT_FRAGMENT);
        // replace swaps out whatever child is in the container. commit only schedules the
        // transaction, so activeChildFragment points at the new fragment before the transaction
        // has run. Committing after the state has been saved throws IllegalStateException.
        ft.replace(CONTENT_FRAGMENT_ID, fragmentTo, tag);
        ft.commit();
        activeChildFragment = fragmentTo;
    }

    /**
     * Load the fragment by looking for the right tag
     */
    public void loadFragment(String tag) {
        // Each known tag picks a new child, its arguments, the back-arrow state, the footer and
        // the header text. The details tag reads activeWishlist and the dates tag reads
        // activeBaseContent directly for their titles.
        BaseFragment fragmentTo = null;
        Bundle params = new Bundle();
        if (tag.equals(TAG_FRAGMENT_WISHLIST)) {

            fragmentTo = new MyFVGWishlistFragment();
            params = null;
            this.showBackButton(false);
            changeFooter(TAG_FOOTER_WISHLIST_ACTIONS);
            changeHeaderTitle(this.getString(R.string.myfvg_wishlist_title));
            changeHeaderContentDescription(this.getString(R.string.content_description_myfvg_title));
        } else if (tag.equals(TAG_FRAGMENT_WISHLIST_DETAILS)) {
            fragmentTo = new MyFVGWishlistDetailsFragment();
            params.putParcelable(ARGUMENTS_KEY_ACTIVE_WISHLIST, activeWishlist);
            this.showBackButton(true);
            changeFooter(TAG_FOOTER_WISHLIST_DETAILS_ACTION);
            changeHeaderTitle(activeWishlist.getTitle());
            changeHeaderContentDescription(activeWishlist.getTitle());
        } else if (tag.equals(TAG_FRAGMENT_WISHLIST_DATES_CHOOSER)) {
            fragmentTo = new MyFVGCalendarsFragment();
            params.putParcelable(ARGUMENTS_KEY_ACTIVE_WISHLIST, activeWishlist);
            params.putParcelable(ARGUMENTS_KEY_ACTIVE_BASECONTENT, activeBaseContent);
            this.showBackButton(true);
            changeFooter(TAG_FOOTER_WISHLIST_DATES_ACTION);
            changeHeaderTitle(activeBaseContent.getTitle());
            changeHeaderContentDescription(activeBaseContent.getTitle());
        }
        loadFragment(fragmentTo, tag, params);
    }

    /**
     * Removes the current child and clears the field, so the next onResume loads the list again.
     * Nothing happens when no child is shown.
     */
    public void removeFragment(String tag) {
        if (this.activeChildFragment != null) {
            FragmentTransaction ft = this.getChildFragmentManager()
                    .beginTransaction();
            ft.setCustomAnimations(ANIMATION_ENTER_FRAGMENT,
                    ANIMATION_EXIT_FRAGMENT);
            ft.remove(activeChildFragment).commit();
            activeChildFragment = null;
        }
    }

    /**
     * Store the base content passed in params, if any, and return to the wishlist page
     */
    public void chooseWishlistAction(Bundle params) {
        // Unlike onCreateView, this can update the origin content while the panel is already
        // showing. A bundle without the key keeps the previous value, and the list is shown in
        // either case.
        if (params != null) {
            if (params.containsKey(ARGUMENTS_KEY_BASECONTENT_FROM)) {
                baseContentFrom = params.getParcelable(ARGUMENTS_KEY_BASECONTENT_FROM);
            }
        }
        loadFragment(TAG_FRAGMENT_WISHLIST);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is forwarded only when the child FragmentManager still holds a fragment under
        // the active child's tag. That fragment is looked up again for the call.
        if (activeChildFragment != null && this.getChildFragmentManager().findFragmentByTag(activeChildFragment.getTag()) != null) {
            this.getChildFragmentManager().findFragmentByTag(activeChildFragment.getTag()).onActivityResult(requestCode, resultCode, data);
        }
    }
}
