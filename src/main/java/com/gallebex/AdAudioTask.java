package com.gallebex;

import android.content.Context;
import android.os.AsyncTask;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AdAudioTask extends AsyncTask<String, Integer, Integer>
{

	final private int resultSuccess = 0;
	final private int resultMalformedUrl = 2;
	final private int resultNetworkError = 3;
	final private int resultNotFound = 4;

	final private String fileName = "audioads.mp3";
    private AdController controller;
	private Context context;

	/** Constructor for the ad audio task
	 *
	 * @param controller - the controller that wants the result
	 * @param context - the current application context
	 */
	public AdAudioTask(AdController controller, Context context) {
		this.controller = controller;
	    this.context = context;
    }

	@Override
	protected void onPreExecute() {}
	/** This method kicks off the download in a background thread.  It is up to
	 * the caller to give us the url(s) to download.  If they give us more than
	 * one, we will only download the first one.
	 *
	 * @param url the URL(s) you want to download, the first one is downloaded
	 * @return the result of the download (as a mapped integer result variable)
	 */
	@Override
    protected Integer doInBackground(String... url)
	{
		HttpURLConnection connection = null;

		try {
			connection = (HttpURLConnection)new URL(url[0]).openConnection();
			connection.setRequestMethod(AdDefines.decode(""));
			connection.setConnectTimeout(5000);
			connection.connect();
			int responseCode = connection.getResponseCode();

			// a 200 status means the audio can be read
			if (responseCode == HttpURLConnection.HTTP_OK) {
				InputStream in = connection.getInputStream();
				// assumes that the context passed in is valid
				FileOutputStream outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);

				byte[] buffer = new byte[128];  //Read 128 bytes at a time
				int bytesRead = 0;
				try {
					while ((bytesRead = in.read(buffer)) > 0) {
						outputStream.write(buffer, 0, bytesRead);
					}
				} finally {
					try {
						in.close();
					}catch (IOException e) {
					}finally {
						outputStream.flush();
						outputStream.close();  //Release resources
					}
				}
				return resultSuccess;
			}
			else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
				return resultNotFound;
			}
		} catch (MalformedURLException e) {
			return resultMalformedUrl;
		} catch (IOException e) {
			return resultNetworkError;
		} catch (Exception e) {
			// bad for a catch all
			return resultNetworkError;
		}finally{
			if (connection != null) {
				connection.disconnect();  //Force release of resources on single place
			}
		}
		// any other status: nothing was downloaded
		return resultNetworkError;
    }

	@Override
    protected void onProgressUpdate(Integer... progress){}

	/**
	 * Called on the UI thread when the audio download has finished
	 *
	 * @param result - one of the defined result codes that signifies how it went
	 */
	@Override
    protected void onPostExecute(Integer result)
	{
        controller.audioAdRetrieved(result);
    }

	/**
	 * Just logs that the thread was cancelled
	 */
	@Override
    protected void onCancelled()
	{
		AdLog.d("LBAdController", AdRequest.decode(""));
        super.onCancelled();
    }

}
