// Stand-in for the Simmer Player's client, which comes from the Simmer server and can't be had
// here: shows which world it was asked to run.
package COM.drataza.simmer.client;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Label;

public class Client extends Applet {
    public void init() {
        removeAll();
        setLayout(new BorderLayout());
        add("Center", new Label("Simmer Player world: " + getParameter("World"), Label.CENTER));
        validate();
    }
}
