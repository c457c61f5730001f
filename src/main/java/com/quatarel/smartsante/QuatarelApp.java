/*
 * Sets up process-wide services once at startup: Crashlytics, the ActivityLifecycle tracker that
 * HomeActivity registers with, the shared title font, statistics, Xiti tracking and the health
 * item factory. onCreate stores the instance before initApp runs. getInstance returns that
 * instance from then on, and null before onCreate.
 */
package com.quatarel.smartsante;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;

import com.crashlytics.android.Crashlytics;
import com.quatarel.smartsante.model.dao.HealthItemFactory;
import com.quatarel.smartsante.utils.Constant;
import com.quatarel.smartsante.utils.StatManager;
import com.brimelia.tools.xiti.Xiti;

import io.fabric.sdk.android.Fabric;

public class QuatarelApp extends Application{
	public final static String LOG_TAG = QuatarelApp.class.getSimpleName();
	private static QuatarelApp mInstance;


	@Override
	public void onCreate(){
		super.onCreate();
		// Set up Crashlytics
		Fabric.with(this, new Crashlytics());

		// initialize all app here
		ActivityLifecycle.init(this);
		mInstance = this;
		initApp(getApplicationContext());
	}

	public void initApp(final Context context){
		// The null check loads the font from the assets only once, even if initApp is called
		// again.
		if(Constant.APP_TITLE_FONT==null){
			Constant.APP_TITLE_FONT = Typeface.createFromAsset(getApplicationContext().getAssets(), "eurof.otf");
		}

		// init stat manager
		StatManager.init(this);
		// init xiti manager
		Xiti.init(this, "XITI_LOG_PLACEHOLDER", "XITI_SITE_ID_PLACEHOLDER");
        // init health item factory
        HealthItemFactory.getInstance().init(this);
	}
	public static synchronized QuatarelApp getInstance() {
		return mInstance;
	}

}
