package com.ibm.eserver.ic.navigation;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
*<p>A node used by the <a href="NavigationList.html">NavigationList</a>.</p>
*
*<p>The class can be constructed with
*<pre>
*	public NavigationNode()
* 	public NavigationNode(String what_to_say)
*	public NavigationNode(String what_to_say, NavigationImages some_images)
*</pre>
*
*<p>Other methods of interest are :<br>
*public void addToChildren(NavigationNode the_rest)<br>
*public void close()<br>
*public boolean equals(NavigationNode compare)<br>
*public Object getAttribute(String key)<br>
*public Integer getIdentifier()<br>
*public void open()<br>
*public void setAttribute(String attribute_name, Object value)<br>
*public void setIdentifier(Integer what_to_store_as_an_identifier)<br>
*public void setNavigationImages(NavigationImages which_ones)<br>
*public void setURL(URL whereithinkyoushouldgo)</p>
* 
*<p>
*Share extra information with the <a href="NavigationList.html">NavigationList</a>
*using
*<pre>
*	void setAttribute(String key, Object value)
*</pre>
*Then the <a href="NavigationList.html">NavigationList</a> can retrieve the
*data using <code>Object getAttribute(String key)</code>
*</p>
*/
public class NavigationNode extends Component {
	private URL url;

	private boolean has_children = false;		// example :  I may not be a leaf
	private boolean expanded = false;		// example :  Should I draw my children?
	private boolean open = false;			// example :  Should I draw "open" or "closed" folder?
	private boolean visited = false;
	private boolean word_wrap = true;		// Should I word wrap?
	private boolean bidi = false;
	
	private boolean is_pdf = false;
	private boolean is_redbook = false;

	private String text = "";
	private String locale;
	private String package_name;
	private String outline_string = "";

	private FontMetrics fm;

	/**
	 * Until setNavigationImages is called, all five images are this same placeholder.
	 */
	private Image image = createImage(0,0);
	private NavigationImages images = new NavigationImages(image,image,image,image,image);

	private int width = 0;
	private int height = 0;
	private int level = 0;
	private int ascent = 0;
	private int font_height = 0;
	private int image_width = 0;
	private int image_height = 0;

	private Vector children = new Vector();
	private Vector strings;

	private URL child_file;
	private NavigationNode parent_node;

	private Integer identifier;

	private Hashtable attributes = new Hashtable();

	/**
	*Use this constructor to create an "empty" NavigationNode.
	*/
	public NavigationNode() {};

	/**
	*Use this constructor to create a NavigationNode displaying the text.
	*@param what_to_say the String the NavigationNode will display.
	*/
	public NavigationNode(String what_to_say) {
		// Leading and trailing whitespace is dropped; a null string throws.
		text = what_to_say.trim();
	}

	/**
	*Use this constructor to create a NavigationNode displaying the text.
	*@param what_to_say the String the NavigationNode will display
	*@param what_to_draw the NavigationImages used to draw the NavigationNode
	*/
	public NavigationNode(String what_to_say, NavigationImages what_to_draw) {
		text = what_to_say.trim();
		setNavigationImages(what_to_draw);
	}

	/**
	*Append a NavigationNode to this node.
	*@param the_rest the NavigationNode which I will consider a child
	*/
	public void addToChildren(NavigationNode the_rest) {
		has_children = true;
		// Adding any child also expands this node.
		expanded = true;
		// The parent is set before the node is added, so its outline number is the index it is
		// about to take, counting from 1.
		the_rest.setParentNode(this,children.size());
		children.addElement(the_rest);
	}

	/**
	*Set a NavigationNode as "closed".
	*/
	public void close() {
		if (open) {
			open = false;
			repaint();
		}
	}

	/**
	*Judge the equality of the current NavigationNode with another.
	*
	*@param compare The NavigationNode I should be equal to.
	*@return true if this NavigationNode "toString()" == the compare's "toString()"
	 */
	public boolean equals(NavigationNode compare) {
		// Two nodes match when URL, text and identifier all render the same, even if they are
		// separate objects.
		return (this.toString().equals(compare.toString()));
	}

	/**
	*Get this NavigationNode's URL.
	*@return the NavigationNode's URL.
	*/
	public URL getURL() {
		return url;
	}

	/**
	*Retrieve an attribute from an attribute table.
	*@param key the Object's name.
	*@return the Object named.
	*@see #setAttribute(String, Object)
	*/
	public Object getAttribute(String key) {
		return attributes.get(key);
	}

	/**
	*Get the attribute names.
	*@return an Enumeration of attribute names.
	*/
	public Enumeration getAttributeNames() {
		return attributes.keys();
	}

	/**
	*Inspect the NavigationNode's child file.
	*@return the URL of the child file.
	*/
	public URL getChildFile() {
		return child_file;
	}

	/**
	*Get this NavigationNode's children.
	*@return the NavigationNode's children.
	*/
	public Vector getChildren() {
		return children;
	}

	/**
	*Find out if a NavigationNode should draw its children.
	*@return true if you should draw your children.
	*/
	public boolean getExpanded() {
		return expanded;
	}

	/**
	*Find out if a NavigationNode is a leaf.
	*@return the NavigationNode's hasChildren's value.
	*/
	public boolean getHasChildren() {
		return has_children;
	}

	/**
	*Get a NavigationNode's identifier.
	*@return the NavigationNode's Integer identifier, or 0 if none is set.
	*/
	public Integer getIdentifier() {
		// A missing identifier is reported as 0, while toString leaves it out.
		if (identifier != null)
			return identifier;
		else
			return new Integer(0);
	}

	/**
	*Get a NavigationNode's level.
	*@return the NavigationNode's level.
	*/
	public int getLevel() {
		return level;
	}

	/**
	*Get a NavigationNode's minimum size
	*@return the NavigationNode's minimum size.
	*/
	public Dimension getMinimumSize() {
		return (new Dimension(width,height));
	}

	/**
	*Get the String that should display before the String printed
	*in the GUI's outline form.
	*@return the String displayed before the text in the GUI's outline mode.
	*/
	public String getOutlineString() {
		return outline_string;
	}

	/**
	*Find out the NavigationNode's package name.
	*@return the package name of the NavigationNode.
	*/
	public String getPackageName() {
		return package_name;
	}

	/**
	*Get the NavigationNode's parent.
	*@return the NavigationNode's parent NavigationNode.
	*/
	public NavigationNode getParentNode()   {
		return parent_node;
	}

	/**
	*Fetch a NavigationNode's preferred size.
	*Views should use this to size a NavigationNode's container
	*when constructing a view.
	*@return the preferred NavigationNode Dimensions.
	*/
	public Dimension getPreferredSize() {
		// A width of 0 means no layout has been done yet, so one is forced before the size is
		// reported.
		if (width == 0)
			setSize(0,0);
		return (new Dimension(width,height));
	}

	/**
	*@return the size of the NavigationNode.
	*/
	public Dimension getSize() {
		if (width == 0)
			setSize(0,0);
		return (new Dimension(width,height));
	}
     
	/**
	*@return String I should show in the GUI List Display AWT
	*/
	public String getText() {
		return text;
	}

	/**
	*Get the NavigationNode's word wrapping value.
	*Returns word_wrap.
	*/
	public boolean getWordWrap() {
		return word_wrap;
	}

	/**
	*Retrieve the NavigationNode's "visited" status.
	*@return true if the NavigationNode shows "visited", false otherwise.
	*/
	public boolean getVisited() {
		return visited;
	}

	/**
	*Check the NavigationNode's openness.
	*@return true if the NavigationNode should show "open", false otherwise.
	*/
	public boolean isOpen() {
		return open;
	}

	/**
	*Check the NavigationNode's PDF status.
	*@return true if this NavigationNode should draw its contents as a PDF, false otherwise
	*/
	public boolean isPDF() {
		return is_pdf;
	}

	/**
	*Check if the NavigationNode is part of the Redbook.
	*@return true if this NavigationNode should draw its contents as part of the Redbook, false otherwise.
	*/
	public boolean isRedbook() {
		return is_redbook;
	}

	/**
	*Set a NavigationNode as "open".
	*/
	public void open() {
		if (!open) {
			open = true;
			repaint();
		}
	}

	/**
	*Paint the NavigationNode in its Graphics context.
	*@param g a Graphics object to use when drawing me.
	*/
	public void paint(Graphics g) {
 		// A changed font means the cached ascent, line height and wrapped lines are stale, so the
 		// size is recomputed before drawing.
 		if (g.getFontMetrics() != fm) {
			fm = g.getFontMetrics();
			setSize(width,height);
		}
		// The language is read once, on the first paint; for ar, ur, he, yi and ji the text and
		// image are not drawn at all.
		if (locale == null) {
			locale = getLocale().getLanguage();
			if (locale.equalsIgnoreCase("ar") || locale.equalsIgnoreCase("ur") || locale.equalsIgnoreCase("he") || locale.equalsIgnoreCase("yi") || locale.equalsIgnoreCase("ji")) {
				System.out.println("setting bidi to true");
				bidi = true;
			}
		}
		Image the_image;
		// A node with children shows the open or closed folder whatever its URL type; PDF and
		// Redbook images apply only to leaves.
		if (open && has_children)
			the_image = images.getOpenImage();
		else if (!open && has_children)
			the_image = images.getClosedImage();
		else if (is_pdf)
			the_image = images.getPDFImage();
		else if (is_redbook)
			the_image = images.getRedbookImage();
		else
			the_image = images.getDocumentImage();
		Rectangle b = getBounds();
		g.setColor(getBackground());
		g.fillRect(0,0,b.width,b.height);
		g.setColor(getForeground());
		if (!bidi) {
			if (the_image != null)
				g.drawImage(the_image,Math.max(0,(level-1)*image_width),fm.getDescent(),this);
			// Each line sits one font height below the previous; the first baseline is at ascent.
			for (int n=0;n<strings.size();n++)
				g.drawString((String)strings.elementAt(n),image_width*level,(n*font_height)+ascent);
		}
	}

	/**
	*Split the NavigationNode's text into lines that fit the available width.
	*/
	private void parseStrings() {
		// The text area is the node width less the indent; for example width 200, image_width 16
		// and level 3 leave 152 pixels.
		int limit = width-(image_width*level);
		if (fm.stringWidth(text) > limit) {
			StringTokenizer words = new StringTokenizer(text," \t\n\f");
			// read strings
			String word = "";
			String line = "";
			String longer_line = "";
			int count;
			strings = new Vector();
			count = words.countTokens();
			for (int i=0;i<count;++i) {
				word = words.nextToken();
				if (line.equals(""))
					longer_line = word;
				else
					longer_line = line + " " + word;
				// A line grows while it stays strictly narrower than the limit; a single word
				// wider than the limit still gets a line of its own.
				if (fm.stringWidth(longer_line) < limit || line.equals(""))
					line = longer_line;
				else {
					strings.addElement(line);
					line = word;
				}
			}
			// The last partial line is always added, so strings holds at least one entry, even for
			// text of only whitespace.
			strings.addElement(line);
		} else {
			strings = new Vector(1);
			strings.addElement(text);
		}
    	}

	/**
	*Set the NavigationNode's attribute table to a new value.
	*Subclasses should store key/value pairs using this method so
	*that other listeners can access the information.
	*@param key the Object's name.
	*@param value the Object to set as a value.
	*/
	public void setAttribute(String key, Object value) {
		attributes.put(key,value);
	}

	/**
	*Set the NavigationNode's child file.
	*@param node_file the URL of the child file.
	*/
	public void setChildFile(URL node_file) {
		child_file = node_file;
	}

	/**
	*Sets the NavigationNode's children.
	*@param new_children the NavigationNodes that should be children.
	*/
	public void setChildren(Vector new_children) {
		// addToChildren sets has_children and expanded, so an empty vector needs has_children
		// cleared again afterwards; expanded stays as it was.
		children = new Vector();
		int count = new_children.size();
		for (int num=0;num < count;++num)
			addToChildren((NavigationNode)new_children.elementAt(num));
		if (count==0)
			has_children = false;
		else
			has_children = true;
	}

	/**
	*Sets the foreground color for a NavigationNode.
	*@param color the color to set as the NavigationNode's foreground.
	*/
	public void setForeground(Color color) {
		super.setForeground(color);
		repaint();
	}

	/**
	*Sets the NavigationNode's "hasChildren" value.
	*Should be set if you create a NavigationNode with children but the children cannot be displayed.
	*@param has_them true if the the NavigationNode has children, false otherwise.
	*/
	public void setHasChildren(boolean has_them) {
		has_children = has_them;
	}

	/**
	*Sets a NavigationNode's identifier.
	*/
	public void setIdentifier(Integer which_identifier) {
		identifier = which_identifier;
	}

	/**
	*Sets a NavigationNode's Expanded state.
	*@param is_expanded true means that the NavigationNode should show its children.
	*/
	public void setExpanded(boolean is_expanded) {
		expanded = is_expanded;
	}

	/**
	*Set the NavigationImages to use when drawing the NavigationNode.
	*@param some_images the set of NavigationImages to use.
	*/
	public void setNavigationImages(NavigationImages some_images) {
		images = some_images;
		image = images.getClosedImage();
		image_width = image.getWidth(this);
		image_height = image.getHeight(this);
		if (fm != null)
			setSize(width,height);
	}

	/**
	*Sets the package_name for this NavigationNode.
	*@param text the String to use as a package name.
	 */
	public void setPackageName(String text) {
		package_name = text;
	}

	/**
	*Sets the NavigationNode's parent and updates its level and outline string.
	*@param set_parent the NavigationNode that should be my parent.
	*@param number The NavigationNode's position in the new parent's list
	*/
	public void setParentNode(NavigationNode set_parent, int number) {
		parent_node = set_parent;
		// Level and outline number come from the parent; for example the third child of a node
		// with outline "2.1" gets "2.1.3".
		level = parent_node.getLevel() + 1;
		if (parent_node.getOutlineString().length() == 0)
			outline_string = String.valueOf(number + 1);
		else
			outline_string = parent_node.getOutlineString()+"."+String.valueOf(number + 1);
		if (word_wrap && fm != null)
			parseStrings();
		else if (fm != null)
			width = fm.stringWidth(text) + (image_width * level);
		// A package name is inherited only when this node has none of its own.
		if ((package_name == null) && (parent_node.getPackageName() != null))
			package_name = parent_node.getPackageName();
		// Children are renumbered recursively, so moving a subtree updates the level and outline
		// of every descendant.
		for (int i=0;i<children.size();i++)
			((NavigationNode)children.elementAt(i)).setParentNode(this,i);
	}

	/**
	*Sets the NavigationNode's Size.
	*@param w the requested width for the NavigationNode.
	*@param h the requested height for the NavigationNode.
	*/
	public void setSize(int w, int h) {
		// Font metrics come from this component's graphics, or else from the parent's font, which
		// is there before the parent is shown; with no parent, fm stays null and the next line fails.
		if (fm == null) {
			Graphics graph = getGraphics();
			if (graph!= null)
				fm = graph.getFontMetrics();
			if (fm == null) {
				Component c = getParent();
				if (c!= null)
					fm = c.getFontMetrics(c.getFont());
			}
		}
		ascent = fm.getAscent();
		font_height = fm.getHeight();
		
		// If the images are taller than the font's ascent, scale them down to it.
		if (image_height > ascent) {
			images.setOpenImage(images.getOpenImage().getScaledInstance(ascent,ascent,Image.SCALE_AREA_AVERAGING));
			images.setClosedImage(images.getClosedImage().getScaledInstance(ascent,ascent,Image.SCALE_AREA_AVERAGING));
			images.setDocumentImage(images.getDocumentImage().getScaledInstance(ascent,ascent,Image.SCALE_AREA_AVERAGING));
			images.setPDFImage(images.getPDFImage().getScaledInstance(ascent,ascent,Image.SCALE_AREA_AVERAGING));
			image = images.getClosedImage();
			// The scaled images are not drawn yet, so their size is the one asked for.
			image_width = ascent;
			image_height = ascent;
		}
		// With wrapping, the requested width is taken as it is and the text is split to fit;
		// without it, the width grows to fit the text on one line.
		if (word_wrap) {
			width = w;
			parseStrings();
		} else {
			strings = new Vector();
			strings.addElement(text);
			width = Math.max(fm.stringWidth(text) + (image_width * level),w);
		}
		// Height is never smaller than the wrapped lines need, whatever h is requested.
		height = Math.max(font_height * strings.size(),h);
	}

	/**
	*Sets the NavigationNode's Size (Dimension version).
	*@param d the requested Dimension for the NavigationNode.
	*/
	public void setSize(Dimension d) {
		setSize(d.width, d.height);
	}

	/**
	*Set this NavigationNode's text to a new value.
	*@param what_to_say the String I should display.
	*/
	public void setText(String what_to_say) {
		text = what_to_say.trim();
		if (fm != null) {
			setSize(width, height);
		}
	}

	/**
	*Sets the NavigationNode's accompagning URL.
	*@param u the URL for this NavigationNode to hold.
	*/
	public void setURL(URL u) {
		url = u;
		// A ".pdf" ending, in any case, takes priority over the Redbook host check; u must not be
		// null.
		if (u.toString().toLowerCase().endsWith(".pdf")) {
			is_pdf = true;
			is_redbook = false;
		} else if (u.getHost().equalsIgnoreCase("www.redbooks.ibm.com")) {
			is_pdf = false;
			is_redbook = true;
		} else {
			is_pdf = false;
			is_redbook = false;
		}
	}

	/**
	*Set a NavigationNode as "visited".
	*@param yes_no Boolean stating if this NavigationNode displays as visited.
	*/
	public void setVisited(boolean yes_no) {
		visited = yes_no;
	}

	/**
	*Set a NavigationNode's word wrapping value.
	*@param use_word_wrapping if the NavigationNode should consider word wrapping.
	 */
	public void setWordWrap(boolean use_word_wrapping) {
		// Size is only recomputed when the setting changes, but the value is always pushed down to
		// every child.
		if (use_word_wrapping != word_wrap) {
			word_wrap = use_word_wrapping;
			if (getParent() != null)
				setSize(getParent().getSize());
		}
		if (children != null) {
			for (int i=0;i<children.size();i++)
				((NavigationNode)children.elementAt(i)).setWordWrap(use_word_wrapping);
		}
	}

	/**
	*@return String for this object, showing its url, text and identifier.
	*/
	public String toString() {
		StringBuffer string = new StringBuffer();
		string.append("NavigationNode:");
		if (url != null)
			string.append("[url=").append(url.toString()).append("]");
		string.append("[text=").append(text).append("]");
		if (identifier != null)
			string.append("[identifier=").append(identifier).append("]");
		return string.toString();
	}

}
