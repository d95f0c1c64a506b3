/*
 * Derives TileView objects from a template view. Each build copies the template's item array and
 * puts a begin marker, a TextItem naming a POI and an end marker into empty slots. It then picks a
 * center and a zoom level and copies width, height and the fixed flag from the template's
 * settings. selectLayer tests the zoom levels in array order against the view size. Both builders
 * read the public fields: currentObject replaces the POI, zoomMax equal to 3 forces a default
 * center, and zoomMin equal to 2 forces the template's zoom level.
 */
package app.handler;

import app.core.Session;
import app.core.data.tour.TourException;
import app.core.server.item.poi.PoiItem;
import app.core.platform.content.item.geo.Bounds;
import app.core.request.RequestException;
import app.resources.ItemFactory;
import app.resources.ResourceException;
import app.resources.NamedItem;
import app.core.platform.resources.map.item.TextItem;
import platform.core.ui.map.items.MapItem;
import app.core.platform.resources.map.layer.render.LayerRenderer;
import app.core.platform.resources.map.layer.render.Marker;
import app.core.platform.resources.map.position.DefaultPosition;
import app.core.platform.resources.map.position.FixedPosition;
import app.core.platform.resources.map.position.ItemPosition;
import app.core.platform.resources.map.position.Position;
import app.core.render.map.zoom.ZoomLevel;
import app.ui.map.MapSpec;
import app.ui.map.TileView;

import java.util.Map;

public class TileSelector {

	public int zoomMin = 0;
	public int zoomMax = 0;
	public TileView config;
	public Map params;
	public LayerRenderer primaryLayer;
	public LayerRenderer secondaryLayer;
	public LayerRenderer tertiaryLayer;
	public PoiItem currentObject = null;
	/**
	 * Candidate zoom levels in order of preference: selectLayer returns the first that fits, and
	 * both builders fall back to the last entry.
	 */
	public ZoomLevel[] layers;

	public TileSelector(
			LayerRenderer primaryLayer,
			LayerRenderer secondaryLayer,
			LayerRenderer tertiaryLayer,
			Map globalParams,
			TileView defaultViewConfig, String sessionId, ZoomLevel[] zoomLevels) {
		this.primaryLayer = primaryLayer;
		this.secondaryLayer = secondaryLayer;
		this.tertiaryLayer = tertiaryLayer;
		this.params = globalParams;
		this.config = defaultViewConfig;
		this.layers = zoomLevels;
	}
	
	public int getZoomMax() {
		return zoomMax;
	}

	public int getZoomMin() {
		return zoomMin;
	}

	/**
	 * The map page of the view stored under mapId, at the given layer and scale (-1 for none). A
	 * ResourceException from the factory becomes a RequestException with code 0; the factory must
	 * return a NamedItem.
	 */
	public NamedItem loadMapPage(String mapId,
			String layer, float scale,
			ItemFactory factory, ItemFactory.Tag tag) throws RequestException {

		MapSpec spec = new MapSpec(mapId, layer, scale);
		
		try {
			return (NamedItem)factory.createComponent(spec, tag);
		} catch (ResourceException e) {
			throw new RequestException(0, e);
		}
	}	
	
	/**
	 * Builds a view for the POI found in the session's tour context. The template needs at least
	 * three empty slots, since each of the three indices is used without a -1 check. contentActive
	 * and routeActive store the active POI id under the content and route parameters of the
	 * result.
	 */
	public TileView buildView(
			String poiId,
			boolean globalLayerActive,
			int centerLayerMode,
			boolean contentActive,
			boolean routeActive,
			int mode,
			Session session
			) {
		
			PoiItem obj = null;
			String activePOI = poiId;
			// A current object overrides the POI id and forces the content parameter on.
			if(!contentActive && currentObject != null) {
				contentActive = true;
				activePOI = currentObject.getId();
			}
	
			// A TourException leaves obj null, so the POI counts as unlocated: it gets no object
			// center and no layer selection.
			try {
				obj = session.getTourContext().getPoi(activePOI);
			} catch (TourException e) {
			}
			
			Position globalCenter = new DefaultPosition();
			Position normCenter;
			if(obj != null) {
				normCenter = new ItemPosition(obj.getGeometry());
			} else {
				normCenter = null;
			}
						
			MapItem[] items = config.getTemplate().getItems();
			MapItem[] copy = new MapItem[items.length];

			int icon = -1;
			int text = -1;
			int poi = -1;

			// Area objects take the first free slots, all others the last ones
			if(obj == null || !obj.hasGeometry() || (obj.getGeometry().getType() != 1 && obj.getGeometry().getType() != 7)) {
				// Scanning backwards, the last empty slot takes the end marker, the next the
				// TextItem and the next the begin marker. For [A, null, B, null, null] that gives
				// begin at 1, text at 3 and end at 4. This branch runs when the POI is unlocated,
				// has no geometry, or its geometry type is neither 1 nor 7.
				for(int i = items.length - 1;i>=0;i--) {
					if(items[i] == null) {
						if(text == -1) {
							text = i; 
						} else {
							if(poi == -1) {
								poi = i; 
							} else {
								if(icon == -1) {
									icon = i; 
								}
							}						
						}
					}
					copy[i] = items[i];
				}
			} else {
				// Scanning forwards, the first empty slot takes the begin marker, the second the
				// TextItem and the third the end marker, so [null, null, A, null] gives 0, 1 and
				// 3.
				for(int i = 0;i<items.length;i++) {
					if(items[i] == null) {
						if(icon == -1) {
							icon = i; 
						} else {
							if(poi == -1) {
								poi = i; 
							} else {
								if(text == -1) {
									text = i; 
								}
							}						
						}
					}
					copy[i] = items[i];
				}				
			}
			
			copy[icon] = new Marker.Begin("ifoi");
			copy[poi] = new TextItem(activePOI);
			copy[text] = new Marker.End("ifoi");
			
			Position globalCenterPoint = null;
			if(!globalLayerActive && normCenter != null) {
				globalCenterPoint = normCenter;
			} else {
				globalCenterPoint = globalCenter;
			}
			
			ZoomLevel lev = config.getSettings().getZoomLevel();
			
			// diff is the largest of the POI's offset from the default center on either axis and
			// its extent's width and height. For example, offsets 400 and -100 with a 50 by 30
			// extent give 400.
			if(centerLayerMode == 0 && normCenter != null && obj != null && secondaryLayer != null) {
				double h = normCenter.getX()-globalCenter.getX();
				double v = normCenter.getY()-globalCenter.getY();
				
				Bounds extent = obj.getGeometry().getExtent();
				float width = extent.getMaxX() - extent.getMinX();
				float height = extent.getMaxY() - extent.getMinY();
			
				double diff = Math.max(Math.abs(h),Math.abs(v));
				diff = Math.max(diff, Math.max(width, height));
				
				lev = selectLayer(diff);
				// Mode 0 with a fitting level centers halfway between the default center and the
				// POI; without one it takes the last zoom level and the POI. Mode 1 centers on the
				// POI, mode 2 on the default center, and other modes keep the center chosen above.
				if(mode == 0 && lev != null) {				
					globalCenterPoint = new FixedPosition(globalCenter.getX()+(h/2),globalCenter.getY()+(v/2));
				} else if(mode == 0 && lev == null){
					lev = layers[layers.length-1];
					globalCenterPoint = normCenter;
				} else if(mode == 1) {
					globalCenterPoint = normCenter;
				} else if(mode == 2) {
					globalCenterPoint = globalCenter;
				}
			}

			
			if(zoomMax == 3) {
				globalCenterPoint = new DefaultPosition();
			}
			
			// A null level from selectLayer also falls back to the template's zoom level.
			if(zoomMin == 2 || lev == null) {
				lev = config.getSettings().getZoomLevel();
			}
			
			TileView result = new TileView(
					globalCenterPoint, 
					lev,
					copy, 
					config.getSettings().getWidth(), 
					config.getSettings().getHeight(),
					config.getSettings().isFixed());
		
			if(contentActive) {			
				result.setParameter(TextItem.CONTENT_PARAM, activePOI);
			}
			
			if(routeActive) {
				result.setParameter(TextItem.ROUTE_PARAM, activePOI);
			}
			
		return result;
	}

	/**
	 * Builds a view for obj, or for the current object when one is set. Only a current object gets
	 * the marker pair and TextItem, placed in the seventh, sixth and fifth empty slots counted
	 * from the end. The four empty slots after them are located but stay empty.
	 */
	public TileView buildViewAt(int centerLayerMode, PoiItem obj) {
		boolean hasCurrent = currentObject != null;
		if(hasCurrent) {
			obj = currentObject;
		}

		MapItem[] items = config.getTemplate().getItems();
		MapItem[] copy = new MapItem[items.length];

		int action4 = -1;
		int action3 = -1;
		int action2 = -1;
		int action1 = -1;
		int btnGoPOI = -1;
		int form = -1;
		int infotext = -1;

		for(int i = items.length - 1;i>=0;i--) {
			if(items[i] == null) {
				if(action4 == -1) {
					action4 = i; 
				} else {
					if(action3 == -1) {
						action3 = i; 
					} else {
						if(action2 == -1) {
							action2 = i; 
						} else {
							if(action1 == -1) {
								action1 = i; 
							} else {
								if(btnGoPOI == -1) {
									btnGoPOI = i; 
								} else {
									if(form == -1) {
										form = i; 
									} else {
										if(infotext == -1) {
											infotext = i; 
										}
									}
								}
							}
						}
					}
				}
			}
			copy[i] = items[i];
		}
				
		if(hasCurrent && infotext != -1) {
			copy[infotext] = new Marker.Begin("ifoi");
			copy[form] = new TextItem(obj.getId());
			copy[btnGoPOI] = new Marker.End("ifoi");
		}

		Position globalCenterPoint = null;
		ZoomLevel lev = null;
		
		if(obj != null) {
			globalCenterPoint = new ItemPosition(obj);
			lev = config.getSettings().getZoomLevel();
			Position normCenter = new DefaultPosition();
			// A null extent skips selectLayer and keeps the template's zoom level, so the center
			// still moves halfway toward the object. A null result from selectLayer instead takes
			// the last level and leaves the center on the object.
			if(centerLayerMode == 0) {
				double h = globalCenterPoint.getX()-normCenter.getX();
				double v = globalCenterPoint.getY()-normCenter.getY();
				Bounds extent = obj.getGeometry().getExtent();
				if(extent != null) {
					double width = extent.getMaxX() - extent.getMinX();
					float height = extent.getMaxY() - extent.getMinY();
				
					double diff = Math.max(Math.abs(h),Math.abs(v));
					diff = Math.max(diff,Math.max(width, height));
				
					lev = selectLayer(diff);
				}
				if(lev == null) {
					lev = layers[layers.length - 1];
				} else {
					globalCenterPoint = new FixedPosition(normCenter.getX()+(h/2),normCenter.getY()+(v/2));
				}
			}
		} else {
			// Without an object the template's center is used, and a DefaultPosition there is
			// replaced by a fresh instance.
			Position normCenter = config.getSettings().getCenter();
			if(normCenter instanceof DefaultPosition) {
				normCenter = new DefaultPosition();
			}
			globalCenterPoint = normCenter;
			lev = config.getSettings().getZoomLevel();
		}

		if(zoomMax == 3) {
			globalCenterPoint = new DefaultPosition();
		}
		
		if(zoomMin == 2) {
			lev = config.getSettings().getZoomLevel();
		}
						
		TileView result = new TileView(
			globalCenterPoint, 
			lev,
			copy, 
			config.getSettings().getWidth(), 
			config.getSettings().getHeight(),
			config.getSettings().isFixed());
	
		if(hasCurrent) {			
			result.setParameter(TextItem.CONTENT_PARAM, obj.getId());
		}
		
		return result;
	}
		
	/**
	 * Returns the first zoom level at which diff divided by each axis scale, plus a 70-unit
	 * margin, is below the view's width and height. For example, diff 1000 at scale 10 gives 170,
	 * which fits a 320 by 240 view. If none fits, a non-fixed view with any levels gets its own
	 * zoom level and anything else gets null.
	 */
	public final ZoomLevel selectLayer(double diff) {
		
		double reservedMargin = 35+35;

		for(int i = 0;i<layers.length;i++) {	
			double h = diff/layers[i].getHorizontalScale()+reservedMargin;
			double v = diff/layers[i].getVerticalScale()+reservedMargin;

			if(h < config.getSettings().getWidth() && 
					v < config.getSettings().getHeight()) {
				return layers[i];
			}
		}
		return !config.getSettings().isFixed() && layers.length != 0 ? config.getSettings().getZoomLevel() : null;
	}
}
