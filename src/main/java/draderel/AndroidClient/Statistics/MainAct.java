/*
 * Activity inside an activity group that shows a web page in a WebView and lets the page request a
 * photo through a script bridge. The page calls takePhotoByAndroid(id), which prepares the image
 * file and shows a source dialog. The gallery (request 0) and the camera (request 1) both lead to
 * the crop screen (request 2). The cropped bitmap is saved, read back, base64-encoded and passed
 * to the page function abc along with the id. The left button and the POS_BACK_ACTION broadcast
 * both return to the previous activity in the group.
 */
package draderel.AndroidClient.Statistics;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.blueware.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.blueware.agent.android.util.OneapmWebViewClient;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.AndroidClient.SplashScreen;
import draderel.AndroidClient.Components.Base64Utility;
import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.Mglobal;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.Components.Utility;
import draderel.AndroidClient.R;

public class MainAct extends BaseActivityChild {

	private WebView webView;
	private ProgressBar progressBar; // 进度条
	private String url;
	private String title;
	/**
	 * photoPath is shared by newFilePath, the camera intent, onActivityResult and
	 * getPicfileStreamString, so all of them read and write one file.
	 */
	private String photoPath;
	/**
	 * photoId keeps the page's id from the bridge call until the crop result arrives.
	 */
	private String photoId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statisc);
		initView();
		setWebView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The receiver is registered here and unregistered in onPause, so it only receives while
		// the activity is in front, and the two calls stay paired.
		registerBoradcastReceiver();
		this.setTitle(title);
		this.setButtonContent("返回");
	}

	@Override
	protected void onPause() {
		unRegisterBoradcastReceiver();
		super.onPause();
	}

	/**
	 * 初始化组件
	 */
	public void initView() {
		webView = (WebView) this.findViewById(R.id.statisc_webview);
		progressBar = (ProgressBar) this.findViewById(R.id.statisc_progressbar);
		url = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");
		// Only for this title is the url treated as a format string. Its three %s are filled in
		// order with the business account, the user account and the password. Module sends this
		// title together with a template that has exactly three placeholders.
		if ("统计分析".equals(title)) {
			url = String.format(url, Mglobal.getBusinessAccount(), Global.getUserAccount(), Global.getPassWord());
		}
		((MainGroupAct) getParent()).setLButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		});
	}

	/**
	 * 设置WebView加载属性
	 */
	public void setWebView() {
		WebSettings webSettings = webView.getSettings();
		webView.setInitialScale(0);// 使用默认缩放比例
		webSettings.setJavaScriptEnabled(true);// 支持js
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);// 将图片调整到适合webview大小
		webSettings.setSupportZoom(true);// 支持缩放
		webSettings.setUseWideViewPort(true);// 使用可视区域
		webSettings.setLoadWithOverviewMode(true);// 总是使用自定区域
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用缓存

		// wcc drives the progress bar, and wvc decides which links stay inside the WebView.
		webView.setWebChromeClient(wcc);
		webView.setWebViewClient(wvc);
		webView.loadUrl(url);

		// The page's script calls the bridge on the web view's own thread; the dialog is shown on
		// the UI thread.
		webView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public String takePhotoByAndroid(String id) {
				photoId = id;
				// The file is prepared before the dialog, so the camera intent can point at
				// photoPath.
				newFilePath();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showTakePhotoDialog();
					}
				});
				return "";
			}
		}, "test");

	}

	/**
	 * WebChromeClient
	 */
	WebChromeClient wcc = new WebChromeClient() {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			progressBar.setProgress(newProgress);// 加载进度显示
			// When progress reaches the bar's maximum, the bar is hidden and reset to 0;
			// shouldOverrideUrlLoading shows it again on the next in-site navigation.
			if (newProgress == progressBar.getMax()) // 进度最大值时，隐藏
			{
				progressBar.setVisibility(View.GONE);
				progressBar.setProgress(0);
			}
		}
	};

	/**
	 * WebViewClient
	 */
	WebViewClient wvc = new OneapmWebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 只在服务器的页面内跳转，其他网站交给浏览器打开
			if (!Uri.parse(MainAct.this.url).getHost().equals(Uri.parse(url).getHost())) {
				// A link whose host differs from the activity's starting url opens in an external
				// viewer, and a same-host link loads in this WebView.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			}
			view.loadUrl(url);
			progressBar.setVisibility(View.VISIBLE); // 显示进度条
			return true;
		}

		@Override
		public void onPageFinished(WebView view, final String url) {
			// 结束加载
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// 开始加载
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		}
	};

	/**
	 * 创建图片保存路径
	 */
	public void newFilePath() {
		// The image path is the photo directory plus the business account folder, followed by
		// "/alipay.jpg".
		photoPath = Utility.GetPhotoDir() + Mglobal.getBusinessAccount();
		File dirFile = new File(photoPath);
		if (!dirFile.exists() && !dirFile.mkdirs()) {
			ShowToast("无法创建文件夹！");
		} else {
			photoPath += "/alipay.jpg";
			File myCaptureFile = new File(photoPath);
			// A missing file is created empty and an existing one is deleted, so the camera or
			// crop result does not mix with an old image.
			if (!myCaptureFile.exists()) {
				try {
					myCaptureFile.createNewFile();
				} catch (IOException e) {
					ThrowException(e);
				}
			} else {
				myCaptureFile.delete();
			}
		}
	}

	/**
	 * 显示相片来源
	 */
	protected void showTakePhotoDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setItems(new String[] { getResources().getString(R.string.pick_photo),
				getResources().getString(R.string.take_photo) },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Item 0 (pick photo) opens the gallery as request 0. Item 1 (take photo)
						// opens the camera as request 1 and has it write to photoPath.
						switch (which) {
						case 0:
							Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT, null);
							pickIntent.setType("image/*");
							startActivityForResult(pickIntent, 0);
							break;
						case 1:
							Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
							startActivityForResult(cameraIntent, 1);
							break;
						default:
							break;
						}
					}
				});
		builder.setTitle("操作");
		AlertDialog dlg = builder.create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
	}

	/**
	 * 相片来源返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The request codes 0, 1 and 2 match the ones used in showTakePhotoDialog and
		// startPhotoZoom.
		if (requestCode == 0) {// 选择
			switch (resultCode) {
			case RESULT_OK:
				startPhotoZoom(data.getData());
				break;
			default:
				break;
			}

		} else if (requestCode == 1) {// 拍照
			switch (resultCode) {
			case RESULT_OK:
				Bitmap cameraBitmap;
				File picture = new File(photoPath);
				BitmapFactory.Options oOpts = new BitmapFactory.Options();
				// A bounds-only decode reads the width and height without loading any pixels.
				oOpts.inJustDecodeBounds = true;
				BitmapFactoryInstrumentation.decodeFile(photoPath, oOpts);
				final int height = oOpts.outHeight;
				final int width = oOpts.outWidth;
				oOpts.inJustDecodeBounds = false;
				oOpts.inPurgeable = true;
				oOpts.inInputShareable = true;
				// The second decode asks for subsampling by 3 to keep the camera bitmap small in
				// memory.
				oOpts.inSampleSize = 3;
				cameraBitmap = BitmapFactoryInstrumentation.decodeFile(photoPath, oOpts);
				// 横向拍摄的照片旋转为竖向
				if (width > height) {
					// A photo wider than it is tall, for example 4000 by 3000, is rotated 90
					// degrees so that it is stored in portrait.
					Matrix matrix = new Matrix();
					matrix.reset();
					matrix.setRotate(90);
					Bitmap newCameraBitmap = Bitmap.createBitmap(cameraBitmap, 0, 0, cameraBitmap.getWidth(),
							cameraBitmap.getHeight(), matrix, true);
					cameraBitmap.recycle();
					cameraBitmap = newCameraBitmap;
				}
				try {
					// The rotated, recompressed JPEG at quality 90 replaces the camera file, and
					// that file is what goes to the crop screen.
					BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(picture));
					cameraBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
					bos.flush();
					bos.close();
				} catch (Exception e) {
					ThrowException(e);
					e.printStackTrace();
				}
				cameraBitmap.recycle();
				startPhotoZoom(Uri.fromFile(picture));
				break;
			default:
				break;
			}

		} else if (requestCode == 2) {
			switch (resultCode) {
			case RESULT_OK:
				try {
					Bundle extras = data.getExtras();
					if (extras != null) {
						// Because startPhotoZoom sets return-data, the cropped bitmap arrives in
						// the "data" extra rather than as a file.
						Bitmap photo = extras.getParcelable("data");
						File saveFile = new File(photoPath);
						if (!saveFile.exists()) {
							saveFile.createNewFile();
						}
						FileOutputStream fos = new FileOutputStream(saveFile);
						// The crop overwrites photoPath, so getPicfileStreamString reads the
						// cropped image.
						photo.compress(Bitmap.CompressFormat.JPEG, 90, fos);
						fos.close();
						String picStr = getPicfileStreamString();
						// A javascript: url calls the page's abc function with the saved id and
						// the base64 string.
						webView.loadUrl("javascript:abc('"+photoId+"','"+picStr+"')");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 裁剪相片
	 * 
	 * @param uri
	 */
	private void startPhotoZoom(Uri uri) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");// 可剪裁
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 13);
		intent.putExtra("aspectY", 20);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 130);
		// A 130 by 200 output matches the 13:20 aspect ratio set above.
		intent.putExtra("outputY", 200);
		intent.putExtra("outputFormat", "jpg");
		// return-data true puts the result bitmap into the result intent, which the request 2
		// branch reads.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 2);
	}

	/**
	 * 读取图片文件并转为base64
	 * 
	 * @return
	 */
	public String getPicfileStreamString() {
		byte[] data = null;
		try {
			File file = new File(photoPath);
			if (!file.exists()) {
				file.createNewFile();
			}
			FileInputStream fis = new FileInputStream(file);
			SplashScreen.myLog("文件长度------>" + file.length());
			// The array is sized to the file length, and a single read fills it.
			data = new byte[(int) file.length()];
			fis.read(data, 0, data.length);
			fis.close();
		} catch (java.io.FileNotFoundException e) {
			ThrowException(e);
		} catch (java.io.IOException e) {
			ThrowException(e);
		}
		// The whole file is returned as one base64 string for the page.
		return Base64Utility.encode(data, 0, data.length);
	}

	/**
	 * 场景切换效果(返回）
	 */
	public void goBack() {
		((NewBaseActivityGroup) getParent()).backToPreviousAct();
	}

	/**
	 * 广播
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, android.content.Intent intent) {
			// POS_BACK_ACTION is the only action registered, and it performs the same back step as
			// the left button.
			if (intent.getAction().equals("POS_BACK_ACTION")) {// 返回上一层
				goBack();
			}
		};
	};

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("POS_BACK_ACTION");
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	public void unRegisterBoradcastReceiver() {
		unregisterReceiver(mBroadcastReceiver);
	}
}
