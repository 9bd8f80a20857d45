/*
 * Shows, in a full-screen WebView, the page whose address comes from the "URL" intent extra, with
 * the same two-icon options menu as the catalog list. onCreate builds the view, while onResume
 * applies the settings and loads the page, so each return to the activity loads it again. The back
 * button and the Back key both open main and finish.
 */
package dravato.com.americancup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

public class ActivityWeb extends Activity {
	
	private WebView wv;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

			setContentView(R.layout.browser);
			wv				= (WebView) findViewById(R.id.webView1);
		    // The initial scale is a percentage, so 40 shows the page at 40 percent.
		    wv.setInitialScale(40); 
		}
	
	
	@Override
    public void onResume(){
      super.onResume();

      wv.getSettings().    
		  setJavaScriptEnabled(true);       // abilita il supporto al js in webview
      wv.getSettings().    
		  setBuiltInZoomControls(true);		// utilizza i controlli di zoom integrati
      wv.getSettings().    									
    	  setSupportZoom(true);				// abilita lo zoom
      
      // Loads again on every resume; the extra is null if the starting intent didn't set it.
      wv.loadUrl(getIntent().getStringExtra("URL"));

      }
	
	/**
	 * Called by the layout's back button.
	 */
	public void back(View v)							{
		
		Intent i = new Intent(getApplicationContext(), main.class);
		
		startActivity(i);
		finish		();
																							}
    @Override
    public boolean onCreateOptionsMenu(Menu menu)		{
        
    	// Same two items as the catalog list: the folder opens the top-level list, and the other
    	// reopens this activity on the site's home page.
    	MenuItem folder			= menu.add("");
    	folder.setIcon(R.drawable.folder);
    	folder.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
            	
            	Intent i			= new Intent(getApplicationContext(), ActivityListApp.class);
        		startActivity(i);
        		finish();
        		
                return true;
            }
        });
    	
    	MenuItem dravato			= menu.add("");
    	dravato.setIcon(R.drawable.dravato);
    	dravato.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
            	
            	Intent i			= new Intent(getApplicationContext(), ActivityWeb.class);
            	i.putExtra("URL", "http://www.catalog.example");
        		startActivity(i);
        		finish();
        		
                return true;
            }
        });
    	
        return true;
    } // Fine funzione onCreateOptionsMenu
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        // A first Back press opens main and finishes; the event is still passed to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) 
        {
        	Intent i			= new Intent(getApplicationContext(), main.class);
    		startActivity(i);
    		finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
