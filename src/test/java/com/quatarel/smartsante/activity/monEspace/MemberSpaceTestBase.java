/*
 * Shared set-up for the member space screen tests. Before each test it starts a MutualWebService,
 * calls its pointApp, and makes AsyncTask work run inline on the calling thread. Results then come
 * back as messages on the main looper, which tests drain with idle or await. Helpers store a
 * member as a login would, open screens for an accepted or refused member, poll until a spinner,
 * toast or started activity appears, and drive views by id. After each test the current server is
 * stopped.
 */
package com.quatarel.smartsante.activity.monEspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quatarel.smartsante.model.pojo.Beneficiaries;
import com.quatarel.smartsante.model.pojo.User;
import com.quatarel.smartsante.stubs.MutualWebService;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Set-up shared by the member space tests: the stand-in web service (stubs/server) on 127.0.0.1,
 * its calls run inline, their results when the main looper idles.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MemberSpaceTestBase {
    /**
     * The server currently running; startServer replaces it and stopServer stops it after each
     * test.
     */
    protected MutualWebService ws;
    protected Context app;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Beneficiaries.delete();
        startServer(new MutualWebService());
        // Each AsyncTask's background work now runs synchronously where it is executed, while its
        // completion is still posted to the main looper; this is why the helpers idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Stops the previous server before starting the new one, so a test can swap in a server with
     * changed data; the one kept in ws is the one stopped after the test.
     */
    protected void startServer(MutualWebService service) throws Exception {
        if (ws != null) ws.stop();
        ws = service;
        ws.start(0);
        ws.pointApp();
    }

    /** The stub's data file, to change before starting a server with it. */
    public static JsonObject stubData() throws Exception {
        // The path is relative to the working directory the tests run in.
        try (Reader reader = new InputStreamReader(new FileInputStream("stubs/server/data.json"), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    @After
    public void stopServer() {
        ws.stop();
    }

    /** Stores the member as LoginActivity does after a successful login. */
    protected static void storeMember(String login, String password, String number) {
        User user = new User(login, password);
        user.setMemberNumber(number);
        user.save(RuntimeEnvironment.getApplication());
    }

    /** Opens the screen as the account's tabs do, for the member jdupont (login, password, PRSN). */
    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Every screen opened this way is for the same accepted account, whose list the tests
        // expect to hold three names. open doesn't idle, so callers wait for what they need.
        storeMember("jdupont", "Sante2014", "100200");
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the screen for a member whose stored password the service refuses: no beneficiary list. */
    protected static <T extends Activity> T openRefused(Class<T> type, Intent intent) {
        // The password differs from the accepted one, so the service refuses and the screen gets
        // no list; idle lets that refusal be handled before the test acts.
        storeMember("jdupont", "Sante2013", "100200");
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Runs the main looper until the condition holds. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        // Gives up after 20 seconds, checking every 20 ms; the looper is drained before each check
        // so posted results are seen.
        long end = System.currentTimeMillis() + 20000;
        idle();
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
            idle();
        }
    }

    protected static void awaitToast(final String text) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                // showedToast matches any toast shown since the last reset, not only the latest.
                return ShadowToast.showedToast(text);
            }
        });
    }

    protected static void awaitItems(final Activity a, final int spinnerId, final int count) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                Spinner s = (Spinner) a.findViewById(spinnerId);
                // Waits for an exact count, so a list still partly filled, or one with extra
                // items, keeps waiting until the timeout.
                return s.getAdapter() != null && s.getAdapter().getCount() == count;
            }
        });
    }

    protected static Intent awaitNextActivity(final Activity a) throws Exception {
        // A one-element array carries the Intent out of the anonymous class, whose captured locals
        // must be final.
        final Intent[] next = new Intent[1];
        await(new Callable<Boolean>() {
            public Boolean call() {
                // getNextStartedActivity removes the Intent it returns, so the one found is kept
                // here; asking again afterwards gives null.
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

    /**
     * Items are compared with equals, so the adapter must hold the exact strings. Idling after
     * setSelection lets any work the selection posts run before the test goes on.
     */
    protected static void select(Activity a, int spinnerId, String item) {
        Spinner s = (Spinner) a.findViewById(spinnerId);
        for (int i = 0; i < s.getAdapter().getCount(); i++) {
            if (item.equals(s.getAdapter().getItem(i))) {
                s.setSelection(i);
                idle();
                return;
            }
        }
        // Fails rather than leaving the selection unchanged, so a misspelt name shows up at once.
        fail("no item " + item);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(Activity a, int id) {
        // performClick runs the listener at once, and idle then runs whatever it posted.
        a.findViewById(id).performClick();
        idle();
    }

    /** Starts the activity that the given one started last, as the system would. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the last started Intent, which removes it, and checks that it names the expected
        // class before building that activity from it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Texts of the TextViews under a view, depth first. */
    protected static List<String> texts(View view) {
        // EditText and Button are TextViews too, so their texts are collected; a TextView's
        // children are never visited since it isn't a ViewGroup.
        List<String> list = new ArrayList<String>();
        if (view instanceof TextView) {
            list.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                list.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return list;
    }
}
