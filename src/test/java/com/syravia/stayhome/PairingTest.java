/*
 * Pairs a bracelet the way a user would: the home tab's change-device button starts the QR
 * scanner, a synthetic camera frame carries the tag id, and the scan result goes back into
 * MainActivity. MainActivity looks up the tag's MAC and opens a confirmation dialog. BLE
 * advertisements from advertise then decide whether that dialog can be confirmed and what battery
 * voltage the home tab shows. The last test checks that MainActivity's own scan, told apart by
 * manufacturer id 89 in its filter, starts and stops with the activity's visible lifecycle.
 */
package com.syravia.stayhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.syravia.stayhome.code.Code.BusinessObject.AppUser;
import com.syravia.stayhome.code.Code.BusinessObject.TagBLE;
import com.syravia.stayhome.ui.home.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;


/** Jobs 8 and 9: pairing a bracelet by its QR code, and its battery. */
@RunWith(RobolectricTestRunner.class)
public class PairingTest extends StayHomeTestBase {
    private static final String MAC = "C4:7C:8D:6A:11:22";

    /** The camera sees a QR code holding the text: an NV21 frame of the preview's size. */
    private static byte[] qrFrame(Camera camera, String text) throws Exception {
        // The code is encoded at the preview size so every module lands on a pixel of the frame
        // the scanner decodes.
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        // NV21 holds a full-size luma plane followed by interleaved chroma at half size,
        // width*height*3/2 bytes in all; 640x480 gives 307200 + 153600 = 460800. Only luma is
        // written, black modules as 0 and white as 255, and the chroma bytes keep their default 0.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++)
            for (int x = 0; x < size.width; x++)
                frame[y * size.width + x] = (byte) (matrix.get(x, y) ? 0 : 255);
        return frame;
    }

    /** Scans the tag's QR code from the home tab and hands the answer back to MainActivity. */
    private AlertDialog scanTag(MainActivity activity, int tagId) throws Exception {
        activity.findViewById(R.id.ChangeDevice).performClick();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ActivityScanner scanner = Robolectric.buildActivity(ActivityScanner.class, started).setup().get();
        Camera camera = scanner.mCamera;
        // Decoding the tag id from this frame must finish the scanner and release the camera.
        shadowOf(camera).invokePreviewCallback(qrFrame(camera, String.valueOf(tagId)));
        assertTrue(scanner.isFinishing());
        assertTrue(shadowOf(camera).isReleased());
        Intent result = shadowOf(scanner).getResultIntent();
        // Robolectric does not pass results between activities, so the scanner's result is
        // delivered to MainActivity by hand.
        shadowOf(activity).receiveResult(started, shadowOf(scanner).getResultCode(), result);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void qrCodeAndAdvertisementPairTheBracelet() throws Exception {
        TagBLE tag = storeTag(MAC);
        AppUser user = saveUser("Nguyen Van An", "");
        MainActivity activity = launchMain().get();
        AlertDialog dialog = scanTag(activity, tag.getId());
        // OK stays off until the tag's MAC, looked up on the backend, is seen.
        waitFor("the tag lookup", () -> MAC.equals(activity.AddressDeviceNew));
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        // An advertisement from a different MAC must leave OK disabled.
        advertise("00:11:22:33:44:55", 200);
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());

        advertise(MAC, 200);
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        assertEquals("ID: " + MAC, ((TextView) dialog.findViewById(R.id.MacAddress)).getText().toString());
        // Confirming links the tag to the user on the backend; myTag being set marks that the
        // request has finished.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor("the bracelet to be linked", () -> activity.myTag != null);
        assertEquals(tag.getId(), backend.users.get(user.getId()).get("tagID"));
        HomeFragment home = (HomeFragment) shownFragment(activity);
        assertEquals("Vòng tay đang kết nối!", home.DeviceStatus.getText().toString());
        assertEquals("ID: " + MAC, home.DeviceAddress.getText().toString());
        // The service scans for the new bracelet.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getActiveScans().stream()
                .anyMatch(scan -> scan.scanFilters().stream().anyMatch(f -> MAC.equals(f.getDeviceAddress()))));
    }

    @Test
    public void advertisementOfPairedTagShowsBattery() throws Exception {
        saveUser("Nguyen Van An", MAC);
        MainActivity activity = launchMain().get();
        HomeFragment home = (HomeFragment) shownFragment(activity);
        // The advertised byte is scaled to 3.6 V at 255: 255 gives 3.6 V and 128 gives 128/255*3.6
        // = 1.807, shown as 1.8 V. String.format uses the default locale, so the expected text
        // uses the same decimal separator.
        advertise(MAC, 255);
        assertEquals(String.format("%.1f", 3.6) + " V", home.Battery.getText().toString());
        advertise(MAC, 128);
        assertEquals(String.format("%.1f", 128 / 255.0 * 3.6) + " V", home.Battery.getText().toString());
    }

    private static long mainActivityScans() {
        // Counts active scans that have a filter for manufacturer id 89, which separates
        // MainActivity's scan from the service's scan by device address.
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getActiveScans().stream()
                .filter(scan -> scan.scanFilters().stream().anyMatch(f -> f.getManufacturerId() == 89)).count();
    }

    @Test
    public void scanRunsWhileTheScreenIsShownAfterAStartWithBluetoothOff() throws Exception {
        saveUser("Nguyen Van An", MAC);
        // Bluetooth is off and always-available BLE scanning is off at launch, yet exactly one
        // scan must run once the screen is shown.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBleScanAlwaysAvailable(false);
        ActivityController<MainActivity> controller = launchMain();
        HomeFragment home = (HomeFragment) shownFragment(controller.get());
        assertEquals(1, mainActivityScans());
        // Pausing and stopping removes the scan; starting and resuming brings back exactly one,
        // and advertisements are still read after that.
        controller.pause().stop();
        assertEquals(0, mainActivityScans());
        controller.start().resume();
        assertEquals(1, mainActivityScans());
        advertise(MAC, 255);
        assertEquals(String.format("%.1f", 3.6) + " V", home.Battery.getText().toString());
    }
}
