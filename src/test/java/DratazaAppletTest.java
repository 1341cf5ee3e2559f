/*
 * Exercises DratazaApplet by loading it, giving it one proxy that acts as both AppletStub and
 * AppletContext, calling init, and then inspecting the component tree it built. The run helpers
 * fill the shared params map from name/value pairs. The text, all and inner helpers read back what
 * the applet shows or which inner applet it chose. The shown list records the URLs handed to
 * showDocument, and documentBase points at a per-test temporary folder that holds pond.world.
 * Tests that call run twice clear params in between, because run only adds to the map.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Label;
import java.awt.TextComponent;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.FileWriter;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Drives DratazaApplet as its host does: a stub and context of the test's own, then init. */
public class DratazaAppletTest {
    /**
     * A fresh folder for each test serves as both document base and code base, so relative World
     * names such as pond.world resolve into it.
     */
    @Rule public TemporaryFolder page = new TemporaryFolder();

    private final Map<String, String> params = new HashMap<>();
    /**
     * The proxy's showDocument fills this list, so tests can check where the applet sent the
     * browser without having a browser.
     */
    private final List<URL> shown = new ArrayList<>();
    private URL documentBase;

    /** Loads the project's classes as a browser without the standalone Player would. */
    private static final ClassLoader NO_PLAYER = new URLClassLoader(
            new URL[] {DratazaApplet.class.getProtectionDomain().getCodeSource().getLocation()},
            ClassLoader.getSystemClassLoader().getParent()) {
        // The parent is the system loader's parent, so the project's classes are not delegated
        // upward and are loaded again from the code source. Every class in COM.drataza.playwrite
        // is refused, while COM.drataza.simmer.client.Client still loads, which is what the
        // fallback tests rely on.
        protected Class<?> findClass(String name) throws ClassNotFoundException {
            if (name.startsWith("COM.drataza.playwrite.")) {
                throw new ClassNotFoundException(name);
            }
            return super.findClass(name);
        }
    };

    /** An application applet that logs the calls the bridge hands on to it. */
    public static class Recorder extends Applet {
        /**
         * Static because the bridge creates Recorder itself by reflection, so the test can only
         * read the log through a shared field that outlives each test; it must be cleared before
         * use.
         */
        static final StringBuilder log = new StringBuilder();
        public void init() { log.append("init "); }
        public void start() { log.append("start "); }
        public void stop() { log.append("stop "); }
    }

    @Before
    public void writeWorld() throws Exception {
        // File.toURI ends a directory's URI with a slash, so new URL(documentBase, "pond.world")
        // resolves inside the folder rather than beside it.
        documentBase = page.getRoot().toURI().toURL();
        try (FileWriter world = new FileWriter(page.newFile("pond.world"))) {
            world.write("three frogs and a heron");
        }
    }

    /**
     * nameValues must alternate names and values; an odd count throws
     * ArrayIndexOutOfBoundsException on the last name.
     */
    private Applet run(ClassLoader loader, String... nameValues) throws Exception {
        for (int i = 0; i < nameValues.length; i += 2) {
            params.put(nameValues[i], nameValues[i + 1]);
        }
        // Loading through the given loader makes every class DratazaApplet looks up come from that
        // loader, so NO_PLAYER hides the Player from it.
        Applet applet = (Applet) loader.loadClass("DratazaApplet").newInstance();
        // The proxy returns itself from getAppletContext, so stub and context calls share params,
        // documentBase and shown.
        applet.setStub((AppletStub) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {AppletStub.class, AppletContext.class}, (host, method, args) -> {
                    switch (method.getName()) {
                        case "getParameter": return params.get(args[0]);
                        case "getDocumentBase": case "getCodeBase": return documentBase;
                        case "getAppletContext": return host;
                        case "showDocument": shown.add((URL) args[0]); return null;
                        case "isActive": return true;
                        // Null suits object and void returns. A method with a primitive return
                        // would make the proxy throw NullPointerException, which is why isActive
                        // has its own case.
                        default: return null;
                    }
                }));
        applet.init();
        return applet;
    }

    private Applet run(String... nameValues) throws Exception {
        return run(getClass().getClassLoader(), nameValues);
    }

    /**
     * Depth-first and pre-order: each container comes before its children, and the applet itself
     * is first.
     */
    private static List<Component> all(Component c, List<Component> found) {
        found.add(c);
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                all(child, found);
            }
        }
        return found;
    }

    /**
     * Joins the text of every Label and TextComponent in tree order, one per line, so an assertion
     * can match a message wherever it sits.
     */
    private static String text(Applet applet) {
        StringBuilder text = new StringBuilder();
        for (Component c : all(applet, new ArrayList<>())) {
            if (c instanceof Label) text.append(((Label) c).getText()).append('\n');
            if (c instanceof TextComponent) text.append(((TextComponent) c).getText()).append('\n');
        }
        return text.toString();
    }

    private static void assertShows(Applet applet, String expected) {
        String shows = text(applet);
        // The failure message is everything shown, so a failing test prints what was visible.
        assertTrue(shows, shows.contains(expected));
    }

    private static Applet inner(Applet applet) {
        // Throws ArrayIndexOutOfBoundsException if the applet added no child.
        return (Applet) applet.getComponent(0);
    }

    @Test
    public void worldRunsInTheInstalledPlayer() throws Exception {
        Applet applet = run("World", "pond.world", "ApplicationClass", "com.drataza.creator.PlayerApplet");
        assertEquals("AppletBridge2", inner(applet).getClass().getName());
        assertShows(applet, "three frogs and a heron");
    }

    @Test
    public void missingPlayerAsksForInstallAndTheButtonGoesToTheInstaller() throws Exception {
        Applet applet = run(NO_PLAYER, "World", "pond.world", "InstallerURL", "http://localhost/install");
        assertShows(applet, "install the free Drataza Web Player.");
        // Nothing is opened before the button is pressed.
        assertTrue(shown.isEmpty());
        // Each Button's first listener is called directly, because no event queue dispatches
        // clicks in this test.
        for (Component c : all(applet, new ArrayList<>())) {
            if (c instanceof Button) {
                ((Button) c).getActionListeners()[0].actionPerformed(
                        new ActionEvent(c, ActionEvent.ACTION_PERFORMED, "Install software"));
            }
        }
        // The installer URL carries the page's document base as its query string.
        assertEquals("[http://localhost/install?" + documentBase + "]", shown.toString());
    }

    @Test
    public void serverWorldAloneRunsInTheSimmerClient() throws Exception {
        Applet client = inner(run("ServerWorld", "lake"));
        assertEquals("COM.drataza.simmer.client.Client", client.getClass().getName());
        assertEquals("lake", client.getParameter("World"));
    }

    @Test
    public void versionNeededAgainstTheInstalledVersion() throws Exception {
        // The Player stand-in reports 2.1.0.
        for (String runs : new String[] {"2.1.0", "1.f"}) {
            // Cleared so that the previous loop's VersionNeeded does not carry over; run only adds
            // to params.
            params.clear();
            assertEquals(runs, "AppletBridge2",
                    inner(run("World", "pond.world", "VersionNeeded", runs)).getClass().getName());
        }
        for (String update : new String[] {"2.a", "2.1.0.1", "2.1.z"}) {
            params.clear();
            // A letter in a part, and an extra fourth part, are both expected to ask for an update
            // naming the needed version.
            Applet applet = run("World", "pond.world", "VersionNeeded", update);
            assertShows(applet, "update to Drataza Player V" + update + ".");
        }
    }

    @Test
    public void autoInstallGoesToTheInstallerAtOnceAndCreatorPagesGetCreatorsMessage() throws Exception {
        Applet applet = run(NO_PLAYER, "World", "pond.world", "AutoInstall", "True",
                "InstallerURL", "http://localhost/install");
        assertEquals("[http://localhost/install?" + documentBase + "]", shown.toString());
        // AutoInstall goes to the installer without showing any prompt, leaving the applet empty.
        assertEquals(0, applet.getComponentCount());

        params.clear();
        // Same missing Player, but a Creator application class is expected to switch the message
        // to Creator.
        applet = run(NO_PLAYER, "World", "pond.world", "ApplicationClass", "com.drataza.creator.CreatorApplet");
        assertShows(applet, "install Drataza Creator.");
    }

    @Test
    public void worldWithServerWorldPrefersThePlayerAndFallsBackToTheSimmerClient() throws Exception {
        String[] pageParams = {"World", "pond.world", "ServerWorld", "lake",
                "ApplicationClass", "com.drataza.creator.PlayerApplet"};
        // The same parameters run twice, first with the Player visible and then hidden, so only
        // the loader decides between World and ServerWorld.
        Applet withPlayer = run(pageParams);
        assertShows(withPlayer, "three frogs and a heron");
        Applet client = inner(run(NO_PLAYER, pageParams));
        assertEquals("COM.drataza.simmer.client.Client", client.getClass().getName());
        assertEquals("lake", client.getParameter("World"));
    }

    @Test
    public void java11PicksTheV1Bridge() throws Exception {
        String version = System.getProperty("java.version");
        // java.version is JVM-wide, so the finally restores it for later tests. The test relies on
        // DratazaApplet reading it during init.
        System.setProperty("java.version", "1.1.8");
        try {
            assertEquals("AppletBridge", inner(run("World", "pond.world")).getClass().getName());
        } finally {
            System.setProperty("java.version", version);
        }
    }

    @Test
    public void lifecycleIsHandedOnOnlyAfterHandOff() throws Exception {
        // On the prompt path, start, paint and stop must not throw. The 1x1 image supplies a
        // Graphics without a screen.
        Applet prompt = run(NO_PLAYER, "World", "pond.world");
        prompt.start();
        prompt.paint(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics());
        prompt.stop();

        // Recorder's log is static, so it is reset before this test records anything.
        Recorder.log.setLength(0);
        Applet applet = run("World", "pond.world", "ApplicationClass", Recorder.class.getName());
        applet.start();
        applet.stop();
        // A second init must reach the same application again without adding another child, which
        // the count of one checks.
        applet.init();
        assertEquals("init start stop init ", Recorder.log.toString());
        assertEquals(1, applet.getComponentCount());
    }
}
