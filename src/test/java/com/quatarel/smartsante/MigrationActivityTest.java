/*
 * Starts MigrationActivity with an explicit intent, checks its title text, and checks that its
 * download button opens the app's store page as a view intent.
 */
package com.quatarel.smartsante;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MigrationActivityTest {

	/** Nothing in the app opens it: started as the host would, from its manifest entry. */
	@Test
	public void downloadButtonOpensTheStorePage() {
		// setup() runs the full create-to-resume lifecycle before the views are read.
		MigrationActivity m = Robolectric.buildActivity(MigrationActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MigrationActivity.class)).setup().get();
		assertEquals("Ma nouvelle application", ((TextView) m.findViewById(R.id.migration_title)).getText().toString());
		m.findViewById(R.id.migration_download_btn).performClick();
		// The store intent is implicit, so its action and data are checked rather than a
		// component.
		Intent store = shadowOf(m).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=fr.matmut.app.mamatmut", store.getDataString());
	}
}
