/*
 * Shows media items in a grid, either a read-only list passed in the intent or, in pick mode, an
 * editable list of local image paths passed as one delimited string. In pick mode the add button
 * opens the system image picker and appends each chosen file path. Tapping a tile opens
 * ImageActivity in delete mode, and its result removes the matching URL. The field medias is the
 * same list object the GalleryAdapter holds, so changing it and then calling notifyDataSetChanged
 * refreshes the grid. On back the list is joined into a delimited string again and returned with
 * RESULT_OK, and onSaveInstanceState keeps the list across recreation.
 */
package com.lansavex.library.gallery;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import com.telterel.app.BaseFragmentActivity;
import com.telterel.app.BaseManager;
import com.telterel.app.utils.Log;
import com.lansavex.library.home.VideoActivity;
import com.lansavex.library.model.database.DBCostants;
import com.lansavex.library.model.database.bo.BaseContentMedia;
import com.lansavex.library.utils.AnayticsManager;
import com.twotoasters.jazzylistview.JazzyGridView;

import it.fvg.turismo.fvglive.R;

import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends BaseFragmentActivity implements
        GalleryAdapter.GalleryAdapterListener {

	private static final int GRID_ANIMATION = 5;
	
	/**
	 * Key of the delimited path string: it is read as input in pick mode and written as the result
	 * extra in onBackPressed.
	 */
	public static final String EXTRA_PARAM_PICK_PATHSTRING = "ex_ppps";
	
	public static final String EXTRA_PARAM_BASE_CONTENT_MEDIA = "ex_bcm";
	
	public static final String EXTRA_PARAM_PICK_ACTION = "ex_ppa";
	
	/**
	 * converteList joins on this separator and parseListPath splits on it; split takes a regex,
	 * and these characters have no regex meaning, so they match literally.
	 */
	private static final String DIVIDER = ";&;";
	/**
	 * Request codes that tell onActivityResult which child activity is answering: the system
	 * picker or ImageActivity in delete mode.
	 */
	private static final int PHOTO_RESULT_CODE = 123;
	private static final int PHOTO_REMOVE_RESULT_CODE = 111;

	private JazzyGridView mGrid;

	/**
	 * One third of the screen width, so a 1080 px wide screen gives 360 px thumbnails; it is
	 * passed to the adapter as the image decode width.
	 */
	int mImageThumbSize;

	int screenWidth;

	ArrayList<BaseContentMedia> medias = null;

	boolean pickPhoto = false;
	String imagePath = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);

		mGrid = (JazzyGridView) findViewById(android.R.id.list);
		
		

		// Extras are read first because pickPhoto decides which buttons are set up and whether a
		// missing list ends the activity.
		if (getIntent().getExtras() != null) {
			pickPhoto = getIntent().getExtras().getBoolean(EXTRA_PARAM_PICK_ACTION, false);
			imagePath = getIntent().getExtras().getString(EXTRA_PARAM_PICK_PATHSTRING);
			medias = getIntent().getExtras().getParcelableArrayList(EXTRA_PARAM_BASE_CONTENT_MEDIA);
		}

		View buttonClose = findViewById(R.id.ag_close);
		if (buttonClose != null) {
			buttonClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}

		if (pickPhoto) {
			View buttonPickPhoto = findViewById(R.id.ag_add);
			buttonPickPhoto.setVisibility(View.VISIBLE);
			buttonPickPhoto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
					photoPickerIntent.setType("image/*");
					startActivityForResult(photoPickerIntent, PHOTO_RESULT_CODE);
				}
			});
		} else if (medias == null) {
			//we are not in pick action, but we do not have an images list
			Log.e(this, "baseContentMedia mancante.");
			// finish() only asks for the activity to close, so onCreate keeps running below with a
			// null list.
			finish();
		}

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		
		mImageThumbSize = screenWidth / 3;
		// On recreation the saved list, including any picks and removals, replaces the intent
		// data; if the list was empty no key was saved, so medias becomes null.
		if (savedInstanceState != null) {
			medias = savedInstanceState.getParcelableArrayList("listMedias");
		} else {
			if (pickPhoto) {
				// Only on first creation in pick mode is the path string parsed; a null string
				// gives a null list and the grid stays without an adapter until the first pick.
				medias = parseListPath(imagePath);
			}
		}
		
		// An empty list ends the activity only outside pick mode; in pick mode an empty grid is
		// allowed because photos can still be added.
		if(medias != null && medias.size() > 0) {
			mGrid.setAdapter(new GalleryAdapter(getContext(), medias, this, mImageThumbSize));
			mGrid.setTransitionEffect(GRID_ANIMATION);
		} else if(!pickPhoto) {
			Toast.makeText(this, "No images", Toast.LENGTH_SHORT).show();
			finish();
		}

		//analytics tracking
		try {
			AnayticsManager.trackPageView(getApplicationContext(), "gallery");
		} catch (Exception e) {
			e.printStackTrace();
		}

		//transizione in verticale
		overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_bottom);
	}

	@Override
	public BaseManager onCreateManager() {
		return null;
	}

	/**
	 * Start the image detail activity based on the position
	 * clicked in the grid view.
	 */
	@Override
	public void onGalleryItemClicked(final View view, final int position, final BaseContentMedia baseContentMedial) {
		Intent detailIntent = null;
		// Videos go to VideoActivity with only their URL, while images pass the whole list and the
		// tapped position so ImageActivity can page through all items.
		if (baseContentMedial.getMediaType() == DBCostants.BASECONTENT_MEDIA_TYPE_VIDEO) {
			detailIntent = new Intent(getContext(), VideoActivity.class);
			detailIntent.putExtra("ex_vp", baseContentMedial.getUrl());
		} else {
			detailIntent = new Intent(getContext(), ImageActivity.class);
			detailIntent.putExtra(ImageActivity.EXTRA_IMAGES_LIST_POSITION, position);
			detailIntent.putExtra(ImageActivity.EXTRA_IMAGES_LIST, medias);
			detailIntent.putExtra(ImageActivity.EXTRA_IMAGE_URL, baseContentMedial.getUrl());
			detailIntent.putExtra(ImageActivity.EXTRA_IMAGE_NAME, baseContentMedial.getTitle());
		}
		
		// A description is attached only if it has non-whitespace text.
		if (baseContentMedial.getDescription() != null && baseContentMedial.getDescription().trim().length() > 0) {
			detailIntent.putExtra(ImageActivity.EXTRA_IMAGE_DESCRIPTION, baseContentMedial.getDescription());
		}
		
		// Delete mode makes ImageActivity show its delete button, and starting it for result lets
		// the chosen URL come back to onActivityResult.
		if(pickPhoto) {
			detailIntent.putExtra(ImageActivity.EXTRA_DELETE_MODE, true);
			startActivityForResult(detailIntent, PHOTO_REMOVE_RESULT_CODE);
		} else {
			startActivity(detailIntent);
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		switch (requestCode) { 
		case PHOTO_REMOVE_RESULT_CODE:
			// The URL match ignores case, and only the first matching item is removed.
			if(resultCode == ImageActivity.RESULT_DELETE && imageReturnedIntent != null && imageReturnedIntent.hasExtra(ImageActivity.EXTRA_IMAGE_URL)) {
				String urlToRemove = imageReturnedIntent.getExtras().getString(ImageActivity.EXTRA_IMAGE_URL);
				if(urlToRemove != null) {
					BaseContentMedia bToRemove = null;
					for (BaseContentMedia b : medias) {
						if(b.getUrl().equalsIgnoreCase(urlToRemove)) {
							bToRemove = b;
							break;
						}
					}
					if(bToRemove != null) {
						medias.remove(bToRemove);
					}
					((GalleryAdapter)mGrid.getAdapter()).notifyDataSetChanged();
				}
			}
			break;
		case PHOTO_RESULT_CODE:
			if (resultCode == RESULT_OK) {
				// The list is null when pick mode started without a path string.
				if (medias == null) {
					medias = new ArrayList<BaseContentMedia>();
				}
				BaseContentMedia bmedia = new BaseContentMedia();
				try {
					// Resolves the picked content URI to a file path through the MediaStore DATA
					// column; the path is stored as the URL so converteList can return it.
					Uri selectedImage = imageReturnedIntent.getData();
					String[] filePathColumn = { MediaStore.Images.Media.DATA };

					Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
					String imageFilePath;
					try {
						cursor.moveToFirst();
						imageFilePath = cursor.getString(0);
					} finally {
						cursor.close();
					}
					bmedia.setUrl(imageFilePath);

					medias.add(bmedia);
					// The adapter is created on the first pick when the grid started empty.
					if (mGrid.getAdapter() == null) {
						mGrid.setAdapter(new GalleryAdapter(getContext(), medias, this, mImageThumbSize));
						mGrid.setTransitionEffect(GRID_ANIMATION);
					} 
					((GalleryAdapter)mGrid.getAdapter()).notifyDataSetChanged();

				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (medias != null && medias.size() > 0) {
			outState.putParcelableArrayList("listMedias", medias);
		}
	}



	public ArrayList<BaseContentMedia> getMedias() {
		return medias;
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		// The result is always RESULT_OK; the extra is null when the list is null or empty.
		intent.putExtra(EXTRA_PARAM_PICK_PATHSTRING, converteList(medias));
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Joins the non-null URLs with DIVIDER, so items "a" and "b" give "a;&;b"; returns null for a
	 * null or empty list.
	 */
	private static String converteList(List<BaseContentMedia> list) {
		if (list != null && list.size() != 0) {
			StringBuilder builder = new StringBuilder("");
			for (int i = 0; i < list.size(); i++) {
				BaseContentMedia bm = list.get(i);
				if (bm.getUrl() != null) {
					builder.append(bm.getUrl());
					if (i < list.size() - 1) {
						builder.append(DIVIDER);
					}
				}
			}
			return builder.toString();
		} else {
			return null;
		}
	}

	/**
	 * Reverses converteList: "a;&;b" gives two items with URLs "a" and "b", and every other
	 * constructor field gets a fixed value; a null string gives null.
	 */
	private static ArrayList<BaseContentMedia> parseListPath(final String stringPathList) {
		if (stringPathList != null) {
			String[] path = stringPathList.split(DIVIDER);
			ArrayList<BaseContentMedia> list = new ArrayList<BaseContentMedia>();
			for (int i = 0; i < path.length; i++) {
				list.add(new BaseContentMedia(null, -1, -1, -1, path[i], null, null));
			}
			return list;
		}
		return null;
	}

}
