package draderel.AndroidClient.Components.Decode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import draderel.AndroidClient.R;

/**
 * 扫码界面: shows the camera preview and decodes its frames one at a time with ZXing. The first
 * code read is returned to the caller as the "cardId" extra with RESULT_OK; leaving with back
 * returns RESULT_CANCELED.
 */
public class BarcodeScannerActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;
	private boolean hasSurface;
	private MultiFormatReader multiFormatReader;
	private boolean decoding;

	/**
	 * Receives the outcome of each frame on the main thread: a decoded text ends the scan, a
	 * failure asks the camera for the next frame.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			decoding = false;
			switch (msg.what) {
			case R.id.decode_succeeded:
				handleDecode((String) msg.obj);
				break;
			case R.id.decode_failed:
				requestPreviewFrame();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.barcodescanner);
		((TextView) findViewById(R.id.status_view)).setText(R.string.msg_default_status);
		multiFormatReader = new MultiFormatReader();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		// After a pause the surface may still exist, in which case no surfaceCreated follows.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		closeCamera();
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			if (camera == null) {
				throw new RuntimeException("no back-facing camera");
			}
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
			requestPreviewFrame();
		} catch (Exception e) {
			e.printStackTrace();
			closeCamera();
			displayFrameworkBugMessageAndExit();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void requestPreviewFrame() {
		if (camera != null && !decoding) {
			camera.setOneShotPreviewCallback(this);
		}
	}

	/**
	 * Decodes the frame (the camera's default NV21 format, whose first width * height bytes are the
	 * luminance) on a worker thread, so the preview keeps running meanwhile.
	 */
	@Override
	public void onPreviewFrame(final byte[] data, Camera cam) {
		decoding = true;
		final Camera.Size size = cam.getParameters().getPreviewSize();
		new Thread() {
			@Override
			public void run() {
				Result rawResult = null;
				PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width,
						size.height, 0, 0, size.width, size.height, false);
				BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
				try {
					rawResult = multiFormatReader.decodeWithState(bitmap);
				} catch (ReaderException re) {
					// 本帧未识别到条码
				} finally {
					multiFormatReader.reset();
				}
				if (rawResult != null) {
					handler.obtainMessage(R.id.decode_succeeded, rawResult.getText()).sendToTarget();
				} else {
					handler.sendEmptyMessage(R.id.decode_failed);
				}
			}
		}.start();
	}

	/**
	 * Returns the scanned code to the caller and closes the scanner.
	 */
	public void handleDecode(String code) {
		Intent intent = new Intent();
		intent.putExtra("cardId", code);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void displayFrameworkBugMessageAndExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage(getString(R.string.msg_camera_framework_bug));
		builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		builder.show();
	}
}
