package standin;

import com.ibm.eserver.ic.navigation.DOMParser;
import com.ibm.eserver.ic.navigation.IdentifierFactory;
import com.ibm.eserver.ic.navigation.NavigationNode;
import com.ibm.eserver.ic.server.TransferNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Stand-in for the navigation servlet (IcNavigationServer) that ServletNavigationLoader asks,
 * which can't be had here. It reads DOCUMENT_ROOT/release/language/navfile with DOMParser, keeps
 * the tree of each file it has read, and answers getchildren with a serialized Vector of
 * TransferNode and getparent with a serialized Vector of the Integer identifiers from the node
 * back to the root. Filenames are relative to the language folder. It serves nothing else.
 *
 * java --limit-modules java.se,jdk.httpserver -cp target/classes standin.NavigationServer PORT DOCUMENT_ROOT
 */
public class NavigationServer implements HttpHandler {

    private File document_root;
    private Hashtable trees = new Hashtable();    // The root node of each file read, by its URL.

    /** Start the server on 127.0.0.1 at the given port. */
    public static HttpServer start(int port, File document_root) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        NavigationServer handler = new NavigationServer();
        handler.document_root = document_root.getAbsoluteFile();
        server.createContext("/", handler);
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("navigation server at http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    public void handle(HttpExchange exchange) throws IOException {
        Hashtable query = new Hashtable();
        StringTokenizer st = new StringTokenizer(String.valueOf(exchange.getRequestURI().getRawQuery()), "&");
        while (st.hasMoreTokens()) {
            String pair = st.nextToken();
            int split = pair.indexOf("=");
            if (split != -1)
                query.put(pair.substring(0, split), URLDecoder.decode(pair.substring(split + 1), "UTF-8"));
        }
        String function = (String) query.get("function");
        Vector answer = new Vector();
        String base = new File(document_root, query.get("release") + "/" + query.get("language"))
            .toURI().toURL().toString();
        NavigationNode root = getTree(base + query.get("navfile"), base);
        if ("getchildren".equals(function)) {
            NavigationNode node = findNode(root, base, (String) query.get("selected"), null);
            Vector children = (node == null) ? new Vector() : node.getChildren();
            for (int i = 0; i < children.size(); i++)
                answer.addElement(transferNode((NavigationNode) children.elementAt(i), base));
        } else if ("getparent".equals(function)) {
            NavigationNode node = findNode(root, base, (String) query.get("child_id"), (String) query.get("filename"));
            for (; node != null; node = node.getParentNode())
                answer.addElement(node.getIdentifier());
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, 0);
        ObjectOutputStream out = new ObjectOutputStream(exchange.getResponseBody());
        out.writeObject(answer);
        out.close();
    }

    /** The tree of a navigation file, read with DOMParser the first time it is asked for. */
    private synchronized NavigationNode getTree(String nav_file, String base) throws IOException {
        NavigationNode root = (NavigationNode) trees.get(nav_file);
        if (root == null) {
            IdentifierFactory factory = new IdentifierFactory();
            root = new NavigationNode();
            root.setIdentifier(factory.createIdentifier());
            root.setChildFile(new URL(nav_file));
            DOMParser parser = new DOMParser(root, base);
            parser.setIdentifierFactory(factory);
            parser.parseFile();
            root = parser.getRootNode();
            trees.put(nav_file, root);
        }
        return root;
    }

    /** The first node, depth first, with the given identifier or filename. */
    private NavigationNode findNode(NavigationNode node, String base, String identifier, String filename) {
        if (node.getIdentifier().toString().equals(identifier)
            || (node.getURL() != null && relativeName(node.getURL(), base).equals(filename)))
            return node;
        Vector children = node.getChildren();
        for (int i = 0; i < children.size(); i++) {
            NavigationNode found = findNode((NavigationNode) children.elementAt(i), base, identifier, filename);
            if (found != null)
                return found;
        }
        return null;
    }

    private String relativeName(URL url, String base) {
        String name = url.toString();
        return name.startsWith(base) ? name.substring(base.length()) : name;
    }

    private TransferNode transferNode(NavigationNode node, String base) {
        TransferNode tn = new TransferNode();
        tn.setAttribute("title", node.getText());
        tn.setAttribute("has_kids", String.valueOf(node.getHasChildren()));
        if (node.getURL() != null)
            tn.setAttribute("filename", relativeName(node.getURL(), base));
        tn.setAttribute("identifier", node.getIdentifier().toString());
        if (node.getPackageName() != null)
            tn.setAttribute("package_name", node.getPackageName());
        return tn;
    }
}
