/*
 * Supplies the "paprika" map resources. load reads the mapped resources, registers them with
 * Messages and then resolves the push sound. loadItems pairs fixed numeric ids with page
 * renderers, pages and a POI layer. The layer comes from the subclass through createPoiLayer.
 */
package app.base;

import app.web.page.AboutPage;
import app.web.page.AboutPageRenderer;
import app.web.page.PoiHtmlRenderer;
import app.web.page.PoiNavigationPage;
import app.web.page.PoiPageHtml;
import app.web.page.PoiStartPage;
import app.web.page.QuizPageRenderer;
import app.web.page.TourListPage;
import app.web.page.TourPage;
import app.core.server.url.UrlBuilder;
import app.resources.LocalizedResources.ItemDescriptor;
import app.resources.MovieResources;
import app.text.Messages;
import app.core.layer.PoiLayer;

import java.io.InputStream;
import java.util.List;

public abstract class PaprikaMapSupport  extends MovieResources {	

	@Override
	public String getName() {
		return "paprika";
	}

	/**
	 * Called on every loadItems call, so each returned descriptor array holds whatever layer the
	 * subclass builds at that moment.
	 */
	public abstract PoiLayer createPoiLayer();

	@Override
	public void load(InputStream urlMappings, InputStream loc,
			UrlBuilder urlBuilder, List languageFiles, String packageRoot) {
		// Resources must be read first: the getString lookup below only finds
		// "defaultSoundForPush" once they are loaded.
		super.readResources(urlMappings, loc, urlBuilder, languageFiles, packageRoot);
		Messages.register(this);
		// A missing or empty entry falls back to "CuculusC.wav", so defaultSound is never left
		// null or empty after load.
		defaultSound = this.getString("defaultSoundForPush");
		if (defaultSound == null || defaultSound.length() == 0)
			defaultSound = "CuculusC.wav";
	}

	@Override
	public ItemDescriptor[] loadItems() {
		// Builds a new array with new renderer and page instances on each call.
		return new ItemDescriptor[] {
				new ItemDescriptor(51, new AboutPageRenderer()),
				
				new ItemDescriptor(52, new AboutPage()),
				
				new ItemDescriptor(7,new PoiPageHtml()),
				
				new ItemDescriptor(4,new PoiHtmlRenderer()),

				new ItemDescriptor(5,new PoiNavigationPage()),

				new ItemDescriptor(1,new QuizPageRenderer()),

				new ItemDescriptor(6, new PoiStartPage()),

				new ItemDescriptor(53,new TourPage()),

				new ItemDescriptor(31,new TourListPage()),

				new ItemDescriptor(30,this.createPoiLayer())
				};
	}
}
