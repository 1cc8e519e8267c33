/*
 * Runs a MIDP game's whole screen flow on one Canvas. A thread started by the constructor executes
 * run(), which loops at about 20 frames per second: it turns latched key presses into per-state
 * input handling, then calls update() and asks for a repaint. The int state selects what run,
 * update and paint each do, and switchState moves between states by releasing the images the new
 * state doesn't use and loading its own. The four best scores live in a record store: the
 * constructor reads it and saveBookmark writes it. Static fields carry the shared state between
 * the key callbacks, the loop thread and paint. Setting state to -1 ends the loop and destroys the
 * MIDlet.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * States as the code uses them: 0 splash, 1 slide-in title, 2 main menu, 3 play, 4 loading bar, 5
 * about pages, 6 credits, 7 volume options, 9 exit dialogs, 10 in-game menu, 11 drop-in before
 * play, 12 pause, 13 eight-tick animation ending in 15, 14 best-score list, 15 score screen, 16
 * typewriter story, 17 prompt to open a web page and exit. The value -1 stops the loop.
 */
public final class GameCanvas extends Canvas implements Runnable {


    // <editor-fold defaultstate="collapsed" desc="fields">

    private static int[] keyStates = new int[4];
    /**
     * switchState writes this, and so does run for returns that keep every image, such as leaving
     * pause or the in-game menu. update, paint and run each read it once per frame.
     */
    private static int state;
    private static Image backImage;
    private static Image textBoxImage;
    private static Image listImage;
    private static Image actorImage;
    private static Image moreImage;
    private static Image[] anykeyBackgrounds = new Image[4];
    private static Image[] anykeyFrames = new Image[7];
    /**
     * These are loaded only when state 1 is entered, and switchState never clears them. The back
     * and pause buttons drawn in later states therefore rely on state 1 having been entered first.
     */
    private static Image[] buttonImages = new Image[2];
    private static Image[] mainMenuImages = new Image[2];
    private static Image[] optionImages = new Image[2];
    static Image[] loadImages = new Image[2];
    private static Image[] gameMenuImages = new Image[4];
    /**
     * Slots are owned in pairs by one state: 0 and 3 by state 11, 1 and 2 by state 15, 4 and 5 by
     * state 16. switchState nulls each pair when any other state is entered, except pause.
     */
    private static Image[] gameImages = new Image[6];
    private static Font font = Font.getFont(Font.FACE_SYSTEM,
            Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * initGame refills the obstacle and prop slots with new objects. The play update and
     * drawGameScene walk every slot, so all of them must be filled before states 3, 10, 11 or 13
     * run.
     */
    static Actor bird = new Actor();
    static EnemyActor[] obstacles = new EnemyActor[5];
    static PropActor[] props = new PropActor[8];
    private AssetLoader loader;
    private SplashScreen intro;
    /**
     * update increments this once per frame and switchState resets it. frameCycle wraps it back to
     * 0 once it passes 10000.
     */
    private static int frameCounter;
    private static int previousState;
    /**
     * switchState stores the state it enters in pendingState and clears transitioning.
     * drawTransition re-enters pendingState at the midpoint of an effect.
     */
    private static boolean transitioning;
    private static int pendingState;
    /**
     * keyPressed ignores keys while this is false. drawTransition clears it during the covering
     * half of an effect, and paint sets it back whenever no transition is running.
     */
    private static boolean inputEnabled = true;
    /**
     * Main-menu row from 0 to 6, matching the seven strips cut from mainMenuImages and the seven
     * choices handled in run's state 2 case.
     */
    private static int menuIndex;
    static int[] offsetTable = {126, 163};
    /**
     * The '@' character is passed to wrapText as the separator when state 5 wraps this text into
     * textLines.
     */
    private static String aboutText = "About the Game\uff1a@This work is a puzzle casual games, gameplay is simple to use, easy to operate. Screen style fashion cute game in which players control the flight of the birds to be quick to avoid obstacles to get more points, the flight time the longer, the more points, while the game will randomly appear acceleration, deceleration, supporter and other props to increase the game difficulty to make the game more challenging and entertaining.Instructions\uff1a@ 2,8 arrow keys and numeric keys to select the game menu items; center key and the number 5 button toenter the menu contents; game press the Up and Down arrow keys or the numeric keys to avoid obstacles 2,8;TourDrama Anyouruanjian pop-up menu, the left soft key return to the game;";
    /**
     * drawTextPage shows textLines[textPage * 6] up to textLines[textPage * 6 + 5]; lastPage is
     * the highest page index that still has lines.
     */
    private static byte linesPerPage = 6;
    private static int lastPage;
    private static int textPage;
    /**
     * Wrap width in pixels. drawTextPage indents each line by (240 - 220) / 2 + 3 = 13 pixels.
     */
    private static short textWidth = 220;
    private static String[] textLines;
    private static String[] creditLines = {"Example Games Co., Ltd.", "", "Tell:000-00000000",
        "Mail:info@studio.example", ""};
    private int gameMenuIndex;
    /**
     * Entering the in-game menu sets this and entering the main menu clears it, so options and
     * about can return to whichever menu opened them.
     */
    private boolean fromGameMenu;
    public static int loadingVariant;
    /**
     * Reset to 0 each time the loading state is entered. Entering state 15 ranks it into
     * bestScores.
     */
    int score = 0;
    /**
     * The state that hideNotify interrupted. Pause returns to it without calling switchState, so
     * that state's images survive.
     */
    private static int prevState;
    /**
     * Selects the dialog state 9 shows: 0 is the quit prompt (set on entering 2) and 1 is the
     * return-to-main-menu prompt (set on entering 3).
     */
    private static int dialogKind = 0;
    /**
     * The second page of the quit dialog. Once it is true, both soft keys end the game.
     */
    private static boolean showingExitInfo;
    /**
     * These four drive the state 1 intro. slideTicks counts frames, slideY slides a background
     * down, slideX steps the frame animation and slideFrame bobs the title. Only the constructor
     * zeroes them; switchState never resets them.
     */
    private int slideX;
    private int slideTicks;
    private int slideY;
    private int slideFrame;
    /**
     * Top edge of the title strip that drawTextBox cuts from the text box image.
     */
    private static int textY = 60;
    /**
     * Kept in ascending order: [0] is the lowest kept score and [3] the highest. The list screen
     * draws [3] first.
     */
    private static int[] bestScores = new int[4];
    /**
     * dropTicks counts the idle frames of state 11 up to 101, and dropIndex walks the 18-entry
     * offset tables once the drop-in starts.
     */
    private int dropTicks;
    private int dropIndex;
    private int[] dropOffsetX;
    private int[] dropOffsetY;
    /**
     * Current scaled size of the drop-in image. Entering state 11 seeds it from the image's own
     * size, and update grows it.
     */
    private int imageWidth;
    private int imageHeight;
    boolean hasPending;
    static int powerUpTicks;
    /**
     * Frames spent in state 13, from 0 to 8.
     */
    private static int countdownTicks = 0;
    /**
     * transitionStep is the progress of the effect, transitionReverse marks its uncovering half,
     * and transitionType picks which of drawTransition's cases runs.
     */
    private int transitionStep;
    private static boolean transitionReverse;
    private int transitionType;
    private static int loadingX;
    private static RecordStore recordStore;
    /**
     * Story text not yet shown. nextPage treats '\f' as the separator between pages.
     */
    private static String remainingText = "";
    

    /**
     * Typewriter state for state 16. pageLines holds the current page's wrapped lines (lineTotal
     * of them, at most 20). linesPerScreen lines show at once, and screenPage picks which group.
     * lineIndex and charCount mark how far typing has got, and pageFull says the current group is
     * fully shown. lineTotal 0 means the page still needs splitting.
     */
    private static String currentPageText;
    private static int linesPerScreen;
    private static int screenPage;
    private static int lineIndex = 0;
    private static int charCount = 0;
    private static boolean pageFull;
    private static int lineTotal;
    private static String[] pageLines = new String[20];
    private String storyText;
    /**
     * Counts 0 to 5 repeatedly in state 16; paint swaps between two images every three frames of
     * it.
     */
    private int helpTicks;
    //</editor-fold>

    public GameCanvas() {
        // The loader is handed this canvas. State 4 starts it, and paint watches
        // AssetLoader.loaded to finish the loading bar.
        loader = new AssetLoader(this);
        intro = new SplashScreen();
        slideX = slideTicks = slideY = slideFrame = 0;
        dropTicks = dropIndex = 0;
        // Eighteen x,y offsets from screen center for the drop-in image, each held for three
        // frames. The pattern runs right-down by 10, straight down by 20, then left-down by 10,
        // and repeats once, so the image wobbles while update steps dropIndex.
        dropOffsetX = new int[]{10, 10, 10, 0, 0, 0, -10, -10, -10, 10,
            10, 10, 0, 0, 0, -10, -10, -10};
        dropOffsetY = new int[]{10, 10, 10, 20, 20, 20, 10, 10, 10, 10, 10,
            10, 20, 20, 20, 10, 10, 10};
        imageWidth = imageHeight = 0;
        // A page begins with a numeric id and a full-width colon, which stripHeadId removes. This
        // text holds no '\f', so nextPage returns it as a single page.
        storyText =
                "00\uff1a' hair ball 'is one of life's little sparrow in the city, but because of body fat, so it is very difficult to fly, so' hair ball 'has been very upset, and one day it suddenlyThink of a good way to lose weight so that they fly around the wire, practice aerial dodge ability, this is not tight head to be able to achieve weight loss and can exercise their own reactionsSpeed\u200b\u200b, see this 'hair ball' of performance.";

        helpTicks = 0;
        score = 0;

        // Record 1 holds the four best scores as four big-endian ints, the same layout
        // saveBookmark writes.
        String recordName = "record_dp";
        try {
            // With createIfNecessary false, openRecordStore throws when the store doesn't exist
            // yet. On a first run the catch logs this and bestScores stay at zero.
            if ((recordStore = RecordStore.openRecordStore(recordName, false)) != null) {
                ByteArrayInputStream bis = new ByteArrayInputStream(recordStore.getRecord(1));
                DataInputStream dis = new DataInputStream(bis);
                bestScores[0] = dis.readInt();
                bestScores[1] = dis.readInt();
                bestScores[2] = dis.readInt();
                bestScores[3] = dis.readInt();
                bis.close();
                dis.close();
                recordStore.closeRecordStore();
            }
        } catch (Exception ex) {
            System.err.println("LoadBookmark err---------" + ex);
        }


        SoundManager.playMusic(0);
        SoundManager.loadEffects();

        // Full-screen mode gives paint the whole display, and every draw here treats it as a 240
        // by 320 surface.
        setFullScreenMode(true);

        // The splash state is entered before the loop thread starts, so the first run iteration
        // finds state set and its image loaded.
        switchState(0, false);
        new Thread(this).start();
    }

    /**
     * The result follows frameCounter, and frameCounter restarts at 0 on every switchState.
     * frameCycle(10) < 5 is true on frames 0-4 of every 10, so at one frame per 50 ms things blink
     * 250 ms on and 250 ms off. r must be positive.
     */
    private static int frameCycle(int r) {
        if (frameCounter > 10000) {
            frameCounter = 0;
        }
        return frameCounter % r;
    }

    /**
     * Enters state i immediately and returns the state that was current before. Images belonging
     * only to other states are released (pause keeps everything), the new state's images are
     * loaded, and its setup runs. Recording i in pendingState and clearing transitioning stops any
     * effect in progress.
     */
    public final int switchState(int i, boolean transitionBetweenStates) {



        previousState = state;
        pendingState = i;
        transitioning = false;

        // The state changes before anything is loaded. A paint that runs during a slow load
        // therefore sees the new state while some of its images may still be null.
        state = i;
        // the pause state keeps every image of the interrupted state
        if (i != 12) {
            // The states for the quit dialog and the web-page prompt share the same backdrop
            // image.
            if (i != 17 && i != 9) {
                moreImage = null;
            }

            if (i != 1) {
                for (int ii = 0; ii < anykeyFrames.length; ii++) {
                    anykeyFrames[ii] = null;
                }
                for (int ii = 0; ii < anykeyBackgrounds.length; ii++) {
                    anykeyBackgrounds[ii] = null;
                }
            }

            if (i != 2) {
                for (int ii = 0; ii < mainMenuImages.length; ii++) {
                    mainMenuImages[ii] = null;
                }
            }

            if (i != 7) {
                for (int ii = 0; ii < optionImages.length; ii++) {
                    optionImages[ii] = null;
                }
            }

            if (i != 10) {
                for (int ii = 0; ii < gameMenuImages.length; ii++) {
                    gameMenuImages[ii] = null;
                }
            }
            if (i != 16) {
                gameImages[4] = null;
                gameImages[5] = null;
            }
            if (i != 11) {
                gameImages[0] = null;
                gameImages[3] = null;
            }
            if (i != 15) {
                gameImages[1] = null;
                gameImages[2] = null;
            }
            // The text box image is shared by the about, credits and options states. The
            // best-score state reloads its own copy when entered.
            if (i != 5
                    && i != 6
                    && i != 7) {
                textBoxImage = null;
            }
        }

        // frameCounter restarts with each state, so the blink patterns from frameCycle() start in
        // phase.
        frameCounter = 0;
        switch (i) {
            case 0:
                // backImage is loaded lazily here and in states 2 and 10. Only entering play
                // releases it, so the text screens that draw it rely on one of those states having
                // loaded it.
                if (backImage == null) {
                    backImage = loadImage("back");
                }
                break;
            case 1:
                for (int ii = 0; ii < buttonImages.length; ii++) {
                    buttonImages[ii] = loadImage("button" + ii);
                }
                for (int ii = 0; ii < anykeyBackgrounds.length; ii++) {
                    anykeyBackgrounds[ii] = loadImage("anykey/anykey" + ii);
                }
                for (int ii = 0; ii < anykeyFrames.length; ii++) {
                    anykeyFrames[ii] = loadImage("anykey/" + ii);
                }
                break;
            case 2:
                // From the main menu, the exit dialog asks about quitting (dialogKind 0), and
                // options and about return here.
                dialogKind = 0;
                fromGameMenu = false;
                if (backImage == null) {
                    backImage = loadImage("back");
                }
                for (int ii = 0; ii < mainMenuImages.length; ii++) {
                    if (mainMenuImages[ii] == null) {
                        mainMenuImages[ii] = loadImage("mainmenu/mainmenu" + ii);
                    }
                }

                // Returning to the main menu drops the play-field images; initGame loads them
                // again for the next round.
                MapBackground.releaseImages();
                Actor.unloadActor();
                EnemyActor.unloadAll();
                break;
            case 3:
                // Play draws only the map, so the menu background is freed here and dialogKind
                // switches the exit dialog to the return-to-menu prompt.
                backImage = null;
                dialogKind = 1;
                break;
            case 4:
                for (int ii = 0; ii < loadImages.length; ii++) {
                    loadImages[ii] = loadImage("load/load" + ii);
                }
                System.out.println("Restart!");
                score = 0;
                // A new random variant is drawn each time loading starts, together with a zeroed
                // score and a bar starting at x 0.
                loadingVariant = AssetLoader.randomInt(0, 3);
                System.out.println("Waiting....");
                loadingX = 0;
                loader.start();
                break;
            case 5: {
                textLines = AssetLoader.wrapText(aboutText, font, textWidth, '@');
                // Example: 13 wrapped lines give 13 % 6 = 1, so lastPage = 13 / 6 = 2 (pages 0, 1
                // and 2). Exactly 12 lines give 12 / 6 - 1 = 1, which avoids an empty third page.
                // textPage isn't reset here, so re-entering shows the page last viewed.
                if ((textLines.length % linesPerPage) == 0) {
                    lastPage = (textLines.length / linesPerPage) - 1;

                } else {
                    lastPage = textLines.length / linesPerPage;
                }
                textBoxImage = loadImage("str");
                break;
            }
            case 6:
                textBoxImage = loadImage("str");
                break;
            case 7: {
                for (int ii = 0; ii < optionImages.length; ii++) {
                    if (optionImages[ii] == null) {
                        optionImages[ii] = loadImage("option/o" + ii);
                    }
                }
                textBoxImage = loadImage("str");
                break;
            }
            case 9:
            case 17:
                // Both the web-page prompt and the exit dialog draw moreImage centered as a
                // backdrop.
                moreImage = loadImage("more");
                break;
            case 10:
                if (backImage == null) {
                    backImage = loadImage("back");
                }
                // Opening the in-game menu marks it as the origin for options and about, whose
                // back key then returns here instead of to the main menu.
                fromGameMenu = true;
                for (int ii = 0; ii < gameMenuImages.length; ii++) {
                    if (gameMenuImages[ii] == null) {
                        gameMenuImages[ii] =
                                loadImage("gamemenu/g" + ii);
                    }
                }
                break;
            case 11:
                gameImages[0] = loadImage("game/g0");
                gameImages[3] = loadImage("game/g3");
                // The drop-in waits its 100 idle ticks again and starts at the image's own size,
                // and update grows it from here.
                dropTicks = 0;
                imageWidth = gameImages[0].getWidth();
                imageHeight = gameImages[0].getHeight();
                break;
            case 14:
                listImage = loadImage("list");
                textBoxImage = loadImage("str");
                break;
            case 15:
                gameImages[1] = loadImage("game/g1");
                gameImages[2] = loadImage("game/g2");
                // Inserts score into the ascending list and drops the old lowest. Example: with
                // {10, 20, 30, 40} and a score of 25, the checks against 40 and 30 fail and the
                // one against 20 passes, giving {20, 25, 30, 40}. The >= tests put a tied score
                // above the existing entry.
                if (score >= bestScores[3]) {
                    bestScores[0] = bestScores[1];
                    bestScores[1] = bestScores[2];
                    bestScores[2] = bestScores[3];
                    bestScores[3] = score;
                } else if (score >= bestScores[2]) {
                    bestScores[0] = bestScores[1];
                    bestScores[1] = bestScores[2];
                    bestScores[2] = score;
                } else if (score >= bestScores[1]) {
                    bestScores[0] = bestScores[1];
                    bestScores[1] = score;
                } else if (score >= bestScores[0]) {
                    bestScores[0] = score;
                }
                // The updated ranking is written to the record store right away, so it survives if
                // the app is closed from the score screen.
                saveBookmark("record_dp");
                break;
            case 16: {
                gameImages[4] = loadImage("game/g4");
                gameImages[5] = loadImage("game/g5");
                // The story restarts from its first page each time state 16 is entered.
                remainingText = storyText;
                currentPageText = nextPage();
                break;
            }
        }
        return previousState;
    }

    /**
     * Resolves name to "/res/" + name + ".png" on the classpath. A missing or unreadable image is
     * logged with its name and null is returned.
     */
    static final Image loadImage(String name) {
        try {
            return Image.createImage("/res/" + name + ".png");
        } catch (Exception ex) {
            System.out.println("createImage " + ex + " name: " + name);
            return null;
        }
    }

    /**
     * Advances timing by one frame. run calls it after handling input and before repainting, so a
     * state entered during input gets its first tick in the same frame.
     */
    private void update() {

        frameCounter++;
        switch (state) {
            case 0:
                SplashScreen.update();
                break;
            case 1:
                // slideTicks is incremented first, so slideY moves on ticks 1 to 9 and goes from 0
                // to 180. The clamp to 218 before adding 20 caps it at 238.
                slideTicks++;
                if (slideTicks < 10) {
                    if (slideY > 218) {
                        slideY = 218;
                    }
                    slideY += 20;
                } else if (slideTicks >= 10 && slideTicks < 29) {
                    // slideX climbs to 20 and then alternates between 19 and 20. Both values give
                    // slideX / 3 of 6, so paint keeps showing the final pair of frames.
                    if (slideX > 19) {
                        slideX = 19;
                    } else {
                        slideX++;
                    }
                }

                break;
            case 3:
                // Obstacles and props move before the bird, so the bird's update sees their
                // positions for this frame.
                for (int i = 0; i < obstacles.length; i++) {
                    obstacles[i].update();
                }
                for (int j = 0; j < props.length; j++) {
                    props[j].update();
                }

                bird.update();
                break;
            case 11:
                // After 100 idle frames, dropIndex walks the 18 offsets at one per frame. At the
                // end it stays on the last entry while the image grows.
                if (dropTicks > 100) {
                    dropIndex++;
                    if (dropIndex > dropOffsetX.length - 1) {
                        dropIndex = dropOffsetX.length - 1;
                        imageWidth += 10;
                        imageHeight += 5;
                        // Growth adds 10 pixels of width and 5 of height per frame. A
                        // 120-pixel-wide image takes 12 frames to reach 240, at which point play
                        // begins and dropIndex is rewound for the next round.
                        if (imageWidth >= 240) {
                            switchState(3, false);
                            dropIndex = 0;
                        }
                    }
                } else {
                    dropTicks++;
                }
                break;
            case 13:
                // Ticks 0 to 7 each play sound effect 1. On the ninth frame the scores are saved
                // and the score screen is entered, about 450 ms in at 50 ms per frame.
                if (countdownTicks > 7) {
                    countdownTicks = 0;
                    saveBookmark("record_dp"); //保存分员数据
                    switchState(15, false);
                } else {
                    SoundManager.playEffect(1);
                    countdownTicks++;
                }
                break;

            case 16:
                if (helpTicks > 4) {
                    helpTicks = 0;
                } else {
                    helpTicks++;
                }
                break;
        }
    }

    /**
     * MIDP calls this when the canvas leaves the display. It stops the music and parks the game in
     * pause, remembering the interrupted state. While already paused it does nothing, so prevState
     * keeps the first state interrupted.
     */
    public final void hideNotify() {
        if (state != 12) {
            SoundManager.stopMusic();
            prevState = state;
            switchState(12, false);
        }
    }

    /**
     * Draws the current state, then either advances the transition overlay or, when none is
     * running, re-enables input. Anchor values follow the MIDP constants: 20 is TOP|LEFT, 17 is
     * TOP|HCENTER and 3 is HCENTER|VCENTER.
     */
    public final void paint(Graphics g) {

        g.setFont(font);
        switch (state) {
            case 0:
                SplashScreen.paint(g);
                break;
            case 1: {
                g.drawImage(anykeyBackgrounds[0], 0, 0, 20);
                g.drawImage(anykeyBackgrounds[1], 0, slideY, 20);
                if (slideTicks >= 10 && slideTicks < 29) {
                    // Frames 1 to 4 show centered while slideX is 3 to 14; from slideX 15 on,
                    // frames 5 and 6 stay pinned to the two top corners.
                    if ((slideX / 3) > 0 && (slideX / 3) < 5) {
                        g.drawImage(anykeyFrames[slideX / 3], 120, 106, 3);
                    }
                    if ((slideX / 3) >= 5) {
                        g.drawImage(anykeyFrames[5], 30, 30, 20);
                        g.drawImage(anykeyFrames[6],
                                240 - anykeyFrames[6].getWidth() - 30,
                                30, 20);

                    }
                }
                // From slideTick 28 the title bobs and the prompt blinks; run accepts any key from
                // the same point on.
                if (slideTicks > 27) {
                    g.drawImage(anykeyBackgrounds[2], 120, 30 + (slideFrame / 3) * 10, 17);
                    if (frameCycle(10) < 5) {
                        g.drawImage(anykeyBackgrounds[3], 120, 295, 17);
                    }
                }

                // slideFrame cycles 0 to 5 on each paint, so the title's y offset slideFrame / 3 *
                // 10 bobs between 0 and 10 pixels.
                if (slideFrame < 5) {
                    slideFrame++;
                } else {
                    slideFrame = 0;
                }

                break;
            }
            case 2: {
                g.setClip(0, 0, 240, 320);
                g.drawImage(backImage, 0, 0, 20);

                // mainMenuImages[0] is a strip of seven row images. With a strip 210 pixels tall,
                // each row is 30 pixels and row i is drawn centered at y 60 + i * 30.
                for (int i = 0; i < 7; i++) {
                    if (menuIndex != i) {

                        AssetLoader.drawClipped(g, 0,
                                i * mainMenuImages[0].getHeight() / 7,
                                mainMenuImages[0].getWidth(),
                                mainMenuImages[0].getHeight() / 7,
                                (240 - mainMenuImages[0].getWidth()) / 2, 60 + i * 30,
                                mainMenuImages[0]);
                    }
                }
                // The selected row is skipped in the loop above and drawn from the highlight strip
                // only during the on-phase. It therefore flashes between highlighted and blank
                // every 250 ms.
                if (frameCycle(10) < 5) {
                    AssetLoader.drawClipped(g,
                            0, 0 + menuIndex * mainMenuImages[1].getHeight() / 7,
                            mainMenuImages[1].getWidth(),
                            mainMenuImages[1].getHeight() / 7,
                            (240 - mainMenuImages[1].getWidth()) / 2, 60 + menuIndex * 30,
                            mainMenuImages[1]);
                }

                break;
            }
            case 3:
                drawGameScene(g);
                break;
            case 4:
                g.setClip(0, 0, 240, 320);
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                // Once loading finishes the bar moves 4 pixels per frame until it reaches the
                // track width minus 20, then the drop-in begins. With a 200-pixel track it stops
                // at x 180. Before that it creeps 2 pixels per frame and halts at 240.
                if (AssetLoader.loaded) {
                    loadingX += 4;
                    if (loadingX >= loadImages[0].getWidth() - 20) {
                        loadingX = loadImages[0].getWidth() - 20;
                        switchState(11, false);
                    }
                } else if (loadingX < 240) {
                    loadingX += 2;
                }

                g.drawImage(loadImages[0], 240 / 2,
                        320 - loadImages[0].getHeight(), 17);
                g.drawImage(loadImages[1], loadingX,
                        320 - loadImages[1].getHeight() - loadImages[0].getHeight() + 15, 20);
                break;
            case 5: {
                drawTextPage(g);
                break;
            }
            case 6:
                drawCredits(g);
                break;
            case 7: {
                drawBackground(g);
                drawTextBox(g, 1);
                g.drawImage(optionImages[0], 240 / 2, 150, 17);
                // The clip width equals musicVolume, so only that many pixels of the bar image
                // show from x 70. At volume 60, the left 60 pixels are visible.
                g.setClip(70, 0, SoundManager.musicVolume, 320);
                g.drawImage(optionImages[1], 70, 150, 20);
                drawSoftKeyBack(g, 1);
                break;
            }
            case 9:
                drawExitDialog(g);
                break;
            case 10:
                drawGameScene(g);
                drawGameMenu(g);
                break;
            case 11:
                // During the 100-frame wait only the full-screen cover image shows. After that the
                // scene is drawn with the scaled image over it, centered at screen middle plus the
                // current wobble offset.
                if (dropTicks > 100) {
                    drawGameScene(g);
                    g.setClip(0, 0, 240, 320);
                    // The image is rescaled on every frame from the original, so the size steps
                    // from update never compound scaling loss.
                    g.drawImage(AssetLoader.scaleImage(gameImages[0],
                            imageWidth, imageHeight),
                            240 / 2 + dropOffsetX[dropIndex],
                            320 / 2 + dropOffsetY[dropIndex], 3);
                } else {
                    g.drawImage(gameImages[3], 0, 0, 20);
                }
                break;
            case 12:
                g.setClip(0, 0, 240, 320);
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.setColor(0xfff000);
                g.drawString("Pause,press anykey to continue", 240 / 2,
                        320 / 2, 17);
                break;
            case 13:
                drawGameScene(g);
                g.setClip(0, 0, 240, 320);
                // actorImage holds four frames side by side. countdownTicks / 3 picks frame 0, 0,
                // 0, 1, 1, 1, 2, 2 over the eight ticks, and the y of 73 or 135 follows the bird's
                // lane.
                if (!bird.inLowerLane) {
                    AssetLoader.drawClipped(
                            g, (countdownTicks / 3) * actorImage.getWidth() / 4, 0,
                            actorImage.getWidth() / 4, actorImage.getHeight(),
                            (240 - Actor.images[0].getWidth() / 2) / 2, 73, actorImage);
                } else {
                    AssetLoader.drawClipped(
                            g, (countdownTicks / 3) * actorImage.getWidth() / 4, 0,
                            actorImage.getWidth() / 4, actorImage.getHeight(),
                            (240 - Actor.images[0].getWidth() / 2) / 2, 135, actorImage);
                }
                break;
            case 14:
                drawBackground(g);
                drawTextBox(g, 4);

                // listImage holds four stacked row labels; row i is drawn at y 100 + i * 30 beside
                // the matching score.
                for (int i = 0; i < 4; i++) {
                    AssetLoader.drawClipped(g, 0, 0 + i * listImage.getHeight() / 4,
                            listImage.getWidth(), listImage.getHeight() / 4,
                            30, 100 + i * 30, listImage);

                }
                g.setColor(0x0);
                // Scores are drawn from highest to lowest because bestScores is ascending.
                g.drawString(bestScores[3] + "  score", 100, 100, 20);
                g.drawString(bestScores[2] + "  score", 100, 130, 20);
                g.drawString(bestScores[1] + "  score", 100, 160, 20);
                g.drawString(bestScores[0] + "  score", 100, 190, 20);
                drawSoftKeyBack(g, 1);
                break;
            case 15:
                g.setClip(0, 0, 240, 320);
                g.drawImage(gameImages[1], 0, 0, 20);
                // Digit spacing is one tenth of the digit image's width plus 2 pixels.
                AssetLoader.drawDigits(g, "" + score, 70, 165, gameImages[2].getWidth() / 10 + 2,
                        true, gameImages[2]);
                break;
            case 16:
                g.drawImage(backImage, 0, 0, 20);
                // helpTicks 0 to 2 show one image and 3 to 5 the other, a six-frame swap at 300 ms
                // per cycle.
                if (helpTicks / 3 == 0) {
                    g.drawImage(gameImages[4], 240 / 2, 70, 17);
                } else {
                    g.drawImage(gameImages[5], 240 / 2, 68, 17);
                }
                // The story is typed at (49, 125), three lines per screen and 140 pixels wide, as
                // a yellow fill with a black outline.
                drawTypewriterText(g, currentPageText, 49, 125, 3,
                        140, 3, 0);

                break;
            case 17: {
                g.setClip(0, 0, 240, 320);
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.drawImage(moreImage, 240 / 2, 320 / 2, 3);
                // -1 sets every colour bit, which draws white.
                g.setColor(-1);
                String[] lines = {
                    "Are you want to access",
                    "game channel and",
                    "exit game?"
                };
                for (int i = 0; i < lines.length; i++) {
                    g.drawString(lines[i], 240 / 2, 50 + i * 22, 17);
                }
                g.drawString("Yes", 1, 320 - font.getHeight(), 20);
                g.drawString("Back", 240 - font.stringWidth("Back"),
                        320 - font.getHeight(), 20);
                break;
            }
        }

        // A transition overlay is drawn over the finished state. When none is running, input is
        // re-enabled and the reverse flag cleared, ready for the next effect to start in its
        // covering half.
        if (transitioning) {
            drawTransition(g, transitionType);
        } else {
            inputEnabled = true;
            transitionReverse = false;
        }
    }

    /**
     * Draws up to six lines of the current page and stops at the end of textLines. Example: with
     * 13 lines, page 2 shows only textLines[12].
     */
    private static void drawTextPage(Graphics g) {
        drawBackground(g);
        drawTextBox(g, 2);
        g.setClip(0, 0, 240, 320);
        g.setColor(0x0);
        for (int i = 0; (i < linesPerPage)
                && ((i + (textPage * linesPerPage)) <= (textLines.length - 1)); i++) {

            g.drawString(textLines[i + (textPage * linesPerPage)],
                    (240 - textWidth) / 2 + 3,
                    95 + i * font.getHeight(), 20);
        }

        // A down arrow shows when a later page exists and an up arrow when an earlier one does.
        // Both blink 500 ms on and 500 ms off via frameCycle(20).
        if (textPage != lastPage) {
            if (frameCycle(20) < 10) {
                AssetLoader.drawTriangle(g, 120, 250, 1,
                        0xffcc00, 4);

            }
        }

        if (textPage != 0) {
            if (frameCycle(20) < 10) {
                AssetLoader.drawTriangle(g, 120, 85, 0,
                        0xffcc00, 4);
            }
        }
        drawSoftKeyBack(g, 1);
    }

    /**
     * Draws the dialog that dialogKind and showingExitInfo select; run's state 9 case maps the
     * soft keys for the same combinations.
     */
    private static void drawExitDialog(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0x0);
        g.fillRect(0, 0, 240, 320);
        g.drawImage(moreImage, 240 / 2, 320 / 2,
                Graphics.HCENTER | Graphics.VCENTER);

        g.setColor(0xffffff);
        // The quit dialog has two pages. The first asks whether to quit; confirming saves the
        // scores and shows the second page.
        if (dialogKind == 0) {
            if (showingExitInfo) {
                String[] lines = {
                    "more exciting game",
                    "just in game channel",
                    "www.studio.example"
                };
                for (int i = 0; i < lines.length; i++) {
                    g.drawString(lines[i], 240 / 2,
                            50 + i * 22,
                            17);
                }
                g.drawString("Yes", 1,
                        320 - font.getHeight(),
                        20);

                g.drawString("Back", 240 - font.stringWidth("Back"),
                        320 - font.getHeight(),
                        20);
            } else {
                g.setColor(0x0);
                g.fillRect(0, 0, 240, 320);
                g.setColor(0xffffff);
                g.drawString("Whether to quit game", 240 / 2,
                        20, 17);
                g.drawString("Yes", 1,
                        320 - font.getHeight(),
                        20);

                g.drawString("No", 240 - font.stringWidth("No"),
                        320 - font.getHeight(),
                        20);
            }

        } else if (dialogKind == 1) {
            // The return-to-menu prompt, reached from the in-game menu. Yes goes to the main menu
            // and No back to the in-game menu.
            g.setColor(0x0);
            g.fillRect(0, 0, 240, 320);
            g.setColor(0xffffff);
            g.drawString("Do you back to main menu", 240 / 2,
                    20, 17);
            g.drawString("Yes", 1,
                    320 - font.getHeight(),
                    20);

            g.drawString("No", 240 - font.stringWidth("No"),
                    320 - font.getHeight(),
                    20);
        }
    }

    /**
     * Draws the back button at the bottom right with a 5-pixel margin, using buttonImages[0]
     * loaded in state 1.
     */
    private static void drawSoftKeyBack(Graphics g, int x) {
        g.setClip(0, 0, 240, 320);
        g.drawImage(buttonImages[0],
                240 - buttonImages[0].getWidth() - 5,
                320 - buttonImages[0].getHeight() - 5, 20);
    }

    private static void drawBackground(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.drawImage(backImage, 0, 0, 20);
    }

    // draws the x-th of the four title strips stacked in the text box image
    private static void drawTextBox(Graphics g, int x) {
        AssetLoader.drawClipped(g, 0,
                (x - 1) * textBoxImage.getHeight() / 4,
                textBoxImage.getWidth(),
                textBoxImage.getHeight() / 4,
                (240 - textBoxImage.getWidth()) / 2,
                textY, textBoxImage);

    }

    /**
     * Credit lines are centered, one font height plus 1 pixel apart, starting at y 100.
     */
    private static void drawCredits(Graphics g) {
        drawBackground(g);
        drawTextBox(g, 3);
        g.setColor(0x0);
        for (int i = 0; i < creditLines.length; i++) {
            g.drawString(creditLines[i], 240 / 2, 100 + i * (font.getHeight() + 1),
                    17);
        }
        drawSoftKeyBack(g, 1);
    }

    /**
     * Paints back to front: map, active obstacles, active props, then the bird. Only active slots
     * are drawn, though every slot must exist.
     */
    private static void drawGameScene(Graphics g) {
        g.setClip(0, 0, 240, 320);
        MapBackground.paint(g);
        for (int i = 0; i < obstacles.length; i++) {
            if (obstacles[i].active) {
                obstacles[i].paintSafely(g);
            }
        }

        for (int j = 0; j < props.length; j++) {
            if (props[j].active) {
                props[j].paintSafely(g);
            }
        }
        if (bird.active) {
            bird.paintSafely(g);
        }

        g.setClip(0, 0, 240, 320);

        // The pause button is hidden under the in-game menu, which state 10 draws over this scene.
        if (state != 10) {
            g.drawImage(buttonImages[1],
                    240 - buttonImages[1].getWidth() - 5,
                    320 - buttonImages[1].getHeight() - 5, 20);
        }
    }

    /**
     * Draws the centered panel and four rows cut from the gameMenuImages[1] strip at y 108 + i *
     * 26, then a cursor image and the blinking highlighted row for gameMenuIndex.
     */
    private void drawGameMenu(Graphics g) {

        g.setClip(0, 0, 240, 320);
        g.drawImage(gameMenuImages[0], 240 / 2, 320 / 2, 3);

        int w = gameMenuImages[1].getWidth();
        int h = gameMenuImages[1].getHeight();

        int top = 108;
        int rowHeight = 26;

        for (int i = 0; i < 4; i++) {

            AssetLoader.drawClipped(g, 0,
                    i * h / 4, w,
                    h / 4, (240 - w) / 2,
                    top + i * rowHeight, gameMenuImages[1]);
        }


        // The cursor is drawn 2 pixels above its row's top, at 106 + gameMenuIndex * 26.
        g.drawImage(gameMenuImages[3],
                240 / 2, 106 + gameMenuIndex * rowHeight, 17);

        if (frameCycle(10) < 5) {
            AssetLoader.drawClipped(g, 0,
                    gameMenuIndex * h / 4, w, h / 4,
                    (240 - w) / 2, top + gameMenuIndex * rowHeight,
                    gameMenuImages[2]);
        }
    }

    /**
     * Each effect first covers the screen by growing transitionStep, then calls
     * switchState(pendingState) at its peak and uncovers by shrinking it to 0. Input is off from
     * the first covering frame until the uncovering ends.
     */
    private void drawTransition(Graphics g, int type) {
        g.setClip(0, 0, 240, 320);
        switch (type) {

            // A centered black circle grows by 30 pixels of diameter per frame. Reaching 480,
            // enough to cover the 240 by 320 screen from its center, takes 16 frames.
            case 0:
                g.setColor(0x000000);
                if (!transitionReverse) {
                    inputEnabled = false;
                    transitionStep += 30;
                    if (transitionStep >= 480) {
                        // switchState clears transitioning, so it has to be set back to true after
                        // the call or the uncovering half would never be drawn.
                        switchState(pendingState, false);
                        transitionReverse = true;
                        transitioning = true;
                        transitionStep = 480;
                    }
                }
                if (transitionReverse) {
                    transitionStep -= 30;
                    if (transitionStep <= 0) {
                        inputEnabled = true;
                        transitioning = false;
                        transitionStep = 0;
                    }
                }
                g.fillArc(120 - (transitionStep >> 1),
                        160 - (transitionStep >> 1),
                        transitionStep, transitionStep, 0, 360);
                break;
            // A black sector of a 480-pixel circle centered on the screen sweeps 18 degrees per
            // frame. It passes 360 on frame 21, then unwinds at the same rate.
            case 1:
                g.setColor(0x000000);
                if (!transitionReverse) {
                    inputEnabled = false;
                    transitionStep += 18;
                    g.fillArc(-120, -80, 480, 480, 0,
                            -transitionStep);
                    if (transitionStep > 360) {
                        switchState(pendingState, false);
                        transitionReverse = true;
                        transitioning = true;
                        transitionStep = 360;
                    }
                }
                if (transitionReverse) {

                    transitionStep -= 18;
                    g.fillArc(-120, -80, 480, 480, 0,
                            transitionStep);
                    if (transitionStep <= 0) {
                        inputEnabled = true;
                        transitioning = false;
                        transitionStep = 0;
                    }
                }
                break;
            // Four black columns start at x 0, 60, 120 and 180 and widen by 4 pixels per frame.
            // Once past 68 the width drops to 60, exactly enough to close the gaps, before
            // shrinking.
            case 2:
                g.setColor(0x000000);
                if (!transitionReverse) {
                    inputEnabled = false;
                    transitionStep += 4;
                    if (transitionStep > 68) {
                        switchState(pendingState, false);
                        transitionReverse = true;
                        transitioning = true;
                        transitionStep = 60;
                    }
                }
                if (transitionReverse) {
                    transitionStep -= 4;
                    if (transitionStep <= 0) {
                        inputEnabled = true;
                        transitioning = false;
                        transitionStep = 0;
                    }
                }
                for (int i = 0; i < 4; i++) {
                    g.fillRect(0 + i * 60, 0, transitionStep, 320);
                }
                break;
            // A grid of 15 by 21 squares on a 16-pixel pitch grows from each cell's center by 2
            // pixels per frame. At 20 pixels they overlap and cover the screen.
            case 3:
                g.setColor(0x000000);
                if (!transitionReverse) {
                    inputEnabled = false;
                    transitionStep += 2;
                    if (transitionStep > 20) {
                        switchState(pendingState, false);
                        transitionReverse = true;
                        transitioning = true;
                        transitionStep = 20;
                    }
                }
                if (transitionReverse) {
                    transitionStep -= 2;
                    if (transitionStep <= 0) {
                        inputEnabled = true;
                        transitioning = false;
                        transitionStep = 0;
                    }
                }
                for (int j = 0; j < 15; j++) {
                    for (int i = 0; i < 21; i++) {
                        g.fillRect(j * 16
                                + (8 - (transitionStep >> 1)),
                                i * 16
                                + (8 - (transitionStep >> 1)),
                                transitionStep, transitionStep);
                    }
                }
                break;
            // Horizontal bands of 6, 12 and 18 pixels lead a solid block down the screen by 30
            // pixels per frame. Passing 464 covers all 320 rows, and the block then retracts
            // upward.
            case 4:
                g.setColor(0x000000);
                if (!transitionReverse) {
                    inputEnabled = false;
                    transitionStep += 30;
                    if (transitionStep > 464) {
                        switchState(pendingState, false);
                        transitionReverse = true;
                        transitioning = true;
                        transitionStep = 464;
                    }
                }
                if (transitionReverse) {
                    transitionStep -= 30;

                    if (transitionStep <= 0) {
                        inputEnabled = true;
                        transitioning = false;

                        transitionStep = 0;
                    }
                }
                g.fillRect(0, 0, 240, transitionStep - 72 + 6);
                g.fillRect(0, transitionStep - 60, 240, 18);
                g.fillRect(0, transitionStep - 30, 240, 12);
                g.fillRect(0, transitionStep, 240, 6);
                break;
            // The horizontal wipe rotated: vertical bands of 4, 8 and 12 pixels lead a solid block
            // rightward by 24 pixels per frame until past 360.
            case 5:
                g.setColor(0x000000);
                if (!transitionReverse) {
                    inputEnabled = false;
                    transitionStep += 24;
                    if (transitionStep > 360) {
                        switchState(pendingState, false);
                        transitionReverse = true;
                        transitioning = true;
                        transitionStep = 360;
                    }
                }
                if (transitionReverse) {
                    transitionStep -= 24;

                    if (transitionStep <= 0) {
                        inputEnabled = true;
                        transitioning = false;
                        transitionStep = 0;
                    }
                }

                g.fillRect(0, 0, transitionStep - 60 + 4, 320);
                g.fillRect(transitionStep - 48, 0, 12, 320);
                g.fillRect(transitionStep - 24, 0, 8, 320);
                g.fillRect(transitionStep, 0, 4, 320);
                break;
            // The no-effect case switches state immediately.
            case 6:
                switchState(pendingState, false);
                break;
        }
    }

    /**
     * Maps device key codes to logical codes used by run: 1 up and 2 down (also '2' and '8'), 3
     * left and 4 right (also '4' and '6'), 5 for -5 and -6, 6 for -7 (the back key in every
     * state), and 10 for '5'. Other digits, '*' and '#' get their own codes, and anything unlisted
     * becomes 0.
     */
    public final void keyPressed(int keyCode) {


        if (inputEnabled) {
            // Every accepted key press chooses a fresh random transition type.
            transitionType = AssetLoader.randomInt(0, 5);

            int code = 0;
            switch (keyCode) {
                case -1:
                case '2':
                    code = 1;
                    break;
                case -2:
                case '8':
                    code = 2;
                    break;
                case -3:
                case '4':
                    code = 3;
                    break;
                case -4:
                case '6':
                    code = 4;
                    break;
                case -7:
                    code = 6;
                    break;
                case -6:
                case -5:
                    code = 5;
                    break;
                case '*':
                    code = 12;
                    break;
                case '0':
                    code = 7;
                    break;
                case '1':
                    code = 8;
                    break;
                case '3':
                    code = 9;
                    break;
                case '7':
                    code = 13;
                    break;
                case '9':
                    code = 14;
                    break;
                case '#':
                    code = 11;
                    break;
                case '5':
                    code = 10;
                    break;
                default:
                    code = 0;
                    break;
            }

            // The lock keeps run's copy-and-clear of the same slots from interleaving with this
            // write.
            synchronized (keyStates) {
                keyStates[2] = keyStates[3] = code;
            }
        }
    }

    /**
     * Only the held slot is cleared. A press that came and went between two frames still waits in
     * [2] for the next frame.
     */
    public final void keyReleased(int keyCode) {
        keyStates[3] = 0;
    }

    /**
     * The game loop runs until state becomes -1. Each pass handles the latched key for the current
     * state, then updates, repaints and paints at once, and sleeps out the rest of a 50 ms frame.
     * Input errors are logged per frame; anything thrown outside that inner try ends the loop.
     */
    public final void run() {
        int phase = 0;
        try {
            while (state != -1) {
                long now = System.currentTimeMillis();
                // The latch and clear happen under the same lock keyPressed uses, so a press can't
                // be lost or read twice.
                synchronized (keyStates) {
                    keyStates[1] = keyStates[2];
                    keyStates[0] = keyStates[3];
                    keyStates[2] = 0;
                }
                try {
                    switch (state) {
                        case 0: {
                            SplashScreen.onMusicEvent(keyStates[1]);
                            break;
                        }
                        case 1:
                            // Keys are accepted only after the title has settled on slideTick 28.
                            if (slideTicks > 27) {
                                if (keyStates[1] != 0) {
                                    switchState(2, false);
                                }
                            }

                            break;
                        case 2:
                            // Main menu choices in row order: story, web-page prompt, best scores,
                            // options, about, credits, quit dialog. Codes 5 and 10 both confirm.
                            switch (keyStates[1]) {

                                case 1:
                                    menuIndex = AssetLoader.previousIndex(0, 6, menuIndex);
                                    break;
                                case 2:
                                    menuIndex = AssetLoader.nextIndex(0, 6, menuIndex);
                                    break;
                                case 5:
                                case 10:
                                    switch (menuIndex) {
                                        case 0:
                                            switchState(16, false);
                                            break;
                                        case 1:
                                            switchState(17, false);
                                            break;
                                        case 2:
                                            switchState(14, false);
                                            break;
                                        case 3:
                                            switchState(7, false);
                                            break;
                                        case 4:
                                            switchState(5, false);
                                            break;
                                        case 5:
                                            switchState(6, false);
                                            break;
                                        case 6:
                                            switchState(9, false);
                                            break;
                                    }

                                    break;
                            }
                            break;
                        case 3:
                            switch (keyStates[1]) {
                                case 1:
                                case 2:
                                    // Up and down go to the bird unchanged as codes 1 and 2. The
                                    // back key opens the in-game menu with its cursor on the first
                                    // row.
                                    bird.handleKey(keyStates[1]);
                                    break;
                                case 6:
                                    gameMenuIndex = 0;
                                    switchState(10, false);
                                    break;
                            }
                            break;
                        case 7:
                            switch (keyStates[1]) {
                                case 3:
                                    // Volume moves in steps of 20. Reaching 0 turns sound off and
                                    // stops the music.
                                    SoundManager.changeVolume(-20);
                                    if (SoundManager.musicVolume == 0) {
                                        SoundManager.soundEnabled = false;
                                        SoundManager.stopMusic();
                                    }
                                    break;
                                case 4:
                                    // Raising the volume from 0 turns sound back on and restarts
                                    // the music at level 0 first, so the +20 below applies to a
                                    // running player.
                                    if (SoundManager.musicVolume == 0) {
                                        SoundManager.soundEnabled = true;
                                        SoundManager.restartMusic(2);
                                        SoundManager.musicVolumeControl.setLevel(0);
                                        SoundManager.musicVolume = 0;
                                    }

                                    SoundManager.changeVolume(20);
                                    break;
                                case 6:
                                    if (fromGameMenu) {
                                        switchState(10, false);
                                    } else {
                                        switchState(2, false);
                                    }
                                    break;
                            }
                            break;
                        case 5: {
                            switch (keyStates[1]) {
                                case 6:
                                    if (fromGameMenu) {
                                        switchState(10, false);
                                    } else {
                                        switchState(2, false);
                                    }
                                    break;
                                case 1:
                                case 3:
                                    // Up or left turns back a page and down or right turns
                                    // forward, clamped to the range 0 to lastPage.
                                    textPage--;
                                    if (textPage < 0) {
                                        textPage = 0;
                                    }
                                    break;

                                case 2:
                                case 4:
                                    textPage++;
                                    if (textPage > lastPage) {
                                        textPage = lastPage;
                                    }
                                    break;
                            }
                            break;
                        }
                        case 6:
                            if (keyStates[1] == 6) {
                                switchState(2, false);
                            }
                            break;
                        case 16: {
                            switch (keyStates[1]) {
                                case 5:
                                case 10: {
                                    // Confirm either finishes the current screen of typing at once
                                    // or, when the screen is already full, moves on. Depending on
                                    // what remains, that means the next screen of lines, the next
                                    // page of text, or the loading state once the text runs out.
                                    int branch = 0;
                                    try {
                                        if (pageFull) {
                                            if (lineTotal != -1) {
                                                if (screenPage < lineTotal / linesPerScreen) {
                                                    screenPage++;
                                                    pageFull = false;
                                                }
                                            }
                                            // On the final line the typewriter state is fully
                                            // reset. lineTotal back to 0 makes drawTypewriterText
                                            // split the next page, and pageLines is replaced with
                                            // an empty 20-slot array.
                                            if (lineIndex == lineTotal - 1) {
                                                if (remainingText.equals("")) {
                                                    currentPageText = null;
                                                    switchState(4, false);
                                                } else {
                                                    currentPageText = nextPage();
                                                }
                                                // branch records which branch ran, so the catch's
                                                // log shows where it failed.
                                                branch = 3;
                                                linesPerScreen = 0;
                                                screenPage = 0;
                                                lineIndex = 0;
                                                charCount = 0;
                                                pageFull = false;
                                                lineTotal = 0;
                                                pageLines = null;
                                                pageLines = new String[20];
                                                System.gc();
                                            }
                                        } else {
                                            // Skipping jumps to the last line of the current
                                            // screen, or of the page if that comes first. Example
                                            // with 7 lines and 3 per screen: on screen 0 lineIndex
                                            // becomes 2; on screen 2, since 7 <= 9, it becomes 6.
                                            // Setting charCount to the line's length shows it
                                            // whole.
                                            if (lineTotal <= linesPerScreen * (screenPage + 1)) {
                                                lineIndex = lineTotal - 1;
                                            } else {
                                                lineIndex = linesPerScreen * (screenPage + 1) - 1;
                                            }
                                            branch = 1;
                                            charCount = pageLines[lineIndex].length();
                                        }
                                    } catch (Exception ex) {
                                        System.out.println("dialog  error = " + ex + branch);
                                    }
                                    break;
                                }
                            }
                            break;
                        }
                        case 14:
                            if (keyStates[1] == 6) {
                                switchState(2, false);
                            }
                            break;
                        case 9:
                            if (dialogKind == 0) {
                                if (showingExitInfo) {
                                    switch (keyStates[1]) {
                                        case 5:
                                            // Both keys on the second quit page end the loop by
                                            // setting state to -1. Confirm also asks the platform
                                            // to open the web page.
                                            state = -1;
                                            openHomepage();
                                            break;
                                        case 6:
                                            state = -1;
                                            break;
                                    }
                                } else {
                                    switch (keyStates[1]) {

                                        case 5:
                                            saveBookmark("record_dp"); //保存分员数据
                                            showingExitInfo = true;
                                            break;
                                        case 6:
                                            showingExitInfo = false;
                                            switchState(2, false);
                                            break;
                                    }
                                }
                            } else if (dialogKind == 1) {
                                // Going back to the main menu restarts the music with argument 2.
                                if (keyStates[1] == 5) {

                                    fromGameMenu = false;
                                    SoundManager.restartMusic(2);
                                    switchState(2, false);
                                } else if (keyStates[1] == 6) {
                                    switchState(10, false);
                                }
                            }
                            break;
                        case 11:
                            // Pressing back during the wait skips it. switchState resets dropTicks
                            // to 0, so the assignment to 101 must follow the call for the drop-in
                            // to start on the next frame.
                            if (dropTicks < 100) {
                                if (keyStates[1] == 6) {
                                    switchState(11, false);
                                    dropTicks = 101;
                                }
                            }
                            break;
                        case 15:
                            switch (keyStates[1]) {
                                case 5:
                                case 10:
                                    // Confirming on the score screen starts a new round through
                                    // the loading state, and back returns to the main menu.
                                    switchState(4, false);
                                    break;
                                case 6:
                                    switchState(2, false);
                                    break;
                            }
                            break;


                        case 10:
                            switch (keyStates[1]) {
                                case 1:
                                    gameMenuIndex = AssetLoader.previousIndex(0, 3,
                                            gameMenuIndex);
                                    break;
                                case 2:
                                    gameMenuIndex = AssetLoader.nextIndex(0, 3, gameMenuIndex);
                                    break;
                                case 10:
                                case 5:
                                    switch (gameMenuIndex) {
                                        case 0:
                                            // Resuming play sets state directly, so no images are
                                            // reloaded or freed and frameCounter keeps running.
                                            // The play field is continued rather than restarted.
                                            state = 3;
                                            break;
                                        case 1:
                                            switchState(7, false);
                                            break;
                                        case 2:
                                            switchState(5, false);
                                            break;
                                        case 3:
                                            switchState(9, false);
                                            break;
                                    }

                                    break;

                                case 6:
                                    state = 3;
                                    break;
                            }
                            break;
                        case 17:
                            if (keyStates[1] == 5) {
                                openHomepage();
                                state = -1;
                            }
                            if (keyStates[1] == 6) {
                                switchState(2, false);
                            }
                            break;
                        // Any key resumes the interrupted state directly, keeping its images, and
                        // restarts the music with that state as the argument.
                        case 12:
                            if (keyStates[1] != 0) {
                                state = prevState;
                                SoundManager.restartMusic(prevState);

                            }
                            break;
                    }
                } catch (Exception ex) {
                    System.out.println("input error , ex = " + ex + " mainState = " + state);
                }
                // phase records the last phase started, so the outer log shows whether update,
                // repaint or serviceRepaints threw. An exception there ends the loop, while input
                // errors are caught per frame.
                phase = 1;
                update();

                phase = 2;
                repaint();

                phase = 3;
                serviceRepaints();

                // Pacing example: a frame that took 12 ms sleeps 38 ms, giving about 20 frames per
                // second. A frame slower than 50 ms runs the next one at once.
                Thread.yield();
                long elapsed = System.currentTimeMillis() - now;
                if (elapsed < 50) {
                    try {
                        Thread.sleep(50 - elapsed);
                    } catch (InterruptedException e) {
                    }
                }
            }
            // Leaving the loop tears down the MIDlet through its static instance and clears the
            // reference.
            MainMidlet.instance.destroyApp(true);
            MainMidlet.instance.notifyDestroyed();
            MainMidlet.instance = null;
        } catch (Exception ex) {
            System.out.println("run ex1===" + ex + "  ,bug ==" + phase);
        }
    }

    /**
     * Prepares a fresh round. It clears AssetLoader.loaded, replaces every obstacle and prop slot
     * with a new object, puts the bird at (120, 120), and loads the actor, enemy, prop and map
     * images.
     */
    public final void initGame() {
        AssetLoader.loaded = false;
        for (int i = 0; i < obstacles.length; i++) {
            obstacles[i] = new EnemyActor();
        }
        for (int j = 0; j < props.length; j++) {
            props[j] = new PropActor();
        }
        bird.reset(120, 120, (byte) 0);

        actorImage = loadImage("actor/a" + 1);
        EnemyActor.loadEnemy(0);
        for (int i = 0; i < 4; i++) {
            PropActor.loadProp(i);
        }
        Actor.loadActor(0);
        MapBackground.loadImages();
    }

    /**
     * Writes the four best scores as 16 bytes and creates the store if needed. The first save adds
     * record 1; later saves overwrite it, matching the single record the constructor reads.
     * Failures are only logged.
     */
    private static void saveBookmark(String recordName) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeInt(bestScores[0]);
            dos.writeInt(bestScores[1]);
            dos.writeInt(bestScores[2]);
            dos.writeInt(bestScores[3]);
            byte[] bs = baos.toByteArray();
            baos.close();
            dos.close();
            RecordStore recordStore = RecordStore.openRecordStore(recordName, true);

            if (recordStore.getNumRecords() == 0) {
                recordStore.addRecord(bs, 0, bs.length);
            } else {
                recordStore.setRecord(1, bs, 0, bs.length); //索引从1开始
            }
            recordStore.closeRecordStore();
        } catch (Exception ex) {
            System.out.println("saveBookmark err----" + ex);
        }
    }

    /**
     * Returns the next page of remainingText with its head id stripped and consumes it. Example
     * with full-width colons, "01:A\f02:B": the first call returns "A" and leaves "02:B"; the
     * second finds no '\f', returns "B" and leaves "".
     */
    private static String nextPage() {
        String text = null;
        for (int i = 0; i < remainingText.length(); i++) {

            if (remainingText.charAt(i) == '\f') {
                text = remainingText.substring(0, i);
                remainingText = remainingText.substring(i + 1);
                return stripHeadId(text);
            } else if (i == remainingText.length() - 1) {
                text = remainingText.substring(0);
                remainingText = "";
                return stripHeadId(text);
            }
        }
        // Reached only when remainingText is empty. stripHeadId then logs and returns "", which is
        // also stored back.
        return remainingText = stripHeadId(remainingText);
    }

    /**
     * Removes the prefix up to the first full-width colon. Example: "00：text" gives "text". A
     * colon that is absent or at index 0 returns the input unchanged. A prefix that isn't a valid
     * int makes parseInt throw NumberFormatException to the caller.
     */
    private static String stripHeadId(String in) {
        int index = in.indexOf("\uff1a");
        if (index <= 0) {
            System.out.println("getPartOfHeadId err!!!!");
            return in;
        }
        // the head id must be numeric; its value is not used
        Integer.parseInt(in.substring(0, index));
        return in.substring(index + 1);
    }

    /**
     * Called on every paint of state 16. It splits text into pageLines the first time lineTotal is
     * 0, then reveals one more character per call, so typing runs at the paint rate. Earlier lines
     * of the current screen are drawn whole and the current line partly.
     */
    private void drawTypewriterText(Graphics g, String text, int x, int y,
            int len,
            int width, int windowLine, int txtEndColor) {
        linesPerScreen = windowLine;

        // split the text into lines once per page
        if (lineTotal == 0) {
            String chan = text;
            int endIndex = 1;
            try {


                while (!chan.equals("")) {
                    int lineEnd = chan.indexOf("\n");
                    // An explicit newline ends the line only if the text before it fits the width;
                    // otherwise the line is wrapped by measurement instead.
                    if (lineEnd > 0
                            && font.stringWidth(chan.substring(0, lineEnd - 1)) >= width) {
                        lineEnd = -1;
                    }
                    // endIndex starts as the previous line's length (1 for the first line), used
                    // as a guess that the stepping below corrects.
                    if (lineEnd == -1) {
                        // no usable line break: take as many characters as fit the width
                        if (endIndex > chan.length()) {
                            lineEnd = chan.length();
                        } else {
                            lineEnd = endIndex;
                            // If the guess is too wide, the loop steps back one character at a
                            // time; otherwise it steps forward. Example with a 140-pixel width: a
                            // 20-character guess measuring 150 shrinks to 19, 18 and so on until
                            // the prefix fits.
                            int direct = font.stringWidth(chan.substring(0, lineEnd)) > width ? -1 : 1;
                            if (lineEnd < chan.length()) {
                                // Stepping stops once the prefix fits and one more character would
                                // not, or when it reaches the end of the remaining text.
                                while ((font.stringWidth(chan.substring(0, lineEnd)) > width
                                        || font.stringWidth(chan.substring(0, lineEnd + 1)) <= width)
                                        && (lineEnd += direct) != chan.length()) {
                                }
                            }
                        }
                    }
                    endIndex = lineEnd;
                    lineTotal += 1;
                    // pageLines has 20 slots. A page that wraps to more lines throws here, and the
                    // catch logs it, keeping the lines already stored.
                    pageLines[lineTotal - 1] = chan.substring(0, lineEnd);

                    if (lineEnd == chan.length()) {
                        chan = "";
                    } else {
                        chan = chan.substring(lineEnd);
                        // A newline that ended a line is dropped, so the next line doesn't start
                        // with it.
                        if (chan.substring(0, 1).equals("\n")) {
                            chan = chan.substring(1);
                        }
                    }
                }
            } catch (Exception ex) {
                System.out.println("getSubsection:" + ex);
            }

        }
        // A finished line moves typing to the next line while it stays within the current screen;
        // otherwise the screen is marked full. Running past the last line clamps to it, shown
        // whole.
        if (charCount >= pageLines[lineIndex].length()) {
            //如果下一行超出范围不能递加行
            if (lineIndex < linesPerScreen - 1 + (screenPage * linesPerScreen)) {
                ++lineIndex;
                charCount = 0;
            } else {
                pageFull = true;
            }
            if (lineIndex >= lineTotal) {
                lineIndex = lineTotal - 1;
                charCount = pageLines[lineIndex].length();
                pageFull = true;
            }
        } else {
            ++charCount; // reveal one more character of the current line
        }
        String currentText = pageLines[lineIndex];
        currentText = currentText.substring(0, charCount);
        int off = lineIndex % linesPerScreen;
        for (int j = 0; j < off; j++) {
            drawOutlinedText(g, pageLines[j + screenPage * linesPerScreen], txtEndColor,
                    0xfff000, x, y + j * (font.getHeight() + 3),
                    Graphics.TOP | Graphics.LEFT);
        }

        drawOutlinedText(g, currentText, txtEndColor, 0xfff000, x,
                y + off * (font.getHeight() + 3),
                Graphics.TOP | Graphics.LEFT);
    }

    // the outline is always black; reservedColor is not used
    private static void drawOutlinedText(Graphics g, String txt, int reservedColor,
            int textColor,
            int x, int y, int anchor) {
        // Eight copies shifted by one pixel around (x, y) form the outline before the fill colour
        // is drawn on top.
        g.setColor(0);
        g.drawString(txt, x - 1, y - 1, Graphics.TOP | Graphics.LEFT);
        g.drawString(txt, x - 1, y + 1, Graphics.TOP | Graphics.LEFT);
        g.drawString(txt, x + 1, y - 1, Graphics.TOP | Graphics.LEFT);
        g.drawString(txt, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);

        g.drawString(txt, x - 1, y, Graphics.TOP | Graphics.LEFT);
        g.drawString(txt, x + 1, y, Graphics.TOP | Graphics.LEFT);
        g.drawString(txt, x, y - 1, Graphics.TOP | Graphics.LEFT);
        g.drawString(txt, x, y + 1, Graphics.TOP | Graphics.LEFT);
        g.setColor(textColor);
        g.drawString(txt, x, y,
                Graphics.TOP | Graphics.LEFT);

    }

    /**
     * Asks the platform, through the MIDlet, to open a fixed web page and logs if no connection
     * handler is found. Both callers set state to -1, so the loop ends right after.
     */
    private static void openHomepage() {
        try {
            MainMidlet.instance.platformRequest("http://blog.example");
        } catch (ConnectionNotFoundException e) {
            System.out.println("can't connect server" + e);
        }
    }
}
