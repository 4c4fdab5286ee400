/*
 * Drives the applet's tree with AWT events sent straight to its components, so no real mouse or
 * keyboard is needed. Each test opens the client through InBrowser on the example site. It reaches
 * and counts the shown nodes through the display's first child container, and checks the pages the
 * applet asked for in what it printed. printed() is called before an action to drop earlier
 * output, so the check that follows sees only that action's requests.
 */
package com.ibm.eserver.ic.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;

import org.junit.Test;

/** The tree in the applet's window: mouse, keys and the right-click menu. */
public class AppletDisplayTest extends InBrowser {

    private AppletDisplay display() {
        return (AppletDisplay) client.getNavigationDisplay();
    }

    /**
     * The display's first component holds one NavigationNode per visible node, in order; on the
     * top level, index 1 is Systems management.
     */
    private NavigationNode node(int index) {
        return (NavigationNode) ((Container) display().getComponent(0)).getComponent(index);
    }

    private int shown() {
        return ((Container) display().getComponent(0)).getComponentCount();
    }

    /**
     * Sends a press and then a release, with the button mask as the modifiers; popupTrigger is
     * false, so only BUTTON3_MASK marks a right click here.
     */
    private void click(Component node, int button) {
        node.dispatchEvent(new MouseEvent(node, MouseEvent.MOUSE_PRESSED, 0, button, 5, 5, 1, false));
        node.dispatchEvent(new MouseEvent(node, MouseEvent.MOUSE_RELEASED, 0, button, 6, 5, 1, false));
    }

    /**
     * The menu items are private fields of AppletDisplay, so each is read by reflection and sent
     * an ACTION_PERFORMED event carrying the item's label.
     */
    private void choose(String menu_item) throws Exception {
        Field field = AppletDisplay.class.getDeclaredField(menu_item);
        field.setAccessible(true);
        MenuItem item = (MenuItem) field.get(display());
        item.dispatchEvent(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getLabel()));
    }

    @Test
    public void aClickTogglesTheNodeAndShowsItsPage() throws Exception {
        open();
        printed();
        // Opening Systems management shows its two children, so 3 shown nodes become 5; the second
        // click closes it and the count drops back to 3.
        click(node(1), InputEvent.BUTTON1_MASK);
        assertEquals("Systems management", selected());
        assertTrue(node(1).isOpen());
        assertEquals(5, shown());
        assertTrue(printed().contains("showDocument text " + CODE_BASE + "info/manage.htm"));
        click(node(1), InputEvent.BUTTON1_MASK);
        assertEquals(3, shown());
    }

    @Test
    public void keysMoveOpenCloseAndShowPages() throws Exception {
        open();
        press(KeyEvent.VK_DOWN, 0);
        assertEquals("Systems management", selected());
        assertEquals(client.getSelectColor(), node(1).getForeground());
        // Right opens the selected node, Down then moves into its first child, and Up followed by
        // Left returns to the parent and closes it.
        press(KeyEvent.VK_RIGHT, 0);
        assertEquals(5, shown());
        press(KeyEvent.VK_DOWN, 0);
        assertEquals("Backup and recovery", selected());
        press(KeyEvent.VK_UP, 0);
        press(KeyEvent.VK_LEFT, 0);
        assertEquals(3, shown());
        printed();
        // Enter shows the selected node's page in the text frame.
        press(KeyEvent.VK_ENTER, 0);
        assertTrue(printed().contains("showDocument text " + CODE_BASE + "info/manage.htm"));
        // Ctrl with P, S, F and H shows the preferences, search, feedback and help pages.
        press(KeyEvent.VK_P, InputEvent.CTRL_MASK);
        press(KeyEvent.VK_S, InputEvent.CTRL_MASK);
        press(KeyEvent.VK_F, InputEvent.CTRL_MASK);
        press(KeyEvent.VK_H, InputEvent.CTRL_MASK);
        String page = printed();
        assertTrue(page.contains("showDocument text " + CODE_BASE + "info/iccustomize.htm"));
        assertTrue(page.contains("showDocument text " + CODE_BASE + "info/icsearch.htm"));
        assertTrue(page.contains("showDocument text " + CODE_BASE + "info/icfeedback.htm"));
        assertTrue(page.contains("showDocument text " + CODE_BASE + "info/ichelp.htm"));
    }

    @Test
    public void theRightClickMenuOpensClosesAndShowsPages() throws Exception {
        open();
        // Unlike the left click, a right click selects the node but leaves it closed; the open and
        // close menu items then change it.
        click(node(1), InputEvent.BUTTON3_MASK);
        assertEquals("Systems management", selected());
        assertFalse(node(1).isOpen());
        printed();
        choose("open_menu_item");
        assertEquals(5, shown());
        assertTrue(printed().contains("showDocument text " + CODE_BASE + "info/manage.htm"));
        choose("close_menu_item");
        assertEquals(3, shown());
        choose("feedback_menu_item");
        choose("preferences_menu_item");
        choose("help_menu_item");
        String page = printed();
        assertTrue(page.contains("showDocument text " + CODE_BASE + "info/icfeedback.htm"));
        assertTrue(page.contains("showDocument text " + CODE_BASE + "info/iccustomize.htm"));
        assertTrue(page.contains("showDocument text " + CODE_BASE + "info/ichelp.htm"));
    }
}
