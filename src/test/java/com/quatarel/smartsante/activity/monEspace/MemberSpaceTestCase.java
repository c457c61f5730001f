package com.quatarel.smartsante.activity.monEspace;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quatarel.smartsante.model.pojo.User;
import com.quatarel.smartsante.stubs.MutualWebService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Member space screens against the stub web service (stubs/server) on 127.0.0.1: the calls run
 * inline, their results when the main looper idles.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MemberSpaceTestCase {
	protected MutualWebService ws;

	@Before
	public void startServer() throws Exception {
		startServer(new MutualWebService());
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	protected void startServer(MutualWebService service) throws Exception {
		if (ws != null) ws.stop();
		ws = service;
		ws.start(0);
		ws.pointApp();
	}

	/** The stub's data file, to change before starting a server with it. */
	protected static JsonObject stubData() throws Exception {
		try (FileReader reader = new FileReader("stubs/server/data.json")) {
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

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/** Starts the activity that the given one started last, as the system would. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	/** Texts of the TextViews under a view, depth first. */
	protected static List<String> texts(View view) {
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
