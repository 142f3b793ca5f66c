/*
 * Compares each URL's server Last-Modified time with the same-named file in the updater's
 * directory and collects the URLs whose server copy is newer. The updater's wake lock is held from
 * onPreExecute until onPostExecute, which hands the collected list to the updater.
 */
package com.cymefen.warsh.updater;

import android.os.AsyncTask;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class CheckForUpdateTask extends AsyncTask<String, Integer, UpdateStatus> {
   
   /**
    * Milliseconds, used as both the connect and the read timeout.
    */
   private static final int TIMEOUT = 2500;
   protected Updater updater;
   protected ArrayList<String> download;

   
   public CheckForUpdateTask(Updater updater) {
      this.updater = updater;
      this.download = new ArrayList<String>();
   }
   
   
   @Override
   protected void onPreExecute() {
      super.onPreExecute();
      updater.lock();
   }


   @Override
   protected UpdateStatus doInBackground(String... urls) {
      for (String location : urls) {
         try {
            URL url = new URL(location);
            // The local name is the last path segment, so "/media/quran.xml" is looked up as
            // quran.xml in the files directory.
            String[] path = url.getFile().split("/");
            File file = new File(updater.getFilesDir(), path[path.length-1]);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(TIMEOUT);
            urlConnection.setReadTimeout(TIMEOUT);
            urlConnection.setIfModifiedSince(0);
            urlConnection.setUseCaches(false);
            // lastModified is 0 for a missing local file, and getLastModified is 0 when the server
            // sends no date, so a missing header never counts as newer.
            long local = file.lastModified();
            long remote = urlConnection.getLastModified();
            urlConnection.disconnect();
            if (remote > local) download.add(location);
         } catch (Exception e) {
            // The first failing URL ends the loop, but URLs already added stay in the list that
            // onPostExecute still stores.
            return UpdateStatus.FAILED;
         }
      }
      return download.isEmpty() ? UpdateStatus.UP_TO_DATE : UpdateStatus.UPDATE;
   }


   @Override
   protected void onPostExecute(UpdateStatus result) {
      updater.setUpdateList(download);
      updater.release();
   }
}
