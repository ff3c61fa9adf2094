/*
 * Tests the profile on the dashboard, editing it and changing the avatar, against the in-memory
 * HTTP backend that StayHomeTestBase starts for each test. Each test first registers a user and
 * writes it to the user file with saveUser, then launches MainActivity, which reads that file.
 * Robolectric only records the activities the app starts, so each test builds the next activity
 * from the recorded intent and passes its result back to the caller with receiveResult. Backend
 * calls go through Volley on other threads, so checks on the backend or on late screen updates
 * poll with waitFor while the main looper runs.
 */
package com.syravia.stayhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.syravia.stayhome.code.Code.BusinessObject.AppUser;
import com.syravia.stayhome.code.Code.WriteReadFile;
import com.syravia.stayhome.ui.dashboard.DashboardFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

/** Jobs 5, 6 and 7: the profile on the dashboard, editing it, changing the avatar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends StayHomeTestBase {

    /**
     * Selects the dashboard tab, then runs the main looper so the queued fragment switch is done
     * before shownFragment takes the first child fragment of the host.
     */
    private DashboardFragment openDashboard(MainActivity activity) {
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_dashboard);
        idle();
        return (DashboardFragment) shownFragment(activity);
    }

    @Test
    public void dashboardShowsSavedUserAndPlaceholderAvatar() throws Exception {
        // The base class registers gender 1, birthday 1990/3/5, two addresses and a phone number;
        // the empty second argument is the bracelet MAC, and the avatar link is sent empty.
        saveUser("Nguyen Van An", "");
        DashboardFragment dashboard = openDashboard(launchMain().get());
        assertEquals("Nguyen Van An", dashboard.FullName.getText().toString());
        // Gender 1 is shown as "Nam".
        assertEquals("Nam", dashboard.Gender.getText().toString());
        // The birthday parts 1990, 3, 5 are shown day first: "5 Tháng 3 Năm 1990".
        assertEquals("5 Tháng 3 Năm 1990", dashboard.Birthday.getText().toString());
        assertEquals("012345678", dashboard.IdentifyNumbuer.getText().toString());
        // This row shows the first address as it was registered, trailing ", " included, not the
        // second one ("2, D, E, F, ").
        assertEquals("1, A, B, C, ", dashboard.Address.getText().toString());
        assertEquals("0901234567", dashboard.PhoneNumber.getText().toString());
        assertEquals("an@example.com", dashboard.Email.getText().toString());
        // With an empty avatar link the dashboard falls back to the user2 drawable, checked by the
        // resource id it was built from.
        assertEquals(R.drawable.user2, shadowOf(dashboard.imgAvatar.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void editReachesBackendDashboardAndFile() throws Exception {
        AppUser user = saveUser("Nguyen Van An", "");
        MainActivity activity = launchMain().get();
        DashboardFragment dashboard = openDashboard(activity);
        activity.findViewById(R.id.btnEdit).performClick();
        // The edit screen is started for a result, so the intent is taken from the recorded
        // started-for-result list, not the plain one.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        EditUserActivity edit = Robolectric.buildActivity(EditUserActivity.class, started).setup().get();
        assertEquals("0901234567", edit.EditPhoneNumber.getText().toString());
        // input clicks the row, types into InputActivity, saves, and passes its result back to the
        // edit screen.
        input(edit, R.id.btnPhoneNumber, "0987654321");
        // Four values fill the four address boxes in order.
        input(edit, R.id.btnAddress2, "9", "Ward 2", "District 3", "Hanoi");
        // opened again, the editor shows the parts as they were typed
        edit.findViewById(R.id.btnAddress2).performClick();
        InputActivity again = Robolectric.buildActivity(InputActivity.class, shadowOf(edit).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("Ward 2", again.EditValueAddress2.getText().toString());
        assertEquals("Hanoi", again.EditValueAddress4.getText().toString());
        // Leaving through the toolbar arrow must finish with ResultCode 3 in the result intent;
        // MainActivity acts on that result in the next step.
        clickToolbarBack(edit);
        assertEquals(3, shadowOf(edit).getResultIntent().getIntExtra("ResultCode", 0));
        shadowOf(activity).receiveResult(started, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());

        // The update reaches the backend asynchronously, so this polls until the new phone number
        // is stored under the same user id.
        waitFor("the update on the backend", () -> "0987654321".equals(backend.users.get(user.getId()).get("phoneNumber")));
        // The parts are joined with ", " and no trailing separator, unlike the registered "2, D,
        // E, F, ".
        assertEquals("9, Ward 2, District 3, Hanoi", backend.users.get(user.getId()).get("address2"));
        // The untouched birthday is sent again as year, month and day, which the backend formats
        // as 1990-03-05T00:00:00.
        assertEquals("1990-03-05T00:00:00", backend.users.get(user.getId()).get("birthday"));
        assertEquals("0987654321", dashboard.PhoneNumber.getText().toString());
        // The saved user file is rewritten with the edited profile as well.
        assertEquals("0987654321", new Gson().fromJson(WriteReadFile.readFromFileUser(app), AppUser.class).getPhoneNumber());
    }

    @Test
    public void editsSurviveRecreationAndReturnOnSystemBack() throws Exception {
        AppUser user = saveUser("Nguyen Van An", "");
        // The intent is built the way MainActivity builds it: the user as JSON in the "USER"
        // extra.
        Intent started = new Intent(app, EditUserActivity.class).putExtra("USER", new Gson().toJson(user));
        ActivityController<EditUserActivity> controller = Robolectric.buildActivity(EditUserActivity.class, started).setup();
        input(controller.get(), R.id.btnPhoneNumber, "0987654321");
        // recreate destroys and rebuilds the activity, so the typed number must come back from
        // saved state.
        controller.recreate();
        EditUserActivity edit = controller.get();
        assertEquals("0987654321", edit.EditPhoneNumber.getText().toString());
        // The system back key must end the same way as the toolbar arrow: finishing, ResultCode 3,
        // and the edited user in "USER".
        edit.onBackPressed();
        assertTrue(edit.isFinishing());
        assertEquals(3, shadowOf(edit).getResultIntent().getIntExtra("ResultCode", 0));
        assertEquals("0987654321", new Gson().fromJson(shadowOf(edit).getResultIntent().getStringExtra("USER"), AppUser.class).getPhoneNumber());
    }

    @Test
    public void profileReadFromFileIsHandedToEdit() throws Exception {
        saveUser("Nguyen Van An", "");
        MainActivity activity = launchMain().get();
        // With the in-memory user cleared, the dashboard has to load the profile from the user
        // file, and it may show it only after the looper runs.
        activity.myUser = null;
        DashboardFragment dashboard = openDashboard(activity);
        waitFor("the profile from the file", () -> "Nguyen Van An".equals(dashboard.FullName.getText().toString()));
        activity.findViewById(R.id.btnEdit).performClick();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("Nguyen Van An", new Gson().fromJson(started.getStringExtra("USER"), AppUser.class).getFullName());
    }

    @Test
    public void pickedImageIsSavedAndShownAfterRestart() throws Exception {
        saveUser("Nguyen Van An", "");
        MainActivity activity = launchMain().get();
        DashboardFragment dashboard = openDashboard(activity);
        activity.findViewById(R.id.changeAvatar).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The avatar button starts a gallery pick for a result.
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // The gallery app hands back a content URI of an image it holds.
        Bitmap image = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // A solid magenta 40×30 image, so any pixel can be checked; (20, 15) is its centre.
        image.eraseColor(Color.MAGENTA);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // Opening this URI through the content resolver now gives the PNG bytes.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));

        // The picked image is written as profile.jpg in the app's "imageDir" directory.
        assertTrue(new File(app.getDir("imageDir", 0), "profile.jpg").length() > 0);
        assertEquals(Color.MAGENTA, ((BitmapDrawable) dashboard.imgAvatar.getDrawable()).getBitmap().getPixel(20, 15));
        activity.finish();
        // A fresh MainActivity and dashboard must load the avatar from that file, not from the
        // first activity's memory.
        DashboardFragment again = openDashboard(launchMain().get());
        assertEquals(Color.MAGENTA, ((BitmapDrawable) again.imgAvatar.getDrawable()).getBitmap().getPixel(20, 15));
    }
}
