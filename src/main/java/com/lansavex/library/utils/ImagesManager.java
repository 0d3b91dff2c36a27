package com.lansavex.library.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.androidquery.AQuery;

import it.fvg.turismo.fvglive.R;

/**
 * Loads images and icons into ImageViews. A url made only of digits is the id of a bundled
 * drawable (see ResourcesManager.getIntegerFromUrl); any other url is loaded and cached by AQuery.
 * A null url clears the view; a width of 0 keeps the natural size.
 */
public class ImagesManager {

	/**
	 * Icons show nothing while they load.
	 */
	public static void setIcon(ImageView imageView, String url, Context context, int width) {
		load(imageView, url, context, width, 0);
	}

	/**
	 * Images show the common placeholder while they load or when they cannot be loaded.
	 */
	public static void setImages(ImageView imageView, String url, Context context, int width) {
		load(imageView, url, context, width, R.drawable.common_placeholder);
	}

	private static void load(ImageView imageView, String url, Context context, int width, int placeholderId) {
		if (url == null) {
			imageView.setImageDrawable(null);
			return;
		}
		Integer resId = ResourcesManager.getIntegerFromUrl(url);
		if (resId != null) {
			// drawables that are not bitmaps (xml) are shown at their own size
			Bitmap bitmap = width > 0 ? decodeSampledBitmapFromResource(context.getResources(), resId, width, -1) : null;
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			} else {
				imageView.setImageResource(resId);
			}
		} else {
			AQuery aq = new AQuery(context);
			Bitmap preset = placeholderId != 0 ? aq.getCachedImage(placeholderId) : null;
			aq.id(imageView).image(url, true, true, width, placeholderId, preset, AQuery.FADE_IN);
		}
	}

	/**
	 * Decodes a drawable at reqWidth x reqHeight, reading it subsampled when it is larger. A
	 * reqHeight of -1 keeps the aspect ratio. Null when the drawable is not a bitmap.
	 */
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		if (reqHeight == -1) {
			reqHeight = Math.max(1, options.outHeight * reqWidth / options.outWidth);
		}

		int inSampleSize = 1;
		while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeResource(res, resId, options);
		if (bitmap == null || (bitmap.getWidth() == reqWidth && bitmap.getHeight() == reqHeight)) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, reqWidth, reqHeight, true);
	}
}
