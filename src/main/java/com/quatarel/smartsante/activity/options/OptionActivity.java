/*
 * Builds the options screen and routes all four buttons to this activity's onClick, which
 * dispatches on the view id. All three share actions use the same text: the share sentence, a
 * space, then the share link followed by the app's package name. Twitter appends the encoded text
 * to a base URL, and Facebook fills a format string with the encoded link and then the text. The
 * disconnect button gets a listener only when a user is stored.
 */
package com.quatarel.smartsante.activity.options;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.quatarel.smartsante.R;
import com.quatarel.smartsante.activity.BaseActivity;
import com.quatarel.smartsante.model.pojo.User;
import com.quatarel.smartsante.utils.Constant;
import com.quatarel.smartsante.utils.StatManager;
import com.quatarel.smartsante.utils.graphic.FontHelper;
import com.quatarel.smartsante.utils.graphic.LayoutAdapter;

import java.net.URLEncoder;

/**
 * Options screen: sharing by mail, Twitter and Facebook, and disconnection of the stored user.
 */
public class OptionActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_main);
		LayoutAdapter.adaptLayout(LayoutAdapter.LayoutType.OPTION, findViewById(R.id.main_view));
		LayoutAdapter.changeHeaderLayout(findViewById(R.id.main_view), false, false, true);
		LayoutAdapter.setSection(findViewById(R.id.main_view), null, getString(R.string.section_am_choice));
		LayoutAdapter.setTitle(findViewById(R.id.main_view), getString(R.string.opt_title));
		
		// Init content
		ScrollView view = (ScrollView)findViewById(R.id.content);
		view.addView(LayoutInflater.from(this).inflate(R.layout.content_options, null));
		
		LinearLayout layout = (LinearLayout)findViewById(R.id.option_container);
		for(int i = 0; i < layout.getChildCount(); ++i)
			FontHelper.setFont(layout.getChildAt(i), Constant.APP_FONT);

		findViewById(R.id.mail_button).setOnClickListener(this);
		findViewById(R.id.twitter_button).setOnClickListener(this);
		findViewById(R.id.facebook_button).setOnClickListener(this);
		
		User user = new User();
		Button disconnectBtn = (Button)findViewById(R.id.disconnect_button);
		// With no stored user, the button gets no listener, so taps do nothing, and it is shown
		// greyed out.
		if(user.load(this))
			disconnectBtn.setOnClickListener(this);
		else {
			disconnectBtn.setBackgroundResource(R.drawable.mo_btn_inactive);
			disconnectBtn.setGravity(Gravity.CENTER);
		}
		
		StatManager.sendStat("Options");
		StatManager.sendXiti(this, "options", "options");
	}
	
	private String getShareText() {
		return this.getString(R.string.option_share_text) + " " + getShareUrl();
	}
	
	private String getShareUrl() {
		// The store link is the configured prefix followed by this app's package name.
		return this.getString(R.string.option_share_link) + getPackageName();
	}
	
	private void shareTwitter(String baseUrl) {
		// URLEncoder applies form encoding, so spaces in the text become '+'.
		String twitterUrl = baseUrl + URLEncoder.encode(getShareText());
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(twitterUrl));
		startActivity(browserIntent);
	}
	
	private void shareFacebook(String baseUrl) {
		// The format string's first placeholder receives the encoded link and the second the
		// encoded text.
		String facebookUrl = String.format(baseUrl, URLEncoder.encode(getShareUrl()), URLEncoder.encode(getShareText()));
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl));
		startActivity(browserIntent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.facebook_button:
				shareFacebook(this.getString(R.string.option_facebook_link));
				break;
				
			case R.id.mail_button:
				// The system chooser offers any app that handles plain-text sends.
				Intent intent = new Intent(Intent.ACTION_SEND);
			    intent.setType("text/plain");
			    intent.putExtra(Intent.EXTRA_SUBJECT, "Application Quatarel Android");
			    intent.putExtra(Intent.EXTRA_TEXT, getShareText());
			    startActivity(intent);
				break;
				
			case R.id.twitter_button:
				shareTwitter(this.getString(R.string.option_twitter_link));
				break;
				
			case R.id.disconnect_button:
				// The listener stays attached after deletion, so another tap deletes again and
				// restyles the button.
				User.delete(v.getContext());
				v.setBackgroundResource(R.drawable.mo_btn_inactive);
				((Button)v).setGravity(Gravity.CENTER);
				break;
		}
	}

}
