package unnamed;

import java.util.Set;

/**
 * One request parameter, carrying either a single value or a set of values in valueSet, as used
 * for the category lists.
 */
public class NameValueObject2 {
	private String name;
	private String value;
	private Set<String> valueSet;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Set<String> getValueSet() {
		return valueSet;
	}

	public void setValueSet(Set<String> valueSet) {
		this.valueSet = valueSet;
	}

	@Override
	public String toString() {
		return "NameValueObject [name=" + name + ", value=" + value
				+ ", valueSet=" + valueSet + "]";
	}

}
