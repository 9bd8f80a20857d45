/*
 * Static per-item arrays shared across screens; one index means one item.
 */
package dravato.com.americancup;

public class arrays {
	public static String[] PodcastTitle;
	public static String[] PodcastURL;
	public static String[] PodcastContent;
	public static String[] PodcastMedia;
}
