/*
 * Loads a full-screen HTML ad. saveHtml writes the HTML to a private file and records its file
 * URL, and onLoadFinished then loads that file in an offscreen WebView with JavaScript enabled.
 * The listener is notified by whichever comes first: page finished, load error or a 10-second
 * timeout. The first two clear the handler's pending work, which cancels the timeout, before they
 * post the WebView's destruction and the callback.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.FileOutputStream;

import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.BaseHtmlAd;

public class HtmlAdTask extends BaseInAppTask{

	/**
	 * Created when the task is constructed, so its posted work runs on that thread's looper.
	 */
	private Handler handler = new Handler();
	
	private String fileUrl = null;

	public HtmlAdTask(Context context, BaseHtmlAd ad, AdPreferences2 requestConfig, AdEventListener listener){
		super(context, ad, requestConfig, listener, AdPreferences2.Placement.INAPP_FULL_SCREEN);
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		onLoadFinished(result);
	}

	@Override
	protected boolean saveHtml(String html){
		// getBytes uses the platform default charset.
		byte[] bytes = html.getBytes();

		FileOutputStream fos = null;
		try {
			// MODE_PRIVATE replaces any earlier exit.html, so each load overwrites the previous
			// page.
			fos = context.openFileOutput("exit.html", android.content.Context.MODE_PRIVATE);
			fos.write(bytes);
			fos.close();
		} catch (Exception e) {
			try { if (fos != null) { fos.close(); } } catch (Exception e1) { /* Do nothing */ }
			AppLog.log(Log.ERROR, "Failed to save to file");
			return false;
		}

		AppLog.log(Log.INFO, "Saving was success");

		// Set only after a successful write; onLoadFinished loads it only when result is true.
		fileUrl = "file:///" + context.getFilesDir().getAbsolutePath() + "/" + "exit.html";

		return true;
	}
	
	@Override
	protected void onLoadFinished(Boolean result) {
		super.onLoadFinished(result);
	
		AppLog.log(Log.INFO, "Html onPostExecute, result=[" + result + "]");

		if (result) {

			final WebView webView = new WebView(context);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebChromeClient(new WebChromeClient());
			webView.setWebViewClient(new WebViewClient() {
				
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);
					AppLog.log(Log.ERROR, "onReceivedError failingUrl=[" + failingUrl + "], description=["+description+"]");
					// Clearing first cancels the pending timeout, so onAdReceived doesn't follow
					// onAdFailed.
					handler.removeCallbacksAndMessages(null);
					handler.post(new Runnable() {
						@Override
						public void run() {
							view.destroy();
							ad.setError(description);
							if (listener != null) {
								listener.onAdFailed(ad);
							}
						}
					});
				}
				
				@Override
				public void onPageFinished(WebView view, String url) {			
					super.onPageFinished(view, url);
					AppLog.log(Log.INFO, "onPageFinished url=[" + url + "]");
					// Cancels the timeout so the listener isn't told a second time when the
					// timeout fires.
					handler.removeCallbacksAndMessages(null);
					handler.post(new Runnable() {
						@Override
						public void run() {
							view.destroy();
							if (listener != null) {
								listener.onAdReceived(ad);
							}
						}
					});
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					AppLog.log(Log.INFO, "shouldOverrideUrlLoading url=[" + url + "]");
					return super.shouldOverrideUrlLoading(view, url);
				}
			});

			AppLog.log(Log.INFO, "Html onPostExecute load url=[" + fileUrl + "]");

			webView.loadUrl(fileUrl);
			
			//timeout - if the page has not finished loading within 10 sec, report the ad as loaded
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					webView.destroy();
					if (listener != null) {
						listener.onAdReceived(ad);
					}		
				}
			}, 10000);
		} else {
			// On failure this method only logs; the listener isn't called here.
			AppLog.log(Log.ERROR, "Html onPostExecute failed error=[" + errorMessage + "]");
		}
		
	}

}
