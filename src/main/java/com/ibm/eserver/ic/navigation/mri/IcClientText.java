/*
 * Supplies the display strings for the navigation client's labels as a list resource bundle,
 * looked up by constant keys such as SEARCH and HELP.
 */
package com.ibm.eserver.ic.navigation.mri;

import java.util.ListResourceBundle;

public class IcClientText extends ListResourceBundle
{
	public Object[][] getContents()
    {
        return contents;
    }
    
    static final Object[][] contents =
    {
    	{ "SEARCH", "Search1"},
    	{ "FEEDBACK", "Feedback"},
    	{ "HELP", "Help"},
    	{ "OPEN", "Open"},
    	{ "CLOSE", "Close"},
    	
        { "PREFERENCES", "Preferences"}
    };
}
