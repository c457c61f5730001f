/*
 * Shows the result of a reimbursement simulation held in the static simulation field. It lists
 * each line whose expense or amount is nonzero, sums their expenses and refunds, and shows three
 * figures: the summed line refunds, simulation.getTotal(), and the two added together. onCreate
 * builds the screen, reads the description and beneficiary extras, then calls displayExpenses and
 * displayRefunds. The note button turns the same figures into text with toNote and stores the
 * result as a HealthNote.
 */
package com.quatarel.smartsante.activity.monEspace;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.quatarel.smartsante.R;
import com.quatarel.smartsante.activity.BaseActivity;
import com.quatarel.smartsante.model.dao.HealthItemFactory;
import com.quatarel.smartsante.model.pojo.Simulation;
import com.quatarel.smartsante.model.pojo.cs.HealthNote;
import com.quatarel.smartsante.utils.Constant;
import com.quatarel.smartsante.utils.StatManager;
import com.quatarel.smartsante.utils.Tools;
import com.quatarel.smartsante.utils.graphic.FontHelper;
import com.quatarel.smartsante.utils.graphic.LayoutAdapter;

public class SimulationActivity extends BaseActivity 
{
	/**
	 * Must be set by the caller before the activity starts. onCreate reads it through
	 * displayExpenses and displayRefunds, so a null value there throws a NullPointerException.
	 */
	public static Simulation simulation;
	
	public static final String EXTRA_DESCRIPTION = "EXTRA_DESCRIPTION";
	public static final String EXTRA_BENEFICIARY = "EXTRA_BENEFICIARY";
	
	private static final String BREAK_LINE = "\n";
	private static final String EURO_SYMBOL = " \u20AC";
	
	String mDescription;
	String mBeneficiary;
	LayoutInflater mInflater;
	/**
	 * Only displayExpenses adds to this, one refund per listed line. displayRefunds and toNote
	 * read it afterwards.
	 */
	double totalRefund = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_main);
		
		// header and footer config
		LayoutAdapter.adaptLayout(LayoutAdapter.LayoutType.ORANGE, findViewById(R.id.main_view));
		LayoutAdapter.changeHeaderLayout(findViewById(R.id.main_view), false, false, true);
		LayoutAdapter.setTitle(findViewById(R.id.main_view), getString(R.string.mo_title_simulation));
	
		// specific footer
		LinearLayout footerView = (LinearLayout) findViewById(R.id.footer);
		LayoutInflater.from(this).inflate(R.layout.mo_simulation_footer, footerView);
	
		// add screen specific content
		ScrollView contentView = (ScrollView) findViewById(R.id.content);
		mInflater = LayoutInflater.from(this);
		contentView.addView(mInflater.inflate(R.layout.content_simulation_result, null));
		
		// récupération des extras
		mDescription = getIntent().getStringExtra(EXTRA_DESCRIPTION);
		// The description extra is used as a format string, with the current date from
		// Tools.getDate() as its single argument. It therefore needs a placeholder such as %s to
		// show the date.
		mBeneficiary = getIntent().getStringExtra(EXTRA_BENEFICIARY);
	
		// affichage description
		((TextView) findViewById(R.id.simulation_description)).setText(String.format(mDescription, Tools.getDate()));
		((TextView) findViewById(R.id.simulation_beneficiary)).setText(mBeneficiary);
	
		// The order matters: displayRefunds reads totalRefund, which displayExpenses fills.
		displayExpenses();
		displayRefunds();
		
		// set font
		int[] appFontIds = {
			R.id.simulation_beneficiary_desc,
			R.id.simulation_beneficiary,
			R.id.simulation_description,
			R.id.simulation_indication,
			R.id.simulation_base_desc,
			R.id.simulation_amount_desc,
			R.id.expense_total_desc,
			R.id.expense_total,
			R.id.simulation_amount_desc2,
			R.id.refund_ro_desc,
			R.id.refund_ro_total,
			R.id.refund_quatarel_desc,
			R.id.refund_quatarel_total,
			R.id.refund_total_desc,
			R.id.refund_total
		};
		
		FontHelper helper = new FontHelper(this);
		
		helper.initFonts(appFontIds, new int[]{
			R.id.simulation_title,
			R.id.simulation_expense_title,
			R.id.simulation_refund_title
		});
		
		// handle note action
		findViewById(R.id.mo_note).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				// Each tap builds a new note from the current simulation and hands it to the
				// factory, then shows a confirmation toast.
				HealthItemFactory.getInstance().addItem(SimulationActivity.this, toNote());
				Toast.makeText(SimulationActivity.this, getString(R.string.simulation_note_confirm), Toast.LENGTH_LONG).show();
			}
		});
		
		StatManager.sendStat("Mon Quatarel", null, "Simulation résultat", "Simulation");
		StatManager.sendXiti(this, "mon_quatarel", "simulation_remboursements::SimulationRes");
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Releases the shared simulation when the screen closes; a new launch needs it set again. An
		// instance recreated after a configuration change still reads it.
		if (isFinishing()) simulation = null;
	}

	/**
	 * Builds a text copy of the screen. The title is the beneficiary plus the current time in
	 * "kk:mm dd/MM/yyyy" form, where kk is the hour from 1 to 24. The body lists each row's title,
	 * base and expense, the expense total, both refund figures and their sum.
	 */
	private HealthNote toNote()
	{
		HealthNote note = new HealthNote(this);
		
		note.setTheme(getString(R.string.mo_title_simulation));
		note.setTitle(mBeneficiary+" "+Tools.getDate("kk:mm dd/MM/yyyy"));
		
		String noteContent = getString(R.string.simulation_note_expenses)+BREAK_LINE;
		
		double totalExpense = 0; 
		
		for (Simulation.Line l : simulation.getLines())
		{
			// Uses the same filter as displayExpenses, so the note and the screen list the same
			// rows. A row with expense 0 and amount 5 is still listed, and the "MONTANT" field
			// shows its expense (0), not its amount.
			if (l.getExpense() != 0 || l.getAmount() != 0)
			{		
				noteContent += l.getTitle()+" :"+BREAK_LINE;
				noteContent += "  BASE : "+Tools.getDecimal(l.getBase())+EURO_SYMBOL+BREAK_LINE;
				noteContent += "  MONTANT : "+Tools.getDecimal(l.getExpense())+EURO_SYMBOL+BREAK_LINE;
				
				
				totalExpense += l.getExpense();
			}
		}
		
		String totalExpensStr  = " "+Tools.getDecimal(totalExpense)+EURO_SYMBOL;
		String totalRefundStr  = " "+Tools.getDecimal(totalRefund)+EURO_SYMBOL;
		String quatarelTotalStr  = " "+Tools.getDecimal(simulation.getTotal())+EURO_SYMBOL;
		// For example, line refunds of 12.50 and a simulation total of 7.50 give 20.00 €, with a
		// leading space to separate it from the label.
		String refundTotalStr  = " "+Tools.getDecimal(totalRefund+simulation.getTotal())+EURO_SYMBOL;
		
		noteContent += "---  "+getString(R.string.total) + totalExpensStr;
		noteContent += BREAK_LINE + BREAK_LINE+getString(R.string.simulation_note_refunds)+BREAK_LINE;
		
		noteContent += getString(R.string.simulation_ro)+totalRefundStr+BREAK_LINE;
		noteContent += getString(R.string.simulation_quatarel)+quatarelTotalStr+BREAK_LINE;
		
		noteContent += "---  "+getString(R.string.total) + refundTotalStr;
		
		
		note.setDetail(noteContent);
		
		return note;
	}
	
	/**
	 * Affichage des dépenses.
	 */
	private void displayExpenses()
	{
		LinearLayout layout = null;
		ViewGroup parent 	= (ViewGroup) findViewById(R.id.expense_lines);
		
		double totalExpense = 0;
		
		for (Simulation.Line l : simulation.getLines())
		{
			if (l.getExpense() != 0 || l.getAmount() != 0)
			{		
				layout = (LinearLayout) mInflater.inflate(R.layout.simlation_expense_line, null);
				layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				
				// Texte descriptif.
				setTextView(layout, R.id.description, l.getTitle());
				
				// Base
				setTextView(layout, R.id.base, Tools.getDecimal(l.getBase())+EURO_SYMBOL);
				
				// Amount
				setTextView(layout, R.id.amount, Tools.getDecimal(l.getExpense())+EURO_SYMBOL);
				
			    parent.addView(layout);
			    
			    totalExpense += l.getExpense();
			    // Refunds are summed only for listed rows. A row with zero expense and zero amount
			    // adds nothing, even if its getRefund() is nonzero.
			    totalRefund  += l.getRefund();
			}
		}

		String total = Tools.getDecimal(totalExpense)+EURO_SYMBOL;
		((TextView) findViewById(R.id.expense_total)).setText(total);
	}
	
	private void displayRefunds()
	{
		String totalRefundStr  = Tools.getDecimal(totalRefund)+EURO_SYMBOL;
		String quatarelTotalStr  = Tools.getDecimal(simulation.getTotal())+EURO_SYMBOL;
		String refundTotalStr  = Tools.getDecimal(totalRefund+simulation.getTotal())+EURO_SYMBOL;
		
		// Passing null makes setTextView search the whole activity view.
		setTextView(null, R.id.refund_ro_total, totalRefundStr);
		setTextView(null, R.id.refund_quatarel_total, quatarelTotalStr);
		setTextView(null, R.id.refund_total, refundTotalStr);
	}
	
	
	/**
	 * Looks the id up inside v, or in the activity when v is null. It then sets the text and the
	 * app typeface; if no view matches, it does nothing.
	 */
	private void setTextView(View v, int id, String value) 
	{
		TextView tv = null;
		if (v == null) {
			tv = (TextView) findViewById(id);
		} else {
			tv = (TextView) v.findViewById(id);
		}
		if (tv != null) {
			tv.setText(value);
			tv.setTypeface(Constant.APP_FONT);
		}
	}
}
