/*
 * Reads a named private field from an object, looking in its class and then each superclass, and
 * returns the value cast to whatever type the caller assigns it to.
 */
package unnamed;

import java.lang.reflect.Field;

/**
 * Reads private fields, for tests that look inside the renderer and the GL thread.
 */
public class Fields {

	/**
	 * The cast is unchecked, so a wrong expected type only fails where the caller uses the value.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T get(Object target, String name) {
		try {
			return (T) find(target.getClass(), name).get(target);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	private static Field find(Class<?> type, String name) {
		// The first declaration found wins, so a subclass field hides a superclass field of the
		// same name; a name found nowhere becomes an AssertionError.
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new AssertionError("no field " + name + " in " + type);
	}
}
