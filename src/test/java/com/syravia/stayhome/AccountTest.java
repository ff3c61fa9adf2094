/*
 * Robolectric tests that drive the account screens by clicking their views. Each then checks the
 * saved user file, the fake backend's stored record and the next started activity. registerUser,
 * saveUser, startedActivity, dialogMessage, input, launchMain, waitFor, idle, app and backend are
 * inherited from StayHomeTestBase.
 */
package com.syravia.stayhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.syravia.stayhome.code.Code.BusinessObject.AppUser;
import com.syravia.stayhome.code.Code.WriteReadFile;
import com.syravia.stayhome.ui.home.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** Jobs 2, 3 and 4: log in, register, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends StayHomeTestBase {

    /**
     * Builds a fresh LoginActivity through setup, types both values and clicks login. It returns
     * the activity so a test can check whether it finished.
     */
    private LoginActivity login(String identifyNumber, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.identifyNumbuer)).setText(identifyNumber);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    @Test
    public void goodLoginSavesUserAndLandsOnHome() throws Exception {
        // The user must exist on the backend before logging in.
        registerUser("Tran Thi Binh", "111222333", "pw1", "");
        LoginActivity login = login("111222333", "pw1");
        startedActivity(MainActivity.class);
        assertTrue(login.isFinishing());
        assertEquals("111222333", new Gson().fromJson(WriteReadFile.readFromFileUser(app), AppUser.class).getIdentifyNumbuer());
        HomeFragment home = (HomeFragment) shownFragment(launchMain().get());
        // The home screen shows the full name in capitals after "Hello! ", as "Tran Thi Binh"
        // becomes "TRAN THI BINH".
        assertEquals("Hello! TRAN THI BINH", home.username.getText().toString());
    }

    @Test
    public void wrongPasswordShowsMessageAndSavesNothing() throws Exception {
        registerUser("Tran Thi Binh", "111222333", "pw1", "");
        LoginActivity login = login("111222333", "wrong");
        // The login callback does not arrive at once, so the test waits for the dialog before
        // reading it.
        waitFor("the message", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Sai số chứng minh nhân dân hoặc mật khẩu", dialogMessage());
        // No file was ever written, so reading gives null rather than "".
        assertNull(WriteReadFile.readFromFileUser(app));
        assertNull(shadowOf(app).getNextStartedActivity());
        // A failed login leaves the screen open.
        assertTrue(!login.isFinishing());
    }

    @Test
    public void registerThroughEveryScreenStoresAndSavesUser() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnRegister).performClick();
        // RegisterActivity is built from the intent login actually started.
        ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        RegisterActivity register = controller.get();

        input(register, R.id.btnEditName, "Le Van Cuong");
        register.findViewById(R.id.btnRegiter).performClick();
        // A name alone is not enough; gender is the next field asked for.
        assertEquals("Vui lòng nhập giới tính", dialogMessage());

        register.findViewById(R.id.editgender).performClick();
        // Item 1 of the gender list, which the backend stores as gender 2.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        register.findViewById(R.id.editbirthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so 11 is December: it shows as "Tháng 12" and is stored
        // as 1985-12-24.
        picker.updateDate(1985, 11, 24);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        input(register, R.id.btnEditIdentifyNumbuer, "079085000123");
        input(register, R.id.btnAddress1, "12", "Ben Nghe", "Quan 1", "HCM");
        input(register, R.id.btnPhoneNumber, "0912345678");
        // Rebuilds the activity, so the assertions that follow check what survives a configuration
        // change.
        controller.recreate(); // the entries survive a rotation
        register = controller.get();
        assertEquals("24 Tháng 12 Năm 1985", register.EditBirthday.getText().toString());
        assertEquals("12, Ben Nghe, Quan 1, HCM", register.EditAddress.getText().toString());

        register.findViewById(R.id.btnRegiter).performClick();
        Intent next = shadowOf(register).getNextStartedActivity();
        CreatePassWordActivity create = Robolectric.buildActivity(CreatePassWordActivity.class, next).setup().get();
        // Clicking with both fields empty checks the empty-password message first.
        create.findViewById(R.id.btnCreate).performClick();
        assertEquals("Vui lòng nhập mật khẩu", dialogMessage());
        create.EditPassWord.setText("abc123");
        create.EditPassWord2.setText("abc124");
        create.findViewById(R.id.btnCreate).performClick();
        assertEquals("Mật khẩu nhập lại không khớp", dialogMessage());
        create.EditPassWord2.setText("abc123");
        create.findViewById(R.id.btnCreate).performClick();

        Intent main = startedActivity(MainActivity.class);
        // New task plus clear task, set by CreatePassWordActivity once the user is stored.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
        // Only one user is registered in this test, so the first stored record is that user.
        Map<String, Object> stored = backend.users.values().iterator().next();
        assertEquals("LE VAN CUONG", stored.get("fullName"));
        // The birthday is stored at midnight of the picked day.
        assertEquals("1985-12-24T00:00:00", stored.get("birthday"));
        assertEquals(2, stored.get("gender"));
        // The password is stored exactly as typed.
        assertEquals("abc123", stored.get("passWord"));
        assertEquals("079085000123", new Gson().fromJson(WriteReadFile.readFromFileUser(app), AppUser.class).getIdentifyNumbuer());
    }

    @Test
    public void logOutEmptiesFileAndOpensLogin() throws Exception {
        saveUser("Nguyen Van An", "");
        MainActivity activity = launchMain().get();
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_dashboard);
        idle();
        activity.findViewById(R.id.btnLogOut).performClick();
        Intent next = startedActivity(LoginActivity.class);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        // Log-out writes "" instead of deleting the file, so reading gives "" and not null.
        assertEquals("", WriteReadFile.readFromFileUser(app));
        // MainActivity with an empty user file finishes at once and opens login again.
        assertTrue(launchMain().get().isFinishing());
        startedActivity(LoginActivity.class);
    }
}
