/*
 * Builds the home screen from state held in MainActivity: a greeting, the paired tag's battery and
 * connection status, the location-update toggle, a safe-zone shortcut and the list of events.
 * Click handlers change MainActivity's flags and its service, then call SetStatusButton to redraw
 * the toggle from those flags. SetStatusDevice and SetStatusButton are public and take the
 * activity, so they can be called again to refresh the screen; both check views for null first.
 * Each onCreateView also registers a Wi-Fi scan-result receiver and starts a scan, and
 * onDestroyView unregisters it.
 */
package com.syravia.stayhome.ui.home;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.syravia.stayhome.ActivityScanner;
import com.syravia.stayhome.MainActivity;
import com.syravia.stayhome.MapActivity;
import com.syravia.stayhome.R;
import com.syravia.stayhome.code.Code.BusinessObject.AppUser;
import com.syravia.stayhome.code.Code.BusinessObject.Event;
import com.syravia.stayhome.code.Code.ObjectInterface.OnFragmentInteractionListener;
import com.syravia.stayhome.ui.adapter.NotificationAdapter;
import com.syravia.stayhome.ui.dashboard.DashboardViewModel;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment {
    public TextView Battery;
    public TextView DeviceStatus;
    public TextView DeviceAddress;
    public ImageView DeviceIcon;
    public Button ChangeDevice;
    public TextView StatusLocation;
    public FloatingActionButton fab, fab2;
    public TextView username;
    public ListView listView;
    public TextView noNotificaion;
    private HomeViewModel homeViewModel;
    WifiManager wifiManager;
    BroadcastReceiver wifiScanReceiver;

    final ArrayList<String> todoItems = new ArrayList<>();
    View root;
    private DashboardViewModel dashboardViewModel;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The ViewModel is scoped to this fragment, so it lives as long as the fragment across
        // configuration changes.
        homeViewModel = ViewModelProviders.of(this).get(HomeViewModel.class);
        root = inflater.inflate(R.layout.fragment_home, container, false);
        username = root.findViewById(R.id.username);
        // USER_NAME is concatenated as is; a null value would show as "Hello! null".
        username.setText("Hello! " + ((MainActivity) getActivity()).USER_NAME);
        homeViewModel.getText().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
            }
        });

        Battery = root.findViewById(R.id.battery);
        // With no tag the text is cleared, and a battery reading of exactly 0 leaves the layout
        // text. Otherwise it shows one decimal in the default locale, e.g. 3.68 becomes "3.7 V".
        if (((MainActivity) getActivity()).myTag != null) {
            if (((MainActivity) getActivity()).myTag.getBattery() != 0) {
                Battery.setText( String.format("%.1f", ((MainActivity) getActivity()).myTag.getBattery()) + " V");
            }
        } else  Battery.setText( "");

        DeviceStatus = root.findViewById(R.id.deviceStatus);
        DeviceAddress = root.findViewById(R.id.deviceAddress);
        DeviceIcon = root.findViewById(R.id.deviceIcon);
        StatusLocation = root.findViewById(R.id.StatusLocation);
        // Called only after the three device views and StatusLocation are found, so each of its
        // null checks passes here.
        SetStatusDevice((MainActivity) getActivity());
        ChangeDevice = root.findViewById(R.id.ChangeDevice);
        ChangeDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ActivityScanner.class);
                // The scanner receives the int extra "name" = 1, and its result returns under
                // MainActivity's REQUEST_SCAN_DEVICE code.
                intent.putExtra("name", 1);
                startActivityForResult(intent, ((MainActivity) getActivity()).REQUEST_SCAN_DEVICE);
            }
        });

        fab = root.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The button's action depends on isRuningServiec: when true the dialog offers to
                // stop location updates, when false to start them.
                if (((MainActivity) getActivity()).isRuningServiec) {
                    builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Cập nhật vị trí");
                    builder.setMessage("Bạn muốn kết thúc cập nhật vị trí");
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ((MainActivity) getActivity()).RemoveLocationUpdatesButton();
                            ((MainActivity) getActivity()).isRuningServiec = false;
                            // The flag is changed before this call because SetStatusButton reads
                            // it to choose the icon, tint and status text.
                            SetStatusButton((MainActivity) getActivity());

                            // When mService is null the foreground call is skipped, but updates
                            // are still removed and the flag cleared.
                            if (((MainActivity) getActivity()).mService != null) {
                                ((MainActivity) getActivity()).mService.StopForeground();
                            }
                        }
                    });

                    dialog = builder.create();
                    // Touches outside the dialog are ignored, so it closes through its buttons or
                    // Back.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                } else {

                    // Tag and user are handed to the service before the dialog opens, so this
                    // happens even if the user then cancels.
                    if (((MainActivity) getActivity()).mService != null)
                        ((MainActivity) getActivity()).mService.SetTag(((MainActivity) getActivity()).myTag, ((MainActivity) getActivity()).myUser);

                    builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Cập nhật vị trí");
                    builder.setMessage("Bạn muốn bắt đầu cập nhật vị trí");
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            ((MainActivity) getActivity()).RequestLocationUpdatesButton();
                            ((MainActivity) getActivity()).isRuningServiec = true;
                            // Mirrors the stop path: the flag is set to true first, then the
                            // toggle is redrawn, then the service is moved to the foreground if
                            // present.
                            SetStatusButton((MainActivity) getActivity());

                            if (((MainActivity) getActivity()).mService != null) {
                                ((MainActivity) getActivity()).mService.StartForeground();
                            }
                        }
                    });

                    dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            }
        });

        fab2 = root.findViewById(R.id.fab2);
        fab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // builder and dialog are fields shared with the fab handler; each click replaces
                // them with a new dialog.
                builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Tạo vùng an toàn");
                builder.setMessage("Bạn muốn tạo vùng an toàn?");
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        AppUser user = ((MainActivity) getActivity()).myUser;
                        // Without a loaded user, OK closes the dialog and nothing opens.
                        if (user != null) {
                            Intent intent = new Intent(getActivity(), MapActivity.class);
                            intent.putExtra("USER_ID", user.getId());
                            // MapActivity gets the user's id under USER_ID; request code 2 marks
                            // the map result returned to this fragment.
                            startActivityForResult(intent, 2);
                        }

                    }
                });

                dialog = builder.create();
                dialog.show();
            }
        });


        // Draws the toggle for the current flag once fab and StatusLocation both exist.
        SetStatusButton((MainActivity) getActivity());


        listView = root.findViewById(R.id.lisNotify);
        noNotificaion = root.findViewById(R.id.noNotificaion);
        // With no events the list gets no adapter and the noNotificaion text stays visible;
        // otherwise the adapter wraps MainActivity's own mEvents list.
        if (((MainActivity) getActivity()).mEvents.size() > 0) {
                    ArrayList<Event> events = ((MainActivity) getActivity()).mEvents;

                    NotificationAdapter mNotificationAdapter = new NotificationAdapter(getActivity(), events);

                            listView.setAdapter(mNotificationAdapter);
                            noNotificaion.setVisibility(View.GONE);
        }

        wifiManager = (WifiManager)getActivity().getSystemService(Context.WIFI_SERVICE);

        wifiScanReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // EXTRA_RESULTS_UPDATED is false when the scan failed or was throttled;
                // getScanResults then returns the results of the previous scan.
                boolean success = intent.getBooleanExtra(
                        WifiManager.EXTRA_RESULTS_UPDATED, false);
                if (success) {
                    List<ScanResult> results = wifiManager.getScanResults();

                } else {
                    // scan failure handling
                    List<ScanResult> results = wifiManager.getScanResults();
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // A new receiver is registered with the activity every time the view is created, and
        // unregistered when the view is destroyed.
        getActivity().registerReceiver(wifiScanReceiver, intentFilter);

        // The scan starts after the receiver is registered, so its completion broadcast is not
        // missed.
        wifiManager.startScan();

        return root;
    }

    @Override
    public void onDestroyView() {
        // Unregisters the receiver object created by the latest onCreateView; unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(wifiScanReceiver);
        super.onDestroyView();
    }

    private static final String TAG = "";
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;
    private OnFragmentInteractionListener mListener;

    /**
     * Shared by the fab and fab2 handlers; only the most recently built dialog is reachable
     * through these fields.
     */
    AlertDialog.Builder builder;
    AlertDialog dialog;

    /**
     * Picks one of three states: no tag, tag connected when isDeviceActice is true, or tag lost.
     * The two tag states differ only in status text and icon, and both show the tag's MAC address
     * after "ID: ".
     */
    public void SetStatusDevice(final MainActivity mainActivity) {

        if (mainActivity.myTag == null) {
            if (DeviceStatus != null)
                DeviceStatus.setText("Không có thiết bị!");
            if (DeviceAddress != null)
                DeviceAddress.setText("ID: ");
            if (DeviceIcon != null)
                DeviceIcon.setImageResource(R.drawable.error);
        } else {
            if (mainActivity.isDeviceActice) {
                if (DeviceStatus != null)
                    DeviceStatus.setText("Vòng tay đang kết nối!");
                if (DeviceAddress != null)
                    DeviceAddress.setText("ID: " + mainActivity.myTag.getMacAddress());
                if (DeviceIcon != null)
                    DeviceIcon.setImageResource(R.drawable.check);
            } else {
                if (DeviceStatus != null)
                    DeviceStatus.setText("Mất kết nối vòng tay!");
                if (DeviceAddress != null)
                    DeviceAddress.setText("ID: " + mainActivity.myTag.getMacAddress());
                if (DeviceIcon != null)
                    DeviceIcon.setImageResource(R.drawable.error);
            }
        }

    }

    /**
     * Only fab is null-checked; StatusLocation is found earlier in onCreateView, so it is set
     * whenever fab is. Running shows the off icon with the colorAccent tint and green text,
     * stopped shows the active icon with the colorRed tint and red text.
     */
    public void SetStatusButton(final MainActivity mainActivity) {
        if (fab != null) {
            if (mainActivity.isRuningServiec) {
                fab.setImageResource(R.drawable.ic_notifications_off_black_24dp);
                fab.setBackgroundTintList(getActivity().getColorStateList(R.color.colorAccent));

                StatusLocation.setText("Đang cập nhật vị trí");
                StatusLocation.setTextColor(Color.GREEN);
            } else {
                fab.setImageResource(R.drawable.ic_notifications_active_black_24dp);
                fab.setBackgroundTintList(getActivity().getColorStateList(R.color.colorRed));

                StatusLocation.setText("Không cập nhật vị trí");
                StatusLocation.setTextColor(Color.RED);
            }
        }
    }

}
