package com.ibm.eserver.ic.navigation;

import java.net.URL;
import java.util.Vector;

/**
 * A NavigationLoader loads the navigation tree and keeps its selected and visible nodes.
 */
public interface NavigationLoader {

  /**
   * Close the currently selected node if it is open.
   */
  public void closeNode();

  /**
   * Find the node of a URL and make it the selected node.
   * @param url  the url of the node to find.
   * @return the node, or null if it is not found.
   */
  public NavigationNode findNode(URL url);

  /**
   * Find the node of an identifier and make it the selected node.
   * @param identifier  the identifier of the node to find.
   * @return the node, or null if it is not found.
   */
  public NavigationNode findNode(Integer identifier);

  /**
   * Get the breadcrumbs of the selected node.
   * @return a string of breadcrumbs.
   */
  public String getBreadcrumbs();

  /**
   * Get the selected node.
   * @return the selected node.
   */
  public NavigationNode getSelectedNode();

  /**
   * Get the nodes that are currently visible.
   * @return the visible nodes.
   */
  public Vector getVisibleNodes();

  /**
   * Load the navigation and select the first node.
   */
  public void loadNavigation();

  /**
   * Select the next visible node.
   * @return the now selected node.
   */
  public NavigationNode nextNode();

  /**
   * Open the currently selected node if it is closed.
   */
  public void openNode();

  /**
   * Select the previous visible node.
   * @return the now selected node.
   */
  public NavigationNode previousNode();

  /**
   * Set the number of breadcrumb levels to show.
   * @param depth  the depth of the breadcrumbs.
   */
  public void setBreadcrumbDepth(int depth);

  /**
   * Set the images the nodes are drawn with.
   * @param images  the navigation images.
   */
  public void setNavigationImages(NavigationImages images);

  /**
   * Set the selected node and open the tree down to it.
   * @param node  the new selected node.
   */
  public void setSelectedNode(NavigationNode node);

  /**
   * Set whether the nodes at the level of a selected node are closed.
   * @param trim_tree  true to trim the tree.
   */
  public void setTrimTree(boolean trim_tree);

  /**
   * Set the word wrap of the nodes.
   * @param wrap  true to wrap the text of the nodes.
   */
  public void setWordWrap(boolean wrap);

  /**
   * Open the selected node if it is closed, or close it if it is open.
   */
  public void toggleNode();
}
