import COM.drataza.playwrite.PrivilegedAppletBridge;

/** Version of AppletBridge used on runtimes other than Java 1.1 */
public class AppletBridge2 extends PrivilegedAppletBridge {
    /**
     * Same lookup as AppletBridge, resolving names through this class's own loader.
     */
    public Class classForName(String className) throws ClassNotFoundException {
        return Class.forName (className);
    }
}
