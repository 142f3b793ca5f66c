/*
 * Holds the state that an update run shares across its tasks: the activity, the target directory,
 * the URLs needing download and a partial wake lock. checkForMediaUpdates starts a
 * CheckForMediaUpdateTask. That task calls lock before its network work, then setUpdateList and
 * release afterwards. Download tasks read getFilesDir and call release and finish when they
 * complete.
 */
package com.cymefen.warsh.updater;

import android.content.Context;
import android.os.PowerManager;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;

public class Updater {

   private AppCompatActivity mActivity;
   private File dir;
   private ArrayList<String> updateList;
   private boolean finishActivity;
   private PowerManager.WakeLock wakeLock;


   public Updater(AppCompatActivity activity, String filePath, boolean finishActivity) {
      mActivity = activity;
      dir = new File(filePath);
      updateList = new ArrayList<String>();
      this.finishActivity = finishActivity;

      // A partial wake lock keeps the CPU running with the screen off while files are checked or
      // downloaded. Its tag is the activity's class name.
      PowerManager powerManager = (PowerManager) mActivity.getSystemService(Context.POWER_SERVICE);
      wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
         mActivity.getClass().getName());
   }


   /**
    * Tasks read the directory through getFilesDir, so only lookups made after this call use the
    * new path.
    */
   public void setPath(String filePath) {
      dir = new File(filePath);
   }


   public void checkForMediaUpdates(String... urls) {
      CheckForMediaUpdateTask task = new CheckForMediaUpdateTask(this);
      task.execute(urls);
   }


   public void lock() {
      wakeLock.acquire();
   }


   public void release() {
      // The isHeld check lets several completion paths call release without throwing when the lock
      // was never acquired or was already released.
      if (wakeLock.isHeld()) wakeLock.release();
   }


   public void finish() {
      if (finishActivity) {
         Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
            }
         });
         thread.start();
      }
   }


   public AppCompatActivity getActivity() {
      return mActivity;
   }


   public File getFilesDir() {
      return dir;
   }


   public ArrayList<String> getUpdateList() {
      return updateList;
   }


   /**
    * Stores the reference itself, so the updater holds the exact list the check task filled.
    */
   public void setUpdateList(ArrayList<String> updateList) {
      this.updateList = updateList;
   }
}
