// Stand-in for the browser or applet viewer that hosts the applet; it is not part of the game.
// Run: java -cp target/classes stubs/AppletViewer.java MojiTataki [name=value ...]
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@SuppressWarnings("removal")
public class AppletViewer implements AppletStub, AppletContext {
  Applet applet;
  Frame frame = new Frame();
  URL codebase;
  Map<String, String> params = new HashMap<>();

  public static void main(String[] args) throws Exception {
    open(args);
  }

  // args: the applet's class name, then its parameters as name=value.
  static AppletViewer open(String... args) throws Exception {
    AppletViewer viewer = new AppletViewer();
    Class<?> c = Class.forName(args[0]);
    viewer.codebase = c.getProtectionDomain().getCodeSource().getLocation();
    for (int i = 1; i < args.length; i++) {
      String[] pair = args[i].split("=", 2);
      viewer.params.put(pair[0], pair[1]);
    }
    Applet applet = viewer.applet = (Applet) c.getDeclaredConstructor().newInstance();
    applet.setStub(viewer);
    applet.setPreferredSize(new Dimension(350, 380));
    Frame frame = viewer.frame;
    frame.setTitle(args[0]);
    frame.add(applet);
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        applet.stop();
        applet.destroy();
        frame.dispose();
      }
    });
    frame.pack();
    frame.setVisible(true);
    // getGraphics and createImage need a shown component.
    applet.init();
    applet.start();
    return viewer;
  }

  public boolean isActive() { return frame.isVisible(); }
  /**
   * The document base here is the class location, not the address of the page that a browser
   * gives.
   */
  public URL getDocumentBase() { return codebase; }
  public URL getCodeBase() { return codebase; }
  public String getParameter(String name) { return params.get(name); }
  public AppletContext getAppletContext() { return this; }
  /**
   * Resize requests are ignored in this stub.
   */
  public void appletResize(int width, int height) {}

  public AudioClip getAudioClip(URL url) { return Applet.newAudioClip(url); }
  public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
  /**
   * No other applets are found here: null and an empty list.
   */
  public Applet getApplet(String name) { return null; }
  public Enumeration<Applet> getApplets() { return Collections.emptyEnumeration(); }
  public void showDocument(URL url) { showDocument(url, "_self"); }
  // A browser is not rebuilt: the address is printed.
  public void showDocument(URL url, String target) { System.out.println("showDocument " + url + " " + target); }
  public void showStatus(String status) { System.out.println("status " + status); }
  /**
   * Streams are dropped in this stub, so getStream always gives null.
   */
  public void setStream(String key, InputStream stream) {}
  public InputStream getStream(String key) { return null; }
  public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
