/*
 * Runs on the player's UI handler. It clears the shared launch flag, then starts the silhouette
 * activity for a result under the silhouette request code. That result reaches
 * APlayerGen.onActivityResult, which navigates to the returned page or goes back.
 */
package com.briravio.villagegauloisDLFR;

import android.content.Intent;

public class SilhouetteLaunchTask implements Runnable {
    
    public final SilhouetteHandler handler ;
    
    public final Intent intent;
    
    public SilhouetteLaunchTask(SilhouetteHandler handler, Intent intent) {
        this.handler = handler ;
        this.intent = intent;
    }
    
    @Override
    public void run() {     
        APlayerGen.setSilhouetteLaunchPending(false);        
        handler.router.factory.playerGen.startActivityForResult(intent, APlayerGen.getSilhouetteRequestCode());
    }
}
