package com.cymefen.warsh.media;

/**
 * Playback controls the surah screen calls. Positions are ayah indices into the player's position
 * list.
 */
public interface IQPHandler
{
    /**
     * This is the primary method that is used when loading the screen. It requests and bind
     * its Activity to the ServiceConnectionHandler to setup the service
     */
    void load();

    /**
     * Resumes the track it it was paused, otherwise, it pauses the track when playing
     */
    void togglePlay();

    /** Stops the associated QuranPlayer from playing and unbinds its ServiceConnection */
    void stop();

    /** Moves to the next ayah in the surah */
    void next();

    /** Moves to the previous ayah in the surah*/
    void previous();

    /** Set the repeat settings to turn on/off */
    void repeat(boolean status);

    /** Seeks the track to the given ayah position */
    void seekToPosition(int position);

    /** Returns the current ayah position */
    int getCurrentPosition();
}
