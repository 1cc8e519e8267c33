/*
 * Plays one looping MIDI track and five preloaded WAV effects through the MIDP media API, keeping
 * the players in static fields. playMusic builds, realizes and prefetches the music player, and
 * starts it only when SplashScreen.musicState is 0. stopMusic and changeVolume use music without a
 * null check, so playMusic must have run first. loadEffects fills each empty effect slot, and
 * playEffect plays one only while soundEnabled is set.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundManager {
    private static Player music;
    /**
     * Gates playEffect and restartMusic; playMusic ignores it.
     */
    static boolean soundEnabled;

    /**
     * Slot order matches effectNames in loadEffects: 0 kill, 1 dead, 2 rise, 3 start, 4 lifeup.
     */
    private static Player[] effectPlayers = new Player[5];
    private static VolumeControl[] effectVolumes = new VolumeControl[5];

    /**
     * Applied to every newly built music player, so the chosen level survives a restart.
     */
    static int musicVolume;
    static VolumeControl musicVolumeControl;

    static void playMusic(int index) {
        InputStream inputStream = null;
        String[] musicFiles = {"game.mid"};
        String jar = "";
        int musicIndex = 0;
        try {
            // Cleared first, so if createPlayer throws, music stays null.
            music = null;
            inputStream = jar.getClass().getResourceAsStream("/res/" + musicFiles[musicIndex]);
            music = Manager.createPlayer(inputStream, "audio/midi");
            music.realize();
            music.prefetch();
            musicVolumeControl = (VolumeControl) music.getControl("VolumeControl");
            musicVolumeControl.setLevel(musicVolume);
            if (SplashScreen.musicState == 0) {
                // A loop count of -1 repeats the track without end.
                music.setLoopCount(-1);
                music.start();
            }
            if (!(music == null || inputStream == null)) {
                inputStream.close();
                System.gc();
            }
        } catch (Exception ex) {
            System.out.println("set music err is " + ex + "   papp   ==== " + jar + "  bug = " + musicIndex);
        }
    }

    static void loadEffects() {
        try {
            String[] effectNames = {"kill", "dead", "rise", "start", "lifeup"};
            for (int i = 0; i < effectPlayers.length; i++) {
                if (effectPlayers[i] == null) {
                    // If one slot throws, the catch ends the loop; later slots stay null and are
                    // filled by a later call, since only null slots are built.
                    effectPlayers[i] = Manager.createPlayer("".getClass().getResourceAsStream("/res/soundeffect/" + effectNames[i] + ".wav"), "audio/x-wav");
                    effectPlayers[i].realize();
                    effectVolumes[i] = (VolumeControl) effectPlayers[i].getControl("VolumeControl");
                    effectPlayers[i].prefetch();
                }
            }
        } catch (Exception e) {
            System.out.println("load sound effect ex = " + e);
        }
    }

    static void playEffect(int index) {
        if (soundEnabled) {
            // An effect already playing is neither restarted nor overlapped. Null slots are
            // skipped silently.
            if (effectPlayers[index] == null || effectPlayers[index].getState() == Player.STARTED) {
                return;
            }
            // Loop count 1 plays the clip once.
            effectPlayers[index].setLoopCount(1);
            try {
                effectPlayers[index].prefetch();
                effectPlayers[index].start();
            } catch (Exception ex) {
                System.err.println("play sound effect err: " + ex + " " + index);
            }
        }
    }

    static void restartMusic(int index) {
        // Any index but 12 rebuilds the music; the value is otherwise unused.
        if (index != 12) {
            try {
                if (soundEnabled) {
                    // The old player is stopped, rewound and released before playMusic replaces
                    // it.
                    if (music.getState() == Player.STARTED) {
                        music.stop();
                        music.setMediaTime(0);
                    }
                    music.deallocate();
                    music.close();
                    playMusic(0);
                    // This starts the new player even when playMusic held it back because
                    // SplashScreen.musicState was not 0.
                    if (music.getState() != Player.STARTED) {
                        music.setLoopCount(-1);
                        music.start();
                        musicVolumeControl = (VolumeControl) music.getControl("VolumeControl");
                        musicVolumeControl.setLevel(musicVolume);
                    }
                }
            } catch (Exception ex) {
                System.out.println(" start music er:" + ex);
            }
        }
    }

    static void stopMusic() {
        if (music.getState() == Player.STARTED) {
            try {
                music.stop();
                // Rewinding means the next start plays from the beginning.
                music.setMediaTime(0);
            } catch (MediaException ex) {
                System.out.println(" stop music er: " + ex);
            }
        }
    }

    static void changeVolume(int delta) {
        // Volume changes only while music is playing.
        if (music.getState() == Player.STARTED) {
            if (musicVolumeControl != null) {
                musicVolume = musicVolumeControl.getLevel();
            }
            musicVolume += delta;
            // VolumeControl.setLevel clamps to 0 to 100 and returns the level it set. For example,
            // level 95 with delta 10 stores 100.
            musicVolume = musicVolumeControl.setLevel(musicVolume);
        }
    }
}
