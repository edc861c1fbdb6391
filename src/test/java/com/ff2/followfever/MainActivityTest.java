/*
 * Tests MainActivity by calling the callbacks of its WebViewClient and WebChromeClient directly
 * and checking the results: URL routing, cookies, dialogs, the offline page, ads and the back key.
 * A fresh activity is built before each test, so no state carries over between tests.
 */
package com.ff2.followfever;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static final String HOME = "https://www.growth-hub.example?iam=androidappnew";
	private static final String SITE = "http://www.growth-hub.example/";

	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private WebView webView;
	private WebViewClient client;

	@Before
	public void launch() {
		// setup() runs create, start and resume, so the web view already has its clients and has
		// begun loading the home page.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		webView = activity.findViewById(R.id.webview);
		// The client comes from the shadow, so the tests exercise the activity's own routing code.
		client = shadowOf(webView).getWebViewClient();
	}

	private String lastUrl() {
		return shadowOf(webView).getLastLoadedUrl();
	}

	@Test
	public void startsWithLayoutAndLoadsHomePage() {
		assertNotNull(activity.findViewById(R.id.adView));
		assertEquals(HOME, lastUrl());
	}

	@Test
	public void keepsSignInAndSitePagesAndOpensOthersInBrowser() {
		String[] inApp = { SITE + "dashboard", "https://api.twitter.com/oauth/authenticate",
				"https://twitter.com/intent/sessions", "https://api.instagram.com/oauth/authorize",
				"https://instagram.com/accounts/login/", "https://instagram.com/oauth/authorize" };
		for (String url : inApp) {
			// False means the WebView loads the page itself.
			assertFalse(url, client.shouldOverrideUrlLoading(webView, url));
		}
		// None of the in-app pages may have started another activity.
		assertNull(shadowOf(activity).getNextStartedActivity());

		for (String url : new String[] { "https://instagram.com/someone", "http://other.example/page",
				"mailto:someone@other.example" }) {
			// True means the activity handled the URL itself, here by starting an ACTION_VIEW
			// intent that carries the same URL.
			assertTrue(url, client.shouldOverrideUrlLoading(webView, url));
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(url, intent.getDataString());
		}
		// From here startActivity throws when nothing can handle the intent, so the unknown scheme
		// must still return true without the test failing.
		shadowOf(activity.getApplication()).checkActivities(true);
		assertTrue(client.shouldOverrideUrlLoading(webView, "unknown:page"));
	}

	@Test
	public void logoutRemovesCookiesAndReloadsHome() {
		CookieManager.getInstance().setCookie(SITE, "session=1");
		// Loading another page first means that HOME as the last URL proves a reload after logout,
		// not the initial load.
		webView.loadUrl("about:blank");
		client.shouldOverrideUrlLoading(webView, SITE + "logout");
		assertFalse(CookieManager.getInstance().hasCookies());
		assertEquals(HOME, lastUrl());
	}

	@Test
	public void contactWritesAnEmail() {
		assertTrue(client.shouldOverrideUrlLoading(webView, SITE + "contact"));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		assertEquals("message/rfc822", intent.getType());
		assertArrayEquals(new String[] { "contact@growth-hub.example" },
				intent.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("[FollowFever] - Android application",
				intent.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void twitterSignInForcesLoginAndRetriesAfterError() {
		String authorize = "https://api.twitter.com/oauth/authorize?oauth_token=abc";
		assertTrue(client.shouldOverrideUrlLoading(webView, authorize));
		// The authorize URL is not loaded as given; it is reloaded with force_login=true appended.
		assertEquals(authorize + "&force_login=true", lastUrl());

		// Moving to HOME first shows that the login error reloads the saved authorize URL, not
		// just the current page.
		webView.loadUrl(HOME);
		client.shouldOverrideUrlLoading(webView, "https://twitter.com/login/error");
		assertEquals("Wrong login or password!",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(authorize + "&force_login=true", lastUrl());

		Handler handler = new Handler(Looper.getMainLooper());
		// The client must send the resend message (what 2), not the dontResend one (what 1).
		client.onFormResubmission(webView, handler.obtainMessage(1), handler.obtainMessage(2));
		assertTrue(handler.hasMessages(2));
	}

	@Test
	public void progressDialogFollowsLoading() {
		WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
		// Progress below 100 shows the progress dialog and 100 hides it.
		chrome.onProgressChanged(webView, 50);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		chrome.onProgressChanged(webView, 100);
		assertFalse(progress.isShowing());

		chrome.onProgressChanged(webView, 50);
		// A finished page also hides the dialog and loads a javascript: URL that refers to
		// elements of class mobilebrowser.
		client.onPageFinished(webView, HOME);
		assertTrue(lastUrl().startsWith("javascript:"));
		assertTrue(lastUrl().contains("getElementsByClassName('mobilebrowser')"));
		assertFalse(progress.isShowing());
	}

	@Test
	public void showsOfflinePageOnError() throws Exception {
		client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", HOME);
		assertEquals("file:///android_asset/www/offline.html", lastUrl());
		// open() throws when the asset is missing, so the offline page must be packaged in the
		// app's assets.
		activity.getAssets().open("www/offline.html").close();
	}

	@Test
	public void cancelsOnSslError() {
		final boolean[] cancelled = { false };
		// Only cancel is overridden; the flag shows that the client cancelled the load instead of
		// proceeding.
		client.onReceivedSslError(webView, new SslErrorHandler() {
			@Override
			public void cancel() {
				cancelled[0] = true;
			}
		}, null);
		assertTrue(cancelled[0]);
	}

	@Test
	public void showsInterstitialOncePerQuarterHour() {
		// The second InterstitialAd log being the show message means the ad was first loaded and
		// then shown during setup.
		assertTrue(ShadowLog.getLogsForTag("InterstitialAd").get(1).msg.contains("would show"));
		// Pausing and resuming right away must add no log, so no new interstitial is loaded or
		// shown so soon.
		controller.pause().resume();
		assertEquals(2, ShadowLog.getLogsForTag("InterstitialAd").size());
	}

	@Test
	public void needsBackTwiceWithinTwoSeconds() {
		// The first press only shows a toast.
		activity.onBackPressed();
		assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		// After two seconds the earlier press no longer counts, so the next press is treated as a
		// first press again.
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		activity.onBackPressed();
		assertFalse(activity.isFinishing());

		// A second press within the two-second window finishes the activity.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
