/*
 * Lists the risks of one warranty of a contract as a table of tappable rows. The caller must set
 * the static warrantyLabel and contract before starting the screen. onCreate shows the header and
 * sends a "descriptif_garantie" request for the stored user. A successful response is parsed into
 * the static detail, which WarrantyDetailActivity later reads and extends. Tapping a row stores
 * its risk in RiskActivity.risk and opens RiskActivity.
 */
package com.quatarel.smartsante.activity.monEspace;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quatarel.smartsante.R;
import com.quatarel.smartsante.activity.BaseActivity;
import com.quatarel.smartsante.model.pojo.Contract;
import com.quatarel.smartsante.model.pojo.User;
import com.quatarel.smartsante.model.pojo.WarrantyDetail;
import com.quatarel.smartsante.model.service.AsyncService;
import com.quatarel.smartsante.model.service.IServiceCall;
import com.quatarel.smartsante.model.service.pojo.WSResponse;
import com.quatarel.smartsante.utils.Constant;
import com.quatarel.smartsante.utils.StatManager;
import com.quatarel.smartsante.utils.graphic.FontHelper;
import com.quatarel.smartsante.utils.graphic.LayoutAdapter;

public class WarrantyHeaderActivity extends BaseActivity {
	public static String warrantyLabel;
	public static Contract contract;
	/**
	 * Replaced on each successful response, and read by WarrantyDetailActivity for note texts and
	 * detail parsing.
	 */
	public static WarrantyDetail detail;
	
	LayoutInflater mInflater;
	LinearLayout warranties;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_main);
		LayoutAdapter.adaptLayout(LayoutAdapter.LayoutType.ORANGE,
				findViewById(R.id.main_view));
		LayoutAdapter.changeHeaderLayout(findViewById(R.id.main_view), true,
				false, true);
		LayoutAdapter.setTitle(findViewById(R.id.main_view),
				this.getString(R.string.mo_title_warranty));
		LayoutAdapter.setSection(findViewById(R.id.main_view), null, warrantyLabel);
		
		// Kept in a field because both display methods inflate rows through it after the response
		// arrives.
		mInflater = LayoutInflater.from(this);
		
		// Init content
		ScrollView view = (ScrollView)findViewById(R.id.content);
		view.addView(mInflater.inflate(R.layout.content_warranty_header, null));
		
		warranties = (LinearLayout)findViewById(R.id.warranty_lines);

		TextView contractView = (TextView)view.findViewById(R.id.warranty_contract);
		contractView.setText(contract.getNumber());
		TextView warranty = (TextView)view.findViewById(R.id.warranty_warranty);
		warranty.setText(warrantyLabel);

		User user = new User();
		// Without a stored user, no request is sent and the list stays empty.
		if (user.load(this)) {
			final WarrantyHeaderActivity activity = this;
			new AsyncService(this, true, 0, "descriptif_garantie", 
					contract.getRequest(user, warrantyLabel), new IServiceCall() {
				@Override
				public void onCallSuccess(WSResponse result) {
					if(result.isSuccess()) {
						// The list is built only after detail is assigned, because both display
						// methods read it.
						detail = WarrantyDetail.fromXml(result.getXml());
						activity.displayWarrantyHeaders();
					}
				}

				@Override
				public void onCallFail() {
					// On failure, detail keeps its previous value and no rows are shown.
					return;
				}
			}).execute();
		}
		
		FontHelper fontHelper = new FontHelper(this);
		fontHelper.initFonts(new int[]{R.id.warranty_contract, R.id.warranty_warranty, R.id.warranty_desc, R.id.contract_desc}, null);

		StatManager.sendStat("Mon Quatarel", null, "Mes garanties liste", "Mes garanties");
		StatManager.sendXiti(this, "mon_quatarel", "mes_garanties::WarrantyHeader");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Kept for an instance recreated after a configuration change.
		if (isFinishing()) {
			warrantyLabel = null;
			contract = null;
			detail = null;
		}
	}
	
	/**
	 * Chooses each row's background by its position: with 3 risks, row 0 gets table_top, row 1
	 * table_cell and row 2 table_bottom. A single risk gets only table_top, because the count == 0
	 * test runs first. A separator is added after every row except the last.
	 */
	private void displayWarrantyHeaders() {
		int count = 0;
		for(final WarrantyDetail.Risk risk : detail.getRisks()) {
			int resId;
			if(count == 0)
				resId = R.drawable.table_top;
			else if(count >= detail.getRisks().size()-1)
				resId = R.drawable.table_bottom;
			else
				resId = R.drawable.table_cell; 
			displayWarrantyRisk(risk, resId);
			
			// Incremented before the size check, so no separator follows the final row.
			count++;
			if(count < detail.getRisks().size())
				warranties.addView(mInflater.inflate(R.layout.table_separator, null));
		}
	}
	
	private void displayWarrantyRisk(final WarrantyDetail.Risk risk, int drawable) {
		TextView tv = (TextView)mInflater.inflate(R.layout.warranty_header, null);
		tv.setText(risk.getLabel());
		tv.setTypeface(Constant.APP_FONT);
		tv.setBackgroundResource(drawable);
		// Padding comes after the background because setting a background drawable can replace a
		// view's padding with the drawable's own.
		tv.setPadding(20, 20, 20, 20);
		
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The risk is handed over through a static field, which must be set before the
				// activity starts.
				RiskActivity.risk = risk;
				
				Intent intent = new Intent(WarrantyHeaderActivity.this, RiskActivity.class);
				startActivity(intent);
			}
		});
		warranties.addView(tv);
	}
}
