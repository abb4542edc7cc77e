/*
 * Shows a guide page in a WebView with a progress bar that tracks loading. onCreate inflates the
 * layout, init finds the two views, and setWebView configures the settings, installs wcc and wvc
 * and loads url; onResume sets the title bar text.
 */
package draderel.AndroidClient.lakala.payparameters;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.blueware.agent.android.util.OneapmWebViewClient;

import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.R;

/**
 * @Description:微信开通指南
 */
public class WeachartDirectory extends BaseActivityChild {
	private String url = "http://cards.example/Interface/Unionpay/wechat_apply.html";
	private WebView webView;
	private ProgressBar progressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payparameter_service);
		init();
	}

	private void init() {
		webView = (WebView) findViewById(R.id.service_webview);
		progressBar = (ProgressBar) findViewById(R.id.service_progressbar);
		setWebView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setTitle("微信开通指南");
		setRImage(android.R.color.transparent);
		setRText("");
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@SuppressLint("JavascriptInterface")
	public void setWebView() {
		WebSettings webSettings = webView.getSettings();
		// Scale 0 leaves the starting zoom to the WebView; with the wide viewport and overview
		// mode below, the page is fitted to the screen width.
		webView.setInitialScale(0);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setSupportZoom(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		// Each load bypasses the cache and goes to the network.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setWebChromeClient(wcc);
		webView.setWebViewClient(wvc);
		webView.loadUrl(url);
		// The object is registered under the name "test" only on API 17 and later, where page
		// script can reach only methods marked @JavascriptInterface; its single method returns ""
		// whatever it receives.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webView.addJavascriptInterface(new Object() {
				@JavascriptInterface
				public String takePhotoByAndroid(String mCenterIds) {
					return "";
				}
			}, "test");
		}
	}

	/**
	 * At full progress the bar hides and resets to 0; shouldOverrideUrlLoading shows it again for
	 * the next page.
	 */
	WebChromeClient wcc = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			progressBar.setProgress(newProgress);
			if (newProgress == progressBar.getMax()) {
				progressBar.setVisibility(View.GONE);
				progressBar.setProgress(0);
			}
		}
	};

	WebViewClient wvc = new OneapmWebViewClient() {
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		}

		// Loads every link in this same WebView; returning true marks the navigation as handled
		// here instead of by the system.
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			progressBar.setVisibility(View.VISIBLE);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
	};
}
