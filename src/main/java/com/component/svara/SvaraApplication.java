package com.component.svara;

import android.app.Application;

import com.selvitia.module.business.VolutionBusinessModule;

/**
 * The app's start: gives the business module the application context, then registers the Svara
 * component, whose scanner reads that context while it is created.
 */
public class SvaraApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        VolutionBusinessModule.getInstance().setContext(getApplicationContext());
        VolutionBusinessModule.getInstance().registerComponent(new SvaraComponent());
    }
}
