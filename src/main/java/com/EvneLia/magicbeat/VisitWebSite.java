/*
 * Opens the project website inside a WebView, passing the launch counters and device parameters in
 * the query string, and keeps browsing within that site. onCreate builds the URL, falling back to
 * the bare page address if reading or encoding the parameters fails, then loads it and configures
 * the view. The WebViewClient shows and hides the progress bar and blocks links outside the site,
 * while the WebChromeClient updates progress and turns page alerts into native dialogs. Back
 * presses walk the page history before the screen closes, and pages can call getClient through the
 * JavaScript bridge named android.
 */
package com.EvneLia.magicbeat;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.EvneLia.tools.DeviceId;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

//访问网站主页
public class VisitWebSite extends AppCompatActivity {

    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visit_web_site);
		// Fallback address with no query values, used when the try block fails before the full URL
		// is built.
		String headStr = "http://www.beat-site.example/MagicBeat.aspx?";
		DeviceId devices = new DeviceId();
		try {
            SharedPreferences sh = this.getSharedPreferences("user_info", Context.MODE_PRIVATE);
            int counter = sh.getInt("freeUseCounter", -1);
            int usageCounter = sh.getInt("usageCounter", -1);
			HashMap<String, String> params = devices.getDevicesID(this);
			StringBuilder sb = new StringBuilder();
			// i counts the pairs already appended, so '&' goes only between pairs; key order
			// follows HashMap iteration, which is not fixed.
			int i = 0;
			for( Iterator<String> p = params.keySet().iterator(); p.hasNext(); ) {
				String key = p.next();
				if( i > 0 ) {
					sb.append("&");
				}
				// Each value is URL-encoded as UTF-8 (for example "a b" becomes "a+b"), while keys
				// are appended unchanged.
				sb.append( String.format("%s=%s", key, URLEncoder.encode(params.get(key), "utf-8")) );
				i++;
			}
			// Counters are -1 when MainActivity never stored them; the device pairs follow one
			// more '&', so an empty map leaves a trailing '&'.
			headStr = "http://www.beat-site.example/MagicBeat.aspx?freeUseCounter=" + String.valueOf(counter) + "&usageCounter=" + String.valueOf(usageCounter) + "&" + sb.toString();
		} catch(Exception e) {
			e.printStackTrace();
		}
        progressBar = findViewById(R.id.progressbar);
        webView = findViewById(R.id.webView);
        webView.loadUrl(headStr);
        //添加客户端支持
        webView.addJavascriptInterface(this, "android");
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);


        WebSettings webSettings = webView.getSettings();

        // JavaScript must be enabled for the page to reach getClient through the android bridge.
        webSettings.setJavaScriptEnabled(true);

        //不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Zoom support together with built-in controls lets the user zoom by pinching or with the
        // on-screen controls.
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);


    }

    //创建WebViewClient
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Shown at each page start and hidden at finish, so every in-site navigation shows the
            // bar again.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
        }

        // Both branches return true, so the WebView never navigates on its own. A URL must start
        // with the exact site prefix, including the http scheme, to pass; an https link to the
        // same host counts as outside and is only toasted.
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i("webdemo", "拦截url:" + url);
            if (!url.startsWith("http://www.beat-site.example/")) {
                Toast.makeText(VisitWebSite.this, "站外内容不访问", Toast.LENGTH_LONG).show();
                return true;
            }
            view.loadUrl(url);//站内链接在本地webView打开
            return true;
        }
    };

    //创建WebChromeClient
    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {//载入进度改变而触发
            // newProgress is the load percentage reported by the WebView, from 0 to 100.
            progressBar.setProgress(newProgress);
        }

        public void onReceivedTitle(WebView view, String title) {//标题
            super.onReceivedTitle(view, title);
            Log.i("webdemo", "网页标题:" + title);

        }

        //处理javascript中的alert
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            //构建一个Builder来显示网页中的alert对话框
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setMessage(message).setPositiveButton("确定", null);
            builder.setCancelable(false);
            AlertDialog dialog = builder.create();
            dialog.show();
            // The alert is confirmed at once, before the user taps, so the page script carries on
            // while the dialog is still showing; returning true replaces the WebView's own alert
            // handling.
            result.confirm();// 处理结果为确定状态
            return true;
        }

    };

    //点击返回上一页面而不是退出浏览器
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i("webdemo", "是否有上一个页面:" + webView.canGoBack());
        // Back moves to the previous page while history exists; otherwise, and for all other keys,
        // default handling runs, and on back the screen closes.
        if (webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //提供一个回调给javascript调用客户端
    @JavascriptInterface
    public void getClient(String str) {
        // Only logs the text passed from the page; nothing else uses it.
        Log.i("webdemo", "html调用客户端:" + str);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view is destroyed after super and the field cleared, so no later code reaches a
        // destroyed WebView through it.
        webView.destroy();
        webView = null;
    }
}
