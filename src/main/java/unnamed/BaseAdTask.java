/*
 * Runs one ad load as an AsyncTask in two halves. On the background thread, doInBackground calls
 * performLoad, which passes fetchData's raw result to handleResponse. On the main thread,
 * onPostExecute calls onLoadFinished to set the ad's state and report a failure. Subclasses supply
 * fetchData and handleResponse, and errorMessage carries a failure's text from the first half to
 * the second.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;

public abstract class BaseAdTask extends AsyncTask<Void, Void, Boolean>{

	protected final Context context;
	protected final Ad ad;
	protected final AdPreferences2 requestConfig;
	protected final AdPreferences2.Placement adType;
	protected final AdEventListener listener;
	
	/**
	 * Written on the background thread and read in onLoadFinished; AsyncTask makes
	 * doInBackground's writes visible to onPostExecute.
	 */
	protected String errorMessage = null;
	
	public BaseAdTask(Context context, Ad ad, AdPreferences2 requestConfig, AdEventListener listener, AdPreferences2.Placement adType) {
		this.context = context;
		this.ad = ad;
		this.requestConfig = requestConfig;
		this.listener = listener;
		this.adType = adType;
	}
	
	@Override
	protected Boolean doInBackground(Void... voids) {
		return performLoad(voids);
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		onLoadFinished(result);
	}

	protected Boolean performLoad(Void... voids){
		return handleResponse(fetchData());
	}

	protected void onLoadFinished(Boolean result) {
		super.onPostExecute(result);
		// A failed load puts the state back to UN_INITIALIZED, so isReady is false even if an
		// earlier load succeeded. On success, only the state changes here.
		ad.setState(result.booleanValue() ? Ad.AdState.READY : Ad.AdState.UN_INITIALIZED);
		if (!result) {
			// errorMessage is null when the subclass failed without setting it.
			ad.setError(errorMessage);
			if (listener != null) {
				listener.onAdFailed(ad);
			}
		}
	}
	
	
	//utilities
	protected static boolean isPackageInstalled(Context context, String packagename) {
		// getPackageInfo throws NameNotFoundException for a package that is not installed, and
		// that is the only way found becomes false.
		boolean found = true;
		AppLog.log(Log.INFO, "in isPacakgeExsits");
		PackageManager pm = context.getPackageManager();
		try {
			pm.getPackageInfo(packagename, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			found = false;
		}
		return found;
	}

	protected abstract Object fetchData();
	protected abstract boolean handleResponse(Object response);

	protected GetAdRequest2 createRequest() 
	{
		GetAdRequest2 request = new GetAdRequest2();
		request.fillParams(this.context, this.requestConfig);
		request.populate(requestConfig, this.adType);
		return request;
	}

}
