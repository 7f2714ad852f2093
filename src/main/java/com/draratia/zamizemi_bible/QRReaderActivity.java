/*
 * Shows a full-screen camera preview and scans each preview frame for a QR code, handing the first
 * decoded text to MainActivity and then finishing. The camera exists only between onResume and
 * onPause. The preview starts in surfaceCreated, which needs that camera, and frames arrive in
 * onPreviewFrame because this activity registers itself as the preview callback.
 */
package com.draratia.zamizemi_bible;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import compat.CompatActivity;

import java.io.IOException;

public class QRReaderActivity extends CompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public Camera camera;
    /**
     * One decoder is reused for every frame, which is why each decode is followed by reset.
     */
    public final QRCodeReader qrReader = new QRCodeReader();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //카메라 미리보기
        SurfaceView preview = new SurfaceView(this);
        preview.getHolder().addCallback(this);
        setContentView(preview);
    }

    @Override
    public final void onResume() {
        super.onResume();
        camera = Camera.open();
        camera.setPreviewCallback(this);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The callback is removed before the preview is stopped and the camera released, so no
        // frame is delivered for a released camera. The field is then cleared so that a later
        // surfaceCreated does nothing.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            Log.e("QRReader", "Could not show the camera preview.", e);
        }
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public final void onPreviewFrame(byte[] data, Camera camera) {
        // Frames keep arriving after finish() until onPause, so this guard ensures only the first
        // code read starts MainActivity.
        if (isFinishing()) {
            return; //이미 읽었다
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The luminance source spans the whole preview and reads the leading width-times-height
        // bytes of the frame, which form the Y plane of the default NV21 preview format.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        String text;
        try {
            text = qrReader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return; //이 프레임에는 QR코드가 없다
        } finally {
            qrReader.reset();
        }

        //숫자면 unlock, 아니면 action 으로 MainActivity 에 넘긴다
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        try {
            // Text that parses as an int, such as "3", is sent as the unlock extra. Anything else,
            // including a URL or a number too large for an int, is sent as the action string.
            intent.putExtra("unlock", Integer.parseInt(text));
        } catch (NumberFormatException e) {
            intent.putExtra("action", text);
        }
        startActivity(intent);
        finish();
    }
}
