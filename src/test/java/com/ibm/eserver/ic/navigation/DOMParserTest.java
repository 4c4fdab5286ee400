/*
 * Checks DOMParser on the example site's XML navigation files. parse() builds the root a loader
 * would hand the parser: child file set, marked as having children, open, and with a fresh
 * IdentifierFactory. parseFile fills the root's children, and getRootNode returns the tree for
 * inspection.
 */
package com.ibm.eserver.ic.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.net.URL;
import java.util.Vector;

import org.junit.Test;

/** DOMParser on the example site's XML navigation files. */
public class DOMParserTest {

    private static final String BASE = InBrowser.CODE_BASE;

    private NavigationNode parse(String file) throws Exception {
        NavigationNode root = new NavigationNode();
        root.setChildFile(new URL(BASE + file));
        root.setHasChildren(true);
        root.open();
        DOMParser parser = new DOMParser(root, BASE);
        parser.setIdentifierFactory(new IdentifierFactory());
        parser.parseFile();
        return parser.getRootNode();
    }

    private static NavigationNode child(NavigationNode node, int index) {
        return (NavigationNode) node.getChildren().elementAt(index);
    }

    @Test
    public void packagesArticlesAndTocFilesMakeTheTree() throws Exception {
        NavigationNode root = parse("icmain.xml");
        // icmain.xml gives three top-level entries.
        assertEquals(3, root.getChildren().size());

        NavigationNode started = child(root, 0);
        assertEquals("Getting started", started.getText());
        assertEquals(BASE + "rzahg/rzahgstart.htm", started.getURL().toString());
        // the display="no" article is dropped
        assertEquals(1, started.getChildren().size());
        assertEquals(BASE + "rzahg/rzahgplan.htm", child(started, 0).getURL().toString());

        NavigationNode networking = child(root, 1);
        // A package whose children come from another XML file keeps that file, resolved against
        // BASE, as its child file, and the children read from it are already in the tree.
        assertEquals(BASE + "rzai/rzaitoc.xml", networking.getChildFile().toString());
        assertEquals("TCP/IP", child(networking, 0).getText());
        assertEquals("Ethernet", child(child(networking, 0), 0).getText());
        assertEquals(BASE + "rzai/rzaidns.htm", child(networking, 1).getURL().toString());

        // An absolute URL is kept as written and is not resolved against BASE.
        assertEquals("http://www.example.org/support.htm", child(root, 2).getURL().toString());
    }

    @Test
    public void aFileThatDoesNotParseLeavesTheRootAClosedLeaf() throws Exception {
        // A text file does not parse as XML, so the root is left with no children, closed and not
        // marked as having children.
        NavigationNode root = parse("info/icusernav.txt");
        assertFalse(root.getHasChildren());
        assertFalse(root.isOpen());
        assertEquals(0, root.getChildren().size());
    }
}
