/*
 * Turns a component name, or a component path and its property list, into a Component. Direct
 * components are matched by exact name against a fixed set, and each is built at the path
 * "components/" plus that name. Indirect components are chosen by the integer PDAV-ComponentType
 * in the plist's root Dict.
 */
package zalnorix.bll.target;

import android.content.Context;

import direct.web.component.WebBaseComponent;

import events.component.EventsComponent;

import melriVo.component.FindAdoComponent;

import iNews.component.iNewsComponent;

import pdfReader.component.jReaderComponent;

import zalnorix.bll.lancher.Component;
import zalnorix.bll.lancher.IndirectComponent;
import zalnorix.bll.lancher.PelsaTra;
import zalnorix.xml.plist.domain.Dict;
import zalnorix.xml.plist.domain.PList;

import web_list.component.Web_list_Component;

public class ASGETargetComponentBuilder extends TargetComponentBuilder {
	@Override
	public Component buildDirectComponent(Context mContext, String componentName) {
		// The match is exact and case-sensitive. For example, "Events" yields an EventsComponent
		// at "components/Events", while "events" or any unlisted name returns null.
		return componentName.equals("vReader") ? new PelsaTra(mContext, "components/" + componentName) :
			   componentName.equals("Events") ? new EventsComponent(mContext, "components/" + componentName) :
			   componentName.equals("iNews") ? new iNewsComponent(mContext, "components/" + componentName) :
			   componentName.equals("jReader") ? new jReaderComponent(mContext, "components/" + componentName) :
			   componentName.equals("web_list") ? new Web_list_Component(mContext, "components/" + componentName) :
			   componentName.equals("findAdo") ? new FindAdoComponent(mContext, "components/" + componentName) : null;
	}
	@Override
	public Component buildInDirectComponent(Context context, String componentPath, PList properyPlist) {
		Component baseComponent=null;
		// Without a plist, a root element or a PDAV-ComponentType entry, nothing is built and null
		// is returned. The root is cast to Dict, so a root of another type throws
		// ClassCastException.
		if(properyPlist!=null && properyPlist.getRootElement()!=null && 
				((Dict)properyPlist.getRootElement()).getConfigurationInteger("PDAV-ComponentType")!=null){
				int componentType =((Dict)properyPlist.getRootElement()).getConfigurationInteger("PDAV-ComponentType").getValue();
				switch (componentType) {
				// Type 5 builds a WebBaseComponent, and every other value falls back to
				// IndirectComponent.
				case 5:
					baseComponent= new WebBaseComponent(context, componentPath,properyPlist);
					break;
				default:
					baseComponent = new IndirectComponent(context, componentPath,properyPlist);
					break;
				}
		}
		return baseComponent;
	}
}
