/*
 * Tests the QR path end to end under Robolectric. MainActivity's bridge asks for the reader, and
 * Dexter's permission activity handles the camera permission when it is missing. QRReaderActivity
 * then decodes synthetic preview frames and hands the text back to MainActivity. Helpers build the
 * Dexter activity from the intent MainActivity started, answer its permission request, and draw a
 * QR code into an NV21 frame.
 */
package com.draratia.zamizemi_bible;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.karumi.dexter.DexterActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class QRReaderTest {

    MainActivity main;

    @Before
    public void launch() {
        main = MainActivityTest.launch();
    }

    /**
     * Consumes the activity's next started intent and returns the class name of its target.
     */
    String started(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** The page asks for the reader without the camera: Dexter's activity, started here as the host would, asks. */
    DexterActivity askForCamera(boolean rationale) {
        MainActivityTest.bridge(main).go_qrreader();
        MainActivityTest.idle();
        ActivityController<DexterActivity> dexter = Robolectric.buildActivity(DexterActivity.class,
                shadowOf(main).getNextStartedActivity());
        // The rationale flag is set before setup so that Dexter sees it once it starts checking
        // the permission.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, rationale);
        dexter.setup();
        MainActivityTest.idle();
        return dexter.get();
    }

    /**
     * Checks that the camera was the permission requested, then feeds back a single result code
     * for it.
     */
    void answer(DexterActivity dexter, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {result});
        MainActivityTest.idle();
    }

    @Test
    public void grantedCameraOpensTheReader() {
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivityTest.bridge(main).go_qrreader();
        MainActivityTest.idle();
        assertEquals(QRReaderActivity.class.getName(), started(main));
    }

    @Test
    public void deniedCameraShowsTheToast() {
        answer(askForCamera(false), PackageManager.PERMISSION_DENIED);
        assertEquals("카메라 사용 권한이 필요합니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rationaleAsksFirstAndGoesOnWithTheRequest() {
        DexterActivity dexter = askForCamera(true);
        // With a rationale, a dialog with a cancel button appears first and no permission has been
        // requested yet.
        assertEquals("취소", ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        assertNull(shadowOf(dexter).getLastRequestedPermission());
        // Confirming closes the dialog and lets the permission request go ahead; granting it then
        // starts the reader.
        assertFalse(MainActivityTest.click(AlertDialog.BUTTON_POSITIVE).isShowing());
        answer(dexter, PackageManager.PERMISSION_GRANTED);
        assertEquals(QRReaderActivity.class.getName(), started(main));
    }

    /** A preview frame in NV21: the QR code of text, if any, in black on white. */
    static byte[] frame(Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 is a full Y plane followed by interleaved chroma at half its size: a 4 by 2 preview
        // needs 8 + 4 = 12 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // Filling every byte with 0xFF makes the whole Y plane white.
        Arrays.fill(nv21, (byte) 0xFF);
        // A null text gives a one-module matrix with no set bits, which leaves the frame blank.
        BitMatrix code = text == null ? new BitMatrix(1)
                : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                // Rows are size.width bytes apart because the Y plane is laid out row by row at
                // the full preview width.
                nv21[y * size.width + x] = code.get(x, y) ? 0 : (byte) 0xFF;
            }
        }
        return nv21;
    }

    /** A reader that is shown a frame (twice) with the text's code: what it starts. */
    static Intent read(String text) throws Exception {
        QRReaderActivity reader = Robolectric.buildActivity(QRReaderActivity.class).setup().get();
        // setup resumed the reader, so its camera is open and this activity is the camera's
        // preview callback.
        shadowOf(reader.camera).invokePreviewCallback(frame(reader.camera, text));
        assertEquals(text != null, reader.isFinishing());
        Intent read = shadowOf(reader).getNextStartedActivity();
        // The same frame a second time starts nothing, because the reader is already finishing.
        shadowOf(reader.camera).invokePreviewCallback(frame(reader.camera, text));
        assertNull(shadowOf(reader).getNextStartedActivity());
        return read;
    }

    @Test
    public void readerHandsTheCodeToMain() throws Exception {
        assertNull(read(null));
        Intent unlock = read("3");
        assertEquals(MainActivity.class.getName(), unlock.getComponent().getClassName());
        assertEquals(3, unlock.getIntExtra("unlock", 0));
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        assertEquals(flags, unlock.getFlags() & flags);
        Intent action = read("https://example.com/qr");
        assertEquals("https://example.com/qr", action.getStringExtra("action"));
        assertFalse(action.hasExtra("unlock"));
    }

    @Test
    public void readerShowsThePreviewAndReleasesTheCameraWhenPaused() {
        ActivityController<QRReaderActivity> controller = Robolectric.buildActivity(QRReaderActivity.class).setup();
        QRReaderActivity reader = controller.get();
        ShadowCamera camera = shadowOf(reader.camera);
        SurfaceView preview = (SurfaceView) ((ViewGroup) reader.findViewById(android.R.id.content)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // Calls each registered callback's surfaceCreated by hand, so the reader attaches the
        // holder and starts its preview.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        assertTrue(camera.isPreviewing());
        // Pausing must clear the field and release the camera.
        controller.pause();
        assertNull(reader.camera);
        assertTrue(camera.isReleased());
    }
}
