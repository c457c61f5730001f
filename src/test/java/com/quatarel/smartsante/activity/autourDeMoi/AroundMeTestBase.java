package com.quatarel.smartsante.activity.autourDeMoi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Location;
import android.os.Looper;
import android.os.Parcelable;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quatarel.smartsante.model.pojo.ILocationResult;
import com.quatarel.smartsante.stubs.StubServers;
import com.quatarel.smartsante.utils.LocationManager;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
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

    @Before
    public void startServers() throws Exception {
        servers = StubServers.startAndPointApp();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Field instance = LocationManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void stopServers() {
        servers.stop();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands a fix (null: none) to the listener that the screen gave utils.LocationManager. */
    static void locate(Activity activity, Double lat, Double lon) {
        Location fix = null;
        if (lat != null) {
            fix = new Location("fused");
            fix.setLatitude(lat);
            fix.setLongitude(lon);
        }
        LocationManager.getInstance(activity).onLocationChanged(fix);
        idle();
    }

    static Intent search(ILocationResult.LocSearchType type) {
        return new Intent(RuntimeEnvironment.getApplication(), LocationResultActivity.class)
                .putExtra("EXTRA_TYPE", (Parcelable) type);
    }

    /** A row of a result list as the list shows it. */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View parent, int id) {
        TextView tv = (TextView) parent.findViewById(id);
        return tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : null;
    }
}
