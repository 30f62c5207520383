/*
 * Starts the SG application work once per process, right after the base Application is created.
 */
package com.melnotro.tenants.gp;

import android.app.Application;

import com.welrevio.core.executor.SGApplicationExecutor;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        SGApplicationExecutor.startWork(this);
    }
}
