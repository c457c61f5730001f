/*
 * Runs the app once for inspection rather than to assert anything. start() owns the local servers'
 * lifetime and stops them in finally. launch resolves the launcher activity, builds it, lets the
 * main looper settle, then walks its views and draws them. printTexts visits the tree depth first
 * and prints each visible non-empty TextView, pruning hidden branches. NATIVE graphics mode lets
 * the drawing produce real pixels for the PNG.
 */
package com.quatarel.smartsante;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quatarel.smartsante.model.pojo.cs.FakeContactsProvider;
import com.quatarel.smartsante.stubs.StubServers;
import com.quatarel.smartsante.utils.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Starts the app in Robolectric, its host here: the replacement servers of stubs/server on
 * 127.0.0.1 with the app's service URLs pointed at them, the stand-in for the phone's contacts
 * (FakeContactsProvider), the Application that Robolectric creates from the manifest, then the
 * manifest's launcher activity. Prints the texts the screen
 * shows and writes target/startapp-home.png. Not part of the test run:
 * mvn -B -o test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("Application: " + app.getClass().getName());
		StubServers servers = StubServers.startAndPointApp();
		System.out.println("Mutual web service: " + Constant.WS_URL);
		System.out.println("Opticians search:   " + Constant.WS_URL_OPTICIANS_CP);
		// Registered under the contacts authority before the launch, so anything the app reads at
		// start finds it.
		Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
		try {
			launch(app);
		} finally {
			servers.stop();
		}
	}

	private static void launch(Application app) throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
		// Takes the first match of the query; get(0) throws if the manifest declares no launcher.
		String name = launchers.get(0).activityInfo.name;
		System.out.println("Launcher activity: " + name);
		// Named explicitly, so the built activity gets the same intent a launcher would send.
		main.setClassName(app.getPackageName(), name);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(name);
		Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		View decor = activity.getWindow().getDecorView();
		System.out.println("Texts on the screen:");
		printTexts(decor);

		// Uses the decor view's size after layout; Bitmap.createBitmap throws on a zero width or
		// height.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// A relative path, resolved against the working directory, under which Maven keeps
		// target/.
		File png = new File("target/startapp-home.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot (" + decor.getWidth() + "x" + decor.getHeight() + "): " + png.getAbsolutePath());
	}

	private static void printTexts(View v) {
		// GONE and INVISIBLE views are skipped along with all their children.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("  " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				printTexts(((ViewGroup) v).getChildAt(i));
	}
}
