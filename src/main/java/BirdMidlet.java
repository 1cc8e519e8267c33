/**
 * Starts a GameMidlet on its own thread the first time startApp runs, using game.started so later
 * resumes spawn no second thread. Each lifecycle call reaches MainMidlet only while game.running
 * is true, and its exceptions are discarded.
 */
public class BirdMidlet extends MainMidlet {
    private GameMidlet game = new GameMidlet(this);

    public void startApp() {
        // The game thread is launched only on the first startApp call.
        if (!game.started) {
            game.started = true;
            new Thread(game).start();
        }
        if (game.running) {
            try {
                super.startApp();
            } catch (Exception ex) {
            }
        }
    }

    public void pauseApp() {
        if (game.running) {
            try {
                super.pauseApp();
            } catch (Exception ex) {
            }
        }
    }

    public void destroyApp(boolean reason) {
        if (game.running) {
            try {
                super.destroyApp(reason);
            } catch (Exception ex) {
            }
        }
    }
}
