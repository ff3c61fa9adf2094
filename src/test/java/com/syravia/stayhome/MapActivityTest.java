/*
 * Follows one safe-zone flow from start to end: a saved user, a last known GPS fix and a stubbed
 * geocoder address, then the home tab's second button, its confirm dialog and a MapActivity
 * started for a result. MainActivity records that start, and the test replays the recorded intent
 * into a MapActivity it builds itself. Pressing that activity's confirm button stores the zone.
 * The test then reads the zone back through Utils.SelectSafeZoneByUserID and checks the backend
 * for the matching event.
 */
package com.syravia.stayhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.syravia.stayhome.code.Code.BusinessObject.AppUser;
import com.syravia.stayhome.code.Code.BusinessObject.SafeZone;
import com.syravia.stayhome.code.Code.ObjectInterface.SafeZoneListener;
import com.syravia.stayhome.code.Utils;
import com.syravia.stayhome.ui.home.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Job 13: a safe zone at the current location. */
@RunWith(RobolectricTestRunner.class)
public class MapActivityTest extends StayHomeTestBase {

    @Test
    public void confirmedLocationBecomesTheSafeZone() throws Exception {
        AppUser user = saveUser("Nguyen Van An", "");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(10.7769);
        here.setLongitude(106.7009);
        // The map screen can take this last known fix as the current location without waiting for
        // an update.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, "1 Le Loi, Quan 1");
        // Utils.geocoder is replaced by a Geocoder whose shadow is stubbed, so every fromLocation
        // lookup the app makes returns this one address.
        Utils.geocoder = new Geocoder(app);
        shadowOf(Utils.geocoder).setFromLocation(Collections.singletonList(address));

        MainActivity activity = launchMain().get();
        ((HomeFragment) shownFragment(activity)).fab2.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Robolectric records the activity start without running it, so MapActivity is built from
        // the recorded intent, which must carry the user's id.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(user.getId(), started.getIntExtra("USER_ID", 0));
        MapActivity map = Robolectric.buildActivity(MapActivity.class, started).setup().get();
        // The location text joins the address line and the coordinates with '::'.
        assertEquals("1 Le Loi, Quan 1::(10.7769, 106.7009)", ((TextView) map.findViewById(R.id.location)).getText().toString());
        map.findViewById(R.id.btnConfirm).performClick();
        // The screen finishing is taken as the sign that the zone request has completed.
        waitFor("the safe zone to be stored", map::isFinishing);

        List<SafeZone> zones = new ArrayList<>();
        // The listener only collects results; on an error the list stays empty and the wait below
        // never sees a zone.
        Utils.SelectSafeZoneByUserID(app, user.getId(), new SafeZoneListener() {
            @Override
            public void OnCompleteListener(ArrayList<SafeZone> lsSafeZone, int Action) {
                zones.addAll(lsSafeZone);
            }

            @Override
            public void OnErrorListener(String Action, String ErrorDescription) {
            }
        });
        waitFor("the safe zone", () -> !zones.isEmpty());
        assertEquals(10.7769, zones.get(0).getLat(), 1e-9);
        assertEquals(106.7009, zones.get(0).getLng(), 1e-9);
        // Storing the zone must also record a type 7 event for this user.
        assertTrue(backend.events.stream().anyMatch(e -> e.get("eventTypeID").equals(7) && e.get("userID").equals(user.getId())));
    }
}
