/*
 * Styles a shared screen header inside a given root view, made of a section image, a banner, a
 * title and section titles found by fixed ids. adaptLayout loads the two app typefaces from assets
 * into Constant if they are missing, then picks the images, section title colour, title text and
 * title background for a colour theme. setTitle, setTitleSmall and setSection set text and the
 * title font on the same ids, skipping views that are absent. changeHeaderLayout shows or hides
 * the header parts.
 */
package com.quatarel.smartsante.utils.graphic;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatarel.smartsante.R;
import com.quatarel.smartsante.utils.Constant;

public class LayoutAdapter {
	
	/**
	 * Each value selects a header theme in adaptLayout; NONE hides header parts instead of styling
	 * them.
	 */
	public enum LayoutType {
		NONE, ORANGE, GREEN, PURPLE, BLUE, RED, OPTION
	}
	
	public static void adaptLayout(LayoutType type, View mainView) {
		ImageView section = (ImageView)mainView.findViewById(R.id.section_image);
		ImageView banner = (ImageView)mainView.findViewById(R.id.banner);
		TextView title = (TextView)mainView.findViewById(R.id.title);
		TextView sectionTitle = (TextView)mainView.findViewById(R.id.section_title1);
		
		// Loaded once and cached in the static Constant fields, so later calls and FontHelper
		// reuse them; adaptLayout must run before other code reads these fonts.
		if (Constant.APP_FONT == null) {
			Constant.APP_FONT = Typeface.createFromAsset(mainView.getContext().getAssets(), 
				"din1451alt.ttf");
		}
		if (Constant.APP_TITLE_FONT == null) {
			Constant.APP_TITLE_FONT= Typeface.createFromAsset(mainView.getContext().getAssets(), 
				"eurof.otf");
		}
		
		// For the themed cases the layout must contain the views looked up above, since they are
		// used here without null checks.
		switch(type) {
			// Hides the section, banner and bar and leaves the title and section title as they
			// were.
			case NONE: 
				changeHeaderLayout(mainView, false, false, false);
				break;
			case BLUE:
				section.setImageResource(R.drawable.ds_section);
				sectionTitle.setTextColor(mainView.getContext().getResources().getColor(android.R.color.white));
				banner.setImageResource(R.drawable.mo_banner);
				title.setTypeface(Constant.APP_TITLE_FONT);
				title.setText(R.string.ds_title);
				title.setBackgroundResource(R.drawable.ds_header);
				break;
			case GREEN: 
				section.setImageResource(R.drawable.am_section);
				sectionTitle.setTextColor(mainView.getContext().getResources().getColor(android.R.color.white));
				banner.setImageResource(R.drawable.am_banner);
				title.setTypeface(Constant.APP_TITLE_FONT);
				title.setText(R.string.am_title);
				title.setBackgroundResource(R.drawable.am_header);
				break;
			case PURPLE:
				section.setImageResource(R.drawable.cs_section);
				banner.setImageResource(R.drawable.cs_banner);
				sectionTitle.setTextColor(mainView.getContext().getResources().getColor(R.color.purple_light));
				title.setTypeface(Constant.APP_TITLE_FONT);
				title.setText(R.string.cs_title);
				title.setBackgroundResource(R.drawable.cs_header);
				break;
			// Unlike the other coloured themes, RED leaves the section title colour unchanged.
			case RED:
				section.setImageResource(R.drawable.ur_section);
				banner.setImageResource(R.drawable.ur_banner);
				title.setTypeface(Constant.APP_TITLE_FONT);
				title.setText(R.string.ur_title);
				title.setBackgroundResource(R.drawable.ur_header);
				break;
			case ORANGE:
				section.setImageResource(R.drawable.mo_section);
				banner.setImageResource(R.drawable.mo_banner);
				sectionTitle.setTextColor(mainView.getContext().getResources().getColor(R.color.orange_light));
				title.setTypeface(Constant.APP_TITLE_FONT);
				title.setText(R.string.mo_title);
				title.setBackgroundResource(R.drawable.mo_header);
				break;
			// Only the title changes; section image, banner and section title colour keep whatever
			// they had.
			case OPTION:
				title.setTypeface(Constant.APP_TITLE_FONT);
				title.setText(R.string.opt_title);
				title.setBackgroundResource(R.drawable.opt_header);
				break;
		}
	}
	
	public static void setTitle(View mainView, String title) {
		TextView titleTV = (TextView)mainView.findViewById(R.id.title);
		if (titleTV != null) {
			titleTV.setText(title);
			titleTV.setTypeface(Constant.APP_TITLE_FONT);
		}
	}
	
	public static void setTitleSmall(View mainView) {
		TextView titleTV = (TextView)mainView.findViewById(R.id.title);
		if (titleTV != null) {
			// TextView.setTextSize(float) takes scaled pixels (sp), so this is 24sp.
			titleTV.setTextSize(24);
			titleTV.setTypeface(Constant.APP_TITLE_FONT);
		}
	}
	
	public static void setSection(View mainView, String title1, String title2) {
		TextView title1TV = (TextView)mainView.findViewById(R.id.section_title1);
		TextView title2TV = (TextView)mainView.findViewById(R.id.section_title2);
		if (title1TV != null) {
			title1TV.setText(title1);
			title1TV.setTypeface(Constant.APP_TITLE_FONT);
		}
		if (title2TV != null) {
			title2TV.setText(title2);
			title2TV.setTypeface(Constant.APP_TITLE_FONT);
		}
	}
	
	public static void changeHeaderLayout(View mainView, boolean sectionVisible, boolean bannerVisible, boolean barVisible) {
		changeVisibility(mainView, R.id.section, sectionVisible);
		changeVisibility(mainView, R.id.bar, barVisible);
		changeVisibility(mainView, R.id.banner, bannerVisible);
	}
	
	/**
	 * Ids missing from the tree are ignored; hidden parts use GONE rather than INVISIBLE so they
	 * free their space in the layout.
	 */
	private static void changeVisibility(View v, int resourceId, boolean visible) {
		View child = v.findViewById(resourceId);
		if (child != null) {
			child.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

}
