/*
 * Sets up POI proximity search: the constructor wraps the back-end category filter with
 * TopCategoryFilter, opens the "pois" item source and puts it behind a paged search service.
 * getEngine exposes that service's tour context, and createRequest combines it with the wrapped
 * filter's categories into a SearchRequest. The static topCategoryIds is shared by all instances,
 * so it must be set before the filters are used; PoiInitializer fills it in onInit.
 */
package c.a.poi;

import app.core.AppEnvironment;
import c.a.o.h.SearchRequest;
import c.a.o.i.b.ItemProvider;
import c.a.o.i.b.ItemSource;
import c.a.o.i.b.LanguageParam;
import app.core.data.tour.TourContext;
import c.a.o.i.b.m.c.DefaultSourceFactory;
import c.a.o.i.c.CategoryFilter;
import app.core.server.item.layer.ItemLookup;
import c.a.o.i.c.ItemSearchBuilder;
import c.a.o.i.g.ItemFilters;
import c.a.o.p.SearchService;
import c.a.o.s.ResourceCache;
import c.a.o.s.b.a.PagedSearch;

import java.util.Locale;

/**
 * Searcher service for proximity search
 *
 */
public class PoiSearchHelper 
{
	/**
	 * Prepare POI proximity search service.
	 */
	public PoiSearchHelper(AppEnvironment config, ItemLookup backEndCategoryFilter, Locale contentLocale, ItemProvider poiCategory, ResourceCache resourceCache, int searchResultSize, int cacheSize)
	{	
		//filter the category to flatten some categories
		categoryFilter = ItemSearchBuilder.getInstance().wrap(backEndCategoryFilter,new TopCategoryFilter(backEndCategoryFilter),PoiConstants.POI_SEARCH_RADIUS);

		
		//build poi custom category datasource
		if (poiCategory==null) {
			poiCategory = new DefaultSourceFactory();
		}
		// Upper-casing with Locale.US keeps the language code independent of the default locale,
		// so "fr" always becomes "FR".
		ItemSource source = poiCategory.createSource("pois", config.getDataDirectory(), config.getIndexPath(), categoryFilter , new LanguageParam(contentLocale.getLanguage().toUpperCase(Locale.US)) );
		searchService = new PagedSearch(source,resourceCache,searchResultSize,cacheSize);
	}
	
	
	public TourContext getEngine() {
		return searchService.getTourContext();
	}
	
	
	public SearchRequest createRequest(float requestedProximityRadius, int requestedThreshold, int[] catIdsToAvoid) {
		// PoiInitializer calls this with a threshold of -1 and the ids parsed from
		// catIdsToAvoidInAroundMe, which stay null when that parameter is empty.
		return new SearchRequest("poi.type",requestedProximityRadius, requestedThreshold,  getEngine(), categoryFilter.getCategories() ,  new ItemFilters.IdFilter(catIdsToAvoid) );
	}
	
	
	public static int[] topCategoryIds;
	
	public static class TopCategoryFilter implements CategoryFilter {
		
		public ItemLookup categoryFilter;
		
		public TopCategoryFilter(ItemLookup backEndCategoryFilter) {
			categoryFilter = backEndCategoryFilter;
		}

		@Override
		public boolean accept(int catId) {
			// Null means no top categories were configured, so every category passes.
			if (topCategoryIds==null) return true;
			
			boolean accepted = false;
			
			// Otherwise only subcategories of a top id are accepted, so an empty array
			// accepts nothing.
			for (int i=0; i<topCategoryIds.length; i++) {
				if (categoryFilter.isSubCategory(topCategoryIds[i],catId)) {
					accepted = true;
					break;
				}
			}
			
			return accepted;
		}

	}
	
	public ItemLookup categoryFilter;
	public SearchService searchService;
	public ItemLookup getCategoryFilter() {
		return categoryFilter;
	}
}
