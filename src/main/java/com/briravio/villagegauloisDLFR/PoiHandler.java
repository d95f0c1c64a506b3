/*
 * Serves a POI page. For a POI request it builds an intent for the subclass's POI activity,
 * carrying the storage directories, the item's JSON and its id, and posts a PoiLaunchTask to start
 * it. The returned page is always the empty black document. Unlike the other device handlers, it
 * makes no camera permission check.
 */
package com.briravio.villagegauloisDLFR;

import android.content.Intent;

import app.core.ServiceKeys;
import app.core.Session;
import app.model.PageRequest;
import app.core.server.item.poi.PoiItem;
import app.resources.Component;
import app.resources.ItemFactory;
import app.resources.NamedItem;
import app.resources.ObjectList;
import app.resources.ResourceProvider;

public class PoiHandler implements ItemFactory {

   public final RequestRouter router ;
    
   public PoiHandler(RequestRouter router) {        
       this.router = router ;
   }

    @Override
    public Component createComponent(PageRequest request, ItemFactory.Tag tag) {
        ObjectList objects = (ObjectList)tag ;
        Session session = (Session)objects.findInstance(Session.class) ;  
        ResourceProvider repositoryProvider = (ResourceProvider)session.get(ServiceKeys.RESOURCES);  
        // The request must be a PoiItem or null, because any other PageRequest fails this cast. A
        // null request returns the blank page and launches nothing.
        PoiItem poi = (PoiItem)request ;
        if (poi != null) {
            // Logs the item id to standard error on every launch.
            System.err.println("launching poi" + poi.getId());
            Intent intent = new Intent(router.factory.playerGen, router.factory.playerGen.getPoiActivityClass());
            intent.putExtra("baseDir", APlayerGen.getPoiBaseDirRoot().getPath() + "/");
            intent.putExtra("ncDir", APlayerGen.getPoiNcDirRoot().getPath() + "/NC/");
            // With storage path "/s" and repository name "fr", the extras are "/s/", "/s/NC/" and
            // "/s/lf/fr/".
            intent.putExtra("lfDir", APlayerGen.getPoiLfDirRoot().getPath() + "/lf/"
                    + repositoryProvider.getName() + "/");
            intent.putExtra("json", poi.toJson(3).stringify());
            // Besides the JSON, the item id is sent on its own as "poiId".
            intent.putExtra("poiId", poi.getId());
            // Posted 5 ms later on the player's UI handler, so the activity starts there rather
            // than inside page creation.
            APlayerGen.getPoiUiHandler(router.factory.playerGen).postDelayed(new PoiLaunchTask(this, intent), 5) ;            
        }        
        return new NamedItem("<!doctype html>\n" + 
                "<html>\n" + 
                "<head>\n" + 
                "<meta charset=\"UTF-8\">\n" + 
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\">\n" + 
                "</head>\n" + 
                "<body bgcolor=\"#000000\">\n" + 
                "</body>\n" + 
                "</html>\n", request);        
    }    

}
