/*
 * Builds the static menu of reimbursement simulators, with no network call and no member data.
 * Three dental entries start DentalActivity, each with its own type constant, through
 * startDentalActivity. The glasses and two lens entries each start their own activity. The rest of
 * setView applies the regular font to the entries and the title font to the section descriptions,
 * then sends page statistics.
 */
package com.quatarel.smartsante.views.mo;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quatarel.smartsante.R;
import com.quatarel.smartsante.activity.monEspace.DentalActivity;
import com.quatarel.smartsante.activity.monEspace.GlassesActivity;
import com.quatarel.smartsante.activity.monEspace.LensFullActivity;
import com.quatarel.smartsante.activity.monEspace.LensPartialActivity;
import com.quatarel.smartsante.model.pojo.User;
import com.quatarel.smartsante.utils.Constant;
import com.quatarel.smartsante.utils.StatManager;
import com.quatarel.smartsante.utils.graphic.FontHelper;
import com.quatarel.smartsante.utils.graphic.LayoutAdapter;
import com.quatarel.smartsante.views.TabViewController;

public class SimulationView extends FontHelper implements TabViewController {

	LayoutInflater mInflater;

	public SimulationView(Activity activity) {
		super(activity);
		mInflater = LayoutInflater.from(activity);
	}

	@Override
	public void setView() {
		LayoutAdapter.changeHeaderLayout(mActivity.findViewById(R.id.main_view), true, true, true);
		ScrollView view = (ScrollView) mActivity.findViewById(R.id.content);
		view.removeAllViews();
		// Content left by the previous tab is removed first, so only the simulation menu is shown.
		mInflater.inflate(R.layout.content_simulation, view);
		LayoutAdapter.setSection(mActivity.findViewById(R.id.main_view), null, mActivity.getString(R.string.section_simulation));

		TextView dentalSimulation = (TextView) mActivity.findViewById(R.id.simulation_dental);
		dentalSimulation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The three dental entries share DentalActivity and differ only by the type
				// constant they pass.
				startDentalActivity(DentalActivity.TYPE_SPR_CCAM);
			}
		});

		// The whole orthodontics rows take the click, so a tap anywhere on the layout starts the
		// simulation.
		View orthondontiePCLayout = mActivity.findViewById(R.id.simulation_orthodontie_pc_layout);
		orthondontiePCLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startDentalActivity(DentalActivity.TYPE_TO);
			}
		});

		View orthondontieNPCLayout = mActivity.findViewById(R.id.simulation_orthodontie_pcnr_layout);
		orthondontieNPCLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startDentalActivity(DentalActivity.TYPE_TO_NR);
			}
		});
		TextView glassesSimulation = (TextView) mActivity.findViewById(R.id.simulation_glasses);
		glassesSimulation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.startActivity(new Intent(mActivity, GlassesActivity.class));
			}
		});
		TextView lensPartialSimulation = (TextView) mActivity.findViewById(R.id.simulation_lens_partial);
		lensPartialSimulation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.startActivity(new Intent(mActivity, LensPartialActivity.class));
			}
		});

		TextView lensFullSimulation = (TextView) mActivity.findViewById(R.id.simulation_lens_full);
		lensFullSimulation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.startActivity(new Intent(mActivity, LensFullActivity.class));
			}
		});
		// These text views are looked up only to set their typeface; their clicks come from the
		// enclosing layouts above.
		TextView orthondontiePCSimulation = (TextView) mActivity.findViewById(R.id.simulation_orthodontie_full);
		TextView orthondontieNPCSimulation = (TextView) mActivity.findViewById(R.id.simulation_orthodontie_partial);

		dentalSimulation.setTypeface(Constant.APP_FONT);
		orthondontiePCSimulation.setTypeface(Constant.APP_FONT);
		orthondontieNPCSimulation.setTypeface(Constant.APP_FONT);
		glassesSimulation.setTypeface(Constant.APP_FONT);
		lensPartialSimulation.setTypeface(Constant.APP_FONT);
		lensFullSimulation.setTypeface(Constant.APP_FONT);

		// Section descriptions use the title font, while entries use the regular app font.
		TextView dentalDesc = (TextView) mActivity.findViewById(R.id.dental_description);
		TextView opticDesc = (TextView) mActivity.findViewById(R.id.optic_description);
		dentalDesc.setTypeface(Constant.APP_TITLE_FONT);
		opticDesc.setTypeface(Constant.APP_TITLE_FONT);

		// Description ids styled through the inherited initFonts, with null as the second
		// argument.
		final int[] appFontIds = new int[] { R.id.simulation_orthodontie_desc, R.id.simulation_orthodontie_desc2, R.id.simulation_lens_desc,
				R.id.simulation_lens_desc2 };

		initFonts(appFontIds, null);

		// Statistics are sent on every setView, including each return to the tab.
		StatManager.sendStat("Mon Quatarel", null, "Simulation liste", "Simulation");
		StatManager.sendXiti(mActivity, "mon_quatarel", "simulation_remboursements");
	}

	/**
	 * Every dental simulation goes through here: the Intent carries the type as an int under the
	 * key "type".
	 */
	private void startDentalActivity(int type) {
		Intent dentalIntent = new Intent(mActivity, DentalActivity.class);
		dentalIntent.putExtra("type", type);
		mActivity.startActivity(dentalIntent);
	}

	@Override
	public void onResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void unsetView() {

	}

	/**
	 * No user is stored, since nothing in this tab depends on the member.
	 */
	@Override
	public void setUser(User user) {
	}

	@Override
	public void destroyView() {
	}

	@Override
	public void onMenu() {

	}
}
