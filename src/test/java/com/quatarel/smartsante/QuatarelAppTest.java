/*
 * Checks that the manifest's Application is QuatarelApp, and that initApp sets the title font and
 * reloads the health book from storage after its in-memory copy has been dropped.
 */
package com.quatarel.smartsante;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.quatarel.smartsante.model.dao.HealthItemFactory;
import com.quatarel.smartsante.model.pojo.cs.HealthProfil;
import com.quatarel.smartsante.model.pojo.cs.ItemType;
import com.quatarel.smartsante.utils.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuatarelAppTest {

    @Test
    public void startsFromTheManifestWithItsFontAndTheHealthBook() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof QuatarelApp);
        QuatarelApp app = QuatarelApp.getInstance();

        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        HealthItemFactory factory = HealthItemFactory.getInstance();
        factory.clear();
        factory.getProfils(activity);
        HealthProfil profil = new HealthProfil(activity);
        profil.setName("Léa Martin");
        factory.addItem(activity, profil);
        // addItem saves the profile; destroy drops the in-memory copy, so has(PROFIL) turns true
        // only once initApp reloads it.
        factory.destroy();
        // Cleared so that the assertion below proves initApp set it.
        Constant.APP_TITLE_FONT = null;

        app.initApp(app);

        assertNotNull(Constant.APP_TITLE_FONT);
        // Waits up to 100 × 50 ms, five seconds in all, because the reload may end after initApp
        // returns.
        for (int i = 0; i < 100 && !factory.has(ItemType.PROFIL); i++) {
            Thread.sleep(50);
        }
        assertTrue(factory.has(ItemType.PROFIL));
    }
}
