/** Starts the game for its MIDlet and reports when it is running. */
public class GameMidlet implements Runnable {
    private BirdMidlet midlet;
    boolean started;
    boolean running;

    public GameMidlet(BirdMidlet midlet) {
        this.midlet = midlet;
    }

    public void run() {
        running = true;
        // Called again now that the game runs, so the MIDlet shows the canvas.
        midlet.startApp();
    }
}
