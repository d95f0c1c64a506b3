/*
 * Serves an AR item page. For a POI request it first checks camera permission. It then packs the
 * storage directories, the repository name and the item's JSON into an intent for the subclass's
 * AR activity and posts an ArLaunchTask to start it. The page itself is an empty black HTML
 * document. Without permission it asks for the camera, cancels the shared pending action and
 * returns no page.
 */
package com.briravio.villagegauloisDLFR;

import android.Manifest;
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

import pub.devrel.easypermissions.EasyPermissions;

public class ArHandler implements ItemFactory {

   public final RequestRouter router;
    
   public ArHandler(RequestRouter router) {        
       this.router = router ;
   }

    @Override
    public Component createComponent(PageRequest request, ItemFactory.Tag tag) {
        ObjectList objects = (ObjectList)tag ;
        Session session = (Session)objects.findInstance(Session.class) ;    
        ResourceProvider repositoryProvider = (ResourceProvider)session.get(ServiceKeys.RESOURCES);
        // The request must be a PoiItem or null, because any other PageRequest fails this cast. A
        // null request gets the blank page and no launch.
        PoiItem poi = (PoiItem)request ;
        if (poi != null) {
            // Returning null here gives no component at all, unlike a null request, which still
            // gets the blank page.
            if (!router.factory.playerGen.hasCameraPermission()) {                
                EasyPermissions.requestPermissions(router.factory.playerGen, 
                       router.factory.playerGen.getString(APlayerGen.getArDeniedMessageId(router.factory.playerGen)), 
                        1, Manifest.permission.CAMERA);
                APlayerGen.getArFailureResult().cancel();
                return null ;
            }          
            Intent intent = new Intent(router.factory.playerGen, router.factory.playerGen.getArActivityClass());
            // With storage path "/s" and repository name "fr", the three directory extras are
            // "/s/", "/s/NC/" and "/s/lf/fr/".
            intent.putExtra("baseDir", APlayerGen.getArBaseDirRoot().getPath() + "/");
            intent.putExtra("ncDir", APlayerGen.getArNcDirRoot().getPath() + "/NC/");
            intent.putExtra("lfDir", APlayerGen.getArLfDirRoot().getPath() + "/lf/"
                    + repositoryProvider.getName() + "/");
            intent.putExtra("json", poi.toJson(4).stringify());               
            // Posted 5 ms later on the player's UI handler, so the activity starts there rather
            // than inside page creation. The task then clears the launch flag and uses the AR
            // request code.
            APlayerGen.getArUiHandler(router.factory.playerGen).postDelayed(new ArLaunchTask(this, intent), 5) ;            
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
