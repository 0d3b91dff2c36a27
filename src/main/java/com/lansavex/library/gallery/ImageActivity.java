/*
 * Shows images full screen in a swipeable pager, built either from a list with a start position or
 * from a single URL with an optional name and description. Each page is an ImageFragment that
 * loads its image in onResume. A page-change listener tracks the visible index. In delete mode the
 * delete button returns RESULT_DELETE with that page's URL to the caller.
 */
package com.lansavex.library.gallery;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.telterel.app.utils.Log;
import com.lansavex.library.model.database.bo.BaseContentMedia;
import com.lansavex.library.utils.ImagesManager;
import com.lansavex.library.utils.ResourcesManager;

import it.fvg.turismo.fvglive.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageActivity extends FragmentActivity {
	public static final String EXTRA_IMAGE_URL = "ex_img_url";

	/**
	 * Set by onPageSelected and read by the delete button to choose which item's URL to return.
	 */
	int currentImagePosition;

	public static final String EXTRA_IMAGES_LIST = "ex_im_list";

	public static final String EXTRA_IMAGES_LIST_POSITION = "ex_im_list_pos";

	/**
	 * The extra containing the image name.
	 */
	public static final String EXTRA_IMAGE_NAME = "ex_img_nm";
	
	/**
	 * The extra containing the image description, if any
	 */
	public static final String EXTRA_IMAGE_DESCRIPTION = "ex_img_dsc";
	
	/**
	 * Only the key's presence is checked in onCreate; its boolean value is ignored.
	 */
	public static final String EXTRA_DELETE_MODE = "ex_dlt_md";
	
	/**
	 * Se nell'activity risultante l'utente clicca sul tasto delete ritorna
	 * questo codice e un'url da rimuovere dalla gallery. 
	 * Questo result è valido solo in GalleryActivity con pickPhoto == true
	 */
	public static final int RESULT_DELETE = 43534;
	
	
	List<BaseContentMedia> medias ;
	
    /**
     * Creates an ImageFragment for each position from the media list, which is held in the field
     * named fragments; the list's size is the page count.
     */
    class MyPageAdapter extends FragmentStatePagerAdapter {
            private List<BaseContentMedia> fragments;

            public MyPageAdapter(FragmentManager fm, List<BaseContentMedia> fragments) {
                    super(fm);
                    this.fragments = fragments;
            }

            @Override
            public Fragment getItem(int position) {
                    return ImageFragment.newInstance(fragments.get(position));
            }

            @Override
            public int getCount() {
                    return fragments.size();
            }
    }

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image);
		
		View close = findViewById(R.id.ai_close);
		View delete = findViewById(R.id.ai_delete);
		
		// The delete button is visible only when the caller passed EXTRA_DELETE_MODE.
		if(getIntent().getExtras() != null) {
			if(getIntent().getExtras().containsKey(EXTRA_DELETE_MODE)) {
				delete.setVisibility(View.VISIBLE);
			} else {
				delete.setVisibility(View.GONE);
			}
		}
		
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseContentMedia mediaSelected = medias.get(currentImagePosition);
				Intent intent = new Intent();
				intent.putExtra(EXTRA_IMAGE_URL, mediaSelected.getUrl());
				setResult(ImageActivity.RESULT_DELETE, intent);
				finish();
			}
		});
		
		int page = 0;
		if(getIntent().getExtras() != null) {
			if(getIntent().getExtras().containsKey(EXTRA_IMAGES_LIST)) {
				medias = getIntent().getExtras().getParcelableArrayList(EXTRA_IMAGES_LIST);
				page = getIntent().getExtras().getInt(EXTRA_IMAGES_LIST_POSITION);
			} else {
				// Without a list the delete button stays hidden, even in delete mode.
				delete.setVisibility(View.GONE);
			}
			
			// Single-image fallback: a one-item list is built from the URL, name and description
			// extras.
			if(medias == null && getIntent().getExtras().containsKey(EXTRA_IMAGE_URL)) {
				medias = new ArrayList<BaseContentMedia>();
				BaseContentMedia media = new BaseContentMedia() ;
				media.setUrl(getIntent().getExtras().getString(EXTRA_IMAGE_URL));
				if(getIntent().getExtras().containsKey(EXTRA_IMAGE_NAME)) {
					media.setTitle(getIntent().getExtras().getString(EXTRA_IMAGE_NAME));
				}
				if(getIntent().getExtras().containsKey(EXTRA_IMAGE_DESCRIPTION)) {
					media.setDescription(getIntent().getExtras().getString(EXTRA_IMAGE_DESCRIPTION));
				}
				medias.add(media);
			}
		}
		
		// With neither a list nor a URL, no adapter is set and the pager stays empty.
		if(medias != null) {
			
			MyPageAdapter pageAdapter = new MyPageAdapter(getSupportFragmentManager(), medias);
			ViewPager pager = (ViewPager) findViewById(R.id.ai_viewpager);
			
			pager.setAdapter(pageAdapter);
			
			pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int position) {
					currentImagePosition = position;
				}
				
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}
				
				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
			
			pager.setCurrentItem(page, true);
		}
	}
	
	public static class ImageFragment extends Fragment {
        
        public static final String EXTRA_MEDIA = "EXTRA_MEDIA";
        
		public static final ImageFragment newInstance(BaseContentMedia media) {
			ImageFragment fragment = new ImageFragment();
			// The bundle is sized for one entry, the media item.
			Bundle args = new Bundle(1);
			args.putParcelable(EXTRA_MEDIA, media);
			fragment.setArguments(args);
			return fragment;
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.fragment_image_container,
					container, false);
			return v;
		}

		@Override
		@SuppressLint("NewApi")
		public void onResume() {
			// Loading happens in onResume, so it runs again each time the fragment resumes.
			super.onResume();
			
			BaseContentMedia media = getArguments().getParcelable(EXTRA_MEDIA);
			String imageUrl = media.getUrl();
			Integer resId = null;

			if (imageUrl != null && imageUrl.length() > 0) {

				ImageView imageView = (ImageView) getView().findViewById(R.id.ai_touchimage);

				Log.d(this, "image URL: " + imageUrl);
				
				AQuery aq = new AQuery(getActivity());
				// When ResourcesManager turns the URL into a resource id, the image is decoded
				// from app resources with 750 and -1 as the size arguments; otherwise it is loaded
				// as a file or network image.
				if ((resId = ResourcesManager.getIntegerFromUrl(imageUrl)) != null) {
					aq.id(imageView).image(ImagesManager.decodeSampledBitmapFromResource(getResources(), resId, 750, -1));
				} else {
					File imageFile = aq.getCachedFile(imageUrl);
					View progress = getView().findViewById(R.id.progress);
					// The spinner is shown and then hidden right after the cached-file load; for
					// network loads AQuery hides the progress view when loading ends.
					progress.setVisibility(View.VISIBLE);
					if( imageFile != null && imageFile.exists()) {
						aq.id(imageView).progress(progress).image(imageFile, 750);
						progress.setVisibility(View.INVISIBLE);
					} else {
						aq.id(imageView).progress(progress).image(imageUrl, false, true, 750, 0, null, AQuery.FADE_IN_NETWORK);
					}
				}

				String imageName = media.getTitle();
				if (imageName != null) {
					TextView text = (TextView) getView().findViewById(R.id.ai_filename);
					text.setText(imageName);
				} else {
					// With no title the whole caption container is hidden, not just the text.
					getView().findViewById(R.id.ai_filename_container).setVisibility(View.GONE);
				}
				
				String imageDescprition = media.getDescription();
				// The description becomes the spoken label; without one, API 16 and later skip the
				// image for accessibility.
				if(imageDescprition != null) {
					//there is a description and it will be used as content description
					imageView.setContentDescription(imageDescprition);
				} else if(Build.VERSION.SDK_INT >= 16) {
					//no description, set important for accessibility to NO
					imageView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
				}
			}
		}
	}
}
