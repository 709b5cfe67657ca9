/*
 * Activates a license against a remote XML-RPC service without blocking the UI thread.
 * onPreExecute shows a cancellable progress dialog. doInBackground sends the key and device id and
 * fills activated, message and expires. onPostExecute dismisses the progress dialog and shows the
 * outcome with a Close button, whose listener reads those same fields to save the license. The
 * worker thread writes the fields, and they are read only after AsyncTask hands control back to
 * the UI thread; a cancel ends in onCancelled instead, and no result dialog appears.
 */
package com.zalvira.beweather;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.zalvira.xmlrpc.XmlRpcClient;

import java.util.Hashtable;
import java.util.Vector;

final class LicenseActivationTask extends AsyncTask {
    final LicensingActivity activity;
    private ProgressDialog progressDialog;
    boolean activated;
    private String message;
    String licenseKey;
    long expires;

    private LicenseActivationTask(LicensingActivity activity_) {
        super();
        activated = false;
        // -1 means no expiry. The confirm listener stores any value that is not above zero as -1.
        expires = -1;

        activity = activity_;
    }

    /**
     * The byte argument is not read; this constructor only delegates to the private one.
     */
    LicenseActivationTask(LicensingActivity activity_, byte byte0) {
        this(activity_);
    }

    @Override
    protected final Object doInBackground(Object aobj[])
    {
        return activate((String[])aobj);
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        // Any exception from dismiss is swallowed, so the result dialog is still shown.
        try {
            progressDialog.dismiss();
        } catch (Exception e) {

        }
        (new AlertDialog.Builder(activity)).setTitle(activated ? "Activation Succeeded" : "Activation Failed").setMessage(message).setPositiveButton("Close", new ActivationConfirmListener(this)).show();
    }

    @Override
    protected final void onProgressUpdate(Object aobj[]) { }

    @Override
    protected final void onPreExecute() {
        // The last two flags make the dialog indeterminate and cancellable, and a cancel goes to
        // ActivationCancelListener.
        progressDialog = ProgressDialog.show(activity, "", "Please wait...", true, true);
        progressDialog.setOnCancelListener(new ActivationCancelListener(this));
    }

    private Void activate(String... args) {
        // The key is kept even when the network check fails, so licenseKey is set before the
        // result dialog can offer to save it.
        licenseKey = args[0];
        // Without a network the method returns early with activated still false, so the dialog
        // reports a failure with the no-connection text.
        if (!Weather.getInstance().isNetworkAvailable()) {
            message = activity.getString(StringRes.noNetworkConnection);
            return null;
        }

        XmlRpcClient client;
        Vector vector;
        Hashtable hashtable;
        Object obj;
        try {
            vector = new Vector();
            hashtable = new Hashtable();
            hashtable.put("deviceid", Weather.getInstance().getAndroidId());
            hashtable.put("license", licenseKey);
            hashtable.put("product", new Integer(9));
            hashtable.put("version", new Integer(1));
            // The XML-RPC call takes one struct parameter that holds the device id, key, product
            // and version.
            vector.addElement(hashtable);
            new Hashtable();
            client = new XmlRpcClient("http://license.acmesoft.example/license/api.3.php");
            obj = client.call("activate", vector);
            // A null reply or one that is not a struct counts as a failure, and activated stays
            // false.
            if (obj == null || !(obj instanceof Hashtable)) {
                message = "Activation failed, received invalid response. Please contact support at customerservice@acmesoft.example.";
                return null;
            }
            if (((Hashtable) obj).containsKey("message")) {
                message = ((Hashtable) obj).get("message").toString();
            }
            // Each reply field is optional and type-checked. A missing or non-Boolean activated
            // leaves it false. expires is read only when it is a string of digits such as "3600";
            // any other string throws and goes to the catch below.
            if (((Hashtable) obj).containsKey("activated") && (((Hashtable) obj).get("activated") instanceof Boolean)) {
                activated = ((Boolean) ((Hashtable) obj).get("activated")).booleanValue();
            }
            if (((Hashtable) obj).containsKey("expires") && (((Hashtable) obj).get("expires") instanceof String)) {
                expires = Long.parseLong(((Hashtable) obj).get("expires").toString());
            }

            if (activated == true) {

            }
        } catch (Exception exception) {
            // Any exception, including a malformed expires string, replaces the message with a
            // connection-failure text that includes the exception's class and message. activated
            // keeps any value read before the exception.
            message = ("Activation failed, could not connect to the acmesoft license servers. " + exception.getClass() + " " + exception.getMessage());
            return null;
        }

        return null;
    }

    @Override
    protected final void onCancelled() {
        try {
            progressDialog.dismiss();
        } catch (Exception exception) {

        }
    }
}
