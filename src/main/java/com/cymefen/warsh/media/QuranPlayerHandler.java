package com.cymefen.warsh.media;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cymefen.warsh.R;
import com.cymefen.warsh.activity.SurahActivity;
import com.cymefen.warsh.app.Preferences;
import com.cymefen.warsh.content.ServiceConnectionHandler;
import com.cymefen.warsh.resource.Reciter;
import com.cymefen.warsh.resource.Resource;

/**
 * Connects the SurahActivity controls to the AdvancedMediaPlayer that the activity holds.
 */
public class QuranPlayerHandler implements IQPHandler
{
	private SurahActivity mActivity;
	
	public QuranPlayerHandler(SurahActivity activity)
	{
		mActivity = activity;
	}
	
	@Override
	public void load()
	{
        // The controls stay hidden and the loading view stays visible until the service binding
        // completes.
        mActivity.getPlayerControlsView().setVisibility(View.INVISIBLE);
        mActivity.getPlayerLoadingView().setVisibility(View.VISIBLE);
        // Binds the audio playback service
    	mActivity.getServiceHandler().bind();
	}

	@Override
	public void togglePlay()
	{
		AdvancedMediaPlayer player = mActivity.getQuranPlayer();
		ServiceConnectionHandler service = mActivity.getServiceHandler();
		
        String filename = mActivity.getSurah().getFilename();

        // If MediaFiles for Surah does not exist, update
        if (!Resource.mediaFilesExist(mActivity, filename))
        {
            // Missing media files take priority. This tap starts the download and nothing plays.
            int currentReciter = Preferences.getReciter(mActivity);
            Reciter reciter = mActivity.getReciters().get(currentReciter);
            String[] urls = reciter.getMediaUrls(filename);
            mActivity.downloadMediaFiles(urls);
        }
        // If player service is not bound, bind
        else if (!service.isBound())
        {
    		load();
        }
        // If player service is running, play
        else if (player != null && player.isPrepared())
        {
            // When player is playing it, the button is changed to a pause button with the
            // opposite functionality
            ImageButton btn = mActivity.getPlayerControlsView().findViewById(R.id.player_play);
            // The button icon always shows the action the next tap will perform.
            if (!player.isPlaying())
            {
                player.start();
                btn.setImageResource(R.drawable.ic_action_pause);
            }
            else
            {
                player.pause();
                btn.setImageResource(R.drawable.ic_action_play);
            }
        }
	}
	
	@Override
	public void stop()
	{
		AdvancedMediaPlayer player = mActivity.getQuranPlayer();
		if (player != null && player.isPrepared())
		{
			ImageButton btn = mActivity.getPlayerControlsView().findViewById(R.id.player_play);
			btn.setImageResource(R.drawable.ic_action_play);
			// Stops and resets the prepared player
            player.pause();
            player.reset();
		}
		
        // Unbinds even when no prepared player exists.
        mActivity.getServiceHandler().unbind();
	}

	@Override
	public void next()
	{
		// Wraps in the player, so moving on from the last ayah goes to the first.
		seekToPosition(getCurrentPosition() + 1);
	}

	@Override
	public void previous()
	{
		seekToPosition(getCurrentPosition() - 1);
	}

	@Override
	public void repeat(boolean status)
	{
		AdvancedMediaPlayer player = mActivity.getQuranPlayer();
		if (player != null && player.isPrepared())
		{
            ImageButton repBtn = mActivity.getPlayerControlsView().findViewById(R.id.player_repeat);
            TextView repAmtView = mActivity.getPlayerControlsView().findViewById(R.id.player_repeat_amount);

            String value = "";
            int drawable = R.drawable.ic_action_repeat_off;
            if (status)
            {
                // By default, we use -1 to be the indicator of an infinite amount repeat
                int val = player.getLoopSize();
                // Otherwise, the loop size is shown as a String
                if (val != -1)
                {
                    // A stored loop size of 2 is shown as "3" repetitions.
                    val++; // Add 1 to reflect the actual amount
                    value = String.valueOf(val);
                }
                drawable = R.drawable.ic_action_repeat;
            }

            repAmtView.setText(value);
            repBtn.setImageResource(drawable);
		}
	}

	@Override
	public int getCurrentPosition() {
		// Reads the ayah number from the activity, not from the player.
		return mActivity.getAyahNumber();
	}

	@Override
	public void seekToPosition(int position) {
		// seek() does nothing before preparation, but setPosition still records and wraps the
		// index.
		mActivity.getQuranPlayer().seek(position);
        mActivity.getQuranPlayer().setPosition(position);
	}
}
