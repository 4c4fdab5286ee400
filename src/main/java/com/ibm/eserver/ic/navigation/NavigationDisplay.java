package com.ibm.eserver.ic.navigation;

/**
 * A display of the navigation tree, in the applet or in a page frame.
 */
public interface NavigationDisplay {

  /**
   * Set whether visited nodes are shown as visited.
   * @param show_visited  true to show visited nodes as visited.
   */
  public void setShowVisited(boolean show_visited);

  /**
   * Show the visible nodes of the navigation loader again.
   * @param notify_applet  true to tell the page that the navigation changed.
   */
  public void updateDisplay(boolean notify_applet);
}
