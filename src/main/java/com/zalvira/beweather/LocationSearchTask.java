/*
 * Searches for locations through a remote XML-RPC service on a worker thread and streams the
 * matches into the search activity's results. onPreExecute shows a cancellable progress dialog and
 * calls the activity's populateDefaults. The worker publishes each matching struct as a
 * LocationResult, and onProgressUpdate appends it on the UI thread. The worker only records errors
 * in errorMessage and contentType, and onPostExecute reports them as an HTML alert or a toast.
 * Cancelling the dialog cancels the task, and onCancelled then only closes the dialog.
 */
package com.zalvira.beweather;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.widget.Toast;

import com.zalvira.xmlrpc.XmlRpcClient;

import java.util.Hashtable;
import java.util.Vector;

final class LocationSearchTask extends AsyncTask {
    final LocationSearchActivity activity;
    private String contentType;
    private String errorMessage;
    private ProgressDialog progressDialog;

    private LocationSearchTask(LocationSearchActivity activity_) {
        super();
        // Plain text is the default, so error messages become toasts unless the server marks its
        // body as HTML.
        contentType = "text/plain";

        activity = activity_;
    }

    LocationSearchTask(LocationSearchActivity activity, byte unused) {
        this(activity);
    }

    @Override
    protected final Object doInBackground(Object params[])
    {
        return search((String[]) params);
    }

    @Override
    protected final void onPostExecute(Object results)
    {
        try {
            progressDialog.dismiss();
        } catch (Exception e) {

        }
        // The list refreshes once more here even when no result arrived, for example after an
        // error.
        activity.adapter.notifyDataSetChanged();
        if (errorMessage != null) {
            Log.e("BeWeather", errorMessage);
            // An HTML error body from the server is rendered in an alert. Every other message,
            // including the worker's own texts, goes to a long toast.
            if ("text/html".equals(contentType)) {
                (new android.app.AlertDialog.Builder(activity)).setIcon(WidgetDrawables.errorIcon).setTitle("Failed searching for location!").setMessage(Html.fromHtml(errorMessage)).setNegativeButton(StringRes.okButton, new NoOpClickListener(this)).show();
            } else
            {
                Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected final void onProgressUpdate(Object values[])
    {
        // Each result reaches the list on the UI thread, where the adapter shows it.
        activity.results.addElement(values[0]);
        activity.adapter.notifyDataSetChanged();
    }

    @Override
    protected final void onPreExecute()
    {
        // The dialog is indeterminate and cancellable, and a cancel goes to SearchCancelListener.
        progressDialog = ProgressDialog.show(activity, "", "Searching. Please wait...", true, true);
        progressDialog.setOnCancelListener(new SearchCancelListener(this));
        activity.populateDefaults();
    }

    private Void search(String... args)
    {
        String query = args[0];
        if (!Weather.getInstance().isNetworkAvailable()) {
            errorMessage = activity.getString(StringRes.noNetworkConnection);
            return null;
        }
        try {
            Vector params = new Vector();
            Hashtable request = new Hashtable();
            request.put("search", query);
            // The request is one struct whose "search" field holds the raw query text.
            params.addElement(request);
            new Hashtable();
            XmlRpcClient client = new XmlRpcClient("http://xmlrpc1.forecasts.example/api.v2g.php");
            Object response = client.call("findLocation", params);
            // With no parsed reply, a plain-text or HTML body is kept as the error to show the
            // user. Any other content type, or a missing body, is raised as a generic failure.
            if (response == null) {
                if (!"text/html".equals(client.getContentType()) && !"text/plain".equals(client.getContentType()) || client.getResponseBytes() == null) {
                    throw new Exception("Server returned invalid result");
                }
                contentType = client.getContentType();
                // The body bytes are decoded with the platform default charset.
                errorMessage = new String(client.getResponseBytes());
                return null;
            }
            // A reply that is not a list produces no results and no error, so the dialog just
            // closes.
            if (response instanceof Vector) {
                Vector results = (Vector) response;
                if (results.isEmpty()) {
                    errorMessage = activity.getString(StringRes.noLocationsFound);
                    return null;
                }
                // Elements that are not structs are skipped. Each struct is published on its own,
                // so rows appear one at a time while the worker runs.
                for (int i = 0; i < results.size(); i++) {
                    Object element = results.elementAt(i);
                    if (element instanceof Hashtable) {
                        Hashtable result = (Hashtable) element;
                        publishProgress(new LocationResult(this, result));
                    }
                }
            }
        } catch (Exception ex) {
            // The exception's message and class become the error text reported in onPostExecute.
            errorMessage = "Failed searching for location " + ex.getMessage() + " " + ex.getClass();
        }
        return null;
    }

    @Override
    protected final void onCancelled()
    {
        // onPostExecute does not run after a cancel, so no error is reported, and any results
        // already appended stay in the list.
        try {
            progressDialog.dismiss();
        } catch (Exception e) {

        }
    }
}
