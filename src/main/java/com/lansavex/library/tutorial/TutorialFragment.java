/*
 * Shows a swipeable six-page tutorial, each page an image with text above and below, plus a close
 * button and optional spoken page announcements. onCreateView builds the TutorialItem list,
 * choosing phone or tablet strings, and hands it to ScreenSlidePagerAdapter, which wraps each item
 * in an ImageFragment through its arguments. ImageFragment unpacks the Parcelable TutorialItem and
 * renders the bottom text as HTML. A host receives close clicks through TutorialActionListener,
 * which it sets with setTutorialActionListener and which is dropped again in onDestroyView.
 */
package com.lansavex.library.tutorial;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansavex.library.utils.DeviceManager;
import com.lansavex.library.utils.pagerindicator.SDCirclePageIndicator;
import com.lansavex.library.utils.pagerindicator.SDPageIndicator;

import it.fvg.turismo.fvglive.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class TutorialFragment extends Fragment {

	private final static int NUM_PAGES = 5;
	private ViewPager mPager;
	private PagerAdapter mPagerAdapter;
	/**
	 * The listener is held through a SoftReference, so the garbage collector may reclaim it under
	 * memory pressure; a null or reclaimed reference makes close clicks do nothing.
	 */
	private SoftReference<TutorialActionListener> tutorialActionListenerRef;

	public void setTutorialActionListener(TutorialActionListener l) {
		tutorialActionListenerRef = new SoftReference<TutorialFragment.TutorialActionListener>(l);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View returnView = inflater.inflate(R.layout.fragment_tutorial, container, false);

		List<TutorialItem> items = new ArrayList<TutorialFragment.TutorialItem>();

		// Phones, meaning screens that DeviceManager does not class as large or xlarge, get the
		// iphone variants of the bottom strings; both branches share the images and top texts and
		// build six items in the same order.
		if (DeviceManager.isSmartphone(getActivity())) {
			StringBuilder iphone_bottom = new StringBuilder(getString(R.string.tutorial_bottom_iphone_0));
			// The first page's bottom text gets an extra string wrapped in a colored font tag, so
			// it is markup that ImageFragment renders with Html.fromHtml, not plain text.
			iphone_bottom.append(" <font color='#ee2a24'>").append(getString(R.string.tutorial_bottom_h_0)).append("</font>");

			items.add(TutorialItem.newInstance(R.drawable.tut_0, getString(R.string.tutorial_top_0), iphone_bottom.toString()));
			items.add(TutorialItem.newInstance(R.drawable.tut_1, getString(R.string.tutorial_top_1), getString(R.string.tutorial_bottom_iphone_1)));
			items.add(TutorialItem.newInstance(R.drawable.tut_2, getString(R.string.tutorial_top_2), getString(R.string.tutorial_bottom_iphone_2)));
			items.add(TutorialItem.newInstance(R.drawable.tut_3, getString(R.string.tutorial_top_3), getString(R.string.tutorial_bottom_iphone_3)));
			items.add(TutorialItem.newInstance(R.drawable.tut_4, getString(R.string.tutorial_top_4), getString(R.string.tutorial_bottom_iphone_4)));
			items.add(TutorialItem.newInstance(R.drawable.tut_5, getString(R.string.tutorial_top_5), getString(R.string.tutorial_bottom_iphone_5)));
		} else {
			StringBuilder standard_bottom = new StringBuilder(getString(R.string.tutorial_bottom_0));
			standard_bottom.append(" <font color='#ee2a24'>").append(getString(R.string.tutorial_bottom_h_0)).append("</font>");

			items.add(TutorialItem.newInstance(R.drawable.tut_0, getString(R.string.tutorial_top_0), standard_bottom.toString()));
			items.add(TutorialItem.newInstance(R.drawable.tut_1, getString(R.string.tutorial_top_1), getString(R.string.tutorial_bottom_1)));
			items.add(TutorialItem.newInstance(R.drawable.tut_2, getString(R.string.tutorial_top_2), getString(R.string.tutorial_bottom_2)));
			items.add(TutorialItem.newInstance(R.drawable.tut_3, getString(R.string.tutorial_top_3), getString(R.string.tutorial_bottom_3)));
			items.add(TutorialItem.newInstance(R.drawable.tut_4, getString(R.string.tutorial_top_4), getString(R.string.tutorial_bottom_4)));
			items.add(TutorialItem.newInstance(R.drawable.tut_5, getString(R.string.tutorial_top_5), getString(R.string.tutorial_bottom_5)));
		}

		if (returnView != null) {
			mPager = (ViewPager) returnView.findViewById(R.id.tutorial_viewpager);
			// The child fragment manager is used because the page fragments are nested inside this
			// fragment; the adapter stores this same list, not a copy.
			mPagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager(), items);
			mPager.setAdapter(mPagerAdapter);

			SDPageIndicator titleIndicator = (SDCirclePageIndicator) returnView.findViewById(R.id.tutorial_viewpager_indicator);
			titleIndicator.setViewPager(mPager);

			View close = returnView.findViewById(R.id.tutorial_close);
			close.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Both the reference and its referent are checked because the listener may
					// never have been set, may have been released in onDestroyView, or may have
					// been reclaimed by the collector.
					if (tutorialActionListenerRef != null) {
						TutorialActionListener l = tutorialActionListenerRef.get();
						if (l != null) {
							l.onCloseTutorialButtonClicked(v);
						}
					}
				}
			});
		}

		// Page announcements are registered only when an accessibility service is enabled and the
		// device runs Jelly Bean or later.
		if (DeviceManager.isAccessibilityEnabled(getActivity())) {
			mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					String pageNotification = getString(R.string.accessibility_tutorial_page_notification);
					String space = " ";
					// The notification string is split on single spaces and only its first two
					// words are used, each followed by a number: the one-based page, then the
					// fixed total 6, which equals the items built above; for position 2 the text
					// reads word0 3 word1 6. With fewer than two words nothing is announced.
					String[] str = pageNotification.split(space);
					if (str.length >= 2) {
						StringBuilder toAnnounce = new StringBuilder();
						toAnnounce.append(str[0]).append(space).append(position + 1).append(space).append(str[1]).append(space).append(6);
						DeviceManager.announceForAccessibility(mPager, toAnnounce.toString());
					}
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});
		}
		return returnView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The listener is dropped together with the view, so after the view is recreated, for
		// example on return from the back stack, close clicks are ignored until
		// setTutorialActionListener is called again.
		if (tutorialActionListenerRef != null) {
			tutorialActionListenerRef.clear();
			tutorialActionListenerRef = null;
		}

	}

	/**
	 * FragmentStatePagerAdapter asks getItem for a new page fragment whenever a page is needed and
	 * saves the state of pages it removes, so each page must be rebuildable from its arguments
	 * alone.
	 */
	static class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
		private List<TutorialItem> items;

		public ScreenSlidePagerAdapter(FragmentManager fm, List<TutorialItem> items) {
			super(fm);
			this.items = items;
		}

		@Override
		public android.support.v4.app.Fragment getItem(int position) {
			// The pager only asks for positions from 0 to getCount() - 1, so the index always
			// falls inside the list.
			return ImageFragment.newInstance(items.get(position));
		}

		@Override
		public int getCount() {
			return items.size();
		}

	}

	public static class ImageFragment extends android.support.v4.app.Fragment {
		public final static String EXTRA_CONTENT = "EXTRA_CONTENT";

		/**
		 * The item travels in the argument Bundle rather than in a field so it survives the
		 * fragment being recreated by the system; with null content no arguments are set at all.
		 */
		public static final ImageFragment newInstance(Parcelable content) {
			ImageFragment f = new ImageFragment();
			if (content != null) {
				Bundle bundle = new Bundle();
				bundle.putParcelable(EXTRA_CONTENT, content);
				f.setArguments(bundle);
			}
			return f;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_tutorial_item, container, false);

			Parcelable content = getArguments().getParcelable(EXTRA_CONTENT);

			// The instanceof test also rejects null, so the views stay unfilled when the argument
			// is absent or is some other Parcelable type.
			if (content != null && content instanceof TutorialItem) {
				TutorialItem item = (TutorialItem) content;

				ImageView imageView = (ImageView) view.findViewById(R.id.tutorial_image);
				imageView.setImageResource(item.resourceId);

				TextView top = (TextView) view.findViewById(R.id.tutorial_text_top);
				top.setText(item.topText);

				TextView bottom = (TextView) view.findViewById(R.id.tutorial_text_bottom);
				// Newlines are turned into br tags before parsing because HTML collapses raw line
				// breaks; bottomText must be non-null here.
				bottom.setText(Html.fromHtml(item.bottomText.replace("\n", "<br/>")));
			}
			return view;
		}

		@Override
		public void onResume() {
			super.onResume();
		}
	}

	public interface TutorialActionListener {
		public void onCloseTutorialButtonClicked(View v);
	}

	/**
	 * Plain data for one page, an image resource and two texts, made Parcelable so it can be
	 * stored in a fragment's arguments.
	 */
	static class TutorialItem implements Parcelable {
		public static final String EXTRA_MEDIA = "EXTRA_MEDIA";
		public static final String EXTRA_CONTENT_TOP = "EXTRA_CONTENT_TOP";
		public static final String EXTRA_CONTENT_BOTTOM = "EXTRA_CONTENT_BOTTOM";

		int resourceId;
		String topText;
		String bottomText;

		public static TutorialItem newInstance(int resourceId, String topText, String bottomText) {
			TutorialItem returnValue = new TutorialItem();
			returnValue.resourceId = resourceId;
			returnValue.topText = topText;
			returnValue.bottomText = bottomText;
			return returnValue;
		}

		public static final Parcelable.Creator<TutorialItem> CREATOR = new Parcelable.Creator<TutorialItem>() {
			@Override
			public TutorialItem createFromParcel(Parcel in) {
				return new TutorialItem(in);
			}

			@Override
			public TutorialItem[] newArray(int size) {
				return new TutorialItem[size];
			}
		};

		/**
		 * Reads the fields in exactly the order writeToParcel writes them, an int and then two
		 * strings; any change to one side must be mirrored in the other.
		 */
		protected TutorialItem(Parcel in) {
			resourceId = in.readInt();
			topText = in.readString();
			bottomText = in.readString();
		}

		public TutorialItem() {

		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(resourceId);
			dest.writeString(topText);
			dest.writeString(bottomText);
		}
	}
}
