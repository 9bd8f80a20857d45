/*
 * Drives the vehicle tax calculation forms on the agenziaentrate.gov.it site through one shared
 * DefaultHttpClient, so any cookies the server sets stay in its store from one request to the
 * next. getCap first loads the payment request page and then the captcha image, and keeps the
 * decoded bitmap for getBitMap. check then posts the plate, the category and the captcha text the
 * user typed, and returns the response HTML. That POST also resends the Set-Cookie headers kept in
 * the headers field by the last GET, so getCap must run before check on the same instance.
 * postCalcoloByKW posts a separate power-based form with no captcha.
 */
package dravato.com.americancup;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class Check {
	
	
	/**
	 * One client serves every request of this instance; reusing it is what carries the cookie
	 * store from the page and captcha GETs into the form POST.
	 */
	DefaultHttpClient client = new DefaultHttpClient();
	/**
	 * Both POST methods append their form pairs to this list and then encode the whole list as the
	 * request body.
	 */
	List <NameValuePair> nameValue = new ArrayList <NameValuePair>();
	private Bitmap cap = null;
	/**
	 * Holds the response headers of the most recent GET. postNewThread copies the Set-Cookie ones
	 * from here and loops over the array without a null check, so a GET must have run first.
	 */
	Header[] headers = null;

	
	/**
	 * The page is fetched before the captcha image so that both come from the same client session.
	 * Any exception is only printed, and cap then keeps whatever it held before: null if no fetch
	 * has ever succeeded.
	 */
	public void getCap(){
		try {
			
			String url1 = "http://www1.agenziaentrate.gov.it/servizi/bollo/calcolo/RichiestaPagamentoSemplice.htm";
			retrieveCaptcha1(url1);
			String url = "http://www1.agenziaentrate.gov.it/servizi/bollo/calcolo/captcha.php?type=i";
			cap = retrieveCaptcha(url);
			
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null until a captcha has been decoded.
	 */
	public Bitmap getBitMap(){
		return cap;
	}
	
	/**
	 * Returns the server's HTML for the plate lookup, or an empty string if the request throws.
	 */
	public String check(String cap, String categoria, String targa){
		String res = "";
		try {
			
			res = postNewThread(cap, categoria, targa);
			
		}catch (Exception e){
			e.printStackTrace();
		}
		return res;
	}
	
	/**
	 * Fetches url with the shared client and decodes the body as an image. BitmapFactory returns
	 * null if the bytes do not form a decodable image.
	 */
	public Bitmap retrieveCaptcha(String url) throws Exception {
        HttpGet httpget = new HttpGet(url); 

		
        	HttpResponse response = client.execute(httpget);
        
            HttpEntity entity = response.getEntity();
            
            System.out.println("----------------------------------------");
            System.out.println(response.getStatusLine());
            
            // Overwrites the shared field, so the captcha response's headers are the ones
            // postNewThread copies later.
            headers = response.getAllHeaders();
            for (int i = 0; i < headers.length; i++){
            	System.out.println(headers[i]);
            }
            
            System.out.println("Initial set of cookies:");
            List<Cookie> cookies = client.getCookieStore().getCookies();
            if (cookies.isEmpty()) {
                System.out.println("None");
            } else {
                for (int i = 0; i < cookies.size(); i++) {
                    System.out.println("- " + cookies.get(i).toString());
                }
            }
				        
            InputStream in = entity.getContent();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            
            
            
            // Releases the connection back to the client so the next execute on it can proceed;
            // decodeStream has already read the body.
            entity.consumeContent();
            
            return bitmap;
	}

	/**
	 * Works like retrieveCaptcha but discards the body: this GET is made only for the headers and
	 * cookies it leaves behind.
	 */
	public void retrieveCaptcha1(String url) throws Exception {
		HttpGet httpget = new HttpGet(url); 
		
    	HttpResponse response = client.execute(httpget);
    
        HttpEntity entity = response.getEntity();
        
        System.out.println("-----------------Headers CAP:-----------------------");
        System.out.println(response.getStatusLine());
        
        headers = response.getAllHeaders();
        for (int i = 0; i < headers.length; i++){
        	System.out.println(headers[i]);
        }
        
        System.out.println("Initial set of cookies:");
        List<Cookie> cookies = client.getCookieStore().getCookies();
        if (cookies.isEmpty()) {
            System.out.println("None");
        } else {
            for (int i = 0; i < cookies.size(); i++) {
                System.out.println("- " + cookies.get(i).toString());
            }
        }
			        

        entity.consumeContent();

	}
	    
	
	/**
	 * capt is the text read from the captcha image that getCap fetched on this same instance.
	 * Returns the response body, or an empty string when the response has no entity.
	 */
	public String postNewThread(String capt, String categoria, String targa) throws Exception {
		
		 String res = "";
	        
	        String url = "http://www1.agenziaentrate.gov.it/servizi/bollo/calcolo/propostapagamentosemplice.htm";

		 	HttpPost httppost = new HttpPost(url);
		 	
			        String[][] s = { 
			        		{"categoria", categoria},
			                {"targa", targa},
			                {"lang", "it"},
			                {"inCaptchaChars", capt},
			                {"procedi", "Calcola importo"},
			                {"tiposervizio", "PropostaPagamentoSemplice"}
			                };    
			 
			         
			        	    for (int i = 0; i < s.length; i++) {
			        	    	System.out.println(s[i][0] + " - " + s[i][1]);
			        	    	nameValue.add(new BasicNameValuePair(s[i][0], s[i][1]));
			        	    }
			        
			        	    // Sets Referer to the page that retrieveCaptcha1 loaded, as a browser
			        	    // submitting that form would.
			        	    httppost.setHeader("Referer", "http://www1.agenziaentrate.gov.it/servizi/bollo/calcolo/RichiestaPagamentoSemplice.htm");
			        	    
			        	    // Encodes every pair in nameValue as a UTF-8 url-encoded form; for
			        	    // example, a targa of "AB 123" is sent as targa=AB+123.
			        	    httppost.setEntity(new UrlEncodedFormEntity(nameValue, HTTP.UTF_8)); 
			        
			        
			        System.out.println( "Executing request " + httppost.getRequestLine() );
			        
			        
			        System.out.println("-----------------Headers CALL AGEZ:-----------------------");
			               
			        // Matches any header whose name contains Set-Cookie and resends it as a
			        // request header. On execute, the client also adds the cookies from its own
			        // store.
			        for (int i = 0; i < this.headers.length; i++){
			        	if (headers[i].getName().indexOf("Set-Cookie") > -1) {
			        		System.out.println(headers[i]);
			        		httppost.addHeader(headers[i]);
			        	}
			        }
			        
			        System.out.println("Initial set of cookies:");
			        List <Cookie> cookies = client.getCookieStore().getCookies();
			        if (cookies.isEmpty()) {
			            System.out.println("None");
			        } else {
			            for (int i = 0; i < cookies.size(); i++) {
			                System.out.println("- " + cookies.get(i).toString());
			            }
			        }
			        
			        HttpResponse response = client.execute(httppost);
			        HttpEntity resEntity = response.getEntity();
			      
			        
			        System.out.println("-----------------Headers AGEZ:-----------------------");
			        System.out.println(response.getStatusLine());

			       
			        // This local array shadows the field, so the field still holds the captcha
			        // GET's headers after this call.
			        Header[] headers = response.getAllHeaders();
			        for (int i = 0; i < headers.length; i++){
			        	System.out.println(headers[i]);
			        }
			        
			        System.out.println("Cookies:");
			        cookies = client.getCookieStore().getCookies();
			        if (cookies.isEmpty()) {
			            System.out.println("None");
			        } else {
			            for (int i = 0; i < cookies.size(); i++) {
			                System.out.println("- " + cookies.get(i).toString());
			            }
			        }
			        
			        System.out.println("-------------------Html code:---------------------");
			        
			        // With no entity the result stays the empty string; otherwise EntityUtils
			        // reads the whole body into a string.
			        if (resEntity != null) {
			        	res = EntityUtils.toString(resEntity);
			        }
			        // Releasing the entity frees the shared connection for the client's next
			        // request.
			        if (resEntity != null) {
			            resEntity.consumeContent();
			        }
			        return res;
	}

	/**
	 * Posts the power-based calculation form and returns its HTML, or an empty string when there
	 * is no entity. No captcha, Referer or copied headers are sent; gas is always "no".
	 */
	public String postCalcoloByKW(String direttiva, String Regione,  String tipoVeicolo, String tipoPotenza, String potenza) throws Exception {
		
		 String res = "";
	        
	        String url = "http://www1.agenziaentrate.gov.it/servizi/bollo/calcolo/kw_cv_out.htm";
		 	HttpPost httppost = new HttpPost(url);
		 	
			        String[][] s = { 
			        		{"direttiva", direttiva},
			                {"Regione", Regione},
			                {"tipoPotenza", tipoPotenza},
			                {"tipoVeicolo", tipoVeicolo},
			                {"gas", "no"},
			                {"potenza", potenza} 
			                };    
			         
			        	    for (int i = 0; i < s.length; i++) {
			        	    	System.out.println(s[i][0] + " - " + s[i][1]);
			        	    	nameValue.add(new BasicNameValuePair(s[i][0], s[i][1]));
			        	    }
			        		    
			        	    httppost.setEntity(new UrlEncodedFormEntity(nameValue, HTTP.UTF_8)); 
			        
			        
			        HttpResponse response = client.execute(httppost);
			        HttpEntity resEntity = response.getEntity();
			        
			        System.out.println("###"+response.getStatusLine());
			        if (resEntity != null) {
			        	res = EntityUtils.toString(resEntity);
			        }
			        if (resEntity != null) {
			            resEntity.consumeContent();
			        }
		   
		  return res;
	}
	
}
