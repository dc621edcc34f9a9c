/*
 * Performs HTTP GET requests, adding the User-Agent, Referer, Cookie and extra headers held in
 * protected fields, which must be set before get is called. get opens the connection, applies the
 * timeouts and headers, reads the whole body and always disconnects, even when reading throws.
 */
package Util.Network;

import Util.StringUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

public class HttpBuilder
{
	protected Map<String, String> AdditionalHeaders;
	protected String Cookie;
	protected String HttpRefer;
	protected String UserAgent;

	public String get(String Url) throws Exception
	{
		StringBuilder response = new StringBuilder();
		URL u = new URL(Url);
		HttpURLConnection con = (HttpURLConnection) u.openConnection();

		con.setRequestMethod("GET");

		SetRequestHeaders(con);

		// Get the response
		try (BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream())))
		{
			String InputLine;
			// readLine strips line terminators and none are added back, so a body of "a\nb" comes
			// back as "ab".
			while ((InputLine = in.readLine()) != null)
				response.append(InputLine);
			return response.toString();
		}
		finally
		{
			con.disconnect();
		}
	}

	private void SetRequestHeaders(URLConnection connection)
	{
		// Both connect and read time out after 5000 ms; a slower server makes get throw.
		connection.setConnectTimeout(5000);

		connection.setReadTimeout(5000);

		if (!StringUtil.IsEmpty(UserAgent))
		{
			connection.addRequestProperty("User-Agent", UserAgent);
		}

		if (!StringUtil.IsEmpty(UserAgent))
		{
			connection.setRequestProperty("User-Agent", UserAgent);
		}

		if (!StringUtil.IsEmpty(HttpRefer))
		{
			connection.addRequestProperty("Referer", HttpRefer);
		}

		if (!StringUtil.IsEmpty(Cookie))
		{
			connection.addRequestProperty("Cookie", Cookie);
		}

		// Extra headers use setRequestProperty, so they replace any header of the same name set
		// above; for example, a Cookie entry overrides the Cookie field.
		if (AdditionalHeaders != null)
			for (Map.Entry<String, String> pair : AdditionalHeaders.entrySet())
			{
				connection.setRequestProperty(pair.getKey(), pair.getValue());
			}
	}

}
