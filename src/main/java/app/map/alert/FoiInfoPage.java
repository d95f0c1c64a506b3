/*
 * Picks which info page to route to from session state: a grid id goes straight to getInfoFoi, a
 * search id is expanded into the ids of its POI's references, and anything else falls back to
 * getMapIFoiList. The chosen path is processed while the SuspendGuard is suspended.
 */
package app.map.alert;

import app.init.AppKeys;
import app.core.ServiceKeys;
import app.core.Session;
import app.core.tour.model.PoiList;
import app.core.tour.model.PoiRef;
import app.core.data.tour.TourException;
import app.core.data.tour.TourContext;
import app.core.server.sync.SuspendGuard;
import app.poi.PoiKeys;
import app.web.handler.AbstractRequestHandler;
import web.server.Context;
import web.server.http.Request;
import web.server.http.Response;

import java.io.IOException;

public class FoiInfoPage extends AbstractRequestHandler {

	@Override
	public void processRequest(Request req, Response resp) throws IOException {
		Context cx = getContext();
		SuspendGuard suspender = (SuspendGuard) cx.get(ServiceKeys.SUSPENDABLE);
		Session s = (Session) cx.get(ServiceKeys.SESSION);
		String gotoUrl = null;
		
		try {
			suspender.suspend();
			
			String poiId = (String) s.get(AppKeys.gridKey);
			if(poiId != null) {		
				gotoUrl = "getInfoFoi?id=" + poiId;
			} else {
				poiId = (String) s.get(PoiKeys.searchKey);
				if(poiId != null) {
					TourContext tourService = s.getTourContext();
					try {
						PoiList foiList = tourService.getPoi(poiId).getRefList(2);
						if(foiList != null && foiList.size()!=0){
							PoiRef ref = foiList.get(0);
							if(ref != null) {
								String idFoi = ref.getId();
								// Extra ids are numbered from 1, so references A, B and C give
								// getInfoFoi?id=A&id1=B&id2=C.
								for(int i=1;i<foiList.size();i++) {
									idFoi += "&id"+i+"="+foiList.get(i).getId();
								}
								poiId = idFoi;
								gotoUrl = "getInfoFoi?id=" + poiId;
							}
						}
					} catch(TourException e) {
						e.printStackTrace();
					}
				}
				
				// Reached with no target when there is no search id, the reference list is null or
				// empty, its first entry is null, or the lookup threw.
				if(gotoUrl == null)
					gotoUrl = "getMapIFoiList";
			}
		
			super.processPath(req, resp, gotoUrl, true);
		} finally {
			suspender.resume();
		}
	}

}
