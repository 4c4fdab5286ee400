package com.ibm.eserver.ic.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.URL;

import org.junit.Before;
import org.junit.Test;

/** The rules of TextNavigationLoader's findNode on the example icusernav.txt. */
public class TextNavigationLoaderTest {

    private static final String BASE = InBrowser.CODE_BASE;
    private TextNavigationLoader loader;

    @Before
    public void load() {
        loader = new TextNavigationLoader(BASE, BASE + "info/icusernav.txt");
        loader.loadNavigation();
    }

    private int find(String page) throws Exception {
        return loader.findNode(new URL(BASE + page)).getIdentifier().intValue();
    }

    @Test
    public void aPageInSeveralPlacesGivesTheNodeNearestTheSelection() throws Exception {
        // info/backup.htm is node 4 under Getting started > Installing and node 7 under Systems management
        loader.findNode(new Integer(10));
        assertEquals(4, find("info/backup.htm"));
        loader.findNode(new Integer(6));
        assertEquals(7, find("info/backup.htm"));
        loader.findNode(new Integer(8));
        assertEquals(7, find("info/backup.htm"));
    }

    @Test
    public void aFragmentFallsBackToThePageWithoutIt() throws Exception {
        assertEquals(8, find("info/tape.htm#sec2"));
        assertNull(loader.findNode(new URL(BASE + "info/nosuch.htm#sec2")));
        assertEquals("Saving to tape", loader.getSelectedNode().getText());
    }
}
