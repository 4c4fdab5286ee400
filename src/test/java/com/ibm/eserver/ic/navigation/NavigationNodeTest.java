package com.ibm.eserver.ic.navigation;

import static org.junit.Assert.assertEquals;

import java.awt.FontMetrics;
import java.awt.Frame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** NavigationNode's word wrap, on a node shown in a window. */
public class NavigationNodeTest {

    private Frame frame;
    private NavigationNode node;
    private FontMetrics fm;

    @Before
    public void show() {
        frame = new Frame();
        frame.setLayout(null);
        node = new NavigationNode();
        frame.add(node);
        frame.setSize(400, 200);
        frame.setVisible(true);
        fm = node.getFontMetrics(node.getFont());
    }

    @After
    public void close() {
        frame.dispose();
    }

    private int lines(String text, int width) {
        node.setText(text);
        node.setSize(width, 0);
        return node.getPreferredSize().height / fm.getHeight();
    }

    @Test
    public void textIsWrappedIntoLinesNarrowerThanTheWidth() {
        assertEquals(1, lines("Saving to tape", 400));
        assertEquals(2, lines("Saving the system to tape", fm.stringWidth("Saving the system") + 1));
    }

    @Test
    public void aFirstWordWiderThanTheWidthTakesTheFirstLine() {
        assertEquals(2, lines("Internationalization guide", fm.stringWidth("Internationalization") - 1));
    }

    @Test
    public void withoutWordWrapTheNodeGrowsToItsText() {
        node.setWordWrap(false);
        assertEquals(1, lines("Saving the system to tape", 10));
        assertEquals(fm.stringWidth("Saving the system to tape"), node.getPreferredSize().width);
    }
}
