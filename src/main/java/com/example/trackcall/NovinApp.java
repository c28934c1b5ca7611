/*
 * Installs a process-wide handler for uncaught exceptions when the application starts. The handler
 * turns the throwable and its direct cause into a text report, sends it through
 * AppUtils.reportError, and then passes the throwable to the handler that was installed before.
 * onCreate has to run first, since it fills the static context that getAppContext returns and
 * saves the earlier handler that crashHandler calls.
 */
package com.example.trackcall;

import android.app.Application;
import android.content.Context;

import app.ui.AppUtils;

import java.util.concurrent.TimeUnit;

public class NovinApp extends Application {

    public static Context appContext;
    public Thread.UncaughtExceptionHandler defaultHandler;
    public String crashReport = "";


    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        // The earlier handler is read before the replacement is installed; reading it afterwards
        // would store crashHandler itself and make it call itself forever.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }
    public Thread.UncaughtExceptionHandler crashHandler = new Thread.UncaughtExceptionHandler() {

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            try {
                StackTraceElement StackDetails[] = e.getStackTrace();
                // Plain assignment, not append, so each crash starts a fresh report.
                crashReport = e.toString() + "\n\n";
                crashReport += "--------- Stack trace ---------\n\n";
                for (int i = 0; i < StackDetails.length; i++) {
                    crashReport += "    " + StackDetails[i].toString() + "\n";
                }
                crashReport += "-------------------------------\n\n";

                crashReport += "--------- Cause ---------\n\n";
                // Only one level of cause is reported; causes of the cause are left out.
                Throwable cause = e.getCause();
                if (cause != null) {
                    crashReport += cause.toString() + "\n\n";
                    StackDetails = cause.getStackTrace();
                    for (int i = 0; i < StackDetails.length; i++) {
                        crashReport += "    " + StackDetails[i].toString() + "\n";
                    }
                }
                crashReport += "-------------------------------\n\n";
                // If reporting throws, the catch below swallows it and the previous handler is
                // never called. That handler ends the process, so the report is waited for first,
                // ten seconds at most.
                AppUtils.reportError(getAppContext(), crashReport, "", 11111, "").await(10, TimeUnit.SECONDS);
                defaultHandler.uncaughtException(t, e);
            } catch (Exception ignore) {
            }

        }
    };
}
