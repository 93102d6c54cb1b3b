/*
 * buildParams returns getParameters, whose default returns the base class's buildParams, so the
 * parameters of a subclass that overrides getParameters reach the query string.
 */
package unnamed;

import android.content.Context;

import java.util.List;

/**
 * A request whose query string is built from getParameters, which subclasses extend.
 */
public abstract class ParameterizedRequest extends BaseRequest2 {

	/**
	 * Fills the fields every request sends from the device and the stored ids.
	 */
	public void fillParams(Context context, AdPreferences2 adPreferences) {
		// adPreferences is not read here; only the context is used.
		initFromContext(context);
	}

	public List<AdParam> getParameters() {
		// A subclass that overrides getParameters should start from super.getParameters, because
		// calling buildParams there would recurse forever.
		return super.buildParams();
	}

	@Override
	public List<AdParam> buildParams() {
		return getParameters();
	}
}
