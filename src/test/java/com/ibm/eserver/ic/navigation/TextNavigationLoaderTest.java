/*
 * Loads icusernav.txt from the example site into a TextNavigationLoader before each test, and
 * checks how findNode picks nodes and how loading places lines. findNode by identifier sets the
 * selection, and a later findNode by URL measures its distance from that selection.
 */
package com.ibm.eserver.ic.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The rules of TextNavigationLoader's loading and findNode, mostly on the example icusernav.txt. */
public class TextNavigationLoaderTest {

    private static final String BASE = InBrowser.CODE_BASE;
    private TextNavigationLoader loader;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void load() {
        loader = new TextNavigationLoader(BASE, BASE + "info/icusernav.txt");
        loader.loadNavigation();
    }

    /**
     * Returns the found node's identifier; if the page has no node, findNode gives null and this
     * throws.
     */
    private int find(String page) throws Exception {
        return loader.findNode(new URL(BASE + page)).getIdentifier().intValue();
    }

    @Test
    public void aPageInSeveralPlacesGivesTheNodeNearestTheSelection() throws Exception {
        // info/backup.htm is node 4 under Getting started > Installing and node 7 under Systems management
        loader.findNode(new Integer(10));
        // From Support on the web (10), the copy under Installing, 4, is chosen; from Systems
        // management (6) or Saving to tape (8), both in the other branch, 7 is chosen.
        assertEquals(4, find("info/backup.htm"));
        loader.findNode(new Integer(6));
        assertEquals(7, find("info/backup.htm"));
        loader.findNode(new Integer(8));
        assertEquals(7, find("info/backup.htm"));
    }

    @Test
    public void aFragmentFallsBackToThePageWithoutIt() throws Exception {
        // tape.htm#sec2 has no node of its own, so the page without the fragment gives node 8. A
        // missing page with a fragment gives null, and the selection stays on Saving to tape.
        assertEquals(8, find("info/tape.htm#sec2"));
        assertNull(loader.findNode(new URL(BASE + "info/nosuch.htm#sec2")));
        assertEquals("Saving to tape", loader.getSelectedNode().getText());
    }

    @Test
    public void aRelativeFileNameGivesTheNodesTheirURLs() throws Exception {
        // The relative file name is resolved against the base before loading.
        loader = new TextNavigationLoader(BASE, "info/icusernav.txt");
        loader.loadNavigation();
        assertEquals(8, find("info/tape.htm"));
    }

    @Test(timeout = 10000)
    public void aLevelWithNoParentOneLevelUpGoesOnTheTopLevel() throws Exception {
        File nav = folder.newFile("nav.txt");
        // Each line holds a level, text and page separated by '<'. "Deep" at level 3 has no parent
        // one level up and "Zero" has level 0, yet all four end up visible; the timeout fails the
        // test if loading does not finish.
        Files.write(nav.toPath(), "1<Top<a.htm\n3<Deep<b.htm\n0<Zero<z.htm\n1<Next<c.htm\n".getBytes());
        loader = new TextNavigationLoader(folder.getRoot().toURI().toString(), "nav.txt");
        loader.loadNavigation();
        assertEquals(4, loader.getVisibleNodes().size());
    }
}
