/*
 * Player session for this app. It ties the session to the player activity so the device handlers
 * can reach it, and it gives each resource request a new RequestRouter.
 */
package com.briravio.villagegauloisDLFR;

import app.core.layer.PoiLayer;
import app.core.model.content.path.ContentPath;
import app.resources.ResourceProvider;

import com.briravio.application.paprika.APlayerImpl;

import web.server.Context;

public class HandlerFactory extends APlayerImpl.PlayerSession {
    
    public final APlayerGen playerGen ;
    
    public HandlerFactory(APlayerGen playerGen, ContentPath path) {        
        // PlayerSession is an inner class of APlayerImpl, so its constructor needs the player as
        // its enclosing instance.
        playerGen.super(path);    
        this.playerGen = playerGen ;        
    }
    
    @Override
    public ResourceProvider createResourceProvider(Context registry) {        
        return new RequestRouter(this) ;
    }
    
    /**
     * Static accessor through which RequestRouter reuses the session's own POI layer.
     */
    public static PoiLayer getSessionPoiLayer(HandlerFactory session) {
        return session.getPoiLayer();
    }
}
