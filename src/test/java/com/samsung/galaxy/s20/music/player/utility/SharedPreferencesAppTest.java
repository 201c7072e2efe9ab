/*
 * Checks that SharedPreferencesApp writes to the preferences file named ConstantsApp.APP_NAME and
 * that clear removes its values, so the getters fall back to their defaults.
 */
package com.samsung.galaxy.s20.music.player.utility;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesAppTest {

    @Test
    public void valuesShareOneFileAndClearEmptiesIt() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferencesApp.setInt(context, "count", 3);
        SharedPreferencesApp.setString(context, "name", "x");
        // Reading the file directly proves which file the helper writes to.
        assertEquals(3, context.getSharedPreferences(ConstantsApp.APP_NAME, 0).getInt("count", 0));
        SharedPreferencesApp.clear(context);
        // After clear, both getters return the defaults they were given.
        assertEquals(0, SharedPreferencesApp.getInt(context, "count", 0));
        assertEquals("none", SharedPreferencesApp.getString(context, "name", "none"));
    }
}
