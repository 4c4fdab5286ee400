/*
 * Exercises IcClient's public calls as the page's scripts make them, on the example site's
 * icusernav.txt tree. Its identifiers, as the tests use them, are: Getting started 1, Installing
 * 2, Systems management 6, Backup and recovery 7, Saving to tape 8, Old backup procedures 9 and
 * Support on the web 10. Results are read from the loader's selected and visible nodes, from the
 * applet panel's child count and from what the applet printed for the page.
 */
package com.ibm.eserver.ic.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Container;

import org.junit.Test;

/** IcClient's jobs in the stand-in browser: TEXT navigation, APPLET display unless said. */
public class IcClientTest extends InBrowser {

    private Container panel() {
        return (Container) ((AppletDisplay) client.getNavigationDisplay()).getComponent(0);
    }

    /**
     * Each breadcrumb is a link whose onclick calls openBreadcrumb with the node's identifier,
     * followed by a non-breaking space; crumbs are joined by ">&nbsp;".
     */
    private static String crumb(int id, String text) {
        return "<a href=\"#\" onclick=\"openBreadcrumb('" + id + "');\">" + text + "</a>&nbsp;";
    }

    @Test
    public void startShowsTheTopLevelWithTheFirstNodeSelected() throws Exception {
        open();
        assertEquals("Getting started, Systems management, Support on the web", visible());
        assertEquals("Getting started", selected());
        assertEquals(3, panel().getComponentCount());
        assertEquals(client.getSelectColor(), panel().getComponent(0).getForeground());
        assertTrue(printed().contains("top.appletInitialized()"));
    }

    @Test
    public void openURLSelectsThePageOpensItsParentsAndReturnsTheRedirect() throws Exception {
        open();
        // null means the page has no redirect. Selecting Saving to tape opens Systems management
        // and Backup and recovery, so their children become visible.
        assertNull(client.openURL(CODE_BASE + "info/tape.htm"));
        assertEquals("Saving to tape", selected());
        assertEquals("Getting started, Systems management, Backup and recovery, Saving to tape, "
                     + "Old backup procedures, Support on the web", visible());
        // The relative name is resolved against the code base. Old backup procedures becomes the
        // selected node, while openURL returns the page that old.htm is redirected to.
        assertEquals(CODE_BASE + "info/tape.htm", client.openURL("info/old.htm"));
        assertEquals("Old backup procedures", selected());
        // normalized before the books.properties lookup
        assertEquals(CODE_BASE + "info/tape.htm", client.openURL(CODE_BASE + "info/../info/old.htm"));
        // The upper-case name maps to the same redirect, so the lookup does not depend on case.
        assertEquals(CODE_BASE + "info/tape.htm", client.openURL("info/OLD.htm"));
    }

    @Test
    public void openURLByIDSelectsTogglesAndShowsThePageInItsFrame() throws Exception {
        open();
        printed();
        // The second argument "true" toggles the node, so Installing ends up open; with "false",
        // node 6 stays closed.
        client.openURLByID("2", "true");
        assertEquals("Installing", selected());
        assertTrue(client.getNavigationLoader().getSelectedNode().isOpen());
        assertTrue(printed().contains("showDocument text " + CODE_BASE + "info/install.htm"));
        client.openURLByID("6", "false");
        assertFalse(client.getNavigationLoader().getSelectedNode().isOpen());
        client.openURLByID("5", "false");
        // A PDF and the page outside the code base are sent to the pdf_window target; ordinary
        // pages go to text.
        assertTrue(printed().contains("showDocument pdf_window " + CODE_BASE + "info/relnotes.pdf"));
        client.openURLByID("10", "false");
        assertTrue(printed().contains("showDocument pdf_window http://www.example.org/support.htm"));
        // Node 9's page is shown as info/tape.htm, the redirect that openURL returned for it.
        client.openURLByID("9", "false");
        assertTrue(printed().contains("showDocument text " + CODE_BASE + "info/tape.htm"));
    }

    @Test
    public void openInternalAndLocalURLShowThePageAndSelectItsNode() throws Exception {
        open();
        printed();
        // openInternalURL takes a name relative to the code base and openLocalURL a full URL; both
        // show the page and select its node.
        client.openInternalURL("info/plan.htm");
        assertEquals("Planning the installation", selected());
        assertTrue(printed().contains("showDocument text " + CODE_BASE + "info/plan.htm"));
        client.openLocalURL(CODE_BASE + "info/relnotes.pdf");
        assertEquals("Release notes", selected());
        assertTrue(printed().contains("showDocument pdf_window " + CODE_BASE + "info/relnotes.pdf"));
    }

    @Test
    public void breadcrumbsAreTheSelectedNodeAndItsParentsUpToTheDepth() throws Exception {
        open();
        client.openURL("info/install.htm");
        // Breadcrumbs run down to the selected node. With the default depth of 3, all three levels
        // above and at Saving to tape fit, and depth 2 drops Systems management.
        assertEquals(crumb(1, "Getting started") + ">&nbsp;" + crumb(2, "Installing"), client.getBreadcrumbs());
        client.openURL("info/tape.htm");
        assertEquals(crumb(6, "Systems management") + ">&nbsp;" + crumb(7, "Backup and recovery") + ">&nbsp;"
                     + crumb(8, "Saving to tape"), client.getBreadcrumbs());
        client.setPreference("breadcrumb_depth", 2);
        client.updatePreferences();
        assertEquals(crumb(7, "Backup and recovery") + ">&nbsp;" + crumb(8, "Saving to tape"), client.getBreadcrumbs());
    }

    @Test
    public void preferencesAreSetAndReadInTheirForms() throws Exception {
        open();
        client.setPreference("word_wrap", "false");
        // The Double 2.9 is read back as "2", so a numeric depth keeps only its integer part.
        client.setPreference("breadcrumb_depth", new Double(2.9));
        assertEquals("2", client.getPreference("breadcrumb_depth"));
        client.setPreference("breadcrumb_depth", 1);
        String cookie = client.getPreferences();
        assertTrue(cookie, cookie.startsWith("preferences="));
        assertTrue(cookie, cookie.contains("word_wrap:false") && cookie.contains("breadcrumb_depth:1"));
        // The cookie ends with an expiry written as weekday, day-month-year, time and GMT,
        // followed by a path of /.
        assertTrue(cookie, cookie.matches(".*;expires=\\w+day, \\d+-\\w+-\\d{4} \\d+:\\d+:\\d+ GMT;path=/"));
        // setPreferences replaces every preference, so the word_wrap set earlier is gone. An empty
        // string brings back the defaults: depth 3 and word wrap true.
        client.setPreferences("preferences=show_visited:false");
        assertEquals("false", client.getPreference("show_visited"));
        assertNull(client.getPreference("word_wrap"));
        client.setPreferences("");
        assertEquals("3", client.getPreference("breadcrumb_depth"));
        assertEquals("true", client.getPreference("word_wrap"));
    }

    @Test
    public void updatePreferencesAppliesThemToTheTreeAndDisplay() throws Exception {
        open();
        client.openURLByID("2", "false");
        NavigationNode installing = client.getNavigationLoader().getSelectedNode();
        // Depth 1 leaves only Installing in the breadcrumbs, and turning word wrap off also
        // reaches nodes that are already loaded.
        client.setPreferences("preferences=breadcrumb_depth:1&word_wrap:false&trim_tree:true&show_visited:false");
        client.updatePreferences();
        assertEquals(crumb(2, "Installing"), client.getBreadcrumbs());
        assertFalse(installing.getWordWrap());
        client.openURL("info/manage.htm");
        // the trimmed tree closes Getting started, and the visited Installing is not shown as such
        assertEquals("Getting started, Systems management, Support on the web", visible());
        // With show_visited false, the visited node keeps the client's own foreground colour.
        assertEquals(client.getForeground(), installing.getForeground());
    }

    @Test
    public void updatePreferencesFillsInTheMissingDefaults() throws Exception {
        open();
        // The cookie holds only trim_tree, so updatePreferences adds depth 3, word wrap true and
        // show visited true.
        client.setPreferences("preferences=trim_tree:true");
        client.updatePreferences();
        assertEquals("3", client.getPreference("breadcrumb_depth"));
        assertEquals("true", client.getPreference("word_wrap"));
        assertEquals("true", client.getPreference("show_visited"));
    }

    @Test
    public void setNavViewRebuildsTheTreeOrKeepsTheFileBefore() throws Exception {
        open();
        // setNavView loads another text file and rebuilds the panel; a file that does not exist
        // leaves both the tree and the panel as they were.
        client.setNavView("info/icadminnav.txt");
        assertEquals("Administration, Security", visible());
        assertEquals(2, panel().getComponentCount());
        client.setNavView("info/nosuch.txt");
        assertEquals("Administration, Security", visible());
        assertEquals(2, panel().getComponentCount());
        // a cookie that holds only trim_tree: the other preferences take their defaults
        client.setPreferences("preferences=trim_tree:true");
        // After switching back with trim_tree true, selecting Getting started's page closes the
        // Systems management branch that tape.htm had opened.
        client.setNavView("info/icusernav.txt");
        client.openURL("info/tape.htm");
        client.openURL("info/start.htm");
        assertEquals("Getting started, Systems management, Support on the web", visible());
    }

    @Test
    public void htmlDisplayWritesTheVisibleNodesIntoThePage() throws Exception {
        // With DISPLAY_TYPE=HTML, the visible nodes are written into the page's navinfo element.
        // Each node is a DIV whose class carries its level, and the selected node's link has the
        // class selected.
        open("DISPLAY_TYPE=HTML");
        String page = printed();
        assertTrue(page.contains("top.navFrame.htmlFrame.document.navinfo.innerHTML = <DIV class=\"head0\">"
                                 + "<a class=selected href=\"#1\""));
        client.openURLByID("2", "true");
        page = printed();
        assertTrue(page.contains("<DIV class=\"head1\"><a class=selected href=\"#2\""));
        assertTrue(page.contains("alt=\"1.1.1\">Planning the installation</a></DIV>"));
    }

    @Test
    public void refreshDisplayAndCurrentURL() throws Exception {
        open();
        // getCurrentURL follows the selection: start.htm for the first node, and tape.htm once
        // node 8 is selected.
        assertEquals(CODE_BASE + "info/start.htm", client.getCurrentURL());
        client.getNavigationLoader().openNode();
        printed();
        // openNode changes only the loader. refreshDisplay redraws the panel with Getting
        // started's two children, giving 5 shown nodes, and tells the page through
        // top.appletUpdated().
        client.refreshDisplay();
        assertEquals(5, panel().getComponentCount());
        assertTrue(printed().contains("top.appletUpdated()"));
        client.openURLByID("8", "false");
        assertEquals(CODE_BASE + "info/tape.htm", client.getCurrentURL());
    }
}
