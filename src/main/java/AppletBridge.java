import COM.drataza.playwrite.DratazaAppletBridge;

/**
 * Bridge to the standalone Drataza Player, used by DratazaApplet
 * when running on a Java 1.1 runtime.
 */
public class AppletBridge extends DratazaAppletBridge {
    /**
     * Loads by name through this class's own loader, so the bridge can resolve classes visible to
     * the applet's class path.
     */
    public Class classForName(String className) throws ClassNotFoundException {
        return Class.forName (className);
    }
}
