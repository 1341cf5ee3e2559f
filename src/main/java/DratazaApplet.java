import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;

/**
 * Drataza Applet entry point.
 * <p>
 * This top-level applet is never the "real" applet.  At init time, it
 * checks whether the Drataza software can be run directly from
 * the browser.  If it can't, it will direct the user to install
 * the software.  If it can, it will create the real Applet implementation,
 * either the standalone Drataza Player bridge or the server-based
 * Simmer Player, and hand control over to it.
 */
public class DratazaApplet 
    extends Applet
    implements ActionListener 
{
    /** A class whose presence indicates that the standalone Player is installed. */
    private static final String classNeeded = "COM.drataza.playwrite.PlaywriteVersion";

    /**
     * Chosen by java.version: names starting with "1.1" get the V1 bridge, all others V2.
     */
    private static final String standaloneClassV1 = "AppletBridge";
    private static final String standaloneClassV2 = "AppletBridge2";
    private static final String serverBasedClass = "COM.drataza.simmer.client.Client";
    
    /** Parameters */
    static final String STANDALONE_WORLD_PARAM = "World";
    static final String SERVER_BASED_WORLD_PARAM = "ServerWorld";
    static final String APPLICATION_PARAM = "ApplicationClass";
    static final String VERSION_NEEDED_PARAM = "VersionNeeded";
    static final String AUTO_INSTALL_PARAM = "AutoInstall";
    static final String INSTALLER_URL_PARAM = "InstallerURL";
    
    /** This field is used to hand off control once we successfully create an 
     * inner applet. */
    private Applet innerApplet = null;
    
    /** True after we create the inner applet, false otherwise. */
    private boolean handedOff = false;
    
    private boolean autoInstall = false;
    private Button installButton = null;
    
    private String remedy = "install the free Drataza Web Player.";
    private String creatorRemedy = "install Drataza Creator.  A free evaluation version is available.";
    
    /**
     * Boots up either the standalone Drataza Player bridge or the
     * server-based Simmer Player, choosing from the parameters, or asks
     * for an installation if the standalone Player is needed but missing.
     */
    public void init() {
        boolean needStandalonePlayer = false;
        boolean wantStandalonePlayer = false;
        boolean haveStandalonePlayer = false;
        
        // A browser may call init again after handoff; forward it instead of repeating the checks.
        if (handedOff) {
            innerApplet.init();
            return;
        }

        // The user can specify either that the Drataza Player should be
        // used, or the server based Simmer Player.  Without a standalone
        // world parameter, the server based Simmer Player is used.
        String standaloneWorld = getParameter(STANDALONE_WORLD_PARAM);
        String serverBasedWorld = getParameter(SERVER_BASED_WORLD_PARAM);
        // Both World and ServerWorld set means the standalone Player is wanted but optional; World
        // alone means it is required.
        if (standaloneWorld != null) {
            needStandalonePlayer = (serverBasedWorld == null);
            wantStandalonePlayer = !needStandalonePlayer;
        }
        
        // We don't always need the standalone player, and the 
        // check for it involves reflection, not trivial processing
        if (needStandalonePlayer || wantStandalonePlayer) {
            // A null VersionNeeded means any installed version of the marker class is accepted.
            haveStandalonePlayer = !needsInstallation(classNeeded, getParameter(VERSION_NEEDED_PARAM));
        }
        if (needStandalonePlayer && !haveStandalonePlayer) {
            String autoInstallParameter = getParameter(AUTO_INSTALL_PARAM);
            // Any AutoInstall value other than "true", ignoring case, leaves autoInstall false and
            // shows the install prompt.
            if ( autoInstallParameter != null) {
                autoInstall = autoInstallParameter.equalsIgnoreCase("true");
            }
            if ( autoInstall ) {
                doInstall();
            } else {
                askForInstall();
            }
            // Nothing is handed off here; start, stop and paint stay no-ops until a later init
            // succeeds.
            return;
        }
        
        // We have everything we need, implement the Applet "handoff/redirect".
        boolean runningStandalone = ((needStandalonePlayer || wantStandalonePlayer) && haveStandalonePlayer);
        // The server-based Player is the fallback, also when the standalone Player is only wanted
        // but missing.
        String innerAppletName = serverBasedClass;
        
        if (runningStandalone) {
            innerAppletName = System.getProperty("java.version").startsWith("1.1") ? standaloneClassV1 : standaloneClassV2;
        }
        
        // This call is unlikely to error, given the previous check, but let's 
        // be safe anyway
        try {
            innerApplet = (Applet)Class.forName(innerAppletName).newInstance();
        } catch(Exception e) {
            e.printStackTrace();
            innerApplet = null;
        }
        // If instantiation failed, handedOff stays false and the applet shows nothing.
        if (innerApplet != null) {
            // The stub must be set before init so the inner applet's parameter and context calls
            // reach this applet.
            innerApplet.setStub(new InnerStub(this, runningStandalone));
            innerApplet.init();
            // Set only after the inner init returns, so an exception there leaves lifecycle calls
            // undelegated.
            handedOff = true;
            setLayout(new BorderLayout());
            add("Center", innerApplet);
            validate();
        }
    }
    
    /**
     * Delegate painting only if we have handed off to an inner applet.
     */
    public void paint(Graphics g) {
        if (handedOff) {
        	innerApplet.paint(g);
        }
    }
    
    public void start() {
    	if (handedOff) {
    		innerApplet.start();
    	}
    }

    public void stop() {
    	if (handedOff) {
    		innerApplet.stop();
    	}
    }
    
    /**
     * Handle button presses, which in this case can only be pressing the
     * "install software" button.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == installButton) {
            doInstall();
        }
    }
    
    public String[][] getParameterInfo() {
        String[][] info = {
            { VERSION_NEEDED_PARAM, "version", "earliest allowed version of the Drataza Player library" },
            { AUTO_INSTALL_PARAM, "boolean", "install automatically? true or false" },
            { INSTALLER_URL_PARAM, "URL", "page to go to perform installation" },
            { STANDALONE_WORLD_PARAM, "filename", "simulation to be run by the standlone Drataza Player" },
            { SERVER_BASED_WORLD_PARAM, "filename", "simulation to be run by the server-based Simmer Player" },
        };
        
        return info;
    }
    
    /** Print a message saying that an installation is needed.  Pushing
     * the "install software" button installs.
     */
    private void askForInstall() {
        Panel installDialog = new Panel();
        installDialog.setLayout(new BorderLayout(20, 20));
        
        // Use the Creator message when the page runs the Creator applet.
        String remedyMsg = remedy;
        String app = getParameter(APPLICATION_PARAM);
        if (app != null) {
            // Matches any ApplicationClass value containing "CreatorApplet", package included.
            if (app.indexOf("CreatorApplet") >= 0) {
                remedyMsg = creatorRemedy;
            }
        }

        Panel msgPanel = new Panel();
        msgPanel.setLayout(new GridLayout(0, 1));
        msgPanel.setFont(new Font("SansSerif", Font.PLAIN, 14));
        msgPanel.add(new Label("To view this section, you need to", Label.CENTER));
        msgPanel.add(new Label(remedyMsg, Label.CENTER));
        Panel msgOuter = new Panel();
        msgOuter.setLayout(new FlowLayout(FlowLayout.CENTER));
        msgOuter.add(msgPanel);
        installDialog.add("Center", msgOuter);
        
        Panel buttonPanel = new Panel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 15, 15));
        installButton = new Button("Install software");
        installButton.setFont(new Font("SansSerif", Font.BOLD, 12));
        installButton.addActionListener(this);
        buttonPanel.add(installButton);
        installDialog.add("South", buttonPanel);

        GridBagLayout gbl = new GridBagLayout();
        // A GridBagLayout with default constraints centres the dialog at its preferred size.
        gbl.setConstraints(installDialog, new GridBagConstraints());
        setLayout(gbl);
        add(installDialog);
        validate();
    }
    
    private void doInstall() {
        try {
            getAppletContext().showDocument(new URL(getParameter(INSTALLER_URL_PARAM) 
            		+ "?" + getDocumentBase().toExternalForm()));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }
    
    /** Return true if we need to install the software, because the needed
     * class is missing or its version is below the specified version.
     * Otherwise, we return false.
     * @param classNeeded full name of a class C that must be present to indicate that the software is installed
     * @param versionNeeded earliest version allowed
     * @return true if C cannot be found or its version number reported by its toString method is below versionNeeded; false otherwise.
     */
    private boolean needsInstallation(String classNeeded, String versionNeeded) {
        try {
        	Class versionClass = Class.forName(classNeeded);
            if (versionNeeded != null) {
                StringTokenizer neededST = new StringTokenizer(versionNeeded, ".", false);
                // The marker class needs a public no-argument constructor; its toString must give
                // a dotted version.
                StringTokenizer currentST = new StringTokenizer(versionClass.newInstance().toString(), ".", false);
                // Set before comparing so the prompt shows the update message whenever the version
                // is too low.
                remedy = "update to Drataza Player V" + versionNeeded + ".";
                // Tokens are compared left to right as hex numbers, e.g. needed "1.a" against
                // current "1.9" gives 0xa > 9, so installation is needed. A needed version with
                // more parts than the current one also needs installation.
                while (neededST.hasMoreTokens()) {
                    if (!currentST.hasMoreTokens()) {
                        return true;
                    }
                    String neededTok = neededST.nextToken();
                    String currentTok = currentST.nextToken();
                    int need;
                    int current;
                    try {
                        need = Integer.parseInt(neededTok, 16);
                        current = Integer.parseInt(currentTok, 16);
                        if (need > current) {
                            return true;
                        } else if (need < current) {
                            return false;
                        }
                    } catch (NumberFormatException e2) {
                        // For non-hex parts only "needed greater" decides; equal or smaller
                        // strings go on to the next part.
                        if (neededTok.compareTo(currentTok) > 0) {
                            return true;
                        }
                    }
                }
            }
            // Reached when every needed part matched, or the current version has extra parts.
            return false;
        } catch (Exception e) {
            // A missing class, a failed newInstance or any other error all count as needing
            // installation.
            return true;
        }
    }
    
    /**
     * Stub for the inner applet that forwards to the outer applet.  When not
     * running standalone, requests for STANDALONE_WORLD_PARAM are answered
     * with SERVER_BASED_WORLD_PARAM.
     */
    private class InnerStub implements AppletStub {
        Applet outer;
        boolean runningStandalone;
        
        InnerStub(Applet outer, boolean runningStandalone) {
            this.outer = outer;
            this.runningStandalone = runningStandalone;
        }
        
        public void appletResize(int width, int height) {
            outer.resize(width, height);
        }
    
        public AppletContext getAppletContext() {
            return outer.getAppletContext();
        }
    
        public URL getCodeBase() {
            return outer.getCodeBase();
        }
    
        public URL getDocumentBase() {
            return outer.getDocumentBase();
        }
        
        public String getParameter(String name) {
        	// Lets the server Player read its world from the World name, matching it
        	// case-insensitively.
        	if (!runningStandalone && name.equalsIgnoreCase(STANDALONE_WORLD_PARAM)) {
        		return outer.getParameter(SERVER_BASED_WORLD_PARAM);
            } else {
                return outer.getParameter(name);
            }
        }
    
        public boolean isActive() {
            return outer.isActive();
        }
    }
}
