/*
 * Runs HTTP calls against Config.API_URL on an AsyncTask and posts the parsed ApiEvent on a shared
 * Otto bus. call prepares the parser with the method name and the bus, then starts an ApiTask with
 * the full URL. The task sends a GET, or a multipart POST when fields or images are given, and
 * passes the response stream to the parser. Any failure is turned into the parser's failure event.
 * Results reach the bus from onPostExecute or onCancelled, which run on the main thread.
 */
package com.ai.speelschemaCore.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.ai.speelschemaBase.R;
import com.ai.speelschemaCore.Config;
import com.ai.speelschemaCore.api.events.ApiEvent;
import com.ai.speelschemaCore.api.parsers.ApiJsonParser;
import com.ai.speelschemaCore.api.parsers.ApiParser;
import com.squareup.otto.Bus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.apache.http.NameValuePair;

public class Api
{
	// CONSTS

	public static final int		CALL_STARTED							= 1;
	public static final int		CALL_NOT_STARTED_AUTH_PRORRESS			= 2;

	// OTHER

	private Context				context;
	private ApiTask				asyncTask								= null;

	Bus							bus;

	// INIT

	public Api(Bus sharedBus, Context context)
	{
		this.bus = sharedBus;
		this.context = context;
	}

	/**
	 * Returns false when there is no active network at all, where getActiveNetworkInfo gives null,
	 * or when that network is not connected.
	 */
	public Boolean hasConnection()
	{
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
		return activeInfo != null && activeInfo.isConnected();
	}

	/**
	 * Same check as hasConnection, but it also shows a short toast when offline. call does not
	 * check the connection itself.
	 */
	public Boolean ifHasConnection()
	{
		if (hasConnection())
			return true;
		Toast.makeText(context, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
		return false;
	}

	public int call(String method)
	{
		return call(method, null, null, null);
	}

	public int call(String method, ApiParser parser)
	{
		return call(method, parser, null, null);
	}

	public int call(String method, ApiParser parser, List<NameValuePair> vars)
	{
		return call(method, parser, vars, null);
	}

	/**
	 * A null parser defaults to ApiJsonParser. A non-null vars or images list switches the request
	 * to POST. The method returns CALL_STARTED before any network work happens, and asyncTask is
	 * replaced on each call. AsyncTask.execute must be called from the main thread.
	 */
	public int call(String method, ApiParser parser, List<NameValuePair> vars, List<ApiImage> images)
	{
		Log.d("API-CALL", "START: " + method);
		if (parser == null)
			parser = new ApiJsonParser();

		// The parser gets the method name and bus before the task starts, so it can build the
		// event that the task returns.
		parser.setup(method, bus);

		asyncTask = new ApiTask(parser, vars, images);
		asyncTask.execute(Config.API_URL + method);
		return CALL_STARTED;
	}
	/**
	 * An AsyncTask can run only once, so each call creates a new ApiTask.
	 */
	public class ApiTask extends AsyncTask<String, Void, ApiEvent>
	{
		ApiParser			parser;
		List<NameValuePair>	vars									= null;
		List<ApiImage>		images									= null;
		private final String	CHARSET									= "UTF-8";
		private final String	LINE_FEED								= "\r\n";
		private HttpURLConnection	connection							= null;
		private PrintWriter		writer;
		private OutputStream	outputStream;
		private String			boundary								= "";

		public ApiTask(ApiParser parser)
		{
			this.parser = parser;
		}

		public ApiTask(ApiParser parser, List<NameValuePair> vars, List<ApiImage> images)
		{
			this.parser = parser;
			this.vars = vars;
			this.images = images;
		}

		@Override
		protected void onPostExecute(ApiEvent result)
		{
			Log.d("API-TASK", "DONE");
			bus.post(result);
		}

		@Override
		protected void onCancelled(ApiEvent result)
		{
			Log.d("API-TASK", "CANCEL");
			bus.post(result);
		}

		/**
		 * Writes one text part: the boundary line, headers, a blank line, then the value.
		 * PrintWriter auto-flush does not fire on append, so the flush at the end pushes the part
		 * into the connection.
		 */
		private void addKeyPairData(NameValuePair nameValue)
		{
			writer.append("--" + boundary).append(LINE_FEED);
			writer.append("Content-Disposition: form-data; name=\"" + nameValue.getName() + "\"").append(LINE_FEED);
			writer.append("Content-Type: text/plain; charset=" + CHARSET).append(LINE_FEED);
			writer.append(LINE_FEED);
			writer.append(nameValue.getValue()).append(LINE_FEED);
			writer.flush();
		}

		/**
		 * The headers are flushed before the image bytes go straight to outputStream, which keeps
		 * the headers ahead of the binary data in the body.
		 */
		private void addFileData(ApiImage apiImage) throws IOException
		{
			// With the name "photo" this gives "<millis>_photo.jpg", and guessContentTypeFromName
			// derives the content type from the ".jpg" extension.
			String fileName = System.currentTimeMillis() + "_" + apiImage.name + ".jpg";
			writer.append("--" + boundary).append(LINE_FEED);
			writer.append("Content-Disposition: form-data; name=\"" + apiImage.name + "\"; filename=\"" + fileName + "\"").append(LINE_FEED);
			writer.append("Content-Type: " + URLConnection.guessContentTypeFromName(fileName)).append(LINE_FEED);
			writer.append("Content-Transfer-Encoding: binary").append(LINE_FEED);
			writer.append(LINE_FEED);
			writer.flush();

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// The whole image is compressed to JPEG at quality 70 in memory, then copied to the
			// connection in 4096-byte chunks.
			apiImage.bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);
			byte[] bitmapdata = bos.toByteArray();

			ByteArrayInputStream inputStream = new ByteArrayInputStream(bitmapdata);
			byte[] buffer = new byte[4096];
			int bytesRead = -1;
			while ((bytesRead = inputStream.read(buffer)) != -1)
			{
				outputStream.write(buffer, 0, bytesRead);
			}
			outputStream.flush();
			inputStream.close();

			// The line break closes this part before the next boundary.
			writer.append(LINE_FEED);
			writer.flush();
		}

		@Override
		protected ApiEvent doInBackground(String... urls)
		{
			Log.d("API-TASK", "START");

			InputStream is = null;
			try
			{
				URL url = new URL(urls[0]);
				connection = (HttpURLConnection) url.openConnection();
				connection.setDoInput(true);
				// The 5000 ms limit applies to opening the connection only.
				connection.setConnectTimeout(5000);

				// send a multipart POST when there are fields or images to upload
				if (vars != null || images != null)
				{
					// The boundary starts empty, so it becomes "===<millis>===". It is built once
					// per task.
					boundary += "===" + System.currentTimeMillis() + "===";

					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					connection.setUseCaches(false);

					connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

					outputStream = connection.getOutputStream();
					writer = new PrintWriter(new OutputStreamWriter(outputStream, CHARSET), true);

					int i;
					if (vars != null)
					{
						for (i = 0; i < vars.size(); i++)
						{
							addKeyPairData(vars.get(i));
						}
					}

					if (images != null)
					{
						for (i = 0; i < images.size(); i++)
						{
							addFileData(images.get(i));
						}
					}

					writer.flush();
					// The closing boundary "--<boundary>--" ends the body. Closing the writer also
					// closes outputStream.
					writer.append("--" + boundary + "--").append(LINE_FEED);
					writer.close();
				}

				is = connection.getInputStream();

				return parser.read(is);
			}
			catch (SocketTimeoutException e)
			{
				Log.e("API-TASK", "SOCKET TIMEOUT");
				e.printStackTrace();
				return parser.returnFalse();
			}
			catch (MalformedURLException e)
			{
				Log.e("API-TASK", "MALFORMED URL");
				e.printStackTrace();
				return parser.returnFalse();
			}
			catch (IOException e)
			{
				Log.e("API-TASK", "IO EXCEPTION");
				try
				{
					// After logging the response code, is is swapped for the error stream so that
					// the finally block closes it. Its contents are not read.
					if (connection != null)
					{
						Log.e("API-TASK", "RESPONSE CODE: " + connection.getResponseCode());
						if (is != null)
							is.close();
						is = connection.getErrorStream();
					}
				}
				catch (IOException e1)
				{
					e1.printStackTrace();
				}
				return parser.returnFalse();
			}
			finally
			{
				if (is != null)
				{
					try
					{
						is.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
						Log.e("API-TASK", "INPUTSTREAM CLOSE ERROR");
					}
				}
				if (connection != null)
					connection.disconnect();
			}
		}
	}
}
