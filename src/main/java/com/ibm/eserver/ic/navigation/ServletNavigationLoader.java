package com.ibm.eserver.ic.navigation;

import com.ibm.eserver.ic.server.TransferNode;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

public class ServletNavigationLoader implements NavigationLoader {

/* The release and language are taken from the code base in the constructor. */

private String release                 = "";
private String language                = "";

private String code_base_string;
private String nav_file;
private URL code_base;
private URL nav_url;
private URL server_url;
/**
 * Maps an Integer id to its loaded NavigationNode. The root is never added; only nodes fetched by
 * openNode are.
 */
private Hashtable identifiers          = new Hashtable ();  // Identifiers
private Vector visible_nodes           = null;
private NavigationNode root_node       = null;
private NavigationNode selected_node   = null;
private boolean word_wrap              = true;
private boolean trim_tree              = false;
private NavigationImages images        = null;
/**
 * Left at 0, getBreadcrumbs returns an empty string until a depth is set.
 */
private int breadcrumb_depth;


/**
 * ServletNavigationLoader constructor doesn't actually load an XML
 * navigation tree, but communicates with an associated servlet.
 * It builds a NavigationNode tree from the servlet's answers.
 * 
 * @param code_base is the base url of the navigation files.
 * @param nav_url is the url of the navigation file.
 * @param servlet_path is the servlet url, absolute or relative
 * to the code base.
 */


public ServletNavigationLoader(URL code_base, URL nav_url, String servlet_path) {

    this.code_base = code_base;
    this.code_base_string = code_base.toString();
    this.nav_url = nav_url;

    /* set the nav_file to just be the filename, not the absolute path */
    nav_file = nav_url.toString();
    // nav_url must start with the code base. The code base's length in characters is cut off the
    // front, so ".../ic2924/nav.xml" under a code base ending ".../ic2924/" gives "nav.xml". A
    // nav_url shorter than the code base throws StringIndexOutOfBoundsException.
    nav_file = nav_file.substring(code_base_string.length());


/* 1st branch - language & release are the last two parts of the code base.
2nd branch - default language & release. */

    StringTokenizer st = new StringTokenizer(code_base_string, "/");
    String[] tokens = new String[st.countTokens()];
    int i = 0;
    while (st.hasMoreTokens()) {
      tokens[i] = st.nextToken();
      i++;
    }
    if (tokens.length > 2) {
       language = tokens[tokens.length - 1];
       release = tokens[tokens.length - 2];
    } else {
       language = "ic2924";
       release = "v5r3";
    }


/* builds the server_url - the url we should call when we want info
   from the server.  If the servlet path is not usable on its own,
   it is taken relative to the code base. */
    
        try {  
          URI uri = new URI(servlet_path);
          server_url = new URL (uri.toString ());
        }
        catch (Exception e1) {
          try {
            URI uri = new URI(code_base_string + servlet_path);
            server_url = new URL (uri.toString ());
          }
          catch (Exception e2) {
            System.out.println("Unable to initialize the ServletNavigationLoader: ");
            e2.printStackTrace();            
          }
        }
     }


/**
 * This private method adds the provided node to its
 * internal identifiers table.
 * It then recursively adds the node's children to
 * the table by calling itself using the node's children.
 *
 * @param node is the NavigationNode object to add to the table
 */

private void addToTables (NavigationNode node) {

    /* Add the node to the tables */
    identifiers.put (node.getIdentifier (), node);

    /* Recursively add all the node's children to the tables */
    Vector children = node.getChildren ();
    for (int i = 0; i < children.size (); i++)
      addToTables ((NavigationNode)children.elementAt (i));
  }


public void closeNode () {
    if (selected_node != null && selected_node.isOpen ()) {
      /* Close the node */
      selected_node.close ();
      /* Update the tree */
      compileVisibleNodes ();
   }
  }


/**
 * This private method compiles the list of the nodes who should
 * be visible in the navigation tree according to which of the
 * nodes are currently open.
 * It initializes the visible_nodes member then calls a private recursive
 * method that actually compiles the vector of visible nodes.
 */

private void compileVisibleNodes () {
   // A new Vector replaces the old one, so a vector returned earlier by getVisibleNodes is not
   // updated.
   visible_nodes = new Vector ();
   compileVisibleNodes (root_node);
  }


/**
 * This private recursive method compiles the list of the nodes
 * who should be visible in the navigation tree according to
 * which of the provided node's children are currently open.
 *
 * @param node is the NavigationNode object whose children
 * who will be checked to see if they are open
 */

private void compileVisibleNodes (NavigationNode node) {

   /* Add this node to the list if it isn't the root node */
    if (!node.equals (root_node)) {
      // The root is left out, so element 0 is the first top-level node. The default selection in
      // loadNavigation and getVisibleNodes depends on this.
      visible_nodes.addElement (node);
    }

    /* If this node is open, recursively add all it's children */
    if (node.isOpen () && node.getHasChildren ()) {
      // Depth-first order matches the order nodes are shown, and nextNode/previousNode step
      // through it.
      Vector children = node.getChildren ();
        for (int i = 0; i < children.size (); i++) {
          compileVisibleNodes ((NavigationNode)children.elementAt (i));
        }
    }
  }


 /** 
  * This method returns the string of breadcrumbs for 
  * the currently selected node.  It makes sure to return
  * to where it either finds no parent or the
  * depth limit has been reached.
  *
  * @return a string representation of the breadcrumbs of 
  * the current selected node
  */

 public String getBreadcrumbs () {

   String breadcrumbs = new String ();   /* The breadcrumb string */

   // Before the tree is loaded, or with a depth of 0 or less, the empty string is returned.
   if (visible_nodes != null && breadcrumb_depth > 0) {
    int depth = 0;

    /* Build, and return the breadcrumbs */
    NavigationNode node = selected_node;
    // The selected node is the last crumb, and each ancestor is put in front. A depth of 3 yields
    // at most grandparent > parent > selected.
    breadcrumbs = "<a href=\"#\" onclick=\"openBreadcrumb('"+node.getIdentifier()+"');\">"+node.getText()+"</a> &nbsp;";
    for (depth = 1; depth < breadcrumb_depth; depth++) {
      node = node.getParentNode ();

      /* Make sure there is a parent */
      if (node == null) {
        break;
      } else {
        /* Make sure the parent is not the root node */
        if (node.getText().equals ("__root__")) {
          break;
        } else {
          breadcrumbs =  " <a href=\"#\" onclick=\"openBreadcrumb('"+node.getIdentifier()+"');\">"+node.getText()+"</a>&nbsp;>&nbsp;" + breadcrumbs;        
        }
      }
    }
   } 
    return breadcrumbs;
  }


/**
 * This method returns the root node of the navigation tree.
 *
 * @return the root NavigationNode of the navigation tree
 */

public NavigationNode getRootNode () {
 return root_node;
}


/**
 * This method returns the currently selected node of
 * the navigation tree.
 *
 * @return the selected NavigationNode of the navigation tree
 */

public NavigationNode getSelectedNode () {
  return selected_node;
}


/**
 * This method returns the vector of the visible NavigationNodes
 * in the navigation tree.
 *
 * @return the vector of the visible NavigationNodes
 * of the navigation tree
 */

public Vector getVisibleNodes () {

  if (visible_nodes == null) {
    compileVisibleNodes ();

    /* Set the first node as the current default */
    selected_node = (NavigationNode)visible_nodes.firstElement ();
  }
  return visible_nodes;
}


/**
 * This method searches for the node that has the same URL as
 * that provided, asking the server where it is not the selected
 * node. A found node becomes the selected node.
 *
 * @return the NavigationNode that has the URL provided,
 * or null if the URL is not found.
 *
 * @param url is the URL that the search is for.
 */

public NavigationNode findNode (URL url) {
  NavigationNode node = null;

  /* Search for the node once the tree is loaded */
  if (visible_nodes != null) {

    /* Quick Search if its the selected node */
    if ((selected_node.getURL ()).equals(url)) {
      // A match on the selected node returns at once, without setSelectedNode, so the tree is not
      // trimmed or reopened.
      return selected_node;
    }
    /* Search the server */
    node = findNodeInDB (url);
  }
  if (node != null) {
    System.out.println("node found: "+node);
    setSelectedNode (node);
  } else {
    System.out.println("node not found: "+url);
  }
  return node;
}


/**
 * This method searches for the node that has the same identifier
 * as that provided, looking in the loaded nodes and then asking
 * the server. A found node becomes the selected node.
 *
 * @return the NavigationNode that has the identifier provided,
 * or null if the identifier is not found.
 *
 * @param identifier is the identifier that the search is for.
 */

public NavigationNode findNode (Integer identifier) {

  NavigationNode node = null;
  
  /* Search for the node once the tree is loaded */
  if (visible_nodes != null) {

    /* Quick Search if its the selected node */
    if (selected_node.getIdentifier ().equals (identifier)) {
      return selected_node;
    }
    /* Search the server */
    node = findNodeInDB (identifier);
  }
  if (node != null) {
    /* Make the node the new selected node */
    setSelectedNode (node);
  }
  return node;
}



private NavigationNode findNodeInDB (URL url) {

 /*  The server returns the ids of the nodes from the node with the
  given file back towards the root. The first of them that is already
  loaded is taken, and the tree is opened down from there until the
  wanted node appears. */

    String relative = url.toString();
    // The server is asked by file name relative to the code base. A URL outside the code base is
    // sent whole.
    if (relative.startsWith (code_base_string)) {
      relative = relative.substring (code_base_string.length ());      
    }

    /* Err on the side of caution */
    if (relative == null || relative.length () == 0) {
      return null;
    }

    String call = "?function=getparent&navfile="+nav_file+"&language="+language+"&release="+release+"&filename="+relative + "&selected="+selected_node.getIdentifier ();
    NavigationNode node = new NavigationNode ();
    URLConnection url_connection = null;
    ObjectInputStream ois = null;
    InputStream is = null;

    /* Find the first returned id whose node is already loaded */
    boolean found = false;
    // The server lists ids from the wanted node back towards the root. Each id not yet loaded is
    // pushed, so popping walks down from the loaded ancestor. For example, answer [42, 17, 5] with
    // only 5 loaded pushes 42 and then 17; 5 is opened, then 17, and then 42 is found.
    Stack stack = new Stack ();
    try {
      URL u = new URL (server_url + call);
      System.out.println("calling: "+u.toString());
      url_connection = u.openConnection ();
      url_connection.setUseCaches (false);
      is = url_connection.getInputStream ();
      ois = new ObjectInputStream (is);
      Vector result = (Vector)ois.readObject ();
      is.close ();
      if (result == null || result.size () == 0) {
        return null;
      } 

    /* loop through the ids, looking for a node that is already loaded */
    for (int i=0; i<result.size(); i++) {
      Integer id = (Integer)result.elementAt (i);
      node = (NavigationNode)identifiers.get (id);
      // If the first id is already loaded, the stack stays empty and that node is returned without
      // opening anything.
      if (node != null) {
        found = true;
        break;
      } else {
        stack.push (id);
      }
    }
    } catch (Exception e) {
      System.out.println("getparent function failed.");
      /* An answer that could not be read leaves the stream open */
      try { if (is != null) is.close (); } catch (Exception e2) {}
    }

    /* make visible the part of the tree that shows the node */
    if (found) {
      while (!stack.isEmpty()) {
        // openNode works on selected_node, so the selection is moved down a level each pass. If
        // the walk returns early, the selection is left at the last node opened.
        this.selected_node = node;
        this.openNode ();

        Vector new_children = this.selected_node.getChildren();
        Integer child_id = (Integer)stack.pop ();
        for (int i=0; i<new_children.size(); i++) {
          node = (NavigationNode)new_children.elementAt (i);
          if (node.getIdentifier ().equals (child_id)) {
            break;
          }
        }
        /* No child is the next node down, so it is not found */
        if (!node.getIdentifier ().equals (child_id)) {
          return null;
        }
      }
      return node;
    }
    return null;
  }


private NavigationNode findNodeInDB (Integer identifier) {

 /*  If the node is not loaded yet, the server returns the ids of the
  nodes from the node with the given identifier back towards the root.
  The first of them that is already loaded is taken, and the tree is
  opened down from there until the wanted node appears. */

  NavigationNode found_node = (NavigationNode)identifiers.get (identifier);
  // A node already in the table is returned without asking the server.
  if (found_node == null) {
    String call = "?function=getparent&navfile="+nav_file+"&language="+language+"&release="+release+"&child_id="+identifier + "&selected="+selected_node.getIdentifier ();
    URLConnection url_connection = null;
    ObjectInputStream ois = null;
    InputStream is = null;

    /* See if we can find a returned identifier in the current tree */
    boolean found = false;
    Stack stack = new Stack ();
    try {
      URL u = new URL (server_url + call);
      System.out.println("calling: "+u.toString());
      url_connection = u.openConnection ();
      url_connection.setUseCaches (false);
      is = url_connection.getInputStream ();
      ois = new ObjectInputStream (is);
      Vector result = (Vector)ois.readObject ();
      is.close ();
      if (result == null || result.size () == 0) {
        return null;
      } else {

        /* loop through the ids, looking for a node that is already loaded */
        for (int i=0; i<result.size(); i++) {
          Integer id = (Integer)result.elementAt (i);
          found_node = (NavigationNode)identifiers.get (id);
          if (found_node != null) {
            found = true;
            break;
          } else {
            stack.push (id);
          }
        }
      }
    } catch (Exception e) {
      System.out.println("getparent function failed.");
      e.printStackTrace();
      try { if (is != null) is.close (); } catch (Exception e2) {}
    }

    /* Go down the tree and make the nodes appear */
    if (found) {
      while (!stack.isEmpty()) {
        // As above, openNode fetches the children of selected_node, so the selection moves down
        // the path while it is opened.
        this.selected_node = found_node;
        this.openNode ();
        Vector new_children = this.selected_node.getChildren();
        Integer child_id = (Integer)stack.pop ();
        for (int i=0; i<new_children.size(); i++) {
          found_node = (NavigationNode)new_children.elementAt (i);
          if (found_node.getIdentifier ().equals (child_id)) {
            break;
          }
        }
        /* No child is the next node down, so it is not found */
        if (!found_node.getIdentifier ().equals (child_id)) {
          return null;
        }
      }
    }
  }
  return found_node;
}


public void openNode () {
  if (selected_node == null) {
    return;
  }
  try {
    // Children are fetched only while getExpanded() is false. The node is opened and the visible
    // list rebuilt even when nothing is fetched.
    if (!selected_node.getExpanded () && selected_node.getHasChildren ()) {
       /* Build the call */
      String call = "?function=getchildren&navfile="+nav_file+"&language="+language+"&release="+release+"&selected="+selected_node.getIdentifier ();
      URLConnection url_connection = null;
      ObjectInputStream ois = null;
      InputStream is = null;

        /* Connect to the servlet */
        URL u = new URL (server_url + call);
        System.out.println("calling: "+u.toString());
        url_connection = u.openConnection ();
        url_connection.setUseCaches (false);
        is = url_connection.getInputStream ();
        ois = new ObjectInputStream (is);
        Vector child_transfer_nodes = (Vector)ois.readObject ();
        /* Sometimes results are null */
        if (child_transfer_nodes == null) {
          // A null answer is treated as no children, and the node is still opened.
          child_transfer_nodes = new Vector ();
        }
        is.close ();

        System.out.println("kids size: "+child_transfer_nodes.size());

        /* Create the new NavigationNodes, and add them to the parents children */
        for (int i=0; i<child_transfer_nodes.size(); i++) {
          TransferNode tn = (TransferNode)child_transfer_nodes.elementAt (i);
          NavigationNode new_node = new NavigationNode ();
          if (images != null) {
            new_node.setNavigationImages (images);
          }

          /* Configure the attributes for the node */
          String title = tn.getAttribute ("title");
          if (title == null) {
            title = "";
          }
          new_node.setText (title);
          String has_kids = tn.getAttribute ("has_kids");
          if (has_kids == null) {
            has_kids = "false";
          }
          // Boolean.valueOf is true only for "true" in any case. Any other value, or none, makes a
          // leaf.
          new_node.setHasChildren (Boolean.valueOf (has_kids).booleanValue ());
          String filename = tn.getAttribute ("filename");
          if (filename != null) {
            /* Take the filename as an absolute URL, else relative to the code base */
            URL result = null;
            try {
              result = new URL (filename);
            } catch (Exception no_stand_alone_failed) {
              try {
                // A filename that is not an absolute URL is taken relative to the code base. If
                // both fail, the node has no URL.
                result = new URL (code_base + filename);
                } catch (Exception infocenter_failed) {
                  // ignore
                }
               }
            if (result != null) {
              new_node.setURL (result);
            }
          }
          String identifier = tn.getAttribute ("identifier");
          if (identifier == null) {
            // A missing identifier becomes 0, the same as the root. In the table a later node with
            // an equal id replaces the earlier one.
            identifier = "0";
          }
          // A non-numeric identifier throws NumberFormatException into the catch below. Children
          // added so far stay, but the node is not opened and the list is not rebuilt.
          new_node.setIdentifier (new Integer(identifier));
          String package_name = tn.getAttribute ("package_name");
          if (package_name != null) {
            new_node.setPackageName (package_name);
          }

          /* Add the new node to the parent's children vector
             and update the tables */
          selected_node.addToChildren (new_node);
          // Registering each node lets findNodeInDB start its walk from any node already loaded.
          addToTables (new_node);
        }
      }

      selected_node.open ();
      compileVisibleNodes ();

    } catch (Exception e) {
      System.out.println("openNode failed: "+e);
      e.printStackTrace();

    }

  }


public void openTreeToNode (NavigationNode selected_node) {
   // The root, having no parent, is ignored here.
   if (selected_node != null && selected_node.getParentNode () != null) {
     this.selected_node = selected_node;
    openTree (this.selected_node);
    compileVisibleNodes ();
  }
}


private void openTree (NavigationNode node) {
  NavigationNode parent = node.getParentNode ();

    // Every ancestor is opened up to the root; the node itself is left as it is.
    if (!node.equals (root_node)) {
      parent.open ();
      openTree (parent);
    }
  }
  

/**
 * This method loads the top level of the navigation tree from the
 * servlet and makes the first visible node the selected node.
 */

public void loadNavigation () {

  try {
    // The root is made open and selected so that openNode fetches the top level with selected=0
    // and compileVisibleNodes descends into it.
    root_node = new NavigationNode ("__root__");   // Start the root node
    root_node.setIdentifier (new Integer(0));      // the root has identifier 0
    root_node.setHasChildren (true);
    root_node.setExpanded (false);
    root_node.open();
    this.selected_node = root_node;

   openNode ();
   compileVisibleNodes ();

   /* Set the first node as the default */
    selected_node = (NavigationNode)visible_nodes.firstElement ();

    } catch (Exception e) {
      System.out.println("Unable to initialize the ServletNavigationLoader: ");
      e.printStackTrace();
    }
  }


/**
 * This method makes the next visible node in the vector the currently
 * selected node. If there is no next visible node then this method
 * doesn't do anything. The method also returns the now current node.
 *
 * @return the now selected NavigationNode
 */

public NavigationNode nextNode () {

  if (visible_nodes != null) {
    // If the selected node is not visible, indexOf gives -1, so nextNode selects element 0 and
    // previousNode changes nothing.
    int index = visible_nodes.indexOf (selected_node);
    if (index < visible_nodes.size () - 1) {
      selected_node = (NavigationNode)visible_nodes.elementAt (index + 1);
    }
    return selected_node;
  }
  return null;
}


/**
 * This method makes the previous visible node in the vector the currently
 * selected node. If there is no previous visible node then this method
 * doesn't do anything. The method also returns the now current node.
 *
 * @return the now selected NavigationNode
 */

public NavigationNode previousNode () {

  if (visible_nodes != null) {
    int index = visible_nodes.indexOf (selected_node);
    if (index > 0) {
      selected_node = (NavigationNode)visible_nodes.elementAt (index - 1);
    }
    return selected_node;
  }
  return null;
}


/**
 * This method set the depth of the breadcrumbs that will be
 * set up for reverse navigation when the current location changes.
 *
 * @param breadcrumb_depth is the depth of the breadcrumbs
 */

public void setBreadcrumbDepth (int breadcrumb_depth) {
  this.breadcrumb_depth = breadcrumb_depth;
}


/**
 * This method sets the NavigationImages object for the
 * node images to use. If the method is not called then the
 * default images will be used.
 *
 * @param images is the NavigationImages object
 */

public void setNavigationImages (NavigationImages images) {
  this.images = images;
}


/**
 * This method sets the selected node and opens the tree down to it.
 * If trim_tree is on, the other children of its parent are closed.
 *
 * @param selected_node is the NavigationNode to be made the current
 * node.
 */

public void setSelectedNode (NavigationNode selected_node) {

  /* Close the parent nodes children if trim_tree is on */
  this.selected_node = selected_node;
  if (trim_tree) {
    // The selected node must have a parent, so the root cannot be selected while trim_tree is on.
    Vector children = this.selected_node.getParentNode ().getChildren ();
    for (int i=0; i<children.size(); i++) {
      NavigationNode node = (NavigationNode)children.elementAt (i);
      if (node.getIdentifier() != this.selected_node.getIdentifier()) {
        node.close ();
      }
    }
  }
    openTreeToNode (this.selected_node);
  }


/**
 * This method sets the trim selected node. If it is set to true,
 * then the children of the parent of the selected node will be 
 * collapsed, leaving the tree open. This makes the size of the 
 * tree shorter.
 *
 * @param trim_tree is the boolean value of true or false
 */

public void setTrimTree (boolean trim_tree) {

  /* If the user has changed the trim format, then
  rebuild the tree */
  if (this.trim_tree != trim_tree && root_node != null) {
    // Turning trimming on reapplies it to the current selection. Turning it off reopens nothing.
    this.trim_tree = trim_tree;
    if (trim_tree && selected_node != null) {
      setSelectedNode (selected_node);
    }
  } else {
    this.trim_tree = trim_tree;
  }
}


/**
 * This method sets whether or not the tree nodes are able to word wrap.
 *
 * @param word_wrap is a value of true or false whether the nodes should word wrap.
 */

public void setWordWrap (boolean word_wrap) {

  /* If the user has changed the word wrap format, then
  pass it on to the tree */
  if (this.word_wrap != word_wrap && root_node != null) {
    this.word_wrap = word_wrap;
    // The setting reaches the tree only when it changes after the tree is loaded. Otherwise it is
    // only stored here.
    root_node.setWordWrap (word_wrap);
  } else {
    this.word_wrap = word_wrap;
  }
}


public void toggleNode () {
  if (selected_node != null) {
    // A node without children is never opened or closed by a toggle.
    if (selected_node.isOpen() && selected_node.getHasChildren ()) {
      closeNode ();
    } else if (selected_node.getHasChildren ()) {
      openNode ();
    }
  }
}


}
