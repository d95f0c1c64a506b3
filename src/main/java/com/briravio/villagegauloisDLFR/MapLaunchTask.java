/*
 * Runs on the player's UI handler. It clears the shared launch flag, then starts the map activity
 * for a result under the map request code, which APlayerGen.onActivityResult turns into
 * navigation.
 */
package com.briravio.villagegauloisDLFR;

import android.content.Intent;

public class MapLaunchTask implements Runnable {
    
    public final MapHandler handler ;
    
    public final Intent intent;
    
    public MapLaunchTask(MapHandler handler, Intent intent) {
        this.handler = handler ;
        this.intent = intent;
    }
    
    @Override
    public void run() {   
        APlayerGen.setMapLaunchPending(false);
        handler.router.factory.playerGen.startActivityForResult(intent, APlayerGen.getMapRequestCode());
    }
}
