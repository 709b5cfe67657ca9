package com.zalvira.beweather;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

/**
 * Downloads an icon set into BeWeather on external storage through a temp file, which is renamed
 * once the download finishes.
 */
final class IconSetDownloadTask extends AsyncTask<String, Long,
    Void> {

  /** Progress dialog shown while downloading. */
  private ProgressDialog progressDialog;

  /** Temporal file for download operations. */
  private File tempFile;
  /** Target file after download. */
  private File targetFile;

  /** The current activity. */
  final CustomIconsActivity iconsActivity;
  
  IconSetDownloadTask(final CustomIconsActivity iconsActivity) {
    this.iconsActivity = iconsActivity;
  }
  
  @Override
  protected final void onPreExecute() {
    progressDialog = new ProgressDialog(iconsActivity);
    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    progressDialog.setMessage("Downloading...");
    progressDialog.setOnCancelListener(
      new IconSetDownloadCancelListener(this));
    progressDialog.show();
  }

  @Override
  protected final Void doInBackground(final String... params) {
    // Basic download variables
    HttpURLConnection connection = null;
    InputStream input = null;
    FileOutputStream output = null;

    try {
      // Parse download URL
      final Uri downloadUri = Uri.parse(params[0]);
      URL url;
      url = new URL(params[0]);

      // Obtain target file name
      final String bwiName =
          URLDecoder.decode(downloadUri.getQueryParameter("filebwi"));
      
      // Create downloads for temp and final file
      final File baseDir =
          new File(Environment.getExternalStorageDirectory(), "BeWeather");
      // A child path that starts with "/" is still resolved under the storage directory.
      final File temp = new File(Environment.getExternalStorageDirectory(),
                "/BeWeather/" + bwiName + ".tmp");
      final File target = new File(Environment.getExternalStorageDirectory(),
                "/BeWeather/" + bwiName);
      // This runs before the fields are set, so a rejected name leaves tempFile null and nothing
      // is renamed.
      if (!isInside(baseDir, temp) || !isInside(baseDir, target)) {
        throw new IOException("Invalid file name: " + bwiName);
      }
      tempFile = temp;
      targetFile = target;
      
      // Create temp file for downloading, and the folder when nothing has made it yet
      baseDir.mkdirs();
      tempFile.createNewFile();
      
      connection = (HttpURLConnection) url.openConnection();
      input = connection.getInputStream();
      output = new FileOutputStream(tempFile);

      // Buffer for download operations
      final long fileSize = connection.getContentLength();
      final byte buffer[] = new byte[1024];
      int bytesRead = 0;
      long total = 0;

      // Save the downloaded file block by block
      while ((bytesRead = input.read(buffer)) != -1) {
        // A running byte total, published with the size after each block of up to 1024 bytes.
        total += bytesRead;
        output.write(buffer, 0, bytesRead);
        publishProgress(total, fileSize);
      }

    }
    catch (final IOException e) {
      // A failed download leaves no file, so nothing is renamed into the sets
      if (tempFile != null) {
        tempFile.delete();
        tempFile = null;
      }
      return null;
    }
    finally {
      // Flush & close output stream
      try {
        if (output != null) { output.close(); }
      }
      catch (final Exception e) { /* Do nothing */ }
      // Close input stream
      try {
        if (input != null) { input.close(); }
      }
      catch (final Exception e) { /* Do nothing */ }
      // Close HTTP connection
      try {
        if (connection != null) { connection.disconnect(); }
      }
      catch (final Exception e) { /* Do nothing */ }
    }

    return null;
  }

  /** Returns whether the file lies within the given folder. */
  private static boolean isInside(final File base, final File file)
      throws IOException {
    // The canonical path resolves ".." and links. The trailing separator stops a sibling such as
    // "BeWeather2" from matching "BeWeather".
    final String basePath = base.getCanonicalPath() + File.separator;
    return file.getCanonicalPath().startsWith(basePath);
  }
  
  /** {@inheritDoc} */
  @Override
  protected final void onProgressUpdate(final Long... values) {
    // It needs both the count and the size, a known size, and a dialog that has not been
    // dismissed.
    if (values.length >= 2 && values[1] != -1 && progressDialog != null) {
      int progress = values[0].intValue();
      int max = values[1].intValue();
      progressDialog.setMax(max);
      progressDialog.setProgress(progress);
    }
  }
  
  /** {@inheritDoc} */
  protected final void onPostExecute(final Void result) {
    try {
      if (tempFile != null) {
        tempFile.renameTo(targetFile);
      }
    }
    catch (final Exception e) { /* Ignore exceptions */ }
    finally {
      // Remove the progress bar when done
      try {
        progressDialog.dismiss();
        progressDialog = null;
      }
      catch (final Exception e) { /* Ignore exceptions */ }
    }
  }
  
  /** {@inheritDoc} */
  protected final void onCancelled() {
    try {
      // Remove the temporal file
      if (tempFile != null && tempFile.exists()) {
        tempFile.delete();
      }
    }
    catch (final Exception e) { /* Ignore exceptions */ }
    finally {
      // Remove the progress bar when done
      try {
        progressDialog.dismiss();
        progressDialog = null;
      }
      catch (final Exception e) { /* Ignore exceptions */ }
    }
  }
  
}
