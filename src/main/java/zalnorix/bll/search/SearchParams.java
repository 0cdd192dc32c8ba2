/*
 * Holds one search request: its type, the raw search string and the terms derived from that
 * string. Exact and Quick searches keep the whole string as a single term, while All and Any split
 * it on spaces. description joins the terms with & or | depending on the type. equals compares the
 * type plus the trimmed, lower-cased string, while isEqual compares the type plus the term list.
 */
package zalnorix.bll.search;

import java.util.Vector;

public class SearchParams {
	
	public Vector<String> terms = new Vector<String>();
	private SearchType searchType;
	private String searchString;
	
	public SearchParams(SearchType searchType,String searchTerm) {
		super();
		this.searchType = searchType;
		this.searchString = searchTerm;
		
		if(searchType==SearchType.SearchTypeExact || searchType==SearchType.SearchTypeQuick)
		{
			terms.add(searchTerm);
		}
		else
		{
			// Splits on single spaces, so red followed by two spaces and car gives red, an empty
			// term and car.
			String[] termsString = searchTerm.split(" ");

			for (String term : termsString) {
				terms.add(term);
			}
		}
	}
	public void setSearchString(String searchTerm) {
		this.searchString = searchTerm;
	}

	public String getSearchString() {
		return searchString;
	}
	
	public SearchType getSearchType() {
		return searchType;
	}

	public String description() {
		
		String result = null;
		
		switch (searchType) {
		case SearchTypeAll:
			result = componentsJoinedByString("&");
			break;
		case SearchTypeAny:
			result = componentsJoinedByString("|");
			break;
		case SearchTypeExact:
			result = terms.get(0);
			break;
		case SearchTypeQuick:
			result = terms.get(0);
			break;
		default:
			break;
		}
		
		return result;
	}
	
	public String componentsJoinedByString(String element) {
		String resault = "";
		for (String term : terms) {
			resault = resault+term+element;
		}
		// A separator is appended after each term and the final character is cut, so red and car
		// joined with & give red&car. This expects a one-character separator and at least one
		// term.
		return resault.substring(0,resault.length()-1);
	}

	public boolean isEqual(SearchParams other)
	{
		boolean isEqual = false;
		
		if(other.searchType == this.searchType && other.terms.equals(this.terms) )
			isEqual = true;
		
		return isEqual;
	}
	
	@Override
	public boolean equals(Object o) {
		if(!(o instanceof SearchParams))
			return false;
		if(this.searchType != ((SearchParams)o).searchType)
			return false;
		
		String field1 = this.searchString.trim().toLowerCase();
		String field2 = ((SearchParams)o).searchString.trim().toLowerCase();
		return field1.equals(field2);
	}
	
	public static enum SearchType
	{
		SearchTypeAll,
		SearchTypeAny,
		SearchTypeExact,
		SearchTypeQuick
	}
}
