package com.midario.framework;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LoadState;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.compiler.LuaC;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import se.krka.kahlua.vm.LuaTable;

/**
 * Server answers are Lua tables: table text such as {responseCode="0",list={{...}}}, or a compiled
 * chunk that returns the table. Numbers become Double, strings String, nested tables LuaTable.
 */
public class LuaTableUtil {

	public static LuaTable stringToLuaTable(byte[] data) {
		return stringToLuaTable(data, false);
	}

	/**
	 * @return the table, or null when data holds no table
	 */
	public static LuaTable stringToLuaTable(byte[] data, boolean compiled) {
		if (data == null) {
			return null;
		}
		try {
			// No libraries: the chunk can build values and nothing else.
			Globals globals = new Globals();
			LoadState.install(globals);
			LuaC.install(globals);
			LuaValue chunk;
			if (compiled) {
				chunk = globals.load(new ByteArrayInputStream(data), "answer", "b", globals);
			} else {
				chunk = globals.load("return " + new String(data, "UTF-8"), "answer");
			}
			LuaValue value = chunk.call();
			return value.istable() ? convert(value) : null;
		} catch (Exception e) {
			HPLog.e("LuaTableUtil", "not a table", e);
			return null;
		}
	}

	/**
	 * @return the entries 1..n that are tables, up to the first missing one
	 */
	public static Vector<LuaTable> getArray(LuaTable table) {
		Vector<LuaTable> array = new Vector<LuaTable>();
		for (int i = 1; table.rawget(i) instanceof LuaTable; i++) {
			array.add((LuaTable) table.rawget(i));
		}
		return array;
	}

	private static LuaTable convert(LuaValue table) {
		LuaTable result = new LuaTable();
		LuaValue key = LuaValue.NIL;
		while (true) {
			Varargs entry = table.next(key);
			key = entry.arg1();
			if (key.isnil()) {
				break;
			}
			result.rawset(toJava(key), toJava(entry.arg(2)));
		}
		return result;
	}

	private static Object toJava(LuaValue value) {
		switch (value.type()) {
		case LuaValue.TNUMBER:
			return Double.valueOf(value.todouble());
		case LuaValue.TSTRING:
			return value.tojstring();
		case LuaValue.TBOOLEAN:
			return Boolean.valueOf(value.toboolean());
		case LuaValue.TTABLE:
			return convert(value);
		default:
			return null;
		}
	}
}
