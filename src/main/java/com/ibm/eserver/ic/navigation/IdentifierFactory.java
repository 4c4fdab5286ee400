package com.ibm.eserver.ic.navigation;

/**
 * IdentifierFactory hands out the identifiers of the navigation nodes.
 */
public class IdentifierFactory {

  private int next_identifier = 0;            // The identifier the next call returns.

  /**
   * Create a new identifier, unique within this factory; the first one is 0.
   * @return the new identifier.
   */
  public synchronized Integer createIdentifier() {
    // Synchronized so two callers never get the same identifier; the post-increment hands out 0
    // first, then 1, 2 and so on.
    return new Integer(next_identifier++);
  }
}
