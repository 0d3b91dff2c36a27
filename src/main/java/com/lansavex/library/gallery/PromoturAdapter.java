/*
 * Feeds a GridView with exactly six cells, each showing one ski area figure from a single
 * Promotur: open lifts, temperature, open slopes, snow height, sky state and wind. getView
 * inflates or reuses a cell and caches its child views in a ViewHolder stored as the view's tag.
 * It then picks image, icon, label and value by position and sets the cell height to the size
 * given in the constructor. Every cell reads the same Promotur, which is why getItem returns it
 * whatever the position.
 */
package com.lansavex.library.gallery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansavex.library.model.database.bo.BaseContentMedia;
import com.lansavex.library.model.database.bo.promotur.Promotur;
import com.lansavex.library.utils.DeviceManager;

import it.fvg.turismo.fvglive.R;

/**
 * Adapter showing the ski area information of a {@link Promotur} in a grid.
 */
class PromoturAdapter extends BaseAdapter {

	public static interface GalleryAdapterListener {
		void onGalleryItemClicked(View view, int position, BaseContentMedia media);
	}

	private boolean isAccessibiltyMode = false;

	/**
	 * Sky codes as returned by the weather's getSkyStatus; 1 to 5 each map to an icon and a label
	 * in getView, and any other value falls back to the changeable ones.
	 */
	public static final int SKY_STATUS_CLEAR = 1;
	public static final int SKY_STATUS_PARTLYCLOUDY = 2;
	public static final int SKY_STATUS_CHANGEABLE = 3;
	public static final int SKY_STATUS_CLOUDY = 4;
	public static final int SKY_STATUS_OVERCAST = 5;

	/**
	 * Fixed cell count returned by getCount; it matches the six POSITION_ constants, 0 to 5, that
	 * getView handles.
	 */
	public static final int PROMOTUR_INFO_NUMBER = 6;

	/**
	 * These positions fix the order of the cells in the grid.
	 */
	public static final int POSITION_SKILIFTS = 0;
	public static final int POSITION_TEMPERATURE = 1;
	public static final int POSITION_SLOPES = 2;
	public static final int POSITION_SNOW = 3;
	public static final int POSITION_SKY = 4;
	public static final int POSITION_WIND = 5;

	private final Promotur promotur;
	private final LayoutInflater inflater;
	private final Context context;
	/**
	 * Used as the pixel height of each cell; the activity passes its computed thumb size here.
	 */
	private final int widthSingleItem;

	/**
	 * Instantiates a new promotur adapter.
	 * 
	 * @param context
	 *            the context
	 */
	public PromoturAdapter(Context context, Promotur promotur, int widthSingleItem) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.promotur = promotur;
		this.widthSingleItem = widthSingleItem;
		// Accessibility state is read once, when the adapter is built.
		isAccessibiltyMode = DeviceManager.isAccessibilityEnabled(context);

	}

	@Override
	public int getCount() {
		return PROMOTUR_INFO_NUMBER;
	}

	@Override
	public Object getItem(int position) {
		return promotur;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holds the four child views looked up once per inflated cell, so reused cells skip the
	 * findViewById calls.
	 */
	static class ViewHolder {

		final ImageView image;
		final ImageView icon;
		final TextView tvLabel;
		final TextView tvValue;

		ViewHolder(View view) {
			image = (ImageView) view.findViewById(R.id.item_promotur_image);
			icon = (ImageView) view.findViewById(R.id.item_promotur_icon);
			tvLabel = (TextView) view.findViewById(R.id.item_promotur_label);
			tvValue = (TextView) view.findViewById(R.id.item_promotur_value);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup container) {
		ViewHolder holder;
		// A recycled view already carries its holder as tag; a new one is inflated without being
		// attached, since the GridView adds it itself.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_promotur_item, container, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}

		switch (position) {
		case POSITION_SKILIFTS:
			holder.image.setImageResource(R.drawable.fvg_promotur_image_lifts);
			holder.icon.setImageResource(R.drawable.fvg_promotur_ic_lifts);
			holder.tvLabel.setText(context.getString(R.string.promotur_open_facilities));
			// Each value is set only when promotur and the part it needs are non-null; otherwise
			// the value text is not touched. Example: 12 open facilities of 20 show as 12/20.
			if (promotur != null && promotur.getFacilities() != null) {

				holder.tvValue.setText(promotur.getFacilities().getOpen() + "/"
						+ promotur.getFacilities().getTotal());
			}

			break;
		case POSITION_TEMPERATURE:
			holder.image.setImageResource(R.drawable.fvg_promotur_image_weather);
			holder.icon.setImageResource(R.drawable.fvg_promotur_ic_temperature);
			holder.tvLabel.setText(context.getString(R.string.promotur_weather));
			if (promotur != null && promotur.getWeather() != null) {

				// Example: a temperature of -3 shows as -3 followed by the degrees string.
				holder.tvValue.setText(promotur.getWeather().getTemperature()
						+ context.getString(R.string.degrees));
			}
			break;
		case POSITION_SLOPES:
			holder.image.setImageResource(R.drawable.fvg_promotur_image_slopes);
			holder.icon.setImageResource(R.drawable.fvg_promotur_ic_slopes);
			holder.tvLabel.setText(context.getString(R.string.promotur_open_slopes));
			if (promotur != null && promotur.getSlopes() != null) {

				// Example: an open value of 75 shows as 75%.
				holder.tvValue.setText(promotur.getSlopes().getOpen() + "%");
			}
			break;
		case POSITION_SNOW:
			holder.image.setImageResource(R.drawable.fvg_promotur_image_snow);
			holder.icon.setImageResource(R.drawable.fvg_promotur_ic_snow);
			holder.tvLabel.setText(context.getString(R.string.promotur_snow));
			if (promotur != null && promotur.getSlopes() != null) {

				// Snow height comes from the slopes data, not the weather, and is passed to
				// setText as returned.
				holder.tvValue.setText(promotur.getSlopes().getSnowHeight());
			}
			break;
		case POSITION_SKY:
			holder.image.setImageResource(R.drawable.fvg_promotur_image_sky);
			holder.tvLabel.setText(context.getString(R.string.promotur_sky));
			if (promotur != null && promotur.getWeather() != null) {
				switch (promotur.getWeather().getSkyStatus()) {

				case SKY_STATUS_CLEAR:
					holder.icon.setImageResource(R.drawable.promotur_sky_status_clear);
					holder.tvValue.setText(context.getString(R.string.promotur_sky_clear));
					break;
				case SKY_STATUS_PARTLYCLOUDY:
					holder.icon.setImageResource(R.drawable.promotur_sky_status_partlycloud);
					holder.tvValue.setText(context.getString(R.string.promotur_sky_partly_cloudy));
					break;
				case SKY_STATUS_CHANGEABLE:
					holder.icon.setImageResource(R.drawable.promotur_sky_status_changeble);
					holder.tvValue.setText(context.getString(R.string.promotur_sky_changeable));
					break;
				case SKY_STATUS_CLOUDY:
					holder.icon.setImageResource(R.drawable.promotur_sky_status_cloudly);
					holder.tvValue.setText(context.getString(R.string.promotur_sky_cloudy));
					break;
				case SKY_STATUS_OVERCAST:
					holder.icon.setImageResource(R.drawable.promotur_sky_status_overcast);
					holder.tvValue.setText(context.getString(R.string.promotur_sky_overcast));
					break;

				default:
					// An unknown code, such as 0 or 6, is logged and then shown as changeable.
					Log.e("PROMOTUR", "STATO WETHER = " + promotur.getWeather().getSkyStatus()
							+ "INESISTENTE");
					holder.icon.setImageResource(R.drawable.promotur_sky_status_changeble);
					holder.tvValue.setText(context.getString(R.string.promotur_sky_changeable));

					break;
				}
			}

			break;

		case POSITION_WIND:
			holder.image.setImageResource(R.drawable.fvg_promotur_image_wind);
			holder.icon.setImageResource(R.drawable.fvg_promotur_ic_wind);
			holder.tvLabel.setText(context.getString(R.string.promotur_wind));
			if (promotur != null && promotur.getWeather() != null) {
				// Example: a wind of 15 shows as 15 Km/h.
				holder.tvValue.setText(promotur.getWeather().getWind() + " Km/h");
			}

			break;

		default:
			break;
		}
		// The layout params come from inflating against the container; their height is set on
		// every call, new or reused, so all cells share the height computed by the activity.
		ViewGroup.LayoutParams lp = convertView.getLayoutParams();
		lp.height = widthSingleItem;
		convertView.setLayoutParams(lp);
		return convertView;
	}

}
