package com.quatarel.smartsante.activity.autourDeMoi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Parcelable;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.quatarel.smartsante.model.dao.HealthItemFactory;
import com.quatarel.smartsante.model.pojo.Agencies;
import com.quatarel.smartsante.model.pojo.HealthcarePros;
import com.quatarel.smartsante.model.pojo.ILocationResult;
import com.quatarel.smartsante.model.pojo.Localisation;
import com.quatarel.smartsante.model.pojo.Optician;
import com.quatarel.smartsante.model.pojo.cs.FakeContactsProvider;
import com.quatarel.smartsante.model.pojo.cs.HealthContact;
import com.quatarel.smartsante.model.service.WService;
import com.quatarel.smartsante.model.service.pojo.WSResponse;
import com.quatarel.smartsante.soap.MyHttpConnectionManager;
import com.quatarel.smartsante.utils.Constant;
import com.quatarel.smartsante.stubs.StubServers;
import com.quatarel.smartsante.utils.LocationManager;

import android.provider.ContactsContract;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Shared set-up of the around me tests: the stand-in servers on 127.0.0.1, AsyncTasks run at once
 * (their results still come through the main looper), a fresh utils.LocationManager per test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AroundMeTestBase {
    StubServers servers;
    /** utils.LocationManager's singleton and its location client. */
    static final Field MANAGER, CLIENT;

    static {
        try {
            MANAGER = LocationManager.class.getDeclaredField("mInstance");
            CLIENT = LocationManager.class.getDeclaredField("mGoogleApiClient");
        } catch (NoSuchFieldException e) {
            throw new ExceptionInInitializerError(e);
        }
        MANAGER.setAccessible(true);
        CLIENT.setAccessible(true);
    }

    @Before
    public void startServers() throws Exception {
        servers = StubServers.startAndPointApp();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MANAGER.set(null, null);
    }

    @After
    public void stopServers() {
        servers.stop();
    }

    /**
     * Runs the main looper, then again until the location client's connection attempt has ended:
     * it is checked on a background thread, and its failure (no Play services here) comes back
     * through the main looper, as late as that thread runs.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Object manager = MANAGER.get(null);
            GoogleApiClient client = manager == null ? null : (GoogleApiClient) CLIENT.get(manager);
            for (int i = 0; client != null && client.isConnecting() && i < 1000; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Hands a fix (null: none) to the listener that the screen gave utils.LocationManager. */
    static void locate(Activity activity, Double lat, Double lon) {
        LocationManager.getInstance(activity).onLocationChanged(lat == null ? null : fix(lat, lon));
        idle();
    }

    static Location fix(double lat, double lon) {
        Location fix = new Location("fused");
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        return fix;
    }

    static Agencies.Agency agency(String postcode) {
        Agencies agencies = new Agencies();
        agencies.fromXml(WService.getInstance().call("liste_AGENCES_proche_CP", new Localisation().getRequest(postcode)));
        return (Agencies.Agency) agencies.get(0);
    }

    static HealthcarePros.Professional professional(int code, String postcode) {
        HealthcarePros pros = new HealthcarePros();
        pros.fromXml(WService.getInstance().call("liste_PS_proche_CP", new Localisation().getRequest(code, postcode)));
        return (HealthcarePros.Professional) pros.get(0);
    }

    static Optician optician(String id) throws Exception {
        WSResponse response = new WSResponse(MyHttpConnectionManager.getConnectionForEmptyRequest(
                String.format(Constant.WS_URL_OPTICIANS_DETAIL, id)).execute());
        Optician optician = new Optician();
        optician.fromXml(response.getNodes("ITEM").item(0));
        return optician;
    }

    /** The contacts of the health book loaded (as the app does at start) over an in-memory phone book. */
    static void loadContacts() {
        Robolectric.buildContentProvider(FakeContactsProvider.class).create(ContactsContract.AUTHORITY);
        HealthItemFactory.getInstance().destroy();
        HealthItemFactory.getInstance().getContacts(RuntimeEnvironment.getApplication());
    }

    /** The contacts saved by the health book, read back from its file. */
    static List<HealthContact> savedContacts() {
        HealthItemFactory.getInstance().destroy();
        return HealthItemFactory.getInstance().getContacts(RuntimeEnvironment.getApplication());
    }

    static Intent search(ILocationResult.LocSearchType type) {
        return new Intent(RuntimeEnvironment.getApplication(), LocationResultActivity.class)
                .putExtra("EXTRA_TYPE", (Parcelable) type);
    }

    /** A row of a result list as the list shows it. */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** A finger's tap on the middle of a view shown in a list, as the list gets it. */
    static void tap(ListView list, View view) {
        int[] at = new int[2], origin = new int[2];
        view.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        float x = at[0] - origin[0] + view.getWidth() / 2f, y = at[1] - origin[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static String text(View parent, int id) {
        TextView tv = (TextView) parent.findViewById(id);
        return tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : null;
    }
}
