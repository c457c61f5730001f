/*
 * Shows the detail of one warranty title: a header with the contract number and warranty label,
 * then a table of the title's content lines and notes, then an optional box of detail text fetched
 * from a web service. Nearly all of its input comes from static fields set by earlier screens:
 * this class's title, WarrantyHeaderActivity's contract, warrantyLabel and detail, and
 * RiskActivity's risk. The table is built synchronously in onCreate before the request starts, so
 * the note texts must already be in the shared detail object. When the request succeeds, the same
 * detail object is filled with the extra text and displayDetail appends it below the table.
 */
package com.quatarel.smartsante.activity.monEspace;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quatarel.smartsante.R;
import com.quatarel.smartsante.activity.BaseActivity;
import com.quatarel.smartsante.model.pojo.User;
import com.quatarel.smartsante.model.pojo.WarrantyDetail;
import com.quatarel.smartsante.model.service.AsyncService;
import com.quatarel.smartsante.model.service.IServiceCall;
import com.quatarel.smartsante.model.service.pojo.WSResponse;
import com.quatarel.smartsante.utils.Constant;
import com.quatarel.smartsante.utils.StatManager;
import com.quatarel.smartsante.utils.Tools;
import com.quatarel.smartsante.utils.graphic.FontHelper;
import com.quatarel.smartsante.utils.graphic.LayoutAdapter;

import java.util.ArrayList;
import java.util.List;

public class WarrantyDetailActivity extends BaseActivity {
	/**
	 * Set by the caller before this screen starts, and cleared in onDestroy when the screen closes.
	 */
	public static WarrantyDetail.Risk.Title title;
	
	LinearLayout warranties;
	/**
	 * Note ids from every line of the title, in line order and with duplicates kept, rendered
	 * after all the content lines.
	 */
	List<Integer> notes;
	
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
		LayoutAdapter.setSection(findViewById(R.id.main_view),
				String.format(getString(R.string.warranty_title_date), Tools.getDate()),
				RiskActivity.risk.getLabel());

		// Init content
		ScrollView view = (ScrollView)findViewById(R.id.content);
		// The inflated header layout must contain warranty_lines, or the lookup just below returns
		// null.
		view.addView(LayoutInflater.from(this).inflate(R.layout.content_warranty_header, null));

		warranties = (LinearLayout)findViewById(R.id.warranty_lines);
		
		TextView contract = (TextView)view.findViewById(R.id.warranty_contract);
		// Reads static state set by the previous screen, so it fails if this screen starts without
		// passing through WarrantyHeaderActivity.
		contract.setText(WarrantyHeaderActivity.contract.getNumber());
		TextView warranty = (TextView)view.findViewById(R.id.warranty_warranty);
		warranty.setText(WarrantyHeaderActivity.warrantyLabel);

		FontHelper fontHelper = new FontHelper(this);
		fontHelper.initFonts(new int[]{R.id.warranty_contract, R.id.warranty_warranty, R.id.warranty_desc, R.id.contract_desc}, null);

		StatManager.sendStat("Mon Quatarel", null, "Mes garanties détail", "Mes garanties");
		StatManager.sendXiti(this, "mon_quatarel", "mes_garanties::WarrantyDetails");
		
		displayLines();
		
		// Display detail
		User user = new User();
		// Without a stored user, no request is sent and only the table is shown.
		if (user.load(this)) {
			final WarrantyDetailActivity activity = this;
			new AsyncService(this, true, 0, "descriptif_garantie_detail",
					WarrantyHeaderActivity.contract.getRequestDetail(user, 
							RiskActivity.risk.getLabel(), WarrantyHeaderActivity.warrantyLabel), 
					new IServiceCall() {
						@Override
						public void onCallSuccess(WSResponse result) {
							// A failed response, like onCallFail, leaves the screen with the table
							// only.
							if(result.isSuccess()) {
								// Fills the detail object shared with WarrantyHeaderActivity
								// instead of replacing it, so the note texts already shown stay
								// valid.
								WarrantyHeaderActivity.detail.parseDetail(result.getXml());
								activity.displayDetail();
							}
						}

						@Override
						public void onCallFail() {
						}
					})
			.execute();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// isFinishing is false when the activity is being recreated after a configuration change,
		// so the title survives for the new instance.
		if (isFinishing()) title = null;
	}

	private void displayLines() {
		// Passing warranties as root attaches the inflated table to it, so the new table is its
		// last child, which the next line fetches.
		LayoutInflater.from(this).inflate(R.layout.warranty_detail, warranties);
		LinearLayout lines = (LinearLayout)warranties.getChildAt(warranties.getChildCount()-1);

		// Rebuilt on each call, so notes from an earlier display never carry over.
		notes = new ArrayList<Integer>();
		
		TextView tv = (TextView)lines.findViewById(R.id.title);
		tv.setText(title.getLabel());
		tv.setTypeface(Constant.APP_FONT);
		
		// Stays null when the title has no content lines and no notes, so the header cell keeps
		// the plain cell background.
		TextView last = null;
		// Header cell of the table, always added before the content rows.
		tv = new TextView(this);
		tv.setText(getString(R.string.warranty_br));
		tv.setTypeface(Constant.APP_FONT);
		tv.setTextSize(14);
		tv.setBackgroundResource(R.drawable.table_cell);
		// Padding comes after the background because setting a background drawable can replace a
		// view's padding with the drawable's own.
		tv.setPadding(20, 10, 20, 20);
		tv.setTextColor(Color.BLACK);
		lines.addView(tv);
		for(WarrantyDetail.Risk.Title.Line l : title.getLines()) {
			// For example, lines with notes [1] and [1, 2] give [1, 1, 2], so note 1 is shown
			// twice.
			notes.addAll(l.getNotes());

			for(String line : l.getContent()) {
				last = tv = new TextView(this);
				tv.setText(line);
				tv.setTypeface(Constant.APP_FONT);
				tv.setTextSize(17);
				tv.setBackgroundResource(R.drawable.table_cell);
				tv.setPadding(20, 10, 20, 10);
				tv.setTextColor(getResources().getColor(R.color.orange));
				lines.addView(tv);
			}
		}
		
		for(Integer n : notes) {
			last = tv = new TextView(this);
			tv.setTypeface(Constant.APP_FONT);
			tv.setTextSize(15);
			// Note texts come from the detail already loaded by WarrantyHeaderActivity, not from
			// the request this screen sends later.
			tv.setText(WarrantyHeaderActivity.detail.getNote(n));
			tv.setBackgroundResource(R.drawable.table_cell);
			tv.setPadding(20, 10, 10, 20);
			tv.setTextColor(Color.BLACK);
			lines.addView(tv);
		}
		
		// The last content or note line closes the table
		if(last != null) {
			last.setBackgroundResource(R.drawable.table_bottom);
			last.setPadding(20, 20, 20, 20);
		}
	}
	
	private void displayDetail() {
		LinearLayout detailLayout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.warranty_detail_box, null);
		// When the detail text is null or empty, the box is never added to warranties, so nothing
		// appears.
		if(WarrantyHeaderActivity.detail.getDetail() == null || WarrantyHeaderActivity.detail.getDetail().equals("")) {
			detailLayout.setVisibility(View.GONE);
		}
		else {
			detailLayout.setVisibility(View.VISIBLE);
			Tools.setText(detailLayout, R.id.warranty_detail_text, WarrantyHeaderActivity.detail.getDetail());
			
			// Appended after the table, inside the same container.
			warranties.addView(detailLayout);

			int[] appFonts = { R.id.warranty_detail_text };
			int[] appTitleFonts = { R.id.to_know };

			FontHelper fontHelper = new FontHelper(this);
			fontHelper.initFonts(appFonts, appTitleFonts);
		}
	}
}
