package me.zalvivan.dan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;

import me.zalvivan.dan.activities.MainActivity;
import me.zalvivan.dan.activities.RegisterActivity;
import me.zalvivan.dan.activities.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    private String screenAfterSplash() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void splashOpensRegistrationWithoutTokenAndMainScreenWithOne() {
        assertEquals(RegisterActivity.class.getName(), screenAfterSplash());

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("token", "abc").commit();
        assertEquals(MainActivity.class.getName(), screenAfterSplash());
    }
}
