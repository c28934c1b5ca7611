/*
 * Tests the application's crash handler by calling the default uncaught-exception handler
 * directly, with a stub server receiving the report. The test swaps in a previous handler of its
 * own that records the thread, the exception and how many reports had arrived by the time it ran.
 * tearDown stops the server, clears the property, restores the application's saved handler and
 * resets the database.
 */
package com.example.trackcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.Wait;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NovinAppTest {

    StubServer server;

    @After
    public void tearDown() {
        System.clearProperty("server");
        if (server != null) server.stop();
        Thread.setDefaultUncaughtExceptionHandler(((NovinApp) RuntimeEnvironment.getApplication()).defaultHandler);
        Wait.resetDatabase();
    }

    @Test
    public void crashIsReportedThenPassedToPreviousHandler() throws Exception {
        server = new StubServer(0);
        System.setProperty("server", "http://localhost:" + server.port());
        NovinApp app = (NovinApp) RuntimeEnvironment.getApplication();
        // Taken before defaultHandler is swapped, so this is the handler the application
        // installed, which hands on to defaultHandler after reporting.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.UncaughtExceptionHandler previous = app.defaultHandler;
        Object[] passed = new Object[3];
        app.defaultHandler = (t, e) -> { passed[0] = t; passed[1] = e; passed[2] = server.reports.size(); };
        RuntimeException crash = new RuntimeException("boom", new IllegalStateException("root"));

        handler.uncaughtException(Thread.currentThread(), crash);
        // Restored immediately, so a failing assertion below cannot leave the recording handler in
        // place.
        app.defaultHandler = previous;
        // the previous handler ends the process: the report is sent before it runs
        assertEquals(1, passed[2]);

        // The report begins with the exception's own line, followed by its stack, its cause and
        // device fields; the assertions below check each of these.
        String report = server.reports.get(0);
        assertTrue(report, report.startsWith("java.lang.RuntimeException: boom"));
        assertTrue(report, report.contains("NovinAppTest.crashIsReportedThenPassedToPreviousHandler"));
        assertTrue(report, report.contains("java.lang.IllegalStateException: root"));
        assertTrue(report, report.contains("android_version : " + Build.VERSION.RELEASE));
        assertTrue(report, report.contains("generationID : 11111"));
        assertTrue(report, report.contains("brand :" + Build.MANUFACTURER));
        assertSame(Thread.currentThread(), passed[0]);
        assertSame(crash, passed[1]);
    }
}
