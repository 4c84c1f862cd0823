/*
 * Shows a web page in an embedded WebView, with the address taken from the launching intent and
 * extended with a language parameter and a localized code. onCreate binds the views, builds the
 * address in getIntentData, and only then calls settingViews, which configures the WebView and
 * loads that address. Links starting with mailto:, tel: or callto: are turned into e-mail or
 * dialer intents instead of being loaded. Downloads are handed to the system DownloadManager, and
 * pages with SSL errors are cancelled. The back key first walks back through the WebView's
 * history.
 */
package com.zendeza.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.zendeza.data.ACTiGlobalResource;
import com.actiuipackage.R;

public class BrowserActivity extends Activity 
{
	/**
	 * Intent extra key whose string value is the page address to load.
	 */
	public static final String BrowseUrl = "BrowseUrl";
	public static final String TitleDrawableId = "TitleDrawableId";
	
	/**
	 * Markers searched for inside a mailto address to find where the subject and body parameters
	 * start.
	 */
	private static final String WordSubject = "subject=";
	private static final String WordBody = "body="; 
	private WebView mWebView;
	private ProgressBar mProgressBar;
	/**
	 * Stays empty when the intent has no extras, so loadUrl then receives an empty string.
	 */
	private String mBrowseUrl = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browser);
		loadViews();
		// Must run before settingViews, which loads mBrowseUrl at its end.
		getIntentData();
		
		settingViews();
	}

	
	private void getIntentData()
	{
		Bundle extra = getIntent().getExtras();
		
		if (extra != null)
		{
			mBrowseUrl = extra.getString(BrowseUrl);
			// A missing extra becomes empty so the contains checks and concatenation below cannot
			// fail on null.
			if (mBrowseUrl == null) mBrowseUrl = "";
			
			// With an existing query, every '?' in the parameter becomes '&' so it extends that
			// query instead of starting a second one; addresses containing "corpweb/" get
			// LanguageHttpParam, all others LanguageHttpParam2.
			if (mBrowseUrl.contains("?"))
			{
				mBrowseUrl += mBrowseUrl.contains("corpweb/") ? ACTiGlobalResource.LanguageHttpParam.replace("?", "&") : ACTiGlobalResource.LanguageHttpParam2.replace("?", "&");					
			}
			else
			{
				mBrowseUrl += mBrowseUrl.contains("corpweb/") ? ACTiGlobalResource.LanguageHttpParam : ACTiGlobalResource.LanguageHttpParam2;
			}
			
			// The locale-specific resource string is appended last, directly after the chosen
			// parameter.
			mBrowseUrl += getResources().getString(R.string.Local2Code);
		}
	}
	
	@Override
	public void onBackPressed()
	{
		getParent().onBackPressed();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
        // Any key press halts a page load in progress before the key is handled.
        mWebView.stopLoading();
        
        boolean ret;
        
		// A repeat count of 0 means holding the key down goes back only one page; without history
		// the default handling runs.
		if ((mWebView.canGoBack()) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
		{
		    mWebView.goBack();
		    ret = true;
		}
		else
		{
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}
	
	private void loadViews()
	{
		// Get WebView
		mWebView = (WebView) findViewById(R.id.webView1);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBarWebview);
	}
	
	
	@SuppressLint("SetJavaScriptEnabled")
	private void settingViews()
	{
		// Hidden until onPageStarted shows it.
		mProgressBar.setVisibility(View.GONE);
		
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
						
		// Set JavaScript, cache and zoom options
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NORMAL);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		// Wide viewport together with overview mode makes pages open zoomed out to fit the screen
		// width.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		
		
		// Add client
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setWebViewClient(new WebViewClient() 
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// The prefix is stripped and the positions of "subject=" and "body=" split the
				// rest into address, subject and body, each part ending one character before the
				// next marker to drop its '?' or '&'.
				if (url.startsWith("mailto:"))
				{
					url = url.replace("mailto:", "");					
					String to = "";
					String subject = "";
					String body = "";					

					int subjectIndex = url.indexOf(WordSubject);
					int bodyIndex = url.indexOf(WordBody);
					
					// When both markers are missing the indexes are -1 and -1, summing to -2, so
					// the whole remainder is the address.
					if (subjectIndex + bodyIndex < 0)
					{
						to = url;
					}
					else if (subjectIndex < bodyIndex)
					{
						// Subject comes before body, or subject is missing (-1) and only body is
						// present.
						if (subjectIndex > -1)
						{
							to = url.substring(0, subjectIndex - 1);							
							subject = url.substring(subjectIndex + WordSubject.length(), bodyIndex > 0 ? bodyIndex - 1 : url.length());
							
							if (bodyIndex > 0)
							{
								body = url.subSequence(bodyIndex + WordBody.length(), url.length()).toString();
							}
						}
						else
						{
							to = url.substring(0, bodyIndex - 1);
							body = url.subSequence(bodyIndex + WordBody.length(), url.length()).toString();							
						}
					}
					else
					{
						// Body comes before subject, or body is missing and only subject is
						// present.
						if (bodyIndex > -1)
						{
							to = url.substring(0, bodyIndex - 1);
							
							if (subjectIndex > 0)
							{
								subject = url.subSequence(subjectIndex + WordSubject.length(), url.length()).toString();
							}
							// The body ends just before the separator preceding "subject=", or at
							// the end when there is no subject.
							body = url.substring(bodyIndex + WordBody.length(), subjectIndex > 0 ? subjectIndex - 1 : url.length());
						}
						else
						{
							to = url.substring(0, subjectIndex - 1);							
							subject = url.subSequence(subjectIndex + WordSubject.length(), url.length()).toString();							
						}
					}

					{
						Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
						emailIntent.setType("text/plain");
				
						String aEmailList[] = { to };
						emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);		

						// Uri.decode turns percent escapes such as %20 back into characters.
						emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, Uri.decode(subject));
						emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Uri.decode(body));
						
						startActivity(emailIntent);			  
					}					
				}
				else if (url.startsWith("tel:") || url.startsWith("callto:"))
				{			 
					// callto: is rewritten to tel: so the dialer can parse it; ACTION_DIAL only
					// opens the dialer and does not place the call.
					url = url.replace("callto:", "tel:");
					Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					startActivity(callIntent);  
				}
				else
				{
					// False lets the WebView load every other address itself.
					return false;
				}
				
				// True tells the WebView the address was handled here and must not be loaded.
				return true;				
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) 
			{				
				mProgressBar.setVisibility(View.VISIBLE);
			    super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) 
			{
				mProgressBar.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}
			
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
			{
				// Cancelling stops loading any page whose certificate fails.
				handler.cancel();
			}
		});
		
		mWebView.setDownloadListener(new DownloadListener()
		{
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
			{
				DownloadManager mDownloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
				DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));	            
				request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);	            
				request.setVisibleInDownloadsUi(true);
				
				try
				{
					// For 'attachment; filename="a.pdf"' the prefix removal leaves 'a.pdf"' and
					// the last character is dropped, giving 'a.pdf'; a null header or an empty
					// result throws and falls back to the generic title.
					String filename = contentDisposition.replace("attachment; filename=\"", "");
					filename = filename.substring(0, filename.length() - 1);
					request.setTitle(filename);
				}
				catch (Exception error)
				{
					request.setTitle("File Downloading...");
				}
				      
	            request.setShowRunningNotification(true);
	            request.setVisibleInDownloadsUi(true);
	            mDownloadManager.enqueue(request);
			}			
		});
		
		mWebView.setOnTouchListener(new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Zoom controls are enabled only while more than one finger touches; returning
				// false lets the WebView still process the touch.
				mWebView.getSettings().setBuiltInZoomControls(event.getPointerCount() > 1);
				return false;
			}
		});	
		
		//Load url into webview
		mWebView.loadUrl(mBrowseUrl);
		mWebView.requestFocus();
	}
}
