/*
 * Tests the web screen opened from the main menu. It loads the site's page with the usage counters
 * and the device md5 in the query, registers itself as the android JavaScript interface, keeps
 * navigation on the site, steps back through history with the back key, and shows page alerts in a
 * dialog.
 */
package com.EvneLia.magicbeat;

import android.Manifest;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VisitWebSiteTest {

    @Test
    public void showsTheSiteAndKeepsBrowsingOnIt() {
        MainActivity main = MainActivityTest.open();
        shadowOf(main).clickMenuItem(R.id.action_toWebSite);
        Intent intent = shadowOf(main).getNextStartedActivity();
        VisitWebSite a = Robolectric.buildActivity(VisitWebSite.class, intent).setup().get();
        WebView webView = (WebView) a.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(webView);
        String home = shadow.getLastLoadedUrl();
        // The query must begin with both counters at 0 and contain an md5 of 32 lowercase hex
        // characters.
        assertTrue(home, home.matches("http://www\\.beat-site\\.example/MagicBeat\\.aspx\\?freeUseCounter=0&usageCounter=0&.*md5=[0-9a-f]{32}.*"));
        assertSame(a, shadow.getJavascriptInterface("android"));

        // An off-site link is consumed with a toast, and the current page stays loaded.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "http://elsewhere.example/"));
        assertEquals("站外内容不访问", ShadowToast.getTextOfLatestToast());
        assertEquals(home, shadow.getLastLoadedUrl());

        // The page-load callbacks hide the progress bar. History entries are pushed here so the
        // back key has a page to return to.
        shadow.performSuccessfulPageLoadClientCallbacks();
        shadow.pushEntryToHistory(home);
        String page = "http://www.beat-site.example/Pay/page.aspx";
        // An on-site link is also consumed, but the activity loads it itself, and the load is seen
        // only after idle.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, page));
        MainActivityTest.idle();
        assertEquals(page, shadow.getLastLoadedUrl());
        shadow.pushEntryToHistory(page);
        assertEquals(View.GONE, a.findViewById(R.id.progressbar).getVisibility());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // With history, back goes back once and reports handled. On the first page, a second back
        // makes no further goBack call.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadow.getGoBackInvocations());
        assertEquals(home, webView.copyBackForwardList().getCurrentItem().getUrl());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, shadow.getGoBackInvocations());

        // The chrome client turns a page's JavaScript alert into an AlertDialog that carries the
        // alert text.
        shadow.getWebChromeClient().onJsAlert(webView, page, "页面提示", new JsResult(result -> { }));
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("页面提示", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());

        // A device without telephony gives no IMEI even with the permission granted.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        VisitWebSite noPhone = Robolectric.buildActivity(VisitWebSite.class, intent).setup().get();
        String url = shadowOf((WebView) noPhone.findViewById(R.id.webView)).getLastLoadedUrl();
        // The IMEI parameter is still sent, with an empty value, and is followed by more
        // parameters or by nothing.
        assertTrue(url, url.matches(".*\\?freeUseCounter=0&usageCounter=0&.*IMEI=(&.*)?"));
    }
}
