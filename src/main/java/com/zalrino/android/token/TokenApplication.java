/*
 * Initializes process-wide setup when the app process starts: first the FoundationManager
 * singleton, given this application and a null second argument, then EnvironmentManager.
 */
package com.zalrino.android.token;

import android.app.Application;

import com.zalrino.android.token.util.EnvironmentManager;
import com.sollenex.android.foundation.FoundationManager;

public class TokenApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        FoundationManager.getInstance().init(this, null);

        EnvironmentManager.init(this);

    }

}
