/*
 * Shows a health-quote comparison screen built from the static quote and proposal fields, which
 * must be non-null when onCreate runs. onCreate inflates the shared screen layout, fills the
 * banner, the column headers, a table of guarantee blocks and the prices, and wires three contact
 * buttons: a phone call, a call-back request sent through AsyncService, and an agency search. The
 * int array order maps each display position to a column and must be set before the table and
 * prices are drawn. Toggling the daily-compensation checkbox re-runs setPrices, and onDestroy
 * clears both static fields.
 */
package com.quatarel.smartsante.activity.devisSante;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.quatarel.smartsante.R;
import com.quatarel.smartsante.activity.BaseActivity;
import com.quatarel.smartsante.activity.autourDeMoi.LocationResultActivity;
import com.quatarel.smartsante.manager.PermissionsManager;
import com.quatarel.smartsante.model.pojo.ILocationResult;
import com.quatarel.smartsante.model.pojo.Quote;
import com.quatarel.smartsante.model.pojo.QuoteProposal;
import com.quatarel.smartsante.model.service.AsyncService;
import com.quatarel.smartsante.model.service.IServiceCall;
import com.quatarel.smartsante.model.service.pojo.WSResponse;
import com.quatarel.smartsante.utils.Constant;
import com.quatarel.smartsante.utils.StatManager;
import com.quatarel.smartsante.utils.Tools;
import com.quatarel.smartsante.utils.graphic.FontHelper;
import com.quatarel.smartsante.utils.graphic.LayoutAdapter;
import com.brimelia.tools.util.image.LoaderView;

import java.util.List;

public class QuoteProposalActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

	/**
	 * Shared by every instance of the activity and read without null checks, so both must be
	 * assigned before the activity starts; onDestroy sets them back to null.
	 */
	public static Quote quote;
	public static QuoteProposal proposal;
	/**
	 * Maps display position i to column index 0, 1 or 2. Its length of 3 bounds every column loop,
	 * so the proposal needs at least three quotes and each act list at least three entries.
	 */
	int [] order = new int[3];
	LayoutInflater mInflater;
	
	@Override
	protected void onCreate (Bundle savedInstanceState) {
    	super.onCreate (savedInstanceState);
		setContentView (R.layout.screen_main);
        
		LayoutAdapter.adaptLayout(LayoutAdapter.LayoutType.BLUE, findViewById(R.id.main_view));
        LayoutAdapter.changeHeaderLayout(findViewById(R.id.main_view), true, false, true);
        LayoutAdapter.setSection(findViewById(R.id.main_view), null, getString(R.string.section_quote));
    	
        LinearLayout footerView = (LinearLayout) findViewById(R.id.footer);
        // Kept as a field because the display helpers below inflate rows into the results layout
        // with it.
        mInflater = LayoutInflater.from(this);
        mInflater.inflate(R.layout.quote_footer, footerView);

		// On insère le contenu général
        ScrollView contentView = (ScrollView) findViewById(R.id.content);
		contentView.addView(LayoutInflater.from(this).inflate(R.layout.content_quote_result, null));
		
		LoaderView bannerImage = (LoaderView)findViewById(R.id.ds_banner);
		// The banner is hidden when its URL is null or empty; otherwise the image is loaded from
		// it.
		if(proposal.getBannerUrl() != null && !proposal.getBannerUrl().equals(""))
			bannerImage.setImage(proposal.getBannerUrl());
		else
			bannerImage.setVisibility(View.GONE);
		
		// Contacts
		View joinUsBtn = findViewById(R.id.ds_join_us);
		joinUsBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				StatManager.sendStat("Devis santé", null, "Nous joindre", "Résultats");
				
				String phone = "";
				// Member status selects which of the two numbers is shown in the dialog and
				// dialled.
				if(quote.isMember())
					phone = "01 99 00 00 01";
				else
					phone = "01 99 00 00 02";
				// A final copy is needed so the nested dialog listener can capture the chosen
				// number.
				final String number = phone;
				
				Tools.getAlertDialog(QuoteProposalActivity.this)
				.setTitle("Confirmation")
				.setMessage(String.format(getString(R.string.ds_call_confirm), phone))
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.call, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton){
					    String url = "tel:"+number;
					    // ACTION_CALL places the call without opening the dialer, and needs the
					    // CALL_PHONE permission, asked for here when not yet granted.
					    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
					    // When the permission check returns false, no call is started from this
					    // tap.
					    if (PermissionsManager.checkCallPhonePermission(QuoteProposalActivity.this))
					        startActivity(intent);
					}})
				       .setNegativeButton(R.string.cancel, null).show();
			}
		});
		
		View calledBackBtn = findViewById(R.id.ds_called_back);
		calledBackBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				StatManager.sendStat("Devis santé", null, "Etre rappelé", "Résultats");
				
				Tools.getAlertDialog(QuoteProposalActivity.this)
				.setTitle("Confirmation")
				.setMessage(String.format(getString(R.string.ds_call_back_success), quote.getTelephone()))
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton){
						// Posts the quote's telephone request to the "MER_tel" service. A response
						// that arrives but is not a success shows no toast; only a failed call
						// shows the generic error.
						new AsyncService(QuoteProposalActivity.this, true, 0, "MER_tel", quote.getTelephoneRequest(), new IServiceCall() {
							@Override
							public void onCallSuccess(WSResponse response) {
								if(response.isSuccess())
									Toast.makeText(QuoteProposalActivity.this, getString(R.string.ds_call_success), Toast.LENGTH_LONG).show();
							}
							@Override
							public void onCallFail() {
								Toast.makeText(QuoteProposalActivity.this, getString(R.string.error_generic), Toast.LENGTH_LONG).show();
							}
						}).execute();
					}})
				       .setNegativeButton(R.string.close, null).show();
			}});
		
		findViewById(R.id.ds_see_agencies).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StatManager.sendStat("Devis santé", null, "Nos agences", "Résultats");
				Intent intent = new Intent(getApplicationContext(), LocationResultActivity.class);
				// The enum value is passed as a Parcelable extra under the key "EXTRA_TYPE".
				intent.putExtra("EXTRA_TYPE", (Parcelable) ILocationResult.LocSearchType.AGENCY);
				startActivity(intent);
			}
		});
		
		// Must run before displayQuotes and setPrices, because both read order to pick columns.
		setOrder();
		displayQuotes();
		
		// Options
		llOption = (LinearLayout)findViewById(R.id.option_ll);
		
		// The options row is shown only for pro quotes; otherwise it keeps the layout's own
		// visibility.
		if(quote.isPro())
			llOption.setVisibility(View.VISIBLE);
				
		ijOption = (CheckBox)findViewById(R.id.ds_ij_option);
		// ijOption must be assigned before setPrices, which reads ijOption.isChecked() for every
		// column.
		ijOption.setOnCheckedChangeListener(this);
		
		setPrices();
		
		FontHelper helper = new FontHelper(this);
		helper.initFonts(new int[]{R.id.ds_title_1, R.id.ds_title_2, R.id.ds_title_3, 
				R.id.ds_title2_1, R.id.ds_title2_2, R.id.ds_title2_3, 
				R.id.monthly_desc, R.id.monthly_desc2, 
				R.id.quote_desc, R.id.optic_desc, 
				R.id.ds_ij_option, 
				R.id.ds_called_back, R.id.ds_join_us, R.id.ds_see_agencies}, 
				null);
		
		 // Envoi de la stat "Résultats"
        StatManager.sendStat("Devis santé", null, null, "Résultats");
        StatManager.sendXiti(this, "devis_sante", "Devis");
	}
	
    @Override
	protected void onDestroy() {
		super.onDestroy();
		proposal = null;
		quote = null;
	}
    
    private void setOrder() {
    	order = new int[]{0,1,2};
    }
	
	static final String EMPTY_CELL = "-";
	private void setCell(TextView view, String value) {
		// A null or empty value is shown as "-" so that no cell is left blank.
		view.setText(value == null || value.equals("") ? EMPTY_CELL : value);
	}
	
	private void displayQuotes() {
		LinearLayout quoteResultsLayout = (LinearLayout)findViewById(R.id.quote_results);
		
		// Titles header
		for(int i = 0; i < order.length; i++) {
			// Any exception, for example fewer than three quotes, is swallowed, and that header
			// column keeps its layout text.
			try {
				QuoteProposal.Quote q = proposal.getQuotes().get(i);
				setTitle(q, order[i]);
			}
			catch (Exception e) {}
		}

		int blockCount = 0;
		// Each block is rendered in one of three ways: a title block, a subtitle block or a normal
		// block. Only the last two follow themselves with a repeated row of quote names.
		for (QuoteProposal.Block b : proposal.getBlocks()) {
			
			// Add title block if it is defined
			if(b.isTitleBlock()) {
				boolean first = true;
				boolean firstSubblock = true;
				int subblockCount = 0;
				// The first sub-block gives the block title and has no act line. Each later one
				// adds a subtitle and a line, and only the first of those gets the header
				// background. With 3 sub-blocks: title, then sub 1 (header) and its line, then sub
				// 2 and its line marked last, since 2 == 3-1.
				for (QuoteProposal.Block.SubBlock sub : b.getSubblocks()) {
					// Block title && first line
					if(first) {
						displayBlockTitle(quoteResultsLayout, b.getSubblocks().get(0).getTitle());
						first = false;
					}
					else {
						displaySubBlockTitle(quoteResultsLayout, sub.getTitle(), firstSubblock);
						displayBlockLine(quoteResultsLayout, sub.getActs(), subblockCount==b.getSubblocks().size()-1);
						firstSubblock = false;
					}
					subblockCount++;
				}
			}
			// Subtitle lines only
			else if(b.isSubtitleBlock()) {
				boolean first = true;
				int subblockCount = 0;
				// Every sub-block gets a subtitle and a line. Only the first subtitle gets the
				// header background, because first is true just on that pass.
				for (QuoteProposal.Block.SubBlock sub : b.getSubblocks()) {
					if(first) {
						displaySubBlockTitle(quoteResultsLayout, b.getSubblocks().get(0).getTitle(), first);
						displayBlockLine(quoteResultsLayout, sub.getActs(), subblockCount==b.getSubblocks().size()-1);
						first = false;
					}
					else {
						displaySubBlockTitle(quoteResultsLayout, sub.getTitle(), first);
						displayBlockLine(quoteResultsLayout, sub.getActs(), subblockCount==b.getSubblocks().size()-1);
					}
					subblockCount++;
				}
				// The quote names are repeated between blocks but not after the final block.
				if (blockCount < proposal.getBlocks().size() - 1)
					displayQuoteTitle(quoteResultsLayout, proposal.getQuotes());
			}
			// Add normal block otherwise
			else {
				boolean first = true;
				boolean firstSubblock = true;
				int subblockCount = 0;
				for (QuoteProposal.Block.SubBlock sub : b.getSubblocks()) {
					// Block title && first line
					if(first) {
						displayBlockTitle(quoteResultsLayout, b.getSubblocks().get(0).getTitle());
						first = false;
					}
					else {
						displaySubBlockTitle(quoteResultsLayout, sub.getTitle(), firstSubblock);
						displayBlockLine(quoteResultsLayout, sub.getActs(), subblockCount==b.getSubblocks().size()-1);
						firstSubblock = false;
					}
					subblockCount++;
				}
				if (blockCount < proposal.getBlocks().size() - 1)
					displayQuoteTitle(quoteResultsLayout, proposal.getQuotes());
			}
			blockCount++;
		}
	}
	

	private void displayQuoteTitle(LinearLayout layout, List<QuoteProposal.Quote> quotes) {
		// Block
		mInflater.inflate(R.layout.quote_title, layout);
		// inflate with a root appends the new row as the last child, so the last index retrieves
		// it.
		LinearLayout currentLayout = (LinearLayout) layout.getChildAt(layout.getChildCount()-1);
		
		// Fill text columns
		TextView title;
		for(int i = 0; i < order.length; i++) {
			// Quote i is written to column order[i]; with the identity order, quote 0 goes to the
			// first column.
			QuoteProposal.Quote q = quotes.get(i);
			
			title = null;
			if(order[i] == 0)
				title = (TextView) currentLayout.findViewById(R.id.quote_title_1);
			if(order[i] == 1)
				title = (TextView) currentLayout.findViewById(R.id.quote_title_2);
			if(order[i] == 2)
				title = (TextView) currentLayout.findViewById(R.id.quote_title_3);
			
			if(title != null) { 
				title.setText(q.getName());
				title.setTypeface(Constant.APP_FONT);
			}	
		}
	}
	
	/**
	 * The inflated block-title layout is used directly as a TextView, taken as the last child of
	 * the results layout.
	 */
	private void displayBlockTitle(LinearLayout layout, String title) {
		// Block
		mInflater.inflate(R.layout.quote_block_title, layout);
		TextView titleView = (TextView) layout.getChildAt(layout.getChildCount()-1);
		
		// Fill            
		titleView.setText(title);
		titleView.setTypeface(Constant.APP_FONT);
	}
	
	private void displaySubBlockTitle(LinearLayout layout, String title, boolean first) {
		// Block
		mInflater.inflate(R.layout.quote_subblock_title, layout);
		TextView titleView = (TextView) layout.getChildAt(layout.getChildCount()-1);
		
		// Fill            
		titleView.setText(title);
		titleView.setTypeface(Constant.APP_FONT);
		// Only the first subtitle of a group gets the table_header2 background.
		if(first)
			titleView.setBackgroundResource(R.drawable.table_header2);
	}
	/**
	 * Appends one row of three act cells. When last is true, the cells take the bottom-left,
	 * bottom-green and bottom-right backgrounds that close the table.
	 */
	private void displayBlockLine(LinearLayout layout, List<String> acts, boolean last) {
		// Block
		mInflater.inflate(R.layout.quote_block_line, layout);
		LinearLayout currentLayout = (LinearLayout) layout.getChildAt(layout.getChildCount()-1);
		
		// Fill text columns
		TextView title;
		for(int i = 0; i < order.length; i++) {
			// The value index comes from order[i] while the cell is chosen by i; with the identity
			// order both refer to the same column.
			String act = acts.get(order[i]);
			
			title = null;
			if(i == 0) {
				title = (TextView) currentLayout.findViewById(R.id.quote_act1);
				if(last)
					title.setBackgroundResource(R.drawable.table_bottom_left);
			}
			if(i == 1) {
				title = (TextView) currentLayout.findViewById(R.id.quote_act2);
				if(last)
					title.setBackgroundResource(R.drawable.table_bottom_green);
			}
			if(i == 2) {
				title = (TextView) currentLayout.findViewById(R.id.quote_act3);
				if(last)
					title.setBackgroundResource(R.drawable.table_bottom_right);
			}
			
			if(title != null) {
				setCell(title, act);
				title.setTypeface(Constant.APP_FONT);
			}	
		}
	}
	
	
	/**
	 * Writes the quote name into both title rows of column index. An index outside 0..2 leaves the
	 * views null and throws, and displayQuotes catches that.
	 */
	private void setTitle(QuoteProposal.Quote quote, int index)
	{
		TextView title1 = null;
		TextView title2 = null;
		if(index == 0) {
			title1 = (TextView)findViewById(R.id.ds_title_1);
			title2 = (TextView)findViewById(R.id.ds_title2_1);
		}
		if(index == 1) {
			title1 = (TextView)findViewById(R.id.ds_title_2);
			title2 = (TextView)findViewById(R.id.ds_title2_2);
		}
		if(index == 2) {
			title1 = (TextView)findViewById(R.id.ds_title_3);
			title2 = (TextView)findViewById(R.id.ds_title2_3);
		}
		
		title1.setText(quote.getName());
		title2.setText(quote.getName());
	}
	
	
	private void setPrice(QuoteProposal.Quote quote, int index)
	{
		TextView price1 = null;
		TextView price2 = null;
		if(index == 0) {
			price1 = (TextView)findViewById(R.id.ds_price_1);
			price2 = (TextView)findViewById(R.id.ds_price2_1);
		}
		if(index == 1) {
			price1 = (TextView)findViewById(R.id.ds_price_2);
			price2 = (TextView)findViewById(R.id.ds_price2_2);
		}
		if(index == 2) {
			price1 = (TextView)findViewById(R.id.ds_price_3);
			price2 = (TextView)findViewById(R.id.ds_price2_3);
		}
		
		// The option amount is added only while the checkbox is checked, so a 30.0 base and a 5.5
		// option show 35.5, formatted by Tools.getDecimal followed by " €".
		double price = quote.getPrice() + (ijOption.isChecked() ? proposal.getDailyCompensationOption() : 0d);
		
		price1.setText(Tools.getDecimal(price) + " €");
		price2.setText(Tools.getDecimal(price) + " €");
	}
	
	CheckBox cpOption;
	CheckBox ijOption;
	LinearLayout llOption;
	
	private void setPrices() {
		// Quote i is priced into column order[i]; this needs at least three quotes, because an
		// index past the list throws here uncaught.
		for(int i = 0; i < order.length; i++) {
			QuoteProposal.Quote q = proposal.getQuotes().get(i);
			setPrice(q, order[i]);			
		}
		
		android.util.Log.e("QUATAREL", "Set here if we are in the right case");
		// Passes the first quote's label, which must be non-null since setCPState calls equals on
		// it.
		this.setCPState(proposal.getQuotes().get(0).getLabel());
	}
	
	private void setCPState(String value) {
		android.util.Log.e("QUATAREL", "value :: " + value);
		// hide becomes true when the label matches any of the six listed codes; each later test is
		// skipped once it is set.
		boolean hide = false;
		if(!hide && value.equals("MEA1"))
			hide = true;
		if(!hide && value.equals("MEA2"))
			hide = true;
		if(!hide && value.equals("MEA3"))
			hide = true;
		if(!hide && value.equals("MEA1A"))
			hide = true;
		if(!hide && value.equals("MEA2A"))
			hide = true;
		if(!hide && value.equals("MEA3A"))
			hide = true;
		
		
		if(hide) {
			Log.e("QUATAREL", "HIDE the line !!!!");
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Any toggle recomputes all three prices so that they include or drop the option amount.
		setPrices();
	}
}
