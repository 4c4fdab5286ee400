/*
 * Keeps string preferences in a Hashtable and turns them to and from cookie-style text. The
 * constructor fixes an expiry two years after the current GMT time. getPreferences writes
 * key:value pairs joined by "&" after "preferences=", then adds that expiry and path "/".
 * setPreferences throws the table away and rebuilds it from such text.
 */
package com.ibm.eserver.ic.navigation;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class Preferences {

    private Hashtable preferences;
    private IcClient parent;
    private String expiration_date = "";

    public Preferences(IcClient parent) {
	this.parent = parent;
	preferences = new Hashtable();
	String[] days = {"Saturday","Sunday","Monday","Tuesday","Wednesday","Thursday","Friday"};
	String[] months = {"January","Febuary","March","April","May","June","July","August","September","October","November","December"};
	// The expiry is worked out once per instance, so every later getPreferences call writes the
	// same date.
	Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
	cal.add(Calendar.YEAR,2);
	StringBuffer date = new StringBuffer();
	// DAY_OF_WEEK runs from Sunday (1) to Saturday (7); modulo 7 maps Saturday to index 0
	date.append(days[cal.get(Calendar.DAY_OF_WEEK) % 7]).append(", ").append(cal.get(Calendar.DAY_OF_MONTH)).append("-").append(months[cal.get(Calendar.MONTH)]).append("-").append(cal.get(Calendar.YEAR)).append(" ").append(cal.get(Calendar.HOUR_OF_DAY)).append(":").append(cal.get(Calendar.MINUTE)).append(":").append(cal.get(Calendar.SECOND)).append(" GMT");
	expiration_date = date.toString();
    }

    public String getPreference(String key) {
	return (String)preferences.get(key);
    }

    public String getPreferences() {
	String return_preferences = "preferences=";
	Enumeration keys = preferences.keys();
	Enumeration values = preferences.elements();
	while (keys.hasMoreElements())
	    return_preferences += keys.nextElement().toString() + ":" + values.nextElement().toString() + "&";
	// This drops the trailing "&"; with no preferences there is none, and the "=" stays.
	if (return_preferences.endsWith("&"))
	    return_preferences = return_preferences.substring(0,return_preferences.length()-1);
	return_preferences += ";";
	return_preferences += "expires="+expiration_date+";path=/";
	return return_preferences;
    }

    public void setPreference(String key, String value) {
	// A null key or value is ignored, since Hashtable rejects nulls.
	if ((preferences != null) && (key != null) && (value != null)) {
	    preferences.remove(key);
	    preferences.put(key,value);
	}
    }

    public void setPreferences(String cookie) {
	preferences = new Hashtable();
	// Everything up to the first "=" is dropped; with no "=", indexOf gives -1 and the whole text
	// is kept. A null cookie leaves the table empty.
	if (cookie != null)
	    cookie = cookie.substring(cookie.indexOf("=")+1);
	else
	    return;
	StringTokenizer st = new StringTokenizer(cookie,"&");
	String[] pairs = new String[st.countTokens()];
	int x = 0;
	while (st.hasMoreTokens()) {
	    pairs[x] = st.nextToken();
	    x++;
	}
	for (int n=0;n<pairs.length;n++) {
	    // Splits at the first colon only: "a:1&b:x:y" gives a=1 and b="x:y", and a token with no
	    // colon is skipped.
	    int split = pairs[n].indexOf(":");
	    if (split != -1)
		preferences.put(pairs[n].substring(0,split),pairs[n].substring(split+1));
	}
    }

}
