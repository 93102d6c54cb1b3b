package unnamed;

/**
 * Subclasses supply the picked app's count, id and package. name is a public field returned by getName.
 */
abstract public class AdSource {

	protected int index = 0;
	public String name;

	public abstract int getCount();
	
	public abstract String getAppId();

	public String getName() {
		return this.name;
	}

	public abstract String getPackageName();
}
