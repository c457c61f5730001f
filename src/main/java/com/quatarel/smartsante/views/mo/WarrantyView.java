/*
 * Builds the warranties tab as a list in which each warranty of each contract gets a header and
 * then a framed table of beneficiary rows. Contracts are fetched once through an async
 * "contrat_benef" call built from the user's request, then kept in a field so later setView calls
 * redraw from memory. setUser must run before the first setView, because the fetch reads user.
 * Tapping a row passes the contract and warranty label to WarrantyHeaderActivity through its
 * static fields, then starts it.
 */
package com.quatarel.smartsante.views.mo;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quatarel.smartsante.R;
import com.quatarel.smartsante.activity.monEspace.WarrantyHeaderActivity;
import com.quatarel.smartsante.model.pojo.Contract;
import com.quatarel.smartsante.model.pojo.User;
import com.quatarel.smartsante.model.pojo.Warranty;
import com.quatarel.smartsante.model.pojo.WarrantyBeneficiary;
import com.quatarel.smartsante.model.service.AsyncService;
import com.quatarel.smartsante.model.service.IServiceCall;
import com.quatarel.smartsante.model.service.pojo.WSResponse;
import com.quatarel.smartsante.utils.Constant;
import com.quatarel.smartsante.utils.StatManager;
import com.quatarel.smartsante.utils.graphic.FontHelper;
import com.quatarel.smartsante.utils.graphic.LayoutAdapter;
import com.quatarel.smartsante.views.TabViewController;

import java.util.List;

public class WarrantyView extends FontHelper implements TabViewController {

	/**
	 * Null until the first successful fetch; while null, setView goes to the network.
	 */
	List<Contract>			contracts;

    LayoutInflater mInflater;

	User user;

	public WarrantyView(Activity activity) {
		super(activity);
        mInflater = LayoutInflater.from(mActivity);
	}

	@Override
	public void setUser(User user) {
		this.user = user;
	}

	@Override
	public void setView() {

		LayoutAdapter.changeHeaderLayout(mActivity.findViewById(R.id.main_view), true, true, true);
		LayoutAdapter.setSection(mActivity.findViewById(R.id.main_view), null, mActivity.getString(R.string.section_warranty));

		// The scroll view is emptied before inflating so a repeated setView does not stack a
		// second copy of the content.
		if (contracts != null) {
			ScrollView content = (ScrollView) mActivity.findViewById(R.id.content);
			content.removeAllViews();
			mInflater.inflate(R.layout.content_warranty, content);
			displayContracts();
		} else {
			// On failure or an unsuccessful response nothing is drawn and contracts stays null, so
			// the next setView tries the fetch again.
			new AsyncService(mActivity, true, 0, "contrat_benef", user.getRequest(), new IServiceCall() {
				@Override public void onCallFail() {}

				@Override
				public void onCallSuccess(WSResponse response) {
					if (response.isSuccess()) {
						ScrollView content = (ScrollView) mActivity.findViewById(R.id.content);
						content.removeAllViews();
                        mInflater.inflate(R.layout.content_warranty, content);
						contracts = Contract.fromXml(response.getXml());
						displayContracts();
					}
				}
			}).execute();
		}
		// Stats are sent on every setView, whether drawing from cache or not, and before the async
		// call returns.
		StatManager.sendStat("Mon Quatarel", null, "Mes garanties liste benef", "Mes garanties");
		StatManager.sendXiti(mActivity, "mon_quatarel", "mes_garanties");
	}

	/**
	 * Appends into the warranties container of the freshly inflated content, so it must run only
	 * after content_warranty is inflated.
	 */
	private void displayContracts() {
		LinearLayout mainView = (LinearLayout) mActivity.findViewById(R.id.warranties);
		for (final Contract c : contracts) {
			for (final Warranty w : c.getWarranties()) {
				displayWarrantyHeader(c.getNumber(), w, mainView);
                mInflater.inflate(R.layout.table_top, mainView);
				// Tracks whether a row is already placed, so separators go only between rows:
				// three beneficiaries give row, separator, row, separator, row.
				boolean added = false;
				for (final WarrantyBeneficiary wb : w.getBeneficiaries()) {
					if (added) {
                        // Inflated without a parent, the separator is returned unattached and must
                        // be added by hand, unlike table_top and table_bottom, which inflate
                        // straight into mainView.
                        View separatorCell = mInflater.inflate(R.layout.table_separator, null);
						mainView.addView(separatorCell);
					}
					displayWarranty(c, w.getLabel(), wb, mainView);
					added = true;
				}
                mInflater.inflate(R.layout.table_bottom, mainView);
			}
		}
	}

	private void displayWarrantyHeader(String contractNumber, Warranty w, LinearLayout mainView) {
		// The header is inflated without a parent, so it gets explicit full-width, wrap-height
		// params when added.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		View contractHeader = mInflater.inflate(R.layout.contract_header, null);
		TextView titleTV = (TextView) contractHeader.findViewById(R.id.contract_title);
		titleTV.setText("Contrat : " + contractNumber + " - " + w.getLabel());
		titleTV.setTypeface(Constant.APP_TITLE_FONT);
		mainView.addView(contractHeader, params);
	}

	private void displayWarranty(final Contract c, final String wlabel, final WarrantyBeneficiary wb, LinearLayout mainView) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        View warranty = mInflater.inflate(R.layout.warranty_line, null);
		warranty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The intent carries no extras, so the chosen contract and label travel only
				// through these static fields, set before the start.
				WarrantyHeaderActivity.contract = c;
				WarrantyHeaderActivity.warrantyLabel = wlabel;
				mActivity.startActivity(new Intent(mActivity, WarrantyHeaderActivity.class));
			}
		});
		TextView benefNameTV = (TextView) warranty.findViewById(R.id.benef_name);
		benefNameTV.setText(wb.getName());
		benefNameTV.setTypeface(Constant.APP_FONT);
		TextView dateTV = (TextView) warranty.findViewById(R.id.date);
		dateTV.setText("Date d'effet : " + wb.getDate());
		dateTV.setTypeface(Constant.APP_FONT);
		mainView.addView(warranty, params);
	}

	/**
	 * The tab handles no results, menu or teardown; these callbacks do nothing.
	 */
	@Override
	public void onResult(int requestCode, int resultCode, Intent data) {}

	@Override
	public void onMenu() {}

	@Override
	public void unsetView() {}

	@Override
	public void destroyView() {}
}
