/*
 * Downloads resources into the updater's files directory behind a progress dialog that cannot be
 * cancelled. On failure it shows the init error dialog only when a required resource is still
 * missing. On any other result it releases the updater's wake lock and finishes the updater.
 */
package com.cymefen.warsh.updater;

import android.util.Log;

import com.cymefen.warsh.R;
import com.cymefen.warsh.app.Var;
import com.cymefen.warsh.display.DialogBuilder;
import com.cymefen.warsh.internet.DownloadStatus;
import com.cymefen.warsh.internet.DownloadTask;
import com.cymefen.warsh.resource.Resource;

public class DownloadResourcesTask extends DownloadTask {
   
   private Updater updater;
   
   public DownloadResourcesTask(Updater updater) {
      super(updater.getActivity(), updater.getFilesDir().getAbsolutePath());
      this.updater = updater;
      title = mActivity.getString(R.string.title_dialog_download);
      message = mActivity.getString(R.string.msg_download_updating);
   }


   @Override
   protected void onPreExecute() {
      super.onPreExecute();
      // Set after the superclass setup, so back presses and outside touches cannot dismiss the
      // dialog during the download.
      dialog.setCancelable(false);
   }


   @Override
   protected void onPostExecute(DownloadStatus result) {
      super.onPostExecute(result);
      dialog.dismiss();
      switch (result) {
         case FAILED:
            Log.e("DownloadResourcesTask", "Failed downloading the resources from the server");
            // If both files already exist, the app can keep running on them after a failed update.
            // The error dialog appears only when either one is unavailable.
            if (!Resource.isAvailable(mActivity, Var.QURAN_FILE) ||
                !Resource.isAvailable(mActivity, Var.RECITERS_FILE))
               DialogBuilder.showInitErrorDialog(mActivity);
            break;
         default:
            // Release does nothing when the lock is not held, so this path works even if no check
            // task acquired it.
            if (updater != null) {
               updater.release();
               updater.finish();
            }
            break;
      }
   }


   @Override
   public void onCancelled() {
      super.onCancelled();
      // Cancellation always shows the init error dialog, whatever files exist.
      DialogBuilder.showInitErrorDialog(mActivity);
   }
}
