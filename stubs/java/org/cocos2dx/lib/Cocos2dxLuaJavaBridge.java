package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the cocos2d-x engine's Lua bridge (the engine is not part of this project). It
 * logs each call and keeps the texts delivered to each global Lua function.
 */
public class Cocos2dxLuaJavaBridge {

	public static final List<String> delivered = new ArrayList<String>();

	public static synchronized int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
		Log.i("Cocos2dxLuaJavaBridge", luaFunctionName + "(" + value + ")");
		System.out.println("lua " + luaFunctionName + " <- " + value);
		delivered.add(value);
		return 0;
	}
}
