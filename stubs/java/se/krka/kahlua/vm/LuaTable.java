/*
 * Stand-in for Kahlua's LuaTable (se.krka.kahlua), which no registry serves: a plain table with
 * the members the app and LuaTableUtil use. A number key is the same key whether given as an int
 * or a Double.
 */
package se.krka.kahlua.vm;

import java.util.HashMap;
import java.util.Map;

public class LuaTable {
	private final Map<Object, Object> entries = new HashMap<Object, Object>();

	public Object rawget(Object key) {
		return entries.get(normalize(key));
	}

	public void rawset(Object key, Object value) {
		if (value == null) {
			entries.remove(normalize(key));
		} else {
			entries.put(normalize(key), value);
		}
	}

	private static Object normalize(Object key) {
		return key instanceof Number ? Double.valueOf(((Number) key).doubleValue()) : key;
	}
}
