/*
 * Shows an Android screen with a WebView fixed to one start page, buttons that open social profile
 * links in other apps, and a close button. onCreate inflates the layout and then calls
 * initControls to wire the views, so the button fields can only be used after that call. Links
 * followed inside the page go through StartPageWebViewClient. All five buttons share
 * clickListener, which checks for a network before opening each link and shows a short toast when
 * there is none.
 */
package com.fs.snoopify;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.fs.snoopify.utils.AppUtils;

public class CentbrainsActivity extends Activity{

	private WebView mWebView;
	private Button facebook,instagram,tumblr,twitter,close;
	/**
	 * Log tag taken from the runtime class name, so log entries show "CentbrainsActivity".
	 */
	private String tag = getClass().getSimpleName();
	private String mUrl = "http://mobile.examplestudio.example/internal/androidc31b32364ce19ca8fcd150a417ecce58.html";
	/**
	 * Set in onCreate and used as the toast context inside the listener.
	 */
	private Context context=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.centbrains);
		context=this;
		initControls();
	}
	/**
	 * Returns true whenever the system reports any active network, whatever that network's
	 * connection state.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initControls(){

		mWebView=(WebView) findViewById(R.id.webView1);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new StartPageWebViewClient(this));
		mWebView.getSettings().setBuiltInZoomControls(true); 
		mWebView.getSettings().setDomStorageEnabled(true);
		// The start page loads before the buttons are wired, and without a network check.
		mWebView.loadUrl(mUrl);

		close=(Button) findViewById(R.id.close);
		facebook=(Button) findViewById(R.id.facebook);
		twitter=(Button) findViewById(R.id.twitter);
		instagram=(Button) findViewById(R.id.instagram);
		tumblr=(Button) findViewById(R.id.tumbler);

		close.setOnClickListener(clickListener);
		facebook.setOnClickListener(clickListener);
		twitter.setOnClickListener(clickListener);
		instagram.setOnClickListener(clickListener);
		tumblr.setOnClickListener(clickListener);
	}


	private class StartPageWebViewClient extends WebViewClient{
		public StartPageWebViewClient(Context context){

		}
		// Only the start page stays in the WebView; every other link opens in the external browser.
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The match is on the exact string, so the same address with an added query or
			// fragment counts as external.
			if(mUrl.equals(url)){
				view.loadUrl(url);
				return false;
			}else{
				Log.i(tag, "Starting web browser");  
				Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));  
				startActivity(myIntent);       
				// Returning true tells the WebView the app handled the link, so the view stays on
				// the current page.
				return true;
			}
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}


	}

	/**
	 * One listener serves all five buttons and picks the action by view id. Any other id falls to
	 * default and does nothing.
	 */
	View.OnClickListener clickListener=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.facebook:
				if (isNetworkAvailable()) {
					String url_fb = "http://www.facebook.com/examplestudio";
					// The Facebook link is passed to AppUtils, while the other links build their
					// ACTION_VIEW intent inline.
					AppUtils.openBrowserInUrl(CentbrainsActivity.this, url_fb);
				} else {
					Toast.makeText(context, "No network", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.twitter:
				if (isNetworkAvailable()) {
					String url_twit = "http://mobile.twitter.com/examplestudio?";
					Intent i_twit = new Intent( android.content.Intent.ACTION_VIEW);  
					i_twit.setData(Uri.parse(url_twit));
					startActivity(i_twit); 
				} else {
					Toast.makeText(context, "No network", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.instagram:
				if (isNetworkAvailable()) {
					String url_insta = "http://statigr.am/examplestudio";
					Intent i_insta = new Intent( android.content.Intent.ACTION_VIEW);  
					i_insta.setData(Uri.parse(url_insta));
					startActivity(i_insta); 
				} else {
					Toast.makeText(context, "No network", Toast.LENGTH_SHORT).show();
				}

				break;
			case R.id.tumbler:
				if(isNetworkAvailable()){
					String url = "http://examplestudio.tumblr.com/";
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);
				}
				else
					Toast.makeText(context, "No network", Toast.LENGTH_SHORT).show();
				break;
			case R.id.close:
				finish();
				// Called right after finish so the popup_show and popup_hide animations replace
				// the default exit transition.
				overridePendingTransition(R.anim.popup_show, R.anim.popup_hide); 
				break;
			default:
				break;
			}

		}
	};
}
