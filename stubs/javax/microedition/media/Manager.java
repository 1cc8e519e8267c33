/*
 * Stand-in for the phone's audio device, not part of the game: it stands ahead of MicroEmulator's
 * own Manager on the class path and makes players that read the media and play it silently by
 * the clock, since no sound device can be had here.
 */
package javax.microedition.media;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.midi.MidiSystem;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

public final class Manager {

    /**
     * Reads the whole stream and takes the media's length from it: audio/midi as a MIDI sequence,
     * audio/x-wav as sampled audio.
     */
    public static Player createPlayer(InputStream stream, String type)
            throws IOException, MediaException {
        if (stream == null) {
            throw new MediaException("no media");
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n = stream.read(buffer); n != -1; n = stream.read(buffer)) {
            bytes.write(buffer, 0, n);
        }
        InputStream media = new ByteArrayInputStream(bytes.toByteArray());
        try {
            if ("audio/midi".equals(type)) {
                return new SilentPlayer(type, MidiSystem.getSequence(media).getMicrosecondLength());
            }
            if ("audio/x-wav".equals(type)) {
                AudioFileFormat wav = AudioSystem.getAudioFileFormat(media);
                if (wav.getType() == AudioFileFormat.Type.WAVE) {
                    return new SilentPlayer(type,
                            (long) (wav.getFrameLength() * 1000000L / wav.getFormat().getFrameRate()));
                }
            }
        } catch (Exception ex) {
            throw new MediaException(type + ": " + ex);
        }
        throw new MediaException("unsupported type " + type);
    }
}
