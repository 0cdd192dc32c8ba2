/*
 * Fills in unset section styling on a child component and uses pelsaTra_2 readers both to search a
 * child's content and to display it. Each colour or button name that a child leaves empty is taken
 * from this component, or from the built-in defaults when this component leaves it empty too. Both
 * searching and showing first record the child's name as the started component in the component
 * factory, and only then work with a reader.
 */
package zalnorix.bll.lancher;

import android.content.Context;

import java.util.List;

import pelsaTra.vReader.pelsaTra_2;
import pelsaTra.vReader.vReaderSearchResult;

import zalnorix.bll.search.SearchParams;
import zalnorix.bll.search.SearchResultItem;
import zalnorix.bll.target.TargetFactory;

/**
 * Supplies default section styling to child components and drives a pelsaTra_2 reader for
 * both searching and showing a child.
 */
public class PelsaTra extends DirectComponent{
	/**
	 * Last-resort defaults, used only when both the child and this component leave the matching
	 * property empty.
	 */
	public String baseSectionGradientStart="#eeeeee";
	public String baseSectionGradientEnd="#bbbbbb";
	public String baseSectionTextColor="#000000";
	public String baseSectionOpenButton= "section_open_button";
	public String baseSectionCloseButton= "section_close_button";
	
	public PelsaTra(Context cont, String componentPath) {
		super(cont, componentPath);
	}

	/**
	 * Each of the five properties has the same order of precedence: the child's own value, then
	 * this component's value, then the base default. For example, if the child and this component
	 * both have an empty text colour, the child gets "#000000". Non-empty child values are never
	 * overwritten.
	 */
	public void setPropertyForChaildComponent(Component chaildComponent)
	{
		if(chaildComponent.sectionGradientStart.length() == 0)
		{
			if(this.sectionGradientStart.length()>0)
				chaildComponent.sectionGradientStart = this.sectionGradientStart;
			else
				chaildComponent.sectionGradientStart = this.baseSectionGradientStart;
		}	
		if(chaildComponent.sectionGradientEnd.length() == 0)
		{
			if(this.sectionGradientEnd.length()>0)
				chaildComponent.sectionGradientEnd = this.sectionGradientEnd;
			else
				chaildComponent.sectionGradientEnd = this.baseSectionGradientEnd;
		}
		if(chaildComponent.sectionTextColor.length() == 0)
		{
			if(this.sectionTextColor.length()>0)
				chaildComponent.sectionTextColor = this.sectionTextColor;
			else
				chaildComponent.sectionTextColor = this.baseSectionTextColor;
		}
		if(chaildComponent.sectionOpenButton.length() == 0)
		{
			if(this.sectionOpenButton.length()>0)
				chaildComponent.sectionOpenButton = this.sectionOpenButton;
			else
				chaildComponent.sectionOpenButton = this.baseSectionOpenButton;
		}
		if(chaildComponent.sectionCloseButton.length() == 0)
		{
			if(this.sectionCloseButton.length()>0)
				chaildComponent.sectionCloseButton = this.sectionCloseButton;
			else
				chaildComponent.sectionCloseButton = this.baseSectionCloseButton;
		}
	}
	
	@Override
	public List<SearchResultItem> performSearch(SearchParams searchParams,Component childComponent)
	{
		// A book open in the reader is searched through its reader, which stays open. Otherwise a
		// reader lives only for this call and is destroyed once the result list has been built.
		pelsaTra_2 openReader = pelsaTra_2.getInstance(childComponent.componentName);
		// The started name is set for both kinds of reader, but only the open-reader path removes
		// it here. The temporary path calls destroy and nothing else.
		TargetFactory.getInstance().getComponentFactory().setStartedComponentName(childComponent.componentName);
		pelsaTra_2 vreader = openReader != null ? openReader : new pelsaTra_2(this, childComponent);
		if (openReader == null)
			vreader.setContext_(mContext);
		List<SearchResultItem> lst = vreader.getSearchResultFromBook(searchParams);
		if (openReader != null)
			TargetFactory.getInstance().getComponentFactory().removeStartedComponentName();
		else
			vreader.destroy();
		return lst;
	}
	
	@Override
	public void startComponentView(Context cont,Component componentChild)
	{   
		// A null search result selects the plain componentDidLoad path in the overload below.
		this.startComponentView(cont, componentChild, null);
	}
	
	@Override
	public void startComponentView(Context cont,Component componentChild, SearchResultItem sourchRezalt)
	{   
		TargetFactory.getInstance().getComponentFactory().setStartedComponentName(componentChild.componentName);
		setPropertyForChaildComponent(componentChild);
		
		// The item must actually be a vReaderSearchResult, or the cast throws ClassCastException
		// before the reader loads.
		if(sourchRezalt!=null)
		{
			pelsaTra_2 vreader = new pelsaTra_2(this, componentChild);
			vreader.componentDidLoadWithSearchResult(cont, (vReaderSearchResult)sourchRezalt);
		}
		else
		{
			pelsaTra_2 vreader = new pelsaTra_2(this, componentChild);
			vreader.componentDidLoad(cont);
		}
	}
	
}
