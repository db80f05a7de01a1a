/*
 * Exercises the Facebook and app-link paths through LuaCall, with LuaConsole driving the activity
 * and the Cocos2dxLuaJavaBridge.calls log showing what reached Lua. facebookAnswers plays the
 * Facebook app: it checks the last outgoing Intent and replies with a result code and key=value
 * extras. The tests cover login, logout, cancel, friend invites with good and bad JSON, sharing,
 * and reading the link that started the game.
 */
package main.org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.facebook.AccessToken;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lib.LuaConsole;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    final List<String> lua = Cocos2dxLuaJavaBridge.calls;

    @Before
    public void open() throws Exception {
        LuaConsole.start();
    }

    /** Answers the Intent for the Facebook app, which must ask for that action. */
    void facebookAnswers(String action, int resultCode, String... extras) throws Exception {
        LuaConsole.settle();
        assertEquals("com.facebook.katana " + action,
                LuaConsole.lastForeignIntent().getPackage() + " " + LuaConsole.lastForeignIntent().getStringExtra("action"));
        // The log is cleared just before the reply, so later asserts see only what the reply
        // produced.
        lua.clear();
        LuaConsole.answer(resultCode, List.of(extras));
        LuaConsole.settle();
    }

    @Test
    public void loginLogoutAndCancel() throws Exception {
        LuaCall.facebookLogin(1);
        facebookAnswers("login", Activity.RESULT_OK, "user_id=10", "access_token=tok");
        // The extras user_id=10 and access_token=tok come back as the JSON that FacebookHelper
        // builds, in its key order.
        assertEquals(LuaCallTest.answered(1, "{\"user_id\":\"10\",\"token\":\"tok\"}"), lua);
        assertNotNull(AccessToken.getCurrentAccessToken());
        LuaCall.facebookLogout();
        LuaConsole.settle();
        assertNull(AccessToken.getCurrentAccessToken());
        LuaCall.facebookLogin(2);
        facebookAnswers("login", Activity.RESULT_CANCELED);
        // A cancel releases the function without calling it, so the release is the only log entry.
        assertEquals(List.of("lua function 2 released"), lua);
    }

    @Test
    public void inviteFriendsOrReleaseOnBadJson() throws Exception {
        LuaCall.inviteFriends("[\"a\",\"b\"]", 3);
        LuaConsole.settle();
        // The JSON array ["a","b"] reaches the Facebook Intent as the comma list a,b.
        assertEquals("a,b", LuaConsole.lastForeignIntent().getStringExtra("to"));
        facebookAnswers("apprequests", Activity.RESULT_OK, "request=r1", "to=a,b");
        assertEquals(LuaCallTest.answered(3, "{\"result_id\":\"r1\",\"invite_list\":[\"a\",\"b\"]}"), lua);
        lua.clear();
        LuaCall.inviteFriends("a,b", 4);
        LuaConsole.settle();
        // A plain comma list is not valid JSON, so function 4 is released without an answer.
        assertEquals(List.of("lua function 4 released"), lua);
    }

    @Test
    public void shareAnswersZeroOrMinusOne() throws Exception {
        File image = File.createTempFile("share", ".png");
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", image);
        LuaCall.shareFaceBook(image.getPath(), 0, 5);
        facebookAnswers("share", Activity.RESULT_OK, "post_id=p1");
        assertEquals(LuaCallTest.answered(5, "0"), lua);
        LuaCall.shareFaceBook(image.getPath(), 0, 6);
        facebookAnswers("share", Activity.RESULT_CANCELED);
        // Sharing answers "0" on RESULT_OK and "-1" on cancel, matching ShareHelper's callback.
        assertEquals(LuaCallTest.answered(6, "-1"), lua);
        image.delete();
    }

    @Test
    public void inviteCheckHandsLuaTheAppLink() throws Exception {
        LuaCall.inviteCheck(7);
        LuaConsole.settle();
        // Started without a link, the game answers an empty string.
        assertEquals(LuaCallTest.answered(7, ""), lua);
        lua.clear();
        String link = "gamelink://invite?from=u1&code=42";
        // A second start with the link must give the game activity whose Intent carries that link.
        assertTrue(LuaConsole.start(link) instanceof MINIGamebase);
        LuaCall.inviteCheck(8);
        LuaConsole.settle();
        assertEquals(LuaCallTest.answered(8, link), lua);
    }
}
