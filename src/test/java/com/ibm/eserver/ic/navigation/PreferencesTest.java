/*
 * Tests Preferences on its own, constructed with null, through cookie strings: setPreferences
 * parses one and getPreferences builds one.
 */
package com.ibm.eserver.ic.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PreferencesTest {

    @Test
    public void theCookieIsSplitIntoKeysAtTheFirstColon() {
        Preferences preferences = new Preferences(null);
        preferences.setPreference("trim_tree", "true");
        // Entries are split on & and each entry at its first colon, so the value of home keeps its
        // own colon. "broken" has no colon and is dropped, and "breadcrumb_depth:" gives an empty
        // value. trim_tree disappears because the cookie replaces every earlier preference.
        preferences.setPreferences("preferences=word_wrap:false&home:http://host/&broken&breadcrumb_depth:");
        assertNull(preferences.getPreference("trim_tree"));
        assertEquals("false", preferences.getPreference("word_wrap"));
        assertEquals("http://host/", preferences.getPreference("home"));
        assertNull(preferences.getPreference("broken"));
        assertEquals("", preferences.getPreference("breadcrumb_depth"));
    }

    @Test
    public void theCookieWrittenBackHoldsEachPreference() {
        Preferences preferences = new Preferences(null);
        preferences.setPreferences("preferences=word_wrap:false&breadcrumb_depth:2");
        String cookie = preferences.getPreferences();
        // The order of entries in the written cookie is not fixed, so the pattern accepts both
        // orders.
        assertTrue(cookie, cookie.matches("preferences=(word_wrap:false&breadcrumb_depth:2|breadcrumb_depth:2&word_wrap:false)"
                                          + ";expires=.* GMT;path=/"));
    }
}
