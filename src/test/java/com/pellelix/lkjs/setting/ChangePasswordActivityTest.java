/*
 * Robolectric tests for the change-password screen. save fills the three fields, clears their old
 * errors, taps save and joins every error shown, so an empty string means that all local checks
 * passed. One test reaches the screen from settings and checks through the login API that the
 * change happened on the server. The other checks the order of the four local checks and then the
 * server's rejection of a wrong current password.
 */
package com.pellelix.lkjs.setting;

import android.content.Intent;
import android.widget.EditText;

import com.pellelix.lkjs.MainActivity;
import com.pellelix.lkjs.R;
import com.pellelix.lkjs.TestServer;
import com.pellelix.lkjs.api.ResultUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {
    /**
     * Order of the fields: current, new, repeat. It matches the texts passed to save and the order
     * in which errors are joined.
     */
    private static final int[] FIELDS = {R.id.password, R.id.newPassword, R.id.repeatPassword};
    private ResultUser user;

    @Before
    public void setUp() throws Exception {
        user = TestServer.loginNewUser();
    }

    /** Types the three fields, taps save and answers "field: error" for each field showing one. */
    private static String save(ChangePasswordActivity activity, String... texts) {
        // Exactly three texts are needed; fewer would throw on texts[i].
        for (int i = 0; i < 3; i++) {
            EditText field = (EditText) activity.findViewById(FIELDS[i]);
            field.setText(texts[i]);
            field.setError(null);
        }
        activity.findViewById(R.id.save).performClick();
        String errors = "";
        for (int id : FIELDS) {
            EditText field = (EditText) activity.findViewById(id);
            if (field.getError() != null) {
                // Uses the resource entry name as the prefix, for example "password".
                errors += activity.getResources().getResourceEntryName(id) + ": " + field.getError();
            }
        }
        return errors;
    }

    @Test
    public void changeFromSettingsOfTheMeTab() throws Exception {
        Intent intent = new Intent().putExtra("selected", "me");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        main.findViewById(R.id.setting).performClick();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        setting.findViewById(R.id.change_password).performClick();
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class,
                shadowOf(setting).getNextStartedActivity()).setup().get();

        assertEquals("", save(activity, "123456", "654321", "654321"));
        TestServer.waitFor(activity::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // Only the new password now logs in, which shows that the server stored the change.
        assertTrue(TestServer.api().login(user.phonenum, "654321").execute().body().successed());
        assertFalse(TestServer.api().login(user.phonenum, "123456").execute().body().successed());
    }

    @Test
    public void fourChecksInOrderThenTheServersOldPasswordCheck() throws Exception {
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // Each case makes exactly one check fail, in order: current length ("12345"), new length
        // ("65432"), repeat mismatch, then new equal to current.
        assertEquals("password: 当前密码长度不符合要求，请重新输入", save(activity, "12345", "1", "2"));
        assertEquals("newPassword: 新的密码长度不符合要求，请重新输入", save(activity, "123456", "65432", "2"));
        assertEquals("repeatPassword: 重复密码与新的密码不一致", save(activity, "123456", "654321", "654320"));
        assertEquals("newPassword: 新的密码不能和当前密码相同，请重新输入", save(activity, "123456", "123456", "123456"));

        // Passes the local checks, but the current password is wrong, so the server refuses. The
        // screen stays open and 123456 still logs in.
        assertEquals("", save(activity, "111111", "654321", "654321"));
        TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("密码修改失败，原密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertTrue(TestServer.api().login(user.phonenum, "123456").execute().body().successed());
    }
}
