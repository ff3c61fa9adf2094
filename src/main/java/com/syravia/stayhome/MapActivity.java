/*
 * Tries the GPS provider's last known fix first and asks for live GPS updates only when there is
 * none. The first non-null location is kept, its place text is shown and updates are removed.
 * Confirm sends the kept latitude and longitude with UserID to AppUser.AddSafeZone, and the screen
 * closes when a user comes back. Without location permission the exception text is shown where the
 * place text would be.
 */
package com.syravia.stayhome;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.syravia.stayhome.code.Code.BusinessObject.AppUser;
import com.syravia.stayhome.code.Code.ObjectInterface.AppUserListener;
import com.syravia.stayhome.code.Utils;

import java.util.ArrayList;

/**
 * Creates the safe zone of the user in "USER_ID" at the phone's current location: the last known
 * one, else the next update, shown with its place text until the user confirms.
 */
public class MapActivity extends AppCompatActivity implements LocationListener {

    public int UserID;
    public Location mLocation;
    TextView LocationText;
    LocationManager locationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        // 0 when the caller gave no "USER_ID".
        UserID = getIntent().getIntExtra("USER_ID", 0);
        LocationText = findViewById(R.id.location);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            // The last known fix can be null; onLocationChanged ignores null, leaving mLocation
            // null so live updates are requested.
            onLocationChanged(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
            // Zero time and zero distance ask for the next fix as soon as one comes;
            // onLocationChanged then stops the updates.
            if (mLocation == null)
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this, Looper.getMainLooper());
        } catch (SecurityException e) {
            LocationText.setText(e.toString());
        }

        Button btnConfirm = findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing to store until a location is known.
                if (mLocation == null)
                    return;
                AppUser.AddSafeZone(MapActivity.this, UserID, mLocation.getLatitude(), mLocation.getLongitude(), new AppUserListener() {
                    @Override
                    public void OnCompleteListener(ArrayList<AppUser> appUsers, int totalCount) {
                        if (appUsers.size() > 0) {
                            // No result is set: MainActivity reads the data of every RESULT_OK.
                            finish();
                        } else {
                            // An empty list means no zone was made; the screen stays open so the
                            // user can confirm again.
                            LoginActivity.ShowMessage(MapActivity.this, "Tạo vùng an toàn không thành công");
                        }
                    }

                    @Override
                    public void OnErrorListener(String title, String message) {
                    }
                });
            }
        });
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location == null)
            return;
        mLocation = location;
        LocationText.setText(Utils.getLocationText(this, location));
        // One fix is all this screen needs, so further updates are stopped.
        locationManager.removeUpdates(this);
    }

    @Override
    protected void onDestroy() {
        // Also covers the screen closing before any fix arrived, when updates are still requested.
        locationManager.removeUpdates(this);
        super.onDestroy();
    }
}
