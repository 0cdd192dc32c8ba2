/*
 * Looks up documents and index entries for a search word in the concordance and index tables.
 * documentIdsForWord maps the word to a word id and then lists the document ids stored for that
 * id. quickSearchForWord builds one search result per matching index entry. It then appends the
 * document title to any entry title that appears more than once, so identical titles can be told
 * apart.
 */
package pelsaTra.iface.vReader;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import pelsaTra.vReader.SQLiteImpl;
import pelsaTra.vReader.vReaderSearchResult;

import zalnorix.bll.lancher.Component;
import zalnorix.bll.search.SearchResultItem;

public class Concordance {
	public static Vector<Integer> documentIdsForWord(String word)
	{
		// Stays empty when the word has no row in concordance_wordmap or no documents are mapped
		// to its id.
		Vector<Integer> array = new Vector<Integer>();
		
		// double the quotes so the word stays inside the SQL string literal
		String escapedWord = word == null ? null : word.replace("\"", "\"\"");
        Cursor result = SQLiteImpl.executeRequest("SELECT word_id FROM concordance_wordmap where word = \"" + escapedWord +"\";");
        
        if ((result != null) &&	
        	(result.moveToFirst()))
        {
        	int dataColumnIndex = result.getColumnIndex("word_id");
        	// Only the first matching word row is used.
        	int wordId = result.getInt(dataColumnIndex);
        	
        	result.close();
        	
        	result = SQLiteImpl.executeRequest("select document_id FROM concordance_docmap WHERE word_id = " + wordId + ";");
            
            if ((result != null) &&	
            	(result.moveToFirst()))
            {
	        	int docIdColumnIndex = result.getColumnIndex("document_id");
	    			        	
	            do
	            {	 
		            int docId = result.getInt(docIdColumnIndex);
		            array.add(docId);
		
		            result.moveToNext();
	    		}while(result.isAfterLast() == false);
	                    
	            result.close();
            }
        }
        
        return array;
	}
	
	public static ArrayList<SearchResultItem> quickSearchForWord(Component childComponent, String word)
	{
		ArrayList<SearchResultItem> array = new ArrayList<SearchResultItem>();
		HashMap<String, Integer> quantityOfSame = new HashMap<String, Integer>();
		
		// double the quotes so the word stays inside the SQL string literal
		String escapedWord = word == null ? null : word.replace("'", "''");
        // Matches entries whose title contains the word anywhere. The columns come back in the
        // order docref, entry title, index title, document title, which the indexes in the loop
        // below rely on.
        Cursor result = SQLiteImpl.executeRequest("select d.docref, ie.title, vi.title, d.title from " +
        		"vindex vi, " +
        		"document d, " +
        		"index_entry_target iet, " +
        		"index_entry ie " +
        		"where iet.document_id = d.document_id and iet.entry_id = ie.entry_id and ie.index_id = vi.index_id " +
        		"and ie.title like '%"+ escapedWord +"%' " +
        		"order by ie.title, ie.index_id;");
        
        if ((result != null) &&	
        	(result.moveToFirst()))
        {
        	if((result != null) &&	
                (result.moveToFirst()))
	        {	    			        	
	            do
	            {	 
		            String index_title = result.getString(1);
		        	
		            // Counts rows per entry title so the pass after the loop can find repeated
		            // titles.
		            if (quantityOfSame.containsKey(index_title)) 
		            {
		            	int new_quantity = quantityOfSame.get(index_title) + 1;		            	
	            		quantityOfSame.put(index_title, new_quantity);
		            }
		            else
		            	quantityOfSame.put(index_title, 1);
		            		
		        	array.add(	new vReaderSearchResult(childComponent, 
		        								index_title, 
						 	  				result.getString(2), 
						 	  				result.getString(0), 
						 	  				result.getString(3))
		        			);
		            
		            result.moveToNext();
	    		}while(result.isAfterLast() == false);
	                    
	            result.close();
	        }
        }
        
        for (int i = 0; i < array.size(); i++) 
        {
        	// The cast holds because every element added above is a vReaderSearchResult.
        	vReaderSearchResult item = (vReaderSearchResult) array.get(i);
        	
        	// Example: two rows titled Aspirin give a count of 2, so both become "Aspirin: "
        	// followed by their own document title, while a title seen once is left as is.
        	if(quantityOfSame.get(item.getTitle()) > 1)
        		item.setTitle(item.getTitle()+": "+item.docTitle());
        }
        
        return array;
	}
	
	
}
