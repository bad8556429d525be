/*
 * Tests logging in and registering against TestServer. setUp creates a user whose password is
 * known, then clears the user preferences so the app starts logged out. openLogin opens
 * MainActivity on the "me" tab, which must redirect to LoginActivity. openRegister goes from the
 * login screen to RegisterActivity, types a phone number, asks for a code and waits until the
 * activity holds codeFromServer, which the tests then type back in. The tests check toasts, field
 * errors, whether each screen finishes, and the user that KjsApplication stores.
 */
package com.pellelix.lkjs.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pellelix.lkjs.KjsApplication;
import com.pellelix.lkjs.MainActivity;
import com.pellelix.lkjs.R;
import com.pellelix.lkjs.TestServer;
import com.pellelix.lkjs.api.ResultUser;

import kjsapi.ServerErrors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * The server's record of the user made in setUp. Its phonenum, username and user_id are
     * compared with what the app stores after login.
     */
    private ResultUser user;
    /**
     * Kept by openLogin, so rightPasswordLogsIn can pause and resume the same MainActivity
     * afterwards.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        // a user whose password is 123456, then logged out again
        user = TestServer.loginNewUser();
        // Mode 0 opens the preferences privately. Clearing them removes the stored login, while
        // the account stays on the server.
        RuntimeEnvironment.getApplication().getSharedPreferences(KjsApplication.PREFS_USER, 0).edit().clear().commit();
    }

    private LoginActivity openLogin() {
        // The "selected" extra opens the me tab. While logged out, setup must start LoginActivity
        // at once, and that intent is reused to build it.
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("selected", "me")).setup();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * The null check covers the time before any toast is shown. A prefix is enough because some
     * messages carry extra text after it.
     */
    private static void waitForToast(String start) {
        TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith(start));
    }

    @Test
    public void rightPasswordLogsIn() {
        LoginActivity login = openLogin();
        type(login, R.id.phone, user.phonenum);
        type(login, R.id.password, "123456");
        login.findViewById(R.id.sign_in_button).performClick();
        // A successful login finishes LoginActivity itself, so the test polls isFinishing.
        TestServer.waitFor(login::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        KjsApplication app = KjsApplication.getInstance();
        assertEquals(user.user_id, app.getUserId());
        assertEquals(user.username, app.getUserName());
        assertEquals(user.phonenum, app.getPhonenum());
        // Pausing and resuming makes the me tab read the logged-in user again, so the shown name
        // can be compared.
        main.pause().resume();   // back on the me tab
        assertEquals(user.username, ((TextView) main.get().findViewById(R.id.user_name)).getText().toString());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity login = openLogin();
        type(login, R.id.phone, user.phonenum);
        type(login, R.id.password, "12345");
        login.findViewById(R.id.sign_in_button).performClick();
        // A five-character password is rejected on the device with a field error, with no server
        // call, so the test checks at once without waiting.
        assertEquals("密码长度不符合要求，请重新输入", ((TextView) login.findViewById(R.id.password)).getError().toString());

        // Six characters pass the local length check, so this wrong password reaches the server
        // and is refused there.
        type(login, R.id.password, "654321");
        login.findViewById(R.id.sign_in_button).performClick();
        waitForToast("登录失败");
        assertEquals("登录失败，手机号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(KjsApplication.getInstance().isLogined());
    }

    private RegisterActivity openRegister(LoginActivity login, String phone) {
        login.findViewById(R.id.register).performClick();
        // Register is started for a result, which lets login react later when registering returns
        // RESULT_OK.
        ShadowActivity.IntentForResult next = shadowOf(login).getNextStartedActivityForResult();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, next.intent).setup().get();
        type(register, R.id.phone, phone);
        register.findViewById(R.id.get_code).performClick();
        // codeFromServer is filled from the server's reply to the get_code request; the tests type
        // it back in as the code.
        TestServer.waitFor(() -> register.codeFromServer != null);
        return register;
    }

    private static String freePhone() {
        // The number is "15" followed by the last nine digits of nanoTime, zero-padded, giving 11
        // digits. For example, 12345678901234 gives 678901234, so the number is "15678901234".
        // Each call gives a new number that no earlier test has registered.
        return "15" + String.format("%09d", System.nanoTime() % 1000000000L);
    }

    @Test
    public void registerWithTheServersCodeLogsIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String phone = freePhone();
        RegisterActivity register = openRegister(login, phone);
        TextView getCode = (TextView) register.findViewById(R.id.get_code);
        // Once a code is requested the button is disabled and shows a countdown.
        assertFalse(getCode.isEnabled());
        assertTrue(getCode.getText().toString().endsWith("秒后重新发送"));
        // idleFor moves the main looper's clock forward by 60 seconds, so the countdown finishes
        // without real waiting and the button returns to its first label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(getCode.isEnabled());
        assertEquals("获取验证码", getCode.getText().toString());

        register.findViewById(R.id.license).performClick();
        Intent license = shadowOf(register).getNextStartedActivity();
        LicenseActivity licenseActivity = Robolectric.buildActivity(LicenseActivity.class, license).setup().get();
        // The license screen must show exactly the license_text string resource.
        assertEquals(register.getString(R.string.license_text),
                ((TextView) licenseActivity.findViewById(R.id.license_text)).getText().toString());

        type(register, R.id.code, register.codeFromServer);
        type(register, R.id.password, "abcdef");
        register.findViewById(R.id.sign_in_button).performClick();
        TestServer.waitFor(register::isFinishing);
        // After registering, the new user is stored as logged in, and a direct login call to the
        // server with the new password must succeed.
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        KjsApplication app = KjsApplication.getInstance();
        assertTrue(app.isLogined());
        assertEquals(phone, app.getPhonenum());
        assertTrue(TestServer.api().login(phone, "abcdef").execute().body().successed());

        // The RESULT_OK is fed back to LoginActivity, which must then finish too.
        shadowOf(login).receiveResult(register.getIntent(), Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
    }

    @Test
    public void registerRefusesAWrongCodeAndATakenPhone() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        RegisterActivity register = openRegister(login, freePhone());
        String right = register.codeFromServer;
        // The code's first character is changed, so the typed code always differs: "1234" becomes
        // "2234" and "5678" becomes "1678".
        type(register, R.id.code, (right.charAt(0) == '1' ? "2" : "1") + right.substring(1));
        type(register, R.id.password, "123456");
        register.findViewById(R.id.sign_in_button).performClick();
        // A wrong code is caught on the device with a field error, so the test needs no wait here.
        assertEquals("验证码错误，请重新输入", ((TextView) register.findViewById(R.id.code)).getError().toString());
        assertFalse(register.isFinishing());

        // The second registration uses the phone from setUp. Its code is right, but the server
        // refuses the phone because it is already taken.
        register = openRegister(login, user.phonenum);
        type(register, R.id.code, register.codeFromServer);
        type(register, R.id.password, "123456");
        register.findViewById(R.id.sign_in_button).performClick();
        waitForToast("注册失败");
        assertFalse(register.isFinishing());
        assertFalse(KjsApplication.getInstance().isLogined());
        // A refusal from the server shows only as a toast; it puts no error on the code field.
        assertNull(((TextView) register.findViewById(R.id.code)).getError());
    }

    @Test
    public void registerAnsweredWithAnHttpErrorShowsFailure() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        RegisterActivity register = openRegister(login, freePhone());
        type(register, R.id.code, register.codeFromServer);
        type(register, R.id.password, "123456");
        // Only user/register returns an HTTP error, and only inside the block. The test waits for
        // the toast inside the block so the reply arrives while the error is active.
        ServerErrors.during(TestServer.start(), "user/register", () -> {
            register.findViewById(R.id.sign_in_button).performClick();
            waitForToast("注册失败");
        });
        assertEquals("注册失败, 请重试", ShadowToast.getTextOfLatestToast());
        // After a failure the progress view is hidden again and the screen stays open, so the user
        // can retry.
        assertEquals(View.GONE, register.findViewById(R.id.login_progress).getVisibility());
        assertFalse(register.isFinishing());
    }
}
