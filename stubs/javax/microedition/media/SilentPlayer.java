/*
 * Stand-in for the phone's audio device, not part of the game: a player that keeps the MMAPI
 * states and plays silently by the clock; it is its own volume control.
 */
package javax.microedition.media;

import javax.microedition.media.control.VolumeControl;

final class SilentPlayer implements Player, VolumeControl {
    private String contentType;
    /** Length of one pass, in microseconds. */
    private long length;
    private int state = UNREALIZED;
    private int loopCount = 1;
    /** Where the player stands while not started, in microseconds. */
    private long mediaTime;
    /** The clock, in milliseconds, at which media time 0 would have played. */
    private long startedAt;
    private int level = 100;
    private boolean muted;

    SilentPlayer(String contentType, long length) {
        this.contentType = contentType;
        this.length = length;
    }

    private long played() {
        return (System.currentTimeMillis() - startedAt) * 1000;
    }

    private void checkOpen() {
        if (state == CLOSED) {
            throw new IllegalStateException("closed");
        }
    }

    public void realize() throws MediaException {
        checkOpen();
        if (state == UNREALIZED) {
            state = REALIZED;
        }
    }

    public void prefetch() throws MediaException {
        realize();
        if (state == REALIZED) {
            state = PREFETCHED;
        }
    }

    public void start() throws MediaException {
        prefetch();
        if (getState() == PREFETCHED) {
            startedAt = System.currentTimeMillis() - mediaTime / 1000;
            state = STARTED;
        }
    }

    public void stop() throws MediaException {
        checkOpen();
        if (getState() == STARTED) {
            mediaTime = getMediaTime();
            state = PREFETCHED;
        }
    }

    public void deallocate() {
        checkOpen();
        if (getState() == STARTED) {
            mediaTime = getMediaTime();
        }
        if (state != UNREALIZED) {
            state = REALIZED;
        }
    }

    public void close() {
        state = CLOSED;
    }

    public long setMediaTime(long time) throws MediaException {
        checkOpen();
        if (state == UNREALIZED) {
            throw new IllegalStateException("unrealized");
        }
        time = Math.max(0, Math.min(time, length));
        if (getState() == STARTED) {
            startedAt = System.currentTimeMillis() - time / 1000;
        } else {
            mediaTime = time;
        }
        return time;
    }

    public long getMediaTime() {
        if (getState() == STARTED) {
            return length > 0 ? played() % length : 0;
        }
        return mediaTime;
    }

    /** A started player goes back to PREFETCHED once its loops have played; -1 never ends. */
    public int getState() {
        if (state == STARTED && loopCount > 0 && played() >= length * loopCount) {
            state = PREFETCHED;
            mediaTime = 0;
        }
        return state;
    }

    public long getDuration() {
        return length;
    }

    public String getContentType() {
        return contentType;
    }

    public void setLoopCount(int count) {
        checkOpen();
        if (count == 0) {
            throw new IllegalArgumentException("loop count 0");
        }
        if (getState() == STARTED) {
            throw new IllegalStateException("started");
        }
        loopCount = count;
    }

    /**
     * This stub keeps no listeners, so no events such as STARTED or END_OF_MEDIA are ever sent,
     * unlike MMAPI players, which report their state changes to the listeners added to them.
     */
    public void addPlayerListener(PlayerListener listener) {
    }

    public void removePlayerListener(PlayerListener listener) {
    }

    public Control[] getControls() {
        return new Control[]{this};
    }

    /**
     * Any name ending in VolumeControl gets this player back in any state, and a null name gives a
     * NullPointerException. MMAPI's getControl instead throws IllegalStateException while the
     * player is unrealized or closed, and IllegalArgumentException for a null name.
     */
    public Control getControl(String type) {
        return type.endsWith("VolumeControl") ? this : null;
    }

    public int setLevel(int level) {
        this.level = Math.max(0, Math.min(level, 100));
        return this.level;
    }

    public int getLevel() {
        return level;
    }

    public void setMute(boolean mute) {
        muted = mute;
    }

    public boolean isMuted() {
        return muted;
    }
}
