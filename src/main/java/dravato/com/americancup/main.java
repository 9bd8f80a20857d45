/*
 * Shows the loaded item titles in a list and opens the detail screen for a tapped item. On
 * creation, if a network is active, an AsyncTask shows a cancelable progress dialog, runs
 * rssparser.parse off the UI thread, then dismisses the dialog and builds the list from
 * arrays.PodcastTitle. With no network nothing is loaded and the list stays empty; refresh
 * restarts the activity to try again. Each options menu item opens another screen and closes this
 * one.
 */
package dravato.com.americancup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class main extends Activity{
	
	private DoInBackground task;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main);
		
		
		
		// When offline no task is created, so task stays null and onDestroy has nothing to cancel.
		if (isOnline()==true) {	
			task = new DoInBackground();
			task.execute();
		}
	}	
	
	@Override
	protected void onDestroy() {
		// A load still running belongs to this window: stop it and close its dialog with it.
		if (task != null) task.onCancel(task.dialog);
		super.onDestroy();
	}
	
	/**
	 * Runs on the AsyncTask's background thread, so it must not touch any views.
	 */
	public void do_update() {
		rssparser.parse();
	}
		 
	public void populate_listview() {
		ListView lv1 = (ListView) findViewById(R.id.listView);
		// A row's position equals its index in the static arrays, because the adapter wraps
		// arrays.PodcastTitle directly.
		ArrayAdapter aa = new ArrayAdapter(this,android.R.layout.simple_list_item_1,arrays.PodcastTitle);
		
		lv1.setAdapter(aa);
		lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				// The screen is started by action string rather than by class; the row position
				// travels as "podcastnumber", which podcast uses as the array index.
				Intent myintent = new Intent("dravato.com.americancup.PODCAST");
				Bundle mybundle = new Bundle();
				mybundle.putInt("podcastnumber",position);
				myintent.putExtras(mybundle);
				startActivity(myintent);
			}
		});
	}

	public boolean isOnline() {
		ConnectivityManager cm =  (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();

		// getActiveNetworkInfo returns null when no network is active; a network that is still
		// connecting also counts as online.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			
			return true;

		} 

		return false;
	}
	
	/**
	 * Starting a fresh instance and finishing this one runs onCreate again, which repeats the
	 * online check and the load.
	 */
	public void refresh(View v) {
		Intent intent = new Intent(getApplicationContext(), main.class);
		startActivity(intent);
        finish();
	}
	
private class DoInBackground extends AsyncTask<Void, Void, Void> implements DialogInterface.OnCancelListener {
	private ProgressDialog dialog;

	@Override
		protected void onPreExecute() {
			// The fourth argument makes the dialog indeterminate; the last two let back cancel the load.
			dialog = ProgressDialog.show(main.this, "", "Loading American Cup. Please wait...", true, true, this);
		}

		@Override
		protected Void doInBackground(Void... unused) {
			do_update();
			return(null);
		}

		@Override
		protected void onPostExecute(Void unused) {
			dialog.dismiss();
			populate_listview();
		}
		
		@Override
		  public void onCancel(DialogInterface dialog) {
		    // cancel(true) interrupts the background thread, and a cancelled AsyncTask skips
		    // onPostExecute, so the list is not built.
		    cancel(true);
		    dialog.dismiss();
		  }
}
	
	//Menu algorithms
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
	    
		    // Menu items have empty titles and are recognised only by their icons.
		    MenuItem folder = menu.add("");
		    folder.setIcon(R.drawable.folder);
		    folder.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					Intent i = new Intent(getApplicationContext(), ActivityListApp.class);
		        	startActivity(i);
		        	finish();
					return true;
				}
			});
		    
		   
		    MenuItem dravato1 = menu.add("");
		    dravato1.setIcon(R.drawable.dravato);
		    dravato1.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				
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
