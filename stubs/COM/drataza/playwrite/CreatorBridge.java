// Stand-in for the Drataza Player, which can't be had here: shows the world for editing, as
// Creator does.
package COM.drataza.playwrite;

public abstract class CreatorBridge extends WorldBridge {
    public CreatorBridge() {
        super(true);
    }
}
