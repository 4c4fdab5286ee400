package standin;

import com.ibm.eserver.ic.navigation.IcClient;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Stand-in for a web browser with a Java plug-in, which no machine here has. It shows IcClient in
 * a Frame with the code base of its first argument and the applet parameters NAME=value of the
 * others, calls init() and start(), and then reads standard input: each line "method arg ..."
 * calls IcClient's public method of that name with those strings, as the page's JavaScript does,
 * and prints what it returns. showDocument and showStatus are printed.
 *
 * java --limit-modules java.se -cp target/classes standin.Browser CODE_BASE [NAME=value ...]
 */
public class Browser implements AppletStub, AppletContext {

    private URL code_base;
    private Hashtable parameters = new Hashtable();

    /** Start IcClient with the code base and NAME=value parameters of args, as a page would. */
    public static IcClient open(String[] args) throws Exception {
        Browser browser = new Browser();
        browser.code_base = new URL(args[0]);
        for (int i = 1; i < args.length; i++) {
            int split = args[i].indexOf("=");
            browser.parameters.put(args[i].substring(0, split), args[i].substring(split + 1));
        }
        IcClient client = new IcClient();
        client.setStub(browser);
        Frame frame = new Frame("IcClient");
        frame.add(client);
        frame.setSize(300, 500);
        frame.setVisible(true);
        client.init();
        client.start();
        return client;
    }

    public static void main(String[] args) throws Exception {
        IcClient client = open(args);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            StringTokenizer st = new StringTokenizer(line);
            if (!st.hasMoreTokens())
                continue;
            String name = st.nextToken();
            Vector call_args = new Vector();
            while (st.hasMoreTokens())
                call_args.addElement(st.nextToken());
            try {
                Method method = IcClient.class.getMethod(name, stringTypes(call_args.size()));
                System.out.println("returned: " + method.invoke(client, call_args.toArray()));
            } catch (InvocationTargetException e) {
                System.out.println(name + " failed: " + e.getCause());
            } catch (Exception e) {
                System.out.println("no public method " + name + " of " + call_args.size() + " strings");
            }
        }
        System.exit(0);
    }

    private static Class[] stringTypes(int count) {
        Class[] types = new Class[count];
        for (int i = 0; i < count; i++)
            types[i] = String.class;
        return types;
    }

    // AppletStub

    public boolean isActive() {
        return true;
    }

    public URL getDocumentBase() {
        // The document base here is the code base, unlike a browser, which gives the URL of the
        // page holding the applet.
        return code_base;
    }

    public URL getCodeBase() {
        return code_base;
    }

    public String getParameter(String name) {
        return (String) parameters.get(name);
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public void appletResize(int width, int height) {
    }

    // AppletContext

    public Image getImage(URL url) {
        return Toolkit.getDefaultToolkit().getImage(url);
    }

    public void showDocument(URL url) {
        showDocument(url, "_self");
    }

    public void showDocument(URL url, String target) {
        // Only printed, unlike a browser, which loads the URL into the target.
        System.out.println("showDocument " + target + " " + url);
    }

    public void showStatus(String status) {
        System.out.println("status: " + status);
    }

    public AudioClip getAudioClip(URL url) {
        return null;
    }

    public Applet getApplet(String name) {
        return null;
    }

    public Enumeration getApplets() {
        return new Vector().elements();
    }

    public void setStream(String key, InputStream stream) {
    }

    public InputStream getStream(String key) {
        return null;
    }

    public Iterator getStreamKeys() {
        // Null in this stub, unlike the AppletContext contract, which gives an Iterator of the
        // stream keys.
        return null;
    }
}
