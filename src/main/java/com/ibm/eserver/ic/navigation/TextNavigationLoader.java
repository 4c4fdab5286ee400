package com.ibm.eserver.ic.navigation;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Hashtable;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * TextNavigationLoader loads the navigation.txt file and builds the navigation node tree.
 */
public class TextNavigationLoader implements NavigationLoader {


  //////////////////////////////////////////////////////////////////////////////////////////
  // Member Variables                                                                     //
  //////////////////////////////////////////////////////////////////////////////////////////
 
  private String code_base;                   // The generic code base from the web browser
  private String directory_base;              // The base directory the navigation.txt file is in.
  private String text_file;                   // The text file name to load.
  private NavigationNode root_node;           // The root node of the navigation tree.
  private NavigationNode selected_node;       // The currently selected node in the navigation tree.
  private Vector visible_nodes;               // The nodes that are currently visible.
  private IdentifierFactory id_factory;       // Factory class to create identifiers.
  
  private Hashtable filename_hash = new Hashtable();      // Holds Nodes
  private Hashtable identifier_hash = new Hashtable();

  private NavigationImages images = null;   // Object holding the navigation images

  private boolean word_wrap = true;           // Turn off/on word wrapping for node text
  private int breadcrumb_depth = 3;           // Number of breadcrumb levels to show.
  private int identifier_count = -1;
  private boolean trim_tree = false;          // Close nodes at same level when selecting a node.


  //////////////////////////////////////////////////////////////////////////////////////////
  // Constructor(s)                                                                       //
  //////////////////////////////////////////////////////////////////////////////////////////

  /**
   * Class constructor.
   * @param cb  the codebase as passed to the Java applet.
   * @param file  the text file to read the navigation from.
   */
  public TextNavigationLoader(String cb, String file) {
    // One factory per loader, so identifiers are unique within this tree only.
    id_factory = new IdentifierFactory();
    
    // Ensure a trailing slash so code_base + text_file forms a valid URL and the prefix check
    // below matches.
    if (! cb.endsWith("/")) {
      cb += "/";
    }
    code_base = cb;
    text_file = file;
    
    // A file given as a full URL under the code base is reduced to a relative name, which is what
    // the class loader lookup needs.
    if (file.startsWith(cb)) {
      text_file = file.substring(cb.length());
    }
    
    // Calculate the directory navigation.txt came from so other calculated sub-directories 
    // are supported.
    directory_base = code_base + text_file.substring(0, text_file.lastIndexOf("/") + 1);
  }


  /**
   * Add the node and its children to the tables.
   * @param node  the current node.
   */
  private void addToTables(NavigationNode node) {
    
    // Add node to the hashtable
    URL url = node.getURL();
    if (url != null) {
      // Several nodes may share a URL, so each URL maps to a list of nodes rather than to a single
      // node.
      Vector v = (Vector) filename_hash.get(url);
      if (v == null) {
        v = new Vector();
      }
      v.addElement(node);
      filename_hash.put(url, v);
      // Only nodes with a URL are indexed by identifier, so findNode(Integer) cannot reach nodes
      // without one.
      identifier_hash.put(node.getIdentifier(), node);
    }
      
    // Store all the children
    Vector child_nodes = node.getChildren();
    // Children are indexed depth-first, so each list keeps its nodes in file order.
    for (int i=0; i < child_nodes.size(); i++) {
      NavigationNode child_node = (NavigationNode) child_nodes.elementAt(i);
      addToTables(child_node);
    } 
  }


  /**
   * Close the currently selected node if it is open.
   */
  public void closeNode() {
    if (selected_node != null) {
      if (selected_node.isOpen()) {
        selected_node.close();
        compileVisibleNodes();
      }
    }
  }


  /**
   * Work out what nodes are visible and add them to the visible_nodes variable.
   */
  private void compileVisibleNodes() {
   
    // Reset the visible nodes.
    visible_nodes = new Vector();

    // The list is rebuilt from scratch, so every open or close must be followed by a call here.
    compileVisibleNodes(root_node);
  }


  /**
   * Recursive method to work out what nodes are visible and add them to the visible_nodes 
   * variable.
   * @param node  the node to work out the visibility for.
   */
  private void compileVisibleNodes(NavigationNode node) {
   
    // The root itself is never listed; its children make up the first visible level.
    if (! node.equals(root_node)) {
      visible_nodes.addElement(node);
    }

    // Children of a closed node are skipped entirely, however deep they are.
    if (node.isOpen()) {
      if (node.getHasChildren()) {
        Vector child_nodes = node.getChildren();
        for (int i=0; i < child_nodes.size(); i++) {
          NavigationNode child_node = (NavigationNode) child_nodes.elementAt(i);
          compileVisibleNodes(child_node);
        }
      }
    }
  }


  /**
   * Get a string of breadcrumbs.
   * @return a string of breadcrumbs.
   */
  public String getBreadcrumbs() {
    String breadcrumbs = "";
    
    if (visible_nodes != null && breadcrumb_depth > 0) {
      NavigationNode node = selected_node;
      
      // The selected node is always the last crumb, and parents are prepended in front of it.
      breadcrumbs = "<a href=\"#\" " +
          "onclick=\"openBreadcrumb('" + node.getIdentifier() + "');\">" +
          node.getText() + "</a>&nbsp;";

      // Add the parent.
      for (int i = 1; i < breadcrumb_depth; i++) {
        node = node.getParentNode();
        if (node != null) {
          // Stops at the root, so the synthetic "__root__" label never shows.
          if (! node.getText().equals("__root__")) {
            breadcrumbs = "<a href=\"#\" " +
                "onclick=\"openBreadcrumb('" + node.getIdentifier() + "');\">" +
                node.getText() + "</a>&nbsp;>&nbsp;" + breadcrumbs; 
          } else {
            return breadcrumbs;
          }
        } else {
          return breadcrumbs;
        }
      }
    }
    return breadcrumbs;
  }


  /**
   * Method to return the root node.
   * @return the root node.
   */
  public NavigationNode getRootNode() {
    return root_node;
  }


  /**
   * Method to return the selected node.
   * @return the selected node.
   */
  public NavigationNode getSelectedNode() {
    return selected_node;
  }


  /**
   * Method to return the visible nodes.
   * @return the visible nodes.
   */
  public Vector getVisibleNodes() {
    // Lazy first call: this picks the first visible node as the selection.
    if (visible_nodes == null) {
      compileVisibleNodes();

      // Start the tree off at the first node.
      selected_node = (NavigationNode) visible_nodes.firstElement();
    } 
    return visible_nodes;   
  }


  /**
   * Method to return the the node by its URL.
   * @param url  the url of the node to find.
   * @return the node.
   */
  public NavigationNode findNode(URL url) {

    // Dereferences selected_node, so loadNavigation must have run first.
    if (url.equals(selected_node.getURL())) {
      return selected_node;
    }

    NavigationNode node = null;
    if (visible_nodes != null) {      
      node = findNodeInTree(url);
    }
    
    // Falls back to matching the URL with its fragment removed, so that "page.html#sec" finds the
    // node for "page.html".
    if (node == null && url.getRef() != null) {

      // If a node is still not found then try to remove a ref if it exists.
      String ref_file_name = url.toString();
      String url_string = ref_file_name.substring(0, ref_file_name.indexOf("#"));
      System.out.println("url_string: "+url_string);
      
      try {
        url = new URL(url_string);
        node = findNodeInTree(url);
      } catch (Exception e) {
        System.out.println("url_string failed: "+e);
      }
    }

    if (node != null) {
      System.out.println("node found: "+node);
      setSelectedNode(node);
    } else {
      System.out.println("node not found: "+url);
    }

    return node;
  }


  /**
   * Method to return the the node by its identifier.
   * @param i  the identifier of the node to find.
   * @return the node.
   */
  public NavigationNode findNode(Integer i) {

    // Identifiers compare with equals because they are Integer objects.
    if (i.equals(selected_node.getIdentifier())) {
      return selected_node;
    }

    NavigationNode node = (NavigationNode) identifier_hash.get(i);

    if (node != null) {
      System.out.println("node found: "+node);
      setSelectedNode(node);
    } else {
      System.out.println("node not found: "+i);
    }

    return node;
  }


  /**
   * Method to return the the node from the open nodes by its URL.
   * @param url  the url of the node to find.
   * @return the node.
   */
  protected NavigationNode findNodeInTree(URL url) {

    NavigationNode node = null;
    if (visible_nodes != null) {
      Vector v = (Vector) filename_hash.get(url);
      
      if (v != null) {
        if (! v.isEmpty()) {
          //
          // We have n nodes for that URL.  We should see how far 
          // apart they are in the tree and get the one that is closest.
          //
          int distance;
          // Acts as a sentinel for "no candidate yet"; deeper separations than this are never
          // preferred.
          int nearest = 1000;
          int nearest_offset = 0;

          for (int i=0; i < v.size(); ++i) {
            NavigationNode n = (NavigationNode) v.elementAt(i);
            // distance() follows only parent links, so this measures the hops from n up to the
            // selection; -1 means the selection is not an ancestor of n.
            distance = distance(n, selected_node);

            // Not an ancestor of the selected node, so try the other direction.
            if (distance == -1) {
              distance = distance(selected_node, n);
            }

            // A distance of 0 (the selected node itself) is not counted, and unrelated candidates
            // keep offset 0, so the first list entry is the default.
            if (distance > 0) {
              if (distance < nearest) {
                nearest_offset = i;
                nearest = distance;
              }
            }
            // Assigned inside the loop, but after the loop it holds the nearest candidate, or the
            // first one if none are related.
            node = (NavigationNode) v.elementAt(nearest_offset);
          }
        }
      }
    }
    return node;
  }


  /**
   * Return the distance between two nodes.
   * @param n1 first node.
   * @param n2 second node.
   * @return the distance between the two nodes, -1 if they aren't related.
   */
  private int distance(NavigationNode n1, NavigationNode n2) {

    // We went past the root, so they aren't related.
    if (n1.equals(root_node)) {
      return -1;
    }
    if (n1.equals(n2)) {
      return 0;
    }
    int rc = distance(n1.getParentNode(), n2);
    if (rc == -1) {
      return rc;
    } else { 
      // Each step up adds one, so a grandparent is at distance 2.
      return rc + 1;
    }
  }


  /**
   * Load the navigation from the text file and build the navigation tree.
   */
  public void loadNavigation() {

    Stack parent_stack = new Stack();
    String href = null;

    try {

      int node_level = 0;
      // The synthetic root sits at the level below the file's top level, so nodes written with
      // level 1 attach to it.
      root_node = new NavigationNode("__root__");
      
      // Get unique identifier.
      root_node.setIdentifier(id_factory.createIdentifier());
      
      // Load the file and construct the navigation tree.
      URL url = null;
      InputStream is = null;

      // Try jar file first
      try {
          is = this.getClass().getClassLoader().
        	getResourceAsStream(text_file);
          if (is == null) {
              throw new FileNotFoundException(text_file);
          }
          System.out.println("got stream from jar");
          url = new URL(code_base + text_file);
      } catch (Exception e) {
          // Try codeBase
          url = new URL(code_base + text_file);
          is = url.openStream();
          System.out.println("got stream from url");
      }
      if (url != null) {
          root_node.setURL(url);
      }

      NavigationNode p = root_node;
      // The file is read as UTF-8 regardless of platform default. If both sources failed, the
      // outer catch has the error and resets to an empty root.
      BufferedReader bin = new BufferedReader(new InputStreamReader(is, "UTF8"));

      String str; 
      while ((str = bin.readLine()) != null) {

        // Line format is level<name<href, split on '<' or '>'; lines with fewer than two tokens
        // are ignored.
        StringTokenizer st = new StringTokenizer(str, "<>");

        if (st.countTokens() >= 2) {

          // Create a new node
          NavigationNode n = null;

          // A non-numeric level throws, abandoning the whole load and leaving an empty tree.
          node_level = (new Integer(st.nextToken())).intValue();
          
          String node_name = st.nextToken();

          if (st.hasMoreTokens()) {
            href = st.nextToken().trim();
          } else {
            href = null;
          }

          n = new NavigationNode(node_name);
          n.setWordWrap(word_wrap);

          // Get unique identifier.
          n.setIdentifier(id_factory.createIdentifier());
            
          // Set the node's URL.
          if (href != null) {
            try {
              // Absolute hrefs are used as is; relative ones are resolved against the directory
              // holding the text file.
              url = new URL(href);
            } catch (Exception e1) {
              try {
                url = new URL(directory_base + href);
              } catch (Exception e2) {
                url = null;
              }
            }
            
            if (url != null) {
              n.setURL(url);
            }
          }

          // Set the node's images.
          if (images != null) {
            n.setNavigationImages(images);
          }

          boolean stop = false;

          // Walks up the parent stack until it finds a node exactly one level above this one. A
          // level that skips ahead, such as 1 then 3, or a level of 0 finds none and goes on the top
          // level.
          while (! stop) {
            if ((p.getLevel() + 1) == node_level) {
              // Add the node to its parent's children
              p.addToChildren(n);

              // Set the parent to the new node
              parent_stack.push(p);
              // The new node becomes the candidate parent for the next line, which handles a
              // deeper level.
              p = n;

              stop = true;
            } else {
              // Any node we climb past without children is marked as a leaf so toggleNode will not
              // open it.
              if (p.getChildren().isEmpty()) {
                p.setHasChildren(false);
              } 
              if (! parent_stack.isEmpty()) {
                p = (NavigationNode) parent_stack.pop();
              } else {
                node_level = p.getLevel() + 1;
              }
            }
          }

        }
      }
      bin.close();
    } catch (Exception e) {
      e.printStackTrace();
      // On any failure the tree is replaced by an empty root, so everything below still has a root
      // to work with.
      root_node = new NavigationNode("__root__");
    }

    // Add nodes to the Vector and Hashtable.
    addToTables(root_node);

    // Open the root so the first level is shown.
    root_node.open();
    compileVisibleNodes();

    // Start the tree off at the first node.
    selected_node = (NavigationNode) visible_nodes.firstElement();
  }


  /**
   * Open the currently selected node if it is closed.
   */
  public void openNode() {
    if (selected_node != null) {
      if (! selected_node.isOpen()) {
        selected_node.open();
        compileVisibleNodes();
      }
    }
  }


  /**
   * Method to expand the navigation tree to the specified node.
   * @param node  the node to expand the tree to.
   */
  public void openTreeToNode(NavigationNode node) {
    if (visible_nodes != null) {
      selected_node = node;

      openTree(selected_node);
      compileVisibleNodes();
    }
  }


  /**
   * Recursively open nodes back to the root_node
   * @param node  the node to expand the tree to.
   */
  private void openTree(NavigationNode node) {

    NavigationNode n = node.getParentNode();
    if (n != null) {
      // Stops at the root, opening every ancestor so the node becomes visible.
      if (! node.equals(root_node)) {
        n.open();
        openTree(n);
      }
    }
  }


  /**
   * Method to return the next node.
   * @return the next node.
   */
  public NavigationNode nextNode() {
    if (visible_nodes != null) {
        int offset = visible_nodes.indexOf(selected_node);
        // At the last node the selection stays put and is returned unchanged.
        if (offset < (visible_nodes.size() - 1)) {
          selected_node = (NavigationNode) visible_nodes.elementAt(++offset);
        }
        return selected_node;
    } else {
      return null;
    }
  }


  /**
   * Method to return the previous node.
   * @return the previous node.
   */
  public NavigationNode previousNode() {
    if (visible_nodes != null) {
        int offset = visible_nodes.indexOf(selected_node);
        // At the first node the selection stays put and is returned unchanged.
        if (offset > 0) {
          selected_node = (NavigationNode) visible_nodes.elementAt(--offset);
        }
        return selected_node;
    } else {
      return null;
    }
  }


  /**
   * Method to set the breadcrumb display depth.
   * @param depth  the depth of the breadcrumb display.
   */
  public void setBreadcrumbDepth(int depth) {
    breadcrumb_depth = depth;
  }


  /**
   * Set the navigation images.
   * @param images  the NavigationImages object to load the images from.
   */
  public void setNavigationImages(NavigationImages images) {
    this.images = images;
  }


  /**
   * Set the selected node.
   * @param node  the new selected node.
   */
  public void setSelectedNode(NavigationNode node) {
    selected_node = node;
    
    // Close all the nodes at the same level
    if (trim_tree) {
      NavigationNode parent_node = node.getParentNode();
      Vector all_children = parent_node.getChildren();
      for (int i=0; i < all_children.size(); i++) {
        NavigationNode child = (NavigationNode) all_children.elementAt(i);
        // Identifiers are compared by reference here; the selected node itself stays open.
        if (child.getIdentifier() != selected_node.getIdentifier()) {
          child.close();
        }
      }
    }
    
    openTreeToNode(selected_node);
  }


  /**
   * Set whether the tree is trimmed when a node is selected.
   * @param trim_tree - trim the tree of all nodes at the level selected.
   */
  public void setTrimTree(boolean trim_tree) {
    if (this.trim_tree != trim_tree) {
      // Before the tree has been loaded the flag is only kept.
      this.trim_tree = trim_tree;
      if (root_node != null) {
        // If we are trimming the tree then trim it...
        if (trim_tree && selected_node != null) {
          setSelectedNode(selected_node);
        }
      }
    }
  }

  
  /**
   * Set the word wrap of each navigation node.
   * @param wrap  true to enable word wrapping, false to disable it.
   */
  public void setWordWrap(boolean wrap) {
    if (word_wrap != wrap && root_node != null) {
      word_wrap = wrap;
      // Propagation to existing nodes is delegated to the root node.
      root_node.setWordWrap(word_wrap);
    } else {    
      word_wrap = wrap;
    }
  }

  
  /**
   * Method to toggle the selected node.
   */
  public void toggleNode() {
    if (selected_node != null) {
      if (selected_node.isOpen()) {
        closeNode();
      } else {
        // Leaf nodes are never opened.
        if (selected_node.getHasChildren()) {
          openNode();
        }
      }
    }
  }
}
