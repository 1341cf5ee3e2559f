// Stand-in for the Drataza Player, which can't be had here: reads the World parameter's world,
// plain text in this stand-in, and shows it.
package COM.drataza.playwrite;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.TextArea;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

abstract class WorldBridge extends Applet {
    private boolean editable;

    WorldBridge(boolean editable) {
        this.editable = editable;
    }

    /** Opens the world at url; the caller must close the stream. */
    protected abstract InputStream openAppletWorldStream(URL url) throws IOException;

    public void init() {
        String text;
        try {
            InputStream in = openAppletWorldStream(new URL(getDocumentBase(), getParameter("World")));
            try {
                ByteArrayOutputStream world = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    world.write(buffer, 0, n);
                }
                text = world.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            text = "Cannot open the world: " + e;
        }
        TextArea area = new TextArea(text);
        area.setEditable(editable);
        removeAll();
        setLayout(new BorderLayout());
        add("Center", area);
        validate();
    }
}
