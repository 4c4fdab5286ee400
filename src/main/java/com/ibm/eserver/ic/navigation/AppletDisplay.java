package com.ibm.eserver.ic.navigation;

import java.awt.Adjustable;
import java.awt.Dimension;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.Panel;
import java.awt.PopupMenu;
import java.awt.ScrollPane;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;
import java.util.Vector;

import netscape.javascript.JSObject;

/**
 * A class used to display all of the navigation data on an applet page.
 *
 */
public class AppletDisplay extends ScrollPane implements MouseListener, KeyListener, ActionListener, NavigationDisplay {

    /**
     * Press coordinates saved by mousePressed so mouseReleased can tell a click from a drag; both
     * are relative to the node component that got the events.
     */
    private int mouse_down_point_x, mouse_down_point_y;
    /**
     * Largest movement in pixels, on each axis, that still counts as a click; set to 4 in the
     * constructor.
     */
    private int sensitivity_val;

    private NavigationNode mouse_over_node;
    private NavigationNode selected_node;

    private Panel main_panel;
    private NavigationLoader nav_loader;
    private IcClient parent;

    private MenuItem open_menu_item;
    private MenuItem close_menu_item;
    private MenuItem search_menu_item;
    private MenuItem feedback_menu_item;
    private MenuItem preferences_menu_item;
    private MenuItem help_menu_item;

    private String help_url;
    private String search_url;
    private String feedback_url;
    private String preferences_url;

    private PopupMenu popup;

    private JSObject top;

    // private variable used to determine whether visited nodes should be highlighted
    private boolean show_visited = true;

    private Adjustable horiz_scroll_bar;
    private Adjustable vert_scroll_bar;

    /**
     * Constructor used by the applet.
     */
    AppletDisplay(IcClient parent) {
        super(ScrollPane.SCROLLBARS_ALWAYS);

        mouse_down_point_x = 0;
        mouse_down_point_y = 0;
        sensitivity_val = 4;

        // Starts as a bare node rather than null, so the field is never null before the first
        // mouseEntered.
        mouse_over_node = new NavigationNode();

        // Store a local copy of the horizontal and vertical scroll bar
        vert_scroll_bar = getVAdjustable();
        // One arrow step scrolls 40 pixels, while a page step of 25 is smaller than a unit step.
        vert_scroll_bar.setUnitIncrement(40);
        vert_scroll_bar.setBlockIncrement(25);

        horiz_scroll_bar = getHAdjustable();

        // add the key listener to the display
        addKeyListener(this);

        this.parent = parent;

        popup = new PopupMenu("Menu");

        main_panel = new Panel();
        // The panel is the scroll pane's only child; every node is laid out on it, so it must be
        // added before setSize or updateDisplay use it.
        add(main_panel);

    String ctrl_menu_open = "Open";
    String ctrl_menu_close = "Close";
    String ctrl_menu_feedback = "Feedback";
    String ctrl_menu_prefs = "Preferences";
    String ctrl_menu_help = "Help";

        // If possible, use the properties resource bundle
        try {
            Properties props = new Properties();
            ClassLoader loader = this.getClass().getClassLoader();
            // A missing resource gives null and the English defaults above stay in place; a
            // failure while loading is caught below and also leaves the defaults.
            InputStream ins = loader.getResourceAsStream("com/ibm/eserver/ic/navigation/Controller.properties");
            if (ins != null) {
                props.load(ins);
                ins.close();
                String text = null;

                text = props.getProperty("OPEN");
                // Empty values are ignored, so a blank key in the file cannot produce an unlabeled
                // menu item.
                if (text != null && text.length() > 0) {
                    ctrl_menu_open = text;
                }

                text = props.getProperty("CLOSE");
                if (text != null && text.length() > 0) {
                    ctrl_menu_close = text;
                }

                text = props.getProperty("FEEDBACK");
                if (text != null && text.length() > 0) {
                    ctrl_menu_feedback = text;
                }

                text = props.getProperty("PREFERENCES");
                if (text != null && text.length() > 0) {
                    ctrl_menu_prefs = text;
                }

                text = props.getProperty("HELP");
                if (text != null && text.length() > 0) {
                   ctrl_menu_help = text;
                }
            }
        } catch (Exception e) {
            System.out.println("Couldn't load the properties resource bundle: " + e);
        }


    open_menu_item = new MenuItem(ctrl_menu_open);
    open_menu_item.addActionListener(this);
    open_menu_item.setShortcut(new MenuShortcut('E'));
    popup.add(open_menu_item);


    close_menu_item = new MenuItem(ctrl_menu_close);
    close_menu_item.addActionListener(this);
    close_menu_item.setShortcut(new MenuShortcut('C'));
    popup.add(close_menu_item);

    popup.addSeparator();


    feedback_menu_item = new MenuItem(ctrl_menu_feedback);
    feedback_menu_item.addActionListener(this);
    feedback_menu_item.setShortcut(new MenuShortcut('F'));
    popup.add(feedback_menu_item);

    preferences_menu_item = new MenuItem(ctrl_menu_prefs);
    preferences_menu_item.addActionListener(this);
    preferences_menu_item.setShortcut(new MenuShortcut('P'));
    popup.add(preferences_menu_item);

    popup.addSeparator();


    help_menu_item = new MenuItem(ctrl_menu_help);
    help_menu_item.addActionListener(this);
    help_menu_item.setShortcut(new MenuShortcut('H'));
    popup.add(help_menu_item);


        // The popup is attached to the panel but shown over whichever node was right-clicked in
        // mouseReleased.
        main_panel.add(popup);

    // Get the (optional) controller related parameters,
    // use the plugin default values if the parameters do not exist.
    help_url = parent.getParameter("HELP_URL");
    // Only a missing parameter falls back to the default page; an empty parameter value is kept as
    // given.
    if (help_url == null) {
        help_url = "info/ichelp.htm";
    }
    feedback_url = parent.getParameter("FEEDBACK_URL");
    if (feedback_url == null) {
        feedback_url = "info/icfeedback.htm";
    }
    search_url = parent.getParameter("SEARCH_URL");
    if (search_url == null) {
        search_url = "info/icsearch.htm";
    }
    preferences_url = parent.getParameter("PREFERENCES_URL");
    if (preferences_url == null) {
        preferences_url = "info/iccustomize.htm";
    }
    }

    /**
     * Restores a node's colours: the visited colour only when both the node is visited and
     * show_visited is on, else the normal foreground, with the normal background in every case.
     */
    private void resetNode(NavigationNode node) {
    // if we've visited this node, display it as such if necessary
    if (node.getVisited() == true && show_visited == true) {
        node.setForeground(parent.getVisitedColor());
    }

        else {
            node.setForeground(parent.getForeground());
    }

    node.setBackground(parent.getBackground());
        node.repaint();
    }


    private void setMouseOverNode(NavigationNode mouse_over_node) {
        this.mouse_over_node = mouse_over_node;

    // The selected node keeps its selection colour while the mouse is over it.
    if (mouse_over_node != selected_node) {
        mouse_over_node.setForeground(parent.getMouseOverColor());
    }
    }

    public void setNavigationLoader(NavigationLoader nav_loader) {
        this.nav_loader = nav_loader;
        // Passes true, so setting a loader also calls the page script's appletUpdated.
        updateDisplay(true);
    }

    public void setSize(Dimension d) {
        super.setSize(d);

    // setSize can run from the ScrollPane constructor before main_panel exists, hence the null
    // check.
    if (main_panel != null) {
        Dimension view_port_size = this.getViewportSize();
        // The panel matches the viewport width, so only vertical scrolling is needed, but keeps
        // the full height passed in.
        main_panel.setSize(view_port_size.width, d.height);
    }
    validate();
    }

    public void setSize(int width, int height) {
        super.setSize(width, height);

    if (main_panel != null) {
        Dimension view_port_size = this.getViewportSize();
        main_panel.setSize(view_port_size.width, height);
    }
    validate();
    }


    private void setSelectedNode(NavigationNode new_node) {
        // Without a loader nothing is selected or scrolled; with one, new_node must not be null.
        if (nav_loader != null) {

        if (selected_node != null) {
           resetNode(selected_node);
        }
        selected_node = new_node;

        // highlight the selected node and make it visible
        selected_node.setForeground(parent.getSelectColor());
        selected_node.setBackground(parent.getSelectBgColor());
        selected_node.setVisited(true);
        selected_node.repaint();

        // The node's y is in panel coordinates, the same space as the vertical scroll value, so
        // the two compare directly.
        int client_y_coord = new_node.getBounds().y;

        // determine if the selected node is visible

        int view_start_y = vert_scroll_bar.getValue();
        int view_height = vert_scroll_bar.getVisibleAmount();
        int view_end_y = view_start_y + view_height;

        // if the selected node is hidden, then scroll to it
        if (client_y_coord < view_start_y || client_y_coord >= view_end_y) {

            // center the scroll panel around the point the node at
            int desired_y = view_height / 2;
            // The node is placed half a viewport below the top of the view, clamped at 0; with a
            // height of 300 and a node at y 1000, the scroll moves to 850.
            int actual_y = Math.max(0, client_y_coord - desired_y);

            // The horizontal position is kept as it is; only the vertical one changes.
            setScrollPosition(horiz_scroll_bar.getValue(), actual_y);
            validate();
        }
        }
    }

    public void setShowVisited(boolean flag) {
        show_visited = flag;
    }

    /**
     * notify_applet chooses whether the page script is told that the contents changed.
     */
    public void updateDisplay(boolean notify_applet) {
        setBackground(parent.getBackground());
        setForeground(parent.getForeground());
        setFont(parent.getFont());
        setSize(parent.getSize());
    // Resets the panel to the viewport size after the setSize above, dropping the full height that
    // setSize gave it.
    main_panel.setSize(getViewportSize());

        if (nav_loader != null) {

        // lay out all the nodes on the panel
        main_panel.removeAll();

        main_panel.setLayout(new Layout());

        Vector nodes = nav_loader.getVisibleNodes();

        for (int i = 0; i < nodes.size(); i++) {
            NavigationNode nn = (NavigationNode) nodes.elementAt(i);

            // Removing before adding keeps each node with one listener, even when nodes come back
            // on every rebuild.
            nn.removeMouseListener(this);
            nn.addMouseListener(this);

            main_panel.add(nn);
        }

        // force the nodes to redraw
        this.repaint();

        // update the page layout
        this.validate();

        // update the selected node
        NavigationNode selected_node = nav_loader.getSelectedNode();
        // Reselecting after validate() means the node bounds are laid out before the scroll check
        // uses them.
        setSelectedNode(selected_node);

        // inform the browser that the navigation contents have changed
        if (notify_applet == true) {
        try {
        JSObject window = JSObject.getWindow(parent);
        JSObject top = (JSObject) window.getMember("top");
        // Calls appletUpdated on the top window; any failure, such as a missing function or no
        // script bridge, is only printed.
        top.call("appletUpdated", new String[] {});
        }
        catch ( Exception e ) {
            System.out.println("'appletUpdated()' call failed: " + e);
        }
        }
    }
    }

    public void actionPerformed(ActionEvent event) {
    if (event.getSource() == open_menu_item) {
        // Opening or closing changes the tree but does not rebuild the display here; the page of
        // the node the loader then selects is opened.
        nav_loader.openNode();

        // Open the associated URL
        URL url = nav_loader.getSelectedNode().getURL();
        parent.openInternalURL(url);
    }
    else if (event.getSource() == close_menu_item) {
        nav_loader.closeNode();

        // Open the associated URL
        URL url = nav_loader.getSelectedNode().getURL();
        parent.openInternalURL(url);
    }
    else if (event.getSource() == search_menu_item) {
            parent.openLocalURL(search_url);
    }
    else if (event.getSource() == feedback_menu_item) {
            parent.openLocalURL(feedback_url);
    }
        else if (event.getSource() == preferences_menu_item) {
            parent.openLocalURL(preferences_url);
    }
    else if (event.getSource() == help_menu_item) {
            parent.openLocalURL(help_url);
    }
    // Gives focus back to the display so the arrow keys keep working after the menu closes.
    requestFocus();

    }

    public void keyPressed(KeyEvent event) {
    // If Ctrl+P is pressed, load the 'Preferences' panel
    if ((event.getKeyCode() == KeyEvent.VK_P)  &&
        ((event.getModifiers() & InputEvent.CTRL_MASK) == InputEvent.CTRL_MASK)) {
       parent.openLocalURL(preferences_url);
    }

    // If Ctrl+S is pressed, load the 'Search' panel
    else if ((event.getKeyCode() == KeyEvent.VK_S)  &&
           ((event.getModifiers() & InputEvent.CTRL_MASK) == InputEvent.CTRL_MASK)) {
       parent.openLocalURL(search_url);
    }

    // If Ctrl+F is pressed, load the 'Feedback' panel
    else if ((event.getKeyCode() == KeyEvent.VK_F) &&
           ((event.getModifiers() & InputEvent.CTRL_MASK) == InputEvent.CTRL_MASK)) {
       parent.openLocalURL(feedback_url);
    }

    // If Ctrl+H is pressed, load the 'Help' panel
    else if ((event.getKeyCode() == KeyEvent.VK_H) &&
           ((event.getModifiers() & InputEvent.CTRL_MASK) == InputEvent.CTRL_MASK)) {
       parent.openLocalURL(help_url);
    }

    else if (event.getKeyCode() == KeyEvent.VK_DOWN) {
        // The loader moves the selection; the display only repaints and scrolls to the node it
        // returns.
        NavigationNode nn = nav_loader.nextNode();
        setSelectedNode(nn);
    }
    else if (event.getKeyCode() == KeyEvent.VK_UP) {
        NavigationNode nn = nav_loader.previousNode();
        setSelectedNode(nn);
    }

    else if (event.getKeyCode() == KeyEvent.VK_RIGHT) {
         // Left and right change which nodes are visible, so the whole panel is rebuilt rather
         // than one node restyled.
         nav_loader.openNode();
         updateDisplay(true);
    }

    else if (event.getKeyCode() == KeyEvent.VK_LEFT) {
        nav_loader.closeNode();
         updateDisplay(true);
    }

        else if (event.getKeyCode() == KeyEvent.VK_ENTER) {
            // Open the associated URL
        URL url = nav_loader.getSelectedNode().getURL();
        parent.openInternalURL(url);
        }

    // keep the keyboard focus on the display
    requestFocus();
    }

    public void keyReleased(KeyEvent event) {

    // keep the keyboard focus on the display
    requestFocus();
    }

    public void keyTyped(KeyEvent event) {

    // keep the keyboard focus on the display
    requestFocus();
    }

    // do nothing
    public void mouseClicked(MouseEvent event)  {}

    public void mouseEntered(MouseEvent event) {

    // keep the keyboard focus on the display
    requestFocus();

        // Only nodes get this listener, so the event's component is always a NavigationNode.
        setMouseOverNode((NavigationNode) event.getComponent());
        parent.showStatus(mouse_over_node.getURL().toString());
    }

    public void mouseExited(MouseEvent event)  {

    // keep the keyboard focus on the display
    requestFocus();

        NavigationNode nn = (NavigationNode) event.getComponent();
    // reset the node to the unhighlighted state, so long as it's not selected
        if (nn != selected_node) {
            // Resets the stored hover node, which is the node just exited, since mouseEntered
            // always stores its node first.
            resetNode(mouse_over_node);
        }
    }

    public void mousePressed(MouseEvent event) {
    mouse_down_point_x = event.getX();
    mouse_down_point_y = event.getY();
    }

    public void mouseReleased(MouseEvent event) {
        // determine whether this is a drag or a point and click
        int mouse_up_point_x = event.getX();
        int mouse_up_point_y = event.getY();

        // Inclusive bounds: a movement of up to 4 pixels on both axes still counts as a click.
        if (Math.abs(mouse_up_point_x - mouse_down_point_x) <= sensitivity_val  &&
                Math.abs(mouse_up_point_y - mouse_down_point_y) <= sensitivity_val) {

            // If this is a popup menu event, then handle in this way
            if ((event.getModifiers() & InputEvent.BUTTON3_MASK) == InputEvent.BUTTON3_MASK) {
                NavigationNode node = (NavigationNode) event.getComponent();
                // The loader and the display are both updated so that keyboard navigation goes on
                // from the right-clicked node.
                nav_loader.setSelectedNode(node);
                setSelectedNode(node);

                popup.show(node, event.getX(), event.getY());
            }

            // otherwise, open or close the selected branch, as appropriate
            else {
                NavigationNode node = (NavigationNode) event.getComponent();
                nav_loader.setSelectedNode(node);
                // A left click changes the tree without calling updateDisplay here.
                nav_loader.toggleNode();


                // Open the associated URL
                URL url = node.getURL();
                parent.openInternalURL(url);
            }
        }
    }
}
