/*
 * Runs a screen where the user enters frame, left-glass and right-glass figures, picks a
 * beneficiary and asks a web service for an optical refund simulation. onCreate builds the layout,
 * then gets the beneficiary list from Beneficiaries.load() or from the "liste_benef" call, and
 * load() fills the spinner from it. Selecting a beneficiary sets the frame base field. validate()
 * gathers the complete rows through addLine and getValue, sends them with the selected
 * beneficiary's number to "simul_optique", and opens SimulationActivity on success. The
 * beneficiaries field is shared state: load, onItemSelected and validate all read it once it is
 * set.
 */
package com.quatarel.smartsante.activity.monEspace;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import com.quatarel.smartsante.R;
import com.quatarel.smartsante.activity.BaseActivity;
import com.quatarel.smartsante.model.pojo.Beneficiaries;
import com.quatarel.smartsante.model.pojo.OpticLine;
import com.quatarel.smartsante.model.pojo.Simulation;
import com.quatarel.smartsante.model.pojo.User;
import com.quatarel.smartsante.model.service.AsyncService;
import com.quatarel.smartsante.model.service.IServiceCall;
import com.quatarel.smartsante.model.service.pojo.WSRequest;
import com.quatarel.smartsante.model.service.pojo.WSResponse;
import com.quatarel.smartsante.utils.DecimalFilter;
import com.quatarel.smartsante.utils.StatManager;
import com.quatarel.smartsante.utils.Tools;
import com.quatarel.smartsante.utils.graphic.FontHelper;
import com.quatarel.smartsante.utils.graphic.LayoutAdapter;

import java.util.ArrayList;
import java.util.List;

public class GlassesActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {

	/**
	 * Stays null until a list is obtained, so the spinner has no items before then.
	 */
	Beneficiaries beneficiaries;
	Spinner beneficiarySpinner;
	Beneficiaries.Beneficiary currentBeneficiary;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.screen_main);
        LayoutAdapter.adaptLayout(LayoutAdapter.LayoutType.ORANGE, findViewById(R.id.main_view));
        LayoutAdapter.changeHeaderLayout(findViewById(R.id.main_view), true, false, true);
        LayoutAdapter.setSection(findViewById(R.id.main_view), getString(R.string.section_simulation2), getString(R.string.section_glasses));
        LayoutAdapter.setTitle(findViewById(R.id.main_view), getString(R.string.mo_title_simulation));
        
        ScrollView view = (ScrollView)findViewById(R.id.content);
        // The content must be inflated into the ScrollView before the findViewById calls below,
        // which look up views that live in content_glasses.
        view.addView(LayoutInflater.from(this).inflate(R.layout.content_glasses, null));
        
        beneficiarySpinner = (Spinner)findViewById(R.id.simulation_beneficiary);
		
		User user = new User();
		// If the user does not load, no list is fetched and the spinner stays empty; validate then
		// stops at its no-selection check.
		if(user.load(this))
		{
			// A non-null cached list is used directly, which skips the web service call.
			if(Beneficiaries.load() != null)
			{
				beneficiaries = Beneficiaries.load();
				load();
			}
			else
			{
				// load() only runs when the response succeeds; an unsuccessful response leaves
				// beneficiaries holding an empty object and the spinner without items.
				new AsyncService(this, true, 0, "liste_benef", user.getRequest(), new IServiceCall() {
					
					@Override
					public void onCallSuccess(WSResponse response) {
						beneficiaries = new Beneficiaries();
						
						if(response.isSuccess())
						{
							beneficiaries.fromXml(response);
							load();
						}
					}
					
					@Override
					public void onCallFail() {
						
					}
				}).execute();
			}
		}
		
		View validateBtn = findViewById(R.id.btn_validate);
		validateBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Tools.hideKeyboard(GlassesActivity.this, v);
				validate();
			}
		});
		
		//Font 
		int[] appFontIds = {R.id.simulation_beneficiary_desc, R.id.glass_title1, R.id.glass_title2, R.id.glass_title3,
				R.id.frame_base, R.id.frame_amount, R.id.frame_ro, R.id.frame_percent,
				R.id.right_glass_base, R.id.right_glass_amount, R.id.right_glass_ro, R.id.right_glass_percent,
				R.id.left_glass_base, R.id.left_glass_amount, R.id.left_glass_ro, R.id.left_glass_percent,
				R.id.desc_refund_1, R.id.desc_refund_2, R.id.desc_refund_3,
				R.id.simulation_optic_base_desc, R.id.simulation_optic_amount_desc, R.id.simulation_optic_euro_desc,
				R.id.simulation_optic_base_desc2, R.id.simulation_optic_amount_desc2, R.id.simulation_optic_euro_desc2,
				R.id.simulation_optic_base_desc3, R.id.simulation_optic_amount_desc3, R.id.simulation_optic_euro_desc3,
				R.id.btn_validate};
		
		FontHelper helper = new FontHelper(this);
		// The second array holds two ids that are handled separately from appFontIds.
		helper.initFonts(appFontIds, new int [] {R.id.optic_desc, R.id.dental_desc});
		
		((EditText)findViewById(R.id.frame_amount)).setFilters(new InputFilter[]{new DecimalFilter()});
		((EditText)findViewById(R.id.left_glass_amount)).setFilters(new InputFilter[]{new DecimalFilter()});
		((EditText)findViewById(R.id.right_glass_amount)).setFilters(new InputFilter[]{new DecimalFilter()});
		
		StatManager.sendStat("Mon Espace Sante", null, "Simulation lunettes", "Simulation");
		StatManager.sendXiti(this, "mon_quatarel", "simulation_remboursements::SimuGlass");
	}
	
	private void load()
	{
		// Names are added in getAll() order, so a spinner position is also an index into getAll(),
		// which onItemSelected relies on.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_textview);
        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        
        for(Beneficiaries.Beneficiary b : beneficiaries.getAll())
			adapter.add(b.getFullName());
                
        // The listener is attached before the adapter so the spinner's first selection callback
        // can fill the frame base.
        beneficiarySpinner.setOnItemSelectedListener(this);
        beneficiarySpinner.setAdapter(adapter);
	}
	
	private void validate()
	{
		List<OpticLine> opticLines = new ArrayList<OpticLine>();
		
		// A row is kept only when all three of its fields are numeric; for example, a filled frame
		// row with blank glass rows gives a list of one line.
		addLine(opticLines, "LUN", R.id.frame_base, R.id.frame_amount, R.id.frame_ro);
		// Both glass rows use the same act code and differ only by their position in the list.
		addLine(opticLines, "VER", R.id.left_glass_base, R.id.left_glass_amount, R.id.left_glass_ro);
		addLine(opticLines, "VER", R.id.right_glass_base, R.id.right_glass_amount, R.id.right_glass_ro);
		
		//Check error
		if(opticLines.size() == 0)
		{
			//Afficher un message d'erreur
			Toast.makeText(this, getString(R.string.simulation_incomplete), Toast.LENGTH_LONG).show();
		}
		else
		{			
			// These two lines carry only an act code and are appended only when at least one
			// entered row was kept.
			opticLines.add(new OpticLine("LEN"));
			opticLines.add(new OpticLine("LENNR"));
			
			// The beneficiary list may not have loaded, leaving the spinner with no item.
			if (beneficiarySpinner.getSelectedItem() == null)
			{
				Toast.makeText(this, R.string.send_pieces_no_beneficiary, Toast.LENGTH_LONG).show();
				return;
			}
			User user = new User();
			user.load(this);
			// The beneficiary number is found by matching the full name shown in the spinner.
			WSRequest request = user.getFullRequest(beneficiaries.getNumberByFullname(beneficiarySpinner.getSelectedItem().toString()));
			
			// Each line writes its own values into the shared request.
			for(OpticLine line : opticLines)
				line.addToRequest(request);
			
			new AsyncService(this, true, 0, "simul_optique", request, new IServiceCall() {
				
				@Override
				public void onCallSuccess(WSResponse response) {
					if(response.isSuccess())
					{
						Simulation sim = new Simulation();
						sim.fromXml(response);
						// The result is handed over through a static field, not the Intent, so it
						// must be set before startActivity.
						SimulationActivity.simulation = sim;
						
						Intent intent = new Intent(GlassesActivity.this ,SimulationActivity.class);
						intent.putExtra("EXTRA_DESCRIPTION", getString(R.string.simulation_desc_glass));
						// The displayed name is passed for the next screen to show.
						intent.putExtra("EXTRA_BENEFICIARY", beneficiarySpinner.getSelectedItem().toString());
						startActivity(intent);
					}
					else
						Toast.makeText(GlassesActivity.this, response.getErrorMessage(), Toast.LENGTH_LONG).show();
				}
				
				@Override
				public void onCallFail() {
					
				}
			}).execute();
		}
	}
	
	/**
	 * Builds at most one OpticLine, from the base, amount and refund-percent fields given by the
	 * three ids.
	 */
	private void addLine(List<OpticLine> lines, String act, int baseId, int amountId, int refundId)
	{
		if(Tools.isTextValueNumeric(this, baseId) && Tools.isTextValueNumeric(this, amountId) && Tools.isTextValueNumeric(this, refundId))
		{
			OpticLine line = new OpticLine(act);
			line.setBase(getValue(baseId));
			line.setExpense(getValue(amountId));
			line.setPercent(getValue(refundId));
			
			lines.add(line);
		}
	}
	
	/**
	 * Returns the raw text; callers check that it is numeric before using it.
	 */
	private String getValue(int id)
	{
		EditText edittext = (EditText)findViewById(id);
		return edittext.getText().toString();
	}

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
		// pos indexes getAll() because the adapter was filled in that order.
		currentBeneficiary = beneficiaries.getAll().get(pos);
		
		EditText base = (EditText)findViewById(R.id.frame_base);
		// Each selection overwrites whatever the user typed in the frame base field, with the
		// value chosen by isOver18().
		base.setText(currentBeneficiary.isOver18() ? "2.84" : "30.49");
	}

	/**
	 * With nothing selected, currentBeneficiary and the frame base keep their last values.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {
		
	}
}
