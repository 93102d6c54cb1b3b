/*
 * Gathers the publisher and device fields sent with every server request and renders them as a URL
 * query string. initFromContext fills the fields from stored preferences, Build constants and the
 * telephony service. buildParams turns them into an ordered AdParam list through RequestUtils, and
 * subclasses override it to append their own entries. toQueryString joins that list into the text
 * that HttpHelper appends to the URL.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class all the basic essentials fields which must be sent in each request to get or send data from/to server.
 * Each subclass of this class can add its own specific information required for the request type.
 *
 */
abstract public class BaseRequest2 extends BaseEntity{
	private String publisherId;
	private String productId;
	private String os = "android";
	private String sdkVersion = DeviceConstants.userAgent;

	private String packageId;
	private String userId;
	private String deviceId;
	private String sdkId;
	private String model;
	private String manufacturer;
	private String osVersion;
	private String isp;
	private String subPublisherId;
	private String subProductId;
	/**
	 * Nothing here assigns width or height, so buildParams sends them as "0".
	 */
	private int width;
	private int height;

	private Map<String, String> parameters = new HashMap<String, String>();

	public void setPublisherId(String publisherId) {
		this.publisherId = publisherId;
	}

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setIsp(String isp) {
		this.isp = isp;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public void setDeviceId(String deviceId) { this.deviceId = deviceId; }

	public void setSdkId(String sdkId) {
		this.sdkId = sdkId;
	}

	@Override
	public String toString() {
		return "BaseRequest [parameters=" + parameters + "]";
	}

	public void initFromContext(Context context) {
		// These ids come from shared preferences written by RequestUtils.init and default to "".
		// They are therefore non-null even if init never ran, so the required checks in
		// buildParams do not throw.
		setPublisherId(RequestUtils.getDevId(context));
		setProductId(RequestUtils.getAppId(context));
		setUserId(DeviceIdHelper.getOrCreateAndroidId(context));
		setPackageId(RequestUtils.getPackageId(context));
		setManufacturer(android.os.Build.MANUFACTURER);
		setModel(android.os.Build.MODEL);
		setOsVersion(Integer.toString(android.os.Build.VERSION.SDK_INT));
		setDeviceId(RequestUtils.getDeviceId(context));
		setSdkId("2");

		// getSystemService can return null; isp is then left null and buildParams skips it.
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (manager != null) {
			setIsp(manager.getSimOperator());
		} else {
			setIsp(null);
		}
	}

	public List<AdParam> buildParams() {
		List<AdParam> params = new ArrayList<AdParam>();
		// publisherId, productId and os are required. A null there makes addParam throw, the catch
		// below swallows it, and the list built so far is returned without the later entries.
		try {
			RequestUtils.addParam(params, "publisherId", publisherId, true);
			RequestUtils.addParam(params, "productId", productId, true);
			RequestUtils.addParam(params, "os", os, true);
			RequestUtils.addParam(params, "sdkVersion", sdkVersion, false);
			RequestUtils.addParam(params, "packageId", packageId, false);
			RequestUtils.addParam(params, "userId", userId, false);
			RequestUtils.addParam(params, "deviceId", deviceId, false);
			RequestUtils.addParam(params, "sdkId", sdkId, false);
			RequestUtils.addParam(params, "model", model, false);
			RequestUtils.addParam(params, "manufacturer", manufacturer, false);
			RequestUtils.addParam(params, "isp", isp, false);
			RequestUtils.addParam(params, "subPublisherId", subPublisherId, false);
			RequestUtils.addParam(params, "subProductId", subProductId, false);
			RequestUtils.addParam(params, "width", String.valueOf(width), false);
			RequestUtils.addParam(params, "height", String.valueOf(height), false);

		} catch (Exception ex) {
		}
		return params;
	}

	/**
	 * Build the input parameters for the request object.
	 *
	 * @return a query string, built from the request parameters.
	 */
	public String toQueryString() {
		StringBuilder encodedParams = new StringBuilder();

		List<AdParam> params = buildParams();
		if (params == null) {
			return encodedParams.toString();
		}

		// With an empty list the '?' is the only character, and the trim below removes it, giving
		// ""; otherwise the trim drops the trailing '&'.
		encodedParams.append('?');
		Set<String> values;
		for (AdParam param : params) {
			if (param.getValue() != null) {
				// Values were URL-encoded by addParam; names are written as they are.
				encodedParams.append(param.getName()).append('=').append(param.getValue()).append('&');
			} else if (param.getValueSet() != null) {
				// A set parameter repeats its name once per value, e.g. category {a, b} gives
				// "category=a&category=b" in the set's iteration order.
				values = param.getValueSet();
				if (values != null) {
					for (String value : values) {
						encodedParams.append(param.getName()).append('=').append(value).append('&');
					}
				}
			}
		}
		if (encodedParams.length() != 0)
			encodedParams.deleteCharAt(encodedParams.length() - 1);

		// URLEncoder writes a space as "+" and a literal plus as "%2B", so this changes only
		// encoded spaces, e.g. "red car" becomes "red%20car".
		return encodedParams.toString().replace("+", "%20");

	}
}
