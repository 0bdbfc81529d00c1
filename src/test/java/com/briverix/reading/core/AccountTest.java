/*
 * Drives the account screens against the test server, checking what the user sees and what was
 * stored. Each test signs in as a role or opens a screen, fills fields, taps buttons, then checks
 * toasts, dialogs, shared preferences or the server's recorded state. The phone tests take the
 * verification code from server.state.sms, so the code request must reach the server before a code
 * can be entered. The debug test saves a custom ice base address and checks that CommonUrl returns
 * it, then checks that flipping the ice switch brings back the built-in resource.
 */
package com.briverix.reading.core;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Switch;

import com.briverix.reading.R;
import com.briverix.reading.activity.ForgetPassWordActivity;
import com.briverix.reading.activity.debug.IndexDebugActivity;
import com.briverix.reading.activity.debug.UrlSettingDebugActivity;
import com.briverix.reading.activity.debug.commonUtil.CommonDebugUtil;
import com.briverix.reading.activity.my.ModifyPassWordActivity;
import com.briverix.reading.activity.my.ModifyPhoneActivity;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Password, bound phone, forgotten password, the debug URL screens. */
public class AccountTest extends CoreTestBase {

    @Test
    public void passwordChangeRefusesEmptyOrUnequalFieldsAndStoresTheNewOne() {
        ModifyPassWordActivity screen = startAs("teacher", ModifyPassWordActivity.class);
        // Both fields are still empty here. The toast is read at once with no waiting, so this
        // check must happen before any request is sent.
        tap(screen, R.id.modify_save_btn);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        // The two entries differ only in their last digit. This shows the screen compares the
        // fields themselves rather than only testing them for emptiness.
        setText(screen, R.id.modify_pw_edit, "654321");
        setText(screen, R.id.modify_pw2_edit, "654322");
        tap(screen, R.id.modify_save_btn);
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());

        setText(screen, R.id.modify_pw2_edit, "654321");
        tap(screen, R.id.modify_save_btn);
        // Unlike the two validation toasts, the success toast comes after the server's reply, so
        // the test waits for it.
        waitToast("修改成功");
        assertTrue(screen.isFinishing());
        // Besides finishing the screen, a successful change must write the new password into
        // shared preferences under the key "password".
        assertEquals("654321", CommonUtil.getSharedPreferences(screen).getString("password", ""));
    }

    @Test
    public void boundPhoneIsChangedWithTheTextedCode() {
        ModifyPhoneActivity screen = startAs("teacher", ModifyPhoneActivity.class);
        // The old number is filled in after the screen loads, so the test waits for the teacher's
        // number from the server's data.
        waitFor(() -> "13800000001".equals(text(screen, R.id.modify_old_phone_edit)));
        setText(screen, R.id.modify_login_phone_edit, "13900000009");
        tap(screen, R.id.modify_get_phone_code_txt);
        // The code is never shown on screen; the test waits until the server has recorded one for
        // the new number.
        waitFor(() -> server.state.sms.containsKey("13900000009"));

        // This picks a code that cannot match. If the server sent "000000", "111111" is used, and
        // otherwise "000000" is.
        setText(screen, R.id.modify_phone_code_edit, "000000".equals(server.state.sms.get("13900000009")) ? "111111" : "000000");
        tap(screen, R.id.modify_phone_txt);
        // A wrong code is rejected with the alert text "验证码错误" rather than a toast.
        waitFor(() -> "验证码错误".equals(alert(screen)));

        setText(screen, R.id.modify_phone_code_edit, server.state.sms.get("13900000009"));
        tap(screen, R.id.modify_phone_txt);
        // The success message comes in a dialog, and it is confirmed with the positive button
        // before the screen is expected to finish.
        dialogButton(waitMessage("修改成功"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
        // A fresh screen is started without a new sign-in. It must load the new number from the
        // server, proving the change was stored there.
        ModifyPhoneActivity again = start(ModifyPhoneActivity.class);
        waitFor(() -> "13900000009".equals(text(again, R.id.modify_old_phone_edit)));
    }

    @Test
    public void aPhoneChangeAnsweredAfterTheScreenWasLeftShowsNoDialog() {
        ModifyPhoneActivity screen = startAs("teacher", ModifyPhoneActivity.class);
        setText(screen, R.id.modify_login_phone_edit, "13900000009");
        tap(screen, R.id.modify_get_phone_code_txt);
        waitFor(() -> server.state.sms.containsKey("13900000009"));
        setText(screen, R.id.modify_phone_code_edit, server.state.sms.get("13900000009"));
        tap(screen, R.id.modify_phone_txt);
        screen.finish();                                     // back, before the reply
        // Waiting on person 1001's record on the server proves the request went out and was
        // applied after the screen was gone.
        waitFor(() -> "13900000009".equals(server.state.person("1001").phone));
        long replied = System.currentTimeMillis() + 500;    // the reply reaches the app meanwhile
        waitFor(() -> System.currentTimeMillis() > replied);
        // Every dialog shown during the test must be closed by now, including any shown for the
        // late reply.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void forgottenPasswordIsResetTo123456() {
        loginAs("student");
        // Person 2001 is the signed-in student. Setting a different password first makes the
        // reset's effect visible on the server.
        server.state.person("2001").password = "forgotten";
        ForgetPassWordActivity screen = start(ForgetPassWordActivity.class);
        // The login name and student name are filled in immediately from the sign-in. The phone
        // number arrives later, hence the wait on the next field.
        assertEquals("student", text(screen, R.id.reset_login_name_edit));
        assertEquals("李小明", text(screen, R.id.reset_student_name_edit));
        waitFor(() -> "13800000002".equals(text(screen, R.id.reset_login_phone_edit)));
        tap(screen, R.id.reset_get_phone_code_txt);
        waitFor(() -> server.state.sms.containsKey("13800000002"));
        setText(screen, R.id.reset_phone_code_edit, server.state.sms.get("13800000002"));
        tap(screen, R.id.reset_password_txt);
        dialogButton(waitMessage("密码已被重置为123456"), DialogInterface.BUTTON_POSITIVE);
        // The server's stored password must match what the dialog announced.
        assertEquals("123456", server.state.person("2001").password);
    }

    @Test
    public void savedDebugUrlsAreWhatTheAppUses() {
        // Debug mode is switched off first, so the master switch is known to start unchecked.
        CommonDebugUtil.setDebugOpen(false, RuntimeEnvironment.getApplication());
        IndexDebugActivity index = start(IndexDebugActivity.class);
        Switch master = index.findViewById(R.id.debug_switch);
        assertFalse(master.isChecked());
        tap(master);
        tap(index, R.id.debug_url_setting_btn);
        // The URL screen is started from the intent that the index screen itself launched.
        UrlSettingDebugActivity urls = start(UrlSettingDebugActivity.class, next(index, UrlSettingDebugActivity.class));
        // The field starts out holding the ice base address that is in use, which points at the
        // test server.
        assertEquals(server.base("ice"), text(urls, R.id.debug_ice_base_edit));
        setText(urls, R.id.debug_ice_base_edit, "http://127.0.0.1:9/ice");
        tap(urls, R.id.debug_save_btn);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Once saved, the custom address is what CommonUrl hands to the rest of the app.
        assertEquals("http://127.0.0.1:9/ice", CommonUrl.getIceBaseUrl(urls));
        tap(urls, R.id.debug_ice_switch);
        // Tapping the ice switch makes CommonUrl return the built-in ice_base_url resource instead
        // of the saved address.
        assertEquals(urls.getString(R.string.ice_base_url), CommonUrl.getIceBaseUrl(urls));
    }
}
