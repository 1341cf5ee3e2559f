// Stand-in for the Drataza Player, which can't be had here: runs the page's ApplicationClass
// inside the bridge, answering its stub from the bridge.
package COM.drataza.playwrite;

import java.applet.Applet;
import java.applet.AppletStub;
import java.awt.BorderLayout;
import java.awt.Label;

public abstract class DratazaAppletBridge extends Applet implements AppletStub {
    private Applet application = null;

    public abstract Class classForName(String className) throws ClassNotFoundException;

    public void init() {
        if (application == null) {
            setLayout(new BorderLayout());
            try {
                application = (Applet) classForName(getParameter("ApplicationClass")).newInstance();
            } catch (Exception e) {
                add("Center", new Label(e.toString()));
                validate();
                return;
            }
            application.setStub(this);
            add("Center", application);
        }
        application.init();
        validate();
    }

    public void start() {
        if (application != null) {
            application.start();
        }
    }

    public void stop() {
        if (application != null) {
            application.stop();
        }
    }

    public void appletResize(int width, int height) {
        resize(width, height);
    }
}
