/*
 * Fetches the iconset catalogue over XML-RPC behind a cancelable progress dialog and stores it in
 * the activity's items. It then hands the items to the adapter and starts IconsetPreviewLoader to
 * fill in the previews.
 */
package com.zalvira.beweather;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.zalvira.xmlrpc.XmlRpcClient;

import java.util.Hashtable;
import java.util.Vector;

final class IconsetListLoader extends AsyncTask {
	
	final IconsetBrowserActivity activity;
	private ProgressDialog progressDialog;
	
	IconsetListLoader(IconsetBrowserActivity activity) {
		this.activity = activity;
	}

	protected final Object doInBackground(Object params[]) {
		return loadIconsets();
	}

	/**
	 * Cancelling the download also closes the browser activity; the dialog may already be gone,
	 * which is why the exception is swallowed.
	 */
	protected final void onCancelled() {
		try
		{
			progressDialog.dismiss();
			progressDialog = null;
		} catch (Exception e) {}
		activity.finish();
	}

	protected final void onPostExecute(Object result) {
		try
		{
			progressDialog.dismiss();
			progressDialog = null;
		} catch (Exception e) { }
		
		// update view
		activity.adapter.setIconsets(activity.items);
		(new IconsetPreviewLoader(activity)).execute(new Void[0]);
	}

	protected final void onPreExecute() {
		progressDialog = ProgressDialog.show(activity, "", "Downloading. Please wait...", true, true);
		progressDialog.setOnCancelListener(new IconsetListCancelListener(this));
	}
	
	protected final void onProgressUpdate(Object values[]) { }

	/**
	 * Sends listIconsets with one empty struct. Only a Hashtable reply with an iconsets entry
	 * replaces items, and any failure leaves items as they were.
	 */
	private Void loadIconsets() {
		try
		{
			XmlRpcClient client = new XmlRpcClient("http://xmlrpc1.iconserver.example/api.v2g.php");
			Vector params = new Vector();
			Hashtable struct = new Hashtable();
			params.addElement(struct);
			Object response = client.call("listIconsets", params);
			if(response instanceof Hashtable)
			{
				struct = (Hashtable)response;
				if(struct.containsKey("iconsets"))
				{
					activity.items = (Vector)struct.get("iconsets");
				}
			}
		}
		catch(Exception e)
		{
		}
		return null;
	}
}
