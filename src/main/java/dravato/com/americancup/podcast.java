/*
 * Shows one item's title and HTML content, chosen by the index that main passes in the intent. It
 * reads the static arrays directly instead of loading anything itself. Its menu items open the
 * list screen or one of two web pages, and each one closes this screen.
 */
package dravato.com.americancup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.TextView;

public class podcast extends Activity{
	
	

	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.podcast);
		
		TextView PodcastTitle = (TextView)findViewById(R.id.textView1);
		WebView PodcastContent = (WebView)findViewById(R.id.webView1);
		
		// This is the row position from main's list; Bundle.getInt yields 0 if the key is absent.
		Integer PodcastNumber = getIntent().getExtras().getInt("podcastnumber");
		// The arrays are empty again after the system restarted the process: back to the list, which reloads them.
		if (arrays.PodcastTitle == null) {
			finish();
			return;
		}
		// The same index is read from all three arrays, so each array must be at least as long as
		// the title list.
		String CurrentPodcastTitle = arrays.PodcastTitle[PodcastNumber];
		String CurrentPodcastContent = arrays.PodcastContent[PodcastNumber];
		String CurrentPodcastMedia = arrays.PodcastMedia[PodcastNumber];
		
		PodcastTitle.setText(CurrentPodcastTitle);
		// A null base URL leaves relative links in the content with nothing to resolve against;
		// about:blank is the URL recorded in the WebView history.
		PodcastContent.loadDataWithBaseURL(null, CurrentPodcastContent, "text/html", "utf-8", "about:blank");
		
		
		
		
		
		
	}

	//Menu algorithms
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			
		    // Opens main, which starts a new load of the items.
		    MenuItem impostazioni = menu.add("");
		    impostazioni.setIcon(R.drawable.impostazioni);
		    impostazioni.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					Intent i = new Intent(getApplicationContext(), main.class);
		        	startActivity(i);
		        	finish();
					return true;
				}
			});
		    
		   
		    MenuItem folder = menu.add("");
		    folder.setIcon(R.drawable.folder);
		    folder.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					Intent i = new Intent(getApplicationContext(), ActivityWeb.class);
					i.putExtra("URL", "http://www.appmaker.example/elenco_app.php");
		        	startActivity(i);
		        	finish();
					return true;
				}
			});
		    
		    MenuItem dravato = menu.add("");
		    dravato.setIcon(R.drawable.dravato);
		    dravato.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					Intent i = new Intent(getApplicationContext(), ActivityWeb.class);
					i.putExtra("URL", "http://www.appmaker.example");
		        	startActivity(i);
		        	finish();
					return true;
				}
			});
		    
	
		    return true;
		}

		

}
