/*
 * Launches MainActivity under Robolectric with different saved-user and system states and checks
 * what the home tab, dialogs and snackbars show. Each test sets up its state before calling
 * launchMain: a saved user or an empty user file, posted events, disabled providers or a
 * permission rationale flag. The activity reads that state as it starts. Results are read from the
 * home fragment's views, the shadow application's started activities and registered receivers, and
 * the backend's stored events.
 */
package com.syravia.stayhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.syravia.stayhome.code.Code.WriteReadFile;
import com.syravia.stayhome.ui.home.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** Jobs 1, 14 and 15: the start, the notification list, location off and its permission. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends StayHomeTestBase {

    @Test
    public void savedUserSeesHomeWithName() throws Exception {
        saveUser("Nguyen Van An", "");
        MainActivity activity = launchMain().get();
        HomeFragment home = (HomeFragment) shownFragment(activity);
        // The name appears upper-cased after the greeting, and a user saved without a MAC is shown
        // as having no device.
        assertEquals("Hello! NGUYEN VAN AN", home.username.getText().toString());
        assertEquals("Không có thiết bị!", home.DeviceStatus.getText().toString());
        // the home view made again keeps one Wi-Fi scan receiver
        BottomNavigationView nav = activity.findViewById(R.id.nav_view);
        // Going to the dashboard and back builds the home view again; registering its Wi-Fi
        // receiver on every build without removing the old one would leave two receivers.
        nav.setSelectedItemId(R.id.navigation_dashboard);
        nav.setSelectedItemId(R.id.navigation_home);
        idle();
        assertEquals(1, shadowOf(app).getRegisteredReceivers().stream()
                .filter(r -> r.intentFilter.hasAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)).count());
    }

    @Test
    public void noSavedUserOpensLogin() throws Exception {
        MainActivity activity = launchMain().get();
        // Without a saved user the activity finishes itself and opens LoginActivity.
        assertTrue(activity.isFinishing());
        startedActivity(LoginActivity.class);
    }

    @Test
    public void emptyUserFileOpensLogin() throws Exception {
        // An empty user file is treated the same as no user.
        WriteReadFile.writeToFileUser("", app);
        MainActivity activity = launchMain().get();
        assertTrue(activity.isFinishing());
        startedActivity(LoginActivity.class);
    }

    @Test
    public void timerFillsListWithEachEventType() throws Exception {
        int userID = saveUser("Nguyen Van An", "C4:7C:8D:6A:11:22").getId();
        // Posted in the order 8, 2, 9, so the list is newest first when row 0 is type 9, row 1
        // type 2 and row 2 type 8.
        post(userID, 8);
        post(userID, 2);
        post(userID, 9);
        HomeFragment home = (HomeFragment) shownFragment(launchMain().get());
        // The list is filled from a timer after launch, so the adapter stays null until the first
        // answer.
        waitFor("the list", () -> home.listView.getAdapter() != null);
        assertEquals(View.GONE, home.noNotificaion.getVisibility());
        ListAdapter adapter = home.listView.getAdapter();
        assertEquals(3, adapter.getCount());
        View newest = adapter.getView(0, null, home.listView);
        assertEquals("Kết nối vòng tay", ((TextView) newest.findViewById(R.id.title)).getText().toString());
        // Each type gets its own title, icon and background: types 9 and 8 use the green
        // background and type 2 uses the red one.
        assertEquals(R.drawable.ic_conncet_24dp, shadowOf(((ImageView) newest.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.bacgroud_green, shadowOf(newest.findViewById(R.id.backgroudicon).getBackground()).getCreatedFromResId());
        View older = adapter.getView(1, null, home.listView);
        assertEquals("Ra khỏi vùng", ((TextView) older.findViewById(R.id.title)).getText().toString());
        assertEquals(R.drawable.bacgroud_red, shadowOf(older.findViewById(R.id.backgroudicon).getBackground()).getCreatedFromResId());
        View wearing = adapter.getView(2, older, home.listView); // the row view is recycled
        assertEquals("Mang vòng tay", ((TextView) wearing.findViewById(R.id.title)).getText().toString());
        assertEquals(R.drawable.bacgroud_green, shadowOf(wearing.findViewById(R.id.backgroudicon).getBackground()).getCreatedFromResId());
        // the backend's UTC time, 7 hours on
        String utc = (String) backend.events.get(backend.events.size() - 1).get("timeStamp");
        Calendar shown = Calendar.getInstance();
        // The pattern has no zone, so parsing and formatting both use the JVM default zone and the
        // 7-hour shift holds in any zone; for example a stamp of 23:30:00 is shown as 06:30:00 on
        // the following day.
        shown.setTime(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(utc));
        shown.add(Calendar.HOUR, 7);
        assertEquals(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(shown.getTime()),
                ((TextView) newest.findViewById(R.id.time)).getText().toString());
    }

    @Test
    public void noEventsKeepsNoNotificationText() throws Exception {
        saveUser("Nguyen Van An", "C4:7C:8D:6A:11:22");
        MainActivity activity = launchMain().get();
        HomeFragment home = (HomeFragment) shownFragment(activity);
        long until = System.currentTimeMillis() + 1500; // the timer's first run is after 1 s
        // Both runs the main looper and lets real time pass, because the timer needs wall-clock
        // time and its work is delivered on the main thread.
        while (System.currentTimeMillis() < until) {
            idle();
            Thread.sleep(20);
        }
        // Waits until the list request has answered, so the checks below see the result of an
        // empty answer rather than a request still in flight.
        waitFor("the list request to be answered", () -> !activity.isLoadingTop20);
        assertEquals(View.VISIBLE, home.noNotificaion.getVisibility());
        assertNull(home.listView.getAdapter());
    }

    @Test
    public void bothProvidersOffAsksForLocationSettings() throws Exception {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With GPS and network both off the activity asks for location to be turned on, and the
        // dialog's positive button opens the location source settings.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        saveUser("Nguyen Van An", "");
        launchMain();
        assertEquals("Vui lòng bật định vị của bạn", dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void permissionRationaleAndDeniedSnackbars() throws Exception {
        // With the rationale flag set, launch shows the rationale snackbar instead of going
        // straight to the permission request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        saveUser("Nguyen Van An", "");
        MainActivity activity = launchMain().get();
        idle();
        View root = activity.getWindow().getDecorView();
        assertTrue(texts(root).contains(app.getString(R.string.permission_rationale)));

        // A denied location result is delivered directly, as the system would; it shows the
        // explanation snackbar, whose Settings action opens this app's details page.
        activity.onRequestPermissionsResult(34, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertTrue(texts(root).contains(app.getString(R.string.permission_denied_explanation)));
        findButton(root, app.getString(R.string.settings)).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.syravia.stayhome", settings.getDataString());
    }

    /**
     * Depth-first search for a Button with exactly this text; it returns the first match in child
     * order, or null, and a view that is neither a button nor a group ends its branch.
     */
    private static View findButton(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }
}
