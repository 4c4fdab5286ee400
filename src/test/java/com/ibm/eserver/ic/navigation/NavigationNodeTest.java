/*
 * Measures NavigationNode's preferred size inside a shown Frame that has no layout manager, so
 * each node keeps the size a test gives it. lines() sets the text and width, then divides the
 * preferred height by the font's line height to count the wrapped lines. Expected widths are built
 * from the FontMetrics of the same font, so they hold for whatever font the platform supplies.
 */
package com.ibm.eserver.ic.navigation;

import static org.junit.Assert.assertEquals;

import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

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
        // One pixel wider than "Saving the system" leaves room for exactly that text on the first
        // line, with "to tape" on the second.
        assertEquals(2, lines("Saving the system to tape", fm.stringWidth("Saving the system") + 1));
    }

    @Test
    public void aFirstWordWiderThanTheWidthTakesTheFirstLine() {
        // At one pixel narrower than its first word, the text still makes two lines: the long word
        // alone on the first and "guide" on the second.
        assertEquals(2, lines("Internationalization guide", fm.stringWidth("Internationalization") - 1));
    }

    @Test
    public void withoutWordWrapTheNodeGrowsToItsText() {
        node.setWordWrap(false);
        // Without wrap, the width of 10 is ignored: the text takes one line, and the preferred
        // width is the text's own width.
        assertEquals(1, lines("Saving the system to tape", 10));
        assertEquals(fm.stringWidth("Saving the system to tape"), node.getPreferredSize().width);
    }

    @Test
    public void aNodeOnAPanelNotYetShownIsSizedWithThePanelsFont() {
        // The panel is never added to a window, so the node can measure only with the font set on
        // the panel; one line of height is expected.
        Panel panel = new Panel();
        panel.setFont(node.getFont());
        NavigationNode hidden = new NavigationNode("Saving to tape");
        panel.add(hidden);
        hidden.setSize(400, 0);
        assertEquals(fm.getHeight(), hidden.getPreferredSize().height);
    }

    @Test
    public void imagesTallerThanTheTextAreScaledToItAndIndentIt() throws Exception {
        // a GIF decoded as IcClient loads its images
        ByteArrayOutputStream gif = new ByteArrayOutputStream();
        // The 40 by 40 GIF is encoded, decoded with the Toolkit, and waited on with a
        // MediaTracker, so the image's size is known before the node is measured.
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "gif", gif);
        Image big = Toolkit.getDefaultToolkit().createImage(gif.toByteArray());
        MediaTracker tracker = new MediaTracker(frame);
        tracker.addImage(big, 0);
        tracker.waitForID(0);
        node.setNavigationImages(new NavigationImages(big, big, big, big, big));
        node.setParentNode(new NavigationNode(), 0);
        node.setWordWrap(false);
        lines("Saving to tape", 10);
        // The image is taller than the text, so it is scaled to the font's ascent and adds exactly
        // that ascent to the width of the unwrapped text.
        assertEquals(fm.stringWidth("Saving to tape") + fm.getAscent(), node.getPreferredSize().width);
    }
}
