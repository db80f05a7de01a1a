// Stand-in for the Cocos2d-x Lua bridge, which these machines lack: there is no Lua engine, so each
// value handed to a Lua function or Lua global function, and each release, is printed and kept in
// order in `calls`, where a test can read it.
package org.cocos2dx.lib;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Cocos2dxLuaJavaBridge {
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        return record("lua function " + luaFunctionId + " <- " + value);
    }

    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        return record("lua global " + luaFunctionName + " <- " + value);
    }

    public static int releaseLuaFunction(int luaFunctionId) {
        return record("lua function " + luaFunctionId + " released");
    }

    /**
     * Always 0 here, where the engine's bridge returns what the Lua function gave back.
     */
    private static int record(String call) {
        calls.add(call);
        System.out.println(call);
        return 0;
    }
}
