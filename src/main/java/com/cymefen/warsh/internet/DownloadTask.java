/*
 * Downloads a list of URLs into a storage directory on a background thread while showing a
 * progress dialog. doInBackground first calls checkRequest, which confirms that each URL returns
 * HTTP 200 and compares the summed content lengths with free external storage. It then streams
 * each file into a ".part" temp file and copies it to its final name once complete. Progress is a
 * percentage of the combined length of all files. A partial wake lock is held from the start of
 * the transfer until onPostExecute or onCancelled, and the outcome is stored in status.
 */
package com.cymefen.warsh.internet;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;

import androidx.appcompat.app.AppCompatActivity;

import com.cymefen.warsh.R;
import com.cymefen.warsh.resource.Resource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<String, Integer, DownloadStatus> {

    static protected final int NOTIFICATION = 26403;

    protected HttpURLConnection connection;
    protected AppCompatActivity mActivity;
    protected PowerManager.WakeLock wakeLock;
    protected DownloadStatus status;
    protected ProgressDialog dialog;
    protected InputStream input;
    protected OutputStream output;
    protected String[] urls;
    protected String message;
    protected String title;
    protected File dir;

    protected boolean goodRequest;
    protected boolean enoughStorage;
    /**
     * Total expected bytes for all URLs, summed in checkRequest, and the denominator for progress.
     */
    protected long length;

    public DownloadTask(AppCompatActivity activity, String storageDir) {
        mActivity = activity;
        dir = new File(storageDir);
        dir.mkdirs();

        goodRequest = true;
        enoughStorage = true;
        length = 0;
        // status stays CANCELLED until onPostExecute or onCancelled writes the real outcome.
        status = DownloadStatus.CANCELLED;
        title = activity.getString(R.string.title_dialog_download);
        message = "";
        wakeLock = ((PowerManager) activity.getSystemService(Context.POWER_SERVICE)).newWakeLock
                (PowerManager.PARTIAL_WAKE_LOCK, activity.getClass().getName());
    }

    /**
     * Opens each URL once without reading its body. An empty URL or a non-200 response stops at
     * once with goodRequest false, and any exception clears both flags. For example, two files of
     * 300 and 700 bytes give length 1000.
     */
    protected void checkRequest(String... downloadList) {
        try {
            for (String urlString : downloadList) {
                if (urlString.equals("")) {
                    goodRequest = false;
                    return;
                }

                URL url = new URL(urlString);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    connection.disconnect();
                    goodRequest = false;
                    return;
                }

                length += connection.getContentLength();
                connection.disconnect();
            }

            // Storage is checked only after every URL has been probed successfully.
            if (length > Resource.getExternalAvailableBytes()) {
                enoughStorage = false;
            }
        } catch (Exception e) {
            enoughStorage = false;
            goodRequest = false;
        } finally {
            // Clears the field that doInBackground reuses for its own connections.
            connection = null;
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        dialog = new ProgressDialog(mActivity);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
    }

    @Override
    protected DownloadStatus doInBackground(String... downloadList) {
        DownloadStatus result = DownloadStatus.COMPLETED;
        // The checks run in order, so a bad request is reported ahead of a storage shortage or a
        // cancellation.
        checkRequest(downloadList);

        if (!goodRequest) {
            return DownloadStatus.BAD_REQUEST;
        } else if (!enoughStorage) {
            return DownloadStatus.NOT_ENOUGH_STORAGE;
        } else if (isCancelled()) {
            return DownloadStatus.CANCELLED;
        }

        // The wake lock is taken only once all pre-checks have passed.
        wakeLock.acquire();

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is shown from the UI thread, and is skipped if the activity is
                // already finishing.
                if (!mActivity.isFinishing()) dialog.show();
            }
        });

        try {
            long total = 0;
            for (String urlString : downloadList) {
                URL url = new URL(urlString);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // The file name is the last path segment. For example, ".../audio/001.mp3"
                    // becomes "001.mp3", written first to "001.mp3.part".
                    String[] split = url.getFile().split("/");
                    String filename = split[split.length - 1];
                    String tmpFileName = filename + ".part";
                    File file = new File(dir, filename);
                    File tmpFile = new File(dir, tmpFileName);

                    input = connection.getInputStream();
                    output = new FileOutputStream(tmpFile);

                    int count;
                    byte data[] = new byte[1024];

                    while ((count = input.read(data)) != -1) {
                        // Cancellation is checked once per 1024-byte chunk. It deletes the final
                        // files for every URL plus the current temp file.
                        if (isCancelled()) {
                            input.close();
                            output.close();
                            connection.disconnect();
                            deleteFiles(downloadList);
                            tmpFile.delete();
                            return DownloadStatus.CANCELLED;
                        }

                        total += count;

                        // total accumulates across all files, so with length 1000 and 250 bytes
                        // read, progress is 25. The guard avoids dividing by zero.
                        if (length > 0) {
                            publishProgress((int) (total * 100 / length));
                        }

                        output.write(data, 0, count);
                    }

                    input.close();
                    output.close();
                    // Any earlier file stays in place until the new temp file is complete, and is
                    // only then replaced.
                    file.delete();
                    Resource.copyFile(tmpFile, file);
                    tmpFile.delete();
                }
                // A non-200 response at this stage skips the file without an error; the connection
                // is still closed.
                connection.disconnect();
            }
        } catch (Exception e) {
            // On any failure, the final files for every URL are removed and FAILED is returned.
            e.printStackTrace();
            try {
                deleteFiles(downloadList);
            } catch (Exception ex) {
                ex.printStackTrace();
                return DownloadStatus.FAILED;
            }
            return DownloadStatus.FAILED;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }

                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Only affects the result of a completed download
                result = DownloadStatus.FAILED;
            }

            if (connection != null) {
                connection.disconnect();
            }
        }

        return result;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        // The first progress update switches the dialog from indeterminate to a 0–100 bar.
        dialog.setIndeterminate(false);
        dialog.setMax(100);
        dialog.setProgress(progress[0]);
    }

    @Override
    protected void onPostExecute(DownloadStatus status) {
        super.onPostExecute(status);
        this.status = status;
        dialog.dismiss();

        // Releases only if held, because the lock is never acquired when a pre-check fails.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    public void onCancelled() {
        super.onCancelled();

        if (wakeLock.isHeld()) {
            wakeLock.release();
        }

        // Overrides status, since onPostExecute does not run for a cancelled task.
        this.status = DownloadStatus.CANCELLED;
    }

    /**
     * Throws if any URL is malformed.
     */
    protected void deleteFiles(String... urls) throws Exception {
        for (String url_string : urls) {
            String path = new URL(url_string).getFile();
            // Downloads are stored under the last path segment only
            new File(dir, new File(path).getName()).delete();
        }
    }

    /**
     * The title and message are read in onPreExecute, so they must be set before the task is
     * executed.
     */
    public void setDialogMessage(String message) {
        this.message = message;
    }

    public void setDialogTitle(String title) {
        this.title = title;
    }

}
