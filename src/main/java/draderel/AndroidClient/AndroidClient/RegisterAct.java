/*
 * Shows the server's merchant registration page in a WebView and logs the new merchant in when the
 * page reports success. The address comes from the first entry of the serverAddress array, and a
 * progress bar follows loading. Links stay in the WebView only when their host matches the
 * registration page; others go to an outside app through ACTION_VIEW. The page calls loginFunction
 * through the JavaScript bridge named login. That shows a dialog whose OK button asks LoginAct's
 * static context to log in and then closes this screen.
 */
package draderel.AndroidClient.AndroidClient;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.blueware.agent.android.util.OneapmWebViewClient;

import draderel.AndroidClient.Components.BaseActivity;
import draderel.AndroidClient.R;

public class RegisterAct extends BaseActivity {
    
    private WebView webView;
    private ProgressBar progressBar;
    private String url;
    
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.statisc);
        
        String[] str = getResources().getStringArray(R.array.serverAddress);
        // Only str[0] is used. This URL's host is also what shouldOverrideUrlLoading compares
        // every link against.
        url = "http://" + str[0] + "/Management/Business/BusinessRegisterWeiPos.aspx";

        initView();
        setWebView();
    }
    
    @Override
    protected void onResume() {
       super.onResume();
       setTitle("商家注册");
    }
   
    @Override
    protected void onPause() {
        super.onPause();
       
    }

    public void initView() {
        webView = (WebView) findViewById(R.id.statisc_webview);
        progressBar = (ProgressBar) findViewById(R.id.statisc_progressbar);
    }
    
    
    public void setWebView() {
        WebSettings webSeting = webView.getSettings();
        
        // A scale of 0 leaves the initial zoom to the WebView's default.
        webView.setInitialScale(0);

        webSeting.setJavaScriptEnabled(true);  //打开JavaScript支持
        webSeting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSeting.setSupportZoom(true);
        webSeting.setCacheMode(WebSettings.LOAD_NORMAL);
        
        webView.setWebChromeClient(wcc);
        webView.setWebViewClient(wvc);
        
        webView.loadUrl(url);
        // The bridge exposes this activity's @JavascriptInterface methods, here loginFunction, to
        // page scripts under the name login.
        webView.addJavascriptInterface(this, "login");
    }
    
    
    public void showInputMethod() {
        InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // toggleSoftInput shows the keyboard when hidden and hides it when shown.
        im.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    //注册成功后由网页JS调用（在WebView的桥线程上），提示后自动登录；对话框在UI线程上建
    @JavascriptInterface
    public void loginFunction(final String BusinessAccount,final String passWords){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder ab = new AlertDialog.Builder(RegisterAct.this);
                ab.setTitle("提示");
                ab.setMessage("恭喜您，注册成功。\n首次登录请修改商家信息。");
                ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    //responding to "OK" button
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Login receives the account, the fixed middle argument 10000 and the
                        // password from the page. finish runs right after, closing the
                        // registration screen before any login result.
                        LoginAct.context.Login(BusinessAccount,"10000",passWords);
                        finish();
                    }
                });

                ab.create().show();
            }
        });
    }
    
    
   WebChromeClient wcc = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);

            // When progress reaches the bar's maximum, the bar hides and resets to 0.
            // shouldOverrideUrlLoading makes it visible again for the next in-site page.
            if (newProgress == progressBar.getMax()) {
                progressBar.setVisibility(View.GONE);
                progressBar.setProgress(0);
            }
        }

    };
    
    
    WebViewClient wvc = new OneapmWebViewClient() {

         // Load errors are passed over with no action, so no message is shown for them.
         @Override
         public void onReceivedError(WebView view, int errorCode,
                 String description, String failingUrl) {
         }

         @Override
         public boolean shouldOverrideUrlLoading(WebView view, String url) {
             // 只在注册服务器的页面内跳转，其他网站交给浏览器打开
             if (!Uri.parse(RegisterAct.this.url).getHost().equals(Uri.parse(url).getHost())) {
                 startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                 return true;
             }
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
