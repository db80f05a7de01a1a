// The start. It stands in for the Cocos2d-x engine's Lua side and for the phone: it runs the app
// under Robolectric, the app's host here, opens SplashActivity as the launcher does (or, given a
// link as its argument, the app's activity for that link, as when a user follows it), then reads
// Lua calls from standard input, one a line, and calls LuaCall as the engine's bridge does. It does
// the host's part and no more: an activity of this app that the app starts is created with its
// Intent and its result goes back to the activity that asked; an Intent for another app is printed,
// and a line `result CODE [URI] [key=value ...]` answers the last one (a value @FILE is the Bitmap
// of that image file); a line `back` presses the back key.
package org.cocos2dx.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import main.org.cocos2dx.lua.LuaCall;
import main.org.cocos2dx.lua.SplashActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LuaConsole {
    private static final Map<Activity, ActivityController<? extends Activity>> running = new LinkedHashMap<>();
    /** Each running activity started for result, and the activity waiting for that result. */
    private static final Map<Activity, Activity> askers = new LinkedHashMap<>();
    private static Intent lastForeign;
    private static Activity lastForeignAsker;

    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty("luaconsole.link", args[0]);
        }
        Result result = JUnitCore.runClasses(LuaConsole.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        System.out.println("opened " + start(System.getProperty("luaconsole.link")).getClass().getSimpleName());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            List<String> words = new ArrayList<>();
            Matcher m = Pattern.compile("\"([^\"]*)\"|'([^']*)'|(\\S+)").matcher(line);
            while (m.find()) {
                words.add(m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) : m.group(3));
            }
            if (words.isEmpty()) {
                continue;
            }
            try {
                if (words.get(0).equals("result")) {
                    answer(Integer.parseInt(words.get(1)), words.subList(2, words.size()));
                } else if (words.get(0).equals("back")) {
                    pressBack();
                } else {
                    Object value = call(words.get(0), words.subList(1, words.size()));
                    if (value != null) {
                        System.out.println("returned " + value);
                    }
                }
            } catch (InvocationTargetException e) {
                System.out.println("error: " + e.getCause());
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
            settle();
        }
    }

    public static Activity start() throws InterruptedException {
        return start(null);
    }

    /**
     * Gives the phone a new Android ID, mounts external storage, opens the launcher activity, or
     * with a link the activity that the app's manifest gives for it, and returns the activity on top.
     */
    public static Activity start(String link) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID,
                String.format("%016x", new SecureRandom().nextLong()));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        running.clear();
        askers.clear();
        Cocos2dxLuaJavaBridge.calls.clear();
        Intent intent = new Intent(app, SplashActivity.class);
        if (link != null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link))
                    .addCategory(Intent.CATEGORY_BROWSABLE).setPackage(app.getPackageName());
            intent.setComponent(intent.resolveActivity(app.getPackageManager()));
            if (intent.getComponent() == null) {
                throw new IllegalArgumentException("no activity of the app opens " + link);
            }
        }
        open(intent);
        settle();
        return top();
    }

    /** Calls the LuaCall method of that name with the words as its arguments. */
    public static Object call(String name, List<String> words) throws Exception {
        // The engine's luaj.callStaticMethod picks its method by a JNI signature string. This
        // takes the first public static LuaCall method with that name and word count instead. It
        // turns a word into an Integer only for an int parameter and passes every other word as
        // its String, so Lua function ids, floats and booleans are not converted here.
        for (Method method : LuaCall.class.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (method.getName().equals(name) && types.length == words.size()
                    && Modifier.isStatic(method.getModifiers())) {
                Object[] args = new Object[types.length];
                for (int i = 0; i < args.length; i++) {
                    args[i] = types[i] == int.class ? Integer.valueOf(words.get(i)) : words.get(i);
                }
                return method.invoke(null, args);
            }
        }
        throw new NoSuchMethodException("LuaCall." + name + " with " + words.size() + " arguments");
    }

    /** Answers the last Intent started for another app, as that app would. */
    public static void answer(int resultCode, List<String> words) {
        Intent data = new Intent();
        for (String word : words) {
            int eq = word.indexOf('=');
            if (eq < 0) {
                data.setData(Uri.parse(word));
            } else if (word.startsWith("@", eq + 1)) {
                data.putExtra(word.substring(0, eq), BitmapFactory.decodeFile(word.substring(eq + 2)));
            } else {
                data.putExtra(word.substring(0, eq), word.substring(eq + 1));
            }
        }
        shadowOf(lastForeignAsker).receiveResult(lastForeign, resultCode, data);
    }

    public static void pressBack() {
        top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    public static Intent lastForeignIntent() {
        return lastForeign;
    }

    public static Activity top() {
        Activity top = null;
        for (Activity activity : running.keySet()) {
            top = activity;
        }
        return top;
    }

    /**
     * Runs the main looper and the host's part until the app is quiet: no thread of its own
     * running and nothing new for half a second, 30 seconds at the most.
     */
    public static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        for (int quiet = 0; quiet < 10 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            boolean moved = host();
            Thread.sleep(50);
            quiet = moved || appThreadRunning() ? 0 : quiet + 1;
        }
    }

    private static boolean appThreadRunning() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.isAlive() && thread.getName().startsWith("Thread-")) {
                return true;
            }
        }
        return false;
    }

    private static boolean host() {
        boolean moved = false;
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        for (ShadowActivity.IntentForResult next;
                top() != null && (next = shadowOf(top()).getNextStartedActivityForResult()) != null; ) {
            started.add(0, next);
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        Activity asker = top();
        for (ShadowActivity.IntentForResult next : started) {
            moved = true;
            Intent intent = next.intent;
            // Only an explicit component of this package counts as the app's own here. An implicit
            // Intent goes to the foreign branch even when the app's manifest has a filter for it,
            // where Android would resolve it to that activity.
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(packageName)) {
                Activity activity = open(intent);
                if (next.requestCode >= 0) {
                    askers.put(activity, asker);
                }
            } else {
                lastForeign = intent;
                lastForeignAsker = asker;
                System.out.println("intent " + describe(intent));
            }
        }
        for (Activity activity : new ArrayList<>(running.keySet())) {
            if (activity.isFinishing()) {
                moved = true;
                running.remove(activity).pause().stop().destroy();
                Activity waiting = askers.remove(activity);
                if (waiting != null) {
                    ShadowActivity finished = shadowOf(activity);
                    shadowOf(waiting).receiveResult(activity.getIntent(), finished.getResultCode(), finished.getResultIntent());
                }
            }
        }
        return moved;
    }

    /**
     * Each Intent gets a new instance set up on top here. Launch modes and flags such as clear-top
     * or single-top, which Android honours, are not applied.
     */
    private static Activity open(Intent intent) {
        try {
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            running.put(controller.get(), controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String describe(Intent intent) {
        StringBuilder text = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getData() != null) {
            text.append(' ').append(intent.getData());
        }
        if (intent.getType() != null) {
            text.append(" type=").append(intent.getType());
        }
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                Object value = intent.getExtras().get(key);
                text.append(' ').append(key).append('=')
                        .append(value instanceof Intent ? "[" + describe((Intent) value) + "]"
                                : value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
            }
        }
        return text.toString();
    }
}
