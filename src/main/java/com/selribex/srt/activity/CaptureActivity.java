/*
 * Scans QR codes from the live camera preview and reports the first one it decodes. The camera is
 * opened once the preview surface exists and released when the surface is destroyed. Each preview
 * frame is handed to ZXing. Frames with no code are simply dropped. The first decoded text is sent
 * as a broadcast, and the screen then finishes.
 */
package com.selribex.srt.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.selribex.srt.MainActivity;
import com.selribex.srt.R;

/**
 * 二维码扫描：相机预览的每一帧用ZXing解码，识别后广播MainActivity.BROADCAST_QRCODE
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	/**
	 * Set in surfaceCreated and put back to null in surfaceDestroyed, so a null value means no
	 * camera is currently held.
	 */
	private Camera camera;
	private QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.capture_preview);
		// The camera is not opened here, because setPreviewDisplay needs a surface that already
		// exists. surfaceCreated does the opening instead.
		surfaceView.getHolder().addCallback(this);
		findViewById(R.id.capture_txt_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			// This rotates only the on-screen preview. The byte frames given to onPreviewFrame
			// keep the sensor's own orientation.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "相机打开失败", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			// The frame callback is detached before the camera is released, so no frame can reach
			// a camera that is already released.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The whole preview frame is decoded with no crop. The luminance source reads the first
		// width*height bytes of the frame as grey values.
		Camera.Size size = camera.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
				size.width, size.height, false);
		try {
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			// Further frame callbacks are stopped right after a success, so one scan normally
			// produces one broadcast.
			camera.setPreviewCallback(null);
			Intent intent = new Intent(MainActivity.BROADCAST_QRCODE);
			intent.putExtra(MainActivity.INTENT_QRCODE, result.getText());
			sendBroadcast(intent);
			finish();
		} catch (ReaderException e) {
			// 本帧没有识别到二维码
		} finally {
			// The reader is reset after every attempt, whether it succeeded or not, so no state
			// from one frame carries into the next.
			reader.reset();
		}
	}
}
