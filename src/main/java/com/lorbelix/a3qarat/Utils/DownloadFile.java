/*
 * Downloads the URL given as the first argument into RecordHelper.CHAT_FOLDER, named after the
 * second argument plus .3gp. doInBackground streams the bytes in 1024-byte chunks and publishes a
 * whole percentage after each chunk, which onProgressUpdate passes to a horizontal ProgressDialog.
 * onPostExecute dismisses the dialog. On success it then calls the Finish callback. On failure it
 * deletes the partial file and toasts the message. The context is held through a WeakReference.
 */
package com.lorbelix.a3qarat.Utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.lorbelix.NewFiles.Helpers.RecordHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;

public class DownloadFile extends AsyncTask<String, String, String> {
    /**
     * Becomes true only after both streams are flushed and closed; onPostExecute reads it to
     * choose between success and cleanup.
     */
    private boolean isDownloaded;
    WeakReference<Context> reference;
    Finish finish;
    private ProgressDialog progressDialog;
    private String folder;
    private String fileName;

    public DownloadFile(Context context,Finish finish) {
        reference = new WeakReference<>(context);
        this.finish=finish;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(reference.get());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
    }

    @Override
    protected String doInBackground(String... url) {

        int count;
        try {
            // execute must get the URL at index 0 and the file base name at index 1.
            URL url_pat = new URL(url[0]);
            URLConnection connection = url_pat.openConnection();
            connection.connect();
            // Used as the divisor for the percentage. If it is 0, the division throws, the inner
            // catch returns the failure message, and onPostExecute removes the partial file.
            int lenghtOfFile = connection.getContentLength();
            // A second stream is opened from the URL; the first connection serves only to read the
            // length.
            InputStream inputStream = new BufferedInputStream(url_pat.openStream(), 8192);
            fileName=url[1];
            fileName+=".3gp";
            // The path is built as folder + fileName with no separator in between, so CHAT_FOLDER
            // has to end with one.
            folder = RecordHelper.CHAT_FOLDER;
            File fol= new File(folder);
            if (!fol.exists())
                fol.mkdirs();
            OutputStream outputStream = new FileOutputStream(folder + fileName);
            byte buffer[] = new byte[1024];
            long total = 0;
            // read returns -1 at end of stream. A read may fill less than the buffer, so only
            // count bytes are written. Example: a 4096-byte file publishes 25 after its first full
            // 1024-byte chunk.
            while ((count = inputStream.read(buffer)) != -1) {
                total += count;
                try {
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    Log.d("P","Progress: "+(int) ((total * 100) / lenghtOfFile));
                }catch (Exception e)
                {
                    Log.e("Error: ", e.getMessage());
                    return "Something went wrong";
                }
                outputStream.write(buffer, 0, count);
            }
            // flushing output
            outputStream.flush();
            // closing streams
            outputStream.close();
            inputStream.close();
            // Set only after the streams are closed, so a download that fails partway leaves it
            // false.
            isDownloaded = true;
            return "Downloaded at: " + folder + fileName;

        } catch (Exception e) {
            // Any failure while opening, reading or writing leaves isDownloaded false and ends in
            // the failure message below.
            Log.e("Error: ", e.getMessage());
        }
        return "Something went wrong";
    }


    @Override
    protected void onProgressUpdate(String... progress) {
        // The percentage travels as a string through publishProgress and is parsed back to an int
        // here.
        progressDialog.setProgress(Integer.parseInt(progress[0]));
    }


    @Override
    protected void onPostExecute(String message) {
        progressDialog.dismiss();
        // Only a whole file is reported; a failed one is removed and the user told.
        if (isDownloaded) {
            finish.finished();
        } else {
            // fileName stays null if the failure came before it was set, and then there is no file
            // to delete.
            if (fileName != null) new File(folder + fileName).delete();
            Toast.makeText(reference.get(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called on the UI thread, and only after a complete download.
     */
    public interface Finish{
        void finished();
    }
}
