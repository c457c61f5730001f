/*
 * Tests open OptionActivity with Robolectric. They check the intents its share buttons start and
 * the effect of the disconnect button on the stored User, with and without a stored member. The
 * last test checks that LegalActivity fills its container with text.
 */
package com.quatarel.smartsante.activity.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.quatarel.smartsante.R;
import com.quatarel.smartsante.model.pojo.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class OptionActivityTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	private OptionActivity startOptions() {
		return Robolectric.buildActivity(OptionActivity.class, new Intent(ctx, OptionActivity.class)).setup().get();
	}

	@Test
	public void sharesByMailTwitterAndFacebook() throws Exception {
		OptionActivity a = startOptions();
		String url = "https://play.google.com/store/apps/details?id=com.quatarel.smartsante";
		// The same share text, made of the string resource, a space and the store URL, is expected
		// in all three share paths.
		String text = a.getString(R.string.option_share_text) + " " + url;

		a.findViewById(R.id.mail_button).performClick();
		Intent mail = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("text/plain", mail.getType());
		assertEquals("Application Quatarel Android", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(text, mail.getStringExtra(Intent.EXTRA_TEXT));

		a.findViewById(R.id.twitter_button).performClick();
		// URLEncoder turns spaces into "+" and escapes the colon and slashes of the embedded URL,
		// so the tweet URL must match that encoding exactly.
		assertEquals("https://twitter.com/intent/tweet?text=" + URLEncoder.encode(text, "UTF-8"),
				shadowOf(a).getNextStartedActivity().getDataString());

		a.findViewById(R.id.facebook_button).performClick();
		Intent fb = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, fb.getAction());
		// Facebook gets the bare URL as "u" and the full text as "quote", and both are encoded.
		assertEquals("https://www.facebook.com/sharer/sharer.php?u=" + URLEncoder.encode(url, "UTF-8")
				+ "&quote=" + URLEncoder.encode(text, "UTF-8"), fb.getDataString());
	}

	@Test
	public void disconnectRemovesTheStoredMember() {
		User member = new User("jdupont", "secret");
		member.setMemberNumber("123456");
		// The member is saved before the activity starts, because the disconnect listener is set
		// only when a member is stored at creation, as the next test shows.
		member.save(ctx);
		OptionActivity a = startOptions();
		a.findViewById(R.id.disconnect_button).performClick();
		// After disconnect, load() finds no stored member and returns false.
		assertFalse(new User().load(ctx));
	}

	@Test
	public void disconnectIsNotWiredWithoutStoredMember() {
		OptionActivity a = startOptions();
		assertFalse(a.findViewById(R.id.disconnect_button).hasOnClickListeners());
	}

	@Test
	public void legalNoticeShowsItsText() {
		LegalActivity a = Robolectric.buildActivity(LegalActivity.class, new Intent(ctx, LegalActivity.class)).setup().get();
		assertEquals("Mentions légales", ((TextView) a.findViewById(R.id.title)).getText().toString());
		LinearLayout legal = (LinearLayout) a.findViewById(R.id.legal_container);
		assertTrue(legal.getChildCount() > 0);
		// Child 1 of the container holds the editor text.
		assertEquals(a.getString(R.string.core_legal_editor), ((TextView) legal.getChildAt(1)).getText().toString());
	}
}
