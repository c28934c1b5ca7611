package com.example.trackcall.category;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.example.trackcall.login.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.Wait;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void tearDown() {
        Wait.resetDatabase();
    }

    @Test
    public void startWithoutTokenOpensLogin() {
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNotNull(Wait.started(LoginActivity.class));
    }
}
