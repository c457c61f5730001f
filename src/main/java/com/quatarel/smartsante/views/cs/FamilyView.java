/*
 * Shows one box per family profile in the host activity's content area, with the profile's name
 * and its vaccine and meeting counts. setView rebuilds the screen, then displayProfils fills the
 * list. The view itself is the click listener for the add button and for every profile box, and
 * onClick tells them apart by view id. Each box stores its list index as text, which onClick reads
 * back to open ProfilActivity on that profile.
 */
package com.quatarel.smartsante.views.cs;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quatarel.smartsante.R;
import com.quatarel.smartsante.activity.carnetSante.ProfilActivity;
import com.quatarel.smartsante.activity.carnetSante.ProfilAddActivity;
import com.quatarel.smartsante.model.dao.HealthItemFactory;
import com.quatarel.smartsante.model.pojo.User;
import com.quatarel.smartsante.model.pojo.cs.HealthProfil;
import com.quatarel.smartsante.utils.StatManager;
import com.quatarel.smartsante.utils.Tools;
import com.quatarel.smartsante.utils.graphic.FontHelper;
import com.quatarel.smartsante.utils.graphic.LayoutAdapter;
import com.quatarel.smartsante.views.TabViewController;

import java.util.List;

public class FamilyView extends FontHelper implements TabViewController, View.OnClickListener {
	
	private HealthItemFactory mHealthFactory;
	private LayoutInflater mInflater;
	

	public FamilyView(Activity activity) {
		super(activity);
	}

	@Override
	public void setView() {
		LayoutAdapter.changeHeaderLayout(mActivity.findViewById(R.id.main_view), true, true, true);
		ScrollView view = (ScrollView)mActivity.findViewById(R.id.content);
		view.removeAllViews();
		LayoutInflater.from(mActivity).inflate(R.layout.content_family, view);
		
        LayoutAdapter.setSection(mActivity.findViewById(R.id.main_view), 
        		null, mActivity.getString(R.string.cs_family_title));
		
		mHealthFactory = HealthItemFactory.getInstance();
		mInflater = LayoutInflater.from(mActivity);

		displayProfils();
		mActivity.findViewById(R.id.add_button).setOnClickListener(this);
		
		// The number of profiles is sent as the statistic's value.
		StatManager.sendStat("Carnet de santé", "Ma famille liste", "Ma famille", mHealthFactory.getProfils(mActivity).size());
		StatManager.sendXiti(mActivity, "carnet_de_sante", "profilList");
	}
	
	private void displayProfils() {
		List<HealthProfil> profils = mHealthFactory.getProfils(mActivity);
		LinearLayout parent = (LinearLayout)mActivity.findViewById(R.id.content_family);
		int i = 0;
		for (HealthProfil p : profils) {
			// Inflated without a parent so the call returns the box itself, which is then added to
			// the list.
			View profilView = mInflater.inflate(R.layout.profil_box, null);
			// The index stored here is what onClick parses back, e.g. the second profile stores
			// "1".
			Tools.setText(profilView, R.id.profil_position, String.valueOf(i));
			Tools.setText(profilView, R.id.profil_name, p.getName());
			
			String vaccines = String.valueOf(p.getVaccineNumber()) + " ";
			// A count of 0 or 1 uses cs_vaccine and 2 or more uses cs_vaccines; meetings always
			// use cs_meeting.
			vaccines += mActivity.getString(p.getVaccineNumber() <= 1 ? R.string.cs_vaccine : R.string.cs_vaccines);
			Tools.setText(profilView, R.id.profil_vaccines, vaccines);
			
			String meetings = String.valueOf(p.getMeetingsNumber()) + " " + mActivity.getString(R.string.cs_meeting);
			Tools.setText(profilView, R.id.profil_meetings, meetings);
			
			profilView.setOnClickListener(this);
			parent.addView(profilView);
			
			i++;
		}
	}

	@Override
	public void unsetView() {
	}

	@Override
	public void destroyView() {
	}

	@Override
	public void setUser(User user) {	
	}

	@Override
	public void onClick(View v) {
		// Any click that is not on the add button is treated as a profile box.
		if (v.getId() == R.id.add_button) {
			Intent intent = new Intent(mActivity, ProfilAddActivity.class);
			// Started without a request code, so no result comes back to onResult.
			mActivity.startActivity(intent);
		} else {
			// Any failure reading or parsing the stored position is swallowed and nothing opens.
			try {
				TextView posTV = (TextView)v.findViewById(R.id.profil_position);
				int position = Integer.parseInt(posTV.getText().toString());
				Intent intent = new Intent(mActivity, ProfilActivity.class);
				intent.putExtra("EXTRA_POSITION", position);
				mActivity.startActivity(intent);
			} catch (Exception e) {
			}
			
		}
	}

	@Override
	public void onResult(int requestCode, int resultCode, Intent data) {	
	}
	
	@Override
	public void onMenu() {
	}
	
}
