package unnamed;

/**
 * Subclasses supply the type, label and description. name is a public field returned by getName.
 */
abstract public class AdSource {

	protected int type = 0;
	public String name;

	public abstract int getType();
	
	public abstract String getLabel();

	public String getName() {
		return this.name;
	}

	public abstract String getDescription();
}
