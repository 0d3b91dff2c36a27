/*
 * Maps a theme name string to theme-specific text colors, overlay and icon drawables, and
 * checkable button backgrounds. Every public lookup first turns the string into a Thematism
 * through getThematism, which never returns null and falls back to error, so each switch always
 * finds a case. The three StateListDrawable builders give a themed image for the checked state and
 * a fixed image for every other state. All results are Android resource ids or objects built from
 * the passed Context's resources.
 */
package com.lansavex.library.utils;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;

import it.fvg.turismo.fvglive.R;

public class ThematismUtils {
	
	/**
	 * Constant names must match incoming theme strings exactly, case included; error is the
	 * fallback for null or unknown names rather than a real theme.
	 */
	public static enum Thematism{
		blueSky,
		blueSea,
		darkOrange,
		darkGreen,
		brown,
		orange,
		yellow,
		violet,
		pink,
		gray,
		green,
		error
	}
	
	/**
	 * Restituisce il colore del testo in base al thematism
	 * @param th il nome del thematism
	 * @param context il com.android.contex, utilizzato per invocare le API di android
	 * @return il colore del testo
	 */
	public static int getTextColor(String th, Context context){
		// This default is overwritten in every case, because the switch covers all twelve
		// constants and getThematism never returns null.
		int resultColor = context.getResources().getColor(android.R.color.darker_gray);
		Thematism thematism = ThematismUtils.getThematism(th);
		// For example "violet" maps to TEXT_COLOR_THEME_VIOLET, while "Violet" or null become
		// error and give black.
		switch(thematism){
			case blueSky 		: resultColor = context.getResources().getColor(R.color.TEXT_COLOR_THEME_BLUESKY);break;
			case blueSea		: resultColor = context.getResources().getColor(R.color.TEXT_COLOR_THEME_BLUESEA);break;
			case darkOrange 	: resultColor = context.getResources().getColor(R.color.TEXT_COLOR_THEME_DARKORANGE);break;
			case darkGreen  	: resultColor = context.getResources().getColor(R.color.TEXT_COLOR_THEME_DARKGREEN);break;
			case brown			: resultColor = context.getResources().getColor(R.color.TEXT_COLOR_THEME_BROWN);break;
			case orange			: resultColor = context.getResources().getColor(R.color.TEXT_COLOR_THEME_ORANGE);break;
			case yellow			: resultColor = context.getResources().getColor(R.color.TEXT_COLOR_THEME_YELLOW);break;
			case violet			: resultColor = context.getResources().getColor(R.color.TEXT_COLOR_THEME_VIOLET);break;
			case pink			: resultColor = context.getResources().getColor(R.color.TEXT_COLOR_THEME_PINK);break;
			case gray			: resultColor = context.getResources().getColor(R.color.TEXT_COLOR_THEME_GRAY);break;
			case green			: resultColor = context.getResources().getColor(R.color.TEXT_COLOR_THEME_GREEN);break;
			case error 			: resultColor = context.getResources().getColor(android.R.color.black);break;
		}
		return resultColor;
	}
	
	/**
	 * Restituisce il tematism a partire da una stringa
	 */
	public static Thematism getThematism(String thematism){
		
		Thematism returnValue = Thematism.error;
		if(thematism != null){
			for(Thematism them : Thematism.values()){
				if(them.name().equals(thematism)){
					returnValue = them;
					// Theme names are unique, so stopping at the first match gives the same result
					// as scanning on.
					break;
				}
			}
		}
		return returnValue;
	}
	
	/**
	 * Ritorna il drawable relativo al thematism e da applicare alle foto per l overlay
	 * @param th Il thematism
	 * @param context Il context dell'applicazione
	 * @return Il drawable relativo al thematism
	 */
	public static int getDrawable(String th, Context context){
		Thematism thematism = ThematismUtils.getThematism(th);
		int resultColor = context.getResources().getColor(android.R.color.darker_gray);
		switch(thematism){
			case blueSky 		: resultColor = R.drawable.theme_overlay_bluesky;break;
			case blueSea		: resultColor = R.drawable.theme_overlay_bluesea;break;
			case darkOrange 	: resultColor = R.drawable.theme_overlay_darkorange;break;
			case darkGreen  	: resultColor = R.drawable.theme_overlay_darkgreen;break;
			case brown			: resultColor = R.drawable.theme_overlay_brown;break;
			case orange			: resultColor = R.drawable.theme_overlay_orange;break;
			case yellow			: resultColor = R.drawable.theme_overlay_yellow;break;
			case violet			: resultColor = R.drawable.theme_overlay_violet;break;
			case pink			: resultColor = R.drawable.theme_overlay_pink;break;
			case gray			: resultColor = R.drawable.theme_overlay_gray;break;
			case green			: resultColor = R.drawable.theme_overlay_green;break;
			// Unknown theme names fall back to the black overlay.
			case error 			: resultColor = R.drawable.theme_overlay_black;break;
		}
		return resultColor;
	}
	
	/**
	 * Ritorna l'icona del myfvg in base al thematism
	 * @param th Il thematism della'applicazione
	 * @param context Il context dell'applicazione
	 * @return L'icona giusta in base al colore del thematism
	 */
	public static int getDrawableMyFVG(String th, Context context){
		Thematism thematism = ThematismUtils.getThematism(th);
		int resultColor = context.getResources().getColor(android.R.color.darker_gray);
		switch(thematism){
		case blueSky 	 : resultColor = R.drawable.common_myfvg_bluesky;break;
		case blueSea 	 :  resultColor = R.drawable.common_myfvg_bluesea;break;
		case darkOrange  :  resultColor = R.drawable.common_myfvg_darkorange;break;
		case darkGreen   :  resultColor = R.drawable.common_myfvg_darkgreen;break;
		case brown		 :  resultColor = R.drawable.common_myfvg_brown;break;
		case orange		 :  resultColor = R.drawable.common_myfvg_orange;break;
		case yellow		 :  resultColor = R.drawable.common_myfvg_yellow;break;
		case violet		 :  resultColor = R.drawable.common_myfvg_violet;break;
		case pink		 :  resultColor = R.drawable.common_myfvg_pink;break;
		case gray		 :  resultColor = R.drawable.common_myfvg_gray;break;
		case green		 :  resultColor = R.drawable.common_myfvg_green;break;
		case error 		 :  resultColor = R.drawable.common_myfvg_unselected;break;
		}
		return resultColor;
	}
	/**
	 * Ritorna il background del datebox in myfvg in base al thematism
	 * @param th Il thematism
	 * @param context Il context dell'applicazione
	 * @return Il drawable del background del data box
	 */
	public static int getDrawableMyFVGDateBcg(String th, Context context){
		Thematism thematism = ThematismUtils.getThematism(th);
		// Black is both the starting value and the error case, so any unmatched name ends on the
		// black date box background.
		int resultColor = R.drawable.common_myfvg_black_notext;
		switch(thematism){
			case blueSky 		: resultColor = R.drawable.common_myfvg_bluesky_notext;break;
			case blueSea		: resultColor = R.drawable.common_myfvg_bluesea_notext;break;
			case darkOrange 	: resultColor = R.drawable.common_myfvg_darkorange_notext;break;
			case darkGreen  	: resultColor = R.drawable.common_myfvg_darkgreen_notext;break;
			case brown			: resultColor = R.drawable.common_myfvg_brown_notext;break;
			case orange			: resultColor = R.drawable.common_myfvg_orange_notext;break;
			case yellow			: resultColor = R.drawable.common_myfvg_yellow_notext;break;
			case violet			: resultColor = R.drawable.common_myfvg_violet_notext;break;
			case pink			: resultColor = R.drawable.common_myfvg_pink_notext;break;
			case gray			: resultColor = R.drawable.common_myfvg_gray_notext;break;
			case green			: resultColor = R.drawable.common_myfvg_green_notext;break;
			case error 			: resultColor = R.drawable.common_myfvg_black_notext;break;
		}
		return resultColor;
	}
	
	/**
	 * The checked state gets the themed image; every other state gets the shared unselected image.
	 */
	public static StateListDrawable getHighlightIconDrawable(String th, Context context){
		// selected starts as the unselected image and error has no case, so for an unknown theme
		// both states show the same unselected picture.
		int selected = R.drawable.common_btn_highlight_unselected_iphone;
		int unselected = R.drawable.common_btn_highlight_unselected_iphone;
		
		Thematism thematism = ThematismUtils.getThematism(th);
		switch(thematism){
			case blueSky 		: selected = R.drawable.common_btn_highlight_selected_iphone_bluesky;break;
			case blueSea		: selected = R.drawable.common_btn_highlight_selected_iphone_bluesea;break;
			case darkOrange 	: selected = R.drawable.common_btn_highlight_selected_iphone_darkorange;break;
			case darkGreen  	: selected = R.drawable.common_btn_highlight_selected_iphone_darkgreen;break;
			case brown			: selected = R.drawable.common_btn_highlight_selected_iphone_brown;break;
			case orange			: selected = R.drawable.common_btn_highlight_selected_iphone_orange;break;
			case yellow			: selected = R.drawable.common_btn_highlight_selected_iphone_yellow;break;
			case violet			: selected = R.drawable.common_btn_highlight_selected_iphone_violet;break;
			case pink			: selected = R.drawable.common_btn_highlight_selected_iphone_pink;break;
			case gray			: selected = R.drawable.common_btn_highlight_selected_iphone_gray;break;
			case green			: selected = R.drawable.common_btn_highlight_selected_iphone_green;break;
		}
			
		StateListDrawable draw = new StateListDrawable();
		// A StateListDrawable uses the first entry whose state set matches, so the checked entry
		// must be added before the empty set, which matches any state and would otherwise hide it.
		draw.addState(new int[]{ android.R.attr.state_checked }, context.getResources().getDrawable(selected));
		draw.addState(new int[]{}, context.getResources().getDrawable(unselected));
		return draw;
	}
	
	/**
	 * Unlike the highlight icon, the default selected image here is a separate neutral map image,
	 * so an unknown theme still shows a distinct checked state.
	 */
	public static StateListDrawable getMapIconDrawable(String th, Context context){
		int selected 	= R.drawable.common_btn_map_selected_iphone;
		int unselected 	= R.drawable.common_btn_map_unselected_iphone;
		
		Thematism thematism = ThematismUtils.getThematism(th);
		switch(thematism){
			case blueSky 		: selected = R.drawable.common_btn_map_selected_iphone_bluesky;break;
			case blueSea		: selected = R.drawable.common_btn_map_selected_iphone_bluesea;break;
			case darkOrange 	: selected = R.drawable.common_btn_map_selected_iphone_darkorange;break;
			case darkGreen  	: selected = R.drawable.common_btn_map_selected_iphone_darkgreen;break;
			case brown			: selected = R.drawable.common_btn_map_selected_iphone_brown;break;
			case orange			: selected = R.drawable.common_btn_map_selected_iphone_orange;break;
			case yellow			: selected = R.drawable.common_btn_map_selected_iphone_yellow;break;
			case violet			: selected = R.drawable.common_btn_map_selected_iphone_violet;break;
			case pink			: selected = R.drawable.common_btn_map_selected_iphone_pink;break;
			case gray			: selected = R.drawable.common_btn_map_selected_iphone_gray;break;
			case green			: selected = R.drawable.common_btn_map_selected_iphone_green;break;
		}
			
		StateListDrawable draw = new StateListDrawable();
		draw.addState(new int[]{ android.R.attr.state_checked }, context.getResources().getDrawable(selected));
		draw.addState(new int[]{}, context.getResources().getDrawable(unselected));
		return draw;
	}
	
	/**
	 * Same pattern as getMapIconDrawable: a themed checked image, falling back to the neutral
	 * selected list image for error, and one fixed unselected image.
	 */
	public static StateListDrawable getListIconDrawable(String th, Context context){
		int selected 	= R.drawable.common_btn_list_selected_iphone;
		int unselected 	= R.drawable.common_btn_list_unselected_iphone;
		
		Thematism thematism = ThematismUtils.getThematism(th);
		switch(thematism){
			case blueSky 		: selected = R.drawable.common_btn_list_selected_iphone_bluesky;break;
			case blueSea		: selected = R.drawable.common_btn_list_selected_iphone_bluesea;break;
			case darkOrange 	: selected = R.drawable.common_btn_list_selected_iphone_darkorange;break;
			case darkGreen  	: selected = R.drawable.common_btn_list_selected_iphone_darkgreen;break;
			case brown			: selected = R.drawable.common_btn_list_selected_iphone_brown;break;
			case orange			: selected = R.drawable.common_btn_list_selected_iphone_orange;break;
			case yellow			: selected = R.drawable.common_btn_list_selected_iphone_yellow;break;
			case violet			: selected = R.drawable.common_btn_list_selected_iphone_violet;break;
			case pink			: selected = R.drawable.common_btn_list_selected_iphone_pink;break;
			case gray			: selected = R.drawable.common_btn_list_selected_iphone_gray;break;
			case green			: selected = R.drawable.common_btn_list_selected_iphone_green;break;
		}
			
		StateListDrawable draw = new StateListDrawable();
		draw.addState(new int[]{ android.R.attr.state_checked }, context.getResources().getDrawable(selected));
		// The empty state array is the catch-all entry, so it has to stay last in the list.
		draw.addState(new int[]{}, context.getResources().getDrawable(unselected));
		return draw;
	}
	
}
