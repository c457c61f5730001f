/*
 * Holds a member's sign-in credentials and profile details, keeps login, password and member
 * number in private SharedPreferences, and builds WSRequest parameter sets for the web service.
 * load fills the three credential fields and reports isSet. handleResponse takes the member number
 * from a successful reply (key PRSN) and saves it, after which isLogged becomes true.
 * getMailLoginRequest sends the profile fields and formats mDob, so isDefinedForMailLogin is the
 * check to run before it.
 */
package com.quatarel.smartsante.model.pojo;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;

import com.quatarel.smartsante.R;
import com.quatarel.smartsante.model.service.pojo.WSRequest;
import com.quatarel.smartsante.model.service.pojo.WSResponse;
import com.quatarel.smartsante.utils.Tools;

import java.util.Calendar;

public class User
{
	/**
	 * Credential fields start empty rather than null, so isSet and isLogged are false on a User
	 * built with the no-argument constructor.
	 */
	String				mLogin			= "";
	String				mPassword		= "";
	private static final String	PREFS_NAME	= "";
	String				mMemberNumber	= "";

	String				mFirstName;
	String				mLastname;
	Calendar			mDob;
	String				mEmail;

	public User()
	{
	}

	public User(String login, String password)
	{
		mLogin = login;
		mPassword = password;
	}

	public void setLogin(String mLogin)
	{
		this.mLogin = mLogin;
	}

	public void setPassword(String mPassword)
	{
		this.mPassword = mPassword;
	}

	public String getMemberNumber()
	{
		return mMemberNumber;
	}

	public void setMemberNumber(String mMemberNumber)
	{
		this.mMemberNumber = mMemberNumber;
	}

	public String getFirstName()
	{
		return mFirstName;
	}

	public void setFirstName(String mFirstName)
	{
		this.mFirstName = mFirstName;
	}

	public String getLastname()
	{
		return mLastname;
	}

	public void setLastname(String mLastname)
	{
		this.mLastname = mLastname;
	}

	public Calendar getDob()
	{
		return mDob;
	}

	public void setDob(Calendar mDob)
	{
		this.mDob = mDob;
	}

	public String getEmail()
	{
		return mEmail;
	}

	public void setEmail(String mEmail)
	{
		this.mEmail = mEmail;
	}

	/**
	 * True when both login and password are non-null and non-empty; the member number is not
	 * required here.
	 */
	public boolean isSet()
	{
		return mLogin != null && !mLogin.equals("") && mPassword != null && !mPassword.equals("");
	}

	/**
	 * Adds the member-number requirement to isSet; it turns true once handleResponse stores a
	 * non-empty PRSN value, or once load reads one back.
	 */
	public boolean isLogged()
	{
		return mLogin != null && !mLogin.equals("") && mPassword != null && !mPassword.equals("") && mMemberNumber != null && !mMemberNumber.equals("");
	}

	/**
	 * Returns 0 when every field getMailLoginRequest needs is present and the email passes
	 * Tools.isEmailValid, otherwise a string resource id. A missing member number and a missing
	 * name, birth date or email both give login_missing_fields; the email format is checked only
	 * once all fields are present.
	 */
	public int isDefinedForMailLogin()
	{
		int reason = 0;

		if (mMemberNumber == null || mMemberNumber.equals(""))
		{
			reason = R.string.login_missing_fields;
		}
		else if (mFirstName == null || mFirstName.equals("") || mLastname == null || mLastname.equals("") || mDob == null || mEmail == null || mEmail.equals(""))
		{
			reason = R.string.login_missing_fields;
		}
		else if (!Tools.isEmailValid(mEmail))
		{
			reason = R.string.error_mail_not_valid;
		}

		return reason;
	}

	/* Stockage des identifiants */
	public boolean save(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putString("login", mLogin);
		editor.putString("password", mPassword);
		editor.putString("member", mMemberNumber);

		// commit writes synchronously and reports whether the write succeeded, which becomes the
		// result of save.
		return editor.commit();
	}

	/* Suppression des identifiants */
	public static boolean delete(Context context)
	{
		/* Reset des infos coûts */
		CtpInfo.delete(context);
		/* Reset des assurances */
		Beneficiaries.delete();

		// Cached cost and insurance data are cleared first; then only the three credential keys
		// are removed from the preferences file.
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.remove("login");
		editor.remove("password");
		editor.remove("member");

		return editor.commit();
	}

	/**
	 * Missing keys read back as empty strings, so the result is false when nothing was saved
	 * before.
	 */
	public boolean load(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		mLogin = settings.getString("login", "");
		mPassword = settings.getString("password", "");
		mMemberNumber = settings.getString("member", "");

		return isSet();
	}

	public WSRequest getRequest()
	{
		WSRequest req = new WSRequest();
		req.add("LOGIN", mLogin);
		req.add("PWD", mPassword);

		return req;
	}

	/**
	 * Stores memberNumber on this object before adding it, so the given number replaces any
	 * earlier one; a null number leaves NO_BENEF out of the request.
	 */
	public WSRequest getFullRequest(String memberNumber)
	{
		WSRequest req = new WSRequest();
		req.add("LOGIN", mLogin);
		req.add("PWD", mPassword);
		setMemberNumber(memberNumber);
		req = addMemberNumber(req);

		return req;
	}

	private WSRequest addMemberNumber(WSRequest req)
	{
		if (mMemberNumber != null)
		{
			req.add("NO_BENEF", mMemberNumber);
		}

		return req;
	}

	/**
	 * A failed response leaves the member number and the stored credentials unchanged.
	 */
	public void handleResponse(WSResponse resp, Context c)
	{
		if (resp.isSuccess())
		{
			mMemberNumber = resp.getValue("PRSN");
			save(c);
		}
	}

	public WSRequest getMailLoginRequest()
	{
		WSRequest req = new WSRequest();
		req.add("NADH", mMemberNumber);
		req.add("NOM", mLastname);
		req.add("PRENOM", mFirstName);
		// A birth date of the fifth day of the third month of 1980 is sent as 05/03/1980.
		req.add("DNAISS", DateFormat.format("dd/MM/yyyy", mDob).toString());
		req.add("EMAIL", mEmail);

		return req;
	}
}
