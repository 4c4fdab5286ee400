package com.ibm.eserver.ic.navigation;

import java.util.Vector;

import netscape.javascript.JSObject;

/**
 * A class to display a navigation tree in HTML format.
 */
public class HTMLDisplay implements NavigationDisplay {

    private NavigationLoader nav_loader;
    private JSObject top;
    private IcClient parent;
    private boolean show_visited = true;
    private String open_image;
    private String closed_image;
    private String pdf_image;
    private String redbook_image;
    private String doc_image;


    /** Create a new HTML display for the given client. */
    HTMLDisplay(IcClient client) {

        parent = client;

	open_image = parent.getParameter("OPEN_IMG");
	if (open_image == null)
	    open_image = "info/images/twistplus.gif";

	closed_image = parent.getParameter("CLOSED_IMG");
	if (closed_image == null)
	    closed_image = "info/images/twistminus.gif";

	pdf_image = parent.getParameter("PDF_IMG");
	if (pdf_image == null)
	    pdf_image = "info/images/pdf.gif";

	doc_image = parent.getParameter("DOC_IMG");
	if (doc_image == null)
	    doc_image = "info/images/tocdoc.gif";

	redbook_image = parent.getParameter("REDBOOK_IMG");
	if (redbook_image == null)
	    redbook_image = "info/images/redb.gif";
    }

    /** Set the navigation loader which is to be controlling this display */
    public void setNavigationLoader(NavigationLoader loader) {
        nav_loader = loader;
        // Attaching a loader immediately renders and notifies the browser.
        updateDisplay(true);
    }

    /** Set state of display formatting of visited nodes */
    public void setShowVisited(boolean set_visited) {
        show_visited = set_visited;
    }

    /** Update the frame to show what is in the navigation tree */
    public void updateDisplay(boolean notifyBrowser) {

        // Without a loader, nothing is rendered.
        if (nav_loader != null) {
            StringBuffer nav_display = new StringBuffer();

            // get the nodes which are being displayed
            Vector visible_nodes = nav_loader.getVisibleNodes();
            NavigationNode selected_node = nav_loader.getSelectedNode();

            System.out.println("selected: " + selected_node);
            // process each item in the tree
            for (int i=0; i < visible_nodes.size(); i++) {

                NavigationNode current_node = (NavigationNode)visible_nodes.elementAt(i);

                // handle selected item
                nav_display.append("<DIV class=\"head" + (current_node.getLevel() - 1) + "\">");

                // The selected state takes precedence over the visited state; visited styling
                // applies only when show_visited is set.
                if (current_node.equals(selected_node))
                    nav_display.append("<a class=selected href=\"#" + current_node.getIdentifier() + "\" onclick=\"top.navFrame.appletFrame.document.IcClient.openURLByID('");
                // handle visited item
                else if (current_node.getVisited() && show_visited)
                    nav_display.append("<a class=visited href=\"#" + current_node.getIdentifier() + "\" onclick=\"top.navFrame.appletFrame.document.IcClient.openURLByID('");
                // handle non-visited item
                else
                    nav_display.append("<a href=\"#" + current_node.getIdentifier() + "\" onclick=\"top.navFrame.appletFrame.document.IcClient.openURLByID('");

                // Node text and outline strings are appended as they are, without HTML escaping.
                nav_display.append(current_node.getIdentifier() + "', 'true');\" >");

                // create the image to display
                nav_display.append("<img border=0 src=\"../");
                // Nodes with children show the open/closed twist image. Leaves choose PDF, then
                // redbook, then the generic document image. The image paths are relative to the
                // parent of the frame's document.
                if (current_node.getHasChildren() && current_node.isOpen())
                    nav_display.append(open_image);
                else if (current_node.getHasChildren() && !current_node.isOpen())
                    nav_display.append(closed_image);
                else if (current_node.isPDF())
                    nav_display.append(pdf_image);
                else if (current_node.isRedbook())
                    nav_display.append(redbook_image);
                else
                    nav_display.append(doc_image);

                nav_display.append("\" alt=\"" + current_node.getOutlineString() + "\">");

                // add the node to the display frame
                nav_display.append(current_node.getText() + "</a></DIV>\n");
            }

            // update the display in the frame
            String[] targets = { "top", "navFrame", "htmlFrame" };
            // Replaces the innerHTML of element "navinfo" in top.navFrame.htmlFrame.
            updateHTMLFrame(targets, "navinfo", nav_display.toString());

            System.out.println("updating HTML navigation.");
            if (notifyBrowser) {
                // notify the top js frame that update is complete
                try {
                    JSObject window = JSObject.getWindow(parent);
                    Object arguments[] = {};
                    JSObject top = (JSObject)window.getMember("top");
                    // Calls the page's top-level appletUpdated(); a failure is logged and does not
                    // stop the display.
                    top.call("appletUpdated", arguments);
                }
                catch (Exception exp1) {
                    System.out.println("'appletUpdated()' call failed: " + exp1);
                }
            }
        }
    }

    /**
     * Walks each name in targets as a member of the previous window object, then sets innerHTML on
     * the element with the given id. Any missing frame or element is caught and only printed.
     */
    private void updateHTMLFrame(String targets[], String elemID, String htmlText) {
		try {
                    // get to the top window
		    JSObject jso = JSObject.getWindow(parent);
		    JSObject element = null;
		    JSObject document = null;

                    // move to the target specified (e.g., top.content_frame.nav_frame)
                    for (int i = 0; i < targets.length; i++) {
                        System.out.println("getting: " + targets[i]);
                        jso = (JSObject)jso.getMember(targets[i]);
                    }

                    // move to the document within the frame
		    document = (JSObject)jso.getMember("document");

                    // for the elemID we now get the element and then set it's inner HTML
                    Object elem_id[] = new Object[1];
                    elem_id[0] = elemID;
		    element = (JSObject)document.call("getElementById", elem_id);
		    element.setMember("innerHTML", htmlText);
		} catch (Exception exp1) {
		    System.out.println(exp1);
		}
    } // updateHTMLFrame

}
