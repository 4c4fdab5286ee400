package com.ibm.eserver.ic.navigation;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Hashtable;
import java.util.StringTokenizer;

import netscape.javascript.JSObject;

/**
   IcClient.java: Top level applet class for the Information Center navigation.
*/
public
class IcClient extends Applet {
	private Preferences preferences;
	private NavigationDisplay display;
	private NavigationImages images;
	private NavigationLoader nav_loader;
	private AppletContext browser;
	private boolean nav_ready = false;
	private boolean display_ready = false;
	private boolean first_size = true;
	private boolean first_bounds = true;
	private String navigation_type;
	private String display_type;
	private String current_url;
	private String nav_server;
	private URL code_base;
	private URL nav_file;
	private Font display_font;
	private Color select_color;
	private Color select_bg_color;
	private Color mouse_over_color;
	private Color visited_color;
	public Hashtable lookup_table;


	// Returns the given URL, or a different one if the original URL needs to be redirected
	// to somewhere else (i.e. because it is in books.properties).
	public
	String checkRedirectURL(String _url) {
		// Normalizing through URI first lets the lookup match keys built from the code base plus a
		// relative path. If parsing fails, the raw string is still used for the lookup.
		try {
			URI uri = new URI(_url);
			_url = uri.toString();
		} catch (Exception _ex) {
			System.out.println("Problem normalizing URL: " + _ex);
		}
		String redirect_url = null;
		if (lookup_table != null) {
			redirect_url = (String) lookup_table.get(_url.toLowerCase());
		}
		// If the entire URL was not in the lookup table, see if it has a fragment portion we
		// can eliminate and try looking in the table again.
		if (redirect_url == null) {
			// Only the first "#" splits the URL. For "a/b.htm#sec2" the base "a/b.htm" is looked
			// up, and a hit such as "c/d.htm" becomes "c/d.htm#sec2".
			int hash_index = _url.indexOf("#");
			if (hash_index != -1) {
				String fragment = _url.substring(hash_index);
				String base_url = _url.substring(0, hash_index);
				redirect_url = (String) lookup_table.get(base_url.toLowerCase());
				// If a redirect URL was found using the modified original URL,
				// tack the fragment portion back on again.
				if (redirect_url != null) {
					redirect_url += fragment;
				}
			}
		}
		// Null means no redirect applies, either for the full URL or for the URL without its
		// fragment.
		return redirect_url;
	}

	// JavaScript Methods

	// Returns the breadcrumbs from the navigation loader.
	public
	String getBreadcrumbs() {
		// Before the navigation has loaded, or while start() is reloading it, this returns an
		// empty string rather than null.
		String breadcrumbs = "";
		if (nav_ready) {
			breadcrumbs = nav_loader.getBreadcrumbs();
		}
		return breadcrumbs;
	}

	// Returns the current URL
	public
	String getCurrentURL() {
		return current_url;
	}

	// Returns the mouse over color from the applet params
	public
	Color getMouseOverColor() {
		return mouse_over_color;
	}

	// Returns the navigation display.
	public
	NavigationDisplay getNavigationDisplay() {
		return display;
	}

	// Returns the navigation images
	public
	NavigationImages getNavigationImages() {
		return images;
	}

	/**
	 * Returns null while start() is rebuilding the loader, because start() clears it before
	 * building a new one.
	 */
	public
	NavigationLoader getNavigationLoader() {
		return nav_loader;
	}

	// Returns a single preference, or null if there are no preferences
	public
	String getPreference(String _key) {
		if (preferences != null) {
			return preferences.getPreference(_key);
		}
		return null;
	}

	// Returns all preferences, setting up the defaults first if there are none
	public
	String getPreferences() {
		// When preferences exist, they are returned as they are. Defaults are created only when
		// there are none at all.
		if (preferences != null) {
			return preferences.getPreferences();
		}
		setDefaultPreferences();
		return preferences.getPreferences();
	}

	// Returns the select color from the applet params
	public
	Color getSelectColor() {
		return select_color;
	}

	// Returns the select background color from the applet params
	public
	Color getSelectBgColor() {
		return select_bg_color;
	}

	// Returns the visited color from the applet params or the default of CCCCCC (gray)
	public
	Color getVisitedColor() {
		return visited_color;
	}

	/**
	 * Reads the applet parameters, sets up colors, the font and images, and loads the redirect
	 * table. start() relies on navigation_type, display_type, nav_file, images and preferences
	 * being set here.
	 */
	public
	void init() {
		code_base = getCodeBase();
		browser = getAppletContext();
		System.out.println("code_base: " + code_base);

		preferences = new Preferences(this);
		// Defaults are needed before start(), which reads breadcrumb_depth, word_wrap, trim_tree
		// and show_visited without null checks.
		setDefaultPreferences();

		// See whether we are using an AppletDisplay or an HTMLDisplay
		display_type = getParameter("DISPLAY_TYPE");
		if (display_type == null)
			display_type = "APPLET";

		navigation_type = getParameter("NAVIGATION_TYPE");
		if (navigation_type == null)
			navigation_type = "TEXT";

		String nav_file_value = getParameter("NAVIGATION_FILE");
		if (nav_file_value == null)
			nav_file_value = "info/icusernav.txt";
		// An absolute URL is tried first. If it cannot be parsed, the value is resolved against
		// the code base. If both fail, nav_file stays null.
		try {
			nav_file = new URL(nav_file_value);
		} catch (Exception _ex1) {
			try {
				nav_file = new URL(code_base, nav_file_value);
			} catch (Exception _ex2) {}
		}

		// Read in the server name.
		nav_server = getParameter("NAVIGATION_SERVER");
		if (nav_server == null)
			nav_server = "../../IcNavigationServer";

		String bg_color_value = getParameter("BG_COLOR");
		if (bg_color_value == null) {
			bg_color_value = "006699";
		}
		// Color values are hex RGB without a leading "#". For example, "006699" parses to
		// 0x006699. A value that is not hex throws NumberFormatException out of init().
		Color bg_color = new Color(Integer.parseInt(bg_color_value, 16));
		setBackground(bg_color);

		String fg_color_value = getParameter("FG_COLOR");
		if (fg_color_value == null) {
			fg_color_value = "FFFFFF";
		}
		Color fg_color = new Color(Integer.parseInt(fg_color_value, 16));
		setForeground(fg_color);

		// Get the select color.
		String select_color_value = getParameter("SELECT_COLOR");
		if (select_color_value == null) {
			select_color_value = "FFFF00";
		}
		select_color = new Color(Integer.parseInt(select_color_value, 16));

		String select_bg_color_value = getParameter("SELECT_BG_COLOR");
		if (select_bg_color_value == null) {
			// When no select background is given, it follows the applet background set just above,
			// so this step must stay after setBackground().
			select_bg_color = getBackground();
		} else {
			select_bg_color = new Color(Integer.parseInt(select_bg_color_value, 16));
		}

		String mouse_over_value = getParameter("MOUSE_OVER_COLOR");
		if (mouse_over_value == null) {
			mouse_over_value = "CCCC00";
		}
		mouse_over_color = new Color(Integer.parseInt(mouse_over_value, 16));

		// Get the visited color.
		String visited_value = getParameter("VISITED_COLOR");
		if (visited_value == null) {
			visited_value = "CCCCCC";
		}
		visited_color = new Color(Integer.parseInt(visited_value, 16));


		// Read in the user-specified information about the font to be used
		// when rendering the list of (leaf) nodes.
		Font font;
		String font_value = getParameter("DISPLAY_FONT");
		if (font_value != null) {
			StringTokenizer font_tokenizer = new StringTokenizer(font_value, ",");
			// DISPLAY_FONT must be "name,style,size", for example "Helvetica,BOLD,12". Any other
			// token count falls back to plain Helvetica 12.
			if (font_tokenizer.countTokens() == 3) {
				String font_name = font_tokenizer.nextToken();
				String font_style = font_tokenizer.nextToken();
				int font_size = Integer.parseInt(font_tokenizer.nextToken());
				// Determine the appropriate numeric style.
				int font_style_num = Font.PLAIN;
				// An unrecognized style keeps Font.PLAIN.
				if (font_style.equalsIgnoreCase("PLAIN"))
					font_style_num = Font.PLAIN;
				else if (font_style.equalsIgnoreCase("BOLD"))
					font_style_num = Font.BOLD;
				else if (font_style.equalsIgnoreCase("ITALIC"))
					font_style_num = Font.ITALIC;

				font = new Font(font_name, font_style_num, font_size);
			} else {
				font = new Font("Helvetica", Font.PLAIN, 12);
			}
		} else {
			font = new Font("Helvetica", Font.PLAIN, 12);
		}
		setFont(font);

		images = new NavigationImages();

		String open_img_value = getParameter("OPEN_IMG");
		if (open_img_value == null)
			open_img_value = "com/ibm/eserver/ic/navigation/twistplus.gif";
		Image open_image = loadImage(open_img_value);

		// A missing image becomes a zero-size placeholder, so NavigationImages never holds null
		// for the five slots set here.
		if (open_image == null)
			open_image = createImage(0, 0);

		images.setOpenImage(open_image);

		String close_img_value = getParameter("CLOSED_IMG");
		if (close_img_value == null)
			close_img_value = "com/ibm/eserver/ic/navigation/twistminus.gif";
		Image closed_image = loadImage(close_img_value);

		if (closed_image == null)
			closed_image = createImage(0, 0);

		images.setClosedImage(closed_image);

		String file_img_value = getParameter("DOC_IMG");
		if (file_img_value == null)
			file_img_value = "com/ibm/eserver/ic/navigation/tocdoc.gif";
		Image doc_image = loadImage(file_img_value);

		if (doc_image == null)
			doc_image = createImage(0, 0);

		images.setDocumentImage(doc_image);

		String pdf_img_value = getParameter("PDF_IMG");
		if (pdf_img_value == null)
			pdf_img_value = "com/ibm/eserver/ic/navigation/pdf.gif";
		Image pdf_image = loadImage(pdf_img_value);

		if (pdf_image == null)
			pdf_image = createImage(0, 0);

		images.setPDFImage(pdf_image);

		String redbook_img_value = getParameter("REDBOOK_IMG");
		if (redbook_img_value == null)
			redbook_img_value = "com/ibm/eserver/ic/navigation/redb.gif";
		Image redbook_image = loadImage(redbook_img_value);

		if (redbook_image == null)
			redbook_image = createImage(0, 0);

		images.setRedbookImage(redbook_image);

		// Initialize a list of pairs so we can look up the redirect URLs.
		lookup_table = new Hashtable();

		// Open a BufferedReader to read the books.properties file.  This file will
		// contain the information we need for redirection purposes.
		try {
			// The redirect table is read from "info/books.properties" under the code base. Any
			// failure leaves the table empty, and redirects then never match.
			URL props_url = new URL(code_base + "info/books.properties");
			// Open a BufferedReader to read from the books.properties file.
			BufferedReader reader =
				new BufferedReader(new InputStreamReader(props_url.openStream(), "iso-8859-1"));
			String line = "";
			String lhs, rhs = null;
			// Read the file line by line until we hit the end.
			while ((line = reader.readLine()) != null) {
				// Find the position of the "|" in the string.
				int separator_value = line.indexOf("|");
				// If the separator value is not -1, parse the line into two elements --
				// the right hand side and the left hand side of the "|".
				if (separator_value != -1) {
					// Each line has the form "source|target", split at the first "|". Lines
					// without "|" are skipped. Only the source side is lowercased.
					lhs = line.substring(0, separator_value).toLowerCase().trim();
					rhs = line.substring(separator_value + 1).trim();
					// If the left hand side starts with a protocol descriptor of some sort, use
					// it without having the codeBase prepended so the mapping will be preserved.
					if (!(lhs.startsWith("http:")
							|| lhs.startsWith("https:")
							|| lhs.startsWith("ftp:"))) {
						// Relative paths on either side are made absolute against the code base.
						// For example, "info/x.htm" becomes code_base + "info/x.htm", lowercased
						// whole like the absolute URLs looked up in checkRedirectURL.
						lhs = (code_base + lhs).toLowerCase();
					}
					if (!(rhs.startsWith("http:")
							|| rhs.startsWith("https:")
							|| rhs.startsWith("ftp:"))) {
						rhs = code_base + rhs;
					}
					// Put the two elements into the lookup table.
					lookup_table.put(lhs, rhs);
				}
			}
			reader.close();
			System.out.println("books.properties loaded correctly.");
		} catch (Exception _ex) {
			System.out.println("books.properties not loaded: " + _ex);
		}
	}

	/**
	 * Loads from the class path first, then from the code base. It blocks on a MediaTracker until
	 * the image is loaded, so callers get a fully loaded image or null on an exception.
	 */
	private
	Image loadImage(String _filename) {
		MediaTracker media_tracker = new MediaTracker(this);
		try {
			InputStream inst = getClass().getClassLoader().getResourceAsStream(_filename);
			Image the_image;
			if (inst != null) {
				byte[] imageIn = inst.readAllBytes();
				inst.close();
				the_image = Toolkit.getDefaultToolkit().createImage(imageIn);
			} else {
				System.out.println(_filename + "  resource not found");
				the_image = getImage(getCodeBase(), _filename);
			}

			if (the_image != null) {
				media_tracker.addImage(the_image, 0);
				media_tracker.waitForID(0);
			}

			return the_image;

		} catch (Exception _ex) {
			System.out.println("Unable to read image " + _filename);
			return null;
		}
	}


	// JavaScript Methods

	// Selects the node for the URL (specified by URL string, absolute or relative
	// to the code base) and returns its redirect URL, or null if there is none.
	public
	String openURL(String _url) {
		// Strings that are not absolute URLs are resolved against the code base. Any failure is
		// logged, and null is returned.
		URL url;
		String result = null;
		try {
			url = new URL(_url);
			result = openURL(url);
		} catch (Exception _ex) {
			try {
				url = new URL(code_base, _url);
				result = openURL(url);
			} catch (Exception _ex1) {
				System.out.println("openURL failed: " + _ex1);
				_ex1.printStackTrace();
			}
		}
		return result;
	}

	// Selects the node for the URL and returns its redirect URL, or null
	// if there is none.
	public
	String openURL(URL url) {
		System.out.println("openURL called: " + url);
		// The tree is only updated once the navigation is loaded. The redirect lookup below still
		// runs before that.
		if (nav_ready) {
			current_url = url.toString();
			nav_loader.findNode(url);
			if (display_ready)  {
				display.updateDisplay(true);
			}
		}

		// See if the URL has a redirect to go someplace else... if so, return it.
		String redirect_url = checkRedirectURL(url.toString());
		if (redirect_url != null) {
			System.out.println("URL redirected: " + redirect_url);
			return redirect_url;
		}
		return null;
	}

	// Opens the URL (specified by URL string) in the main browser display.  If the URL points
	// to a PDF document, opens that in a separate window.
	public
	void openInternalURL(String _url) {
		System.out.println("openInternalURL called: " + _url);
		try {
			openInternalURL(new URL(_url), "text");
		} catch (Exception _ex) {
			try {
				openInternalURL(new URL(code_base, _url), "text");
			} catch (Exception _ex1) {
				System.out.println("openInternalURL failed: " + _ex1);
				_ex1.printStackTrace();
			}
		}
	}

	// Opens the URL (specified by URL string) in the main browser display.  If the URL points
	// to a PDF document, opens that in a separate window.
	public
	void openLocalURL(String _url) {
		// This behaves identically to openInternalURL(String).
		System.out.println("openInternalURL called: " + _url);
		try {
			openInternalURL(new URL(_url), "text");
		} catch (Exception _ex) {
			try {
				openInternalURL(new URL(code_base, _url), "text");
			} catch (Exception _ex1) {
				System.out.println("openInternalURL failed: " + _ex1);
				_ex1.printStackTrace();
			}
		}
	}

	// Opens the URL in the main browser display.  If the URL points to
	// a PDF document, opens that in a separate window.
	public
	void openInternalURL(URL _url) {
		openInternalURL(_url, "text");
	}


	// Opens the URL in the target browser frame.  If the URL points to
	// a PDF document, opens that in a separate window.
	public
	void openInternalURL(URL _url, String _target) {
		if (nav_ready) {
			current_url = _url.toString();
			nav_loader.findNode(_url);
			if (display_ready)  {
				display.updateDisplay(true);
			}
		}

		// See if the URL has a redirect to go someplace else... if so, do the redirect.
		String redirect_url = checkRedirectURL(_url.toString());
		if (redirect_url != null) {
			System.out.println("URL redirected: " + redirect_url);
			try {
				_url = new URL(redirect_url);
			} catch (Exception _ex) {
				System.out.println("Problem creating redirect URL: " + _ex);
			}
		}
		// Anything outside the code base, any PDF, or any Redbooks-host URL is sent to the
		// "pdf_window" frame instead of "text". This only happens when the caller asked for
		// "text". The redirected URL is the one tested.
		String url_string = _url.getFile().toLowerCase();
		if (_target.equals("text")
			&& (!_url.toString().startsWith(code_base.toString())
				|| url_string.endsWith(".pdf")
				|| _url.getHost().equalsIgnoreCase("www.redbooks.ibm.com"))) {
			_target = "pdf_window";
		}
		browser.showDocument(_url, _target);
	}

	// Opens the URL of the node with the given ID, optionally toggling the node.
	public
	void openURLByID(String _id, String _toggle_tree) {
		// new Boolean("TRUE" in any case) is true, and any other string is false. A non-numeric id
		// throws NumberFormatException.
		openURLByID(new Integer(_id), (new Boolean(_toggle_tree)).booleanValue());
	}

	/**
	 * The node is selected before any toggle or redraw, because toggleNode() is called without an
	 * argument and works on the loader's current node.
	 */
	public
	void openURLByID(Integer _id, boolean _toggle_tree) {
		NavigationNode selected_node = null;
		if (nav_ready) {
			selected_node = nav_loader.findNode(_id);
			if (selected_node != null) {
				if (selected_node.getURL() != null)
					current_url = selected_node.getURL().toString();

				if (_toggle_tree == true)
					nav_loader.toggleNode();
				if (display_ready)
					display.updateDisplay(true);

				URL the_url = selected_node.getURL();
				// See if the URL has a redirect to go someplace else... if so, do the redirect.
				String redirect_url = (the_url != null) ? checkRedirectURL(the_url.toString()) : null;
				// If a redirect URL was found, create a URL object from it.
				if (redirect_url != null) {
					System.out.println("URL redirected: " + redirect_url);
					try {
						the_url = new URL(redirect_url);
					} catch (Exception _ex) {
						System.out.println("Problem creating redirect URL: " + _ex);
					}
				}
				// If a URL resulted from the selected node, load it in the text frame.
				if (the_url != null)  {
					// If the URL string ends in .pdf, load it in a separate window.
					String url_string = the_url.getFile().toLowerCase();
					String target_frame = "text";
					// This is the same frame rule as openInternalURL: off the code base, PDF, or
					// Redbooks host goes to "pdf_window".
					if (!the_url.toString().startsWith(code_base.toString())
						|| url_string.endsWith(".pdf")
						|| the_url.getHost().equalsIgnoreCase("www.redbooks.ibm.com")) {
						target_frame = "pdf_window";
					}
					browser.showDocument(the_url, target_frame);
				}
			}
		}
	}

	// Redraws the navigation display.
	public
	void refreshDisplay() {
		System.out.println("refreshDisplay() called");
		if (display_ready) {
			display.updateDisplay(true);
		}
	}

	// After the first call, bounds with a width or height of 1200 are ignored.
	public
	void setBounds(int x, int y, int width, int height) {
		// The first call always applies. After that, any width or height of exactly 1200 is
		// dropped, and either dimension alone is enough to drop it.
		if (first_bounds || (!first_bounds && (width != 1200 && height != 1200))) {
			super.setBounds(x, y, width, height);
			first_bounds = false;
		}
	}

	// After the first call, bounds with a width or height of 1200 are ignored.
	public
	void setBounds(Rectangle bounds) {
		if (first_bounds || (!first_bounds && (bounds.width != 1200 && bounds.height != 1200))) {
			super.setBounds(bounds);
			first_bounds = false;
		}
	}

	// Changes the navigation definition file to the one specified.
	public
	synchronized
	void setNavView(String nav_view) {
		System.out.println("setNavView called: " + nav_view);
		// If restart fails, revert to the original navigation file location
		URL saved_nav_file = nav_file;
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			nav_file = new URL(nav_view);
		} catch (Exception _ex1) {
			try {
				nav_file = new URL(code_base, nav_view);
			} catch (Exception _ex2) {}
		}
		// Restart the applet with the (possibly) new navigation file
		try {
			// start() rebuilds the loader and display from scratch using the new nav_file.
			start();
		} catch (Exception _ex1) {
			System.out.println("setNavView failed: " + _ex1);
			// The restart failed, revert to the original navigation definition file location
			nav_file = saved_nav_file;
			// The retry with the old file runs outside any try, so a second failure propagates to
			// the caller.
			start();
		}
	}

	// Sets a preference.
	public
	void setPreference(String _key, String _value) {
		System.out.println("setPreference called: " + _key + "|" + _value);
		if (preferences == null) {
			preferences = new Preferences(this);
		}
		preferences.setPreference(_key, _value);
	}

	// Set a double preference (converted to an int).
	public
	void setPreference(String _key, Double _value) {
		System.out.println("setPreference double called: " + _key + "|" + _value);
		if (preferences == null) {
			preferences = new Preferences(this);
		}
		// Fractional values are truncated toward zero. For example, 2.9 is stored as "2".
		preferences.setPreference(_key, String.valueOf(_value.intValue()));
	}

	// Set an int preference.
	public
	void setPreference(String _key, int _value) {
		System.out.println("setPreference int called: " + _key + "|" + _value);
		if (preferences == null) {
			preferences = new Preferences(this);
		}
		preferences.setPreference(_key, String.valueOf(_value));
	}

	// Parse and store preferences from a delimited string
	public
	void setPreferences(String _pref_string) {
		System.out.println("setPreferences called with :" + _pref_string);
		// The existing preferences are always replaced. An empty or null string yields the
		// defaults.
		preferences = new Preferences(this);
		if (_pref_string != null && _pref_string.length() != 0) {
			preferences.setPreferences(_pref_string);
		} else {
			System.out.println("setPreferences called with a null string...using defaults");
			setDefaultPreferences();
		}
	}

	// After the first call, sizes with a width or height of 1200 are ignored.
	public
	void setSize(int width, int height) {
		System.out.println("setSize called: " + width + "x" + height);
		// This uses the same 1200 rule as setBounds, with a separate first-call flag. An accepted
		// size is also pushed to the AppletDisplay.
		if (first_size || (!first_size && (width != 1200 && height != 1200))) {
			super.setSize(width, height);
			first_size = false;
			// Keep the applet display the same size as the applet.
			if (display_type != null && display_type.equals("APPLET") && display != null) {
				((AppletDisplay)display).setSize(width, height);
			}
		}
	}

	// After the first call, sizes with a width or height of 1200 are ignored.
	public
	void setSize(Dimension dim) {
		System.out.println("setSize called: " + dim.width + "x" + dim.height);
		if (first_size || (!first_size && (dim.width != 1200 && dim.height != 1200))) {
			super.setSize(dim);
			first_size = false;
			// Keep the applet display the same size as the applet.
			if (display_type != null && display_type.equals("APPLET") && display != null) {
				((AppletDisplay)display).setSize(dim);
			}
		}
	}

	/**
	 * Clears the ready flags and references first, so JavaScript calls arriving during the reload
	 * see nothing half built.
	 */
	public
	void start() {
		nav_ready = false;
		display_ready = false;
		display = null;
		nav_loader = null;
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));


		// Setup the NavigationLoader object.

		// ServletNavigationLoader.
		if (navigation_type.equalsIgnoreCase("SERVLET")) {
			// An unrecognized NAVIGATION_TYPE leaves nav_loader null, and the next statements
			// would then throw.
			nav_loader = new ServletNavigationLoader(code_base, nav_file, nav_server);
		// TextNavigationLoader.
		} else if (navigation_type.equalsIgnoreCase("TEXT")) {
			nav_loader = new TextNavigationLoader(code_base.toString(), nav_file.toString());
		}

		// Add the images to the navigation loader if it is going to be used by an applet
		// display.
		if (display_type.equalsIgnoreCase("APPLET")) {
			nav_loader.setNavigationImages(images);
		}
		// updatePreferences() fills in any missing preference with its default and gives the
		// breadcrumb depth, word wrap (always off for the HTML display) and trim tree to the loader.
		updatePreferences();
		nav_loader.loadNavigation();

		// Set the current URL, if we can.
		if (nav_loader.getSelectedNode().getURL() != null) {
			current_url = nav_loader.getSelectedNode().getURL().toString();
		}

		// Set only after loading completes, because the openURL and openURLByID paths dereference
		// nav_loader when this is true.
		nav_ready = true;

		// Create the appropriate navigation display object.
		if (display_type.equalsIgnoreCase("APPLET")) {
			GridLayout grid_layout = new GridLayout();
			grid_layout.setHgap(0);
			grid_layout.setVgap(0);
			setLayout(grid_layout);

			display = new AppletDisplay(this);
			// removeAll() drops the display from a previous start(), so only one display is added.
			removeAll();
			this.add((AppletDisplay) display);
			display.setShowVisited(new Boolean(preferences.getPreference("show_visited")));

			((AppletDisplay) display).setNavigationLoader(nav_loader);
		} else if (display_type.equalsIgnoreCase("HTML")) {
			display = new HTMLDisplay(this);
			display.setShowVisited(new Boolean(preferences.getPreference("show_visited")));

			((HTMLDisplay) display).setNavigationLoader(nav_loader);
		}

		display_ready = true;

		try {
			// Notifies the page's top window through JavaScript. Failure is logged only, so the
			// applet still works without the page hook.
			JSObject window = JSObject.getWindow(this);
			JSObject top = (JSObject) window.getMember("top");
			top.call("appletInitialized", new String[] {
								});
		} catch (Exception _ex) {
			System.out.println("'appletInitialized()' call failed: " + _ex);
			_ex.printStackTrace();
		}
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

	// Set up the default set of preferences
	public
	void setDefaultPreferences() {
		// Always starts from a fresh Preferences object, so all earlier preferences are discarded.
		preferences = new Preferences(this);
		preferences.setPreference("word_wrap", "true");
		preferences.setPreference("show_visited", "true");
		preferences.setPreference("trim_tree", "false");
		preferences.setPreference("breadcrumb_depth", "3");
	}

	// Applies the current preferences to the navigation loader and display,
	// filling in defaults for any that are missing.
	public
	void updatePreferences() {
		// Missing keys are filled with the same defaults as setDefaultPreferences() and written
		// back into preferences.
		if (preferences == null) {
			setDefaultPreferences();
		}
		String pref_value;
		// Breadcrumb depth
		if (nav_loader != null) {
			pref_value = preferences.getPreference("breadcrumb_depth");
			if (pref_value != null) {
				nav_loader.setBreadcrumbDepth(new Integer(pref_value));
			} else {
				preferences.setPreference("breadcrumb_depth", "3");
				nav_loader.setBreadcrumbDepth(3);
			}

			pref_value = preferences.getPreference("word_wrap");
			// The HTML display forces word wrap off regardless of the stored value, and it does
			// not write the value back.
			if (display_type.equalsIgnoreCase("HTML")) {
				nav_loader.setWordWrap(false);
			} else if (pref_value != null) {
				nav_loader.setWordWrap(new Boolean(pref_value));
			} else {
				preferences.setPreference("word_wrap", "true");
				nav_loader.setWordWrap(true);
			}

			pref_value = preferences.getPreference("trim_tree");
			if (pref_value != null) {
				nav_loader.setTrimTree(new Boolean(pref_value));
			} else {
				preferences.setPreference("trim_tree", "false");
				nav_loader.setTrimTree(false);
			}
		}

		if (display != null) {
			pref_value = preferences.getPreference("show_visited");
			if (pref_value != null) {
				display.setShowVisited(new Boolean(pref_value));
			} else {
				preferences.setPreference("show_visited", "true");
				display.setShowVisited(true);
			}
		}

		// Finally, refresh the display to show the item with the possibly-new layout.
		if (display_ready)
			display.updateDisplay(false);
	}
}
