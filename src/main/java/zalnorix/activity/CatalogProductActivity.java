/*
 * Lists catalog products and opens a detail screen for the one that is tapped. The list holds
 * either all products for the current language or the products of one category. onCreate fetches
 * the catalog JSON, keeps its catalog object in cat, turns matching products into RowItems, sorts
 * them and binds them to MyAdapter. onStart sets the click handler, which finds the tapped title
 * again in cat to collect the description, id and icon. It then pushes a DetailBayActivity onto
 * the parent ActivityStackCatalog.
 */
package zalnorix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zalnorix.asge.activity.R;
import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.NetProccess;
import zalnorix.bll.Work_Json;
import zalnorix.bll.catalog.MyAdapter;
import zalnorix.bll.catalog.RowItem;
import zalnorix.lancher.activity.ActivityStackCatalog;
import zalnorix.lancher.activity.BaseChildActivity;

public class CatalogProductActivity extends BaseChildActivity 
{
	ListView listview;
	/**
	 * desc and id hold the values of the last product matched by a click and are passed to the
	 * detail screen.
	 */
	String str,desc="",id="",id_category="",name_category = "";
	JSONObject cat = null;
	ArrayList<RowItem> rowItems = new ArrayList<RowItem>();
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.lancher_products_list);
	    
	    str ="";
	    
	    
	    Bundle extras = getIntent().getExtras(); 
	    // Both extras are read without checks, so the intent must carry them; CategoryID is either
	    // all or a category id.
	    id_category= extras.getString("CategoryID");
	    name_category= extras.getString("name_category");
	    setTitle(name_category);
	    
	    Log.e("ID category",id_category);
	    if(id_category.equals("all"))
	    {
			   try 
			   {
			    		cat = Work_Json.get_json(NetProccess.getInstance(getParent()).getProductsUrl().toString()).getJSONObject("catalog");
				    	JSONArray jArray = cat.getJSONArray("products");
				        rowItems = new ArrayList<RowItem>();
			    		for(int i=0; i<jArray.length();i++) 
						{
						    JSONObject jsonObject = jArray.getJSONObject(i);
						    RowItem item = new RowItem(jsonObject.getString("name"), jsonObject.getString("icon"));
						    // In the all view a product is listed only if it has a language key
						    // whose value is empty or equals the app's locale language; products
						    // without that key are left out.
						    if (jsonObject.has("language"))   
						    {
								if (jsonObject.getString("language").equals("") || jsonObject.getString("language").equals(ApplicationPDB.getInstance(this).getLocale_lang()))                            
								{
								    rowItems.add(item);
								}								
						    }
						}	
			   } 
			   catch (JSONException e1) 
			   {
			    	Log.e("Json","You have some problem with json working");
			   }
	    

		   }
		   else
		   {
			   try 
			   {
			    		cat = Work_Json.get_json(NetProccess.getInstance(getParent()).getProductsUrl().toString()).getJSONObject("catalog");
				    	JSONArray jArray = cat.getJSONArray("products");
				        rowItems = new ArrayList<RowItem>();
			    		for(int i=0; i<jArray.length();i++) 
						{
						    JSONObject jsonObject = jArray.getJSONObject(i);
							// Products with no categories array are skipped, and a product is
							// added once for each entry equal to the category id.
							JSONArray jArray2 = jsonObject.optJSONArray("categories");
							if (jArray2 == null) continue;
							for(int j=0; j<jArray2.length();j++) 
							{
									if(jArray2.getString(j).equals(id_category))
									{
										RowItem item = new RowItem(jsonObject.getString("name"), jsonObject.getString("icon"));
										rowItems.add(item);
									}
							}
						}
			   } 
			   catch (JSONException e1) 
			   {
			    	Log.e("Json","You have some problem with json working");
			   }
	    
		   }
		  // Orders the rows by RowItem's own comparison.
		  Collections.sort(rowItems);
		  listview = (ListView) findViewById(R.id.list_product);
	      listview.setFastScrollEnabled(true);
		  MyAdapter adapter = new MyAdapter(getParent(), rowItems);
	      listview.setAdapter(adapter);
	    
	}
	@Override
	protected void onStart() 
	{
		super.onStart();
	    
	    listview.setOnItemClickListener(new   AdapterView.OnItemClickListener() 
	    {
	      public void onItemClick(AdapterView<?> arg0, View textFilterEnabled,
	        int position, long arg) 
	      {
	    	// Stays 0 when no product's name matches the tapped title.
	    	int iconpath = 0;
	        RowItem item = (RowItem) arg0.getItemAtPosition(position);
	        String prod_name = item.getTitle();
	        try
	        {
	        	JSONArray jArray = cat.getJSONArray("products");
	        	  for(int i=0; i<jArray.length();i++) 
	        	  {
					    JSONObject jsonObject = jArray.getJSONObject(i);
					    // Compares each product name with the trimmed title; the loop does not
					    // stop at a match, so when names repeat the last product wins.
					    if(jsonObject.get("name").equals(prod_name.trim()))
					    {
					    	// Only the hash code of the icon string is passed on to the detail
					    	// screen, not the string itself.
					    	iconpath = jsonObject.getString("icon").hashCode();
					    	desc=jsonObject.optString("description");
					    	id=jsonObject.optString("id");
	        		    }
	        	   }
		} catch (JSONException e) {
			e.printStackTrace();
		}
	           	Intent intent = new Intent(CatalogProductActivity.this, DetailBayActivity.class);
	           	intent.putExtra("prod_name",prod_name);
				intent.putExtra("desc",desc);
				intent.putExtra("prod_id",id);
				Log.e("HTTP_product",desc);
				intent.putExtra("icon",iconpath);

				// A random number serves as the key under which the detail activity is pushed onto
				// the parent's stack.
				String activityID = String.valueOf(Math.abs(new Random().nextInt()));
				((ActivityStackCatalog)getParent()).push(activityID, intent);
	      }
	    });
	}
	@Override  
    public void onBackPressed() 
	{  
		super.onBackPressed();
    }
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (listview.getAdapter() != null)
		{
			((MyAdapter)listview.getAdapter()).destroy();
		}
	}
}
