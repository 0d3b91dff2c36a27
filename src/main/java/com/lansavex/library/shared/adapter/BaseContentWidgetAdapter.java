/*
 * Binds BaseContent items to one of five row layouts, chosen by a typology fixed at construction,
 * for Android list-style views. getView inflates or recycles a row and keeps its views in a
 * ViewHolder. It then calls setCommon for the parts all typologies share (texts, dated
 * description, icons, MyFVG, control bar, image) and adds click handling and accessibility
 * settings for the typology. Taps either start other activities or change MainActivity's content
 * mode with a Bundle holding the id and the Parcelable item. The click handlers cast the Context
 * to MainActivity, so the host must be one. getImageUrl writes the chosen URL and typology back
 * onto the item, so later binds of the same typology reuse it.
 */
package com.lansavex.library.shared.adapter;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.telterel.app.utils.BaseUIUtils;
import com.telterel.app.utils.Log;
import com.lansavex.library.gallery.GalleryActivity;
import com.lansavex.library.gallery.ImageActivity;
import com.lansavex.library.gallery.PromoturActivity;
import com.lansavex.library.home.VideoActivity;
import com.lansavex.library.hometheme.HomeThemeMapFragment;
import com.lansavex.library.model.database.DBCostants;
import com.lansavex.library.model.database.DBManager;
import com.lansavex.library.model.database.bo.BaseContent;
import com.lansavex.library.model.database.bo.BaseContentMedia;
import com.lansavex.library.model.database.bo.Theme;
import com.lansavex.library.navigation.MainActivity;
import com.lansavex.library.utils.CrashReportUtils;
import com.lansavex.library.utils.DeviceManager;
import com.lansavex.library.utils.ImagesManager;
import com.lansavex.library.utils.ResourcesManager;
import com.lansavex.library.utils.ThematismUtils;
import com.nineoldandroids.animation.Animator;

import it.fvg.turismo.fvglive.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xml.sax.XMLReader;

/**
 * Each instance renders a single typology, so every convertView handed back to getView was
 * inflated from the same layout and carries a matching ViewHolder tag.
 */
public class BaseContentWidgetAdapter extends BaseAdapter {

	/**
	 * La tipologia (tooltip, dettaglio) per la quale si deve visualizzare la preview del BaseContent (template)
	 */
	private final BaseContentWidgetTypology typology;

	/**
	 * L'elenco dei baseContent
	 */
	private List<BaseContent> listBaseContent;

	/**
	 * Il context dell'activty
	 */
	private final Context context;

	/**
	 * Il layout inflater per gestire le view
	 */
	private final LayoutInflater mInflater;

	/**
	 * La larghezza di ogni tooltip risulta variabile a seconda della tipologia
	 */
	private final int baseContentTooltipImageWidth;

	/**
	 * Il SimpleDateFormat singleton (in modo tale da non ricrearlo ogni volta)
	 */
	private final static SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");

	/**
	 * isTablet (true) or isSmartphone (false)
	 */
	private final boolean isTablet;

	/**
	 * is it a 7 inches tablet ?
	 */
	private final boolean is7inches;

	/**
	 * is it a portrait tablet ?
	 */
	private final boolean isPortrait;

	/**
	 * Cache dei margini di destra
	 */
	private final int marginRightTitle;
	/**
	 * Right padding in pixels for the short text on tablets in list and detail rows;
	 * marginRightTitle does the same for the title.
	 */
	private final int marginRightShort;

	/**
	 * The width of detail list icon
	 */
	private final int baseContentDetailIconWidth;

	/**
	 * Non creo continuamente la bitmap per ogni adapter, ma la faccio salvare privatamente
	 */
	private Bitmap placeholder;

	/**
	 * Indica se l'accessibilita' e' attiva o meno
	 */
	private final boolean isAccessibilityEnabled;

	/**
	 * Prepara le dimensioni e le risorse in base alla tipologia richiesta.
	 *
	 * @param listBaseContentParam
	 *            l'elenco dei baseContent (null equivale a un elenco vuoto)
	 * @param context
	 *            il context dell'activity
	 * @param typology
	 *            la tipologia di visualizzazione
	 */
	public BaseContentWidgetAdapter(final List<BaseContent> listBaseContentParam, final Context context, final BaseContentWidgetTypology typology) {
		super();

		// A null list is replaced by an empty one, so getCount returns 0 instead of failing on the
		// first layout pass.
		if (listBaseContentParam == null)
			this.listBaseContent = new ArrayList<BaseContent>();
		else
			this.listBaseContent = listBaseContentParam;

		this.context = context;
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.typology = typology;
		// Tooltip image width comes from a dimension per typology; getDimension returns pixels and
		// the cast truncates, so 120.6 becomes 120. The detail typology falls to the last branch
		// and gets width 0.
		if (typology.equals(BaseContentWidgetTypology.small)) {
			baseContentTooltipImageWidth = (int) context.getResources().getDimension(R.dimen.basecontentwidget_tooltip_width_small);
		}
		else if (typology.equals(BaseContentWidgetTypology.medium)) {
			baseContentTooltipImageWidth = (int) context.getResources().getDimension(R.dimen.basecontentwidget_tooltip_width_normal);
		}
		else if (typology.equals(BaseContentWidgetTypology.large)) {
			baseContentTooltipImageWidth = (int) context.getResources().getDimension(R.dimen.basecontentwidget_tooltip_width_large);
		}
		else if (typology.equals(BaseContentWidgetTypology.list)) {
			baseContentTooltipImageWidth = (int) context.getResources().getDimension(R.dimen.basecontentwidget_tooltip_width_list);
			// Only the list typology decodes a placeholder bitmap, sampled to the tooltip width
			// with -1 as the height argument; setImage hands it to AQuery as the preset image, and
			// for other typologies it stays null.
			placeholder = ImagesManager.decodeSampledBitmapFromResource(context.getResources(), R.drawable.common_placeholder, baseContentTooltipImageWidth, -1);
		}
		else
			baseContentTooltipImageWidth = 0;
		// Device traits are read only here, so an adapter reflects the orientation and size bucket
		// it was built with; setLinesAdTextSize relies on them for line limits.
		this.isTablet = BaseUIUtils.isTablet(context);
		// is7inches is true only for the LARGE screen-layout bucket; setLinesAdTextSize treats a
		// portrait tablet of that bucket like a phone.
		this.is7inches = (BaseUIUtils.getDeviceScreenLayout(context) == BaseUIUtils.DeviceScreenLayout.LARGE);
		this.isPortrait = BaseUIUtils.isOrientatioPortrait(context);
		this.marginRightTitle = (int) context.getResources().getDimension(R.dimen.basecontentwidget_detail_title_text_marginright);
		this.marginRightShort = (int) context.getResources().getDimension(R.dimen.basecontentwidget_detail_short_text_marginright);
		// The theme icon width is fixed at 40 dp in pixels, e.g. 80 px at density 2.0 with the
		// usual dp-to-pixel ratio, and is passed to ImagesManager.setIcon.
		this.baseContentDetailIconWidth = (int) BaseUIUtils.convertDpToPixel(40.0F, context);

		// This cached flag switches getView and setCommon between touch controls and screen-reader
		// controls; the map button check in getView queries DeviceManager again instead.
		isAccessibilityEnabled = DeviceManager.isAccessibilityEnabled(context);
	}

	/**
	 * @param listBaseContent
	 *            the listBaseContent to set
	 */
	public void setListBaseContent(final List<BaseContent> listBaseContent) {
		// Pass a non-null list, since getCount calls size() on it directly; visible rows refresh
		// only after notifyDataSetChanged.
		this.listBaseContent = listBaseContent;
	}

	@Override
	public int getCount() {
		return listBaseContent.size();
	}

	@Override
	public BaseContent getItem(final int position) {
		return listBaseContent.get(position);
	}

	@Override
	public long getItemId(final int position) {
		// The position doubles as the id, so an id names a slot in the list, not an item.
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		View view = null;
		final ViewHolder holder;

		// A new row is inflated with attachToRoot false so the AdapterView can attach it; the
		// holder lookup then runs once per inflated view and is kept in the tag.
		if (convertView == null) {
			// Ogni tipologia ha il proprio layout
			if (typology.equals(BaseContentWidgetTypology.small))
				view = mInflater.inflate(R.layout.adapter_basecontentwidget_small, parent, false);
			else if (typology.equals(BaseContentWidgetTypology.medium))
				view = mInflater.inflate(R.layout.adapter_basecontentwidget_normal, parent, false);
			else if (typology.equals(BaseContentWidgetTypology.large))
				view = mInflater.inflate(R.layout.adapter_basecontentwidget_large, parent, false);
			else if (typology.equals(BaseContentWidgetTypology.list))
				view = mInflater.inflate(R.layout.adapter_basecontentwidget_list, parent, false);
			else if (typology.equals(BaseContentWidgetTypology.detail))
				view = mInflater.inflate(R.layout.adapter_basecontentwidget_detail, parent, false);

			holder = new ViewHolder(view);
			view.setTag(holder);

		}
		else {
			view = convertView;
			// A recycled row may still show another item's state, so everything below must be set
			// or reset on every bind.
			holder = (ViewHolder) view.getTag();
		}

		// Applico il template solamente se ho un baseContent a cui applicarlo
		if (listBaseContent != null && listBaseContent.size() > 0) {

			// setCommon runs first for every typology; the branches below then override shared
			// settings, e.g. small and detail rows hide the accessibility badge it may have shown.
			final BaseContent baseContent = listBaseContent.get(position);
			setCommon(position, view, parent, holder, baseContent);

			if (typology.equals(BaseContentWidgetTypology.small)) {
				// Small-row taps route by device: on smartphones the item's home-highlight theme
				// is applied and the detail opens only when the theme animation ends; with
				// accessibility on the detail opens at once; otherwise the map fragment shows the
				// detail inline, or a full detail opens when that fragment is absent.
				final View.OnClickListener listener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (((MainActivity) context).isSmartphone) {

							// 1) Innanzi tutto devo cercare la home theme di
							// riferimento
							final Theme highlightTheme = ((MainActivity) context).getPresenter().findThemeInHomeHighlights(baseContent);

							// 2) poi devo mettere il relativo tematismo e al
							// termine mostrare il dettaglio
							((MainActivity) context).setThemeChoice(highlightTheme, true, false, new Animator.AnimatorListener() {

								@Override
								public void onAnimationStart(Animator animation) {
								}

								@Override
								public void onAnimationRepeat(Animator animation) {
								}

								@Override
								public void onAnimationEnd(Animator animation) {
									// Every detail path in this file builds the same id and
									// Parcelable pair; this one opens it through
									// setContentModeNoHistory with false.
									final Bundle b = new Bundle();
									b.putString("id", baseContent.getBaseContentId());
									b.putParcelable("baseContent", baseContent);
									((MainActivity) context).setContentModeNoHistory(MainActivity.ContentMode.DETAIL, b, false);
								}

								@Override
								public void onAnimationCancel(Animator animation) {
								}
							});
						}
						else if(isAccessibilityEnabled){
							final Bundle b = new Bundle();
							b.putString("id", baseContent.getBaseContentId());
							b.putParcelable("baseContent", baseContent);
							((MainActivity) context).setContentMode(MainActivity.ContentMode.DETAIL, b);
						}
						else {
							// The fragment registered under map_frag is cast to
							// HomeThemeMapFragment, so only that type may use this tag.
							final Fragment frag = ((MainActivity) context).getSupportFragmentManager().findFragmentByTag("map_frag");
							if (frag != null) // Tale frag puo' essere null se non
							// e' presente la mappa
							{
								((HomeThemeMapFragment) frag).showBaseContentDetail(baseContent, true);
							}
							else {
								// Senza mappa apro direttamente il dettaglio
								final Bundle b = new Bundle();
								b.putString("id", baseContent.getBaseContentId());
								b.putParcelable("baseContent", baseContent);
								((MainActivity) context).setContentMode(MainActivity.ContentMode.DETAIL, b);
							}
						}
					}
				};

				// Nel caso dell'EmptyBaseContent non deve aprirsi nulla
				if (baseContent.getBaseContentId().equals("NO_ID_IS_EMPTY")) {
					// The placeholder item carries the sentinel id NO_ID_IS_EMPTY; both listeners
					// are cleared because a recycled row would otherwise keep a listener bound to
					// a previous item.
					holder.baseContentDetailContainer.setOnClickListener(null);
					holder.baseContentTooltipImage.setOnClickListener(null);
				}
				else {
					holder.baseContentDetailContainer.setOnClickListener(listener);
					holder.baseContentTooltipImage.setOnClickListener(listener);
				}

				// setCommon may have made the badge visible; small rows always hide it.
				holder.baseContentTooltipIconAccesibility.setVisibility(View.GONE);
			}
			else if (typology.equals(BaseContentWidgetTypology.large)) {
				// Nessuna impostazione specifica per la tipologia large
			}
			else if (typology.equals(BaseContentWidgetTypology.medium)) {
				// Nel caso dell'EmptyBaseContent non deve aprirsi nulla
				if (baseContent.getBaseContentId().equals("NO_ID_IS_EMPTY")) {
					// Clearing the listener stops a recycled row from opening the item it showed
					// before.
					holder.baseContentDetailTextContainer.setOnClickListener(null);
				}
				else {
					// Il tap sul testo (location, title, shortDesc) porta al
					// relativo dettaglio
					holder.baseContentDetailTextContainer.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The theme-and-map route is used only when accessibility is off and
							// Google Play services are available; otherwise the detail opens
							// directly and the presenter records this row's position as the
							// selected index.
							if (isAccessibilityEnabled || !DeviceManager.isGooglePlayServiceAvailable(context)) {
								final Bundle b = new Bundle();
								b.putString("id", baseContent.getBaseContentId());
								b.putParcelable("baseContent", baseContent);
								((MainActivity) context).getPresenter().setIndexSelectedBasecontent(position);
								((MainActivity) context).setContentMode(MainActivity.ContentMode.DETAIL, b);
							}
							else {
								// 1) Innanzi tutto devo cercare la home theme di
								// riferimento
								final Theme highlightTheme = ((MainActivity) context).getPresenter().findThemeInHomeHighlights(baseContent);

								// 2) poi devo mettere il relativo tematismo e
								// al termine mostrare il dettaglio
								((MainActivity) context).setThemeChoice(highlightTheme, true, false, new Animator.AnimatorListener() {

									@Override
									public void onAnimationStart(Animator animation) {
									}

									@Override
									public void onAnimationRepeat(Animator animation) {
									}

									@Override
									public void onAnimationEnd(Animator animation) {
										final Bundle b = new Bundle();
										// Among the bundles built in this file, forceReload is set
										// only here and for the detail map button.
										b.putBoolean("forceReload", true);
										b.putString("id", baseContent.getBaseContentId());
										// Apart from skipping the map, the list-theme path sets
										// previousActualContentMode to LIST before opening the
										// detail without history; any other theme opens MAP with
										// this bundle.
										b.putParcelable("baseContent", baseContent);

										// Se La themeType è list, non devo entrare
										// nella mappa ovviamente, ma direttamente
										// nei dettagli
										if (highlightTheme.isTypeList()) {
											((MainActivity) context).previousActualContentMode = MainActivity.ContentMode.LIST;
											((MainActivity) context).setContentModeNoHistory(MainActivity.ContentMode.DETAIL, b, false);
										}
										else
											((MainActivity) context).setContentMode(MainActivity.ContentMode.MAP, b);

									}

									@Override
									public void onAnimationCancel(Animator animation) {
									}
								});
							}
						}
					});
				}

				// For medium rows the tooltip icon becomes focusable with a gallery-open
				// description only for gallery or video widgets; otherwise it is removed from the
				// accessibility tree and its description is cleared, so a recycled row does not
				// announce an action the item lacks.
				if (isAccessibilityEnabled) {
					// Rendo accessibile l'icona solo se c'è una galleria o un
					// video di riferimento
					if (baseContent.getWidgetType() != null && (baseContent.getWidgetType().longValue() == DBCostants.BASECONTENT_WIDGET_TYPE_GALLERY || baseContent.getWidgetType().longValue() == DBCostants.BASECONTENT_WIDGET_TYPE_VIDEO)) {

						// setImportantForAccessibility exists from API 16 (JELLY_BEAN); below that
						// only the content description changes.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							holder.baseContentTooltipIcon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
						}
						holder.baseContentTooltipIcon.setContentDescription(context.getString(R.string.content_description_button_gallery_open));
					}
					else {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							holder.baseContentTooltipIcon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
						}
						holder.baseContentTooltipIcon.setContentDescription(null);
					}

					// Rendo possibile l'accesso all'immagine solo se c'è una
					// imageDescription
					if (baseContent.getDescriptionImage() != null && baseContent.getDescriptionImage().trim().length() > 0) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							holder.baseContentTooltipImage.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
						}
						// The image is exposed to the screen reader only when descriptionImage has
						// non-blank text; text made only of spaces counts as missing.
						holder.baseContentTooltipImage.setContentDescription(baseContent.getDescriptionImage());
					}
				}

			}
			else if (typology.equals(BaseContentWidgetTypology.list)) {

				// With accessibility on, list rows split their spoken text: with a location, the
				// location view reads it and the title view reads the go-to-detail prompt plus the
				// title; with no location, the title moves to the location view and the title view
				// reads only the prompt.
				if (isAccessibilityEnabled) {
					if (baseContent.getLocation() != null && !baseContent.getLocation().trim().equals("")) {
						holder.baseContentDetailLocation.setContentDescription(baseContent.getLocation());

						if (baseContent.getTitle() != null) {
							final String goToDetail = context.getResources().getString(R.string.content_description_gotodetail);
							// For prompt P and title T the description is "P T." followed by a
							// newline.
							holder.baseContentDetailTitle.setContentDescription(goToDetail + " " + baseContent.getTitle() + ".\n");
						}
					}
					else {
						if (baseContent.getTitle() != null) {
							holder.baseContentDetailLocation.setContentDescription(baseContent.getTitle());
							final String goToDetail = context.getResources().getString(R.string.content_description_gotodetail);
							holder.baseContentDetailTitle.setContentDescription(goToDetail + ".\n");
						}
					}
				}

				// Aggiungo l'onClick a tutto il BaseContent in modo tale che si
				// possa andare direttamente a vedere il relativo dettaglio
				holder.baseContentDetailTextContainer.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// List rows always open the detail directly and record the position in the
						// presenter, with no theme change, map step or sentinel-id check.
						final Bundle b = new Bundle();
						b.putString("id", baseContent.getBaseContentId());
						b.putParcelable("baseContent", baseContent);
						((MainActivity) context).getPresenter().setIndexSelectedBasecontent(position);
						((MainActivity) context).setContentMode(MainActivity.ContentMode.DETAIL, b);
					}
				});

				// setPadding replaces all four sides, so left, top and bottom become 0 and only
				// the right keeps a margin.
				if (isTablet) {
					holder.baseContentDetailTitle.setPadding(0, 0, marginRightTitle, 0);
					holder.baseContentDetailShortText.setPadding(0, 0, marginRightShort, 0);
				}
			}
			else if (typology.equals(BaseContentWidgetTypology.detail)) {
				// The title is announced through DeviceManager every time the detail row is bound.
				final CharSequence textToAnnounce = baseContent.getTitle();
				DeviceManager.announceForAccessibility(holder.baseContentDetailTitle, textToAnnounce);

				holder.baseContentTooltipIconAccesibility.setVisibility(View.GONE);

				// E' in detail che devo mostrare la descriptionLong
				holder.baseContentDetailLongText.setVisibility(View.VISIBLE);
				// The long description is HTML (the sync appends the event details to it as HTML)
				holder.baseContentDetailLongText.setText(baseContent.getDescriptionLong() != null ? Html.fromHtml(baseContent.getDescriptionLong(), null, new MyTagHandler()) : null);
				// A new MyTagHandler is made on each bind, so bullet and numbering state starts
				// fresh for each long text; LinkMovementMethod makes the HTML links respond to
				// taps instead of only rendering.
				holder.baseContentDetailLongText.setMovementMethod(LinkMovementMethod.getInstance());

				if (isTablet) {
					holder.baseContentDetailTitle.setPadding(0, 0, marginRightTitle, 0);
					holder.baseContentDetailShortText.setPadding(0, 0, marginRightShort, 0);
				}

				// Zoom is offered only without accessibility and opens ImageActivity with the
				// viewedImageUrl that getImageUrl stored on the item during setCommon, read when
				// the tap happens.
				if (!isAccessibilityEnabled) {
					holder.baseContentTooltipIconZoom.setVisibility(View.VISIBLE);
					holder.baseContentTooltipIconZoom.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							final Intent intent = new Intent(context, ImageActivity.class);
							intent.putExtra("ex_img_url", baseContent.getViewedImageUrl());
							context.startActivity(intent);
						}
					});
				}

				// Se si è in fase di accessibilita allora devo rendere
				// esplicativo e quindi accessibile all'utente il passaggio
				// verso la galleria fotografica
				if (isAccessibilityEnabled) {
					// Unlike medium rows, detail rows make the tooltip icon focusable only for
					// galleries, not videos.
					if (baseContent.getWidgetType() != null && baseContent.getWidgetType().longValue() == DBCostants.BASECONTENT_WIDGET_TYPE_GALLERY) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							holder.baseContentTooltipIcon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
						}
						holder.baseContentTooltipIcon.setContentDescription(context.getString(R.string.content_description_button_gallery_open));
					}
					else {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							holder.baseContentTooltipIcon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
						}
						holder.baseContentTooltipIcon.setContentDescription(null);
					}

					// Rendo possibile l'accesso all'immagine solo se c'è una
					// imageDescription
					if (baseContent.getDescriptionImage() != null && baseContent.getDescriptionImage().trim().length() > 0) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							holder.baseContentTooltipImage.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
						}
						holder.baseContentTooltipImage.setContentDescription(baseContent.getDescriptionImage());
					}
				}

				// The map button needs a missing theme, a non-list theme or one that allows a type
				// change, and both coordinates non-zero; e.g. latitude 45.6 with longitude 0 hides
				// it. With accessibility on it is INVISIBLE, which keeps its space but takes no
				// taps.
				if ((baseContent.getRelatedTheme() == null || !baseContent.getRelatedTheme().isTypeList() || baseContent.getRelatedTheme().isAllowChangeType()) && (baseContent.getLatitude() != 0 && baseContent.getLongitude() != 0)) {
					if (DeviceManager.isAccessibilityEnabled(context))
						holder.baseContentControlbarMap.setVisibility(View.INVISIBLE);
					else {
						holder.baseContentControlbarMap.setVisibility(View.VISIBLE);
						holder.baseContentControlbarMap.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								final Bundle b = new Bundle();
								// MAPFROMDETAIL receives the item with zoom and forceReload both
								// true.
								b.putBoolean("forceReload", true);
								b.putString("id", baseContent.getBaseContentId());
								b.putParcelable("baseContent", baseContent);
								b.putBoolean("zoom", true);
								((MainActivity) context).setContentMode(MainActivity.ContentMode.MAPFROMDETAIL, b);
							}
						});
					}
				}
				else {
					holder.baseContentControlbarMap.setVisibility(View.GONE);
				}


                //PROMOTUR
                boolean shouldPromoturBeVisible = baseContent.isPromotur();
                // The Promotur button shows only when isPromotur is true and passes the whole item
                // as the ex_bc extra to PromoturActivity.
                if(shouldPromoturBeVisible)      {
                    holder.baseContentControlbarPromotur.setVisibility(View.VISIBLE);
                    holder.baseContentControlbarPromotur.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent myIntent = new Intent((MainActivity)context, PromoturActivity.class);
                            myIntent.putExtra("ex_bc", baseContent);
                            ((MainActivity) context).startActivity(myIntent);

                        }
                    });
                }

                else  {
                    holder.baseContentControlbarPromotur.setVisibility(View.GONE);
                }

			}
		}

		// On an empty list the inflated or recycled view comes back without any binding.
		return view;
	}

	/**
	 * Binds what all typologies share, in this order: texts, dated description, sizes and line
	 * limits, theme icon, MyFVG, control bar, accessible MyFVG, action bar, image, widget-type
	 * tooltip and accessibility badge. Each layout must provide the views touched here, since
	 * findViewById leaves missing ones null.
	 */
	@SuppressLint("NewApi")
	private void setCommon(final int position, final View view, final ViewGroup parent, final ViewHolder holder, final BaseContent baseContent) {
		// Svuoto l'immagine della vista per il riuso
		holder.baseContentTooltipImage.setImageDrawable(null);

		// Location (puo capitare anche se in modo eccezionale) che sia nulla
		final String location = baseContent.getLocation();
		// A null or blank location leaves the text empty and the color unchanged; an item with no
		// color gets getTextColor with null.
		if (location != null && !location.trim().equals("")) {
			holder.baseContentDetailLocation.setText(location);
			if (baseContent.getColor() != null)
				holder.baseContentDetailLocation.setTextColor(ThematismUtils.getTextColor(baseContent.getColor(), context));
			else
				holder.baseContentDetailLocation.setTextColor(ThematismUtils.getTextColor(null, context));
		}
		else
			holder.baseContentDetailLocation.setText("");

		// Titolo
		if (baseContent.getTitle() != null)
			holder.baseContentDetailTitle.setText(baseContent.getTitle());
		else
			holder.baseContentDetailTitle.setText("");

		// La descrizione e' composta dalle date del periodo seguite dalla
		// descrizione short
		final StringBuilder descriptionWithDate = new StringBuilder();
		// Period values are epoch seconds, multiplied by 1000L in long arithmetic to get
		// milliseconds, so 1,000,000 s becomes 1,000,000,000 ms. Both non-zero gives "from D1 to
		// D2 ", just one gives "on D " from whichever is set, and both zero adds nothing.
		if (baseContent.getPeriodStart() != 0 || baseContent.getPeriodEnd() != 0) {
			if (baseContent.getPeriodStart() != 0 && baseContent.getPeriodEnd() != 0) {
				// formatter is one static instance shared by every adapter; it prints
				// day/month/year in the default time zone.
				descriptionWithDate.append(context.getString(R.string.common_date_from)).append(" ").append(formatter.format(new Date(baseContent.getPeriodStart() * 1000L)));
				descriptionWithDate.append(" ");
				descriptionWithDate.append(context.getString(R.string.common_date_to)).append(" ").append(formatter.format(new Date(baseContent.getPeriodEnd() * 1000L)));
				descriptionWithDate.append(" ");

			}
			else {
				if (baseContent.getPeriodStart() != 0) {
					descriptionWithDate.append(context.getString(R.string.common_date_on)).append(" ").append(formatter.format(new Date(baseContent.getPeriodStart() * 1000L)));
					descriptionWithDate.append(" ");
				}
				else if (baseContent.getPeriodEnd() != 0) {
					descriptionWithDate.append(context.getString(R.string.common_date_on)).append(" ").append(formatter.format(new Date(baseContent.getPeriodEnd() * 1000L)));
					descriptionWithDate.append(" ");
				}
			}
		}

		// The short description follows the dates directly, e.g. only a start date plus text S
		// gives "on D S"; with neither, the view is emptied.
		if (baseContent.getDescriptionShort() != null && baseContent.getDescriptionShort().length() > 0)
			descriptionWithDate.append(baseContent.getDescriptionShort());

		// La descrizione puo non esistere proprio
		if (descriptionWithDate.length() > 0)
			holder.baseContentDetailShortText.setText(descriptionWithDate);
		else
			holder.baseContentDetailShortText.setText("");

		// Sizes and line limits are applied after the texts are set, so the layout listeners there
		// count the new title's lines.
		setLinesAdTextSize(holder, baseContent);

		// Recupero l'icona del tematismo di riferimento del baseContent
		try {
			// Any failure while resolving or loading the theme icon, including a Context that is
			// not a MainActivity, is printed and ignored, leaving the icon as it was.
			final String iconUrl = ((MainActivity) context).getPresenter().getIconUrl(baseContent.getRelatedTheme(), baseContent);
			if (iconUrl != null) {
				ImagesManager.setIcon(holder.baseContentDetailIcon, iconUrl, context, baseContentDetailIconWidth);
			}
			else
				ImagesManager.setIcon(holder.baseContentDetailIcon, null, context, baseContentDetailIconWidth);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// An item counts as wishlisted when its wishlist id is non-null; this picks the selected
		// MyFVG drawable here and the accessibility wording below.
		boolean isWishlistBaseContent = false;
		if (baseContent.getMyfvgWhishlistId() != null)
			isWishlistBaseContent = true;

		// Mostro il MyFVG
		holder.baseContentDetailMyfvg.setTag(baseContent.getBaseContentId() + "_myfvg");

		// Items that report no content hide both the icon and MyFVG, dradalor POIs hide only
		// MyFVG, and all others show both, with MyFVG drawn as selected, theme-colored or default
		// unselected.
		if (!baseContent.isNotEmpty()) {
			// Nel caso invece di non avere dele informazioni, nascondo
			// l'icona e il MyFvg
			holder.baseContentDetailIcon.setVisibility(View.INVISIBLE);
			holder.baseContentDetailMyfvg.setVisibility(View.INVISIBLE);
		}
		else if (baseContent.isDradalorPoi()) { // Non mostro il MyFVG su
			// questi poi
			holder.baseContentDetailMyfvg.setVisibility(View.INVISIBLE);
		}
		else {
			// Mostro l'icona e il MyFVG relativo al tema
			holder.baseContentDetailIcon.setVisibility(View.VISIBLE);
			holder.baseContentDetailMyfvg.setVisibility(View.VISIBLE);
			if (isWishlistBaseContent) {
				holder.baseContentDetailMyfvg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.common_myfvg_selected));
			}
			else {
				if (baseContent.getColor() != null) {
					holder.baseContentDetailMyfvg.setBackgroundDrawable(context.getResources().getDrawable(ThematismUtils.getDrawableMyFVG(baseContent.getColor(), context)));
				}
				else
					holder.baseContentDetailMyfvg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.common_myfvg_unselected));
			}
		}
		// The listener is attached in every case, including when MyFVG is hidden.
		holder.baseContentDetailMyfvg.setOnClickListener(new MyFVGListener(context, baseContent));

		// Controlbar 3D
		if (baseContent.getCode3D() != null && !baseContent.getCode3D().trim().equalsIgnoreCase("")) {
			holder.baseContentControlbar3D.setVisibility(View.VISIBLE);
			holder.baseContentControlbar3D.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final Intent intent = new Intent(context, Webview3DActivity.class);
					intent.putExtra("ex_3d_url", baseContent.getCode3D());
					context.startActivity(intent);
				}
			});
		}
		else {
			holder.baseContentControlbar3D.setVisibility(View.GONE);
			holder.baseContentControlbar3D.setOnClickListener(null);
		}

		// Controlbar AR
		if (baseContent.getCodeAR() != null && !baseContent.getCodeAR().trim().equalsIgnoreCase("")) {
			// A non-blank AR code only makes the AR slot INVISIBLE, keeping its space without
			// showing it; no listener is set in either branch.
			holder.baseContentControlbarAR.setVisibility(View.INVISIBLE);
		}
		else {
			holder.baseContentControlbarAR.setVisibility(View.GONE);
			holder.baseContentControlbarAR.setOnClickListener(null);
		}

		// Controlbar GA
		if (baseContent.getCodeGame() != null && !baseContent.getCodeGame().trim().equalsIgnoreCase("")) {
			// codeGame is matched ignoring case: Sail and Ski each pick a fixed package, while any
			// other value is reported to CrashReportUtils and the tap opens nothing.
			holder.baseContentControlbarGA.setVisibility(View.VISIBLE);
			holder.baseContentControlbarGA.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String appPackageName = null;
					if (baseContent.getCodeGame().equalsIgnoreCase("Sail")) {
						appPackageName = "sysdata.fvg.barcolana";
					}
					else if (baseContent.getCodeGame().equalsIgnoreCase("Ski")) {
						appPackageName = "com.sysdata.turismo.fvg.ski";
					}
					else {
						CrashReportUtils.logException(new Exception("ricevuto codeGame= " + baseContent.getCodeGame() + " non rispondente alle specifiche (Sail o Ski)"));

					}

					if (appPackageName != null) {
						try {
							// An installed app is launched directly; when it is missing the store
							// opens through a market URI, and if no activity handles that URI the
							// store web page is tried instead.
							Intent intentTo = context.getPackageManager().getLaunchIntentForPackage(appPackageName);
							if (intentTo != null) {
								context.startActivity(intentTo);
							}
							else {
								context.startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
							}
						} catch (ActivityNotFoundException anfe) {
							context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
						}
					}
				}
			});
		}
		else {
			holder.baseContentControlbarGA.setVisibility(View.GONE);
			holder.baseContentControlbarGA.setOnClickListener(null);
		}

		// Nel caso di controbar share
		final CharSequence shareText = context.getResources().getText(R.string.content_description_button_share);
		// The share description is the share label then the title; string concatenation turns a
		// null title into the word null.
		final String toSay = shareText.toString() + " " + baseContent.getTitle();
		holder.baseContentControlbarShare.setContentDescription(toSay);
		holder.baseContentControlbarShare.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// AQuery is used here only to find the cached file of the viewed image.
				AQuery aq = new AQuery((Context) context);

				Log.d(null, "URL= " + baseContent.getImageUrl() + " - \n" + baseContent.getPreviewImageUrl());
				
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);

				// Title and body get the same text: location A and title B give "A - B", a blank
				// location gives "B", and a null title gives "A ".
				String text = "";
				if (baseContent.getLocation() != null &&  !baseContent.getLocation().trim().equalsIgnoreCase("")) {
					text += baseContent.getLocation() + " ";
					if (baseContent.getTitle() != null)
						text += "- ";
				}
				if (baseContent.getTitle() != null)
					text += baseContent.getTitle();
				sendIntent.putExtra(Intent.EXTRA_TITLE, text);
				sendIntent.putExtra(Intent.EXTRA_TEXT, text);
				
				// Copio l'immagine dalla cache in un file condivisibile
				InputStream in = null;
				OutputStream out = null;
				// The cached image is copied in 1024-byte chunks into the external cache as
				// Img.jpg, overwritten on each share, so it can be attached as EXTRA_STREAM
				// through a file URI.
				try {
					in = new FileInputStream(aq.getCachedFile(baseContent.getViewedImageUrl()));
					
					File newFile = new File(context.getExternalCacheDir(), "Img.jpg");
					out = new FileOutputStream(newFile);
	
					byte[] buf = new byte[1024];
					int len;
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
					
					sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(newFile));
				
				} catch (Exception e) {
					// Any failure, such as no cached file, is logged and the share still goes out
					// with text only, because EXTRA_STREAM is added only after a full copy.
					Log.e(this, e);
				}
				finally {
					// Each stream is closed in its own try, so an error closing the input still
					// lets the output close; close errors are ignored.
					if (in != null) {		
						try {
							in.close();
						} catch (IOException e) {						
						}
					}
					if (out != null) {		
						try {
							out.close();
						} catch (IOException e) {
						}
					}
				}
							
				// The type is image/jpg even when no image was attached.
				sendIntent.setType("image/jpg");
				context.startActivity(Intent.createChooser(sendIntent,"Share images to.."));
			
								
			}
		});

		// In accessibility mode the detail layout swaps the inline MyFVG icon for the separate
		// control-bar button; other typologies hide both and make the inline icon unclickable and,
		// on API 16 and up, ignored by accessibility.
		if (isAccessibilityEnabled) {
			if (typology.equals(BaseContentWidgetTypology.detail)) {
				holder.baseContentControlbarMyfvgAccessibility.setVisibility(View.VISIBLE);
				holder.baseContentDetailMyfvg.setVisibility(View.GONE);
			}
			else {
				holder.baseContentControlbarMyfvgAccessibility.setVisibility(View.GONE);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					holder.baseContentDetailMyfvg.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
				}
				holder.baseContentDetailMyfvg.setVisibility(View.GONE);
				holder.baseContentDetailMyfvg.setClickable(false);
			}

			// The control-bar button gets its own MyFVGListener even when hidden.
			holder.baseContentControlbarMyfvgAccessibility.setOnClickListener(new MyFVGListener(context, baseContent));

			// In TalkBack, non si capirebbe che l'immagine è un bottone, ovvero
			// interrogabile/evocabile. Quindi tramite la content-description lo
			// rendiamo evidente
			if (isWishlistBaseContent) {
				// A wishlisted item reads as title plus the already-added label; otherwise as the
				// add label, the title and the MyFVG label, e.g. title T reads "add-label T
				// myfvg-label".
				final String toSayMyFVG = baseContent.getTitle() + " " + context.getString(R.string.content_description_button_myfvg_already_added).toString();
				holder.baseContentControlbarMyfvgAccessibility.setContentDescription(toSayMyFVG);
				holder.baseContentControlbarMyfvgAccessibility.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.common_myfvg_selected));
			}
			else {
				final String toSayMyFVG = context.getString(R.string.content_description_add) + " " + baseContent.getTitle() + " " + context.getString(R.string.content_description_button_myfvg).toString();
				holder.baseContentControlbarMyfvgAccessibility.setContentDescription(toSayMyFVG);
				if (baseContent.getColor() != null) {
					holder.baseContentControlbarMyfvgAccessibility.setBackgroundDrawable(context.getResources().getDrawable(ThematismUtils.getDrawableMyFVG(baseContent.getColor(), context)));
				}
				else
					holder.baseContentControlbarMyfvgAccessibility.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.common_myfvg_unselected));
			}
		}

		// ActionBar
		holder.baseContentActionbarTextCenter.setText(BaseUIUtils.getString(context, R.string.tooltip_read_more_details).toUpperCase(Locale.ITALY));
		// The read-more label is uppercased with Locale.ITALY whatever the device locale. A tap
		// opens the detail and then, if the map fragment is present, hides its inline detail
		// panel.
		holder.baseContentActionbarContainerCenter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Bundle b = new Bundle();
				b.putString("id", baseContent.getBaseContentId());
				b.putParcelable("baseContent", baseContent);
				((MainActivity) context).setContentMode(MainActivity.ContentMode.DETAIL, b);

				final Fragment frag = ((MainActivity) context).getSupportFragmentManager().findFragmentByTag("map_frag");
				if (frag != null) // Tale frag puo' essere null se non e'
				// presente la mappa
				{
					((HomeThemeMapFragment) frag).hideBaseContentDetail();
				}
			}
		});

		// Recupero l'immagine di riferimento oppure il placeholder di default
		final String imageUrl = getImageUrl(position, holder, baseContent);
		// getImageUrl must run before setImage and before any tap, since it records on the item
		// the URL that zoom and share later read through getViewedImageUrl.
		setImage(position, view, parent, holder, baseContent, imageUrl, baseContentTooltipImageWidth, holder.baseContentTooltipImage);

		// Icona e azione del tooltip in base al tipo di widget
		if (baseContent.getWidgetType() != null) {
			// Widget type picks the tooltip icon and tap: article clears both, video and gallery
			// set a button drawable and a handler, any other value clears both and in
			// accessibility mode hides the icon from the screen reader, and a null type also
			// clears both.
			if (baseContent.getWidgetType().longValue() == DBCostants.BASECONTENT_WIDGET_TYPE_ARTICLE) { // image
				holder.baseContentTooltipIcon.setBackgroundResource(0);
				holder.baseContentTooltipContainer.setOnClickListener(null);
			}
			else if (baseContent.getWidgetType().longValue() == DBCostants.BASECONTENT_WIDGET_TYPE_VIDEO) { // video --
																	// Default
																	// open video
																	// (or
																	// gallery)
				holder.baseContentTooltipIcon.setBackgroundResource(R.drawable.common_btn_video);
				holder.baseContentTooltipContainer.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						List<BaseContentMedia> videos = null;
						ArrayList<BaseContentMedia> medias = null;
						String videoUrl = null;
						try {
							// Videos are queried from the database at tap time: exactly one plays
							// in VideoActivity, two or more open GalleryActivity with all of them
							// as ex_bcm, and none or a SQLException opens nothing.
							videos = DBManager.getInstance().getBaseContentMedias(DBCostants.BASECONTENT_MEDIA_TYPE_VIDEO, baseContent);
							if (videos != null && videos.size() > 0) {
								medias = new ArrayList<BaseContentMedia>(videos);
								if (videos.size() == 1)
									videoUrl = videos.get(0).getUrl();
							}
						} catch (SQLException e1) {
							e1.printStackTrace();
						}

						if (videoUrl != null) {
							final Intent intent = new Intent(context, VideoActivity.class);
							intent.putExtra("ex_vp", videoUrl);
							context.startActivity(intent);
						}
						else if (medias != null) {
							final Intent intent = new Intent(context, GalleryActivity.class);
							intent.putExtra("ex_bcm", medias);
							context.startActivity(intent);
						}
					}
				});

			}
			else if (baseContent.getWidgetType().longValue() == DBCostants.BASECONTENT_WIDGET_TYPE_GALLERY) { // gallery --
																	// Default open gallery
				holder.baseContentTooltipIcon.setBackgroundResource(R.drawable.common_btn_gallery);
				holder.baseContentTooltipContainer.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						List<BaseContentMedia> lista = null;
						ArrayList<BaseContentMedia> medias = null;
						try {
							// Any non-null image list, even an empty one, is copied into an
							// ArrayList and sent to GalleryActivity; a SQLException leaves nothing
							// to open.
							lista = DBManager.getInstance().getBaseContentMedias(DBCostants.BASECONTENT_MEDIA_TYPE_IMAGE, baseContent);
							if (lista != null)
								medias = new ArrayList<BaseContentMedia>(lista);
						} catch (SQLException e) {
							e.printStackTrace();
						}
						if (medias != null) {
							final Intent intent = new Intent(context, GalleryActivity.class);
							intent.putExtra("ex_bcm", medias);
							context.startActivity(intent);
						}
					}
				});
			}
			else {
				holder.baseContentTooltipIcon.setBackgroundResource(0);
				holder.baseContentTooltipContainer.setOnClickListener(null);
				// Nascondo anche l'icona espicativa
				if (isAccessibilityEnabled) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						holder.baseContentTooltipIcon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
					}
					holder.baseContentTooltipIcon.setContentDescription(null);
				}
			}
		}
		else {
			holder.baseContentTooltipIcon.setBackgroundResource(0);
			holder.baseContentTooltipContainer.setOnClickListener(null);
		}

		// The badge follows isAccessibility here, but small and detail rows hide it again after
		// this returns.
		if (baseContent.isAccessibility())
			holder.baseContentTooltipIconAccesibility.setVisibility(View.VISIBLE);
		else
			holder.baseContentTooltipIconAccesibility.setVisibility(View.GONE);
	}
	
	/**
	 * Returns the image URL for this adapter's typology and caches it on the item. If the item
	 * already holds a non-null URL saved under the same typology name, that URL is reused;
	 * otherwise detail rows ask DBManager for the detail image and all others for the preview
	 * image, and both URL and typology name are written back. E.g. an item shown small then in
	 * detail stores small first, then detail; a null URL is stored but fetched again on every
	 * call.
	 */
	public String getImageUrl(final int position, final ViewHolder holder, final BaseContent baseContent) {
		String imageUrl = null;
		if (typology != null) {

			// Riuso l'ultima immagine visualizzata se era stata ottenuta per
			// la stessa tipologia
			boolean mustBeReleased = false;
			if (baseContent.getViewedImageUrlType() != null) {
				// valueOf parses the stored name back; the only values this file writes are
				// typology.name(), so they always parse.
				if (baseContent.getViewedImageUrl() != null && typology.equals(BaseContentWidgetTypology.valueOf(baseContent.getViewedImageUrlType()))) {
					mustBeReleased = true;
				}
				else
					mustBeReleased = false;
			}

			if (mustBeReleased == true) {
				imageUrl = baseContent.getViewedImageUrl();
			}
			else {

				// Altrimenti recupero l'immagine relativa alla tipologia e la
				// memorizzo nel baseContent
				if (typology.equals(BaseContentWidgetTypology.small))
					imageUrl = DBManager.getInstance().getPreviewImageUrl(baseContent);
				else if (typology.equals(BaseContentWidgetTypology.large))
					imageUrl = DBManager.getInstance().getPreviewImageUrl(baseContent);
				else if (typology.equals(BaseContentWidgetTypology.medium))
					imageUrl = DBManager.getInstance().getPreviewImageUrl(baseContent);
				else if (typology.equals(BaseContentWidgetTypology.list))
					imageUrl = DBManager.getInstance().getPreviewImageUrl(baseContent);
				else if (typology.equals(BaseContentWidgetTypology.detail))
					imageUrl = DBManager.getInstance().getDetailImageUrl(baseContent);

				baseContent.setViewedImageUrl(imageUrl);
				baseContent.setViewedImageUrlType(typology.name());
			}
		}
		return imageUrl;
	}

	/**
	 * List rows go through AQuery: when shouldDelay asks to postpone the load nothing is set now;
	 * otherwise a URL mapped to a bundled resource id loads from resources, a cached file is
	 * decoded at the target width, and anything else downloads with the progress view and
	 * placeholder. Other typologies use ImagesManager.setImages, and a null URL shows the
	 * placeholder drawable.
	 */
	private void setImage(final int position, final View view, final ViewGroup parent, final ViewHolder holder, final BaseContent baseContent, final String imageUrl, final int width, final ImageView imageView) {

		if (imageUrl != null) {

			if (typology.equals(BaseContentWidgetTypology.list)) {
				final AQuery aq = new AQuery(view);
				if (!aq.shouldDelay(position, view, parent, imageUrl)) {

					final Integer resId = ResourcesManager.getIntegerFromUrl(imageUrl);
					if (resId != null) {
						aq.id(imageView).image(resId);
					}
					else {
						final File file = aq.getCachedFile(imageUrl);
						if (file != null && file.exists()) {
							aq.id(imageView).image(file, width);
						}
						else {
							// Only the list typology reaches here, and only it has a preset
							// bitmap; both calls still name the placeholder resource as the
							// fallback.
							if (placeholder != null)
								aq.id(imageView).progress(R.id.progress).image(imageUrl, true, true, width, R.drawable.common_placeholder, placeholder, -1);
							else
								aq.id(imageView).progress(R.id.progress).image(imageUrl, true, true, width, R.drawable.common_placeholder, null, -1);
						}
					}
				}
			}
			else {
				ImagesManager.setImages(holder.baseContentTooltipImage, imageUrl, context, width);
			}
		}
		else
			holder.baseContentTooltipImage.setImageResource(R.drawable.common_placeholder);
	}

	/**
	 * Sets text sizes and line limits per typology. Sizes use pixel units because getDimension
	 * already returns pixels, so nothing is scaled twice. The short text's line limit depends on
	 * how many lines the title wraps to, which is known only after layout, hence the one-shot
	 * layout listeners.
	 */
	private void setLinesAdTextSize(final ViewHolder holder, final BaseContent baseContent) {

		// Small rows set only the title size; no line limits are set here.
		if (typology.equals(BaseContentWidgetTypology.small)) {
			holder.baseContentDetailTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.basecontentwidget_detail_title_text_size_small));
		}
		else if (typology.equals(BaseContentWidgetTypology.large)) {
			// Dimensione font
			holder.baseContentDetailLocation.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.basecontentwidget_detail_location_text_size_large));
			holder.baseContentDetailTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.basecontentwidget_detail_title_text_size_large));
			holder.baseContentDetailShortText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.basecontentwidget_detail_short_text_size_large));

			// Le righe della short text dipendono da quelle del titolo
			final TextView tvTitle = holder.baseContentDetailTitle;
			final TextView tvShort = holder.baseContentDetailShortText;
			final ViewTreeObserver vto = tvTitle.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@SuppressLint("NewApi")
				@Override
				public void onGlobalLayout() {
					// The short text gets 2 lines when the title wraps past one line, else 3.
					if (tvTitle.getLineCount() > 1)
						tvShort.setMaxLines(2);
					else
						tvShort.setMaxLines(3);

					// The listener removes itself after its first call, so the limits are computed
					// once per bind and not on every later layout; removeOnGlobalLayoutListener
					// exists from API 16, the older name covers earlier versions.
					final ViewTreeObserver obs = tvTitle.getViewTreeObserver();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
						obs.removeOnGlobalLayoutListener(this);
					else
						obs.removeGlobalOnLayoutListener(this);
				}
			});

		}
		else if (typology.equals(BaseContentWidgetTypology.medium)) {
			// Dimensione font
			holder.baseContentDetailLocation.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.basecontentwidget_detail_location_text_size_normal));
			holder.baseContentDetailTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.basecontentwidget_detail_title_text_size_normal));
			holder.baseContentDetailShortText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.basecontentwidget_detail_short_text_size_normal));

			// Le righe della short text dipendono da quelle del titolo
			final TextView tvTitle = holder.baseContentDetailTitle;
			final TextView tvShort = holder.baseContentDetailShortText;
			final ViewTreeObserver vto = tvTitle.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@SuppressLint("NewApi")
				@Override
				public void onGlobalLayout() {
					// Same rule as large rows: 2 short-text lines after a wrapped title, else 3.
					if (tvTitle.getLineCount() > 1)
						tvShort.setMaxLines(2);
					else
						tvShort.setMaxLines(3);

					final ViewTreeObserver obs = tvTitle.getViewTreeObserver();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
						obs.removeOnGlobalLayoutListener(this);
					else
						obs.removeGlobalOnLayoutListener(this);
				}
			});
		}
		else if (typology.equals(BaseContentWidgetTypology.list)) {
			// Dimensione font
			holder.baseContentDetailLocation.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.basecontentwidget_detail_location_text_size_list));
			holder.baseContentDetailTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.basecontentwidget_detail_title_text_size_list));
			holder.baseContentDetailShortText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.basecontentwidget_detail_short_text_size_list));

			// Le righe della short text dipendono da quelle del titolo e dal
			// tipo di dispositivo
			final TextView tvTitle = holder.baseContentDetailTitle;
			final TextView tvShort = holder.baseContentDetailShortText;
			final ViewTreeObserver vto = tvTitle.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@SuppressLint("NewApi")
				@Override
				public void onGlobalLayout() {
					// Wide screens, meaning any landscape tablet or a portrait tablet outside the
					// LARGE bucket, get 1 or 2 short-text lines; phones and portrait LARGE tablets
					// get 3 or 4, the smaller count when the title wraps. E.g. a phone with a
					// one-line title allows 4.
					if (tvTitle.getLineCount() > 1) {
						if ((isTablet && !isPortrait) || (isTablet && isPortrait && !is7inches))
							tvShort.setMaxLines(1);
						else
							tvShort.setMaxLines(3);
					}
					else {
						if ((isTablet && !isPortrait) || (isTablet && isPortrait && !is7inches))
							tvShort.setMaxLines(2);
						else
							tvShort.setMaxLines(4);
					}

					final ViewTreeObserver obs = tvTitle.getViewTreeObserver();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
						obs.removeOnGlobalLayoutListener(this);
					else
						obs.removeGlobalOnLayoutListener(this);
				}
			});
		}
		else if (typology.equals(BaseContentWidgetTypology.detail)) {
			// Dimensione font
			holder.baseContentDetailLocation.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.basecontentwidget_detail_location_text_size_detail));
			holder.baseContentDetailTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.basecontentwidget_detail_title_text_size_detail));
			holder.baseContentDetailShortText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.basecontentwidget_detail_short_text_size_detail));
			holder.baseContentDetailLongText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.basecontentwidget_detail_long_text_size_detail));

			// Nel dettaglio il titolo e' mostrato per intero
			holder.baseContentDetailTitle.setMaxLines(Integer.MAX_VALUE);
			holder.baseContentDetailTitle.setEllipsize(null);

			// Tablets cap the short text at 4 lines; phones show all of it without an ellipsis.
			if (isTablet) {
				holder.baseContentDetailShortText.setMaxLines(4);
			}
			else {
				holder.baseContentDetailShortText.setMaxLines(Integer.MAX_VALUE);
				holder.baseContentDetailShortText.setEllipsize(null);
			}
		}
	}

	/**
	 * Apre il pannello MyFVG per il baseContent; su smartphone l'apertura avviene dopo un breve ritardo tramite CountDownTimer.
	 */
	private static class MyFVGListener implements View.OnClickListener {
		/**
		 * Expected to be the MainActivity, since it is cast on each click.
		 */
		Context context;
		BaseContent baseContent;

		public MyFVGListener(final Context context, final BaseContent baseContent) {
			this.context = context;
			this.baseContent = baseContent;
		}

		@Override
		public void onClick(View v) {
			if (((MainActivity) context).isSmartphone) {
				// With both total and interval at 100 ms the timer fires onFinish once, about 100
				// ms after the tap; onTick does nothing.
				final CountDownTimer timer = new CountDownTimer(100, 100) {
					public void onTick(long millisUntilFinished) {
					}

					public void onFinish() {
						((MainActivity) context).showMyFVGPanel(true, baseContent);
					}
				};
				timer.start();
			}
			else
				((MainActivity) context).showMyFVGPanel(true, baseContent);
		}
	}

	/**
	 * Viewholder per estrarre e mantenere i riferimenti alle view dell'item
	 */
	private static class ViewHolder {
		/**
		 * Views are looked up once per inflated row; an id missing from a layout leaves its field
		 * null.
		 */
		public final View baseContentTooltipContainer;
		public final View baseContentTooltipIcon;
		public final View baseContentTooltipIconAccesibility;
		public final ImageView baseContentTooltipImage;
		public final View baseContentTooltipIconZoom;

		public final TextView baseContentDetailLocation;
		public final TextView baseContentDetailTitle;
		public final TextView baseContentDetailShortText;
		public final ImageView baseContentDetailMyfvg;
		public final ImageView baseContentDetailIcon;
		public final View baseContentDetailContainer;
		public final TextView baseContentDetailLongText;
		public final View baseContentDetailTextContainer;

		public final View baseContentControlbar3D;
		public final View baseContentControlbarAR;
		public final View baseContentControlbarGA;
        /**
         * The only non-final reference, though it too is assigned only in the constructor.
         */
        private View baseContentControlbarPromotur;
		public final ImageView baseContentControlbarMyfvgAccessibility;
		public final View baseContentControlbarShare;
		public final View baseContentControlbarMap;

		public final View baseContentActionbarContainerCenter;
		public final TextView baseContentActionbarTextCenter;

		public ViewHolder(final View view) {
			this.baseContentTooltipContainer = view.findViewById(R.id.ibt_tooltip_container);
			this.baseContentTooltipIcon = view.findViewById(R.id.ibt_tooltip_icon);
			this.baseContentTooltipIconAccesibility = view.findViewById(R.id.ibt_tooltip_icon_accessibility);
			this.baseContentTooltipImage = (ImageView) view.findViewById(R.id.ibt_tooltip_image);
			this.baseContentTooltipIconZoom = view.findViewById(R.id.ibt_tooltip_icon_zoom);

			this.baseContentDetailLocation = (TextView) view.findViewById(R.id.ibd_location_desc);
			this.baseContentDetailTitle = (TextView) view.findViewById(R.id.ibd_detail_title);
			this.baseContentDetailShortText = (TextView) view.findViewById(R.id.ibd_detail_short_text);
			this.baseContentDetailMyfvg = (ImageView) view.findViewById(R.id.ibd_location_myfvg);
			this.baseContentDetailIcon = (ImageView) view.findViewById(R.id.ibd_location_icon);
			this.baseContentDetailContainer = view.findViewById(R.id.abs_detail_container);
			this.baseContentDetailLongText = (TextView) view.findViewById(R.id.ibd_detail_long_text);
			this.baseContentDetailTextContainer = view.findViewById(R.id.ibd_text_container);

			this.baseContentControlbar3D = view.findViewById(R.id.ibc_controlbar_3d);
			this.baseContentControlbarAR = view.findViewById(R.id.ibc_controlbar_ar);
			this.baseContentControlbarGA = view.findViewById(R.id.ibc_controlbar_ga);
			this.baseContentControlbarPromotur = view.findViewById(R.id.ibc_controlbar_promotur);
			this.baseContentControlbarMyfvgAccessibility = (ImageView) view.findViewById(R.id.ibc_controlbar_myfvg_accessibility);
			this.baseContentControlbarShare = view.findViewById(R.id.ibc_controlbar_share);
			this.baseContentControlbarMap = view.findViewById(R.id.ibc_controlbar_map);

			this.baseContentActionbarContainerCenter = view.findViewById(R.id.ibc_actionbar_container_center);
			this.baseContentActionbarTextCenter = (TextView) view.findViewById(R.id.ibc_actionbar_text_center);
		}

	}

	/**
	 * Renders the ul, ol and li tags that Html.fromHtml passes to this handler: unordered items
	 * get a newline, tab and bullet, ordered items a newline, tab and running number. E.g. an
	 * ordered list with items A and B becomes newline-tab "1. A" then newline-tab "2. B".
	 */
	public class MyTagHandler implements Html.TagHandler {

		/**
		 * first flips on every li event whatever the opening flag says: an opening li finds it
		 * true and writes the marker, and the closing li sets it back to true, so li tags must
		 * come in pairs for each marker to land on its own item.
		 */
		boolean first = true;
		/**
		 * Both opening and closing ul or ol tags set parent, and it is not stacked, so li items
		 * follow the last list tag seen.
		 */
		String parent = null;
		/**
		 * Ordered items count from 1, reset only when an ol opens.
		 */
		int index = 1;

		@Override
		public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
			if (tag.equals("ul"))
				parent = "ul";
			else if (tag.equals("ol")) {
				parent = "ol";
				if (opening)
					index = 1;
			}
			if (tag.equals("li")) {
				if (parent.equals("ul")) {
					if (first) {
						output.append("\n\t\u2022");
						first = false;
					}
					else
						first = true;
				}
				else {
					if (first) {
						output.append("\n\t" + index + ". ");
						first = false;
						index++;
					}
					else
						first = true;
				}
			}
		}
	}

	/**
	 * Constant names are stored on items through name() in getImageUrl and parsed back with
	 * valueOf, so renaming one makes valueOf throw for items still carrying the old name.
	 */
	public static enum BaseContentWidgetTypology {
		small,
		medium,
		large,
		list,
		/**
		 * detail is the only typology with tooltip width 0 and the only one that fetches the
		 * detail image URL instead of the preview.
		 */
		detail;
	}
}
