/*
 * Launches the app through Screen, which follows whatever the launcher starts, and checks that
 * LoginActivity ends on top with its login button and a fixed policy text shown.
 */
package cn.edu.evlario.nbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.edu.evlario.nbc.ui.login.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensTheLoginScreenWithoutACachedLogin() {
        Screen screen = Screen.launch();

        assertEquals(LoginActivity.class, screen.activity().getClass());
        assertTrue(screen.view("loginButton").isShown());
        assertTrue(screen.shows("南昌商学院隐私政策"));
    }
}
