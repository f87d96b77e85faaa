package my.fun.cam.account_wiseye;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * QR code scanner. Decodes camera preview frames one at a time on a worker thread and returns the
 * text in the extra "QRCode". Back returns result code 1 without data.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	final int MSG_DECODE_SUCCEEDED = 14001;
	final int MSG_DECODE_FAILED = 14002;

	private Camera camera = null;
	private HandlerThread decodeThread;
	private Handler decodeHandler;
	private final MultiFormatReader reader = new MultiFormatReader();
	private TextView txtResult;

	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (isFinishing())
				return;
			switch (msg.what) {
			case MSG_DECODE_SUCCEEDED:
				Log.e("myu", "QRCode " + msg.obj);
				Intent intent = new Intent();
				intent.putExtra("QRCode", (String) msg.obj);
				setResult(RESULT_OK, intent);
				finish();
				break;
			case MSG_DECODE_FAILED:
				// ask for the next frame
				if (camera != null)
					camera.setOneShotPreviewCallback(CaptureActivity.this);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.zxing_main);
		txtResult = (TextView) findViewById(R.id.txtResult);

		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
		reader.setHints(hints);
		decodeThread = new HandlerThread("Decode Thread");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper());

		SurfaceView preview = (SurfaceView) findViewById(R.id.preview_view);
		preview.getHolder().addCallback(this);
	}

	@Override
	protected void onDestroy() {
		decodeThread.quit();
		super.onDestroy();
	}

	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.setDisplayOrientation(90);
			camera.startPreview();
			camera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			e.printStackTrace();
			closeCamera();
			txtResult.setText(R.string.camera_scan_error);
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		closeCamera();
	}

	private void closeCamera() {
		if (camera != null) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	public void onPreviewFrame(final byte[] data, Camera cam) {
		Camera.Size size = cam.getParameters().getPreviewSize();
		final int width = size.width;
		final int height = size.height;
		decodeHandler.post(new Runnable() {
			public void run() {
				PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
				try {
					Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
					handler.obtainMessage(MSG_DECODE_SUCCEEDED, result.getText()).sendToTarget();
				} catch (ReaderException e) {
					handler.sendEmptyMessage(MSG_DECODE_FAILED);
				} finally {
					reader.reset();
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			setResult(1);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
