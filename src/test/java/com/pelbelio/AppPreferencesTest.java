/*
 * Checks how the password is kept in shared preferences: savePassword must not store it as
 * written, and a value already stored as plain text must still read back.
 */
package com.pelbelio;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {
    /** savePassword does not keep the password as plain text; one stored that way before still reads back. */
    @Test
    public void passwordIsNotStoredAsPlainText() {
        Context context = RuntimeEnvironment.getApplication();
        AppPreferences.getInstance().savePassword(context, "123456789012");
        // Reads the raw stored value directly instead of going through getPassword.
        assertNotEquals("123456789012", context.getSharedPreferences(UserSession.decodeText(""), 0).getString(ErrorCodes.decode(""), null));

        // commit writes synchronously, so getPassword on the next line sees the plain value.
        context.getSharedPreferences(UserSession.decodeText(""), 0).edit().putString(ErrorCodes.decode(""), "123456789012").commit();
        assertEquals("123456789012", AppPreferences.getInstance().getPassword(context));
    }
}
