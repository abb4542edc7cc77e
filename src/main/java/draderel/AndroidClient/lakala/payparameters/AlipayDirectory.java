/*
 * Shows the Alipay setup guide page in a WebView and keeps link navigation inside the guide's own
 * host. onCreate sets the layout, then init finds the WebView and progress bar, then setWebView
 * configures and loads the page, so both views exist before either client runs. The chrome client
 * fills the progress bar and hides it when loading ends. The view client shows the bar again for
 * same-host links it loads itself and sends links to other hosts to the system.
 */
package draderel.AndroidClient.lakala.payparameters;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.blueware.agent.android.util.OneapmWebViewClient;

import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.R;

public class AlipayDirectory extends BaseActivityChild {

    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Start page, and also the reference host that shouldOverrideUrlLoading compares every clicked
     * link against.
     */
    private String url="https://www.vendor.example/Interface/Unionpay/alipay_apply.html";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payparameter_service);
        init();
    }
    private void init() {
        webView = (WebView)this.findViewById(R.id.service_webview);
        progressBar = (ProgressBar)this.findViewById(R.id.service_progressbar);
        setWebView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTitle("支付宝开通指南");
        setRImage(android.R.color.transparent);
        setRText("");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @SuppressLint("JavascriptInterface")
    public void setWebView() {

        WebSettings webSet = webView.getSettings();
        // Scale 0 leaves the initial zoom to the WebView; with the wide viewport and overview mode
        // below, the page is fitted to the screen width.
        webView.setInitialScale(0);
        webSet.setJavaScriptEnabled(true);//设置webview支持javascript脚本
        webSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);//设置webview推荐使用的窗口
        webSet.setSupportZoom(true);//设置webview支持缩放
        webSet.setUseWideViewPort(true);
        webSet.setLoadWithOverviewMode(true);
        webSet.setCacheMode(WebSettings.LOAD_NO_CACHE); //不使用缓存
        webView.setWebChromeClient(wcc);
        webView.setWebViewClient(wvc);
        webView.loadUrl(url);
        // Page scripts see this object under the name test; its one method returns an empty string
        // for any order number.
        webView.addJavascriptInterface(new Object()
        {
            public String takePhotoByAndroid(String orderNo)
            {
                return "";
            }
        },"test");

    }

    WebChromeClient wcc = new WebChromeClient()
    {
        @Override
        public void onProgressChanged(WebView view, int newProgress)
        {
            progressBar.setProgress(newProgress);
            // At the bar's maximum (100 unless the layout sets another) the bar is hidden and
            // reset to 0, so the next load starts from empty.
            if(newProgress == progressBar.getMax())
            {
                progressBar.setVisibility(View.GONE);
                progressBar.setProgress(0);
            }
        }
    };
    WebViewClient wvc = new OneapmWebViewClient()
    {
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // 只在指南所在网站内跳转，其他网站交给浏览器打开
            if (!Uri.parse(AlipayDirectory.this.url).getHost().equals(Uri.parse(url).getHost()))
            {
                // Other hosts go to whatever app handles ACTION_VIEW; links with no host, such as
                // tel:, parse to a null host, equals gives false, and they come here too.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
            // Returning true after loading here stops the WebView from loading the link a second
            // time; the bar is shown again because the previous load's end hid it.
            view.loadUrl(url);
            progressBar.setVisibility(View.VISIBLE);
            return true;
        }
        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
        }
    };
}
