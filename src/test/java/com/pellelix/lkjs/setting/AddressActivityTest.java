/*
 * Robolectric tests that drive the address list and address edit screens against the test server
 * reached through TestServer. Each test starts with a freshly logged-in user, and its user_id
 * scopes every server call. The screens are usually built from the intent the previous screen
 * started, so the chain follows the app's real navigation. collect and openPicker find views
 * inside the city picker dialog. failing runs one step while ServerErrors makes a given server
 * path fail, then waits for the expected toast. The tests cover adding through settings, the order
 * of field checks, default, delete, edit and pick-for-order, and HTTP failures.
 */
package com.pellelix.lkjs.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.pellelix.lkjs.MainActivity;
import com.pellelix.lkjs.R;
import com.pellelix.lkjs.TestServer;
import com.pellelix.lkjs.api.ResultUser;
import com.pellelix.lkjs.model.Address;
import com.yang.picker.CityPickerDialog;

import kjsapi.ServerErrors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.pellelix.lkjs.setting.FavorActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddressActivityTest {
    /**
     * Set again before each test by setUp; its user_id is used to seed addresses and to check the
     * server afterwards.
     */
    private ResultUser user;

    @Before
    public void setUp() throws Exception {
        user = TestServer.loginNewUser();
    }

    /**
     * Depth-first search in child order. A view that matches the type is added and not searched
     * further. A view that neither matches nor is a ViewGroup adds nothing.
     */
    private static void collect(View view, Class<?> type, List<View> found) {
        if (type.isInstance(view)) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    /** Taps the region line, waits for the picker after the loading dialog, returns its views of the type. */
    private static List<View> openPicker(AddressEditActivity edit, Class<?> type) {
        // Clicking the region line first shows a loading dialog, so the wait is on the latest
        // dialog becoming the picker, not on any dialog appearing.
        edit.findViewById(R.id.region_line).performClick();
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CityPickerDialog);
        List<View> found = new ArrayList<View>();
        // The list follows the order of the decor view's tree, so index 0 is the first matching
        // view in that tree.
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), type, found);
        return found;
    }

    /**
     * Sets the text directly with no key events, which is enough for the save checks that read the
     * fields.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void addAddressWithPickerFromSettingsAndSeeItListed() {
        // meTab waits for the local book table, so the me tab is ready before its buttons are
        // clicked.
        MainActivity main = FavorActivityTest.meTab();
        main.findViewById(R.id.setting).performClick();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        setting.findViewById(R.id.address).performClick();
        ActivityController<AddressActivity> addresses = Robolectric.buildActivity(AddressActivity.class,
                shadowOf(setting).getNextStartedActivity()).setup();
        addresses.get().findViewById(R.id.new_address).performClick();
        final AddressEditActivity edit = Robolectric.buildActivity(AddressEditActivity.class,
                shadowOf(addresses.get()).getNextStartedActivity()).setup().get();
        type(edit, R.id.receiver, "李老师");
        type(edit, R.id.phone, "13912345678");
        type(edit, R.id.detail_address, "学院路1号");
        openPicker(edit, Button.class).get(0).performClick();
        // The first dialog ever shown is the loading dialog, and it must be closed once the picker
        // has been used.
        Dialog loading = ShadowDialog.getShownDialogs().get(0);
        assertTrue(!(loading instanceof CityPickerDialog) && !loading.isShowing());
        assertEquals("北京市北京市市辖区东城区", ((TextView) edit.findViewById(R.id.city_region)).getText().toString());
        edit.findViewById(R.id.save).performClick();
        // Saving goes through the server, so the test waits until the edit screen finishes before
        // it reads the toast.
        TestServer.waitFor(edit::isFinishing);
        assertEquals("地址保存成功", ShadowToast.getTextOfLatestToast());

        // Pausing and resuming the list makes it load again, and then the new address shows up as
        // its only row.
        addresses.pause().resume();
        final ListView list = (ListView) addresses.get().findViewById(R.id.listView1);
        TestServer.waitFor(() -> list.getChildCount() == 1);
        assertEquals("李老师", text(list.getChildAt(0), R.id.receiver));
        // The row puts a label before the region text and adds the detail address after one space.
        assertEquals("收货地址:北京市北京市市辖区东城区 学院路1号", text(list.getChildAt(0), R.id.detail_address));
    }

    @Test
    public void fieldChecksInOrderSendNothingUntilAllPass() throws Exception {
        AddressEditActivity edit = Robolectric.buildActivity(AddressEditActivity.class).setup().get();
        // Parallel arrays: a save with field i as the first field that fails should set errors[i]
        // on fields[i] only.
        int[] fields = {R.id.receiver, R.id.phone, R.id.city_region, R.id.detail_address};
        String[] errors = {"请输入收货人姓名", "手机号错误，请重新输入", "请选择省市区", "请输入详细地址"};
        // Ten digits, so the phone check fails once it is reached in round 1.
        type(edit, R.id.phone, "1391234567");
        // Round 0 finds the receiver empty, round 1 the short phone, round 2 no region and round 3
        // no detail address. After each round that field is fixed, so the next check is reached.
        for (int i = 0; i < fields.length; i++) {
            edit.findViewById(R.id.save).performClick();
            for (int j = 0; j < fields.length; j++) {
                TextView field = (TextView) edit.findViewById(fields[j]);
                assertEquals(i == j ? errors[i] : null, field.getError() == null ? null : field.getError().toString());
                // Errors are cleared after each round, so the next round only sees errors that its
                // own save set.
                field.setError(null);
            }
            if (i == 0) type(edit, R.id.receiver, "李老师");
            if (i == 1) type(edit, R.id.phone, "13912345678");
            if (i == 2) openPicker(edit, Button.class).get(0).performClick();
        }
        TestServer.waitFor(() -> true);
        // The server list is still empty, so no save request was sent while any check failed.
        assertTrue(TestServer.api().listAddress(user.user_id).execute().body().data.isEmpty());
    }

    @Test
    public void setDefaultDeleteEditFromStoredCountyAndPickForOrder() throws Exception {
        TestServer.api().newAddress(user.user_id, "甲", "13900000001", "110108", "一号").execute();
        TestServer.api().newAddress(user.user_id, "乙", "13900000002", "440305", "二号").execute();
        ActivityController<AddressActivity> addresses = Robolectric.buildActivity(AddressActivity.class,
                new Intent().putExtra("from", "order")).setup();
        final ListView list = (ListView) addresses.get().findViewById(R.id.listView1);
        TestServer.waitFor(() -> list.getChildCount() == 2);
        assertEquals("收货地址:广东省深圳市南山区 二号", text(list.getChildAt(1), R.id.detail_address));
        list.getChildAt(1).findViewById(R.id.set_to_default).performClick();
        // Setting row 1 as default is asynchronous; once it is default, row 0 must have lost the
        // flag.
        TestServer.waitFor(() -> ((Address) list.getAdapter().getItem(1)).is_default());
        assertFalse(((Address) list.getAdapter().getItem(0)).is_default());
        // Deletes row 0 (甲) after the confirm dialog, which leaves 乙 as the only address.
        list.getChildAt(0).findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        TestServer.waitFor(() -> list.getChildCount() == 1);

        list.getChildAt(0).findViewById(R.id.edit).performClick();
        final AddressEditActivity edit = Robolectric.buildActivity(AddressEditActivity.class,
                shadowOf(addresses.get()).getNextStartedActivity()).setup().get();
        assertEquals("广东省深圳市南山区", ((TextView) edit.findViewById(R.id.city_region)).getText().toString());
        // The stored region preselects the picker; each wheel opens at index 1. The dialog is then
        // dismissed without a choice.
        for (View picker : openPicker(edit, NumberPicker.class)) {
            assertEquals(1, ((NumberPicker) picker).getValue());
        }
        ShadowDialog.getLatestDialog().dismiss();
        type(edit, R.id.detail_address, "三号");
        edit.findViewById(R.id.save).performClick();
        TestServer.waitFor(edit::isFinishing);
        addresses.pause().resume();
        // Edit updates the existing address in place, so after the reload there is still one row,
        // now with the new detail.
        TestServer.waitFor(() -> "三号".equals(((Address) list.getAdapter().getItem(0)).getDetail_address()));
        assertEquals(1, list.getAdapter().getCount());

        // In order mode a row tap sets RESULT_OK with the Address as a serializable extra and
        // finishes the list.
        list.getChildAt(0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(addresses.get()).getResultCode());
        assertEquals("乙", ((Address) shadowOf(addresses.get()).getResultIntent().getSerializableExtra("address")).getReceiver());
        assertTrue(addresses.get().isFinishing());
    }

    /**
     * The step runs while the given path fails, and the wait ends only when the latest toast
     * equals the expected text.
     */
    private static void failing(String path, Runnable step, String toast) {
        ServerErrors.during(TestServer.start(), path, () -> {
            step.run();
            TestServer.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        });
    }

    @Test
    public void httpErrorsOnListDeleteDefaultAndSaveShowFailure() throws Exception {
        TestServer.api().newAddress(user.user_id, "甲", "13900000001", "110108", "一号").execute();
        // A one-element array holds the controller so that the lambda inside failing can assign
        // it.
        ActivityController<AddressActivity>[] addresses = new ActivityController[1];
        // The first load fails. Pausing and resuming after the error window loads again and shows
        // the seeded row.
        failing("address/list", () -> addresses[0] = Robolectric.buildActivity(AddressActivity.class).setup(), "查询地址信息失败, 请重试");
        addresses[0].pause().resume();
        ListView list = (ListView) addresses[0].get().findViewById(R.id.listView1);
        TestServer.waitFor(() -> list.getChildCount() == 1);
        failing("address/delete", () -> {
            list.getChildAt(0).findViewById(R.id.delete).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        }, "删除地址失败, 请重试");
        failing("address/default", () -> list.getChildAt(0).findViewById(R.id.set_to_default).performClick(), "设置默认地址失败, 请重试");
        list.getChildAt(0).findViewById(R.id.edit).performClick();
        AddressEditActivity edit = Robolectric.buildActivity(AddressEditActivity.class,
                shadowOf(addresses[0].get()).getNextStartedActivity()).setup().get();
        // A failed save keeps the edit screen open, and the server still holds exactly one
        // address.
        failing("address/save", () -> edit.findViewById(R.id.save).performClick(), "地址保存失败, 请重试");
        assertFalse(edit.isFinishing());
        assertEquals(1, TestServer.api().listAddress(user.user_id).execute().body().data.size());
    }
}
