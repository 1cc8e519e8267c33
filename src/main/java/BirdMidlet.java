public class BirdMidlet extends GameMidlet2 {
    private GameMidlet game = new GameMidlet(this);

    public void startApp() {
        // quitRequested serves as a started flag, so the game thread is launched only on the first
        // startApp call.
        if (!game.quitRequested) {
            game.quitRequested = true;
            new Thread(game).start();
        }
        // Superclass lifecycle calls run only once the game reports running.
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
