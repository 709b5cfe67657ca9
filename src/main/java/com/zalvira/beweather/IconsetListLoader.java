package com.zalvira.beweather;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.zalvira.xmlrpc.XmlRpcClient;

import java.util.Hashtable;
import java.util.Vector;

final class IconsetListLoader extends AsyncTask {
	
	final IconsetBrowserActivity activity;
	private ProgressDialog progressDialog;
	
	IconsetListLoader(IconsetBrowserActivity iconsetbrowseractivity) {
		activity = iconsetbrowseractivity;
	}

	protected final Object doInBackground(Object aobj[]) {
		return loadIconsets();
	}

	protected final void onCancelled() {
		try
		{
			progressDialog.dismiss();
			progressDialog = null;
		} catch (Exception e) {}
		activity.finish();
	}

	protected final void onPostExecute(Object obj) {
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
	
	protected final void onProgressUpdate(Object aobj[]) { }

	private Void loadIconsets() {
		try
		{
			XmlRpcClient xmlrpcclient = new XmlRpcClient("http://xmlrpc1.iconserver.example/api.v2g.php");
			Vector vector = new Vector();
			Hashtable hashtable = new Hashtable();
			vector.addElement(hashtable);
			Object obj = xmlrpcclient.call("listIconsets", vector);
			if(obj instanceof Hashtable)
			{
				hashtable = (Hashtable)obj;
				if(hashtable.containsKey("iconsets"))
				{
					activity.items = (Vector)hashtable.get("iconsets");
				}
			}
		}
		catch(Exception exception)
		{
		}
		return null;
	}
}
