/*
 * Opens the camera once the CAMERA permission is granted, shows its preview on the layout's
 * SurfaceView and hands each preview frame to one ZXing reader. The camera and the surface become
 * ready separately. startCamera opens the camera on resume or after a grant. surfaceCreated marks
 * the surface ready. Whichever of the two comes second starts the preview. onPause releases the
 * camera, so every resume opens it again.
 */
package com.syravia.stayhome;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

/**
 * Shows the camera preview and decodes its frames; the first code read goes back to MainActivity
 * as ResultCode SCAN_REQUEST_CODE with the text in "result".
 */
public class ActivityScanner extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * Ties the permission answer in onRequestPermissionsResult to this request.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 35;
    /**
     * Null whenever no camera is held; startCamera and releaseCamera keep that true, and both rely
     * on it.
     */
    Camera mCamera;
    private SurfaceHolder mHolder;
    /**
     * Set by the surface callbacks; startCamera starts the preview itself only when this is
     * already true, otherwise surfaceCreated does it later.
     */
    private boolean mSurfaceReady = false;
    /**
     * One reader for all frames; it is reset after each attempt, whether or not a code was found.
     */
    private final MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);
        mHolder = ((SurfaceView) findViewById(R.id.preview)).getHolder();
        mHolder.addCallback(this);
        // Without the permission, onResume skips the camera and it is opened from
        // onRequestPermissionsResult instead.
        if (!checkPermissions()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (checkPermissions()) {
            startCamera();
        }
    }

    @Override
    protected void onPause() {
        // The camera is given up on every pause and mCamera goes back to null, so startCamera on
        // the next resume can open it again.
        releaseCamera();
        super.onPause();
    }

    private boolean checkPermissions() {
        return PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // An empty grantResults, as when the request is cancelled, counts as a refusal and
            // closes the scanner.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCamera();
            } else {
                finish();
            }
        }
    }

    private void startCamera() {
        // A grant followed by onResume would otherwise open the camera twice.
        if (mCamera != null)
            return;
        mCamera = Camera.open();
        mCamera.setPreviewCallback(this);
        if (mSurfaceReady)
            startPreview();
    }

    private void startPreview() {
        // surfaceCreated may come before the camera is open; startCamera then starts the preview
        // once it is.
        if (mCamera == null)
            return;
        try {
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // The callback is cleared first so no frame is handed over for a camera that is being
            // released.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera stays open while the surface is gone; only the preview stops, and
        // surfaceCreated restarts it.
        mSurfaceReady = false;
        if (mCamera != null)
            mCamera.stopPreview();
    }

    /**
     * Preview frames are NV21: their first width x height bytes are the luminance that ZXing reads.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The size is read from the camera for each frame, so the luminance source always matches
        // the buffer's dimensions.
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            // decodeWithState throws a ReaderException when the frame holds no readable code, so
            // the lines after it run only on success.
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            Intent intent = new Intent();
            intent.putExtra("ResultCode", MainActivity.SCAN_REQUEST_CODE);
            intent.putExtra("result", result.getText());
            setResult(RESULT_OK, intent);
            // Released before finish so no later frame can decode and set a second result.
            releaseCamera();
            finish();
        } catch (ReaderException e) {
            // no code in this frame: wait for the next one
        } finally {
            // Runs after both success and failure, clearing the reader's state for the next frame.
            reader.reset();
        }
    }
}
