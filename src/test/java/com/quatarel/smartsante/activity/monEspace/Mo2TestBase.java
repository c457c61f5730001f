package com.quatarel.smartsante.activity.monEspace;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.quatarel.smartsante.model.pojo.Beneficiaries;
import com.quatarel.smartsante.model.pojo.User;
import com.quatarel.smartsante.stubs.StubServers;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Set-up shared by the tests of the simulation and e-service screens: the stand-in web service on
 * 127.0.0.1 and the member jdupont stored as LoginActivity stores one (login, password, PRSN).
 */
public abstract class Mo2TestBase {
    protected StubServers servers;
    protected Context app;

    @Before
    public void startStubAndStoreMember() throws Exception {
        servers = StubServers.startAndPointApp();
        app = RuntimeEnvironment.getApplication();
        Beneficiaries.delete();
        User user = new User("jdupont", "Sante2014");
        user.setMemberNumber("100200");
        user.save(app);
    }

    @After
    public void stopStub() {
        servers.stop();
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until the condition holds; AsyncTasks run on real background threads. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static void awaitToast(final String text) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        });
    }

    protected static void awaitItems(final Activity a, final int spinnerId, final int count) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                Spinner s = (Spinner) a.findViewById(spinnerId);
                return s.getAdapter() != null && s.getAdapter().getCount() == count;
            }
        });
    }

    protected static Intent awaitNextActivity(final Activity a) throws Exception {
        final Intent[] next = new Intent[1];
        await(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(a).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static void select(Activity a, int spinnerId, String item) {
        Spinner s = (Spinner) a.findViewById(spinnerId);
        for (int i = 0; i < s.getAdapter().getCount(); i++) {
            if (item.equals(s.getAdapter().getItem(i))) {
                s.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no item " + item);
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }
}
