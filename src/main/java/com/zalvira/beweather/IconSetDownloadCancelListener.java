/*
 * Cancelling the download's progress dialog calls cancel(true) on the icon set task, which may
 * interrupt the download thread and leads to onCancelled deleting the temp file.
 */
package com.zalvira.beweather;

import android.content.DialogInterface;

final class IconSetDownloadCancelListener implements DialogInterface.OnCancelListener {

  final IconSetDownloadTask downloadTask;

  IconSetDownloadCancelListener(final IconSetDownloadTask downloadTask) {
    this.downloadTask = downloadTask;
  }
  
  /** {@inheritDoc} */
  public final void onCancel(final DialogInterface dialog) {
    downloadTask.cancel(true);
  }

}
