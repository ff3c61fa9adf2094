/*
 * Runs as a service that is both started and bound. An activity binds through LocalBinder, calls
 * SetTag and requestLocationUpdates, and can raise it to the foreground with an ongoing
 * notification. Each GPS update is compared with the user's first safe zone. It is also checked
 * against whether the BLE scan, filtered to the bracelet's MAC address, saw the bracelet since the
 * previous update. The flags and counter that carry these results from one update to the next are
 * fields. When it is destroyed while updates are still requested, it hands the tag's id and
 * address to RestartService.
 */
package com.syravia.stayhome.service;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.syravia.stayhome.R;
import com.syravia.stayhome.code.Code.BusinessObject.AppUser;
import com.syravia.stayhome.code.Code.BusinessObject.NotificationPost;
import com.syravia.stayhome.code.Code.BusinessObject.SafeZone;
import com.syravia.stayhome.code.Code.BusinessObject.TagBLE;
import com.syravia.stayhome.code.Code.ObjectInterface.NotificationListener;
import com.syravia.stayhome.code.Code.ObjectInterface.SafeZoneListener;
import com.syravia.stayhome.code.Code.WriteReadFile;
import com.syravia.stayhome.code.Utils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Takes location updates from the framework's LocationManager while they are requested and
 * watches the user: on each update it posts a notification when the phone leaves (type 2) or
 * enters (type 4) the safe zone, when the bracelet has been unseen for COUNT_OUT_BLUETOOTH_MAX
 * updates (type 3) and when it is seen again (type 9), then broadcasts the bracelet status.
 */
public class Updatesforegroundservice extends Service implements LocationListener {
    private static final String PACKAGE_NAME = "com.syravia.stayhome.service";
    /**
     * Action of the local broadcast sent at the end of every location update.
     */
    private static final String ACTION_BROADCAST = PACKAGE_NAME + ".Updatesforegroundservice.broadcast";
    /**
     * The value sent under this key is a boolean: true while the bracelet counts as in range.
     */
    private static final String EXTRA_LOCATION = PACKAGE_NAME + ".Updatesforegroundservice.location";
    private static final String CHANNEL_ID = "channel_location";
    /**
     * The same id is used for startForeground and notify, so each update replaces the foreground
     * notification instead of adding one.
     */
    private static final int NOTIFICATION_ID = 12345678;
    /**
     * Minimum time between GPS updates. Since the bracelet counter counts updates, 3 missed
     * updates means the bracelet went unseen for at least about 30 seconds.
     */
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
    // A location farther than this from the safe zone's centre is out of the zone.
    private static final float SAFE_ZONE_RADIUS_METERS = 100;

    /**
     * Location updates in a row with no sighting of the bracelet; set back to 0 by the first
     * sighting.
     */
    public int COUNT_OUT_BLUETOOTH = 0;
    public int COUNT_OUT_BLUETOOTH_MAX = 3;

    private final IBinder mBinder = new LocalBinder();
    private LocationManager mLocationManager;
    private NotificationManager mNotificationManager;
    private BluetoothLeScanner mBluetoothLeScanner;
    private Location mLocation;
    private TagBLE mTag;
    private AppUser mUser;
    /**
     * Set by the scan callback and cleared after each location update, so it means "seen since the
     * previous update".
     */
    private boolean isTagSeen = false;
    /**
     * Last reported zone state. It starts false, so a first fix outside posts type 2 and a first
     * fix inside posts nothing.
     */
    private boolean isOutSafeZone = false;

    public class LocalBinder extends Binder {
        public Updatesforegroundservice getService() {
            return Updatesforegroundservice.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26; older versions build the notification
        // without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    /**
     * RestartService starts the service with "reset": the tag comes back from its extras, the user
     * from the saved file, and the updates resume.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A plain start, as from requestLocationUpdates, or the null intent of a sticky restart,
        // changes nothing here.
        if (intent != null && intent.getBooleanExtra("reset", false)) {
            // Only the id and the MAC address come back from the extras; the other tag fields are
            // blank or zero.
            TagBLE tag = new TagBLE(intent.getIntExtra("TAG_ID", 0), intent.getStringExtra("MAC_ADDRESS_TAG"), "", "", 0, null);
            String user = WriteReadFile.readFromFileUser(this);
            // A missing file gives null and an empty file (logged out) is turned into null, so
            // updates then run with no zone or bracelet checks.
            SetTag(tag, TextUtils.isEmpty(user) ? null : new Gson().fromJson(user, AppUser.class));
            requestLocationUpdates();
            StartForeground();
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Destroyed while updates are requested, the service asks RestartService to start it again.
     */
    @Override
    public void onDestroy() {
        // Updates and the scan are stopped first, so no callback reaches a destroyed service.
        mLocationManager.removeUpdates(this);
        if (mBluetoothLeScanner != null)
            mBluetoothLeScanner.stopScan(mScanCallback);
        // removeLocationUpdates clears this flag before stopSelf, so a deliberate stop does not
        // ask for a restart.
        if (Utils.requestingLocationUpdates(this) && mTag != null) {
            Intent broadcastIntent = new Intent(this, RestartService.class);
            broadcastIntent.putExtra("TAG_ID", mTag.getId());
            broadcastIntent.putExtra("MAC_ADDRESS_TAG", mTag.getMacAddress());
            sendBroadcast(broadcastIntent);
        }
        super.onDestroy();
    }

    /**
     * Sets the watched bracelet and user, and scans for the bracelet's MAC address.
     */
    public void SetTag(TagBLE tag, AppUser user) {
        mTag = tag;
        mUser = user;
        if (mBluetoothLeScanner == null)
            mBluetoothLeScanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        // getBluetoothLeScanner gives null while Bluetooth is off. Then the tag and user are kept
        // but no scan runs, isTagSeen stays false and the counter climbs.
        if (mBluetoothLeScanner == null)
            return;
        // Any earlier scan is stopped first, so only one scan uses this callback at a time.
        mBluetoothLeScanner.stopScan(mScanCallback);
        if (tag != null) {
            ScanFilter filter = new ScanFilter.Builder().setDeviceAddress(tag.getMacAddress()).build();
            mBluetoothLeScanner.startScan(Collections.singletonList(filter), new ScanSettings.Builder().build(), mScanCallback);
        }
    }

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // The filter already limits results to this address; the check also ignores results
            // for a tag that SetTag has since replaced.
            if (mTag != null && result.getDevice().getAddress().equals(mTag.getMacAddress()))
                isTagSeen = true;
        }
    };

    /**
     * The service is started as well as bound, so it goes on after the activity unbinds; a
     * missing location permission stores false.
     */
    public void requestLocationUpdates() {
        // The flag is stored as true before asking, and set back to false if the request is
        // refused.
        Utils.setRequestingLocationUpdates(this, true);
        startService(new Intent(getApplicationContext(), Updatesforegroundservice.class));
        try {
            // Updates come on the main looper, so onLocationChanged and the state it changes all
            // run on the main thread.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    UPDATE_INTERVAL_IN_MILLISECONDS, 0, this, Looper.getMainLooper());
        } catch (SecurityException unlikely) {
            Utils.setRequestingLocationUpdates(this, false);
        }
    }

    public void removeLocationUpdates() {
        mLocationManager.removeUpdates(this);
        Utils.setRequestingLocationUpdates(this, false);
        // Ends the started state, so the service is destroyed once no activity is bound.
        stopSelf();
    }

    public void StartForeground() {
        startForeground(NOTIFICATION_ID, getNotification());
    }

    public void StopForeground() {
        // true also removes the ongoing notification.
        stopForeground(true);
    }

    private android.app.Notification getNotification() {
        // mLocation is null until the first update, so the text is built from a null location at
        // first.
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(Utils.getLocationTitle(this))
                .setContentText(Utils.getLocationText(this, mLocation))
                .setOngoing(true)
                .setSmallIcon(R.drawable.ic_notifications_active_black_24dp)
                .build();
    }

    /**
     * True when this service is among ActivityManager's running services, in the foreground.
     */
    public boolean serviceIsRunningInForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Matches by class name and needs the foreground flag; a service that is only started
            // or bound gives false.
            if (getClass().getName().equals(service.service.getClassName()) && service.foreground) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Kept for the notification text.
        mLocation = location;
        if (mUser != null) {
            // The safe-zone lookup answers through a callback, and the bracelet check below does
            // not wait for it; both use this update's location.
            Utils.SelectSafeZoneByUserID(this, mUser.getId(), new SafeZoneListener() {
                @Override
                public void OnCompleteListener(ArrayList<SafeZone> safeZones, int Action) {
                    if (safeZones.size() == 0)
                        return;
                    float[] distance = new float[1];
                    // Example: a fix 150 m from the zone's centre gives 150 > 100, so isOut is
                    // true; if the phone was inside before, type 2 is posted and the flag flips.
                    Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                            safeZones.get(0).getLat(), safeZones.get(0).getLng(), distance);
                    boolean isOut = distance[0] > SAFE_ZONE_RADIUS_METERS;
                    // A post happens only when the state changes, not on every update outside.
                    if (isOut != isOutSafeZone) {
                        isOutSafeZone = isOut;
                        Post(isOut ? 2 : 4, location);
                    }
                }

                @Override
                public void OnErrorListener(String Action, String ErrorDescription) {
                }
            });
            if (mTag != null) {
                // Trace with MAX 3: three updates without a sighting take the counter to 1, 2 and
                // then 3, which equals MAX and posts type 3 once. A fourth makes 4 and posts
                // nothing, since the test is for equality. The next sighting finds 4 >= 3, posts
                // type 9 and resets to 0. A sighting after only two misses resets the counter and
                // posts nothing.
                if (isTagSeen) {
                    if (COUNT_OUT_BLUETOOTH >= COUNT_OUT_BLUETOOTH_MAX)
                        Post(9, location);
                    COUNT_OUT_BLUETOOTH = 0;
                } else if (++COUNT_OUT_BLUETOOTH == COUNT_OUT_BLUETOOTH_MAX) {
                    Post(3, location);
                }
                // Cleared so the next update needs a fresh scan result.
                isTagSeen = false;
            }
        }
        Intent intent = new Intent(ACTION_BROADCAST);
        intent.putExtra("package", PACKAGE_NAME);
        // Counter values 0, 1 and 2 send true, and 3 or more send false. With no user the counter
        // never moves, so the value stays as it was.
        intent.putExtra(EXTRA_LOCATION, COUNT_OUT_BLUETOOTH < COUNT_OUT_BLUETOOTH_MAX);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        // The notification is refreshed only while the service is in the foreground.
        if (serviceIsRunningInForeground(this))
            mNotificationManager.notify(NOTIFICATION_ID, getNotification());
    }

    /**
     * Posts the notification with the place text of the location, looked up only when posting.
     */
    private void Post(int notificationTypeID, Location location) {
        // The address lookup happens only when a notification is actually posted.
        String message = Utils.getLocationTextNotify(location, this, Utils.geocoder);
        BatteryManager batteryManager = (BatteryManager) getSystemService(BATTERY_SERVICE);
        // Post is reached only after onLocationChanged has found mUser non-null. The phone's
        // battery is sent as a percentage, and the tag battery as 0 when there is no tag.
        Utils.Insert(this, message, notificationTypeID, mUser.getId(), location.getLatitude(), location.getLongitude(), 0,
                batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY),
                mTag == null ? 0 : mTag.getBattery(), new NotificationListener() {
                    @Override
                    public void OnCompleteListener(ArrayList<NotificationPost> lstNoti, int Action) {
                    }

                    @Override
                    public void OnErrorListener(String Action, String ErrorDescription) {
                    }
                });
    }
}
