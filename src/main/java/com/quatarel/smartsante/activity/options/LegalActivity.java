/*
 * Shows the legal notice screen: it inflates the static legal content into the standard options
 * layout, applies the app font and sends the page statistics.
 */
package com.quatarel.smartsante.activity.options;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.quatarel.smartsante.R;
import com.quatarel.smartsante.activity.BaseActivity;
import com.quatarel.smartsante.utils.Constant;
import com.quatarel.smartsante.utils.StatManager;
import com.quatarel.smartsante.utils.graphic.FontHelper;
import com.quatarel.smartsante.utils.graphic.LayoutAdapter;

public class LegalActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_main);
		LayoutAdapter.adaptLayout(LayoutAdapter.LayoutType.OPTION, findViewById(R.id.main_view));
		LayoutAdapter.changeHeaderLayout(findViewById(R.id.main_view), false, false, true);
		LayoutAdapter.setSection(findViewById(R.id.main_view), null, getString(R.string.section_am_choice));
		LayoutAdapter.setTitle(findViewById(R.id.main_view), getString(R.string.legal_title));
		
		// Init content
		ScrollView view = (ScrollView)findViewById(R.id.content);
		view.addView(LayoutInflater.from(this).inflate(R.layout.content_legal, null));
		
		LinearLayout layout = (LinearLayout)findViewById(R.id.legal_container);
		// Only the direct children of legal_container are passed to setFont.
		for(int i = 0; i < layout.getChildCount(); ++i)
			FontHelper.setFont(layout.getChildAt(i), Constant.APP_FONT);
		
		// The page view is reported to both StatManager channels.
		StatManager.sendStat("Mentions légales");
		StatManager.sendXiti(this, "options", "Legal");
	}
}
