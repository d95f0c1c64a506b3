package c.a.cache.n.h;

import app.eldenor.PageConstants;
import app.eldenor.PageManager;
import app.web.page.DiaporamaHelper;
import app.core.data.tour.TourException;
import app.model.movie.DiaporamaArchive;
import app.core.engine.tour.item.MediaItem;
import app.core.tour.model.PoiDetails;
import app.core.server.item.poi.PoiItem;
import c.a.o.i.f.StringIterator;
import app.thumb.cache.BitmapThumbnailCache;

import java.io.File;
import java.util.HashSet;
import java.util.List;

/**
 * Diaporama file provider: builds the thumbnail entry for the first picture of a POI
 * when that file is not in the cache yet
 */
public class DiaporamaFileProvider extends BitmapThumbnailCache {

	/**
	 * Add all the pages retrieved from the settings, and their files, to the set
	 */
	@Override
	public void collectExisting(HashSet<String> existingFiles) {
			// Each page is added even when its lookup fails below, so only that page's files are
			// skipped.
			PageManager pageManager = (PageManager) session.get(PageConstants.settings);
			for (String page : pageManager.getPages())  {
				existingFiles.add(page);
				try {
					StringIterator cursor = session.getTourContext().getPoi(page).getFiles(1).iterator();
					while (cursor.hasNext()) {
						existingFiles.add(cursor.next());
					}
				} catch (TourException e) {
					//skip pages that cannot be looked up
				}
			}
		}
	
	/**
	 * Gets the thumb width
	 * @return the thumbnail width
	 */
	@Override
	public int getThumbWidth() {
		return 106;
	}

	/**
	 * Gets the thumb height
	 * @return the thumbnail height
	 */
	@Override
	public int getThumbHeight() {
		return 160;
	}


	/**
	 * Build a BitmapThumbEntry for the specified POI
	 * @param p the POI to handle
	 * @return the BitmapThumbEntry built, or null when there is no picture or its file already exists
	 */
	@Override
	public BitmapThumbEntry entryFor(PoiDetails p) {
		int categoryId = p.getCategoryId();
		
		// Only the first type picks the media slot; an empty types array throws
		// ArrayIndexOutOfBoundsException.
		int[] types = query.getLayer(categoryId).getTypes();
		String file = null;
		int photosIndex = DiaporamaHelper.mapTypeToCode(types[0]);
		// -1 means this type has no photo slot, so no entry is built.
		if (photosIndex != -1) {
			try {
				PoiItem poi = searcher.getPoi(p.getId());
				MediaItem dias = poi.getMedia(photosIndex);
				if (dias!=null && (file = dias.getFileName()) != null) {
					//case of a diaporama.swf file
					if (file.length()!=0 && file.equals("diaporama.swf")) {
						DiaporamaArchive archive = provider.findMovie(file);
						if (archive.decode(dias.getData())){
							List<DiaporamaHelper.ImageItem> images = DiaporamaHelper.buildImageList(archive);
							if (images!=null && images.size()>=1) {
								DiaporamaHelper.ImageItem image = images.get(0);
								file = image.imageName;
							} else {
								file = null;
							}
						} else {
							file = null;
						}
					//case of a jpeg file
					} else if (file.toLowerCase().endsWith(".jpg") || file.toLowerCase().endsWith(".jpeg")) {
						file = dias.getFileName();
					} else {
						file = null;
					 }
				}
				// basePath is joined without a separator, so it must end with one.
				if (file!=null) {
					File f = new File(basePath+file);
					// An entry is built only when the file is missing.
					if (!f.exists()) {
						return new BitmapThumbEntry(poi.getId(),f,file,false);	
					}
				}
			} catch (TourException e) {
				// A failed lookup ends with null, as if there were no picture.
				e.printStackTrace();
			}
		}
		return null;
	}


}
