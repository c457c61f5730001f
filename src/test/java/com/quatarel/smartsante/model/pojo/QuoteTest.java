/*
 * Tests check Quote.validateProfil, which returns the string resource id of the first field at
 * fault, or 0 when the profile is complete. They also check the XML requests that Quote and Cities
 * build. The fields are set one at a time, so each step exposes the next check in validation
 * order.
 */
package com.quatarel.smartsante.model.pojo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quatarel.smartsante.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuoteTest {

	/** Each missing field is reported in turn, one at a time, until the profile is complete. */
	@Test
	public void validateProfilReportsEachMissingField() {
		Quote q = new Quote();
		q.setHospital(1);
		q.setPharmaceutical(2);
		// With dental still unset, the needs message comes first. Hospital and pharmaceutical
		// values alone do not satisfy it.
		assertEquals(R.string.ds_needs_needed, q.validateProfil());
		q.setDental(3);
		assertEquals(R.string.ds_missing_civilite, q.validateProfil());
		q.setCivility(4);
		// A civility of 4 still counts as missing; 2 is accepted.
		assertEquals(R.string.ds_missing_civilite, q.validateProfil());
		q.setCivility(2);
		assertEquals(R.string.ds_missing_firstname, q.validateProfil());
		q.setFirstname("Marie");
		assertEquals(R.string.ds_missing_lastname, q.validateProfil());
		q.setLastname("DUPONT");
		assertEquals(R.string.ds_missing_dob, q.validateProfil());
		q.setDateOfBirth("05/03/1980");
		q.setPostalCode("abc");
		// A non-numeric postcode is reported as missing, not as malformed.
		assertEquals(R.string.ds_missing_postalcode, q.validateProfil());
		q.setPostalCode("75011");
		assertEquals(R.string.ds_missing_town, q.validateProfil());
		q.setTown("PARIS");
		q.setPro(true);
		// The regime check is reached only because the quote is marked professional.
		assertEquals(R.string.ds_missing_regime, q.validateProfil());
		q.setRegime("RSI");
		assertEquals(R.string.ds_missing_email, q.validateProfil());
		q.setEmail("marie.dupont@");
		// An incomplete address gets the invalid-mail message, which differs from the
		// missing-email message.
		assertEquals(R.string.error_mail_not_valid, q.validateProfil());
		q.setEmail("marie.dupont@example.fr");
		assertEquals(R.string.ds_missing_telephone, q.validateProfil());
		q.setTelephone("0612345678");
		assertEquals(0, q.validateProfil());
		// the regime is asked of professionals only
		q.setPro(false);
		q.setRegime("");
		// Clearing the regime for a non-professional still gives 0.
		assertEquals(0, q.validateProfil());
	}

	/** The requests as sent: the postcode keeps its leading zero; no children gives an empty list. */
	@Test
	public void requestAsSent() {
		Quote q = new Quote();
		q.setDateOfBirth("05/03/1980");
		q.setPostalCode("01000");
		String request = q.getRequest().toString();
		// Passing the request as the message prints the whole XML if the check fails.
		assertTrue(request, request.contains("<ENFANT_LST></ENFANT_LST>"));
		assertTrue(request, request.contains("<CP>01000</CP>"));
		// The integer 1000 is written as a five-digit "01000", so the postcode's leading zero
		// survives in the request.
		assertTrue(new Cities(1000).getRequest().toString().contains("<CODE_POSTAL>01000</CODE_POSTAL>"));
	}
}
