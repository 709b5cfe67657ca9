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
        contentType = "text/plain";

        activity = activity_;
    }

    LocationSearchTask(LocationSearchActivity locationsearchactivity, byte byte0) {
        this(locationsearchactivity);
    }

    @Override
    protected final Object doInBackground(Object aobj[])
    {
        return search((String[]) aobj);
    }

    @Override
    protected final void onPostExecute(Object results)
    {
        try {
            progressDialog.dismiss();
        } catch (Exception e) {

        }
        activity.adapter.notifyDataSetChanged();
        if (errorMessage != null) {
            Log.e("BeWeather", errorMessage);
            if ("text/html".equals(contentType)) {
                (new android.app.AlertDialog.Builder(activity)).setIcon(WidgetDrawables.errorIcon).setTitle("Failed searching for location!").setMessage(Html.fromHtml(errorMessage)).setNegativeButton(StringRes.okButton, new NoOpClickListener(this)).show();
            } else
            {
                Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected final void onProgressUpdate(Object aobj[])
    {
        // Each result reaches the list on the UI thread, where the adapter shows it.
        activity.results.addElement(aobj[0]);
        activity.adapter.notifyDataSetChanged();
    }

    @Override
    protected final void onPreExecute()
    {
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
            Vector vector = new Vector();
            Hashtable hashtable = new Hashtable();
            hashtable.put("search", query);
            vector.addElement(hashtable);
            new Hashtable();
            XmlRpcClient xmlrpcclient = new XmlRpcClient("http://xmlrpc1.forecasts.example/api.v2g.php");
            Object obj = xmlrpcclient.call("findLocation", vector);
            if (obj == null) {
                if (!"text/html".equals(xmlrpcclient.getContentType2()) && !"text/plain".equals(xmlrpcclient.getContentType2()) || xmlrpcclient.getResponseBytes() == null) {
                    throw new Exception("Server returned invalid result");
                }
                contentType = xmlrpcclient.getContentType2();
                errorMessage = new String(xmlrpcclient.getResponseBytes());
                return null;
            }
            if (obj instanceof Vector) {
                Vector vector1 = (Vector) obj;
                if (vector1.isEmpty()) {
                    errorMessage = activity.getString(StringRes.noLocationsFound);
                    return null;
                }
                for (int i = 0; i < vector1.size(); i++) {
                    Object obj1 = vector1.elementAt(i);
                    if (obj1 instanceof Hashtable) {
                        Hashtable hashtable2 = (Hashtable) obj1;
                        publishProgress(new LocationResult(this, hashtable2));
                    }
                }
            }
        } catch (Exception ex) {
            errorMessage = "Failed searching for location " + ex.getMessage() + " " + ex.getClass();
        }
        return null;
    }

    @Override
    protected final void onCancelled()
    {
        try {
            progressDialog.dismiss();
        } catch (Exception e) {

        }
    }
}
