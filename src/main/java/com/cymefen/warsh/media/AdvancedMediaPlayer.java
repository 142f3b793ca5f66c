/*
 * Wraps the Android MediaPlayer so that playback follows an index into a list of segment start
 * times and can repeat a span of segments. After prepareAsync, onPrepared seeks to the stored
 * index and starts playback. Starting launches a tracker that polls the playback time every 5 ms
 * on one background thread, advances the index when the next segment's start is reached, and
 * reports each index to the tracking listener. Looping either replays the whole track from
 * completion or, with a loop size, jumps back over the passed segments and resumes after a
 * one-second pause. Each state change goes through setState, and listeners may be called on the
 * scheduler thread.
 */
package com.cymefen.warsh.media;

import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class AdvancedMediaPlayer extends MediaPlayer implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
    /**
     * isPrepared treats every state except IDLE as prepared, including PREPARING.
     */
    public static final int IDLE = 0, PREPARING = 1, PREPARED = 2, PLAYING = 3, PAUSED = 4;
    /**
     * Milliseconds the player stays paused before a finite loop starts over.
     */
    private static final int LOOP_SLEEP_GAP = 1000;

    /**
     * mPosition is an index into mPositions, not a time. mLoopSize counts how many segments a
     * finite loop goes back, and -1 means the whole track loops. mLoopedSize counts the advances
     * made since the loop last restarted.
     */
    private int mState, mLoopSize, mLoopedSize, mPosition;
    private boolean mLooping;
    /**
     * Start times in milliseconds, read as ascending, because seekTo and getCurrentPosition use
     * milliseconds. setPositions stores the caller's list itself, so reset clears that same list.
     */
    private ArrayList<Integer> mPositions;
    private AfterCompletedListener mAfterCompletedListener;
    private AfterPreparedListener mAfterPreparedListener;
    private ScheduledExecutorService mScheduleService;
    private ScheduledFuture<?> mSchedule;
    private OnStateChangeListener mOnStateChangeListener;
    private OnTrackingUpdateListener mOnTrackingUpdateListener;

    public AdvancedMediaPlayer()
    {
        mState = IDLE;
        mLooping = false;
        mLoopSize = 0;
        mLoopedSize = 0;
        mPositions = new ArrayList<Integer>();
        mPosition = 0;
        // A single thread runs the tracker and the delayed loop restarts one after another, never
        // at the same time.
        mScheduleService = Executors.newScheduledThreadPool(1);

        setOnPreparedListener(this);
        setOnCompletionListener(this);
        setOnErrorListener(this);
    }

    @Override
    public void prepareAsync() throws IllegalStateException
    {
        super.prepareAsync();
        // The state is set only after the call returns, so if super.prepareAsync throws, the state
        // stays unchanged.
        setState(PREPARING);
    }

    @Override
    public void start()
    {
        super.start();
        if (mPosition == 0)
            setPosition(0);
        doStartTracker();
        setState(PLAYING);
        if (mOnTrackingUpdateListener != null)
            mOnTrackingUpdateListener.onTrackingUpdate(this, mPosition);
    }

    @Override
    public void pause()
    {
        super.pause();
        doStopTracker();
        setState(PAUSED);
    }

    @Override
    public void stop()
    {
        super.stop();
        doStopTracker();
        setState(IDLE);
    }

    @Override
    public void reset()
    {
        super.reset();
        if (mSchedule != null)
            mSchedule.cancel(true);
        // Positions must be supplied again through setPositions before seek has any effect.
        setState(IDLE);
        mPositions.clear();
    }

    @Override
    public void release()
    {
        super.release();
        // The tracker's thread ends with the player.
        mScheduleService.shutdownNow();
    }

    @Override
    public void onPrepared(MediaPlayer mp)
    {
        setState(PREPARED);
        // This must come after setState(PREPARED), because seek does nothing while the state is
        // IDLE.
        seek(mPosition);
        start();

        if (mAfterPreparedListener != null)
            mAfterPreparedListener.afterPrepared(this);
    }

    @Override
    public void onCompletion(MediaPlayer mp)
    {
        if (isLooping())
        {
            // For a finite loop at the track's end, with last index 9 and mLoopSize 2, playback
            // goes back to index 7.
            int pos = (mLoopSize != -1) ? mPosition - mLoopSize : 0;
            seek(pos);
            setPosition(pos);
            startLoop();
        }
        else
        {
            mp.stop();
            mPosition = 0;
            setState(IDLE);

            if (mAfterCompletedListener != null)
                mAfterCompletedListener.afterCompleted(this);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra)
    {
        setState(IDLE);
        mp.reset();
        // Returning false leaves the error unhandled, so MediaPlayer goes on to call the
        // completion listener.
        return false;
    }

    private void setState(int state)
    {
        mState = state;
        if (mOnStateChangeListener != null)
            mOnStateChangeListener.onStateChange(this, state);
    }

    private void doStartTracker()
    {
        // Stops a tracker that is still running, so that only one ever runs.
        doStopTracker();
        /**
         * Repeated tasks of track the current position
         */
        Runnable track = new Runnable()
        {
            @Override
            public void run()
            {
                // The last index has no next start to reach, so the tracker idles there and
                // onCompletion handles the end.
                if (mPosition < mPositions.size() - 1)
                {
                    int current = getCurrentPosition();
                    int next = mPosition + 1;
                    // Check if playback has reached the start of the next position
                    if (current >= mPositions.get(next))
                    {
                        // Check if looping option is activated
                        if (isLooping())
                        {
                            // Example: setLooping(true, 2) at index 5. Advances to 6 and 7 raise
                            // mLoopedSize to 2, and reaching index 8's start sends playback back
                            // to 7 - 2 = 5, so three segments repeat. A loop size of -1 never
                            // enters here.
                            if (mLoopSize != -1 && mLoopedSize == mLoopSize)
                            {
                                int pos = mPosition - mLoopSize;
                                // Reset the loop
                                mLoopedSize = 0;
                                // Pause before the loop starts over
                                endLoop();
                                // Seek to the beginning
                                seek(pos);
                                // Reset the current position
                                setPosition(pos);
                                startLoop();
                                // Returning skips the count increment and the advance to next for
                                // this pass.
                                return;
                            }
                            mLoopedSize++;
                        }
                        // Advance to the next position
                        setPosition(next);
                    }
                }
            }
        };
        // Checks the playback position every 5 milliseconds
        mSchedule = mScheduleService.scheduleWithFixedDelay(track, 5, 5, TimeUnit.MILLISECONDS);
    }

    private void doStopTracker()
    {
        if (mSchedule != null)
            mSchedule.cancel(true);
    }

    public void setPosition(int position)
    {
        // Indexes wrap around: with 10 positions, -1 becomes 9 and 10 becomes 0.
        position = checkPosition(position);
        mPosition = position;
        if (mOnTrackingUpdateListener != null)
            mOnTrackingUpdateListener.onTrackingUpdate(this, position);
    }

    public void setAfterCompletedListener(AfterCompletedListener afterCompletedListener)
    {
        mAfterCompletedListener = afterCompletedListener;
    }

    public void setAfterPreparedListener(AfterPreparedListener afterPreparedListener)
    {
        mAfterPreparedListener = afterPreparedListener;
    }

    public void seek(int position)
    {
        // With no prepared player or no positions, the call is ignored and the index is not moved;
        // callers update the index separately with setPosition.
        if (isPrepared() && mPositions != null && !mPositions.isEmpty())
        {
            // Turns the wrapped index into its start time in milliseconds.
            position = mPositions.get(checkPosition(position));
            doStopTracker();
            seekTo(position);
            // A seek restarts the loop count, so a finite loop measures its span from the segment
            // that was sought to.
            mLoopedSize = 0;
            doStartTracker();
        }
    }

    private int checkPosition(int position)
    {
        if (position < 0)
            position = mPositions.size() - 1;
        else if (position > mPositions.size() - 1)
            position = 0;

        return position;
    }

    @Override
    public void setLooping(boolean looping)
    {
        mLooping = looping;
        // -1 marks a whole-track loop, which onCompletion restarts from index 0.
        mLoopSize = -1;
    }

    public void setLooping(boolean looping, int loopSize)
    {
        mLooping = looping;
        mLoopSize = checkLoopSize(loopSize);
        // The count restarts, as in seek(), so an earlier loop's advances do not close this one
        mLoopedSize = 0;
    }

    private int checkLoopSize(int loopSize)
    {
        // A negative size becomes 0, and the size can't pass the segments left: with 10 positions
        // at index 7, a request of 5 becomes 3.
        return Math.min(Math.max(loopSize, 0), mPositions.size() - mPosition);
    }

    private void endLoop()
    {
        // Calls super.pause() directly, so the state stays PLAYING and startLoop can resume.
        // Calling pause() would set PAUSED, and startLoop would then not resume.
        super.pause();
    }

    private void startLoop()
    {
        Runnable command = new Runnable()
        {
            @Override
            public void run()
            {
                // If the user paused or stopped during the gap, the state is no longer PLAYING and
                // the loop does not resume.
                if (mState == PLAYING)
                    start();
            }
        };
        mScheduleService.schedule(command, LOOP_SLEEP_GAP, TimeUnit.MILLISECONDS);
    }

    public void setOnStateChangeListener(OnStateChangeListener onStateChangeListener)
    {
        mOnStateChangeListener = onStateChangeListener;
    }

    public void setOnTrackingUpdateListener(OnTrackingUpdateListener onTrackingUpdateListener)
    {
        mOnTrackingUpdateListener = onTrackingUpdateListener;
    }

    public void setPositions(ArrayList<Integer> positions)
    {
        mPositions = positions;
    }

    public int getLoopSize()
    {
        return mLoopSize;
    }

    public int getPosition()
    {
        return mPosition;
    }

    @Override
    public boolean isLooping()
    {
        return mLooping;
    }

    public boolean isPrepared()
    {
        // True in PREPARING too, so seek and callers may act before onPrepared has run.
        return mState != IDLE;
    }

    public interface AfterCompletedListener
    {
        void afterCompleted(AdvancedMediaPlayer player);
    }

    public interface AfterPreparedListener
    {
        void afterPrepared(AdvancedMediaPlayer player);
    }

    public interface OnStateChangeListener
    {
        void onStateChange(AdvancedMediaPlayer player,  int state);
    }

    public interface OnTrackingUpdateListener
    {
        void onTrackingUpdate(AdvancedMediaPlayer player, int position);
    }
}
