package com.ibm.eserver.ic.navigation;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

// Basic single-column layout engine, for use when spacing between components is needed.
public
class Layout implements LayoutManager {
	/**
	 * Vertical gap added after every visible component, including the last one.
	 */
	private int spacing_size = 0;
	/**
	 * Scratch results shared between setSizes and layoutContainer. They are overwritten on every
	 * call.
	 */
	private int width = 0, height = 0;


	public
	Layout() {
		spacing_size = 0;
	}

	public
	Layout(int _spacing_size) {
		spacing_size = _spacing_size;
	}


	public
	void addLayoutComponent(String name, Component comp) {
	}

	public
	void removeLayoutComponent(Component comp) {
	}

	// Figures out the necessary size of the container based on the
	// number of visible components it contains.
	private
	void setSizes(Container parent) {
		// The width starts at the container's current width and only grows. The height is the sum
		// of the visible components' heights plus spacing.
		int n = parent.getComponentCount();

		width = parent.getSize().width;
		height = 0;

		// Compute our current size requirements based on the size of
		// our components (in a single column).
		for (int i = 0; i < n ; i++) {
			Component comp = parent.getComponent(i);
			if (comp.isVisible()) {
				// Set the component's size so getPreferredSize() will work correctly
				// and then determine the layout bounds of the component.
				comp.setSize(width, 0);
				Dimension pref = comp.getPreferredSize();
				// For example, with spacing 2 and visible heights 10 and 15, the height becomes 12
				// + 17 = 29.
				width = Math.max(pref.width + spacing_size, width);
				height += (pref.height + spacing_size);
			}
		}
	}

	// Returns the preferred dimensions for this layout
	// given the components in the specified target container.
	public
	Dimension preferredLayoutSize(Container parent) {
		Dimension dim = new Dimension(0, 0);
		setSizes(parent);

		// Always add the container's insets!
		Insets insets = parent.getInsets();
		dim.width = width + insets.left + insets.right;
		dim.height = height + insets.top + insets.bottom;

		return dim;
	}

	// Returns the minimum dimensions needed to layout the components
	// contained in the specified target container.
	public
	Dimension minimumLayoutSize(Container parent) {
		// Minimum and preferred sizes are the same, so this layout never shrinks its components.
		return preferredLayoutSize(parent);
	}

	// Lays out the specified container.
	public
	void layoutContainer(Container parent) {
		Insets insets = parent.getInsets();
		int n = parent.getComponentCount();
		int x = insets.left;
		int y = insets.top;

		width = parent.getSize().width;
		height = 0;

		for (int i = 0 ; i < n ; i++) {
			Component comp = parent.getComponent(i);
			if (comp.isVisible()) {
				// Set the component's size so getPreferredSize() will work correctly
				// and then determine the layout bounds of the component.
				comp.setSize(width, 0);
				Dimension pref = comp.getPreferredSize();
				// Each component gets its own preferred width, not the column width.
				comp.setBounds(x, y, pref.width, pref.height);

				width = Math.max(pref.width + spacing_size, width);
				height += (pref.height + spacing_size);
				y += (pref.height + spacing_size);
			}
		}
		// Set the size of the container.
		parent.setSize(width, height);
	}

	public
	String toString() {
		return getClass().getName() + "[spacing_size=" + spacing_size + "]";
	}
}
