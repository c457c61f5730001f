/*
 * Fills the shared content area with three e-service entries, each opening its own activity on
 * tap. It sets the app font on them and records a page view each time it is shown. Nothing is
 * built that unsetView or destroyView has to clear.
 */
package com.quatarel.smartsante.views.mo;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.quatarel.smartsante.R;
import com.quatarel.smartsante.activity.monEspace.InfosPersoActivity;
import com.quatarel.smartsante.activity.monEspace.SendPiecesActivity;
import com.quatarel.smartsante.activity.monEspace.SubscriptionsActivity;
import com.quatarel.smartsante.model.pojo.User;
import com.quatarel.smartsante.utils.Constant;
import com.quatarel.smartsante.utils.StatManager;
import com.quatarel.smartsante.utils.graphic.FontHelper;
import com.quatarel.smartsante.utils.graphic.LayoutAdapter;
import com.quatarel.smartsante.views.TabViewController;

public class EServicesView extends FontHelper implements TabViewController {

	User user;
	LayoutInflater mInflater;

	public EServicesView(Activity activity) {
		super(activity);
		mInflater = LayoutInflater.from(activity);
	}

	@Override
	public void setUser(User user) {
		this.user = user;
	}

	@Override
	public void setView() {
		LayoutAdapter.changeHeaderLayout(mActivity.findViewById(R.id.main_view), true, true, true);

		ScrollView view = (ScrollView) mActivity.findViewById(R.id.content);
		// Content left by the previously shown tab is removed first, or the new layout would be
		// added next to it.
		view.removeAllViews();
		mInflater.inflate(R.layout.content_eservices, view);
		LayoutAdapter.setSection(mActivity.findViewById(R.id.main_view), null, mActivity.getString(R.string.section_eservice));

		TextView sendServiceTV = (TextView) mActivity.findViewById(R.id.eservice_send);
		sendServiceTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.startActivity(new Intent(mActivity, SendPiecesActivity.class));
			}
		});
		TextView subscriptionsServiceTV = (TextView) mActivity.findViewById(R.id.eservice_subscriptions);
		subscriptionsServiceTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.startActivity(new Intent(mActivity, SubscriptionsActivity.class));
			}
		});
		TextView infosServiceTV = (TextView) mActivity.findViewById(R.id.eservice_infos);
		infosServiceTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.startActivity(new Intent(mActivity, InfosPersoActivity.class));
			}
		});

		sendServiceTV.setTypeface(Constant.APP_FONT);
		subscriptionsServiceTV.setTypeface(Constant.APP_FONT);
		infosServiceTV.setTypeface(Constant.APP_FONT);

		// Both statistics calls run on every setView, so coming back to the tab counts again.
		StatManager.sendStat("Mon Quatarel", null, "E-services", "E-services");
		StatManager.sendXiti(mActivity, "mon_quatarel", "mes_Eservices");
	}

	/**
	 * Makes a ToggleButton inside a RadioGroup act as a radio choice: the group checks this
	 * button, and if the tap unchecked an already chosen button, it is checked again, so a second
	 * tap cannot leave it off. The view's parent must be a RadioGroup, or the cast throws
	 * ClassCastException.
	 */
	public void onToggle(View view) {
		((RadioGroup) view.getParent()).check(view.getId());
		ToggleButton button = (ToggleButton) view;
		if (!button.isChecked())
			button.setChecked(true);
	}

	@Override
	public void onResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void unsetView() {

	}

	@Override
	public void destroyView() {
	}

	@Override
	public void onMenu() {

	}
}
