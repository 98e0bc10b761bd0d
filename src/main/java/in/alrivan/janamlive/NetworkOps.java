/*
 * Sends HTTP requests to fixed endpoints on a base URL taken from the "app.server" system
 * property, with a default host. The private PostData returns the response body as a string. On
 * failure it returns Keys.EXCEPTION followed by a "Title~Body" message instead of throwing. The
 * public overload turns that result into a yes/no confirmation and shows a toast on failure.
 */
package in.alrivan.janamlive;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class NetworkOps
{
	public static String GrabLiveUrl()
	{
		return PostData(System.getProperty("app.server", "https://tvchannel.example") + "/liveapps/lq_url.php", null);
	}

	public static String GrabUpdateJSON()
	{
		return PostData(System.getProperty("app.server", "https://tvchannel.example") + "/liveapps/update.php", null);
	}

	/**
	 * Returns true only when the list is non-empty and the response contains every string.
	 * Example: body "ok:saved" with ["ok"] gives true, while ["ok","id"] returns false at "id".
	 */
	public static boolean PostData(Context context, String URL, Uri.Builder builder, ArrayList<String> confirmationStr)
	{
		String postData = PostData(URL, builder);

		if(postData != null)
		{
			if(!postData.contains(Keys.EXCEPTION))
			{
				// An empty confirmation list counts as not confirmed.
				boolean confirmed = false;
				for(String str : confirmationStr)
				{
					if(!postData.contains(str))
						return false;
					confirmed = true;
				}

				return confirmed;
			}
			else
				Toast.makeText(context, postData.replace(Keys.EXCEPTION, "") + " - Open your browser to check your network connection.", Toast.LENGTH_SHORT).show();
		}
		else
			Toast.makeText(context, "Network exception occured. Open your browser to check your network connection.", Toast.LENGTH_SHORT).show();

		return false;
	}

	private static String PostData(String URL, Uri.Builder builder)
	{
		// This default remains the result when the status is not 200 or a plain IOException is
		// caught.
		String result = Keys.EXCEPTION + "Network Error~" + "Can't reach server or the server not responding.\n\nEither the server is down, or your network connection has problems.";
		// The setting is static and affects every HttpURLConnection in the process. A redirect
		// response is not 200, so it yields the default error.
		HttpURLConnection.setFollowRedirects(false);
		HttpURLConnection conn = null;

		try
		{
			URL url = new URL(URL);

			conn = (HttpURLConnection)url.openConnection();
			// Enabling output makes the request a POST even when no body is written.
			conn.setDoOutput(true);
			// Only the connect timeout is set, at 10 seconds.
			conn.setConnectTimeout(10000);

			if(builder != null)
			{
				// The body is the builder's URL-encoded query, written as UTF-8 before connecting.
				String query = builder.build().getEncodedQuery();

				OutputStream os = conn.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
				writer.write(query);
				writer.flush();
				writer.close();
				os.close();
			}

			conn.connect();

			if(conn.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				StringBuilder sb = new StringBuilder();

				InputStreamReader isr = new InputStreamReader(conn.getInputStream());
				BufferedReader br = new BufferedReader(isr);

				String line;
				// readLine drops line breaks, so a multi-line body is joined into one line.
				while ((line = br.readLine()) != null)
					sb.append(line);

				result = sb.toString();
			}

			return result;
		}

		catch(SocketTimeoutException e) {
			// These early returns still run the finally block, which disconnects.
			return Keys.EXCEPTION + "Network Error~Connection timed out.";}

		catch(UnknownHostException e) {
			return Keys.EXCEPTION + "Network Error~No/Bad internet connectivity";}

		catch(ArrayIndexOutOfBoundsException e) {
			return Keys.EXCEPTION + "Server Error~Site parsing exception.";}

		catch (ProtocolException e) {
			return Keys.EXCEPTION + "Server Error~Protocol exception.";}

		catch(IOException e) {}

		catch(Exception e) {
			// Any other exception gives an "Unknown Error" text with the exception's details. A
			// plain IOException instead falls through with the default network error.
			result = Keys.EXCEPTION + "Unknown Error~" + "Exception - " + e.toString() + " - " + e.getMessage();
			e.printStackTrace();}

		finally {if(conn != null) conn.disconnect();}

		return result;
	}
}
