/*
 * Swaps the widget's sub-container in and out of view. It slides the container sideways, or it
 * only toggles visibility when accessibility is on or the API level is below 11. initSubContainer
 * parks the container off-screen, showSubcontainer slides it to translationX 0, and
 * hideAndEmptySubContainer slides it back out and removes its children once the slide ends. In the
 * non-animated mode the sibling view ff_scroll_widget_container is hidden while the sub-container
 * is shown, and restored when it is hidden. isSubviewVisible reads the same translation, so in the
 * animated mode 0 means open.
 */
package com.lansavex.library.dynamicview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.telterel.app.ui.dynamicview.SDWidgetSubviewController;
import com.telterel.app.utils.Log;
import com.lansavex.library.utils.DeviceManager;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import it.fvg.turismo.fvglive.R;

/**
 *
 * controller originale: SDWidgetSubviewController
 */
@SuppressLint("NewApi")
public class FVGSubviewController extends SDWidgetSubviewController {

	public FVGSubviewController(View v) {
		super(v);
	}
	
	@Override
	public SDWidgetSubviewController hideAndEmptySubContainer() {
		
		// Without animation, hiding empties the container at once and brings back the scroll
		// container, so the main widget list is visible again.
		if(DeviceManager.isAccessibilityEnabled(getSubContainer().getContext()) || Build.VERSION.SDK_INT < 11) {
			
			subContainer.removeAllViews();
        	subContainer.setVisibility(View.GONE);
        
        	final ViewGroup container = (ViewGroup) subContainer.getParent();
        	
        	if(container!=null) {
        		
        		final View v = container.findViewById(R.id.ff_scroll_widget_container);
        		
        		if(v!=null) {
        			v.setVisibility(View.VISIBLE);
        			v.clearFocus();
        			
		        	// After a 200 ms delay, focus moves to swss_container inside subElementView.
		        	// Any exception on the way, including a null from findViewById, is only
		        	// logged, and the method still returns this.
		        	try {
		        		final View swssContainer = subElementView.findViewById(R.id.swss_container);
		        		
		        		swssContainer.setFocusable(true);
		        		swssContainer.setFocusableInTouchMode(true);
		        		
		        		swssContainer.postDelayed(
						new Runnable() {
							@Override
							public void run() {
								swssContainer.clearFocus();
								swssContainer.requestFocus();
							}
						}, 200);
		        		
		        	} catch (Exception e) {
		        		Log.e(this, e);
		        	}
        		}
        	}
        	
        	return this;
		}
		
		// The hidden position is one panel width to the right. A negative dimension value is taken
		// to mean the display width in pixels, so on a 1080-pixel-wide display the offset is 1080.
		float width = subContainer.getResources().getDimension(R.dimen.main_frame_panel_width);
		ObjectAnimator a = null;
		
		if(width<0) {
			DisplayMetrics metrics = new DisplayMetrics();
		    WindowManager wm = (WindowManager) subContainer.getContext().getSystemService(Context.WINDOW_SERVICE);
		    wm.getDefaultDisplay().getMetrics(metrics);
		    int cxScreen = metrics.widthPixels;			
			
			a = ObjectAnimator.ofFloat(subContainer, "translationX", cxScreen);
		} else {
			a = ObjectAnimator.ofFloat(subContainer, "translationX",  width);
		}
		
        // Children are removed only in onAnimationEnd, after the 200 ms slide, so the content
        // stays visible while it moves out.
        a.addListener(new Animator.AnimatorListener() {
			
			@Override public void onAnimationStart(Animator animation) {}
			@Override public void onAnimationRepeat(Animator animation) {}
			@Override
			public void onAnimationEnd(Animator animation) {
				subContainer.removeAllViews();
	        	subContainer.setVisibility(View.GONE);
			}
			@Override public void onAnimationCancel(Animator animation) {}
		});

        a.setDuration(200).start();						
		
		return this;
	}
	
	@Override
	public SDWidgetSubviewController showSubcontainer() {
		
		// Without animation, showing hides the scroll container and gives focus to the
		// sub-container in its place.
		if(DeviceManager.isAccessibilityEnabled(getSubContainer().getContext()) || Build.VERSION.SDK_INT < 11) {
			subContainer.setVisibility(View.VISIBLE);
			
			final ViewGroup container = (ViewGroup) subContainer.getParent();

			if(container!=null) {		
				final View v = container.findViewById(R.id.ff_scroll_widget_container);
				if(v!=null) {
					v.setVisibility(View.GONE);
				}
			}
			subContainer.clearFocus();
			subContainer.requestFocus();

			return this;
		}
		
		// Visibility is set before the 600 ms slide back to translationX 0, so the container is
		// drawn while it moves in.
		subContainer.setVisibility(View.VISIBLE);
		ObjectAnimator.ofFloat(subContainer, "translationX",  0).setDuration(600).start();
		return this;
	}
	
	@Override
	public void initSubContainer() {
		
		super.initSubContainer();
		
		// In the non-animated mode the container simply starts hidden and no translation is
		// applied.
		if(DeviceManager.isAccessibilityEnabled(subContainer.getContext()) || Build.VERSION.SDK_INT < 11) {
			subContainer.setVisibility(View.GONE);
			return;
		}
		
		Log.d(this, "init start translationX" + subContainer.getTranslationX());
		float width = subContainer.getResources().getDimension(R.dimen.main_frame_panel_width);
		ObjectAnimator a = null;
		
		if(width<0) {
			DisplayMetrics metrics = new DisplayMetrics();
		    WindowManager wm = (WindowManager) subContainer.getContext().getSystemService(Context.WINDOW_SERVICE);
		    wm.getDefaultDisplay().getMetrics(metrics);
		    int cxScreen = metrics.widthPixels;			
			
			a = ObjectAnimator.ofFloat(subContainer, "translationX", cxScreen);
		} else {
			a = ObjectAnimator.ofFloat(subContainer, "translationX",  width);
		}
		
        // A zero duration moves the container to its off-screen offset at once, so it starts
        // closed without a visible slide.
        a.setDuration(0).start();		
	}
	
	@SuppressLint("NewApi")
	@Override
	public boolean isSubviewVisible() {
		// In the animated mode the panel counts as visible only when it sits exactly at
		// translationX 0, so a panel still sliding is reported as hidden.
		if(!DeviceManager.isAccessibilityEnabled(getSubContainer().getContext()) && Build.VERSION.SDK_INT >= 11 ) {
			if (Build.VERSION.SDK_INT >= 11) {
				return (subContainer.getTranslationX()==0); 
			} else {
				return super.isSubviewVisible();
			}
		} else {
			return super.isSubviewVisible();
		}
	}	

}
