/*
 * Holds a health-cover quote form: the three need levels, the person's identity and contact
 * details, and the birth dates of a partner and children, filled through setters, some of which
 * parse text. validateProfil checks the fields in a fixed order and returns the string resource of
 * the first problem, or 0, so a caller can show one message at a time. getRequest then turns the
 * same fields into an XML web-service request with needs, profile and origin sections, and isPro
 * decides several of its tags. getTelephoneRequest builds a smaller callback request from the
 * phone number and the names only.
 */
package com.quatarel.smartsante.model.pojo;

import android.text.format.DateFormat;
import android.util.Log;

import com.quatarel.smartsante.R;
import com.quatarel.smartsante.model.service.pojo.WSRequest;
import com.quatarel.smartsante.utils.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Node;

public class Quote {

	public boolean isPro() {
		return isPro;
	}

	public void setPro(boolean isPro) {
		this.isPro = isPro;
	}

	public int getPharmaceutical() {
		return pharmaceutical;
	}

	public void setPharmaceutical(int pharmaceutical) {
		this.pharmaceutical = pharmaceutical;
	}

	public int getDental() {
		return dental;
	}

	public void setDental(int dental) {
		this.dental = dental;
	}

	public int getHospital() {
		return hospital;
	}

	public void setHospital(int hospital) {
		this.hospital = hospital;
	}

	public boolean isMember() {
		return isMember;
	}

	public void setMember(boolean isMember) {
		this.isMember = isMember;
	}

	public String getMemberNumber() {
		return memberNumber;
	}

	public void setMemberNumber(String memberNumber) {
		this.memberNumber = memberNumber;
	}

	public boolean isAcs() {
		return isAcs;
	}

	public void setAcs(boolean isAcs) {
		this.isAcs = isAcs;
	}

	public int getCivility() {
		return civility;
	}

	public void setCivility(int civility) {
		this.civility = civility;
	}

	public String getFirstname() {
		return firstname;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public String getLastname() {
		return lastname;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	public Calendar getDateOfBirth() {
		return dateOfBirth;
	}

	public void setDateOfBirth(Calendar dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}

	/**
	 * Text is parsed only after Tools.tryParseDate accepts it; anything it rejects stores null,
	 * which validateProfil then reports as a missing date of birth.
	 */
	public void setDateOfBirth(String dateOfBirth) {
		this.dateOfBirth = Tools.tryParseDate(dateOfBirth) ? Tools.parseDate(dateOfBirth) : null;
	}

	public int getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(int postalCode) {
		this.postalCode = postalCode;
	}

	/**
	 * Any text that does not parse, null included, stores 0, which validateProfil reports as a
	 * missing postal code. "01000" is stored as 1000, and getRequest sends it as "01000" again.
	 */
	public void setPostalCode(String postalCode) {
		try {
			this.postalCode = Integer.parseInt(postalCode);
		} catch (Exception ignored) {
			this.postalCode = 0;
		}
	}

	public String getTown() {
		return town;
	}

	public void setTown(String town) {
		this.town = town;
	}

	public String getRegime() {
		return regime;
	}

	public void setRegime(String regime) {
		this.regime = regime;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public Calendar getPartnerDob() {
		return partnerDob;
	}

	public void setPartnerDob(Calendar partnerDob) {
		this.partnerDob = partnerDob;
	}

	/**
	 * Expects the dd/MM/yyyy pattern; text that does not parse, null included, stores null, and
	 * getRequest then leaves out CONJOINT_DN. A new Calendar is made on each call, so no instance
	 * is shared between quotes.
	 */
	public void setPartnerDob(String partnerDob) {
		SimpleDateFormat dFormat = new SimpleDateFormat("dd/MM/yyyy");
		Calendar calendar = Calendar.getInstance();
		try {
			Date date = dFormat.parse(partnerDob);
			calendar.setTime(date);
			this.partnerDob = calendar;
		} catch (Exception e) {
			this.partnerDob = null;
		}
	}

	public List<Calendar> getChildrenDob() {
		return childrenDob;
	}

	public void setChildrenDob(List<Calendar> childrenDob) {
		this.childrenDob = childrenDob;
	}

	boolean isPro;

	/**
	 * Need levels start at 0, meaning not chosen; validateNeeds treats any 0 as incomplete.
	 */
	int pharmaceutical = 0, dental = 0, hospital = 0;
	boolean isMember;
	String memberNumber;
	boolean isAcs;
	/**
	 * validateProfil accepts only 1, 2 or 3, so the default 0 is reported as missing.
	 */
	int civility;
	String firstname;
	String lastname;
	Calendar dateOfBirth;
	int postalCode;
	String town;
	String email;
	String telephone;

	// Dependent on isPro
	String regime;

	Calendar partnerDob;
	List<Calendar> childrenDob = new ArrayList<Calendar>();

	/**
	 * Set by getRequest as a side effect: the tag under which the pharmaceutical level is sent,
	 * SMED for professionals and PHARM otherwise.
	 */
	String titlePharma;

	/**
	 * True only when all three levels are non-zero; one level left at 0 fails the whole check.
	 */
	public boolean validateNeeds() {
		return hospital != 0 && pharmaceutical != 0 && dental != 0;
	}

	/**
	 * Checks run in the order written and the first failure wins: with needs set and civility 0,
	 * the result is ds_missing_civilite even if every later field is empty too. Only town is
	 * trimmed, so a name made of spaces passes, and the regime is required only for professionals.
	 */
	public int validateProfil() {
		if (!validateNeeds())
			return R.string.ds_needs_needed;
		if (civility < 1 || civility > 3)
			return R.string.ds_missing_civilite;
		if (firstname == null || firstname.equals(""))
			return R.string.ds_missing_firstname;
		if (lastname == null || lastname.equals(""))
			return R.string.ds_missing_lastname;
		if (dateOfBirth == null)
			return R.string.ds_missing_dob;
		if (postalCode == 0)
			return R.string.ds_missing_postalcode;
		if (town == null || town.trim().equals(""))
			return R.string.ds_missing_town;
		if (isPro && (regime == null || regime.equals("")))
			return R.string.ds_missing_regime;
		if (email == null || email.equals(""))
			return R.string.ds_missing_email;
		if (!Tools.isEmailValid(email))
			return R.string.error_mail_not_valid;
		if (telephone == null || telephone.equals(""))
			return R.string.ds_missing_telephone;
		return 0;
	}

	/**
	 * isPro changes the content in three ways: the pharmaceutical tag name, a TNS flag of 1 plus
	 * REGIME, and dropping ACS, which only non-professionals send. Dates are written as
	 * dd/MM/yyyy.
	 */
	public WSRequest getRequest() {
		WSRequest req = new WSRequest();
		Node needs = req.createNode("BESOINS");
		if (isPro)
			titlePharma = "SMED";
		else
			titlePharma = "PHARM";
		req.addToNode(needs, titlePharma, String.valueOf(pharmaceutical));
		req.addToNode(needs, "OPT_DENT", String.valueOf(dental));
		req.addToNode(needs, "HOSPIT", String.valueOf(hospital));
		Node profil = req.createNode("PROFIL");
		if (isPro)
			req.addToNode(profil, "TNS", "1");
		req.addToNode(profil, "ADH", isMember ? "1" : "0");
		if (!isPro)
			req.addToNode(profil, "ACS", isAcs ? "1" : "0");
		if (isPro)
			req.addToNode(profil, "REGIME", regime);
		req.addToNode(profil, "NO_ADH", memberNumber);
		req.addToNode(profil, "CIVILITE", String.valueOf(civility));
		req.addToNode(profil, "NOM", lastname);
		req.addToNode(profil, "PRENOM", firstname);
		req.addToNode(profil, "DATE_NAIS",
				DateFormat.format("dd/MM/yyyy", dateOfBirth).toString());
		req.addToNode(profil, "CP", String.format(Locale.ROOT, "%05d", postalCode));
		req.addToNode(profil, "VILLE", town);
		req.addToNode(profil, "EMAIL", email);
		req.addToNode(profil, "TEL", telephone);

		// The partner date is optional, and its tag is written only when one is set.
		if (partnerDob != null) {
			req.addToNode(profil, "CONJOINT_DN",
					DateFormat.format("dd/MM/yyyy", partnerDob).toString());
		}

		// The ENFANT_LST call runs even with no children; each child's date then becomes one
		// ENFANT entry, in list order.
		Node children = req.addSubNode("PROFIL", "ENFANT_LST");
		for (Calendar dob : childrenDob) {
			req.addToNode(children, "ENFANT",
					DateFormat.format("dd/MM/yyyy", dob).toString());

		}

		Node from = req.createNode("PROVONANCE");
		req.addToNode(from, "PROV", "mobile.provider.example");
		req.addToNode(from, "PROV2", "android");

		Log.d("getRequest", req.toString());
		return req;
	}

	/**
	 * Asks for an immediate callback: DATE_RAPPEL and HEURE_RAPPEL go out as a single space since
	 * no time is chosen, and only the phone number and names come from the quote, with no
	 * validation here.
	 */
	public WSRequest getTelephoneRequest(){
		WSRequest req = new WSRequest();

		req.add("IMMEDIAT", "Oui");
		req.add("DATE_RAPPEL", " ");
		req.add("HEURE_RAPPEL", " ");
		req.add("NO_RAPPEL", telephone);
		req.add("NOM", lastname);
		req.add("PRENOM", firstname);

		return req;
	}
}
