/*
 * Lets the user view and change e-service subscriptions in two groups, refunds and statements.
 * Each group has a yes/no pair of toggle buttons, a mail or SMS radio choice, and the refund group
 * also has a threshold. onCreate loads the User, requests "liste_e_services" asynchronously, and
 * fills the form with setServices when the response succeeds. onToggle and onCheckedChanged keep
 * exactly one toggle checked per group and show or hide the fields that depend on it. The validate
 * button runs checkEservicesForm, builds an Eservice from the form with getEservice, and sends it
 * as "maj_e_services".
 */
package com.quatarel.smartsante.activity.monEspace;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.quatarel.smartsante.R;
import com.quatarel.smartsante.activity.BaseActivity;
import com.quatarel.smartsante.model.pojo.Eservice;
import com.quatarel.smartsante.model.pojo.User;
import com.quatarel.smartsante.model.service.AsyncService;
import com.quatarel.smartsante.model.service.IServiceCall;
import com.quatarel.smartsante.model.service.pojo.WSRequest;
import com.quatarel.smartsante.model.service.pojo.WSResponse;
import com.quatarel.smartsante.utils.Tools;
import com.quatarel.smartsante.utils.graphic.FontHelper;
import com.quatarel.smartsante.utils.graphic.LayoutAdapter;

public class SubscriptionsActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener 
{
	/**
	 * Holds the last known subscription state: set from the list response, or from the submitted
	 * form after an update succeeds. It is null when onCreate runs in a new instance, so the list
	 * is requested then.
	 */
	Eservice eService;
	User mUser;  
	
	RadioGroup serviceRefundGroup;
	RadioGroup serviceStatementGroup;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_main);
		
		// header and footer config
		LayoutAdapter.adaptLayout(LayoutAdapter.LayoutType.ORANGE, findViewById(R.id.main_view));
		LayoutAdapter.changeHeaderLayout(findViewById(R.id.main_view), true, false, true);
		LayoutAdapter.setSection(findViewById(R.id.main_view), null, getString(R.string.eservices_title_subscribe));
		LayoutAdapter.setTitle(findViewById(R.id.main_view), getString(R.string.section_eservice));
		
		// add screen specific content
		ScrollView view = (ScrollView) findViewById(R.id.content);
		view.addView(LayoutInflater.from(this).inflate(R.layout.content_subscriptions, null));
		
		serviceRefundGroup 		= (RadioGroup) findViewById(R.id.refund_group);
		serviceStatementGroup 	= (RadioGroup) findViewById(R.id.statement_group);
		
		serviceRefundGroup.setOnCheckedChangeListener(this);
		serviceStatementGroup.setOnCheckedChangeListener(this);
		
		mUser =  new User();
		mUser.load(this);
		
		if (eService != null)
		{
			setServices();
		}
		else 
		{
			// A failed call or an unsuccessful response leaves the form at its layout defaults,
			// because neither path changes anything.
			new AsyncService(this, true, 0, 
					"liste_e_services", mUser.getRequest(), new IServiceCall() 
			{
				@Override
				public void onCallSuccess(WSResponse response) 
				{
					if (response.isSuccess())
					{
						eService = new Eservice();
						eService.fromXml(response);
						
						setServices();
					}
				}
				
				@Override
				public void onCallFail() {
					
				}
			}).execute();
		}
		
		View validateBtn = findViewById(R.id.btn_validate);
		validateBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// The e-mail is checked before the phone. An invalid e-mail returns at once, so no
				// phone error appears on that tap.
				if (checkEservicesForm())
				{
					final Eservice inputServices = getEservice();
					WSRequest request = inputServices.getRequest(mUser.getRequest());
					
					new AsyncService(SubscriptionsActivity.this, true, 0, 
								"maj_e_services", request, new IServiceCall() 
					{
						@Override
						public void onCallSuccess(WSResponse response) 
						{
							if (response.isSuccess())
							{
								// Only a successful reply replaces the held state. The form keeps
								// the user's input either way.
								eService = inputServices;
							}
						}
						
						@Override
						public void onCallFail() {
						}
					}).execute();
				}
			}
		});
		
		int[] appFontIds = {
			R.id.refund_description,
			R.id.refund_threshold_description,
			R.id.refund_threshold_description2,
			R.id.refund_subscription,
			R.id.refund_currency,
			R.id.refund_yes,
			R.id.refund_no,
			R.id.statement_desc,
			R.id.statement_desc2,
			R.id.statement_desc3,
			R.id.statement_subscription,
			R.id.statement_yes,
			R.id.statement_no,
			R.id.mail_warn,
			R.id.email,
			R.id.email_desc,
			R.id.phone_warn,
			R.id.phone,
			R.id.phone_desc,
			R.id.btn_validate
		};
		
		FontHelper helper = new FontHelper(this);
		
		helper.initFonts(appFontIds, new int[]{
			R.id.refund_title,
			R.id.statement_title,
			R.id.info_title
		});
	}
	
	/**
	 * Checks the clicked toggle in its parent, which must be a RadioGroup. Clicking an already
	 * checked toggle unchecks it, and check() with the id that is already checked does not notify
	 * the listener. The button is therefore re-checked here, so a group is never left with nothing
	 * on.
	 */
	public void onToggle(View view) 
	{
		((RadioGroup) view.getParent()).check(view.getId());
		
		ToggleButton button = (ToggleButton) view;
		if (!button.isChecked()) {
			button.setChecked(true);
		}
	}
	
	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId)
	{
		// The toggle states are synced by hand: the child with checkedId is checked and every
		// other child is unchecked. Every child of the group must be a ToggleButton, or the cast
		// fails.
		for (int i = 0; i < radioGroup.getChildCount(); i++) 
		{
			ToggleButton view = (ToggleButton) radioGroup.getChildAt(i);
			
			view.setChecked(view.getId() == checkedId);
			
			if (view.getId() == checkedId)
			{
				// Only the checked child drives visibility. In the refund group, refund_yes shows
				// the threshold fields and refund_no hides them; the statement group works the
				// same way with statement_yes.
				if (radioGroup.getId() == serviceRefundGroup.getId())
				{
					showRefund(view.getId() == R.id.refund_yes);
				}
				else if (radioGroup.getId() == serviceStatementGroup.getId())
				{
					showStatement(view.getId() == R.id.statement_yes);
				}
			}
		}
	}
	
	/**
	 * Uses GONE rather than INVISIBLE, so hidden fields take no layout space. An id with no
	 * matching view is ignored.
	 */
	private void changeVisibility(int componentId, final boolean visibility)
	{
		final View v = findViewById(componentId);
		if (v != null)
		{
			v.setVisibility(visibility ? View.VISIBLE : View.GONE);
		}
	}
	
	private void showRefund(final boolean visible)
	{
		changeVisibility(R.id.refund_threshold_container, visible);
		changeVisibility(R.id.refund_threshold_description, visible);
		changeVisibility(R.id.refund_threshold_description2, visible);
		changeVisibility(R.id.refund_value_group, visible);
	}
	
	private void showStatement(final boolean visible)
	{
		changeVisibility(R.id.statement_value_group, visible);
		changeVisibility(R.id.statement_desc3, visible);
	}
	
	/**
	 * Set services from user obtained services.
	 */
	private void setServices()
	{
		// Each known code chooses the channel radio and the yes/no pair to set, then shows the
		// group's fields. A code other than the four handled here sets no branch and leaves all
		// three ids at 0.
		for (final Eservice.Service s : eService.getServices())
		{
			int radioButtonId 	= 0;
			int toggleButtonId 	= 0;
			int unToggleButtonId = 0;
			
			if (s.getCode().equalsIgnoreCase("EREMBOURS_MAIL"))
			{
				radioButtonId 	= R.id.refund_mail;
				toggleButtonId 	= R.id.refund_yes;
				unToggleButtonId = R.id.refund_no;
				
				Spinner threshold = (Spinner) findViewById(R.id.refund_threshold);
				int i = 0;
				// Selects the spinner entry whose text exactly equals the service's threshold.
				// With no match, the spinner keeps its current selection; if entries repeat, the
				// last match wins.
				for (String thresholdStr : getResources().getStringArray(R.array.thresolds))
				{
					if (thresholdStr.equals(s.getThreshold()))
					{
						threshold.setSelection(i);
					}
					i++;
				}
				showRefund(true);
			}
			else if (s.getCode().equalsIgnoreCase("EREMBOURS_SMS"))
			{
				// Works like the mail branch above and differs only in the channel radio it
				// checks.
				radioButtonId 	= R.id.refund_sms;
				toggleButtonId 	= R.id.refund_yes;
				unToggleButtonId = R.id.refund_no;
				
				Spinner threshold = (Spinner) findViewById(R.id.refund_threshold);
				int i = 0;
				for (String thresholdStr : getResources().getStringArray(R.array.thresolds))
				{
					if (thresholdStr.equals(s.getThreshold()))
					{
						threshold.setSelection(i);
					}
					i++;
				}
				showRefund(true);
			}
			else if (s.getCode().equalsIgnoreCase("ERELEV_MAIL"))
			{
				radioButtonId 	= R.id.statement_mail;
				toggleButtonId 	= R.id.statement_yes;
				unToggleButtonId = R.id.statement_no;
				showStatement(true);
			}
			else if (s.getCode().equalsIgnoreCase("ERELEV_SMS"))
			{
				radioButtonId 	= R.id.statement_sms;
				toggleButtonId 	= R.id.statement_yes;
				unToggleButtonId = R.id.statement_no;
				showStatement(true);
			}
			
			RadioButton radioBtn = (RadioButton) findViewById(radioButtonId);
			if (radioBtn != null)
			{
				radioBtn.setChecked(true);
			}
			
			ToggleButton toggleBtn = (ToggleButton) findViewById(toggleButtonId);
			if (toggleBtn != null)
			{
				toggleBtn.setChecked(true);
			}
			
			ToggleButton untoggleBtn = (ToggleButton) findViewById(unToggleButtonId);
			if (untoggleBtn != null)
			{
				untoggleBtn.setChecked(false);
			}
		}
		
		Tools.setText(this, R.id.email, eService.getEmail());
		Tools.setText(this, R.id.phone, eService.getTelephone());
	}
	
	/**
	 * Returns false when the id matches no view, so a missing button counts as unchecked.
	 */
	private boolean isChecked(int buttonId)
	{
		boolean checked = false;
		CompoundButton btn = (CompoundButton) findViewById(buttonId);
		
		if (btn != null)
		{
			checked = btn.isChecked();
		}
		
		return checked;
	}
	
	/**
	 * Check form, show eventual errors.
	 * @return true si valid, false sinon.
	 */
	private boolean checkEservicesForm()
	{
		boolean valid = true;
		boolean refund = isChecked(R.id.refund_yes);
		boolean statement = isChecked(R.id.statement_yes);
		
		// && binds tighter than ||, so this reads as (refund on and mail chosen) or (statement on
		// and mail chosen). For example, refund off with a mail statement still requires an
		// e-mail.
		if (refund && isChecked(R.id.refund_mail) || statement && isChecked(R.id.statement_mail))
		{
			if (Tools.isEditTextEmpty(this, R.id.email))
			{
				((EditText) findViewById(R.id.email)).setError(getString(R.string.error_mail_not_valid));
				return false;
			}
			else if (!Tools.isEmailValid(Tools.getEditText(this, R.id.email)))
			{
				((EditText) findViewById(R.id.email)).setError(getString(R.string.error_mail_not_valid));
				return false;
			}
		}
		
		if (refund && isChecked(R.id.refund_sms) || statement && isChecked(R.id.statement_sms))
		{
			// The phone is checked only for being empty, not for its format. Unlike the e-mail
			// check, it sets valid to false instead of returning.
			if (Tools.isEditTextEmpty(this, R.id.phone))
			{
				((EditText) findViewById(R.id.phone)).setError(getString(R.string.error_telephone_not_valid));
				valid = false;
			}
		}
		
		return valid;
	}
	
	/**
	 * Adds services only for groups switched to yes, one service for each checked channel radio.
	 * Refund services take the spinner's selected text as their threshold. The e-mail and phone
	 * are always copied, even when no chosen service uses them.
	 */
	private Eservice getEservice()
	{
		Eservice eservice = new Eservice();
		
		if (isChecked(R.id.refund_yes))
		{
			if (isChecked(R.id.refund_mail))
			{
				Eservice.Service service = eservice.newService();
				service.setCode("EREMBOURS_MAIL");
				
				Spinner threshold = (Spinner) findViewById(R.id.refund_threshold);
				service.setThreshold(threshold.getSelectedItem().toString());
				
				eservice.getServices().add(service);
			}
			if (isChecked(R.id.refund_sms))
			{
				Eservice.Service service = eservice.newService();
				service.setCode("EREMBOURS_SMS");
				
				Spinner threshold = (Spinner) findViewById(R.id.refund_threshold);
				service.setThreshold(threshold.getSelectedItem().toString());
				
				eservice.getServices().add(service);
			}
		}

		if (isChecked(R.id.statement_yes))
		{
			if (isChecked(R.id.statement_mail))
			{
				Eservice.Service service = eservice.newService();
				service.setCode("ERELEV_MAIL");
				eservice.getServices().add(service);
			}
			if (isChecked(R.id.statement_sms))
			{
				Eservice.Service service = eservice.newService();
				service.setCode("ERELEV_SMS");
				eservice.getServices().add(service);
			}
		}
		
		eservice.setEmail(Tools.getEditText(this, R.id.email));
		eservice.setTelephone(Tools.getEditText(this, R.id.phone));
		
		return eservice;
	}
}
