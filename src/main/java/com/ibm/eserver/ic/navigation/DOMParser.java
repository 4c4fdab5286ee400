package com.ibm.eserver.ic.navigation;

import java.io.InputStream;
import java.net.URL;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * A class to parse an IC navigation file.
 */
public class DOMParser implements ErrorHandler {

    private NavigationNode root_node;
    private NavigationImages images;
    private IdentifierFactory id_factory;
    private String directory_base;
    private boolean combine_first_node;

    /**
     * Defaults to merging the first child into its parent; reaching an "icview" element turns this
     * off for the rest of the parse. A trailing slash is appended to the base so relative paths
     * can be joined to it by plain concatenation.
     */
    public DOMParser(NavigationNode root, String directory_base) {
        root_node = root;
        combine_first_node = true;
        if (!directory_base.endsWith("/"))
            directory_base = directory_base + "/";
        this.directory_base = directory_base;
    }


    /** Check a string to see if a URI can be made from it */
    private URL createURL(String string_base, NavigationNode node, String string_url) {

        // strip off any leading slash in to the URL
        if (string_url.startsWith("/"))
            string_url = string_url.substring(1);

        // check for the case where the string if a valid URL already...
        URI uri = null;
        URL url = null;

        // First try the string as an absolute URI; a relative path like "docs/a.htm" has no
        // scheme, so new URL fails and control falls to the fallback below.
        try {
            uri = new URI(string_url);
            url = new URL(uri.toString());
        }
        catch (Exception uri_exp2) {
            try {
                // drop the leading directories and make the path relative to the parent of the base
                if (string_url.startsWith("../../../../")) {
                    // Drops four "../" segments and the two directory names after them, then goes
                    // up one level from the base. For example "../../../../x/y/z.htm" becomes
                    // "../z.htm" joined to string_base.
                    string_url = string_url.substring(string_url.indexOf("/", 12) + 1);
                    string_url = string_url.substring(string_url.indexOf("/") + 1);
                    string_url = "../" + string_url;
                    uri = new URI(string_base + string_url);
                }
                // try adding the package
                else {
                    // Relative paths are resolved under the package directory when the node has a
                    // package name, so "a.htm" in package "p" becomes base + "p/a.htm".
                    if (node.getPackageName() != null)
                        uri = new URI(string_base + node.getPackageName() + "/" + string_url);
                    else
                        uri = new URI(string_base + string_url);
                }
                url = new URL(uri.toString());
            }
            catch (Exception uri_exp3) {
                 // Failure is only logged; callers receive null and must check for it before
                 // setting a URL.
                 System.out.println("createURL failed: " + uri_exp3);
            }
        }

        return url;
    }


    /** Check to see if a node should be inserted into another node */
    private NavigationNode checkCombineNodes(NavigationNode node) {

        // The first child's children replace this node's children, and the first child itself is
        // dropped; its URL wins only when it has one. The merge happens when the titles match
        // ignoring case, or once per parser while combine_first_node is still set.
        Vector children = node.getChildren();

        if (!children.isEmpty()) {
            NavigationNode first_node = (NavigationNode)children.firstElement();

            if (first_node.getText().equalsIgnoreCase(node.getText()) || combine_first_node) {

                // inject the first node so it is combined with the current node
                combine_first_node = false;
                node.setChildren(first_node.getChildren());
                if (first_node.getURL() != null)
                    node.setURL(first_node.getURL());

		// add the rest of the children of this node to the node
		for (int i = 1; i < children.size(); i++)
		    node.addToChildren((NavigationNode)children.elementAt(i));
            }
        }

        // step through the children of this node and check them too
        Vector node_children = node.getChildren();
        // The children are read again after the merge so the recursion walks the new list,
        // including grandchildren that were lifted up.
        for (int i = 0; i < node_children.size(); i++)
            checkCombineNodes((NavigationNode)node_children.elementAt(i));

        return node;
    }


    /**
     * Handle a warning when parsing.
     */
    public void warning(SAXParseException exception) throws SAXParseException {
    }

    /**
     * Handle an error when parsing.
     */
    public void error(SAXParseException exception) throws SAXParseException {
        // Errors and fatal errors are rethrown, which aborts builder.parse; warnings are ignored.
        throw exception;
    }

    /**
     * Handle a fatal error when parsing.
     */
    public void fatalError(SAXParseException exception) throws SAXException {
        throw exception;
    }

    /** Process a DOM node and its children into the navigation tree. */
    public NavigationNode organizeNode(org.w3c.dom.Node node, NavigationNode current_node) {

 	// Element names are compared ignoring case. Unknown elements fall through every branch and are
 	// skipped together with their whole subtree.
 	String node_name = node.getNodeName();
        CharacterData text = null;
        boolean hide_node = false;

	if (node_name.equalsIgnoreCase("icview") || node_name.equalsIgnoreCase("#document")) {

            if (node_name.equalsIgnoreCase("icview")) {
                // A document with an "icview" root never merges its first node in
                // checkCombineNodes.
                combine_first_node = false;
            }

	    NodeList children = node.getChildNodes();
	    int length = children.getLength();

	    for (int i=0; i<length; i++) {
	        org.w3c.dom.Node child = children.item(i);
		if (child.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE)
		    current_node = organizeNode(child, current_node);
	    }
	}

	else if (node_name.equalsIgnoreCase("package") || node_name.equalsIgnoreCase("article")) {

	    Element element = (Element)node;
            // A "package" or "article" element becomes a new child node. The package name, images
            // and identifier are inherited before the element's own attributes, so an "objlist"
            // value overrides the inherited package name.
            NavigationNode node_navigation = new NavigationNode();

	    // check and insert the package name
	    if (current_node.getPackageName() != null)
		node_navigation.setPackageName(current_node.getPackageName());

            // add images to node
            if (images != null)
                node_navigation.setNavigationImages(images);

            // set the node identifier
            if (id_factory != null) {
                node_navigation.setIdentifier(id_factory.createIdentifier());
            }

	    // handle the package attributes
	    if (node_name.equalsIgnoreCase("package")) {

		String node_value = element.getAttribute("objlist");
		if (node_value != null && !node_value.equals("")) {

		    // parse the package name and set it
		    int index = node_value.lastIndexOf("/");
		    // Keeps only the text after the last slash, e.g. "a/b/pkg" gives "pkg"; with no slash
		    // the index is -1 and the whole string is kept.
		    node_value = node_value.substring(index+1);
		    node_navigation.setPackageName(node_value);
		}

		node_value = element.getAttribute("descfile");

		if (node_value != null && !node_value.equals("")) {
                    // The package name has already been set at this point, so createURL can
                    // resolve the description file under that package.
                    URL url = createURL(directory_base, node_navigation, node_value.trim());

                    if (url != null)
                        node_navigation.setURL(url);
                }

		// set the node attributes
		node_value = element.getAttribute("idxid");
		if (node_value != null)
		    node_navigation.setAttribute("idxid", node_value);

		node_navigation.setAttribute("packagetype", element.getAttribute("packagetype"));

		node_value = element.getAttribute("infolevel");
		if (node_value != null)
		    node_navigation.setAttribute("infolevel", node_value);

		// An article inherits "installed" from its enclosing package node.
		node_value = element.getAttribute("installed");
		if (node_value != null)
		    node_navigation.setAttribute("installed", node_value);
                else
                    node_navigation.setAttribute("installed", "yes");

		// check to see if this link should be displayed
		node_value = element.getAttribute("display");
		if (node_value != null) {
		    node_navigation.setAttribute("display", node_value);

		    if (node_value.equalsIgnoreCase("no") || node_value.equalsIgnoreCase("nodisplay"))
			hide_node = true;
		}
	    }

	    // create the attributes
	    else if (node_name.equalsIgnoreCase("article")) {

		// check to see if the package is installed
		String node_value = (String)current_node.getAttribute("installed");
		if (node_value != null)
		    node_navigation.setAttribute("installed", node_value);
                else
                    node_navigation.setAttribute("installed", "yes");

		node_value = element.getAttribute("filename");
		if (node_value != null && node_value.length() != 0) {
                    URL url = createURL(directory_base, node_navigation, node_value.trim());

                    if (url != null)
                        node_navigation.setURL(url);
                }

		// check for a valid search attribute
		node_value = element.getAttribute("search");
		if (node_value != null)
		    node_navigation.setAttribute("search", node_value);

		// check for a valid print attribute
		node_value = element.getAttribute("print");
		if (node_value != null)
		    node_navigation.setAttribute("print", node_value);

		// set the node attributes
		node_value = element.getAttribute("display");
		if (node_value != null) {
		    node_navigation.setAttribute("display", node_value);

		    if (node_value.equalsIgnoreCase("no") || node_value.equalsIgnoreCase("nodisplay"))
			hide_node = true;
		}
	    }

            // process the children
	    NodeList children = node.getChildNodes();
	    int length = children.getLength();

	    for (int i=0; i<length; i++) {
	        org.w3c.dom.Node child = children.item(i);

		// Children are folded into the new node rather than into current_node, so nested packages
		// and articles become its descendants.
		if (child.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE)
		    node_navigation = organizeNode(child, node_navigation);
	    }

            // add the child to the current node
            if (!hide_node) {
                // A hidden node is still fully built, but it is never attached, so its whole
                // subtree is dropped.
                current_node.addToChildren(node_navigation);
            }
	}

	else if (node_name.equalsIgnoreCase("tocinfo")) {

	    Element element = (Element)node;

	    // get the name of the child TOC file
	    String node_value = element.getAttribute("tocfile");
	    if (node_value != null) {

                // A tocfile containing "notoc.xml" leaves hasChildren untouched.
                if (node_value.indexOf("notoc.xml") == -1) {

                    URL url = createURL(directory_base, current_node, node_value);

                    if (url != null) {

                        // The child file is loaded right away by a nested parser that shares the
                        // same base, images and identifier factory. Its root is the current node,
                        // so the child file's entries are attached beneath it. A child file that
                        // refers back to an ancestor would recurse without end.
                        current_node.setChildFile(url);
                        current_node.setHasChildren(true);

                        // parse the child file
                        DOMParser parser = new DOMParser(current_node, directory_base);

                        // add images to node
                        if (images != null)
                            parser.setNavigationImages(images);

                        if (id_factory != null)
                            parser.setIdentifierFactory(id_factory);

                        parser.parseFile();
                        // The nested parser may replace its root, so current_node is taken from
                        // it.
                        current_node = parser.getRootNode();
                    }
                    else
                        current_node.setHasChildren(false);
                }
            }

            // set the format of the new child
            node_value = element.getAttribute("tocformat");
            if (node_value != null)
                current_node.setAttribute("tocformat", node_value);
	}

	else if (node_name.equalsIgnoreCase("content")) {

	    Element element = (Element)node;

 	    // get the language of the content
 	    String node_value = element.getAttribute("language");
	    if (node_value != null)
		current_node.setAttribute("language", node_value);

	    // parse the children of this node
	    NodeList children = node.getChildNodes();
	    int length = children.getLength();

	    for (int i=0; i<length; i++) {
	        org.w3c.dom.Node child = children.item(i);
		if (child.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE)
		    current_node = organizeNode(child, current_node);
	    }
	}

	else if (node_name.equalsIgnoreCase("meta")) {

	    Element element = (Element)node;

 	    // get the file type
 	    String node_value = element.getAttribute("type");
	    if (node_value != null)
		current_node.setAttribute("type", node_value);

	    // get the tasks
	    node_value = element.getAttribute("task");
	    if (node_value != null)
		current_node.setAttribute("task", node_value);

	    // get the format type
	    node_value = element.getAttribute("format");
	    if (node_value != null)
		current_node.setAttribute("format", node_value);

	    // get the audience types
	    node_value = element.getAttribute("audience");
	    if (node_value != null)
		current_node.setAttribute("audience", node_value);

	    // get the platform type
	    node_value = element.getAttribute("platform");
	    if (node_value != null)
		current_node.setAttribute("platform", node_value);

	    // get the valid OS types
	    node_value = element.getAttribute("os");
	    if (node_value != null)
		current_node.setAttribute("os", node_value);

	    // get the release the information originated from
	    node_value = element.getAttribute("vrmoriginated");
	    if (node_value != null)
		current_node.setAttribute("vrmoriginated", node_value);

	    // get the release the information was last changed in
	    node_value = element.getAttribute("vrmlastchanged");
	    if (node_value != null)
		current_node.setAttribute("vrmlastchanged", node_value);

            // parse the children of this node
            NodeList children = node.getChildNodes();
            int length = children.getLength();

            for (int i=0; i<length; i++) {
                org.w3c.dom.Node child = children.item(i);
                if (child.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE)
                    current_node = organizeNode(child, current_node);
            }
	}

	else if (node_name.equalsIgnoreCase("product")) {

	    Element element = (Element)node;

	    // check for productlist
	    String node_value = element.getAttribute("productlist");
	    // With no productlist attribute, the first text child becomes the product value, or "" if
	    // there is none.
	    if (node_value == null) {

	        String product = "";
	        NodeList children = node.getChildNodes();
	        int length = children.getLength();

		// parse the product number from the text of the node
		for (int i=0; i<length; i++) {
		    org.w3c.dom.Node child = children.item(i);
		    if (child.getNodeType() == org.w3c.dom.Node.TEXT_NODE) {
			text = (Text)child;
			// Any non-null text is taken, including whitespace-only text.
			if (text.getData() != null && !text.equals("")) {
			    product = text.getData();
			    break;
			}
		    }
		}

		current_node.setAttribute("product", product);
	    }

	    // set the productlist string
	    else {
		current_node.setAttribute("productlist", node_value);
	    }
	}

	else if (node_name.equalsIgnoreCase("search")) {

	    // parse the children of this node
	    NodeList children = node.getChildNodes();
	    int length = children.getLength();

	    for (int i=0; i<length; i++) {
	        org.w3c.dom.Node child = children.item(i);
		if (child.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE)
		    current_node = organizeNode(child, current_node);
	    }
	}

	else if (node_name.equalsIgnoreCase("searchindexgroup")) {

	    // parse the children of this node
	    NodeList children = node.getChildNodes();
	    int length = children.getLength();

	    for (int i=0; i<length; i++) {
	        org.w3c.dom.Node child = children.item(i);
		if (child.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE)
		    current_node = organizeNode(child, current_node);
	    }
	}

	else if (node_name.equalsIgnoreCase("searchindex")) {

	    Element element = (Element)node;

	    // get the search index path
	    String node_value = element.getAttribute("path");
	    if (node_value != null)
		current_node.setAttribute("path", node_value);

	    // get the reference ID for this index
	    node_value = element.getAttribute("refidxid");
	    if (node_value != null)
		current_node.setAttribute("refidxid", node_value);

	    // parse the children of this node
	    NodeList children = node.getChildNodes();
	    int length = children.getLength();

	    for (int i=0; i<length; i++) {
	        org.w3c.dom.Node child = children.item(i);
		if (child.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE)
		    current_node = organizeNode(child, current_node);
	    }
	}

	else if (node_name.equalsIgnoreCase("indexname")) {

	    Element element = (Element)node;

	    // parse the index name from the attribute
	    String nameofindex = element.getAttribute("nameofindex");
	    if (nameofindex != null)
                current_node.setAttribute("nameofindex", nameofindex);
	}

	else if (node_name.equalsIgnoreCase("filename")) {

	    NodeList children = node.getChildNodes();
	    int length = children.getLength();

	    // parse the web path to use
	    for (int i=0; i<length; i++) {
	        org.w3c.dom.Node child = children.item(i);
		if (child.getNodeType() == org.w3c.dom.Node.TEXT_NODE) {

		    String web_path = ((Text)child).getData();

		    if (web_path != null && !web_path.equals("")) {
                        // Every non-empty text child is resolved, and the last one that yields a
                        // URL wins.
                        URL url = createURL(directory_base, current_node, web_path);

                        if (url != null)
                            current_node.setURL(url);
                    }
		}
	    }
	}

	else if (node_name.equalsIgnoreCase("title")) {

	    NodeList children = node.getChildNodes();
	    String node_title = "";
	    int length = children.getLength();

	    // parse the title from the text of the node
	    for (int i=0; i<length; i++) {
	        org.w3c.dom.Node child = children.item(i);
		if (child.getNodeType() == org.w3c.dom.Node.TEXT_NODE) {
		    text = (Text)child;
		    if (text.getData() != null && !text.equals("")) {
			node_title = text.getData();
			break;
		    }
		}
	    }

	    // The title is always overwritten, with "" when there is no text. A "shorttitle" replaces
	    // it only when it is non-empty, so the result depends on the order of the two elements.
	    current_node.setText(node_title);
	}

	else if (node_name.equalsIgnoreCase("shorttitle")) {

	    NodeList children = node.getChildNodes();
	    String node_title = "";
	    int length = children.getLength();

	    // parse the short title from the text of the node
	    for (int i=0; i<length; i++) {
	        org.w3c.dom.Node child = children.item(i);
		if (child.getNodeType() == org.w3c.dom.Node.TEXT_NODE) {
		    text = (Text)child;
		    if (text.getData() != null && !text.equals("")) {
			node_title = text.getData();
			break;
		    }
		}
	    }

	    // use the short title in place of the title
	    if (node_title != null && !node_title.equals(""))
		current_node.setText(node_title);
	}

        // return the recreated node
        return current_node;
    }

    /** Get the root node of this file */
    public NavigationNode getRootNode() {
        return root_node;
    }

    private URL checkURL(String urlString) {
        URL url = null;

        if (urlString != null && !urlString.equals("")) {
            try {
                url = new URL(urlString);
                // Opening and closing the stream confirms the file can be reached; any failure
                // returns null, and parseFile then does nothing.
                InputStream in = url.openStream();
                in.close();
            }
            catch (Exception url_exp1) {
                System.out.println("parseFile failed: " + url_exp1);
                url = null;
             }
        }

        return url;
    }

    /** Parse the navigation file assigned to root_node */
    public void parseFile() {

        // The root is marked expanded before parsing, even when the parse later fails.
        root_node.setExpanded(true);

        try {
            URL url = checkURL(root_node.getChildFile().toString());

            if (url != null) {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

                // keep the parser from resolving external entities
                try {
                    // These features are turned off when the parser supports them; if it does not,
                    // the parse goes ahead with the parser's defaults.
                    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                }
                catch (Exception feature_exp) {
                    // the parser does not support these features
                }

                DocumentBuilder builder = factory.newDocumentBuilder();
                // Makes validation errors abort the parse through the handler methods above.
                builder.setErrorHandler(this);

                org.w3c.dom.Node node = builder.parse(url.toString());

                // Organize runs before combine, so merges see the complete tree, including the
                // nodes from nested child files.
                root_node = organizeNode(node, root_node);
                root_node = checkCombineNodes(root_node);
            }
        }
        catch (Exception dom_exp1) {
            System.out.println("parseFile failed: " + root_node.getChildFile().toString() + ": " + dom_exp1);
            // On any failure the root is shown as a leaf and closed.
            root_node.setHasChildren(false);
            root_node.close();
        }
    }

    /** Print a node and recurse into its children. */
    public void printNode(NavigationNode current_node) {

        System.out.println(current_node.toString());
        Vector child_nodes = current_node.getChildren();
        int length = child_nodes.size();

        for (int i=0; i<length; i++)
            printNode((NavigationNode)child_nodes.elementAt(i));
    }

    public void setIdentifierFactory(IdentifierFactory factory) {
        id_factory = factory;
    }

    /** Set the navigation images for the nodes in the tree */
    public void setNavigationImages(NavigationImages images) {

        this.images = images;
    }
}
