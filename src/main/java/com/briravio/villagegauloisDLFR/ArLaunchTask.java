/*
 * Runs on the player's UI handler. It clears the shared launch flag, then starts the AR activity
 * for a result under the AR request code, which APlayerGen.onActivityResult handles.
 */
package com.briravio.villagegauloisDLFR;

import android.content.Intent;

public class ArLaunchTask implements Runnable {
    
    public final ArHandler handler ;
    
    public final Intent intent;
    
    public ArLaunchTask(ArHandler handler, Intent intent) {
        this.handler = handler ;
        this.intent = intent;
    }
    
    @Override
    public void run() {   
        APlayerGen.setArLaunchPending(false);
        handler.router.factory.playerGen.startActivityForResult(intent, APlayerGen.getArRequestCode());
    }
}
