package com.syravia.stayhome;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.syravia.stayhome.code.Code.BusinessObject.AppUser;
import com.syravia.stayhome.code.Code.BusinessObject.NotificationPost;
import com.syravia.stayhome.code.Code.BusinessObject.TagBLE;
import com.syravia.stayhome.code.Code.BusinessObject.Value;
import com.syravia.stayhome.code.Code.DataLayer.AppUserDataLayer;
import com.syravia.stayhome.code.Code.DataLayer.TagBLEDataLayer;
import com.syravia.stayhome.code.Code.ObjectInterface.AppUserListener;
import com.syravia.stayhome.code.Code.ObjectInterface.NotificationListener;
import com.syravia.stayhome.code.Code.ObjectInterface.TagBLEListener;
import com.syravia.stayhome.code.Code.WriteReadFile;
import com.syravia.stayhome.code.Utils;
import com.syravia.stayhome.service.Updatesforegroundservice;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * Does the host's part for the tests: the backend stand-in on a free port with Value.APIURL
 * pointed at it, the service bound as Android binds it, and the main looper run while Volley
 * answers.
 */
public abstract class StayHomeTestBase {
    protected Backend backend;
    protected Application app;
    protected ServiceController<Updatesforegroundservice> serviceController;

    @Before
    public void startBackend() throws Exception {
        // Port 0 lets the system pick a free port, so tests never clash over one.
        backend = new Backend(0);
        // Endpoint paths are appended to APIURL, hence the trailing slash.
        Value.APIURL = "http://127.0.0.1:" + backend.port() + "/";
        // Volley queues and the geocoder are kept in statics: each test's application gets its own.
        Utils.requestQueue = Utils.requestQueueTop20 = Utils.requestQueueSelectNewest = Utils.requestSafeZone = null;
        AppUserDataLayer.queue = TagBLEDataLayer.queue = null;
        Utils.geocoder = null;
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopBackend() throws Exception {
        MainActivity.stoptimertask();
        // Closing the server socket also ends its accept thread.
        backend.stop();
    }

    /** Runs the main looper until the condition holds, as Volley answers from its own threads. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Ten seconds in all; the condition is checked before each idle, so one already true
        // returns at once.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            // A timeout fails the test here, naming what was awaited.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            // Gives the worker threads time to answer before the looper is run again.
            Thread.sleep(20);
        }
    }

    /** Waits until the app has started the given activity, and returns its intent. */
    protected Intent startedActivity(Class<?> activity) throws InterruptedException {
        // One-element array, because the lambda can't assign a local.
        Intent[] found = new Intent[1];
        waitFor(activity.getSimpleName() + " to start", () -> {
            // Drains started activities until one matches; intents for other classes are taken off
            // the queue and lost.
            for (Intent next; found[0] == null && (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                // Implicit intents have no component and are skipped.
                if (next.getComponent() != null && next.getComponent().getClassName().equals(activity.getName()))
                    found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Registers a user on the backend through the data layer. */
    protected AppUser registerUser(String fullName, String identifyNumber, String password, String macAddressTag) throws Exception {
        List<AppUser> result = new ArrayList<>();
        AppUser.Insert(app, 0, macAddressTag, fullName, identifyNumber, "0901234567", "1, A, B, C, ", "2, D, E, F, ", 1,
                1990, 3, 5, "an@example.com", "", password, 0, new AppUserListener() {
                    @Override
                    public void OnCompleteListener(ArrayList<AppUser> lsAppUser, int Action) {
                        result.addAll(lsAppUser);
                    }

                    @Override
                    public void OnErrorListener(String Action, String ErrorDescription) {
                    }
                });
        waitFor("the user to be stored", () -> !result.isEmpty());
        return result.get(0);
    }

    /** A registered user saved as the logged-in one, as login saves it. */
    protected AppUser saveUser(String fullName, String macAddressTag) throws Exception {
        AppUser user = registerUser(fullName, "012345678", "secret", macAddressTag);
        // Written as JSON to the same file MainActivity reads the logged-in user from.
        WriteReadFile.writeToFileUser(new Gson().toJson(user), app);
        return user;
    }

    /** Posts a notification through Utils.Insert, as the service does, and waits for its event. */
    protected void post(int userID, int type) throws InterruptedException {
        // Counted first, so only an event added by this post ends the wait.
        int before = backend.events.size();
        Utils.Insert(app, "1 Le Loi", type, userID, 10.5, 106.5, 0, 80, 3.3, new NotificationListener() {
            @Override
            public void OnCompleteListener(ArrayList<NotificationPost> lstNoti, int Action) {
            }

            @Override
            public void OnErrorListener(String Action, String ErrorDescription) {
            }
        });
        waitFor("the notification", () -> backend.events.size() > before);
    }

    /** Stores a bracelet's tag on the backend through TagBLE.Insert. */
    protected TagBLE storeTag(String mac) throws Exception {
        List<TagBLE> tags = new ArrayList<>();
        // Id 0 and no date: the backend assigns both.
        new TagBLE(0, mac, "Vòng tay 1&2", "Lê Văn", 0, null).Insert(app, new TagBLEListener() {
            @Override
            public void OnCompleteListener(ArrayList<TagBLE> lstag, int Action) {
                tags.addAll(lstag);
            }

            @Override
            public void OnErrorListener(String Action, String ErrorDescription) {
            }
        });
        waitFor("the tag to be stored", () -> !tags.isEmpty());
        return tags.get(0);
    }

    /**
     * Starts MainActivity from the launcher with Updatesforegroundservice bound to it, and waits
     * until the saved user has been read.
     */
    protected ActivityController<MainActivity> launchMain() throws InterruptedException {
        serviceController = Robolectric.buildService(Updatesforegroundservice.class).create();
        // Makes bindService for this component hand back the service's real binder, in place of
        // Android binding it.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, Updatesforegroundservice.class),
                serviceController.get().onBind(new Intent(app, Updatesforegroundservice.class)));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity.class);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        MainActivity activity = controller.get();
        // Either the user was read, or with no saved user MainActivity finishes to hand over to
        // login.
        waitFor("the saved user to be read", () -> activity.myUser != null || activity.isFinishing());
        return controller;
    }

    /** The fragment the bottom navigation shows now. */
    protected static Fragment shownFragment(MainActivity activity) {
        // Index 0 of the activity's fragments is the navigation host, and index 0 of its children
        // is the shown tab; this holds only while each level has a single fragment.
        return activity.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments().get(0);
    }

    /**
     * Clicks a row that opens InputActivity, types the values there (one, or the four address
     * boxes), saves, and hands the result back to the caller as Android would.
     */
    protected static void input(Activity caller, int rowId, String... values) {
        caller.findViewById(rowId).performClick();
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        InputActivity input = Robolectric.buildActivity(InputActivity.class, started).setup().get();
        // One value goes to the single box; otherwise the address boxes are filled in order, and
        // more than four values throw.
        EditText[] boxes = values.length == 1 ? new EditText[]{input.EditValue}
                : new EditText[]{input.EditValueAddress1, input.EditValueAddress2, input.EditValueAddress3, input.EditValueAddress4};
        for (int i = 0; i < values.length; i++) boxes[i].setText(values[i]);
        input.btnSave.performClick();
        // Delivers InputActivity's result to the caller's onActivityResult, as Android would.
        shadowOf(caller).receiveResult(started, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
    }

    /** Clicks the toolbar's up arrow. */
    protected static void clickToolbarBack(Activity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Every ImageButton child is clicked, so the up arrow must be the only one.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
    }

    /** The message of the newest AlertDialog on screen. */
    protected static String dialogMessage() {
        // Fails with an exception when no dialog has been shown.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * A bracelet's advertisement: manufacturer id 89 data that MainActivity's filter accepts, with
     * the battery in byte 18.
     */
    protected static ScanResult advertisement(String mac, int battery) {
        byte[] data = new byte[19];
        System.arraycopy(new byte[]{2, 21, 2, 2, 2, 2}, 0, data, 0, 6);
        // The cast keeps only the low 8 bits: 200 is stored as -56, and 256 as 0.
        data[18] = (byte) battery;
        byte[] record = new byte[4 + data.length];
        // The length byte counts the type byte, the two company-id bytes and the data: 3 + 19 =
        // 22.
        record[0] = (byte) (3 + data.length);
        record[1] = (byte) 0xFF;
        // The company id is two bytes, low byte first: 89 here, with record[3] left 0.
        record[2] = 89;
        System.arraycopy(data, 0, record, 4, data.length);
        return new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac), ScanRecord.parseFromBytes(record), -50, 0);
    }

    /** Hands an advertisement to each running scan whose filters match it, as the Bluetooth stack does. */
    protected static void advertise(String mac, int battery) {
        ScanResult result = advertisement(mac, battery);
        // A scan started with no filters never gets the result here, since anyMatch on an empty
        // list is false.
        for (ShadowBluetoothLeScanner.ScanParams scan : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getActiveScans())
            if (scan.scanFilters().stream().anyMatch(filter -> filter.matches(result)))
                scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        // Runs the work the callback posted to the main looper.
        idle();
    }

    /** Every text shown in the view tree, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A view that is not VISIBLE is skipped with all its children.
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text falls back to the hint; a view with neither adds nothing.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null) out.add(shown.toString());
        }
        // Depth first, so texts come in layout order.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }
}
