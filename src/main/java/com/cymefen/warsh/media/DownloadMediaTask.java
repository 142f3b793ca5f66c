package com.cymefen.warsh.media;

import android.content.DialogInterface;

import com.cymefen.warsh.R;
import com.cymefen.warsh.activity.SurahActivity;
import com.cymefen.warsh.app.Preferences;
import com.cymefen.warsh.display.DisplayHelper;
import com.cymefen.warsh.internet.DownloadStatus;
import com.cymefen.warsh.internet.DownloadTask;
import com.cymefen.warsh.resource.Reciter;
import com.cymefen.warsh.resource.Resource;

import java.util.Locale;

/**
 * DownloadMediaTask downloads the media files of a surah for the selected reciter, showing a
 * cancelable dialog while it runs.
 */
public class DownloadMediaTask extends DownloadTask implements DialogInterface.OnClickListener,
        DialogInterface.OnDismissListener
{
    /**
     * Initializes the task for downloading media files. Builds the dialog title and message.
     * @param urls the media addresses
     */
    public DownloadMediaTask(SurahActivity activity, String urls)
    {
        // The reciter index saved in Preferences selects the name shown in the message.
        super(activity, urls);
        Locale locale = activity.getResources().getConfiguration().locale;
        String surah = activity.getSurah().getTitle(locale);
        String defReciter = Resource.loadReciters(activity).get(Preferences.getReciter(activity)).getName(locale);
        title = activity.getString(R.string.title_dialog_download);
        // The message format takes the surah title first, then the reciter name.
        message = String.format(activity.getString(R.string.msg_download_media), surah, defReciter);
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        // Cancelable, so the back key dismisses the dialog and reaches onDismiss.
        dialog.setCancelable(true);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, mActivity.getString(android.R.string.cancel), this);
        // Dismissal is the one cancellation path, for both the back key and the Cancel button.
        dialog.setOnDismissListener(this);
        dialog.show();
    }

    @Override
    protected void onPostExecute(DownloadStatus status)
    {
        super.onPostExecute(status);
        int resId;
        switch (status)
        {
            case BAD_REQUEST:
                resId = R.string.msg_download_bad;
                break;
            case COMPLETED:
                // Once the download is finished, hide the update item and load the player
                ((SurahActivity) mActivity).getOptionsMenu().findItem(R.id.update_surah).setVisible(false);
                ((SurahActivity) mActivity).getPlayerHandler().load();
                resId = R.string.msg_download_completed;
                break;
            case FAILED:
                resId = R.string.msg_connection_failure;
                break;
            case NOT_ENOUGH_STORAGE:
                resId = R.string.msg_download_nes;
                break;
            // Any other status is reported as still updating.
            default:
                resId = R.string.msg_download_updating;
        }

        DisplayHelper.showToast(mActivity, resId);
    }

    @Override
    public void onCancelled()
    {
        super.onCancelled();
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
    	// Cancel the task if dialog is dismissed while task is running
    	if (status != DownloadStatus.COMPLETED)
    	{
            // Every status other than COMPLETED is treated as a cancellation here.
            cancel(true);
            DisplayHelper.showToast(mActivity, R.string.msg_download_cancelled);
    	}
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Cancelling the dialog dismisses it, which runs onDismiss and cancels the task.
        dialog.cancel();
    }
}
