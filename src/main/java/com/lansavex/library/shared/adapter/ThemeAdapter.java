/*
 * Fills a list view with one row per theme, building each row's look and tap behaviour from the
 * adapter's fixed typology. getView picks a layout per typology and caches the row's child views
 * in a ViewHolder kept as the view tag. It then sets the texts, accessibility descriptions,
 * gradient colour and image. Large rows with a video fade in their buttons on an overlay tap,
 * unless accessibility shows them at once; other large rows and small rows select the theme on
 * tap. Selection casts the context to MainActivity, so the adapter must be built with that
 * activity as its context.
 */
package com.lansavex.library.shared.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telterel.app.utils.BaseUIUtils;
import com.lansavex.library.home.VideoActivity;
import com.lansavex.library.model.database.bo.Theme;
import com.lansavex.library.navigation.MainActivity;
import com.lansavex.library.utils.DeviceManager;
import com.lansavex.library.utils.ImagesManager;
import com.lansavex.library.utils.ThematismUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import it.fvg.turismo.fvglive.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The Class ThemeAdapter.
 */
public class ThemeAdapter extends BaseAdapter {


    /* Typology di partenza */
    public enum ThemeAdapterTypology {
        /**
         * Fixed for the adapter's lifetime; it chooses the row layout, the image width, the
         * gradient opacity and which tap behaviour getView sets up.
         */
        small, large, single, singleSmartphone
    }

    /**
     * Holds the views found in one inflated row so a recycled row skips the findViewById lookups;
     * a field is null when the chosen layout lacks that view, which is why the gradient and image
     * are checked before use.
     */
    public static class ViewHolder {
        public View themeOverlay;
        public ImageView themeOverlayImage;
        public View themeOverlayGradient;
        public View themeOverlayButtons;
        public Button themeOverlayVideo;
        public Button themeOverlayEntry;
        public View themeTitleContainer;
        public TextView themeTitleText;
    }


    /**
     * The list
     **/
    private final List<Theme> list;

    /**
     * The context.
     **/
    private final Context context;
    /* Typology di partenza */
    private final ThemeAdapterTypology typology;
    /**
     * The m inflater.
     */
    private final LayoutInflater mInflater;


    /**
     * Instantiates a new theme adapter.
     *
     * @param list     the list
     * @param context  the context
     * @param typology the typology
     */
    public ThemeAdapter(List<Theme> list, Context context, ThemeAdapterTypology typology) {
        // Controllo per gestire lista nulla
        if (list == null) {
            // A null list becomes an empty one, so getCount returns 0 and no other method needs a
            // null check.
            this.list = new ArrayList<Theme>();
        } else {
            // The caller's list is kept by reference, not copied, so later changes to it show up
            // when the list view next asks for rows.
            this.list = list;
        }
        this.context = context;
        this.typology = typology;
        // Needs a context that supplies the layout inflater service; the one inflater is reused
        // for every row.
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }


    /* (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return list.size();
    }


    /* (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Theme getItem(int position) {
        // A position outside 0 to getCount()-1 throws from the list's get.
        return list.get(position);
    }


    /* (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not follow a theme when the list order changes.
        return position;
    }


    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        final boolean isLandscape;
        final boolean isTablet7inch;
        final boolean hideLogo;


        // ============================= INITIALIZATION =============================
        isLandscape = BaseUIUtils.isOrientationLandscape(context);
        // A screen layout reported as LARGE is treated as a 7-inch tablet.
        isTablet7inch = BaseUIUtils.getDeviceScreenLayout(context).equals(BaseUIUtils.DeviceScreenLayout.LARGE);

        // hideLogo decides whether the title fades out while the buttons show: true for a 7-inch
        // tablet in landscape and for any smartphone, false otherwise; a 7-inch tablet in
        // portrait, for example, falls through to the smartphone test and keeps its title if that
        // test is false.
        if (isTablet7inch && isLandscape) {

            // 7"-tablet in landscape-mode
            hideLogo = true;

        } else if (BaseUIUtils.isSmartphone(context)) {

            // ALL smartphones
            hideLogo = true;

        } else {

            // all other devices and orientations
            hideLogo = false;

        }

        final Theme theme = list.get(position);

        ViewHolder holder;

        // ============================= INITIALIZATION =============================
        if (convertView == null) {

            // Inizializzo le view principali
            if (typology.equals(ThemeAdapterTypology.large)) {
                // Only a new row is inflated; since the typology never changes, a recycled row
                // always came from this same layout branch.
                convertView = mInflater.inflate(R.layout.adapter_theme, parent, false);
            } else if (typology.equals(ThemeAdapterTypology.singleSmartphone)) {
                convertView = mInflater.inflate(R.layout.adapter_theme_smartphone, parent, false);
            } else if (typology.equals(ThemeAdapterTypology.single)) {
                convertView = mInflater.inflate(R.layout.adapter_theme_small_single, parent, false);
            } else {
                // The one typology left after the three tests above is small.
                convertView = mInflater.inflate(R.layout.adapter_theme_small, parent, false);
            }

            holder = new ViewHolder();
            holder.themeOverlay = convertView.findViewById(R.id.home_theme_overlay);
            holder.themeOverlayImage = (ImageView) convertView.findViewById(R.id.home_theme_overlay_image);
            holder.themeOverlayGradient = convertView.findViewById(R.id.home_theme_overlay_gradient);
            holder.themeOverlayButtons = convertView.findViewById(R.id.home_theme_overlay_buttons);
            holder.themeOverlayVideo = (Button) convertView.findViewById(R.id.home_theme_overlay_video);
            holder.themeOverlayEntry = (Button) convertView.findViewById(R.id.home_theme_overlay_enter);
            holder.themeTitleContainer = convertView.findViewById(R.id.itt_textrotated_container);
            holder.themeTitleText = (TextView) convertView.findViewById(R.id.itt_textrotated_text);

            // Storing the holder as the tag lets the else branch recover it for recycled rows.
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Copied into final locals so the anonymous listeners below can capture them; each
        // listener is bound to this row's views and this position's theme.
        final View themeOverlay = holder.themeOverlay;
        final View layout = holder.themeOverlayButtons;
        final Button buttonVideo = holder.themeOverlayVideo;
        final Button buttonEntry = holder.themeOverlayEntry;
        final View themeTitleContainer = holder.themeTitleContainer;
        final View themeOverlayGradient = holder.themeOverlayGradient;
        final ImageView themeImage = holder.themeOverlayImage;

        // set content description button video
        String videoDescription = context.getResources().getText(R.string.content_description_showvideo) + " " + theme.getName();
        buttonVideo.setContentDescription(videoDescription);

        // set content description button enter
        String enterThemeDescription = context.getResources().getText(R.string.content_description_entertheme) + " " + theme.getName();
        buttonEntry.setContentDescription(enterThemeDescription);

        // Cleared first so a recycled row does not keep the previous theme's picture; it stays
        // empty when the theme has no image URL or the typology is single or singleSmartphone.
        themeImage.setImageDrawable(null);

        // Calcolo una dimensione univoca per le immagini
        int imageWidth;
        // Large
        if (typology.equals(ThemeAdapterTypology.large)) {
            // Large rows use the large width and every other typology the small one; getDimension
            // returns pixels and the cast truncates, so 240.7 becomes 240. Only large and small
            // rows load an image with it.
            imageWidth = (int) context.getResources().getDimension(R.dimen.basecontentwidget_tooltip_width_large);
        } else {
            // Small
            imageWidth = (int) context.getResources().getDimension(R.dimen.basecontentwidget_tooltip_width_small);
        }


        // Gradiente
        if (themeOverlayGradient != null) {

            // Set the color
            themeOverlayGradient.setBackgroundResource(ThematismUtils.getDrawable(theme.getColor(), context));

            // Single rows get an 80% opaque gradient, all other typologies 50%.
            if (typology.equals(ThemeAdapterTypology.single)) {
                // Gradiente leggermente più opaco per single theme editoria
                ViewHelper.setAlpha(themeOverlayGradient, 0.8f);
            } else {
                ViewHelper.setAlpha(themeOverlayGradient, 0.5f);
            }
        }

        // set the title
        if (theme.getName() != null) {
            // Upper-cased with the device's default locale; a null name clears the text so a
            // recycled row does not show the old title.
            holder.themeTitleText.setText(theme.getName().toUpperCase());
        } else {
            holder.themeTitleText.setText("");
        }


        // ============================= INITIALIZATION - Large =============================
        if (typology.equals(ThemeAdapterTypology.large)) {


            if (themeImage != null && theme.getImageUrl() != null) {
                ImagesManager.setImages(themeImage, theme.getImageUrl(), context, imageWidth);
            }

            // buttons/container video
            if (theme.getVideoUrl() != null && !theme.getVideoUrl().trim().isEmpty()) {
                // Shown only for a video URL that is non-blank after trimming, so a URL of spaces
                // counts as none.
                buttonVideo.setVisibility(View.VISIBLE);

            } else {
                buttonVideo.setVisibility(View.GONE);
            }

            // set the buttons container
            // with accessibility has no sense to have buttons inside the theme overlay container
            if (DeviceManager.isAccessibilityEnabled(context)) {

                // ----------------------- Container overlay -----------------------

                // set content description container
                String description = context.getResources().getText(R.string.content_description_theme) + " " + theme.getName();
                // With accessibility on, the overlay gets its own spoken description, both buttons
                // stay focusable so each acts directly, and this branch sets no overlay tap
                // listener.
                themeOverlay.setContentDescription(description);


                // ----------------------- Buttons -----------------------

                // set touchable the buttons if accessibility enabled
                buttonVideo.setFocusable(true);
                buttonEntry.setFocusable(true);

                // remove gradient background to buttons if accessibility is enabled
                buttonVideo.setBackgroundColor(context.getResources().getColor(R.color.fvg_common_background_black_alpha));
                buttonEntry.setBackgroundColor(context.getResources().getColor(R.color.fvg_common_background_black_alpha));

            } else if (theme.getVideoUrl() != null && !theme.getVideoUrl().trim().isEmpty()) {

                // ----------------------- Container overlay -----------------------

                layout.setVisibility(View.VISIBLE);
                // A zero-length animation sets the container's alpha to 0 at once, so it is
                // visible but transparent until the fade-in; this also resets a recycled row left
                // shown or mid-fade.
                ObjectAnimator.ofFloat(layout, "alpha", 1f, 0f).setDuration(0).start();

                // set not touchable the buttons if not accessibility enabled
                buttonVideo.setFocusable(false);
                // While not focusable, a tap on either button is passed to the overlay (see the
                // button listeners below), so hidden buttons can only start the reveal.
                buttonEntry.setFocusable(false);

                final boolean hideTitle = hideLogo;

                // ------------------------------------------------------------
                // ============================= OVEREVENT CLICK View main =============================
                // ------------------------------------------------------------

                // se è una tipologia large

                themeOverlay.setOnClickListener(new View.OnClickListener() {


                    // ----------------- LISTENER -----------------

                    boolean animationInAction = false;

                    // A new listener with its own flag is made on every getView, so a recycled row
                    // starts unlocked; accessibility is checked again because it can be turned on
                    // after the row was bound.
                    @Override
                    public void onClick(View v) {

                        if (!animationInAction && !DeviceManager.isAccessibilityEnabled(context)) {
                            animationInAction = true;

                            ObjectAnimator apparizione = ObjectAnimator.ofFloat(layout, "alpha", 0f, 1f);

                            // animation listener
                            apparizione.addListener(new Animator.AnimatorListener() {

                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // set touchable the buttons
                                    buttonVideo.setFocusable(true);
                                    buttonEntry.setFocusable(true);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }
                            });

                            // From a tap at 0 ms, the buttons fade in over 900 ms and become
                            // focusable at its end; the timer fires at 3500 ms and starts a 600 ms
                            // fade-out, and only its end near 4100 ms clears animationInAction, so
                            // taps in that whole span are ignored.
                            apparizione.setDuration(900).start();

                            // ----------------- TITLE -----------------
                            if (hideTitle) {
                                // The title fades out over 600 ms while the buttons appear and
                                // fades back in over 900 ms when they hide.
                                ObjectAnimator dissolvenzatitle = ObjectAnimator.ofFloat(themeTitleContainer, "alpha", 1f, 0f);
                                dissolvenzatitle.setDuration(600).start();
                            }

                            // ----------------- TIMER -----------------
                            CountDownTimer timer = new CountDownTimer(3500, 1000) {

                                // Only onFinish does work; the 1000 ms ticks are empty.
                                public void onTick(long millisUntilFinished) {
                                }

                                public void onFinish() {
                                    ObjectAnimator dissolvenza = ObjectAnimator.ofFloat(layout, "alpha", 1f, 0f);

                                    // animation listener
                                    dissolvenza.addListener(new Animator.AnimatorListener() {

                                        @Override
                                        public void onAnimationStart(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            // Only the end of the fade-out re-arms the overlay;
                                            // onAnimationCancel leaves the flag set.
                                            animationInAction = false;
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animation) {

                                        }
                                    });

                                    dissolvenza.setDuration(600).start();
                                    if (hideTitle) {
                                        ObjectAnimator apparizione = ObjectAnimator.ofFloat(themeTitleContainer, "alpha", 0f, 1f);
                                        apparizione.setDuration(900).start();
                                    }
                                    // set not touchable the buttons
                                    buttonVideo.setFocusable(false);
                                    // The buttons lose focusability as soon as the fade-out
                                    // starts, so taps during it go to the overlay, where the
                                    // still-set flag ignores them.
                                    buttonEntry.setFocusable(false);
                                }
                            };
                            timer.start();
                        }

                    }
                });
            } else {

                // Without a video the button container is hidden but keeps its space, and a tap
                // anywhere on the overlay selects the theme directly.
                layout.setVisibility(View.INVISIBLE);

                themeOverlay.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // ritorno alla home con il tema indicato
                        ((MainActivity) context).setThemeChoice(theme, false, false, new Animator.AnimatorListener() {

                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }

                            // Once the selection animation ends, the first matching test wins:
                            // HIGLIGHTS on a smartphone, LIST when accessibility is on or the
                            // theme is a list type, MAP otherwise.
                            @Override
                            public void onAnimationEnd(Animator animation) {

                                // evidentemente smartphone e accessibilità
                                if (((MainActivity) context).isSmartphone) {
                                    ((MainActivity) context).setContentMode(MainActivity.ContentMode.HIGLIGHTS, null);
                                } else if (DeviceManager.isAccessibilityEnabled(context) || theme.isTypeList()) {
                                    ((MainActivity) context).setContentMode(MainActivity.ContentMode.LIST, null);
                                } else {
                                    ((MainActivity) context).setContentMode(MainActivity.ContentMode.MAP, null);
                                }

                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }
                        });
                    }
                });
            }


            // ------------------------------------------------------------
            // ============================= OVEREVENT CLICK Video button =============================
            // ------------------------------------------------------------

            buttonVideo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // qualora il bottone non sia touchable, allora premi il bottone seleziona il tema
                    if (!v.isFocusable()) {
                        // A button that is not focusable is treated as not yet revealed, so the
                        // tap runs the overlay's own listener instead.
                        themeOverlay.performClick();
                    } else {
                        Intent intent = new Intent(context, VideoActivity.class);
                        // The theme's video URL goes to VideoActivity under the "ex_vp" extra.
                        intent.putExtra("ex_vp", theme.getVideoUrl());
                        context.startActivity(intent);
                    }

                }
            });


            // ------------------------------------------------------------
            // ============================= OVEREVENT CLICK Enter theme button =============================
            // ------------------------------------------------------------

            buttonEntry.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // qualora il bottone non sia touchable, allora premi il bottone seleziona il tema
                    if (!v.isFocusable() && !DeviceManager.isAccessibilityEnabled(context)) {
                        // Unlike the video button, the entry button always selects the theme when
                        // accessibility is on, even if it is not focusable.
                        themeOverlay.performClick();
                    } else {
                        // ritorno alla home con il tema indicato
                        ((MainActivity) context).setThemeChoice(theme, false, false, new Animator.AnimatorListener() {

                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {

                                // evidentemente smartphone e accessibilità
                                if (((MainActivity) context).isSmartphone) {
                                    ((MainActivity) context).setContentMode(MainActivity.ContentMode.HIGLIGHTS, null);
                                } else if (DeviceManager.isAccessibilityEnabled(context) || theme.isTypeList()) {
                                    ((MainActivity) context).setContentMode(MainActivity.ContentMode.LIST, null);
                                } else {
                                    ((MainActivity) context).setContentMode(MainActivity.ContentMode.MAP, null);
                                }

                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }
                        });
                    }
                }
            });

            // Labels are upper-cased with the Italian locale whatever the device language.
            buttonVideo.setText(context.getText(R.string.home_theme_btn_play_video).toString().toUpperCase(Locale.ITALIAN));
            buttonEntry.setText(context.getText(R.string.home_theme_btn_enter).toString().toUpperCase(Locale.ITALIAN));


            // ============================= INITIALIZATION - Small =============================
        } else if (typology.equals(ThemeAdapterTypology.small)) {

            // Small rows select the theme on tap, passing true as the second argument where large
            // rows pass false.
            themeOverlay.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // ritorno alla home con il tema indicato
                    ((MainActivity) context).setThemeChoice(theme, true, false, new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {

                            // A theme that allows a change of type only refreshes the content; any
                            // other theme gets the same mode choice as large rows.
                            if (theme.isAllowChangeType()) {
                                // Refresh manuale del contenuto
                                ((MainActivity) context).refreshContent(false, null);
                            } else {
                                // evidentemente smartphone e accessibilità
                                if (((MainActivity) context).isSmartphone) {
                                    ((MainActivity) context).setContentMode(MainActivity.ContentMode.HIGLIGHTS, null);
                                } else if (DeviceManager.isAccessibilityEnabled(context) || theme.isTypeList()) {
                                    ((MainActivity) context).setContentMode(MainActivity.ContentMode.LIST, null);
                                } else {
                                    ((MainActivity) context).setContentMode(MainActivity.ContentMode.MAP, null);
                                }
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }
                    });

                }
            });

            // Same image loading as large rows, with the small width.
            if (themeImage != null && theme.getImageUrl() != null) {
                ImagesManager.setImages(themeImage, theme.getImageUrl(), context, imageWidth);
            }
        } else {

            // Single typologies: nothing else to set up

        }


        // Single and singleSmartphone rows come back with texts, gradient and descriptions only,
        // and no tap handling.
        return convertView;
    }
}
