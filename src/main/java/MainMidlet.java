/*
 * Builds the one GameCanvas at construction, keeps it and the MIDlet in static fields, and shows
 * it when the app starts.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** MIDlet主类 */
public class MainMidlet extends MIDlet {
  static MainMidlet instance;
  public static GameCanvas world;

  public MainMidlet() {
    instance = this;
    world = new GameCanvas();
  }

  public void startApp() {
    Display.getDisplay(this).setCurrent(world);
  }

  public void pauseApp() {}

  public void destroyApp(boolean unconditional) {}
}
