/*
 * Builds navigation URLs for quiz answers and picks slot values by index, leaving the concrete
 * slot numbers to subclasses. buildTargetUrl prefers an info URL built from the item's references
 * and falls back to the map list.
 */
package app.web.page;

import app.core.server.item.poi.PoiItem;
import app.core.tour.model.PoiRef;
import app.core.tour.model.PoiList;

public abstract class QuizPageBase extends QuizAnswers {
	
	/**
	 * The fixed base has no query string, so this always appends ?TS= followed by the current time
	 * in milliseconds.
	 */
	public String buildMapListUrl() {
		StringBuffer url = new StringBuffer();
		url.append("getMapIFoiList");
		url.append( url.indexOf("?") != -1 ? "&" : "?" );
		url.append("TS=" + System.currentTimeMillis());
		return url.toString();
	}
	
	/**
	 * Returns null when the reference list is null or empty. Otherwise ids after the first are
	 * numbered: references a, b, c give getInfoFoi?id=a&id1=b&id2=c.
	 */
	public String buildInfoFoiUrl(PoiItem poiItem) {
		
		StringBuffer msg = new StringBuffer();
		
		PoiList relatedItems = poiItem.getRefList(getInfoTourIndex());
		if(relatedItems==null || relatedItems.size()<=0)
			return null;

		msg.append("getInfoFoi?id=");
		
		PoiRef relatedItem = relatedItems.get(0);
		if(relatedItem != null) {
			msg.append(relatedItem.getId());
			if(relatedItems.size() > 1) {
				for(int i=1; i < relatedItems.size(); ++i)
					msg.append("&id" + i + "=" +relatedItems.get(i).getId());
			}
		}
		
		return msg.toString();
		
	}
	
	public String buildTargetUrl(PoiItem poiItem) {
		
		String url = buildInfoFoiUrl(poiItem);
		
		return url != null ? url : buildMapListUrl();
		
	}
	
	public abstract int getTargetCount();
	
	public abstract int getFirstSlotTarget(int targetIndex);
	
	public abstract int getSecondSlotTarget(int targetIndex);
	
	public abstract int getFirstSlotCount();
	
	public abstract int getSecondSlotCount();
	
	public abstract int getInfoTourIndex();
	
	/**
	 * Indexes 0 and 1 read subclass values; any other index yields the fixed default.
	 */
	public int selectIntByIndex(int intIndex) {
		
		int key;
		
		switch(intIndex) {
			case 0:
				key = getFirstSlotTarget(0);
				break;
			case 1:
				key = getThirdSlotValue();
				break;
			default:
				key = 14;
		}
		
		return key;
		
	}
	
	public int selectFallbackByIndex(int intIndex) {
		
		int key;
		
		switch(intIndex) {
			case 0:
				key = getSecondSlotTarget(0);
				break;
			case 1:
				key = getFifthSlotValue();
				break;
			default:
				key = 4;
		}
		
		return key;
		
	}
	
	public abstract int getThirdSlotValue();
	
	public abstract int getFourthSlotValue();
	
	public abstract int getFifthSlotValue();
	
}
