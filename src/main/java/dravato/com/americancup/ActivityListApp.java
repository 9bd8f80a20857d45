/*
 * Browses a remote catalog in three levels (categories, sub-categories, item names) and a detail
 * page, one activity instance per level, with the level chosen by which intent extra is set.
 * onCreate fetches JSON on a worker thread into the row list arl, then posts messages to
 * HandlerLoad, which runs on the UI thread and is where views are changed. Once the list is shown,
 * its adapter starts ThreadIcon or ThreadScreen downloads; those threads store bitmaps in hBitmap
 * and post back the row position so the handler can set the images. Moving between levels starts a
 * new instance with new extras and finishes this one.
 */
package dravato.com.americancup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityListApp extends Activity {
	/**
	 * One map per parsed JSON object; the worker thread fills it before posting any message, and
	 * the adapter and handler then read it.
	 */
	private ArrayList<HashMap<String, String>> arl			= new ArrayList<HashMap<String,String>>();
	/**
	 * Keys are the row position plus "BITMAP" for the icon or "SCREEN" plus n for the nth
	 * screenshot, e.g. "0SCREEN2"; download threads write it and the handler reads it.
	 */
	private HashMap<String, Bitmap> hBitmap					= new HashMap<String, Bitmap>();
	/**
	 * Used as a set of image paths whose download has already been started.
	 */
	private HashMap<String, String> hDuplicati				= new HashMap<String, String>();
	private HandlerLoad load								= null;
	/**
	 * Selector fields taken from the intent; the first non-empty one decides the mode.
	 */
	private String category									= "";
	private String sub_category								= "";
	private String name										= "";
	private String link_market								= "";
	/**
	 * oldSubCategory is taken from the detail row and oldCategory from a list row, and back() uses
	 * them to return one level up.
	 */
	private String oldSubCategory							= "";
	private String oldCategory								= "";
	/**
	 * Assigned only when the list branch of the handler runs.
	 */
	private ListView lv 									= null;
	
	
	public void onCreate(Bundle savedInstanceState)	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Contenitore dei dati
		name			= getIntent().getStringExtra("NAME");
		// A missing extra gives null, which every mode check treats like an empty string.
		category		= getIntent().getStringExtra("CATEGORY");
		sub_category	= getIntent().getStringExtra("SUB_CATEGORY");
		
		// Inizializza la lista delle categorie e setta il layout
		if(name != null && !"".equals(name))
			setContentView(R.layout.nav_det_app);
		else setContentView(R.layout.nav_list_category);

		// Created on the UI thread before the worker starts, so the Handler binds to the main
		// Looper and every message the threads post is handled there.
		load			= new HandlerLoad();
		
		new Thread()									{ public void run()	{
			String key		= "category";
			String url		= "http://www.catalog.example/script/select_category.php";
			
			// Checked in the order category, sub_category, name; the key names the JSON field used
			// as the row label. Spaces become %20, e.g. "Road Bikes" is sent as "Road%20Bikes".
			if(category != null && !"".equals(category))									{
				url			= "http://www.catalog.example/script/select_sub_category.php?category="+category.replaceAll(" ", "%20"); 
				key			= "sub_category";
			}
			else if(sub_category != null && !"".equals(sub_category))						{
				url			= "http://www.catalog.example/script/select_name.php?sub_category="+sub_category.replaceAll(" ", "%20"); 
				key			= "name";
			}
			else if(name != null && !"".equals(name))										{
				url			= "http://www.catalog.example/script/select_det_app.php?name="+name.replaceAll(" ", "%20");
				key			= "name";
			}
			
			String data 	= ParseJSON.read(url);
			
			// A parse error or missing field stops the loop and posts the error message; rows
			// added before the failure stay in arl.
			try												{
				JSONArray ja 					= new JSONArray(data);
				Log.i(ParseJSON.class.getName(),"Number of entries " + ja.length());
					
				for (int i = 0; i < ja.length(); i++)		{
					HashMap<String, String>	hDati				= new HashMap<String, String>();
					JSONObject jo 			= ja.getJSONObject(i);
					Log.i(ParseJSON.class.getName(),			jo.getString(key));
					
					hDati.put("nav_label", jo.getString(key)	);
					String path				= "";
					// In the name-list mode the stored path is the full icon address, e.g. path
					// "imgs/" plus icon "a.png" gives "imgs/a.png", which getView passes to
					// ThreadIcon.
					if(sub_category != null && !"".equals(sub_category))					{
						path 				= jo.getString("path")+jo.getString("icon");
					}
					else if(name != null && !"".equals(name))								{
						path 					= jo.getString("path");
						hDati.put("icon", jo.getString("icon"));
						hDati.put("screen", jo.getString("image"));
						hDati.put("description", jo.getString("description"));
						hDati.put("link_market", jo.getString("link_market"));
						hDati.put("sub_category", jo.getString("sub_category"));
					}
					hDati.put("category", jo.getString("category")	);
					hDati.put("path", path							);
					
					arl.add(hDati);
				}																		}
			catch (Exception e)								{
				e.printStackTrace();
				msgError();																}
			
			// The description message is posted before the image message, and the handler
			// processes them in that order.
			if(name != null && !"".equals(name))	{
				msgAppDesc();
				msgApp();										}
			else 									{ 
				// An empty bundle matches no key in the handler and so reaches the branch that
				// builds the list.
				msg(); 											}																															} }.start();
	} // Fine funzione onCreate
	
	/**
	 * Called from ThreadScreen. The handler picks its branch only by which key the bundle holds;
	 * the index tells it which row the bitmaps belong to.
	 */
	public synchronized void msgScreen(int index)			{
		Message msg				= new Message(); 
		Bundle mBundle			= new Bundle();
		
		mBundle.putString("KEY_SCREEN","load_screen");
		mBundle.putInt("index", index);
		msg.setData(mBundle);
		
		load.sendMessage(msg);
	} // Fine funzione handler
	
	/**
	 * Called from ThreadIcon once the icon for that row position is in hBitmap.
	 */
	public synchronized void msgImg(int index)			{
		Message msg				= new Message(); 
		Bundle mBundle			= new Bundle();
		
		mBundle.putString("KEY","load_image");
		mBundle.putInt("index",	index);
		msg.setData(mBundle);
		
		load.sendMessage(msg);
	} // Fine funzione handler
	
	/**
	 * Only the key name matters to the handler; the value is never read.
	 */
	public synchronized void msgError()					{
		Message msg				= new Message(); 
		Bundle mBundle			= new Bundle();
		
		mBundle.putString("ERROR_CONNECTION","load_image");
		msg.setData(mBundle);
		
		load.sendMessage(msg);
	} 
	
	public synchronized void msgAppDesc()					{
		Message msg				= new Message(); 
		Bundle mBundle			= new Bundle();
		
		mBundle.putString("LOAD_DETAIL_DESC","load_image");
		msg.setData(mBundle);
		
		load.sendMessage(msg);
	} // Fine funzione handler
	public synchronized void msgApp()					{
		Message msg				= new Message(); 
		Bundle mBundle			= new Bundle();
		
		mBundle.putString("LOAD_DETAIL","load_image");
		msg.setData(mBundle);
		
		load.sendMessage(msg);
	} // Fine funzione handler
	
	/**
	 * Sends an empty bundle, which selects the handler's list-building branch.
	 */
	public void msg()									{
		Message msg				= new Message(); 
		Bundle mBundle			= new Bundle();
		
		msg.setData(mBundle);
		
		load.sendMessage(msg);
	} // Fine funzione handler
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu)		{
        
    	// Items have empty titles, so only their icons are shown; this one restarts the activity
    	// at the top level with no extras.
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
    	
    	// Opens the site's home page in ActivityWeb through the "URL" extra.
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
    
    /**
     * Blocking download, called only from the worker threads. It returns null when the URL is
     * malformed, the read fails or the data can't be decoded, and it closes the stream in finally.
     */
    private Bitmap downloadBitmap(String fileUrl)		{
        URL myFileUrl 		= null;
        Bitmap myBitmap 	= null;
        InputStream is 		= null;
        try { 
        	System.out.println("fileUrl>"+fileUrl);
            myFileUrl 		= new URL(fileUrl);
            HttpURLConnection conn = (HttpURLConnection)myFileUrl.openConnection();
            conn.connect();
             is = conn.getInputStream();
            myBitmap 		= BitmapFactory.decodeStream(is); }
        catch (MalformedURLException e) { e.printStackTrace(); }
        catch (IOException e) { e.printStackTrace(); }
        finally{ if (is != null) try {is.close();} catch (IOException e) {e.printStackTrace();} }
        return myBitmap;
    }
     
    /**
     * The path and position must be set before start(), since run() reads them.
     */
    private class ThreadIcon extends Thread				{
    	private String path						= "";
    	private int position					= -1;
    	
    	public void setPath(String path)							{
    		this.path			= path;
    	} 
    	public void setPosition(int position)						{
    		this.position		= position;
    	}
    	
    	/**
    	 * Example: position 3 stores its bitmap under "3BITMAP" and then posts msgImg(3).
    	 */
    	public void run	()								{
    		Bitmap bit			= downloadBitmap(path);
    		hBitmap.put(position+"BITMAP", bit);
    		
        	msgImg(position);																											}
    } // Fine ThreadIcon
    private class ThreadScreen extends Thread			{
    	private String path						= "";
    	private String icon						= "";
    	private String screen					= "";
    	private int position					= -1;
    	
    	public void setPath(String path)							{
    		this.path			= path;
    	} 
    	public void setIcon(String icon)							{
    		this.icon			= icon;
    	}
    	public void setScreen(String screen)							{
    		this.screen			= screen;
    	}
    	public void setPosition(int position)						{
    		this.position		= position;
    	}
    	
    	/**
    	 * The icon goes under "<position>BITMAP", then each '#'-separated screenshot name is
    	 * appended to the same base path. Example: screen "a.png#b.png" at position 0 gives keys
    	 * "0SCREEN0" and "0SCREEN1".
    	 */
    	public void run	()								{
    		Bitmap bit			= downloadBitmap(path+icon);
    		hBitmap.put(position+"BITMAP", bit);
    		
    		// An empty screen string still splits into one empty element, so the base path alone
    		// is fetched once.
    		String[] parts		= screen.split("#");
    		
    		int index			= 0;
    		for(String img : parts)
    		{
    			bit				= downloadBitmap(path+img);
    			hBitmap.put(position+"SCREEN"+index, bit);
    			index++;
    		}
    		
        	msgScreen(position);																											}
    } // Fine ThreadScreen    
    
    private class HandlerLoad extends Handler			{
    	public HandlerLoad()							{
			
		} // Fine HandlerLoad
		/**
		 * The branches are tried in order, and only the key names are checked; a bundle with none
		 * of them builds the list.
		 */
		public void handleMessage(Message msg)			{
			int idImg;
			super.handleMessage(msg);
			Bundle bundle	= msg.getData();
			
			System.out.println(bundle);
	        if(bundle.containsKey("ERROR_CONNECTION"))		{
	        	
	        	// A connection or parse error shows red text in the description view.
	        	TextView tv				= (TextView)findViewById(R.id.nav_descrizioni);
	        	tv.setText("Error, active a connection");
	        	tv.setTextColor(Color.RED);

	    		tv.setVisibility(View.VISIBLE);
	        	
	        }
	        else if(bundle.containsKey("LOAD_DETAIL_DESC"))	{
	        	
	        	// Fills the detail header from the first row, so it needs at least one parsed row.
	        	ImageView image			= (ImageView) findViewById(R.id.button_back);
	        	image.setVisibility(View.VISIBLE);
	        	
	    		ProgressBar pb			= (ProgressBar)findViewById(R.id.progressDescrizione);
	    		pb.setVisibility(View.GONE);
	    		
	        	TextView tv				= (TextView)findViewById(R.id.nav_descrizioni);
	        	TextView tv1			= (TextView)findViewById(R.id.nav_label);
	        	HashMap<String, String> hDati	= arl.get(0);
	        	tv.setText(hDati.get("description"		));
	        	tv1.setText(hDati.get("nav_label"		));
	        	// link_market is kept for goMarket() and oldSubCategory for back().
	        	link_market				= hDati.get("link_market"		);
	        	oldSubCategory			= hDati.get("sub_category"		);
	        }
	        else if(bundle.containsKey("LOAD_DETAIL")) 		{
	        	
	    		HashMap<String,	String> hDati	= arl.get(0);
	        	// Position 0 because the detail page holds a single row; its bitmaps end up under
	        	// "0BITMAP" and "0SCREEN0", "0SCREEN1" and so on.
	        	ThreadScreen th		= new ThreadScreen();
	        	th.setPath(hDati.get("path"));
	        	th.setPosition(0);
	        	th.setScreen(hDati.get("screen"));
	        	th.setIcon(hDati.get("icon"));
	        	th.start();
	        	
	        	arl.add(hDati);
	        }
	        else if(bundle.containsKey("KEY_SCREEN")) 		{
	    		// The list layout may not contain this progress bar, hence the null check.
	    		ProgressBar pb			= (ProgressBar)findViewById(R.id.progressImage);
	    		if(pb != null)
	    			pb.setVisibility(View.GONE);
	    		
	    		int index					= bundle.getInt("index");
	    		ImageView img;
	    		
	    		// Detail mode uses the activity's own views; list mode uses the child view at the
	    		// row index.
	    		if(name != null && !"".equals(name))	
	    			img					= (ImageView)findViewById(R.id.nav_icon);
	    		else 							
	    			img					= (ImageView)lv.getChildAt(index).findViewById(R.id.nav_icon);
	    		Bitmap bit				= hBitmap.get(index+"BITMAP");
	    		img.setImageBitmap(bit);
	    		
	    		// Stops handleMessage at the first missing screenshot key: with two screenshots, i
	    		// = 0 and 1 are set and i = 2 returns.
	    		for(int i=0;i<9;i++)
	    		{
	    			System.out.println(hBitmap);
	    			if(hBitmap.get(index+"SCREEN"+i) == null)
	    				return;
	    			bit				= hBitmap.get(index+"SCREEN"+i);
	    			// Maps the loop index to the matching screenshot view id.
	    			idImg			= R.id.nav_screen0;
	    			if(i == 1)
	    				idImg		= R.id.nav_screen1;
	    			else if(i == 2)
	    				idImg		= R.id.nav_screen2;
	    			else if(i == 3)
	    				idImg		= R.id.nav_screen3;
	    			else if(i == 4)
	    				idImg		= R.id.nav_screen4;
	    			else if(i == 5)
	    				idImg		= R.id.nav_screen5;
	    			else if(i == 6)
	    				idImg		= R.id.nav_screen6;
	    			else if(i == 7)
	    				idImg		= R.id.nav_screen7;
    				if(name != null && !"".equals(name))	
    					img					= (ImageView)findViewById(idImg);
    				else 							
    					img					= (ImageView)lv.getChildAt(index).findViewById(idImg);
	    			img.setImageBitmap(bit);
	    		}
	        }
	        else if(bundle.containsKey("KEY")) 				{
	    		int index					= bundle.getInt("index");
	    		// Sets the icon on the list row at the posted position.
	    		ImageView img				= (ImageView)lv.getChildAt(index).findViewById(R.id.nav_icon);
	    		Bitmap bit					= hBitmap.get(index+"BITMAP");
	    		
	    		img.setImageBitmap(bit);
	        }
	        
	        else						 					{
	        	ImageView image			= (ImageView) findViewById(R.id.button_back);
	        	image.setVisibility(View.VISIBLE);
	        	
	        	// List mode binds label, path and category to text views.
	        	int lay					= R.layout.nav_det_list_app;
	        	String[] key 			= {"nav_label","path","category"};
	        	int[] label				= { R.id.nav_label, R.id.nav_path, R.id.nav_category };
	        	
	        	// Detail mode binds five fields; getView reads the path, icon and screen strings
	        	// back from these bound text views.
	        	if(name != null && !"".equals(name))	{
	        		lay					= R.layout.nav_det_app;
	        		key 				= new String[] { "nav_label","path","icon","screen","description" };
	        		label				= new int[] { R.id.nav_label, R.id.nav_path, R.id.nav_img, R.id.nav_screen, R.id.nav_descrizioni };
	        								}
	        	
	        	SimpleAdapter adapter	= new SimpleAdapter(getApplicationContext(), arl, lay, key, label) {
	        		
	                @Override
	               	public View getView(final int position, View convertView, ViewGroup v) {
	                    
	                	TextView path;
	                	TextView icon;
	                	TextView screen;
	                	// super.getView binds the row's strings first, so the texts read below
	                	// belong to this position.
	                	View view			= super.getView(position, convertView, v);
	                		
	                	// hDuplicati evita di avviare due volte il download dello stesso percorso
	                	if(sub_category != null && !"".equals(sub_category))										{
	                		path			= (TextView)view.findViewById(R.id.nav_path);
	                		if(hDuplicati.get(path.getText().toString()) == null)	{
	                			TextView tvCategory				= (TextView)view.findViewById(R.id.nav_category);
	                			// Remembers the row's category so back() can return to that
	                			// sub-category list.
	                			oldCategory						= tvCategory.getText().toString();
		                		hDuplicati.put(path.getText().toString(), path.getText().toString());
			                	ThreadIcon th						= new ThreadIcon();
			                	th.setPath(path.getText().toString());
			                	th.setPosition(position);
			                	th.start();
	                			}
	                		}
	                	else if(name != null && !"".equals(name))												{
	                		path			= (TextView)view.findViewById(R.id.nav_path);
	                		icon			= (TextView)view.findViewById(R.id.nav_img);
	                		screen			= (TextView)view.findViewById(R.id.nav_screen);
	                		
	                		// The same path check keeps repeated getView calls from starting the
	                		// download again.
	                		if(hDuplicati.get(path.getText().toString()) == null)	{
		                		hDuplicati.put(path.getText().toString(), path.getText().toString());
			                	ThreadScreen th						= new ThreadScreen();
			                	System.out.println("path>"+path.getText().toString());
			                	th.setPath(path.getText().toString());
			                	th.setPosition(position);
			                	th.setScreen(screen.getText().toString());
			                	th.setIcon(icon.getText().toString());
			                	th.start();
			                	}
	                		}
	                    return view;																	}
	                
	                																	};
	        	
				// lv is set here; the KEY and KEY_SCREEN messages that use it in list mode come
				// only from threads started in getView, after the adapter is attached.
				lv							= (ListView) findViewById(R.id.listCategory);
	        	lv.setAdapter(adapter				);
	        	lv.setVisibility(View.VISIBLE		);							
	    		
	        	// The next level depends on the current mode: name list opens the detail page,
	        	// sub-category list opens a name list, and top level opens a sub-category list.
	        	lv.setOnItemClickListener(new AdapterView.OnItemClickListener()	 {
	    			@Override
	    			public void onItemClick(AdapterView<?> parent, View view, int position,
	    					long id) {
	    				TextView cat;
	    				cat						= (TextView)view.findViewById(R.id.nav_label	);
	    				
						Intent i				= new Intent(getApplicationContext(), ActivityListApp.class);
						
						// Example: tapping "X" in a name list starts an instance with NAME "X",
						// which loads the detail layout.
						if(sub_category != null && !"".equals(sub_category))	{
							i.putExtra("NAME", cat.getText().toString());
							i.putExtra("OLD_SUB_CATEGORY", sub_category);
    					} 
						else if(category != null && !"".equals(category))		{
							i.putExtra("SUB_CATEGORY"	,				cat.getText().toString		());
							i.putExtra("OLD_CATEGORY", category						);
    					}
    					else 													{ 
    						i.putExtra("CATEGORY"		,				cat.getText().toString		()	);
    					}
						
						startActivity(i);
						finish		();																}	});

	    		// Hidden once the adapter is attached.
	    		ProgressBar pb			= (ProgressBar)findViewById(R.id.progressCategory);
	    		pb.setVisibility(View.GONE);
	        }
		} // Fine funzione hendleMessage
	} // Fine Classe HandlerLoad
    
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
    
	/**
	 * Reloads the same level, checking sub_category, category, then name; "".equals on null is
	 * false, so null fields fall through to the next check.
	 */
	public void refresh(View v)							{
		
		Intent intent		= new Intent(getApplicationContext(), ActivityListApp.class);
		System.out.println("category>"+category);
		System.out.println("sub_category>"+sub_category);
		System.out.println("name>"+name);
		
		if(sub_category != null & !"".equals(sub_category))	{
			intent.putExtra("SUB_CATEGORY", sub_category);
		}
		else if(category != null & !"".equals(category))	{
			intent.putExtra("CATEGORY", category);
		}
		else if(name != null & !"".equals(name))			{
			intent.putExtra("NAME", name);
		}
	
		startActivity(intent);
		finish();																							}
	
	/**
	 * Prefers oldCategory, then oldSubCategory; with neither set, the new instance gets no extras
	 * and shows the top level.
	 */
	public void back(View v)							{
		
		Intent intent		= new Intent(getApplicationContext(), ActivityListApp.class);
		System.out.println("oldCategory>"+oldCategory);
		System.out.println("oldSubCategory>"+oldSubCategory);
		
		if(oldCategory != null & !"".equals(oldCategory))		{
			intent.putExtra("CATEGORY", oldCategory);
		}
		else if(oldSubCategory != null & !"".equals(oldSubCategory)) {
			intent.putExtra("SUB_CATEGORY", oldSubCategory);
		}
		
		startActivity(intent);
		finish();																							}
	public void home(View v)							{
		
		Intent i		= new Intent(getApplicationContext(), main.class);
		startActivity(i);
		finish();																							}
	public void menu(View v)							{
		
		Intent i		= new Intent(getApplicationContext(), ActivityListApp.class);
		startActivity(i);
		finish();																							}
	/**
	 * link_market stays empty until the description message has been handled.
	 */
	public void goMarket(View v)						{
		
		Intent browse	= new Intent( Intent.ACTION_VIEW   , Uri.parse( link_market ) );
		startActivity(browse);																												}

}
