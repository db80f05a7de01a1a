/*
 * Robolectric tests that drive the started game through LuaCall entry points for LINE sign-in and
 * the rewarded Unity ad, then compare the strings recorded in Cocos2dxLuaJavaBridge.calls with
 * pairs built by LuaCallTest.answered. Each test gets a fresh game from LuaConsole.start in
 * open(). It calls LuaConsole.settle after each request so the queued work has run before anything
 * is asserted, and it plays the LINE app's reply with LuaConsole.answer.
 */
package main.org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.unity3d.ads.UnityAds;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lib.LuaConsole;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LineAndAdsTest {
    /**
     * This is the same list object as Cocos2dxLuaJavaBridge.calls, so clear() on it empties the
     * shared record that later assertions compare.
     */
    final List<String> lua = Cocos2dxLuaJavaBridge.calls;
    Activity game;

    @Before
    public void open() throws Exception {
        game = LuaConsole.start();
    }

    @Test
    public void lineLoginLogoutAndCancel() throws Exception {
        LuaCall.lineLogin(1);
        LuaConsole.settle();
        // The login request must already have gone to another app with the channel id as an extra,
        // before any answer is played.
        assertEquals("LINE_CHANNEL_ID", LuaConsole.lastForeignIntent().getStringExtra("channel_id"));
        // Replays a successful reply; the test expects user_id, display_name and access_token to
        // reach Lua as JSON, with the token renamed to "token".
        LuaConsole.answer(Activity.RESULT_OK, List.of("user_id=u1", "display_name=Bob", "access_token=tok"));
        LuaConsole.settle();
        assertEquals(LuaCallTest.answered(1, "{\"user_id\":\"u1\",\"display_name\":\"Bob\",\"token\":\"tok\"}"), lua);
        // A client built after login still sees the token, so login must leave it stored beyond
        // the request that made it.
        LineApiClient client = new LineApiClientBuilder(game, "LINE_CHANNEL_ID").build();
        assertNotNull(client.getCurrentAccessToken());
        LuaCall.lineLogout();
        LuaConsole.settle();
        assertNull(client.getCurrentAccessToken());
        // Cleared so the cancel check below sees only the answer to lua function 2.
        lua.clear();
        LuaCall.lineLogin(2);
        LuaConsole.settle();
        // A cancelled login must answer "-1" to the waiting Lua function, which is then released.
        LuaConsole.answer(Activity.RESULT_CANCELED, List.of());
        LuaConsole.settle();
        assertEquals(LuaCallTest.answered(2, "-1"), lua);
    }

    @Test
    public void rewardedAdAnswersZeroOrMinusOneWhenNoneIsReady() throws Exception {
        LuaCall.lookUnity(3);
        LuaConsole.settle();
        // Fill is switched off only for the second call, which must then answer "-1" where the
        // first answered "0".
        UnityAds.setFill(false);
        LuaCall.lookUnity(4);
        LuaConsole.settle();
        // Fill is restored before asserting, so a failed assertion still leaves fill on for
        // whatever runs next.
        UnityAds.setFill(true);
        assertEquals(List.of(LuaCallTest.answered(3, "0"), LuaCallTest.answered(4, "-1")).stream().flatMap(List::stream).toList(), lua);
    }
}
