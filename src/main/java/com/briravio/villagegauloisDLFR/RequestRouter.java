/*
 * Resource provider for a player session. It lists the items the session can serve, pairing each
 * number with a page, a renderer, the POI layer or one of this package's device handlers. Each
 * handler receives the router itself, so it can reach the player through factory.playerGen. The
 * POI layer is taken from the session, so every router built for one session shares it.
 */
package com.briravio.villagegauloisDLFR;

import app.base.PaprikaMapSupport;
import app.web.page.AboutPage;
import app.web.page.AboutPageRenderer;
import app.core.content.web.page.CustomPageRenderer;
import app.web.page.DragDropPageRenderer;
import app.web.page.PoiHtmlRenderer;
import app.web.page.PoiNavigationPage;
import app.web.page.PoiPageHtml;
import app.web.page.PoiStartPage;
import app.web.page.QuizImagePage;
import app.web.page.QuizPageRenderer;
import app.web.page.TourListPage;
import app.web.page.TourPage;
import app.core.layer.PoiLayer;
import app.resources.ItemFactory;
import app.resources.LocalizedResources.ItemDescriptor;

public class RequestRouter extends PaprikaMapSupport {     

    /**
     * The device handlers reach the player activity through factory.playerGen.
     */
    public final HandlerFactory factory ;
    
    public RequestRouter(HandlerFactory factory) {
        super();
        this.factory = factory ;
    }

    @Override
    public ItemDescriptor[] loadItems() {

        // Each call builds new renderer and handler objects; only the POI layer entry is shared
        // with the session.
        return new ItemDescriptor[] { new ItemDescriptor(51, new AboutPageRenderer()),
           new ItemDescriptor(52, new AboutPage()),
           new ItemDescriptor(7, new PoiPageHtml()),
           new ItemDescriptor(4, new PoiHtmlRenderer()),           
           new ItemDescriptor(5, new PoiNavigationPage()), 
           new ItemDescriptor(1, new QuizPageRenderer()),
           new ItemDescriptor(360, new QuizImagePage()),
           new ItemDescriptor(6, new PoiStartPage()),
           new ItemDescriptor(31, new TourListPage()),
           new ItemDescriptor(53, new TourPage()),           
           new ItemDescriptor(30, createPoiLayer()),           
           new ItemDescriptor(321, new CustomPageRenderer()),
           new ItemDescriptor(333, new DragDropPageRenderer()),
           new ItemDescriptor(158, newPoiHandler()),           
           new ItemDescriptor(141, newArHandler()),
           new ItemDescriptor(151, newAugmentedPictureHandler()),
           new ItemDescriptor(150, newMapHandler()),
           new ItemDescriptor(155, newSilhouetteHandler()),           
        }; 
    }

    @Override
    public PoiLayer createPoiLayer() {
        // Returns the layer held by the HandlerFactory session instead of creating a new one.
        return HandlerFactory.getSessionPoiLayer(factory);
    }

        
    public ItemFactory newAugmentedPictureHandler() {
        return new AugmentedPictureHandler(this) ;
    }

    public ItemFactory newArHandler() {
        return new ArHandler(this) ;
    }

    public ItemFactory newPoiHandler() {
        return new PoiHandler(this) ;
    }

    public ItemFactory newSilhouetteHandler() {
        return new SilhouetteHandler(this);
    }    

    public ItemFactory newMapHandler() {
        return new MapHandler(this) ;
    }

}
