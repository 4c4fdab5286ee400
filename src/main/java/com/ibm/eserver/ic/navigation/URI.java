package com.ibm.eserver.ic.navigation;

import java.util.Stack;
import java.util.StringTokenizer;

/**
 * URI - generalise URL's into URI's class.
 *   1) Reduces supplied URL into normalised form.
 */
public class URI {

  //////////////////////////////////////////////////////////////////////////////////////////
  // Member Variables                                                                     //
  //////////////////////////////////////////////////////////////////////////////////////////

  private String original_uri = "";          // The URI as supplied.
  private String uri = "";                   // The normalised URI.
  private String scheme = "";                // The URI scheme, eg. http://
  private String host = "";                  // The URI host.
  private String path = "";                  // The URI path, eg. /tech/url/
  private String query = "";                 // The URI query, eg. ?foo=bar
  private String hash = "";                  // The URI hash, eg. #myref


  //////////////////////////////////////////////////////////////////////////////////////////
  // Constructor(s)                                                                       //
  //////////////////////////////////////////////////////////////////////////////////////////

 /**
  * Class constuctor.
  */
  public URI(String uri_string) throws Exception {

    uri_string = uri_string.trim();
    original_uri = uri_string;
    int offset;
    String url = uri_string;

    if ((offset = uri_string.indexOf("://")) != -1) {
      // Valid URI (with a scheme) 
      scheme = uri_string.substring(0, offset+3);
      // The scheme keeps its "://" so it can be put back in front of the rebuilt URI unchanged.
      url = uri_string.substring(offset+3);
    } else if ((offset = uri_string.toLowerCase().indexOf("file:/")) != -1) {
        // No "://", so fall back to a "file:/" prefix.
        scheme = uri_string.substring(0, offset+6);
        url = uri_string.substring(offset+6);
    } else {
      throw new Exception("URI is missing a schema.");
    }

    // [2.] Cut out hash (#); uses last part of the URL
    if ((offset = url.indexOf("#")) > 0) {
      hash = url.substring(offset);
      url = url.substring(0, offset);
    }

    // [3.] Cut out query (?); uses last part of the URL
    if ((offset = url.indexOf("?")) > 0) {
      query = url.substring(offset);
      url = url.substring(0, offset);
    }

    // [4.] Keep a leading slash with the scheme.
    if (url.startsWith("/")) {
      // The tokenizer drops empty segments, so a leading slash would be lost without this.
      scheme += "/";
    }

    // [5.] PATH: will resolve back ".." and "."
    StringTokenizer tokenizer = new StringTokenizer(url, "/");
    Stack segments = new Stack();
    while (tokenizer.hasMoreTokens()) {
      String segment = tokenizer.nextToken();
      
      // Remove any ".." , but stop falling past the top of the stack
      if (segment.equals("..")) {
        // A ".." at the top level is kept rather than discarded, so "a/../../b" becomes "../b".
        if (! segments.isEmpty()) {
          segments.pop();
          continue;
        }
      }
      
      // Skip the current directory
      if (! segment.equals(".")) {
        segments.push(segment);
      }
    }
    while (! segments.isEmpty()) {
      String segment = (String) segments.pop();
      // Popping reverses the stack back into path order, with a trailing slash added.
      path = segment + "/" + path;
    }
    if (path.length() > 0) {
      path = path.substring(0, path.length()-1);
    }
    
    uri = scheme + path + query + hash;
  }


  //////////////////////////////////////////////////////////////////////////////////////////
  // Methods                                                                              //
  //////////////////////////////////////////////////////////////////////////////////////////

  /**
   * Return the normalized URI.
   * @return the normalized URI.   
   */
  public String toString() {
    return uri;
  }
  
  /**
   * Method to retrieve the hash valuye of the URL
   * @return the hash value.
  */
  public String getHash() {
    return hash;
  }

  /**
   * Method to retrieve the URL without the hash value
   * @return the URL without the hash value.
  */
  public String getURINoHash() {
    // Identical to toString() without the fragment; the query is kept.
    return scheme + path + query;
  }
}
