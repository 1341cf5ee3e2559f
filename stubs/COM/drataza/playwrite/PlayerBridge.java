// Stand-in for the Drataza Player, which can't be had here: shows the world read-only.
package COM.drataza.playwrite;

public abstract class PlayerBridge extends WorldBridge {
    public PlayerBridge() {
        super(false);
    }
}
