/*
 * Signs a user in against the "Control_Login" service and routes them onward. The header color
 * comes from the static type field, and the temporary-login extra trims the form and forces the
 * credentials to be saved. Typing one of two reserved strings in the login field flips the global
 * Constant.IS_PROD flag before the service URL is rebuilt. A successful login finishes this screen
 * and, unless it is a temporary login, opens AccountActivity. The outcome also reaches any caller
 * through setResult with LOGIN_SUCCESS or LOGIN_FAIL.
 */
package com.quatarel.smartsante.activity.monEspace;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import com.quatarel.smartsante.R;
import com.quatarel.smartsante.activity.BaseHomeActivity;
import com.quatarel.smartsante.model.pojo.User;
import com.quatarel.smartsante.model.service.AsyncService;
import com.quatarel.smartsante.model.service.IServiceCall;
import com.quatarel.smartsante.model.service.pojo.WSResponse;
import com.quatarel.smartsante.utils.Constant;
import com.quatarel.smartsante.utils.StatManager;
import com.quatarel.smartsante.utils.Tools;
import com.quatarel.smartsante.utils.graphic.FontHelper;
import com.quatarel.smartsante.utils.graphic.LayoutAdapter;

/**
 * Login screen for {@link AccountActivity}.
 */
public class LoginActivity extends BaseHomeActivity {

    public static final String EXTRA_LAYOUT = "LAYOUT_COLOR";
    public static final String EXTRA_TEMP_LOGIN = "EXTRA_TEMP_LOGIN";
	
	public static final String LOGIN_RESULT = "LOGIN_RESULT";
	/**
	 * Equal in value to Activity.RESULT_FIRST_USER.
	 */
	public static final int LOGIN_SUCCESS = 1;
	/**
	 * Same value as Activity.RESULT_CANCELED, so a caller cannot tell a failed login from the user
	 * simply leaving the screen.
	 */
	public static final int LOGIN_FAIL = 0;
    
	EditText loginET;
	EditText passwordET;
	CheckBox saveCB;
    
	/**
	 * Static and shared: a caller sets it before starting this screen to pick the color, onCreate
	 * falls back to ORANGE, and onDestroy clears it when the screen closes, so a choice applies to
	 * one instance and to its recreations after a configuration change.
	 */
	public static LayoutAdapter.LayoutType type = null;
    /**
     * Read once in onCreate from EXTRA_TEMP_LOGIN, false when absent; it decides the layout
     * trimming, the forced save, and what happens after success or failure.
     */
    boolean isTempLogin;
    
    /**
     * {@inheritDoc}
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_main);
		
        if(type == null) {
            type = LayoutAdapter.LayoutType.ORANGE;
        }
        
        isTempLogin = getIntent().getBooleanExtra(EXTRA_TEMP_LOGIN, false);
        
        // type is never null at this point, since the fallback just above fills it.
        LayoutAdapter.adaptLayout(type, findViewById(R.id.main_view));
        LayoutAdapter.changeHeaderLayout(findViewById(R.id.main_view), false, false, true);
		
		ScrollView view = ((ScrollView) findViewById(R.id.content));
		view.addView(LayoutInflater.from(this).inflate(R.layout.content_login, null));
        
		loginET = (EditText) findViewById(R.id.login);
		passwordET = (EditText) findViewById(R.id.pwd);
		saveCB = (CheckBox) findViewById(R.id.save_credentials);

        // typing a special login switches between the DEV and PROD web services
        loginET.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String loginText = s.toString();
                // The whole text is compared after every edit, so the switch happens the moment a
                // reserved string is fully typed.
                if (loginText.equals(getString(R.string.activate_debug))) {
                    Constant.IS_PROD = false;
                    Toast.makeText(LoginActivity.this, "Vous passez en DEV", Toast.LENGTH_SHORT).show();
                } else if (loginText.equals(getString(R.string.activate_prod))) {
                    Constant.IS_PROD = true;
                    Toast.makeText(LoginActivity.this, "Vous passez en PROD", Toast.LENGTH_SHORT).show();
                }

                // Runs after every edit, matched or not, so the URL always follows the current
                // IS_PROD value.
                Constant.setWSUrl();
            }
        });

        if(isTempLogin) {
            temporaryLoginLayout();
        }
        
		// Buttons are looked up in the inflated content view.
		View validateBtn = view.findViewById(R.id.btn_login);
        validateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fresh User is built from the two fields on each tap; if isSet fails, the
				// missing-fields message is shown instead of calling the service.
				final User user = new User(loginET.getText().toString(), passwordET.getText().toString());
				if(user.isSet()) {
                    Tools.closeKeyboard(getApplicationContext(), v);
					// GIVE CREDENTIALS TO LOGIN
					new AsyncService(LoginActivity.this, true, 0, "Control_Login", user.getRequest(), new IServiceCall() {
						@Override
						public void onCallSuccess(WSResponse response) {
							boolean result = response.isSuccess();
                            // The result is set before finish() so the caller receives it when
                            // this screen closes.
                            setResult(result ? LOGIN_SUCCESS : LOGIN_FAIL);
                            String message;
                            if(result) {
                                // handleResponse is applied to the user before it may be saved.
                                user.handleResponse(response, getApplicationContext());
                                if(saveCB.isChecked() || isTempLogin) { // isTempLogin => force sauvegarde
                                    user.save(LoginActivity.this.getApplicationContext());
                                }
                                message = getText(R.string.login_success).toString();
                            } else {
                                message = getText(R.string.login_fail).toString();
                            }
                            Toast.makeText(LoginActivity.this.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                            if(result) {
                                // finish() does not stop this method, so startActivity below still
                                // runs from this context; a temporary login only returns to its
                                // caller.
                                LoginActivity.this.finish();
                                if(!isTempLogin) {
                                    startActivity(new Intent(LoginActivity.this, AccountActivity.class));
                                }
                            }
                        }

						@Override
						public void onCallFail() {
							// After a call failure a normal login stays open for a retry, while a
							// temporary login closes and hands back LOGIN_FAIL.
							setResult(LOGIN_FAIL);
                            if(isTempLogin) {
                                finish();
                            }
						}
					}).execute();
				} else {
					Toast.makeText(getApplicationContext(), getText(R.string.login_missing_fields), Toast.LENGTH_LONG).show();
				}
			}
		});
        
        View mailLoginBtn = view.findViewById(R.id.btn_mail_login);
        mailLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing this screen first means going back from MailLoginActivity does not
                // return here.
                LoginActivity.this.finish();
                startActivity(new Intent(LoginActivity.this, MailLoginActivity.class));
            }
        });
		
        // init police
        int[] appFontIds = {R.id.login, R.id.login_desc, R.id.pwd, R.id.pwd_desc, R.id.save_credentials, R.id.btn_login, R.id.btn_mail_login};
        int[] titleFontIds = {R.id.login_title, R.id.refund_title, R.id.mail_login_title};
        FontHelper helper = new FontHelper(this);
        helper.initFonts(appFontIds, titleFontIds);
        
        // Stats
        StatManager.sendStat("Mon Quatarel", null, null, "Identification");
        StatManager.sendXiti(this, "mon_quatarel", "Authenticate");
	}

    /**
     * Hides the titles, the mail-login section and the save checkbox; the checkbox has no effect
     * here because temporary logins are always saved.
     */
    private void temporaryLoginLayout() {
        hideView(R.id.login_title);
        hideView(R.id.mail_login_title);
        hideView(R.id.mail_login_container);
        hideView(R.id.save_credentials);
    }

    /**
     * Ids missing from the current layout are skipped instead of throwing.
     */
    private void hideView(int id) {
        View v = findViewById(id);
        if(v != null) {
            v.setVisibility(View.GONE);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Checking isFinishing keeps type through a rotation's destroy-and-recreate; without it
        // the recreated screen would fall back to ORANGE.
        if (isFinishing()) type = null;
    }
}
