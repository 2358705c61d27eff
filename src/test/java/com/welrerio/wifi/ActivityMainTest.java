/*
 * Checks that the launch intent for the package resolves to ActivityMain, and that starting the
 * activity through Robolectric leaves App's singleton as its Application and App.getContext() as
 * that singleton's application context.
 */
package com.welrerio.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;
import com.welrerio.wifi.Common.App;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {
    @Test
    public void launcherStartsThroughTheManifestWithAppCreated() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.welrerio.wifi");
        assertEquals(ActivityMain.class.getName(), launch.getComponent().getClassName());

        // setup() drives the activity through create, start and resume, so App must already exist
        // when the asserts below read it.
        Activity activity = Robolectric.buildActivity(ActivityMain.class, launch).setup().get();
        assertSame(App.getInstance(), activity.getApplication());
        assertSame(App.getInstance().getApplicationContext(), App.getContext());
    }
}
