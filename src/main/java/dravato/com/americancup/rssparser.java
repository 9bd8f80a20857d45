/*
 * Downloads the feed at FEED, parses it with the platform's DOM parser and publishes four parallel
 * arrays on arrays. Index i of each array holds the title, link, description and first enclosure
 * URL of the i-th item element.
 */
package dravato.com.americancup;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the RSS 2.0 feed and fills the shared arrays, one entry per item.
 */
public class rssparser {

	static final String FEED = "http://www.americancup.example/feed";

	/**
	 * When the feed can't be read the arrays are left empty, never null, so the list shows nothing.
	 */
	public static void parse() {
		// All four start as the same empty array, so they stay equal in length whichever step
		// fails.
		String[] title = new String[0], url = title, content = title, media = title;
		try {
			InputStream in = new URL(FEED).openStream();
			NodeList items;
			try {
				items = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("item");
			} finally {
				in.close();
			}
			title = new String[items.getLength()];
			url = new String[title.length];
			content = new String[title.length];
			media = new String[title.length];
			for (int i = 0; i < title.length; i++) {
				Element item = (Element) items.item(i);
				title[i] = text(item, "title");
				url[i] = text(item, "link");
				content[i] = text(item, "description");
				NodeList enclosure = item.getElementsByTagName("enclosure");
				// An item with no enclosure, or an enclosure with no url attribute, gives "".
				media[i] = enclosure.getLength() > 0 ? ((Element) enclosure.item(0)).getAttribute("url") : "";
			}
		} catch (Exception e) {
			e.printStackTrace();
			title = url = content = media = new String[0];
		}
		arrays.PodcastTitle = title;
		arrays.PodcastURL = url;
		arrays.PodcastContent = content;
		arrays.PodcastMedia = media;
	}

	private static String text(Element item, String tag) {
		NodeList nodes = item.getElementsByTagName(tag);
		// Takes the first matching descendant, trimmed; a missing tag gives "" rather than null.
		return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : "";
	}
}
