/*
 * Binds each BaseContentMedia to a grid tile and forwards taps to a GalleryAdapterListener with
 * the position and the item. Thumbnails come through AQuery, from a cached file when one exists
 * and from the URL otherwise. Videos show their preview image under a play icon. Tiles are
 * recycled, with their child views cached in a ViewHolder kept as the view tag.
 */
package com.lansavex.library.gallery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.lansavex.library.model.database.DBCostants;
import com.lansavex.library.model.database.bo.BaseContentMedia;
import com.lansavex.library.utils.DeviceManager;

import it.fvg.turismo.fvglive.R;

import java.io.File;
import java.util.List;

class GalleryAdapter extends ArrayAdapter<BaseContentMedia> {


	/**
	 * Implemented by GalleryActivity, which opens the detail screen for the tapped item.
	 */
	static public interface GalleryAdapterListener {
		public void onGalleryItemClicked(View view, int position, BaseContentMedia baseContentMedia);
	}

	/**
	 * Stored in the view tag so recycled tiles skip the findViewById lookups.
	 */
	class ViewHolder {
		final ImageView imageView;
		final TextView filename;
		final View videoPlay;
		final View container;

		ViewHolder(View view) {
			imageView = (ImageView) view.findViewById(R.id.grid_item_image);
			filename = (TextView) view.findViewById(R.id.agi_filename);
			videoPlay = view.findViewById(R.id.agi_player_icon);
			container  = view.findViewById(R.id.agi_container);
		}
	}

	private final LayoutInflater inflater;
	private final List<BaseContentMedia> listBaseContentMedias;
	private final GalleryAdapterListener listener;
	/**
	 * Target width in pixels that AQuery decodes each thumbnail to.
	 */
	private final int widthSingleItem;

	/**
	 * Read once in the constructor, so a change to accessibility settings while the adapter exists
	 * is not picked up.
	 */
	private boolean isAccessibiltyMode = false;
	
	public GalleryAdapter(final Context context, final List<BaseContentMedia> medias, GalleryAdapterListener listener, int widthSingleItem ) {
		super(context, R.layout.activity_gallery_item, medias);
		this.inflater = LayoutInflater.from(context);
		this.listBaseContentMedias = medias;
		this.listener = listener;
		this.widthSingleItem = widthSingleItem;
		isAccessibiltyMode = DeviceManager.isAccessibilityEnabled(context);
	}
	
	@SuppressLint("NewApi") @Override
	public View getView(final int position, View view, final ViewGroup parent) {
		final ViewHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.activity_gallery_item, parent, false);
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		// Resets a recycled tile before binding, so the previous item's image and play icon do not
		// show while the new image loads.
		holder.imageView.setImageDrawable(null);
		holder.videoPlay.setVisibility(View.GONE);
		
		final BaseContentMedia baseContentMedia = listBaseContentMedias.get(position);
		
		AQuery aq = new AQuery(view);
		String url = null;
		if(baseContentMedia.getMediaType() == DBCostants.BASECONTENT_MEDIA_TYPE_VIDEO) {
			url = baseContentMedia.getPreviewImageUrl();
			holder.videoPlay.setVisibility(View.VISIBLE);
		} else {
			url = baseContentMedia.getUrl();
		}
		
		
		if(url != null && !url.trim().isEmpty()) {
			
			// A cached file is shown directly; otherwise AQuery loads the URL with the memory
			// cache off, the file cache on and a fade-in.
			File imageFile = aq.getCachedFile(url);
			
			if( imageFile != null && imageFile.exists()) {
				aq.id(holder.imageView).progress(R.id.progress).image(imageFile, widthSingleItem);
			} else {
				aq.id(holder.imageView).progress(R.id.progress).image(url, false, true, widthSingleItem, 0, null, AQuery.FADE_IN_NETWORK);
			}
		} else {
			//url empty or null, set placeholder
			holder.imageView.setBackgroundResource(R.drawable.placeholder_fvg);
		}

		if (baseContentMedia.getTitle() != null) {
			holder.filename.setText(baseContentMedia.getTitle());
		} else {
			// Clears the text so a recycled tile does not keep the previous title.
			holder.filename.setText(null);
		}
		
		// The checks run in order: base content type 2 first, then a non-blank description, then
		// type 1, and the first match sets the spoken text.
		if(isAccessibiltyMode) {
			//content description
			if (baseContentMedia.getBaseContentType() == 2) {
				holder.imageView.setContentDescription(getContext().getString(R.string.content_description_button_gallery_video_open));
			} else if (baseContentMedia.getDescription() != null && baseContentMedia.getDescription().trim().length() > 0) {
				if (Build.VERSION.SDK_INT >= 16) {
					holder.imageView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
					view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
				}
				holder.imageView.setContentDescription(baseContentMedia.getDescription());
			} else {
				if (baseContentMedia.getBaseContentType() == 1) {
					holder.imageView.setContentDescription(getContext().getString(R.string.content_description_button_gallery_image_open));
				}
			}
			//end content description
		}
		
		// A new listener is set on every bind so it captures this call's position and item, not
		// those of the tile's earlier use.
		holder.container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if(listener != null) {
					listener.onGalleryItemClicked(v, position, baseContentMedia);
				}
			}
		});

		return view;
	}
}
