/*
 * Drives the foreground location service through Robolectric shadows: the home tab's button starts
 * and stops updates, a simulated GPS feeds positions, and the backend's notifications are counted
 * by type. Gps.at advances the main looper before each fix so the service's periodic request is
 * due, then delivers the location and idles. launchWithUpdates grants fine location, launches
 * MainActivity and confirms the start dialog, so tests that need a running service save a user and
 * then call it. The restart test destroys the service, follows the broadcast to RestartService and
 * builds a new service from the intent that results.
 */
package com.syravia.stayhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.syravia.stayhome.code.Code.BusinessObject.AppUser;
import com.syravia.stayhome.code.Code.ObjectInterface.AppUserListener;
import com.syravia.stayhome.code.Utils;
import com.syravia.stayhome.service.RestartService;
import com.syravia.stayhome.service.Updatesforegroundservice;
import com.syravia.stayhome.ui.home.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

/** Jobs 10, 11 and 12: location updates on and off, monitoring, restart. */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest extends StayHomeTestBase {
    /**
     * Bracelet address saved with the user, then matched against scan filters and the restart
     * broadcast's extras.
     */
    private static final String MAC = "C4:7C:8D:6A:11:22";

    /** The GPS, as the host feeds it. */
    private class Gps {
        /**
         * Same system service the app registers with, so simulated fixes and listener counts are
         * seen by both.
         */
        final LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

        void at(double lat, double lng) {
            // the service asks for an update every 10 s
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(lat);
            location.setLongitude(lng);
            // Accuracy and both timestamps are set to now, so the fix is current on the wall clock
            // and on the elapsed-realtime clock that idleFor has just moved forward.
            location.setAccuracy(5);
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(manager).simulateLocation(location);
            // Runs what the fix posted to the main looper, such as view updates, before the test
            // reads anything.
            idle();
        }
    }

    /** The home tab's location button, confirmed. */
    private HomeFragment toggleUpdates(MainActivity activity) {
        // The fab only opens a dialog and its positive button confirms, so one call toggles
        // updates: a second call stops what the first started.
        HomeFragment home = (HomeFragment) shownFragment(activity);
        home.fab.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return home;
    }

    /** A saved user with the bracelet, and location updates started from the home tab. */
    private MainActivity launchWithUpdates() throws Exception {
        // Granted before launch so the activity need not ask for the permission and the service
        // can register for GPS.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = launchMain().get();
        toggleUpdates(activity);
        return activity;
    }

    private long posted(int type) {
        // Posts arrive from request threads while the test reads, so the stream runs while holding
        // the backend's monitor.
        synchronized (backend) {
            return backend.notifications.stream().filter(n -> n.get("notificationTypeID").equals(type)).count();
        }
    }

    @Test
    public void buttonStartsAndStopsUpdatesAndForeground() throws Exception {
        saveUser("Nguyen Van An", MAC);
        MainActivity activity = launchWithUpdates();
        Updatesforegroundservice service = serviceController.get();
        HomeFragment home = (HomeFragment) shownFragment(activity);
        // Started state: the preference flag is on, exactly one GPS listener is registered, the
        // service shows its foreground notification, and the home status text changes.
        assertTrue(Utils.requestingLocationUpdates(app));
        assertEquals(1, shadowOf(new Gps().manager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        assertEquals(app.getString(R.string.title_Notify),
                shadowOf(service).getLastForegroundNotification().extras.getString("android.title"));
        assertEquals("Đang cập nhật vị trí", home.StatusLocation.getText().toString());

        toggleUpdates(activity);
        // The second toggle reverses each of these: flag off, no listener, foreground stopped and
        // the status text changed back.
        assertFalse(Utils.requestingLocationUpdates(app));
        assertTrue(shadowOf(new Gps().manager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertEquals("Không cập nhật vị trí", home.StatusLocation.getText().toString());

        // pressed while the service is not bound yet, the button still asks
        activity.mService = null;
        home.fab.performClick();
        assertEquals("Bạn muốn bắt đầu cập nhật vị trí", dialogMessage());
    }

    @Test
    public void leavingAndEnteringZoneAndLosingBraceletArePosted() throws Exception {
        AppUser user = saveUser("Nguyen Van An", MAC);
        boolean[] zoned = {false};
        // The zone is stored on the backend before launch so the service has it to compare each
        // fix against.
        AppUser.AddSafeZone(app, user.getId(), 10.7769, 106.7009, new AppUserListener() {
            @Override
            public void OnCompleteListener(ArrayList<AppUser> lsAppUser, int Action) {
                zoned[0] = true;
            }

            @Override
            public void OnErrorListener(String Action, String ErrorDescription) {
            }
        });
        waitFor("the safe zone", () -> zoned[0]);
        MainActivity activity = launchWithUpdates();
        HomeFragment home = (HomeFragment) shownFragment(activity);
        Gps gps = new Gps();

        gps.at(10.7900, 106.7009); // about 1.5 km north of the zone
        // Leaving the zone posts exactly one type 2 notification carrying this user and the fix's
        // coordinates.
        waitFor("the type 2 post", () -> posted(2) == 1);
        Map<String, Object> out = backend.notifications.stream().filter(n -> n.get("notificationTypeID").equals(2)).findFirst().get();
        assertEquals(user.getId(), out.get("userID"));
        assertEquals(10.79, (Double) out.get("lat"), 1e-9);
        assertEquals(106.7009, (Double) out.get("lng"), 1e-9);
        // This point is about 16 m from the zone centre (0.0001 degrees, about 11 m, on each
        // axis), so it counts as back inside and posts type 4; type 3 has not fired yet because
        // the missing-bracelet count is still below its limit.
        gps.at(10.7770, 106.7010);
        waitFor("the type 4 post", () -> posted(4) == 1);
        assertEquals(0, posted(3));
        assertEquals("Vòng tay đang kết nối!", home.DeviceStatus.getText().toString());

        // The third update without the bracelet reaches COUNT_OUT_BLUETOOTH_MAX.
        gps.at(10.7770, 106.7010);
        waitFor("the type 3 post", () -> posted(3) == 1);
        assertEquals("Mất kết nối vòng tay!", home.DeviceStatus.getText().toString());

        // An advertisement from the paired MAC resets the missing count to zero, and the next fix
        // posts type 9; types 2 and 4 stay at one each, so later fixes inside the zone post
        // neither again.
        advertise(MAC, 200);
        gps.at(10.7770, 106.7010);
        waitFor("the type 9 post", () -> posted(9) == 1);
        assertEquals(0, serviceController.get().COUNT_OUT_BLUETOOTH);
        assertEquals("Vòng tay đang kết nối!", home.DeviceStatus.getText().toString());
        assertEquals(1, posted(2));
        assertEquals(1, posted(4));
    }

    @Test
    public void destroyedServiceIsRestartedWithItsTag() throws Exception {
        saveUser("Nguyen Van An", MAC);
        launchWithUpdates();
        // Destroying the service must broadcast to RestartService with the tag's MAC and id and
        // must also leave no active scan filtered on that MAC.
        serviceController.destroy();
        Intent broadcast = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> i.getComponent() != null && i.getComponent().getClassName().equals(RestartService.class.getName()))
                .findFirst().get();
        assertEquals(MAC, broadcast.getStringExtra("MAC_ADDRESS_TAG"));
        assertEquals(52, broadcast.getIntExtra("TAG_ID", 0));
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getActiveScans().stream()
                .noneMatch(scan -> scan.scanFilters().stream().anyMatch(f -> MAC.equals(f.getDeviceAddress()))));

        idle(); // Android hands the broadcast to the manifest's RestartService
        Intent start = null;
        // Drains every recorded service start and keeps the last one marked reset, since other
        // starts may be queued ahead of it.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; )
            if (next.getBooleanExtra("reset", false)) start = next;
        assertNotNull(start);
        // Robolectric only records service starts, so the new service is built from that intent;
        // after onStartCommand it must scan for the same MAC, hold one GPS listener and be in the
        // foreground again.
        ServiceController<Updatesforegroundservice> restarted = Robolectric.buildService(Updatesforegroundservice.class, start).create().startCommand(0, 1);
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getActiveScans().stream()
                .anyMatch(scan -> scan.scanFilters().stream().anyMatch(f -> MAC.equals(f.getDeviceAddress()))));
        assertEquals(1, shadowOf(new Gps().manager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        assertNotNull(shadowOf(restarted.get()).getLastForegroundNotification());
        assertTrue(Utils.requestingLocationUpdates(app));
    }
}
