/*
 * Runs on the player's UI handler. It starts the augmented picture activity under the picture
 * request code and then has the player wait for that code's result. Unlike the other launch tasks,
 * it does not clear the launch flag.
 */
package com.briravio.villagegauloisDLFR;

import android.content.Intent;

public class PictureLaunchTask implements Runnable {
    
    public final AugmentedPictureHandler handler ;
    
    public final Intent intent;
    
    public PictureLaunchTask(AugmentedPictureHandler handler, Intent intent) {
        this.handler = handler ;
        this.intent = intent;
    }
    
    @Override
    public void run() {                        
        handler.router.factory.playerGen.startActivityForResult(intent, APlayerGen.getPictureRequestCode());
        // Waits on the same code as the start call above, so a changed request code must be
        // changed in both places.
        handler.router.factory.playerGen.awaitActivityResult(APlayerGen.getPictureRequestCode()) ;
    }
}
