/*
 * Applies the app's two shared typefaces to views of an activity, looked up by id. initFonts takes
 * two id lists, one for body text and one for titles, and resolves each id with findViewById on
 * the stored activity, so it must run after the activity's layout is set. Null lists and ids with
 * no matching view are skipped. Subclasses reuse the protected activity to reach their own views.
 */
package com.quatarel.smartsante.utils.graphic;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.quatarel.smartsante.utils.Constant;

import java.util.Collection;

public class FontHelper {
	
	protected Activity mActivity;
	
	public FontHelper(Activity activity) {
		mActivity = activity;
	}
	
	public void initFonts(Collection<Integer> appFontsIds, Collection<Integer> appTitleFontsIds) {
		// The typefaces are read from Constant at call time, so they must be loaded first;
		// LayoutAdapter.adaptLayout loads them when they are still null.
		initFont(appFontsIds, Constant.APP_FONT);
		initFont(appTitleFontsIds, Constant.APP_TITLE_FONT);
	}
	
	public void initFonts(int[] appFontsIds, int[] appTitleFontsIds) {
		initFont(appFontsIds, Constant.APP_FONT);
		initFont(appTitleFontsIds, Constant.APP_TITLE_FONT);
	}
	
	private void initFont(Collection<Integer> ids, Typeface font) {
		if (ids != null) {
			for (int id : ids) {
				setFont(id, font);
			}
		}
	}
	
	private void initFont(int[] ids, Typeface font) {
		if (ids != null) {
			for (int id : ids) {
				setFont(id, font);
			}
		}
	}
	
	private void setFont(int textViewId, Typeface font) {
		View v = mActivity.findViewById(textViewId);
		if (v != null) {
			setFont(v, font);
		}
	}
	
	/**
	 * Any TextView, including subclasses such as EditText, Button and CheckBox, gets the typeface;
	 * views that are not TextViews, such as images or layouts, are left untouched.
	 */
	public static void setFont(View v, Typeface font) {
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			if (tv != null) {
				tv.setTypeface(font);
			}
		} else if (v instanceof EditText) {
			EditText tv = (EditText) v;
			if (tv != null) {
				tv.setTypeface(font);
			}
		} else if (v instanceof Button) {
			Button tv = (Button) v;
			if (tv != null) {
				tv.setTypeface(font);
			}
		} else if (v instanceof ToggleButton) {
			ToggleButton tv = (ToggleButton) v;
			if (tv != null) {
				tv.setTypeface(font);
			}
		} else if (v instanceof RadioButton) {
			RadioButton tv = (RadioButton) v;
			if (tv != null) {
				tv.setTypeface(font);
			}
		} else if (v instanceof CheckBox) {
			CheckBox tv = (CheckBox) v;
			if (tv != null) {
				tv.setTypeface(font);
			}
		}
	}


}
