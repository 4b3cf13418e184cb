/*
 * Covers the login screen end to end under Robolectric: a good login and logout, the agreement and
 * field checks, refused unknown or deleted accounts, the count of wrong passwords up to a lock,
 * and the forced change of a weak password. Before each test the store, the message store and the
 * IM client are reset, so no lock, changed password or deleted flag set in one test carries into
 * another. Each test drives Screen and then checks the top activity, the latest toast or the open
 * dialog's texts.
 */
package cn.edu.evlario.nbc.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.edu.evlario.nbc.Screen;
import cn.edu.evlario.nbc.ui.MainActivity;
import cn.edu.evlario.nbc.ui.me.SettingActivity;
import io.rong.callkit.util.SPUtils;
import io.rong.imlib.RongIMClient;
import stubstore.MessageStore;
import stubstore.Store;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Store, MessageStore and the IM client are static singletons here, so without these resets a
     * lock or a reset password from one test would still hold in the next.
     */
    @Before
    public void freshServers() {
        Store.reset();
        MessageStore.reset();
        RongIMClient.resetForTests();
    }

    @Test
    public void seededAccountLogsInToTheMainTabsAndLogsOutAgain() {
        Screen screen = Screen.launch().logIn("zhangwei", "Nbc@2026").waitFor(2000);

        assertEquals(MainActivity.class, screen.activity().getClass());
        assertTrue(screen.shows("消息"));
        assertTrue(screen.shows("我"));
        // The password is not kept on the device.
        assertEquals("", SPUtils.get(screen.activity(), "pwd", ""));

        screen.start(new android.content.Intent(screen.activity(), SettingActivity.class));
        // Logging out needs the confirm dialog; its 确定 button is clicked by text.
        screen.click("tv_exit").clickInDialog("确定").waitFor(500);

        assertEquals(LoginActivity.class, screen.activity().getClass());
        // The cached login is gone: a new start shows the login screen again.
        assertEquals(LoginActivity.class, Screen.launch().activity().getClass());
    }

    @Test
    public void agreementAndBothFieldsAreNeededBeforeLoggingIn() {
        Screen screen = Screen.launch();
        screen.type("loginAccount", "zhangwei");
        // With only the account filled in, the login button stays off.
        assertFalse(screen.view("loginButton").isEnabled());

        // With both fields filled but the agreement not accepted, the tap gives a toast and the
        // login screen stays.
        screen.type("loginPwd", "Nbc@2026").click("loginButton");
        assertEquals("请阅读并同意用户协议", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class, screen.activity().getClass());
    }

    @Test
    public void unknownAccountIsRefused() {
        Screen screen = Screen.launch().logIn("nobody", "Nbc@2026");

        assertEquals(LoginActivity.class, screen.activity().getClass());
        assertEquals("账号不存在，请重新输入", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void inactiveAccountIsRefusedAndAnotherAccountLogsInAfterIt() {
        // Marking the account deleted in the store makes the server refuse it; the same screen
        // must then still log in a different account.
        Store.get().userByAccount("wangqiang").deleted = true;
        Screen screen = Screen.launch().logIn("wangqiang", "123456");
        assertEquals(LoginActivity.class, screen.activity().getClass());

        screen.logIn("lina", "Nbc@2026");
        assertEquals(MainActivity.class, screen.activity().getClass());
    }

    @Test
    public void wrongPasswordsCountDownTheTriesThenLockTheAccount() {
        Screen screen = Screen.launch();
        // The first wrong password gives only a toast; later ones open a dialog that counts the
        // tries left, out of five: after the second, 5 - 2 = 3 are left, after the fourth, 5 - 4 =
        // 1, and the fifth locks the account.
        screen.logIn("lina", "wrong-1");
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());

        screen.logIn("lina", "wrong-2");
        assertTrue(screen.dialogTexts().contains("密码错误，您还可以尝试3次"));
        screen.clickInDialog("重新输入");
        screen.logIn("lina", "wrong-3");
        screen.logIn("lina", "wrong-4");
        assertTrue(screen.dialogTexts().contains("密码错误，您还可以尝试1次，再次输错将锁定账号"));
        screen.clickInDialog("重新输入");

        screen.logIn("lina", "wrong-5");
        assertTrue(screen.dialogTexts().contains("密码错误次数过多，账号已锁定，请在10分钟后重试"));
        screen.clickInDialog("知道了");

        // Locked: even the right password is refused until the lock runs out.
        screen.logIn("lina", "Nbc@2026");
        assertEquals(LoginActivity.class, screen.activity().getClass());
        assertTrue(screen.dialogTexts().toString().contains("账号已锁定"));
    }

    @Test
    public void weakPasswordMustBeChangedAtTheFirstLogin() {
        // The seeded password 123456 is taken as weak, so the first login leads to the reset
        // screen instead of the main tabs.
        Screen screen = Screen.launch().logIn("wangqiang", "123456");
        assertEquals(FirstLoginResetPwdActivity.class, screen.activity().getClass());

        screen.type("rce_login_reset_pwd", "Nbc#2027").type("rce_login_reset_confirm_pwd", "Nbc#2027")
                .click("rce_login_reset_pwd_ok").waitFor(500);
        assertEquals(LoginActivity.class, screen.activity().getClass());

        // After the reset the old password must fail and only the new one logs in.
        screen.logIn("wangqiang", "123456");
        assertEquals(LoginActivity.class, screen.activity().getClass());
        screen.logIn("wangqiang", "Nbc#2027");
        assertEquals(MainActivity.class, screen.activity().getClass());
    }
}
