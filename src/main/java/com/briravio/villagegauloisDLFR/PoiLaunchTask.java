/*
 * Runs on the player's UI handler. It clears the shared launch flag, then starts the POI activity
 * for a result under the POI request code. On RESULT_OK, onActivityResult navigates to the
 * returned target; otherwise it goes back.
 */
package com.briravio.villagegauloisDLFR;

import android.content.Intent;

public class PoiLaunchTask implements Runnable {
    
    public final PoiHandler handler ;
    
    public final Intent intent;
    
    public PoiLaunchTask(PoiHandler handler, Intent intent) {
        this.handler = handler ;
        this.intent = intent;
    }
    
    @Override
    public void run() {   
        APlayerGen.setPoiLaunchPending(false);
        handler.router.factory.playerGen.startActivityForResult(intent, APlayerGen.getPoiRequestCode());
    }
}
