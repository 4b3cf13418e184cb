/*
 * Drives the app's login-side screens under Robolectric: each test launches a Screen, types into
 * views found by id name, clicks, and polls with until or waitFor until the reply from the rule's
 * local servers shows up. Tests redirect the app by writing the "ipAddress" entry through SPUtils,
 * pointing it at servers.baseUrl(), at a fixed-reply server built by answering, or at a path under
 * the base. Mailed codes are read back from the server log file and SMS codes from ShadowLog, so a
 * code can only be fetched after the screen has made its send request. Assertions check toasts,
 * shown texts, the current activity class and persisted values.
 */
package cn.edu.evlario.nbc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import cn.edu.evlario.nbc.FreshServers;
import cn.edu.evlario.nbc.Screen;
import cn.edu.evlario.nbc.ui.login.LoginActivity;
import cn.edu.evlario.nbc.ui.login.ResetPasswordActivity;
import cn.edu.evlario.nbc.ui.login.SettingIpActivity;
import cn.edu.evlario.nbc.ui.me.SetEmailActivity;
import cn.edu.evlario.nbc.ui.me.SettingActivity;
import cn.edu.evlario.nbc.ui.oa.RceWebViewActivity;
import cn.edu.evlario.nbc.ui.register.RegisterActivity;
import cn.rongcloud.rce.lib.CacheTask;
import io.rong.callkit.util.SPUtils;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest {
    /**
     * JUnit applies a rule around each test method, which is why it must be a public field.
     */
    @Rule
    public final FreshServers servers = new FreshServers();

    /** A server address whose server answers every request with that status and body. */
    private String answering(int status, String body) throws Exception {
        // The body goes out as UTF-8 bytes, and "api/" is appended so the result has the same form
        // as the addresses stored under ipAddress, like the one typed in
        // serverAddressIsStoredAndShown.
        return servers.answering(status, body.getBytes(StandardCharsets.UTF_8)) + "api/";
    }

    /** The code that the server stand-in last mailed to that address, from its log. */
    private static String mailedCode(String email) throws Exception {
        // Every line of the log is scanned and code is overwritten on each match, so the last mail
        // wins; with no match it stays null, and callers that call code.equals would then fail
        // with a NullPointerException.
        String code = null;
        for (String line : Files.readAllLines(Paths.get("target/platform-server.log"), StandardCharsets.UTF_8)) {
            // The code is the text after the last space, so a line "mail to a@b: your code is
            // 123456" yields "123456".
            if (line.startsWith("mail to " + email + ": your code is ")) code = line.substring(line.lastIndexOf(' ') + 1);
        }
        return code;
    }

    /**
     * Same last-match rule as mailedCode, but over the Android log captured by ShadowLog instead
     * of a file.
     */
    private static String smsCode(String phone) {
        String code = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.startsWith("SMS to " + phone + ": verification code ")) code = item.msg.substring(item.msg.lastIndexOf(' ') + 1);
        }
        return code;
    }

    private static boolean checked(Screen screen, String id) {
        // Throws ClassCastException if the id names a view that is not a CheckBox.
        return ((CheckBox) screen.view(id)).isChecked();
    }

    @Test
    public void serverAddressIsStoredAndShown() {
        Screen screen = Screen.launch().start(new Intent(RuntimeEnvironment.getApplication(), SettingIpActivity.class));
        // The screen must already show servers.baseUrl() as the current address before anything is
        // typed, so the rule has set the app's address before the test body runs.
        assertTrue(screen.shows("当前IP地址:" + servers.baseUrl()));

        // With the field empty, the click must be refused with a toast and nothing is stored.
        screen.click("registerButton");
        assertEquals("IP地址不能位空", ShadowToast.getTextOfLatestToast());

        screen.type("register_name", "http://10.0.0.9:8080/api/").click("registerButton");
        // Reads the persisted preference with an empty default, so this checks storage, not just
        // the text on screen.
        assertEquals("http://10.0.0.9:8080/api/", SPUtils.get(screen.activity(), "ipAddress", ""));
        // A new instance of the activity must read the address back from storage, not from the
        // previous instance's views.
        screen.back().start(new Intent(RuntimeEnvironment.getApplication(), SettingIpActivity.class));
        assertTrue(screen.shows("当前IP地址:http://10.0.0.9:8080/api/"));
    }

    @Test
    public void forgottenPasswordIsResetByMailedCode() throws Exception {
        Screen screen = Screen.launch().click("tv_forget_password");
        assertEquals(ResetPasswordActivity.class, screen.activity().getClass());

        screen.type("account", "lina").type("email", "lina@nbc.example").click("tv_verifyCode");
        // until polls for the sent notice; the countdown text is then checked once, so it has to
        // be visible at the same moment.
        assertTrue(screen.until(() -> screen.shows("验证码已发送")) && screen.shows("秒后重新获取"));
        // The code is read only after the notice appeared, because the log line exists only once
        // the server has handled the send.
        screen.type("verifyCode", mailedCode("lina@nbc.example")).click("actionButton");
        assertTrue(screen.until(() -> screen.view("newPassword").isShown()));
        screen.type("newPassword", "Lina#2027").type("confirmPassword", "Lina#2027").click("actionButton");
        // Success returns to LoginActivity, and logging in with the new password reaching
        // MainActivity shows the server really changed it.
        assertTrue(screen.until(() -> screen.activity() instanceof LoginActivity));
        screen.logIn("lina", "Lina#2027");
        assertEquals(MainActivity.class, screen.activity().getClass());
    }

    @Test
    public void resetShowsAServerErrorOnAnErrorWithoutBodyOrAReplyWithoutJson() throws Exception {
        // The address is set before launching, so the very first request meets a 500 with an empty
        // body.
        SPUtils.put(RuntimeEnvironment.getApplication(), "ipAddress", answering(500, ""));
        Screen first = Screen.launch().click("tv_forget_password");
        first.type("account", "lina").type("email", "lina@nbc.example").click("tv_verifyCode");
        assertTrue(first.until(() -> "服务器开小差了！".equals(ShadowToast.getTextOfLatestToast())));

        // Clearing the toast keeps the second until from passing on the toast left by the first
        // failure.
        ShadowToast.reset();
        // The normal server handles the send so the screen reaches the code step; only the verify
        // request then meets an HTML body with status 200, so the typed code never matters.
        SPUtils.put(RuntimeEnvironment.getApplication(), "ipAddress", servers.baseUrl());
        Screen screen = Screen.launch().click("tv_forget_password");
        screen.type("account", "lina").type("email", "lina@nbc.example").click("tv_verifyCode");
        assertTrue(screen.until(() -> screen.shows("验证码已发送")));
        SPUtils.put(RuntimeEnvironment.getApplication(), "ipAddress", answering(200, "<html>ok</html>"));
        screen.type("verifyCode", "123456").click("actionButton");
        assertTrue(screen.until(() -> "服务器开小差了！".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void resetRefusesMissingAccountWrongMailWrongCodeAndUnequalPasswords() throws Exception {
        Screen first = Screen.launch().click("tv_forget_password");
        first.type("email", "lina@nbc.example").click("tv_verifyCode");
        // The empty account is refused locally, so the toast is checked at once with no polling.
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());

        first.type("account", "lina").type("email", "other@nbc.example").click("tv_verifyCode");
        assertTrue(first.until(() -> first.shows("账号与邮箱不匹配")));
        // After the mismatch the send link must stop being clickable.
        assertFalse(first.view("tv_verifyCode").isClickable());

        Screen screen = Screen.launch().click("tv_forget_password");
        screen.type("account", "lina").type("email", "lina@nbc.example").click("tv_verifyCode");
        screen.until(() -> screen.shows("验证码已发送"));
        String code = mailedCode("lina@nbc.example");
        // Picks a code that surely differs from the real one: "111111" when the real code is
        // "000000", otherwise "000000".
        screen.type("verifyCode", code.equals("000000") ? "111111" : "000000").click("actionButton");
        assertTrue(screen.until(() -> screen.shows("验证码错误或已过期")));

        screen.type("verifyCode", code).click("actionButton");
        assertTrue(screen.until(() -> screen.view("newPassword").isShown()));
        screen.type("newPassword", "Lina#2027").type("confirmPassword", "Lina#2028").click("actionButton");
        // Unequal passwords are refused locally, with no wait, and the screen must stay on
        // ResetPasswordActivity.
        assertTrue(screen.shows("两次输入的密码不一致"));
        assertEquals(ResetPasswordActivity.class, screen.activity().getClass());
    }

    @Test
    public void emailIsBoundWithMailedCodeAndAWrongCodeIsRefused() throws Exception {
        Screen screen = Screen.launch().logIn("zhangwei", "Nbc@2026");
        screen.start(new Intent(screen.activity(), SettingActivity.class)).click("liv_setting_email");
        assertEquals(SetEmailActivity.class, screen.activity().getClass());

        // An empty email is refused on the screen itself, checked without polling.
        screen.type("edit_email", "").click("btn_send");
        assertTrue(screen.shows("邮箱不能为空"));

        screen.type("edit_email", "zw@mail.example").click("btn_send");
        assertTrue(screen.until(() -> screen.shows("验证码已发送")));
        assertTrue(screen.shows("秒后重新获取"));
        String code = mailedCode("zw@mail.example");
        // Same choice of a surely wrong code as in the reset test.
        screen.type("edit_text", code.equals("000000") ? "111111" : "000000").click("tv_custom_nav_option");
        assertTrue(screen.until(() -> screen.shows("验证码错误或已过期")));

        screen.type("edit_text", code).click("tv_custom_nav_option");
        assertTrue(screen.until(() -> screen.activity() instanceof SettingActivity));
        assertEquals("绑定邮箱成功", ShadowToast.getTextOfLatestToast());
        // After binding, the cached staff info must already hold the new email, not only the
        // server.
        assertEquals("zw@mail.example", CacheTask.getInstance().getMyStaffInfo().getEmail());
    }

    @Test
    public void emailScreenShowsAFailedRequestWhenTheReplyIsNoJson() throws Exception {
        Screen screen = Screen.launch().logIn("zhangwei", "Nbc@2026");
        screen.start(new Intent(screen.activity(), SettingActivity.class)).click("liv_setting_email");
        // The address is switched after the screen opened, so only the send and confirm requests
        // meet the non-JSON reply.
        SPUtils.put(screen.activity(), "ipAddress", answering(200, "<html>ok</html>"));
        screen.type("edit_email", "zw@mail.example").click("btn_send");
        assertTrue(screen.until(() -> screen.shows("网络请求失败")));
        // A fixed wait is used because the expected outcome is that nothing changes; until would
        // have nothing to wait for.
        screen.type("edit_text", "123456").click("tv_custom_nav_option").waitFor(500);
        assertEquals(SetEmailActivity.class, screen.activity().getClass());
        assertTrue(screen.shows("网络请求失败"));
    }

    @Test
    public void privacySaveFailureIsShownAndUnloadedFlagsCannotBeSubmitted() throws Exception {
        Screen screen = Screen.launch().logIn("zhangwei", "Nbc@2026");
        screen.start(new Intent(screen.activity(), SettingActivity.class)).click("rce_permission_control");
        // Polling for the default phone flag confirms the flags have loaded before they are
        // submitted.
        assertTrue(screen.until(() -> checked(screen, "cbox_phone_teacher")));
        // Sends the save to a path under the base address, where the request must fail for the
        // failure toast to appear.
        SPUtils.put(screen.activity(), "ipAddress", servers.baseUrl() + "none/");
        screen.click("btn_submit");
        assertTrue(screen.until(() -> "设置保存失败".equals(ShadowToast.getTextOfLatestToast())));

        // A load without result leaves the flags unknown: submit stays off.
        SPUtils.put(screen.activity(), "ipAddress", answering(200, "{\"code\":10000}"));
        // A reply of {"code":10000} carries no flags; reopening with it must leave submit
        // disabled.
        screen.back().click("rce_permission_control").waitFor(500);
        assertFalse(screen.view("btn_submit").isEnabled());
    }

    @Test
    public void noticesLogNoCookieAndATappedOneOpensItsAppOnAnEmptyReply() throws Exception {
        // The wait gives the notice list time to load; afterwards no captured log message may
        // contain the session cookie name.
        Screen screen = Screen.launch().logIn("zhangwei", "Nbc@2026").click("rce_tab_todo").waitFor(800);
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("RCESESSIONID"));
        }
        SPUtils.put(screen.activity(), "ipAddress", answering(200, ""));
        ((RecyclerView) screen.view("recycler_message")).findViewHolderForAdapterPosition(0).itemView.performClick();
        screen.waitFor(800);
        assertEquals(RceWebViewActivity.class, screen.activity().getClass());
    }

    @Test
    public void savedPrivacyFlagsComeBack() {
        Screen screen = Screen.launch().logIn("zhangwei", "Nbc@2026");
        screen.start(new Intent(screen.activity(), SettingActivity.class)).click("rce_permission_control");
        assertTrue(screen.until(() -> checked(screen, "cbox_phone_teacher")));
        // Both defaults come from the server: teacher-only phone and allow adding friends.
        assertTrue(checked(screen, "cbox_addfriend_allow"));

        // Each click switches one pair to its other option; the checks after reopening show that
        // the boxes of a pair exclude each other.
        screen.click("cbox_phone_allow").click("cbox_addfriend_not_allow").click("btn_submit");
        assertTrue(screen.until(() -> "设置保存成功".equals(ShadowToast.getTextOfLatestToast())));

        // Reopening loads the flags from the server again, so the checks prove the save persisted.
        screen.back().click("rce_permission_control");
        assertTrue(screen.until(() -> checked(screen, "cbox_phone_allow")));
        assertFalse(checked(screen, "cbox_phone_teacher"));
        assertTrue(checked(screen, "cbox_addfriend_not_allow"));
        assertFalse(checked(screen, "cbox_addfriend_allow"));
    }

    @Test
    public void visitorRegistersBySmsCodeThenLogsIn() {
        Screen screen = Screen.launch().start(new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class));
        screen.type("register_name", "赵六").type("register_phone", "13900000009").click("tv_register_verifyCode");
        // The code is read right after the click with no wait, so the SMS line must already be
        // logged by then.
        String code = smsCode("13900000009");
        screen.type("register_verifyCode", code).type("register_pwd", "Visit#2027").click("registerButton").waitFor(500);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class, screen.activity().getClass());

        screen.logIn("13900000009", "Visit#2027");
        assertEquals(MainActivity.class, screen.activity().getClass());
    }

    @Test
    public void registrationRefusesTakenPhoneAndWrongCode() {
        Screen screen = Screen.launch().start(new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class));
        screen.type("register_name", "赵六").type("register_phone", "13800000004").click("tv_register_verifyCode");
        // A taken phone is reported in a dialog, not a toast.
        assertTrue(screen.dialogTexts().contains("该手机号已注册，请直接登录"));

        // The same screen is reused; only the phone is replaced before asking again.
        screen.type("register_phone", "13900000008").click("tv_register_verifyCode");
        String code = smsCode("13900000008");
        screen.type("register_verifyCode", code.equals("000000") ? "111111" : "000000").type("register_pwd", "Visit#2027")
                .click("registerButton").waitFor(300);
        assertTrue(screen.shows("验证码错误或已过期"));
        assertEquals(RegisterActivity.class, screen.activity().getClass());
    }
}
