/*
 * Robolectric tests of the full-screen card screen, which shows the card pages saved by the
 * account's card tab. Both tests first run that download through the account screen. They then
 * wait in real time for the three page images on external storage, because the pages are written
 * off the main looper. The full-screen card must then show all three pages and mail them. If a
 * page is deleted, the saved card info must report that it needs a new download, and the card
 * screen closes.
 */
package com.quatarel.smartsante.activity.monEspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;

import com.quatarel.smartsante.R;
import com.quatarel.smartsante.model.pojo.CtpInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

public class CardActivityTest extends MemberSpaceTestBase {

	/** Downloads the card from the account's card tab, as the member does, and waits for its files. */
	private void downloadCard() throws Exception {
		storeMember("jdupont", "Sante2014", "100200");
		AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
		idle();
		click(account, R.id.btn_card);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		for (int i = 0; i < 3; i++) {
			// Pages are saved as three numbered files, 0 to 2.
			File file = new File(Environment.getExternalStorageDirectory(), "CTP_image" + i + ".png");
			// written on a thread of its own: wait until its length holds still
			long length = -1;
			// Stops when two reads 50 ms apart give the same non-zero length, or after 500 tries,
			// about 25 seconds.
			for (int wait = 0; wait < 500 && (file.length() == 0 || file.length() != length); wait++) {
				length = file.length();
				Thread.sleep(50);
			}
		}
	}

	@Test
	public void cardPagesShownFullScreenAndMailed() throws Exception {
		downloadCard();
		CardActivity card = Robolectric.buildActivity(CardActivity.class).setup().get();
		ViewGroup container = (ViewGroup) card.findViewById(R.id.container);
		// The pages load asynchronously: sleep and drain the looper until three are added, up to
		// 500 rounds of 20 ms.
		for (int wait = 0; wait < 500 && container.getChildCount() < 3; wait++) {
			Thread.sleep(20);
			idle();
		}
		assertFalse(card.isFinishing());
		assertEquals(3, container.getChildCount());

		shadowOf(card).clickMenuItem(R.id.menu_mail);
		Intent mail = shadowOf(card).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(card.getString(R.string.card_mail_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(card.getString(R.string.card_mail_content), mail.getStringExtra(Intent.EXTRA_TEXT));
		// The card screen's mail carries a single attachment.
		assertEquals(1, mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
	}

	@Test
	public void missingPageAsksForANewDownload() throws Exception {
		downloadCard();
		CtpInfo info = new CtpInfo();
		// Right after the download, the saved info loads and reports that no update is needed.
		assertTrue(info.load(RuntimeEnvironment.getApplication()));
		assertFalse(info.needUpdate(RuntimeEnvironment.getApplication()));

		// Deleting one page makes needUpdate true, and the card screen then finishes as soon as it
		// starts.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "CTP_image1.png").delete());
		assertTrue(info.needUpdate(RuntimeEnvironment.getApplication()));
		assertTrue(Robolectric.buildActivity(CardActivity.class).setup().get().isFinishing());
	}
}
