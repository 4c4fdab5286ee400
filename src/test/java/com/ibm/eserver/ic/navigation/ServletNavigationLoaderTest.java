/*
 * Runs IcClient with SERVLET navigation against an HTTP server started by NavigationServer on the
 * stubs/site folder. Port 0 lets the system pick a free port. The client asks the server for
 * children and parents with getchildren and getparent queries that carry the navigation file,
 * language and release. The tests find those queries in the printed output, and the server is
 * stopped after each test.
 */
package com.ibm.eserver.ic.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.io.File;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Arrays;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import standin.NavigationServer;

/** SERVLET navigation against the stand-in navigation server on a free port. */
public class ServletNavigationLoaderTest extends InBrowser {

    private HttpServer server;

    /**
     * The NAVIGATION_SERVER parameter is built from the port the server actually bound.
     */
    private void openServlet() throws Exception {
        server = NavigationServer.start(0, new File("stubs/site"));
        open("NAVIGATION_TYPE=SERVLET", "NAVIGATION_FILE=icmain.xml",
             "NAVIGATION_SERVER=http://127.0.0.1:" + server.getAddress().getPort() + "/IcNavigationServer");
    }

    /** A server on the port that answers getparent with Ethernet's identifiers and fails getchildren. */
    private void failChildren(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // Every getparent query gets the same serialized Vector, and any other query gets status
        // 500 with no body.
        server.createContext("/", exchange -> {
            if (exchange.getRequestURI().getQuery().contains("function=getparent")) {
                exchange.sendResponseHeaders(200, 0);
                ObjectOutputStream out = new ObjectOutputStream(exchange.getResponseBody());
                out.writeObject(new Vector(Arrays.asList(6, 5, 4, 0)));
                out.close();
            } else {
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
            }
        });
        server.start();
    }

    private static int count(String text, String part) {
        // Splitting with a limit of -1 keeps trailing empty strings, so a match at the very end
        // still counts: "ab" split on "b" gives "a" and "", which counts as 1.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void startLoadsTheTopLevelFromTheServer() throws Exception {
        openServlet();
        assertEquals("Getting started, Networking, Support on the web", visible());
        assertEquals("Getting started", selected());
        // The top level is requested with selected=0.
        assertTrue(printed().contains("?function=getchildren&navfile=icmain.xml&language=ic2924&release=v5r3&selected=0"));
    }

    @Test
    public void openURLByIDOpensTheTreeDownToANodeNotLoadedYet() throws Exception {
        openServlet();
        printed();
        // Node 6 is not loaded yet. The loader first asks for its parents, then loads the children
        // of 4 and then of 5 before selecting it and showing its page.
        client.openURLByID("6", "false");   // Ethernet, under Networking > TCP/IP
        String page = printed();
        assertTrue(page.contains("function=getparent&navfile=icmain.xml&language=ic2924&release=v5r3&child_id=6"));
        assertTrue(page.contains("function=getchildren&navfile=icmain.xml&language=ic2924&release=v5r3&selected=4"));
        assertTrue(page.contains("function=getchildren&navfile=icmain.xml&language=ic2924&release=v5r3&selected=5"));
        assertEquals("Ethernet", selected());
        assertEquals("Getting started, Networking, TCP/IP, Ethernet, DNS, Support on the web", visible());
        assertTrue(page.contains("showDocument text " + CODE_BASE + "rzai/rzaiether.htm"));
    }

    @Test
    public void openURLFindsADeepPageAndAnUnknownPageKeepsTheSelection() throws Exception {
        openServlet();
        // A deep page is found through a getparent query by filename, and null means no redirect;
        // an unknown page leaves DNS selected.
        assertNull(client.openURL("rzai/rzaidns.htm"));
        assertTrue(printed().contains("function=getparent&navfile=icmain.xml&language=ic2924&release=v5r3"
                                      + "&filename=rzai/rzaidns.htm"));
        assertEquals("DNS", selected());
        client.openURL("rzai/nosuch.htm");
        assertEquals("DNS", selected());
    }

    @Test
    public void openingANodeLoadsItsChildrenOnce() throws Exception {
        openServlet();
        client.openURLByID("4", "true");
        assertEquals("Getting started, Networking, TCP/IP, DNS, Support on the web", visible());
        // Closing Networking and opening it again reuses the children already loaded, so only one
        // getchildren query with selected=4 appears.
        press(KeyEvent.VK_LEFT, 0);
        assertEquals("Getting started, Networking, Support on the web", visible());
        press(KeyEvent.VK_RIGHT, 0);
        assertEquals("Getting started, Networking, TCP/IP, DNS, Support on the web", visible());
        assertEquals(1, count(printed(), "function=getchildren&navfile=icmain.xml&language=ic2924&release=v5r3&selected=4"));
    }

    @Test
    public void aFailedServerCallSelectsNoOtherNode() throws Exception {
        openServlet();
        int port = server.getAddress().getPort();
        // With the server down, the call fails and Getting started stays selected.
        server.stop(0);
        client.openURLByID("6", "false");
        assertEquals("Getting started", selected());
        // A server on the same port then answers getparent but fails getchildren. No page is
        // shown, and DNS, which only a getchildren answer could bring in, cannot be found.
        failChildren(port);
        printed();
        client.openURLByID("6", "false");
        assertFalse(printed().contains("showDocument"));
        assertNull(client.getNavigationLoader().findNode(new URL(CODE_BASE + "rzai/rzaidns.htm")));
    }

    @Test
    public void aTrimTreePreferenceSetBeforeTheTreeLoadsClosesTheOtherBranches() throws Exception {
        openServlet();
        // trim_tree is set before setNavView reloads the tree, so the new tree trims from the
        // start: selecting Getting started after Ethernet closes the Networking branch.
        client.setPreference("trim_tree", "true");
        client.setNavView("icmain.xml");
        client.openURLByID("6", "false");
        client.openURLByID("1", "false");
        assertEquals("Getting started, Networking, Support on the web", visible());
    }
}
