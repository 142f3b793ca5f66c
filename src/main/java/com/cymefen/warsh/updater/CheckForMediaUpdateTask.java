/*
 * Runs the shared last-modified check, then shows or hides the surah update menu item based on the
 * result, with a toast when updates exist.
 */
package com.cymefen.warsh.updater;

import android.view.Menu;

import com.cymefen.warsh.R;
import com.cymefen.warsh.activity.SurahActivity;
import com.cymefen.warsh.display.DisplayHelper;

public class CheckForMediaUpdateTask extends CheckForUpdateTask {
   
   public CheckForMediaUpdateTask(Updater updater) {
      super(updater);
   }
   
   
   @Override
   protected void onPostExecute(UpdateStatus result) {
      super.onPostExecute(result);
      // The cast requires the updater to have been built with a SurahActivity. Only UPDATE shows
      // the item; UP_TO_DATE, FAILED and COMPLETED all hide it.
      SurahActivity activity = (SurahActivity) updater.getActivity();
      Menu menu = activity.getOptionsMenu();
      switch (result) {
         case UPDATE:
            menu.findItem(R.id.update_surah).setVisible(true);
            DisplayHelper.showToast(activity, R.string.msg_update_available);
            break;
         default:
            menu.findItem(R.id.update_surah).setVisible(false);
            break;
      }
   }
}
