// Stand-in for the Drataza Player, which can't be had here: the installed Player's version.
package COM.drataza.playwrite;

public class PlaywriteVersion {
    /** The stand-in's installed version, in dotted parts. */
    public String toString() {
        return "2.1.0";
    }
}
