/*
 * Main screen of the app. It loads the saved user at start, hosts the bottom-navigation fragments
 * and binds to the foreground location service. It also runs a filtered Bluetooth LE scan that
 * tracks nearby tags, reads the battery of the user's tag and completes the add-device flow. Work
 * is paired across the lifecycle: onStart binds the service and starts scanning, and onStop stops
 * scanning and unbinds; onResume starts the notification timer and the location receiver, and
 * onPause stops both. myUser, myTag and mService are shared state that the scan callback, the
 * service connection and the activity-result handlers read and replace. Fragment updates go
 * through the nav host's child fragment manager and are skipped when the fragment found is of
 * another type.
 */
package com.syravia.stayhome;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.syravia.stayhome.code.Code.BusinessObject.AppUser;
import com.syravia.stayhome.code.Code.BusinessObject.Event;
import com.syravia.stayhome.code.Code.BusinessObject.TagBLE;
import com.syravia.stayhome.code.Code.ObjectInterface.AppUserListener;
import com.syravia.stayhome.code.Code.ObjectInterface.EventListener;
import com.syravia.stayhome.code.Code.ObjectInterface.TagBLEListener;
import com.syravia.stayhome.code.Code.WriteReadFile;
import com.syravia.stayhome.code.Utils;
import com.syravia.stayhome.object.Device;
import com.syravia.stayhome.service.Updatesforegroundservice;
import com.syravia.stayhome.service.locationReceiver;
import com.syravia.stayhome.ui.adapter.NotificationAdapter;
import com.syravia.stayhome.ui.dashboard.DashboardFragment;
import com.syravia.stayhome.ui.home.HomeFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Listens to the default shared preferences from onStart (or RebindService) until onStop, so a
 * change to the location-updates flag refreshes the home screen buttons.
 */
public class MainActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    BottomNavigationView navView;
    AppBarConfiguration appBarConfiguration;
    NavController navController;
    /**
     * Holds this same instance, which the anonymous callbacks use to reach the activity.
     */
    public MainActivity activity;
    /**
     * SCAN_REQUEST_CODE, GALLERY_REQUEST_CODE and EDIT_USER are matched in onActivityResult
     * against the "ResultCode" extra of the returned intent, not against the request code.
     */
    public static final int SCAN_REQUEST_CODE = 1;
    public final int GALLERY_REQUEST_CODE = 2;
    public final int EDIT_USER = 3;
    public final int REQUEST_SCAN_DEVICE = SCAN_REQUEST_CODE;
    public final int REQUEST_SELECT_IMAGE_IN_ALBUM = GALLERY_REQUEST_CODE;
    public String USER_NAME = "";
    /**
     * Id set on every TagBLE that this activity builds for the user's tag.
     */
    public int TAG_ID = 52;
    public TagBLE myTag;
    public AppUser myUser;
    private locationReceiver myReceiver;
    /**
     * Devices seen by the scan, one entry per Bluetooth address, each replaced by its latest scan
     * result.
     */
    private List<Device> devices = new ArrayList<>();
    /**
     * Static, so all instances share one notification timer. stoptimertask cancels it and sets it
     * to null, because a cancelled Timer cannot schedule again; startTimer then makes a new one.
     */
    private static Timer timer;
    /**
     * False once the service's COUNT_OUT_BLUETOOTH has reached COUNT_OUT_BLUETOOTH_MAX. It is
     * recomputed in onResume, on service connection and after the user is loaded, and AddNewDevice
     * sets it to true.
     */
    public boolean isDeviceActice = true;
    /**
     * Mirrors the last state passed to setButtonsState.
     */
    public boolean isRuningServiec = true;
    private TimerTask timerTask;
    public Updatesforegroundservice mService = null;
    /**
     * MAC address of the tag being added, found by id in ResultScan. The scan callback waits for
     * an advertisement from this address and stores that device in DeviceNew.
     */
    String AddressDeviceNew;
    Device DeviceNew;
    /**
     * True from onServiceConnected until onStop unbinds or onServiceDisconnected runs; onStop
     * unbinds only while it is true.
     */
    private boolean mBound = false;
    private static final String TAG = MainActivity.class.getSimpleName();
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Records whether startScan was called last, so onStop and the ResultScan lookup stop only a
     * running scan.
     */
    private boolean mScanning = false;
    private BluetoothLeScanner mBluetoothLeScanner = null;
    ScanSettings scanSettings;
    List<ScanFilter> scanFilters;
    ScanFilter filter;
    AlertDialog.Builder builder;
    AlertDialog dialog;
    // Set before setContentView: the nav host's <fragment> creates HomeFragment, which reads it.
    public ArrayList<Event> mEvents = new ArrayList<>();

    View root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        activity = this;
        navView = findViewById(R.id.nav_view);
        appBarConfiguration = new AppBarConfiguration.Builder(
                R.id.navigation_home,
                R.id.navigation_dashboard)
                .build();
        // The nav controller can only be found after setContentView has inflated the host
        // fragment.
        navController = Navigation.findNavController(activity, R.id.nav_host_fragment);
        getSupportActionBar().hide();
        navController.addOnDestinationChangedListener(new NavController.OnDestinationChangedListener() {
            @Override
            public void onDestinationChanged(@NonNull NavController controller, @NonNull NavDestination destination, @Nullable Bundle arguments) {
                if (controller.getCurrentDestination().getLabel().equals("Home")) {

                }
            }
        });
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        NavigationUI.setupWithNavController(navView, navController);
        // The receiver is created once here but is registered with LocalBroadcastManager only
        // between onResume and onPause.
        myReceiver = new locationReceiver(activity);
        // Reads the saved user on a background thread and applies it later on the UI thread, so
        // myUser and myTag are still null when onCreate returns.
        LoadUserFromLocal();
        // The location permission is asked for here only when the stored preference says location
        // updates are being requested.
        if (Utils.requestingLocationUpdates(this)) {
            if (!checkPermissions()) {
                requestPermissions();
            }
        }
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Creating the scanner here needs a Bluetooth adapter on the device; getBluetoothLeScanner
        // returns null while Bluetooth is off, and scanLeDevice asks again.
        mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();

        // The filter list and the settings are built once and reused by every startScan call.
        filter = getScanFilter();

        scanFilters = new ArrayList<>();
        scanFilters.add(filter);


        scanSettings = getScanSettings();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Shows a prompt when no location provider is on.
        locationEnabled();
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth is switched on without asking the user. enable() returns at once and the
        // adapter comes up later, so the scanner may still be unavailable for the scanLeDevice
        // call below.
        if (!mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.enable();
        }

        PreferenceManager.getDefaultSharedPreferences(this)
                .registerOnSharedPreferenceChangeListener(this);
        // The preference gives the first button state; when mService is set, its foreground state
        // overrides it.
        setButtonsState(Utils.requestingLocationUpdates(this));
        if (mService != null) {
            boolean isRunningService = mService.serviceIsRunningInForeground(mService);
            if (isRunningService) {
                setButtonsState(true);
            } else {
                setButtonsState(false);
            }
        }

        // BIND_AUTO_CREATE creates the service if needed. The intent carries IS_STOP false, and
        // mService is filled in later by mServiceConnection.
        Intent myServiceIntent = new Intent(this, Updatesforegroundservice.class);
        myServiceIntent.putExtra("IS_STOP", false);
        bindService(myServiceIntent, mServiceConnection,
                Context.BIND_AUTO_CREATE);

        // The scan is started on every onStart and stopped in onStop.
        scanLeDevice(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A fresh notification task is scheduled on every resume; onPause cancels the timer.
        startTimer();
        // Location broadcasts from the service reach myReceiver only while the activity is in the
        // foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiver, new IntentFilter("com.syravia.stayhome.service.Updatesforegroundservice.broadcast"));
        if (mService != null) {
            // The tag is shown as inactive once the service's counter reaches its maximum; for
            // example, a count of 5 with a maximum of 5 gives false.
            if (mService.COUNT_OUT_BLUETOOTH >= mService.COUNT_OUT_BLUETOOTH_MAX) {
                isDeviceActice = false;
            } else {
                isDeviceActice = true;
            }
            try {
                // The first fragment is the nav host, and its first child fragment is the current
                // destination. When that is not a HomeFragment, the cast throws and the refresh is
                // skipped.
                HomeFragment fragment = ((HomeFragment) activity.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments().get(0));
                if (fragment != null)
                    fragment.SetStatusDevice(activity);
            } catch (Exception e) {

            }
        }
    }

    @Override
    protected void onPause() {
        // Cancels the shared timer, which stops notification polling until the next onResume.
        stoptimertask();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiver);
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (mScanning)
            scanLeDevice(false);
        // unbindService throws for a connection that is not bound, so it runs only when mBound is
        // true. The flag is cleared at once so that a second onStop does nothing.
        if (mBound) {
            unbindService(mServiceConnection);
            mBound = false;
        }
        PreferenceManager.getDefaultSharedPreferences(this)
                .unregisterOnSharedPreferenceChangeListener(this);
        super.onStop();
    }

    /**
     * Binds to the service again with IS_STOP and IS_START taken from the caller, and registers
     * the preference listener again. The result comes back through the same mServiceConnection,
     * which replaces mService.
     */
    public void RebindService(boolean isStartAlert, boolean isStopActions) {
        PreferenceManager.getDefaultSharedPreferences(this)
                .registerOnSharedPreferenceChangeListener(this);
        Intent myServiceIntent = new Intent(this, Updatesforegroundservice.class);
        myServiceIntent.putExtra("IS_STOP", isStopActions);
        myServiceIntent.putExtra("IS_START", isStartAlert);
        bindService(myServiceIntent, mServiceConnection,
                Context.BIND_AUTO_CREATE);
    }

    public void scanLeDevice(final boolean enable) {
        // The scanner is null while Bluetooth is off: it is asked for again, and nothing scans
        // until Bluetooth is on.
        if (mBluetoothLeScanner == null)
            mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
        if (mBluetoothLeScanner == null)
            return;
        // mScanning follows each start and stop. startScan uses the filter and low-power settings
        // built in onCreate, so only matching advertisements reach mLeScanCallback.
        if (enable) {
            mScanning = true;
            Log.i("Scanning", "start");
            mBluetoothLeScanner.startScan(scanFilters, scanSettings, mLeScanCallback);
        } else {
            Log.i("Scanning", "stop");
            mScanning = false;
            mBluetoothLeScanner.stopScan(mLeScanCallback);

        }
    }

    /**
     * A report delay of 0 delivers each result at once instead of batching them. Low-power mode
     * scans less often, so results may arrive slowly.
     */
    private ScanSettings getScanSettings() {
        ScanSettings.Builder builder = new ScanSettings.Builder();
        builder.setReportDelay(0);
        builder.setScanMode(ScanSettings.SCAN_MODE_LOW_POWER);
        return builder.build();
    }

    /**
     * Builds the single filter in scanFilters, a manufacturer-data match with a six-byte value and
     * a six-byte mask.
     */
    private ScanFilter getScanFilter() {
        ScanFilter.Builder builder = new ScanFilter.Builder();

        // Absolute puts set each byte by index and leave the buffer position at 0; array() returns
        // the backing array either way.
        ByteBuffer manufacturerData = ByteBuffer.allocate(6);
        manufacturerData.put(0, (byte) 0x02);
        manufacturerData.put(1, (byte) 21);
        manufacturerData.put(2, (byte) 2);
        manufacturerData.put(3, (byte) 2);
        manufacturerData.put(4, (byte) 2);
        manufacturerData.put(5, (byte) 2);

        ByteBuffer manufacturerDataMask = ByteBuffer.allocate(6);
        // Relative puts advance the position, so the loop fills indexes 0 to 5.
        for (int i = 0; i < 6; i++) {
            manufacturerDataMask.put((byte) 1);
        }
        // Only advertisements that carry manufacturer data under id 89 pass, and then only the
        // bits where the mask is 1; each mask byte is 1, so the lowest bit of each of the six
        // bytes must equal that of manufacturerData.
        builder.setManufacturerData(89, manufacturerData.array(), manufacturerDataMask.array());

        return builder.build();
    }


    private ScanCallback mLeScanCallback =
            new ScanCallback() {

                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    try {
                        // Manufacturer data keyed by company id; the Device keeps the whole array.
                        SparseArray data = result.getScanRecord().getManufacturerSpecificData();
                        int count = data.size();
                        for (int i = 0; i < count; i++) {
                            data.keyAt(i);
                        }
                        BluetoothDevice bd = result.getDevice();
                        String name = bd.getName();
                        // isBond is true only for a device already bonded with this phone.
                        boolean isBond = false;
                        if (bd.getBondState() == BluetoothDevice.BOND_BONDED)
                            isBond = true;
                        String address = bd.getAddress();
                        int RSSI = result.getRssi();
                        Device device = new Device(name, isBond, address, RSSI, data);
                        // remove(null) returns false when the address is new, so the list keeps
                        // one entry per address with the latest RSSI.
                        devices.remove(scannedDevice(device));
                        devices.add(device);
                        // This runs only while ResultScan has a lookup pending. The first result
                        // from the expected address enables OK, swaps the progress bar for the ID
                        // text and clears isScanNewDevice, so later results from that address
                        // leave the dialog alone.
                        if (isScanNewDevice && address.equals(AddressDeviceNew)) {
                            if (dialog != null) {
                                dialog.setTitle("Thêm thiết bị");
                                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                                ProgressBar progressBar = dialog.findViewById(R.id.progressBar);
                                progressBar.setVisibility(View.GONE);
                                LinearLayout linearLayout = dialog.findViewById(R.id.textConten);
                                linearLayout.setVisibility(View.VISIBLE);
                                TextView title = dialog.findViewById(R.id.title);
                                if (device.getName() != null) {
                                    title.setText("Thiết bị của bạn ");
                                } else {
                                    title.setText("Thiết bị của bạn ");
                                }
                                TextView macaddress = dialog.findViewById(R.id.MacAddress);
                                macaddress.setText("ID: " + device.getAddress());
                            }
                            isScanNewDevice = false;
                            // DeviceNew is what AddNewDevice reads when OK is pressed.
                            DeviceNew = device;
                        }
                        // Only advertisements from the user's own tag update the battery.
                        if (myTag != null && myTag.getMacAddress().equals(address)) {

                            // Byte 18 of the manufacturer data is the battery level, scaled to 3.6 V
                            byte[] serviceData = (byte[]) data.valueAt(0);
                            // Masking with 255 turns the signed byte into 0 to 255. For example, a
                            // byte of 0xCC gives 204, and 204 / 255.0 * 3.6 = 2.88, shown as 2.9
                            // V.
                            int intVal = serviceData[18] & 255;
                            double vol = (intVal / 255.0) * 3.6;
                            // With the division by 255.0 the result cannot exceed 3.6, so this
                            // branch only guards against later changes to the scaling; any value
                            // above the ceiling is reported as 0. The ceiling is the double 3.6:
                            // the float 3.6f is a little smaller, and a full 3.6 V would read 0.
                            if (vol > 3.6) {
                                vol = 0;
                            }
                            myTag.setBattery((float) vol);
                            // The value is written straight into the home screen label. When the
                            // home fragment is not showing, the cast throws and only the value
                            // stored by setBattery changes.
                            HomeFragment homeFragment = ((HomeFragment) activity.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments().get(0));
                            if (homeFragment != null)
                                homeFragment.Battery.setText(String.format("%.1f", vol) + " V");
                        }




                    } catch (Exception e) {

                    }
                }

                // Linear search by address; returns null when the address is not yet in the list.
                private Device scannedDevice(Device d) {
                    for (Device device : devices) {
                        if (d.getAddress().equals(device.getAddress())) return device;
                    }
                    return null;
                }

                @Override
                public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);
                    Log.i("BLE", "error: " + errorCode);
                }

            };

    // Code to manage Service lifecycle.
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            Updatesforegroundservice.LocalBinder binder = (Updatesforegroundservice.LocalBinder) service;
            mService = binder.getService();
            mBound = true;
            // Same active check as in onResume, repeated here because mService is null until the
            // binding completes.
            if (mService.COUNT_OUT_BLUETOOTH >= mService.COUNT_OUT_BLUETOOTH_MAX) {
                isDeviceActice = false;
            } else {
                isDeviceActice = true;
            }
            try {
                HomeFragment fragment = ((HomeFragment) activity.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments().get(0));
                if (fragment != null) {
                    fragment.SetStatusDevice(activity);
                    // The button state follows whether the service runs in the foreground, and it
                    // is set here only when a HomeFragment is showing.
                    if (mService != null) {
                        boolean isRunningService = mService.serviceIsRunningInForeground(mService);
                        if (isRunningService) {
                            setButtonsState(true);
                        } else {
                            setButtonsState(false);
                        }
                    }
                }
            } catch (Exception e) {

            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Called when the service's process goes away, not on unbindService; the next bind
            // sets mService again.
            mService = null;
            mBound = false;
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            int i = data.getIntExtra("ResultCode", 0);
            switch (i) {
                case SCAN_REQUEST_CODE:
                    ResultScan(data);
                    break;
                case EDIT_USER:
                    ResultEditUser(data);
                    break;
                case GALLERY_REQUEST_CODE:
                default:
                    ResultImg(data);
                    break;
            }
        }
    }

    /**
     * The first run comes after 1 s and then every 10 s. Notifications load only once myTag is
     * set, that is, once the user has a tag.
     */
    public void startTimer() {
        if (timer == null) {
            timer = new Timer();
        }
        // A new TimerTask is built each time because a TimerTask that was already scheduled cannot
        // be scheduled again.
        timerTask = new TimerTask() {
            public void run() {
                if (myTag != null) {
                    LoadNotification();
                }
            }
        };
        timer.schedule(timerTask, 1000, 10000);
    }

    /**
     * Static, so it cancels the timer shared by every instance.
     */
    public static void stoptimertask() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }


    /**
     * Only fine location is checked, the single permission this activity requests.
     */
    private boolean checkPermissions() {
        return PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private void requestPermissions() {
        // When the user has denied before, an indefinite snackbar explains why, and the request is
        // made only when OK is tapped.
        boolean shouldProvideRationale =
                ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_FINE_LOCATION);

        if (shouldProvideRationale) {
            Log.i(TAG, "Displaying permission rationale to provide additional context.");
            Snackbar.make(
                    this.findViewById(R.id.activity_main),
                    R.string.permission_rationale,
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Request permission
                            ActivityCompat.requestPermissions(MainActivity.this,
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                    REQUEST_PERMISSIONS_REQUEST_CODE);
                        }
                    })
                    .show();
        } else {
            Log.i(TAG, "Requesting permission");
            // Request permission. It's possible this can be auto answered if device policy
            // sets the permission in a given state or the user denied the permission
            // previously and checked "Never ask again".
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_PERMISSIONS_REQUEST_CODE);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Update the buttons state depending on whether location updates are being requested.
        if (key.equals("requesting_location_updates")) {
            setButtonsState(sharedPreferences.getBoolean("requesting_location_updates",
                    false));
            if (mService != null) {
                boolean isRunningService = mService.serviceIsRunningInForeground(mService);
                if (isRunningService) {
                    setButtonsState(true);
                } else {
                    setButtonsState(false);
                }
            }
        }
    }

    /**
     * Without the permission, updates are not started here; onRequestPermissionsResult starts them
     * once the user grants it and a service is bound.
     */
    public void RequestLocationUpdatesButton() {
        if (!checkPermissions()) {
            requestPermissions();
        } else {
            mService.requestLocationUpdates();
        }
    }

    public void RemoveLocationUpdatesButton() {
        mService.removeLocationUpdates();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        Log.i(TAG, "onRequestPermissionResult");
        // Only the first grant result is read, since the request asks for a single permission.
        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE) {
            if (grantResults.length <= 0) {
                // If user interaction was interrupted, the permission request is cancelled and you
                // receive empty arrays.
                Log.i(TAG, "User interaction was cancelled.");
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (mService != null) {
                    mService.requestLocationUpdates();
                }
            } else {
                // On denial the buttons show the stopped state, and the snackbar action opens the
                // app's settings page.
                setButtonsState(false);
                Snackbar.make(
                        findViewById(R.id.activity_main),
                        R.string.permission_denied_explanation,
                        Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.settings, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Build intent that displays the App settings screen.
                                Intent intent = new Intent();
                                intent.setAction(
                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // The settings screen opens for this app's own package.
                                Uri uri = Uri.fromParts("package",
                                        getPackageName(), null);
                                intent.setData(uri);
                                // NEW_TASK opens the settings screen in its own task.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * The two branches differ only in the flag. The flag is set before the home fragment is asked
     * to refresh its button, and the refresh is skipped when another fragment is showing.
     */
    private void setButtonsState(boolean requestingLocationUpdates) {
        if (requestingLocationUpdates) {
            isRuningServiec = true;
            try {
                HomeFragment fragment = ((HomeFragment) activity.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments().get(0));
                if (fragment != null)
                    fragment.SetStatusButton(activity);
            } catch (Exception e) {

            }
        } else {
            isRuningServiec = false;
            try {
                HomeFragment fragment = ((HomeFragment) activity.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments().get(0));
                if (fragment != null)
                    fragment.SetStatusButton(activity);
            } catch (Exception e) {

            }
        }
    }

    private void ResultImg(Intent data) {
        // The fragment lookup comes first, so when the dashboard is not showing, the cast throws
        // and the image is neither saved nor shown.
        Uri imageUri = data.getData();
        try {
            DashboardFragment fragment = ((DashboardFragment) activity.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments().get(0));
            InputStream imageStream = getContentResolver().openInputStream(imageUri);
            Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);
            imageStream.close();
            // The decoded bitmap replaces the saved profile image that loadImageFromStorage reads.
            saveToInternalStorage(selectedImage);
            fragment.imgAvatar.setImageBitmap(selectedImage);
        } catch (Exception e) {

        }
    }

    private void ResultScan(Intent data) {
        // The "result" extra is the scanned tag id. Text that is not a number leaves id at 0, and
        // the lookup still runs with it.
        String result = data.getStringExtra("result");
        if (result != null) {

            int id = 0;
            try {
                id = Integer.valueOf(result);
            } catch (Exception e) {

            }
            // isScanNewDevice is set before the dialog shows, so the show listener disables OK;
            // the scan callback enables it again once the tag's address is seen.
            isScanNewDevice = true;
            builder = new AlertDialog.Builder(MainActivity.this);
            builder.setTitle("Đang quét thiết bị");
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Cancel ends the pending lookup and stops the scan; scanning starts again on
                    // the next onStart.
                    isScanNewDevice = false;
                    scanLeDevice(false);
                }
            });
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    AddNewDevice();
                }
            });
            LayoutInflater inflater = getLayoutInflater();
            builder.setView(inflater.inflate(R.layout.dialog_add_device, null));
            dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            // OK starts disabled while the scan is still waiting for the tag.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    if (isScanNewDevice)
                        ((AlertDialog) dialogInterface).getButton(DialogInterface.BUTTON_POSITIVE)
                                .setEnabled(false);
                }
            });
            dialog.show();

            // The tag id is resolved to a MAC address. The first match becomes AddressDeviceNew
            // and the scan is restarted, stopped first because the scanner refuses a second start
            // for a callback that is already scanning. No match or an error leaves the dialog
            // waiting until Cancel.
            TagBLE.SelectByID(activity, id, new TagBLEListener() {
                @Override
                public void OnCompleteListener(ArrayList<TagBLE> mtagBLE, int totalCount) {
                    if (mtagBLE.size() > 0) {
                        AddressDeviceNew = mtagBLE.get(0).getMacAddress();
                        if (mScanning)
                            scanLeDevice(false);
                        scanLeDevice(true);
                    }
                }

                @Override
                public void OnErrorListener(final String title, final String message) {

                }
            });
        }
    }

    /**
     * Set by ResultScan and cleared either by the scan callback once the new tag is seen or by
     * Cancel.
     */
    boolean isScanNewDevice = false;
    /**
     * Prevents overlapping requests from the 10 s timer. It is cleared in both callbacks so that
     * the next tick can load again.
     */
    boolean isLoadingTop20 = false;

    private void LoadNotification() {
        if (!isLoadingTop20) {
            isLoadingTop20 = true;
            Utils.SelectNewestTop20Event(activity, myUser.getId(), new EventListener() {
                @Override
                public void OnCompleteListener(ArrayList<Event> Events, int totalCount) {
                    if (Events.size() > 0) {
                        boolean isUpdate = true;
                        // The list is redrawn only when the newest event changed. For example, if
                        // the old and new first events both have id 41, mEvents is replaced but
                        // the adapter is left as it is.
                        if (mEvents.size() > 0 && mEvents.get(0).getId() == Events.get(0).getId())
                            isUpdate = false;
                        // mEvents always holds the latest non-empty result, even when the view is
                        // not redrawn.
                        mEvents = Events;
                        if (isUpdate) {
                            try {
                                HomeFragment fragment = ((HomeFragment) activity.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments().get(0));
                                if (fragment != null) {
                                    if (mEvents.size() > 0) {
                                        NotificationAdapter adapter = new NotificationAdapter(activity, mEvents);
                                        fragment.listView.setAdapter(adapter);
                                        fragment.noNotificaion.setVisibility(View.GONE);
                                    }
                                }
                            } catch (Exception e) {

                            }
                        }
                    }
                    // Cleared only after the result is handled, including when the list came back
                    // empty.
                    isLoadingTop20 = false;

                }

                @Override
                public void OnErrorListener(String title, String message) {
                    isLoadingTop20 = false;
                }
            });
        }

    }


    /**
     * Runs from the dialog's OK, which the scan callback enables when it sets DeviceNew.
     */
    private void AddNewDevice() {
        String mac = DeviceNew.getAddress();
        AppUser.AddNewDevice(activity, myUser.getId(), mac, new AppUserListener() {
            @Override
            public void OnCompleteListener(ArrayList<AppUser> appUsers, int totalCount) {
                // The server returns the updated user. It is saved, a tag is built from its MAC
                // address, and a bound service gets the tag and starts location updates.
                if (appUsers.size() != 0) {
                    myUser = appUsers.get(0);
                    SaveUserToLocal(myUser);
                    // The tag's MAC comes from the returned user, not from DeviceNew.
                    myTag = new TagBLE(0, myUser.getMacAddressTag(), "", "", 0, null);
                    myTag.setId(TAG_ID);
                    isDeviceActice = true;
                    try {
                        HomeFragment fragment = ((HomeFragment) getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments().get(0));
                        fragment.SetStatusDevice(activity);
                    } catch (Exception e) {

                    }

                    if (mService != null) {
                        mService.SetTag(myTag, myUser);
                        mService.requestLocationUpdates();
                    }
                }
            }

            @Override
            public void OnErrorListener(String s, String s1) {

            }
        });
    }

    /**
     * The file is read on a worker thread and parsed on the UI thread. A null or empty file, or
     * JSON that parses to null, sends the user to LoginActivity and finishes this activity.
     */
    private void LoadUserFromLocal() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = WriteReadFile.readFromFileUser(getApplicationContext());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            if (!TextUtils.isEmpty(result)) {
                                Gson gson = new Gson();
                                final AppUser appUser = gson.fromJson(result, AppUser.class);
                                if (appUser != null) {
                                    // The location permission is requested once a saved user
                                    // exists.
                                    if (!checkPermissions()) {
                                        requestPermissions();
                                    }
                                    myUser = appUser;
                                    USER_NAME = myUser.getFullName().toUpperCase();
                                    HomeFragment fragment = null;
                                    try {
                                        fragment = ((HomeFragment) getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments().get(0));
                                        fragment.username.setText("Hello! " + USER_NAME);
                                    } catch (Exception e) {

                                    }
                                    // A tag is set up only when the saved MAC is present; the
                                    // empty string and the text "null" both count as no tag.
                                    if (appUser != null && appUser.getMacAddressTag() != null && !appUser.getMacAddressTag().equals("") && !appUser.getMacAddressTag().equals("null")) {
                                        myTag = new TagBLE(0, appUser.getMacAddressTag(), "", "", 0, null);
                                        myTag.setId(TAG_ID);

                                        // While the service is not yet bound, the active flag
                                        // keeps its value, and onServiceConnected sets it later.
                                        if (mService != null) {
                                            if (mService.COUNT_OUT_BLUETOOTH >= mService.COUNT_OUT_BLUETOOTH_MAX) {
                                                isDeviceActice = false;
                                            } else {
                                                isDeviceActice = true;
                                            }
                                        }
                                        try {
                                            fragment = ((HomeFragment) getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments().get(0));
                                        } catch (Exception e) {

                                        }
                                        if (fragment != null)
                                            fragment.SetStatusDevice(activity);
                                        if (mService != null)
                                            mService.SetTag(myTag, myUser);
                                    }
                                } else {
                                    Intent intent = new Intent(activity, LoginActivity.class);
                                    startActivityForResult(intent, GALLERY_REQUEST_CODE);
                                    activity.finish();
                                }
                            } else {
                                Intent intent = new Intent(activity, LoginActivity.class);
                                startActivityForResult(intent, GALLERY_REQUEST_CODE);
                                activity.finish();
                            }
                        } else {
                            Intent intent = new Intent(activity, LoginActivity.class);
                            startActivityForResult(intent, GALLERY_REQUEST_CODE);
                            activity.finish();

                        }
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Serialises the user to JSON and writes it on a worker thread; LoadUserFromLocal reads this
     * file at the next start.
     */
    private void SaveUserToLocal(AppUser user) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Gson gson = new Gson();
                String strObject = gson.toJson(user);
                WriteReadFile.writeToFileUser(strObject, getApplicationContext());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Reads profile.jpg from the app-private imageDir. A missing file throws
     * FileNotFoundException, which is an IOException, so null is returned.
     */
    public Bitmap loadImageFromStorage() {
        try {
            ContextWrapper cw = new ContextWrapper(getApplicationContext());
            File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
            File f = new File(directory, "profile.jpg");
            FileInputStream stream = new FileInputStream(f);
            Bitmap b = BitmapFactory.decodeStream(stream);
            stream.close();
            return b;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes the bitmap as PNG under the name profile.jpg, overwriting the previous image; the
     * quality 100 is ignored for PNG. Returns the directory path, not the file path.
     */
    private String saveToInternalStorage(Bitmap bitmapImage) {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);

        File mypath = new File(directory, "profile.jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return directory.getAbsolutePath();
    }

    /**
     * Each provider check has its own try, so a failure on one still lets the other be read; the
     * prompt appears only when both are off.
     */
    private void locationEnabled() {
        LocationManager lm = (LocationManager)
                getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (!gps_enabled && !network_enabled) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage("Vui lòng bật định vị của bạn");
            dialog.setPositiveButton("Settings", new
                    DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                            Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(myIntent);
                        }
                    });
            dialog.setNegativeButton("Cancel", null);
            dialog.show();
        }
    }

    /**
     * Takes the edited user from the "USER" JSON extra, sends every field to the server and
     * refreshes the dashboard; the server's reply is not used.
     */
    private void ResultEditUser(Intent data) {
        String jsonString = data.getStringExtra("USER");
        Gson gson = new Gson();
        myUser = gson.fromJson(jsonString, AppUser.class);

        try {
            // Calendar.MONTH starts at 0, so 1 is added; a birthday of 5 March gives month 3, day 5.
            Calendar myCal = Calendar.getInstance();
            myCal.setTime(myUser.getBirthday());
            int year = myCal.get(Calendar.YEAR);
            int month = myCal.get(Calendar.MONTH) + 1;
            int day = myCal.get(Calendar.DAY_OF_MONTH);

            // The call runs asynchronously with empty callbacks, so the local update below goes
            // ahead whether or not the server accepts it.
            AppUser.Update(activity, myUser.getId(), myUser.getTagID(), myUser.getMacAddressTag(), myUser.getFullName(), myUser.getIdentifyNumbuer(), myUser.getPhoneNumber(), myUser.getAddress(), myUser.getAddress2(), myUser.getGender(), year, month, day, myUser.getEmail(), myUser.getLinkAvatar(), myUser.getPassWord(), myUser.getSafeZoneID(), new AppUserListener() {
                @Override
                public void OnCompleteListener(ArrayList<AppUser> appUsers, int totalCount) {

                }

                @Override
                public void OnErrorListener(String title, String message) {

                }
            });
            // The local file is rewritten only when the dashboard fragment is showing; otherwise
            // the cast throws and neither the refresh nor the save happens, though myUser is
            // already replaced.
            DashboardFragment f = ((DashboardFragment) activity.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments().get(0));
            if (f != null) {
                f.FillDataUser(myUser);
                // This write runs on the UI thread, unlike SaveUserToLocal.
                WriteReadFile.writeToFileUser(gson.toJson(myUser), getApplicationContext());
            }
        } catch (Exception ex) {

        }
    }

}
