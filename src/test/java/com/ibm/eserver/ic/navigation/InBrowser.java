package com.ibm.eserver.ic.navigation;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Vector;

import org.junit.After;

import standin.Browser;

/** Starts IcClient in the stand-in browser on the example site and keeps what it prints. */
public abstract class InBrowser {

    /**
     * The directory gets a file: URL ending in a slash, so relative page names resolve against it.
     */
    static final String CODE_BASE = new File("stubs/site/v5r3/ic2924").toURI().toString();

    /**
     * Kept so close() can put the console back after open() redirects System.out.
     */
    private static final PrintStream console = System.out;
    private ByteArrayOutputStream printed = new ByteArrayOutputStream();
    IcClient client;

    /** Start IcClient on the example site with the given NAME=value applet parameters. */
    IcClient open(String... parameters) throws Exception {
        // What the applet sends the page is printed on System.out; autoflush makes each println
        // land at once.
        System.setOut(new PrintStream(printed, true));
        String[] args = new String[parameters.length + 1];
        // The code base goes first, then the NAME=value applet parameters.
        args[0] = CODE_BASE;
        System.arraycopy(parameters, 0, args, 1, parameters.length);
        client = Browser.open(args);
        return client;
    }

    /** What the applet printed, and so the page received, since the last call. */
    String printed() {
        // Reset after reading, so each call returns only what came since the one before.
        String text = printed.toString();
        printed.reset();
        return text;
    }

    /** The texts of the visible nodes. */
    String visible() {
        Vector nodes = client.getNavigationLoader().getVisibleNodes();
        StringBuffer texts = new StringBuffer();
        for (int i = 0; i < nodes.size(); i++)
            texts.append(i == 0 ? "" : ", ").append(((NavigationNode) nodes.elementAt(i)).getText());
        return texts.toString();
    }

    /** Press a key in the applet display. */
    void press(int key, int modifiers) {
        AppletDisplay display = (AppletDisplay) client.getNavigationDisplay();
        display.dispatchEvent(new KeyEvent(display, KeyEvent.KEY_PRESSED, 0, modifiers, key, KeyEvent.CHAR_UNDEFINED));
    }

    String selected() {
        return client.getNavigationLoader().getSelectedNode().getText();
    }

    @After
    public void close() {
        System.setOut(console);
        // client is null if open() was never called or failed; the client's window is disposed so
        // windows don't pile up across tests.
        Container frame = client == null ? null : client.getParent();
        if (frame != null)
            ((Window) frame).dispose();
    }
}
