// Stand-in for the Drataza Player, which can't be had here: the bridge for runtimes other than
// Java 1.1.
package COM.drataza.playwrite;

public abstract class PrivilegedAppletBridge extends DratazaAppletBridge {
}
