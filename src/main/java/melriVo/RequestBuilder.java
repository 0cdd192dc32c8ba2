/*
 * Builds the URLs and Apache HttpClient requests for the search service. Every URL is serviceHost
 * with a suffix appended. Dictionary lists are fetched with a GET from reqestForDictinory, and a
 * search is a POST of a JSON body from request_getSearch. Both request builders call
 * setRequestBaseHeader first, so the service gets JSON accept and content-type headers.
 */
package melriVo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

public class RequestBuilder {
	public static String serviceHost = "http://services.example/aoa/findado";
	
	public static void setRequestBaseHeader(HttpUriRequest request){
		request.setHeader("Accept", "application/json");
	    request.setHeader("Content-Type", "application/json; charset=UTF-8");
	}
	
	public static String getUrlStates(){
		return serviceHost + "states";
	}
	
	public static String getUrlChapter(){
		return serviceHost + "chapters";
	}
	
	public static String getUrlSection(){
		return serviceHost + "sections";
	}
	
	public static String getUrlStates(String strCountry){
		String urlStates = "";
		try {
			// The country is URL-encoded so that spaces or ampersands in it cannot break the query
			// string. If the encoding call fails, an empty string is returned instead of a URL.
			urlStates = serviceHost + "states?country=" + URLEncoder.encode(strCountry, "UTF-8");

		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		return urlStates;
	}
	
	public static String getUrlSpecialties(){
		return serviceHost + "specialties";
	}
	
	public static String getUrlCountries(){
		return serviceHost + "countries";
	}
	
	public static HttpUriRequest reqestForDictinory(String urlReqest){

		HttpGet request = new HttpGet(urlReqest);
		setRequestBaseHeader(request);
		
		return request;
	
	}
	
	public static HttpUriRequest request_getSearch(JSONObject jsonMessage){
		HttpPost request = new HttpPost(serviceHost + "search");
		setRequestBaseHeader(request);
		try {
			// If the byte conversion fails, the request is still returned, with its headers but no
			// body.
			request.setEntity(new ByteArrayEntity(jsonMessage.toString().getBytes("UTF8")));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return request;
	}
}
