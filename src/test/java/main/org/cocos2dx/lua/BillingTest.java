/*
 * Drives billing end to end through LuaCall and a LuaConsole that runs the game activity, checking
 * what Lua received in the Cocos2dxLuaJavaBridge.calls log. buy runs a purchase up to its result.
 * The tests cover an unpaid flow, a paid flow followed by consumption, and billing switched off.
 * After each test the helper is re-initialised and everything owned is consumed, so purchases do
 * not leak into the next test.
 */
package main.org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.android.vending.billing.InAppBillingService;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lib.LuaConsole;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * Each entry is a string such as "lua function 3 released", and the static log is shared by
     * every test.
     */
    final List<String> lua = Cocos2dxLuaJavaBridge.calls;
    MINIGamebase game;

    @Before
    public void open() throws Exception {
        game = (MINIGamebase) LuaConsole.start();
    }

    @After
    public void consumeAll() throws Exception {
        InAppBillingService.setPaying(false);
        // Re-init undoes a stop done by a test, so consumeAllSku can reach the service again.
        game.threadHelper.init(game);
        LuaCall.consumeAllSku(0);
        LuaConsole.settle();
    }

    /** What the last call handed to Lua function luaFunctionId. */
    String answer(int luaFunctionId) {
        String prefix = "lua function " + luaFunctionId + " <- ";
        // Keeps the last matching entry, and orElseThrow fails the test when the function got no
        // answer.
        return lua.stream().filter(call -> call.startsWith(prefix)).reduce((a, b) -> b).orElseThrow().substring(prefix.length());
    }

    void buy(String productId, String payload, int luaFunctionId) throws Exception {
        LuaCall.buyGoods(productId, payload, luaFunctionId);
        LuaConsole.settle();
        assertEquals("com.android.vending.billing.PURCHASE", LuaConsole.lastForeignIntent().getAction());
        // The RESULT_OK answer carries no extras, because the helper finds the purchase by asking
        // what is owned.
        LuaConsole.answer(Activity.RESULT_OK, List.of());
        LuaConsole.settle();
    }

    @Test
    public void unpaidPurchaseAnswersMinusOneAndOwnsNothing() throws Exception {
        LuaCall.buyGoods("gold", "order-1", 1);
        LuaCall.consumeAllSku(2);
        LuaConsole.settle();
        // Without paying, function 1 gets "-1", and function 2 finds nothing owned, so its array
        // is empty.
        assertEquals(List.of(LuaCallTest.answered(1, "-1"), LuaCallTest.answered(2, "[]")).stream().flatMap(List::stream).toList(), lua);
    }

    @Test
    public void paidPurchaseIsReportedOwnedAndConsumed() throws Exception {
        InAppBillingService.setPaying(true);
        buy("gold", "order-1", 3);
        JSONObject purchase = new JSONObject(answer(3));
        JSONObject data = new JSONObject(purchase.getString("data"));
        assertEquals("gold order-1", data.getString("productId") + " " + data.getString("developerPayload"));
        assertFalse(purchase.getString("signature").isEmpty());
        assertEquals("lua function 3 released", lua.get(lua.size() - 1));
        buy("gem", "order-2", 4);
        // consumeSku removes gold, so the consume-all for 5 finds only gem and the one for 6 finds
        // nothing.
        LuaCall.consumeSku("gold");
        LuaCall.consumeAllSku(5);
        LuaCall.consumeAllSku(6);
        LuaConsole.settle();
        JSONArray consumed = new JSONArray(answer(5));
        assertEquals(1, consumed.length());
        assertEquals("gem", new JSONObject(consumed.getJSONObject(0).getString("data")).getString("productId"));
        assertEquals(LuaCallTest.answered(6, "[]"), lua.subList(lua.size() - 2, lua.size()));
    }

    @Test
    public void billingUnavailableAnswersMinusOne() throws Exception {
        // stop nulls the service, so both the purchase and the consume-all answer "-1" even though
        // paying is on.
        game.threadHelper.stop();
        InAppBillingService.setPaying(true);
        LuaCall.buyGoods("gold", "order-1", 7);
        LuaCall.consumeAllSku(8);
        LuaConsole.settle();
        assertEquals(List.of(LuaCallTest.answered(7, "-1"), LuaCallTest.answered(8, "-1")).stream().flatMap(List::stream).toList(), lua);
    }
}
