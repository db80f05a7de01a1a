/*
 * Robolectric tests for the remaining Lua-facing calls of the MINIGamebase game: splash, back key
 * and orientation, vibration, device values, password files, clipboard, Intents to other apps and
 * MTA event reporting. Each test starts a fresh game in open(), makes LuaCall requests, runs
 * LuaConsole.settle so the queued work finishes, and then checks either Android state through
 * Robolectric shadows or the strings in Cocos2dxLuaJavaBridge.calls. The static answered helper is
 * shared with LineAndAdsTest and gives the two entries that every answered callback leaves.
 */
package main.org.cocos2dx.lua;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;

import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lib.LuaConsole;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LuaCallTest {
    final List<String> lua = Cocos2dxLuaJavaBridge.calls;
    MINIGamebase game;

    /**
     * Builds the pair an answered Lua callback leaves: its value, then its release; answered(5,
     * "s3cret") gives "lua function 5 <- s3cret" and "lua function 5 released".
     */
    static List<String> answered(int luaFunctionId, String value) {
        return List.of("lua function " + luaFunctionId + " <- " + value, "lua function " + luaFunctionId + " released");
    }

    @Before
    public void open() throws Exception {
        // The cast gives the MTA test access to the mtaStarted field.
        game = (MINIGamebase) LuaConsole.start();
    }

    @Test
    public void closeSplashHidesIt() throws Exception {
        LuaCall.closeSplash();
        LuaConsole.settle();
        assertEquals(View.GONE, StartTest.splash(game).getVisibility());
    }

    @Test
    public void orientationDecidesWhatBackCalls() throws Exception {
        LuaConsole.pressBack();
        LuaConsole.settle();
        // In the starting orientation, back only calls the Lua global dispatchBack, with no
        // argument.
        assertEquals(List.of("lua global dispatchBack <- "), lua);
        lua.clear();
        // After a switch to portrait, Lua is first told orientation_portrait, and back then calls
        // checkWebCanBack instead of dispatchBack.
        LuaCall.orientationChange("portrait");
        LuaConsole.settle();
        LuaConsole.pressBack();
        LuaConsole.settle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.getRequestedOrientation());
        assertEquals(List.of("lua global orientation_portrait <- ", "lua global checkWebCanBack <- "), lua);
        lua.clear();
        LuaCall.orientationChange("landscape");
        // An unknown value such as "sideways" must change nothing: the orientation stays landscape
        // and only the landscape call reaches Lua.
        LuaCall.orientationChange("sideways");
        LuaConsole.settle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
        assertEquals(List.of("lua global orientation_landscape <- "), lua);
    }

    @Test
    public void vibrateRunsThePattern() throws Exception {
        LuaCall.vibrate(300);
        LuaConsole.settle();
        // vibrate(300) must set this fixed pattern; the number passed does not appear in it.
        assertArrayEquals(new long[] {100, 400, 100, 400}, shadowOf(game.getSystemService(Vibrator.class)).getPattern());
    }

    @Test
    public void deviceValuesGoToLuaAndAreReleased() throws Exception {
        // Read first so that the answer to function 2 can be compared exactly; the pattern check
        // guards against an empty id.
        String androidId = Settings.Secure.getString(game.getContentResolver(), Settings.Secure.ANDROID_ID);
        assertTrue(androidId.matches("[0-9a-f]{16}"));
        LuaCall.getUUid(1);
        LuaCall.getAndroidId(2);
        LuaCall.getPackageName(3);
        LuaCall.getDataPath(4);
        LuaConsole.settle();
        // The UUID differs on every run, so only its 8-4-4-4-12 hex shape is checked.
        assertTrue(lua.get(0).matches("lua function 1 <- [0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}"));
        assertEquals("lua function 1 released", lua.get(1));
        // Each call leaves two entries, so the pair for function n sits at indices 2(n-1) and
        // 2n-1; that gives subList(2, 4) for function 2.
        assertEquals(answered(2, androidId), lua.subList(2, 4));
        assertEquals(answered(3, "main.org.cocos2dx.lua"), lua.subList(4, 6));
        assertEquals(answered(4, game.getFilesDir().toString()), lua.subList(6, 8));
    }

    @Test
    public void passwordIsKeptInBothFilesAndComesBackFromTheSecond() throws Exception {
        // Under external storage the first file lands in game/first.txt and the second at the
        // root, as the File paths below show.
        LuaCall.initPasswordPath("/game/", "/", "first.txt", "second.txt");
        LuaCall.savePassword("s3cret");
        LuaConsole.settle();
        File first = new File(Environment.getExternalStorageDirectory(), "game/first.txt");
        File second = new File(Environment.getExternalStorageDirectory(), "second.txt");
        assertEquals("s3cret", Files.readString(first.toPath()));
        assertEquals("s3cret", Files.readString(second.toPath()));
        // Truncates the first file to empty, so the answer can only come from the second.
        new FileOutputStream(first).close();
        LuaCall.getPassword(5);
        LuaConsole.settle();
        assertEquals(answered(5, "s3cret"), lua);
        // After the read, the first file holds the password again, so getPassword must refill it
        // from the second.
        assertEquals("s3cret", Files.readString(first.toPath()));
    }

    @Test
    public void clipboardIsCopiedReadAndCleared() throws Exception {
        // Copy, read, clear and read are queued together and settle once; their answers must
        // appear in call order.
        LuaCall.copyToClipboard("T-100");
        LuaCall.getClipboard(6);
        LuaCall.clearClipboard();
        LuaCall.getClipboard(7);
        LuaConsole.settle();
        // After clearClipboard the clipboard reads as an empty string rather than giving no
        // answer.
        assertEquals(List.of(answered(6, "T-100"), answered(7, "")).stream().flatMap(List::stream).toList(), lua);
    }

    @Test
    public void intentsForOtherApps() {
        LuaCall.goToWeb("http://127.0.0.1/web");
        LuaCall.goToGooglePlay("com.other.game");
        LuaCall.goToGooglePlay("");
        LuaCall.goToBrowser("http://127.0.0.1/browser");
        LuaCall.goToSms("5550100", "hello");
        LuaCall.goToSms("", "hello");
        LuaCall.shareToFriend("come and play");
        // Runs pending main-thread work in place of LuaConsole.settle before the started
        // Activities are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> started = new ArrayList<>();
        // Robolectric returns started activities newest first, so inserting each one at index 0
        // restores call order.
        for (Intent intent; (intent = shadowOf(game).getNextStartedActivity()) != null; ) {
            started.add(0, intent);
        }
        Iterator<Intent> next = started.iterator();
        Intent web = next.next();
        assertEquals(Intent.ACTION_VIEW + " http://127.0.0.1/web", web.getAction() + " " + web.getData());
        assertEquals("market://details?id=com.other.game", next.next().getDataString());
        // An empty package name falls back to the game's own store page.
        assertEquals("market://details?id=main.org.cocos2dx.lua", next.next().getDataString());
        Intent browser = next.next();
        assertEquals("http://127.0.0.1/browser", browser.getDataString());
        // When no other browser is known, goToBrowser aims the Intent at the stock browser
        // package.
        assertEquals("com.android.browser", browser.getComponent().getPackageName());
        Intent sms = next.next();
        assertEquals(Intent.ACTION_SENDTO + " smsto:5550100 hello", sms.getAction() + " " + sms.getData() + " " + sms.getStringExtra("sms_body"));
        Intent messages = next.next();
        // An empty number opens the messaging app by MIME type instead of sending an smsto:
        // Intent.
        assertEquals(Intent.ACTION_MAIN + " vnd.android-dir/mms-sms", messages.getAction() + " " + messages.getType());
        // The send Intent is wrapped inside the started Intent under EXTRA_INTENT.
        Intent share = next.next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " come and play", share.getAction() + " " + share.getStringExtra(Intent.EXTRA_TEXT));
        // A phone with a browser, but not the stock one.
        ComponentName other = new ComponentName("org.other.browser", "org.other.browser.Main");
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addDataScheme("http");
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(other);
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(other, links);
        // Starting an Intent that no activity resolves now fails, so the stock-browser Intent can
        // no longer be used.
        shadowOf(game.getApplication()).checkActivities(true);
        LuaCall.goToBrowser("http://127.0.0.1/browser");
        shadowOf(Looper.getMainLooper()).idle();
        browser = shadowOf(game).getNextStartedActivity();
        // The fallback Intent has no component, which leaves it to the registered http handler.
        assertEquals("http://127.0.0.1/browser " + null, browser.getDataString() + " " + browser.getComponent());
    }

    @Test
    public void mtaStartsAndTracksWhileStarted() throws Exception {
        // MTA must already have been started when the game was created, with onCreate as the last
        // event logged.
        assertTrue(game.mtaStarted);
        assertEquals("onCreate", StatService.events.get(StatService.events.size() - 1));
        // Cleared so the list holds only the events from this test's calls.
        StatService.events.clear();
        LuaCall.reportCustomEvent("win", "");
        LuaCall.reportCustomEvent("buy", "gold");
        LuaCall.reportUserId("u9");
        LuaCall.getMTAMid(1);
        LuaCall.getMTAMid(2);
        LuaConsole.settle();
        // An empty second argument reports the bare event name, and a non-empty one adds it as a
        // name property.
        assertEquals(List.of("win", "buy {name=gold}"), StatService.events);
        assertEquals("u9", StatConfig.customUserId);
        // The mid is not known in advance, so it is cut from the first answer, and the second call
        // must return the same value.
        String mid = lua.get(0).substring("lua function 1 <- ".length());
        assertFalse(mid.isEmpty());
        assertEquals(answered(2, mid), lua.subList(2, 4));
        // With mtaStarted false, reporting is skipped, so the count stays at the two events above.
        game.mtaStarted = false;
        LuaCall.reportCustomEvent("lost", "");
        LuaConsole.settle();
        assertEquals(2, StatService.events.size());
    }
}
