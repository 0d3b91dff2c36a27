/*
 * Transient alert widget that shows the element's first label. Each time it is enabled, it fades
 * its container in and then out before hiding it. The two fades are chained through animation
 * listeners, and freeResorces removes those listeners to break the chain.
 */
package com.telterel.app.ui.dynamicview.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telterel.app.ui.dynamicview.R;
import com.telterel.app.ui.dynamicview.SDWidgetFactoryAbs;
import com.telterel.app.ui.dynamicview.SDWidgetViewGroup;
import com.telterel.app.ui.dynamicview.Subelement;

/**
 * Mostra il Label e non il value.
 */
@SuppressLint("ViewConstructor")
public class SDWidgetAlertText extends SDWidgetViewGroup {

	private final AlphaAnimation animationIn;
	private final AlphaAnimation animationOut;
	private final LinearLayout container;
	private final TextView textView;

	public SDWidgetAlertText(Context context, Subelement element) throws Exception {
		super(context);

		// At least one label is required because label[0] is the displayed text; without one,
		// construction throws.
		if (element.getLabel() == null || element.getLabel().length == 0) {
			throw new Exception("Manca il messaggio da visualizzare nelle label. Popolare l'array di label con 1 valore.");
		}

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.sd_widget_textalert, this, true);

		textView = (TextView) findViewById(R.id.swt_label);
		textView.setText(element.getLabel()[0]);

		container = (LinearLayout) findViewById(R.id.giornale_bordo_widget_alerttext_layout);

		// Fades from 0 to 0.8 opacity over 370 ms, and its end starts the 1150 ms fade-out. One
		// showing therefore lasts about 1520 ms before the container goes GONE.
		animationIn = new AlphaAnimation(0.0f, 0.8f);
		animationIn.setDuration(370);
		animationIn.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				container.startAnimation(animationOut);
			}
		});

		animationOut = new AlphaAnimation(0.8f, 0.0f);
		animationOut.setDuration(1150);
		animationOut.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The container stays hidden until the next setEnabled(true).
				container.setVisibility(View.GONE);
			}
		});

	}

	@Override
	protected void freeResorces() {
		// With both listeners cleared, a running fade-in no longer starts the fade-out, and the
		// fade-out no longer hides the container.
		container.setAnimation(null);
		animationIn.setAnimationListener(null);
		animationOut.setAnimationListener(null);
	}

	@Override
	public void setEnabled(boolean value) {
		textView.setEnabled(value);

		// Only enabling replays the alert. Disabling just disables the text and leaves the
		// container's visibility as it is.
		if (value == true) {
			container.setVisibility(View.VISIBLE);
			container.startAnimation(animationIn);
		}

	}

	@Override
	public SDWidgetFactoryAbs.WidgetModality getWidgetModality() {
		return SDWidgetFactoryAbs.WidgetModality.SHOW;
	}

}
