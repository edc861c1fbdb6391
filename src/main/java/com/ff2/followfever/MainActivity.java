/*
 * Hosts the growth-hub site in a full-screen WebView with a banner ad, an interstitial ad limited
 * by time, and a two-press back exit. onCreate sets up the progress dialog, WebView settings and
 * clients, then loads the site's start URL. The WebViewClient sorts each navigation: pages on the
 * site and the Twitter and Instagram login pages stay in the WebView, and other links open in
 * outside apps. The Twitter OAuth page is reloaded with forced login, and its address is kept in
 * loginUrl so a failed login can return to it.
 */
package com.ff2.followfever;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;

public class MainActivity extends Activity {

	private WebView FFWebView;
	private ProgressDialog progressDialog = null;
	private Activity activity;
	private static final String TAG = "MyActivity";
	private long last_ads_date = 0;
	private AdView adView;
	private InterstitialAd interstitial;
	/**
	 * Set only by the Twitter OAuth branch of shouldOverrideUrlLoading and read by its login-error
	 * branch, so it stays null until an authorize page has been seen.
	 */
	private String loginUrl;

	private static final String AdMob_Ad_Unit = "ca-app-pub-0000000000000000/0000000000";
	private static final String FollowFever_URL = "https://www.growth-hub.example?iam=androidappnew";
	private static final String cookies_domain = "growth-hub.example";
	private static final String domain = "www.growth-hub.example";
	private static final String Admob_Ad_Inter = "ca-app-pub-0000000000000000/1111111111";

	private boolean doubleBackToExitPressedOnce = false;
	public static final String PREFS_NAME = "FF_File";

	/**
	 * Minimum gap in milliseconds between interstitials (900000 ms is 15 minutes), checked in
	 * onResume.
	 */
	private long time_between_ads = 900000;

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		activity = this;

		// The HOLO_LIGHT theme constructor is only used above API 13; older devices get the
		// default dialog.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
			progressDialog = new ProgressDialog(activity,
					ProgressDialog.THEME_HOLO_LIGHT);
		} else {
			progressDialog = new ProgressDialog(activity);
		}

		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
		progressDialog.setTitle("Loading");
		progressDialog.setMessage("Please wait...");

		AppRater.app_launched(this);

		FFWebView = findViewById(R.id.webview);

		FFWebView.getSettings().setDomStorageEnabled(false);
		FFWebView.getSettings().setSavePassword(false);
		FFWebView.getSettings().setSaveFormData(false);
		FFWebView.getSettings().setJavaScriptEnabled(true);
		FFWebView.getSettings().setSupportZoom(false);

		FFWebView.setVerticalScrollBarEnabled(false);
		FFWebView.setHorizontalScrollBarEnabled(false);

		FFWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onFormResubmission(WebView view, Message dontResend,
					Message resend) {
				// The form is only resubmitted on Twitter's /oauth/authorize page; every other
				// POST reload is dropped.
				String url = view.getUrl();

				if ("api.twitter.com".equals(Uri.parse(url).getHost())
						&& Uri.parse(url).getPath()
								.equals("/oauth/authorize")) {
					resend.sendToTarget();
				} else {
					dontResend.sendToTarget();
				}
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Any certificate error cancels the load, so the page is not shown.
				handler.cancel();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// getElementsByClassName returns a live collection that shrinks as each node is
				// removed, so the loop always removes index 0 until the length reaches 0.
				view.loadUrl("javascript:var elements = document.getElementsByClassName('mobilebrowser');"
						+ "while(elements.length > 0){"
						+ "elements[0].parentNode.removeChild(elements[0]);"
						+ "}");
				progressDialog.hide();
			}

			@SuppressLint("NewApi")
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Before API 14 the routing in shouldOverrideUrlLoading is also applied here, and
				// the load is stopped when it returns true.
				if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
						&& shouldOverrideUrlLoading(view, url)) {
					view.stopLoading();
				}
			}

			// Returning true means the app has handled the URL and the WebView does not load it;
			// false lets the WebView load it. Hosts are matched exactly, so "twitter.com" does not
			// match "api.twitter.com".
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Intent intent;
				boolean ret = true;
				final AlertDialog.Builder alertLogin;

				if (domain.equals(Uri.parse(url).getHost())
						&& url.contains("logout")) {
					// Logging out clears every cookie, then returns to the start page instead of
					// following the logout link.
					CookieManager.getInstance().removeAllCookie();
					loadFollowFever();
				} else if (domain.equals(Uri.parse(url).getHost())
						&& url.contains("contact")) {
					try {
						final Intent emailIntent = new Intent(
								Intent.ACTION_SEND);
						emailIntent.setType("message/rfc822");
						emailIntent.putExtra(Intent.EXTRA_EMAIL,
								new String[] { "contact@growth-hub.example" });
						emailIntent.putExtra(Intent.EXTRA_SUBJECT,
								"[FollowFever] - Android application");
						startActivity(emailIntent);
					} catch (ActivityNotFoundException ex) {
						// With no mail app, false lets the WebView load the contact page itself.
						ret = false;
					}
				} else if ("twitter.com".equals(Uri.parse(url).getHost())
						&& Uri.parse(url).getPath().equals("/login/error")) {

					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
						alertLogin = new AlertDialog.Builder(activity);
					} else {
						alertLogin = new AlertDialog.Builder(activity,
								AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
					}

					alertLogin.setTitle("Connection failed");
					alertLogin.setMessage("Wrong login or password!");

					alertLogin.setCancelable(true);
					alertLogin.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});

					// Sends the WebView back to the saved authorize page so the user can try again
					// behind the dialog.
					if (loginUrl != null) {
						FFWebView.loadUrl(loginUrl);
					}

					alertLogin.create().show();
				} else if ("api.twitter.com".equals(Uri.parse(url).getHost())
						&& Uri.parse(url).getPath()
								.equals("/oauth/authorize")
						&& url.contains("oauth_token")
						&& !url.contains("force_login")) {

					// For example, ".../oauth/authorize?oauth_token=abc" becomes
					// "...&oauth_token=abc&force_login=true". When that load comes back here it
					// contains force_login, skips this branch and reaches the api.twitter.com
					// branch, which returns false, so there is no loop.
					url = url + "&force_login=true";
					loginUrl = url;
					FFWebView.loadUrl(url);
				} else if (domain.equals(Uri.parse(url).getHost())) {
					ret = false;
				} else if ("api.twitter.com".equals(Uri.parse(url).getHost())) {
					ret = false;
				} else if ("twitter.com".equals(Uri.parse(url).getHost())
						&& Uri.parse(url).getPath()
								.equals("/intent/sessions")) {
					ret = false;
				} else if ("api.instagram.com".equals(Uri.parse(url).getHost())) {
					ret = false;
				} else if ("instagram.com".equals(Uri.parse(url).getHost())) {
					// Only Instagram's login and authorize pages stay in the WebView; any other
					// Instagram path opens in an outside app.
					if (Uri.parse(url).getPath()
							.equals("/accounts/login/")
							|| Uri.parse(url).getPath()
									.equals("/oauth/authorize")) {
						ret = false;
					} else {
						intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(url));
						startActivity(intent);
					}
				} else {
					// Any other host opens in an outside app and returns true, so the WebView
					// stays on its current page.
					intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException ex) {
						// no app opens this link: stay on the page
					}
				}
				return ret;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Handle the error
				FFWebView.loadUrl("file:///android_asset/www/offline.html");
			}
		});

		initCookies();

		// Admob
		adView = findViewById(R.id.adView);

		// Create an ad request.
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

		// Start loading the ad.
		adView.loadAd(adRequestBuilder.build());

		FFWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// The dialog is shown again on every progress step. Resetting to 0 and then adding
				// progress sets the bar to progress itself.
				progressDialog.show();
				progressDialog.setProgress(0);
				activity.setProgress(progress * 1000);
				progressDialog.incrementProgressBy(progress);

				// Only a progress of 100 dismisses the dialog; onPageFinished also hides it.
				if (progress == 100 && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		});

		loadFollowFever();
	}

	protected void initCookies() {
		AsyncHttpClient myClient = new AsyncHttpClient();
		PersistentCookieStore myCookieStore = new PersistentCookieStore(activity);
		myClient.setCookieStore(myCookieStore);
	}

	protected void loadFollowFever() {
		FFWebView.loadUrl(FollowFever_URL);
	}

	public void displayInterstitial() {

		// A new ad object is made on each call, and the listener shows it as soon as it finishes
		// loading.
		interstitial = new InterstitialAd(activity);
		interstitial.setAdUnitId(Admob_Ad_Inter);

		// Create ad request.
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

		// Begin loading your interstitial.
		interstitial.loadAd(adRequestBuilder.build());

		interstitial.setAdListener(new AdListener() {
			public void onAdLoaded() {
				if (interstitial.isLoaded()) {
					interstitial.show();
				}
			}

			public void onAdClosed() {

			}
		});

	}

	@Override
	public void onPause() {
		// The banner is paused, resumed and destroyed along with the activity so it does not keep
		// running when the activity is not visible.
		adView.pause();
		super.onPause();
	}

	@SuppressLint("NewApi")
	@Override
	public void onResume() {
		adView.resume();
		super.onResume();
		// last_ads_date starts at 0, so the first resume always shows an interstitial. After that,
		// a resume at time t shows one only if more than 900000 ms have passed since the last one
		// was shown.
		if (last_ads_date + time_between_ads < System.currentTimeMillis()) {
			last_ads_date = System.currentTimeMillis();
			displayInterstitial();
		}
	}

	@Override
	public void onDestroy() {
		adView.destroy();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// A second press within 2000 ms of the first exits; otherwise the handler clears the flag
		// and the next press shows the toast again.
		if (doubleBackToExitPressedOnce) {
			super.onBackPressed();
		} else {
			doubleBackToExitPressedOnce = true;
			Toast.makeText(this, "Please click BACK again to exit",
					Toast.LENGTH_SHORT).show();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					doubleBackToExitPressedOnce = false;
				}
			}, 2000);
		}

	}
}
