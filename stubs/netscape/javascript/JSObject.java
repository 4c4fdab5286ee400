package netscape.javascript;

import java.applet.Applet;
import java.util.Hashtable;

/**
 * Stand-in for the JSObject of a browser's Java plug-in (LiveConnect), which no browser here
 * provides. Each object is a path in the applet's page, such as top.navFrame.htmlFrame.document.
 * A member that is read and was never set is an empty object; getElementById gives the member of
 * that id. Each call and each setMember is printed on standard output with its path, as the page
 * would receive it.
 */
public class JSObject {

    private static Hashtable windows = new Hashtable();   // The page window of each applet.

    private String path;
    private Hashtable members = new Hashtable();

    private JSObject(String path) {
        this.path = path;
    }

    /** Get the window of the page that holds the applet. */
    public static synchronized JSObject getWindow(Applet applet) {
        JSObject window = (JSObject) windows.get(applet);
        if (window == null) {
            window = new JSObject("");
            windows.put(applet, window);
        }
        return window;
    }

    private String pathOf(String name) {
        return path.length() == 0 ? name : path + "." + name;
    }

    public synchronized Object getMember(String name) {
        Object member = members.get(name);
        if (member == null) {
            member = new JSObject(pathOf(name));
            members.put(name, member);
        }
        return member;
    }

    public synchronized void setMember(String name, Object value) {
        System.out.println(pathOf(name) + " = " + value);
        members.put(name, value);
    }

    public Object call(String name, Object[] args) {
        StringBuffer call = new StringBuffer(pathOf(name)).append("(");
        for (int i = 0; i < args.length; i++) {
            call.append(i == 0 ? "" : ", ").append(args[i]);
        }
        System.out.println(call.append(")"));
        if (name.equals("getElementById")) {
            return getMember((String) args[0]);
        }
        // Every call but getElementById returns null in this stub, unlike LiveConnect, which
        // returns what the JavaScript function returns.
        return null;
    }

    public String toString() {
        return path;
    }
}
