/*
 * Robolectric tests that follow an incoming call from CallReceiver to AppService and on to
 * WindowActivity. setUp sends one phone-state broadcast so CallReceiver registers a call-state
 * listener on the shadowed TelephonyManager. The tests then set call states through
 * ShadowTelephonyManager, which notifies that listener. CallReceiver.lastPhoneNumber is static, so
 * it is cleared before and after each test to keep a remembered number from carrying over.
 * Services are built with ServiceController and checked through ShadowService.
 */
package com.example.trackcall.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.example.trackcall.utils.CallReceiver;
import com.example.trackcall.window.WindowActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowTelephonyManager;

import app.Wait;

import java.lang.reflect.Method;

/** CallReceiver hands a finished ringing call to AppService, which opens WindowActivity. */
@RunWith(RobolectricTestRunner.class)
public class AppServiceTest {

    Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow lets the tests set the call state and reach the listeners registered on the
     * manager.
     */
    ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));

    @Before
    public void setUp() {
        CallReceiver.lastPhoneNumber = null;
        new CallReceiver().onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
    }

    @After
    public void tearDown() {
        CallReceiver.lastPhoneNumber = null;
        Wait.resetDatabase();
    }

    @Test
    public void ringingThenIdleOpensWindowForNumber() {
        // Ringing with a number and then idle makes CallReceiver start AppService with OPEN_PAGE
        // set to true.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "09121234567");
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE, "");
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(AppService.class.getName(), start.getComponent().getClassName());
        assertTrue(start.getBooleanExtra("OPEN_PAGE", false));

        // create() alone runs onCreate, which already shows a foreground notification.
        ServiceController<AppService> controller = Robolectric.buildService(AppService.class, start).create();
        ShadowService service = shadowOf(controller.get());
        assertNotNull(service.getLastForegroundNotification());
        // startCommand (flags 0, start id 1) handles OPEN_PAGE. It opens WindowActivity with the
        // rung number, then stops the service and leaves the foreground.
        controller.startCommand(0, 1);
        assertEquals("09121234567", Wait.started(WindowActivity.class).getStringExtra("Phone"));
        assertTrue(service.isStoppedBySelf());
        assertTrue(service.isForegroundStopped());
    }

    @Test
    public void idleWithoutRingingBeforeItOpensNothing() {
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "09121234567");
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE, "");
        // Takes the first start off the queue, so the next check only sees what the second idle
        // does.
        shadowOf(app).getNextStartedService();
        // A second idle with no ringing in between starts nothing.
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE, "");
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void eachBroadcastLeavesOneListener() throws Exception {
        // Two more broadcasts make three in all, yet only one listener may remain.
        new CallReceiver().onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        new CallReceiver().onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        // getListenersForFlags is not public, so it is reached by reflection to count the
        // listeners registered for LISTEN_CALL_STATE.
        Method listeners = ShadowTelephonyManager.class.getDeclaredMethod("getListenersForFlags", int.class);
        listeners.setAccessible(true);
        int count = 0;
        for (Object listener : (Iterable<?>) listeners.invoke(phone, PhoneStateListener.LISTEN_CALL_STATE)) count++;
        assertEquals(1, count);
    }

    @Test
    public void stopServiceAndRemovedTaskStopIt() {
        Intent stop = new Intent(app, AppService.class).putExtra("STOP_SERVICE", true);
        // A start with STOP_SERVICE set to true makes the service stop itself.
        assertTrue(shadowOf(Robolectric.buildService(AppService.class, stop).create().startCommand(0, 1).get()).isStoppedBySelf());

        AppService service = Robolectric.buildService(AppService.class).create().startCommand(0, 1).get();
        // A plain start keeps the service running until onTaskRemoved stops it.
        assertFalse(shadowOf(service).isStoppedBySelf());
        service.onTaskRemoved(null);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
