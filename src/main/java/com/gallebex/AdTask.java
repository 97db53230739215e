/*
 * AsyncTask that sends one request for a given action on a background thread and hands the
 * resulting JSON to an AdController on the main thread. Callers set subId and tokens before
 * execute. doInBackground builds an AdRequest from them only when a network is active and stores
 * the JSON in results rather than returning it. onPostExecute then passes results to the
 * controller, null when offline, and signals one of two initialization callbacks chosen by action.
 */
package com.gallebex;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class AdTask extends AsyncTask<String, Void, String> {
	
	private Context context;
	private AdController controller;
	
	private String subId;
	private List<NameValuePair> tokens;
	private String baseUrl;
	private String action;
	
	private JSONObject results;

	public AdTask(AdController controller, Context context, String baseUrl, String action) {
		this.context = context;
		this.controller = controller;
		this.baseUrl = baseUrl;
		this.action = action;
		AdLog.d("", AdController.I("") + action);
	}
	
	@Override
	protected String doInBackground(String... params) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(AdDefines.I(""));
    	NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		
    	if (networkInfo != null) {
    		AdRequest request = new AdRequest(context, baseUrl, action);
    		request.setSubId(subId);
    		request.setTokens(tokens);
    		results = request.makeLBRequest();
    	}
    	
    	// The return value is unused; onPostExecute reads the results field instead.
    	return null;
	}
	
	@Override
	protected void onCancelled() {
    	AdLog.d("", AdDefines.I(""));
		super.onCancelled();
	}
	
	@Override
	protected void onPostExecute(String result) {
		if (controller != null) {
			controller.setResults(results);
			// Actions in neither group still reach setResults but trigger no callback.
			if (action.equals(AdDefines.I("")) || action.equals(AdController.I("")) || action.equals(AdDefines.I("")) || action.equals(AdController.I(""))) {
				controller.adInitialized();
			} else if (action.equals(AdDefines.I("")) || action.equals(AdController.I(""))) {
				controller.reEngagementInitialized();
			}
		}
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	public void setSubId(String subId) {
		this.subId = subId;
	}
	public void setTokens(List<NameValuePair> tokens) {
		this.tokens = tokens;
	}
	
}
