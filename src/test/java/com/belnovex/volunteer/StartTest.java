package com.belnovex.volunteer;

import android.content.Intent;
import android.widget.TextView;

import com.belnovex.volunteer.activity.LoginActivity;
import com.belnovex.volunteer.activity.StartPageActivity;
import com.belnovex.volunteer.application.CrashApplication;
import com.belnovex.volunteer.thread.HttpThread;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** 应用在宿主里启动：清单的启动 Intent，CrashApplication 之下，连到后台替身 */
public class StartTest extends AppTest {

    @Test
    public void launcherStartsAppAndGoesToLogin() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof CrashApplication);
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.belnovex.volunteer");
        StartPageActivity start = Robolectric.buildActivity(StartPageActivity.class, launcher).setup().get();
        assertEquals("1.0", ((TextView) start.findViewById(R.id.start_version_name_tv)).getText().toString());

        Intent next = nextStarted(start);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(HttpThread.toKen);
        assertTrue(server.store.tokens.containsKey(HttpThread.toKen));
    }
}
