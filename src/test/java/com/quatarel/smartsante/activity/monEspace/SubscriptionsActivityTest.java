/*
 * Tests open the subscriptions screen against the stub service and wait until its eService field
 * is loaded. They read the radio buttons, checkboxes, spinner and text fields, change some of them
 * and validate. A second instance is then opened to check that the saved values come back. A
 * separate test covers the email and phone checks that validation applies.
 */
package com.quatarel.smartsante.activity.monEspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import com.quatarel.smartsante.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SubscriptionsActivity opened from the e-services tab (no extra); jdupont has refunds by e-mail above 50 €. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionsActivityTest extends MemberSpaceTestBase {

    private SubscriptionsActivity open() throws Exception {
        final SubscriptionsActivity a = open(SubscriptionsActivity.class, new Intent(app, SubscriptionsActivity.class));
        // Polls until eService is set, so that assertions run only after the loaded subscriptions
        // have reached the screen.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return a.eService != null;
            }
        });
        return a;
    }

    private static boolean checked(SubscriptionsActivity a, int id) {
        return ((CompoundButton) a.findViewById(id)).isChecked();
    }

    private static String threshold(SubscriptionsActivity a) {
        // Reads the spinner's selected item as text, for example "50" for the stub's starting
        // threshold.
        return ((Spinner) a.findViewById(R.id.refund_threshold)).getSelectedItem().toString();
    }

    @Test
    public void subscriptionsAreShownChangedAndReadBack() throws Exception {
        final SubscriptionsActivity a = open();
        assertTrue(checked(a, R.id.refund_yes));
        assertTrue(checked(a, R.id.refund_mail));
        assertEquals("50", threshold(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.refund_threshold_container).getVisibility());
        assertFalse(checked(a, R.id.statement_yes));
        assertTrue(checked(a, R.id.statement_no));
        assertEquals("jean.dupont@example.org", text(a, R.id.email));
        assertEquals("0612345678", text(a, R.id.phone));

        // Choosing "yes" clears "no" in the same group and reveals the channel choices for the
        // statement.
        click(a, R.id.statement_yes);
        assertTrue(checked(a, R.id.statement_yes));
        assertFalse(checked(a, R.id.statement_no));
        assertEquals(View.VISIBLE, a.findViewById(R.id.statement_value_group).getVisibility());
        click(a, R.id.statement_sms);
        select(a, R.id.refund_threshold, "100");
        ((EditText) a.findViewById(R.id.phone)).setText("0698765432");
        click(a, R.id.btn_validate);
        // Waits until eService holds two services after the save, so the next instance reads the
        // updated state rather than racing the request.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return a.eService.getServices().size() == 2;
            }
        });

        // A fresh activity loads the subscriptions again, so every check below reflects what the
        // service stored.
        SubscriptionsActivity b = open();
        assertTrue(checked(b, R.id.refund_mail));
        assertEquals("100", threshold(b));
        assertTrue(checked(b, R.id.statement_yes));
        assertTrue(checked(b, R.id.statement_sms));
        assertFalse(checked(b, R.id.statement_mail));
        assertEquals("0698765432", text(b, R.id.phone));

        click(b, R.id.refund_no);
        assertFalse(checked(b, R.id.refund_yes));
        // Answering "no" to refunds hides the threshold container, not just the spinner.
        assertEquals(View.GONE, b.findViewById(R.id.refund_threshold_container).getVisibility());
    }

    @Test
    public void theChannelsNeedAnEmailOrAPhone() throws Exception {
        SubscriptionsActivity a = open();
        EditText email = (EditText) a.findViewById(R.id.email);
        EditText phone = (EditText) a.findViewById(R.id.phone);
        String mailError = a.getString(R.string.error_mail_not_valid);

        email.setText("");
        // An empty email fails validation with the invalid-mail error.
        click(a, R.id.btn_validate);
        assertEquals(mailError, email.getError().toString());

        email.setError(null);
        // An address with nothing after the at sign is still rejected with the same message.
        email.setText("jean.dupont@");
        click(a, R.id.btn_validate);
        assertEquals(mailError, email.getError().toString());

        email.setText("jean.dupont@example.org");
        // The error is cleared here so that the later assertNull shows the valid address is no
        // longer flagged.
        email.setError(null);
        click(a, R.id.statement_yes);
        click(a, R.id.statement_sms);
        // With SMS chosen for statements, an empty phone number is rejected even though the email
        // is now valid.
        phone.setText("");
        click(a, R.id.btn_validate);
        assertNull(email.getError());
        assertEquals(a.getString(R.string.error_telephone_not_valid), phone.getError().toString());
    }
}
