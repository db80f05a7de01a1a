/*
 * Checks that LuaConsole.start opens a MINIGamebase whose content shows the splash image, made
 * from the splash_bg drawable, on top of everything else. The splash helper is also used by
 * LuaCallTest to check closeSplash.
 */
package main.org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.cocos2dx.lib.LuaConsole;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /** The splash image over the game's content. */
    static ImageView splash(Activity game) {
        ViewGroup content = game.findViewById(android.R.id.content);
        // The splash is taken to be the last child of the content view, the one drawn on top; this
        // holds only while nothing is added after it.
        return (ImageView) content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void startOpensGameWithSplashShown() throws Exception {
        Activity game = LuaConsole.start();
        assertTrue(game instanceof MINIGamebase);
        assertEquals(View.VISIBLE, splash(game).getVisibility());
        // getIdentifier finds the drawable by name, so the check does not rest on the generated R
        // id.
        assertEquals(game.getResources().getIdentifier("splash_bg", "drawable", game.getPackageName()),
                shadowOf(splash(game).getDrawable()).getCreatedFromResId());
    }
}
