/*
 * Renders a PoiItem's geometry as SVG <use> elements that point to category icons. render picks
 * the icon, optionally defines it once keyed by category, and checks the Map in info to see
 * whether the item is selected. It then calls appendPoi for a Point, or once per point of a
 * MultiPoint. appendPoi skips points outside the projection, draws the selection circle first, and
 * wraps the <use> through the clusterer when usesClustering accepts it.
 */
package app.svg;

import app.core.Session;
import platform.core.assets.Repository;
import app.core.tour.model.PoiDetails;
import app.core.server.item.poi.PoiItem;
import app.core.data.model.geometry.Geometry;
import app.core.data.item.geometry.MultiPoint;
import app.core.data.model.geometry.Point;
import app.resources.ObjectList;
import app.resources.ResourceProvider;
import platform.core.ui.map.MapProjection;
import platform.core.ui.map.cluster.Clusterer;
import platform.core.ui.map.items.ItemSelection;
import platform.core.ui.map.items.MapItem;
import platform.core.ui.map.render.PoiRenderer;
import platform.viewer.map.svg.BasePoiRenderer;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class SvgPoiRenderer extends BasePoiRenderer implements PoiRenderer {

	/**
	 * moteur de clustering
	 */
	public Clusterer  clusterer;
	
	/**  gère les icones */
	public Repository iconRepository;

	/**
	 * The "default" icon, fetched once in the constructor; findIcon falls back to it.
	 */
	public Repository.Icon defaultIcon = null;

	/** Numbers the selection circles from the current time on, so no two share an id. */
	public static final AtomicLong circleIds = new AtomicLong(new Date().getTime());
	
	public SvgPoiRenderer(Clusterer clusterer, Repository repo, Session session, ResourceProvider resources) {
		super(session,resources);
		this.clusterer = clusterer;
		iconRepository = repo;
		defaultIcon = iconRepository.getIcon("default");
	}

	@Override
	public void render(PoiItem iDetail, int poiCatId,
			StringBuffer buffer, MapProjection mapComputer,
			ObjectList info) {
		final Geometry geoObject = iDetail.getGeometry();		
		// Depends only on poiCatId. Category 410 looks up "cat.410", and a miss returns
		// defaultIcon.
		final Repository.Icon icon = findIcon(poiCatId,mapComputer,null,info);
		//
		// la définition du code est associé à un simple "image" et n'utilise pas
		// les facilités associés au style, il peut s'agir d'un logo par exemple.
		//
		if (mapComputer.needsDefinitions()) {
			// Keyed by poiCatId, so all points of this item share one definition.
			buffer.append("<defs><image id='");
			buffer.append(poiCatId);
			buffer.append("' width='");
			buffer.append(icon.getWidth());
			buffer.append("' height='");
			buffer.append(icon.getHeight());
			buffer.append("' xlink:href='");
			buffer.append(icon.getPath(false).replace('/', '\\'));
			buffer.append("'/></defs>");
		}
		@SuppressWarnings("unchecked")
		Map<Object,String> layerStatus = info == null ? null : (Map<Object,String>)info.findInstance(Map.class);
		boolean selected = false;
		if (layerStatus != null){
			String selection = layerStatus.get(ItemSelection.SELECTED_ID);
			if (selection != null && selection.equals(iDetail.getId())){
				selected =  true;// id égal !!
			}	
		}

		// A Point is drawn with index 0 and each MultiPoint point with its own index. Any other
		// geometry gets no <use> beyond the definition above.
		if (geoObject instanceof Point) {
			appendPoi(iDetail, 0,poiCatId,buffer, icon, mapComputer,info,(Point)geoObject,selected);
		} else if (geoObject instanceof MultiPoint) {
			MultiPoint mp = (MultiPoint) geoObject;
			for (int i = 0; i < mp.size(); i++) {
				appendPoi(iDetail,i,poiCatId,buffer, icon,mapComputer,info, mp.getPoint(i),selected);
			} 
		}
	}
	
	/**
	 * dessine le cercle de sélection autour du poi
	 * @param baseIconPictureCanvas objet du dessin
	 * @param point : x et y d'installation
	 * @param buffer - buffer de recalcul
	 */
	public void appendCircle(Repository.Icon baseIconPictureCanvas,double[] point,StringBuffer buffer){
		// Each call takes the next value from the shared counter, so every circle gets its own id.
		String id = Long.toString(circleIds.incrementAndGet()); 	
		buffer.append("<defs><");
		buffer.append("circle id='");
		buffer.append(id);
		buffer.append("' r='");
		// The radius is the larger icon side: a 20 by 32 icon gives r='32'.
		buffer.append(Math.max(baseIconPictureCanvas.getHeight(), baseIconPictureCanvas.getWidth()));
		buffer
				.append("' style='fill:none;stroke:black;stroke-width:3' cam:visible='1' cam:nz='1'");
		buffer.append("/></defs>");
		buffer.append("<use x='");
		buffer.append(Math.round(point[0]));
		buffer.append("' y='");
		buffer.append(Math.round(point[1]));
		buffer.append("' xlink:href=");
		buffer.append("'");
		buffer.append("#");
		buffer.append(id);
		buffer.append("'");
		buffer.append("/>");    	
	}
      
	/**
	 * cherche l'icone à utiliser
	 * @param poiCatId
	 *            catégorie du poi à rendre
	 */
	public Repository.Icon findIcon(int poiCatId,
			MapProjection mapComputer,PoiDetails infoDetail,
			ObjectList info) {
		Repository.Icon icon = iconRepository.getIcon("cat." + poiCatId);
		return icon == null ? defaultIcon : icon;
	}

	public final void appendPoi(PoiItem iDetail, int id,int poiCatId,
			StringBuffer buffer, Repository.Icon icon,MapProjection mapComputer,
						ObjectList info,Point geoObject,boolean selected){
		
		final double x = geoObject.getX();
		final double y = geoObject.getY();
		// Points outside the projection return before the circle or the icon is written.
		if (!mapComputer.contains(x, y)) {
			return;
		}
		final double[] point = mapComputer.project(x, y);
		//
		// on est au dessus du circle
		//
		if (selected){
			// Appended before the icon, so the icon paints over the circle. A selected MultiPoint
			// gets a circle at each visible point.
			appendCircle(icon,point,buffer);
		}
		@SuppressWarnings("unchecked")
		Map<Object,String> ti =  info ==null?null:(Map<Object,String>) info
						.findInstance(Map.class);
		String number = (ti == null)
						? null
						: ti.get(MapItem.NUMBERING_KEY);
		number = number == null ? MapItem.DEFAULT_NUMBERING : number;
		// Numbering defaults to MapItem.DEFAULT_NUMBERING when no Map or no entry is present.
		boolean gravitySpreadFlag = clusterer !=null && usesClustering(poiCatId,number);
		StringBuffer result = new StringBuffer(64);
		result.append("<use x='");
		// Uncentered projections subtract half the icon: x 50 with a 16-wide icon gives x='42'.
		result.append(Math.round((mapComputer.isCentered()?point[0]:(point[0] - icon.getWidth()*0.5))));
		result.append("' y='");
		result.append(Math.round((mapComputer.isCentered()?point[1]:(point[1] - icon.getHeight()*0.5))));
		result.append("' xlink:href=");
		result.append("'");
		result.append("#");
		// Here the id is built from the item's code rather than poiCatId.
		result.append(PoiIdUtils.buildPoiId(iDetail.getId(),
				iDetail.getCode(),
				info));
		result.append("'");
		result.append("/>");
		// Clustered output is keyed by itemId(iDetail) and the point index, so each point of a
		// MultiPoint is wrapped separately.
		buffer.append(gravitySpreadFlag ? clusterer.wrap(itemId(iDetail), id, result.toString()) : result.toString());
	}

}
