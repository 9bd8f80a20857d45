package dravato.com.americancup;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Fetches a catalog script's reply for ActivityListApp, which parses it as a JSON array.
 */
public class ParseJSON {

	/**
	 * Returns the body of the page, or "" when it can't be read, which the caller shows as a
	 * connection error.
	 */
	public static String read(String url) {
		try {
			InputStream in = new URL(url).openStream();
			try {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				// read blocks until at least one byte arrives or returns -1 at the end of the
				// stream, so "> 0" stops the loop only at the end.
				for (int n; (n = in.read(buffer)) > 0; )
					body.write(buffer, 0, n);
				// The body is decoded as UTF-8 whatever charset the server declares.
				return body.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
