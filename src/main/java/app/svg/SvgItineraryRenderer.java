/*
 * Renders itinerary POIs as SVG fragments appended to a caller's StringBuffer. renderDetails walks
 * a ResultSet and writes one <use> per visible detail, handing embedded details that have an
 * extent to the renderer that rendererFactory resolves. renderDetail writes a single POI with an
 * optional selection circle and tooltip flag. Both methods read selection, tooltip and numbering
 * from the Map found in info, and wrap output through spreadClusterer when clustersCategory
 * accepts the category.
 */
package app.svg;

import app.core.Session;
import platform.core.assets.Repository;
import app.core.tour.model.PoiDetails;
import app.core.server.item.poi.PoiItem;
import app.core.platform.content.item.geo.Bounds;
import app.core.server.item.result.ResultSet;
import app.core.data.tour.TourException;
import app.resources.ObjectList;
import app.resources.ResourceProvider;
import platform.core.ui.map.MapProjection;
import platform.core.ui.map.cluster.Clusterer;
import platform.core.ui.map.items.ItemSelection;
import platform.core.ui.map.items.MapItem;
import platform.viewer.map.svg.BaseRouteRenderer;

import java.util.Map;

/**
 * rendu svg des poi associés à l'itinéraire.
 */
public class SvgItineraryRenderer extends BaseRouteRenderer {
	/**
	 * Loaded once in the constructor from "itineraire.small.poi". selectIcon returns it for every
	 * POI except the selected one.
	 */
	public Repository.Icon poiIcon = null;

	/**
	 * @param repo répertoire des icones
	 */
	public SvgItineraryRenderer(Clusterer clusterer,
			Repository repo,Session session, ResourceProvider resources) {
		super(clusterer,repo,session,resources);
		poiIcon = repo.getIcon("itineraire.small.poi");
	}

	@Override
	public void renderDetails(int poiCatId, ResultSet detailIterable,
			StringBuffer gc, MapProjection mapComputer, ObjectList info) {
		// An empty result set returns before any <defs> is written.
		final int size = detailIterable.size();
		if (size == 0) {
			return;
		}
		// poiSelected is null here, so selectIcon yields poiIcon for the whole batch.
		Repository.Icon icon = selectIcon(poiCatId,mapComputer,null,info);
		// One image is defined per call, keyed by poiCatId, with '/' in the path turned into '\\'.
		if (mapComputer.needsDefinitions()) {
			gc.append("<defs><image id='");
			gc.append(poiCatId);
			gc.append("' width='");
			gc.append(icon.getWidth());
			gc.append("' height='");
			gc.append(icon.getHeight());
			gc.append("' xlink:href='");
			gc.append(icon.getPath(false).replace('/', '\\'));
			gc.append("'/></defs>");
		}
		// A null info, or no Map in it, leaves numbering at MapItem.DEFAULT_NUMBERING.
		@SuppressWarnings("unchecked")
		Map<Object,String> ti = (Map<Object,String>) (info ==null?null:info
						.findInstance(Map.class));
		String number = ti == null ? null : ti
						.get(MapItem.NUMBERING_KEY);		
		number = number == null ? MapItem.DEFAULT_NUMBERING
						: number;
		// Worked out once per batch, so every detail in the loop is either wrapped or written raw.
		boolean gravitySpreadFlag = spreadClusterer !=null && clustersCategory(poiCatId,number);
		for (int i = 0; i < size; i++) {
			PoiDetails details = detailIterable.get(i);
			if (details.hasLocation() == false) {
				continue;
			}
			final Bounds p = details.getBounds();
			if (!mapComputer.isVisible(p)) {
				continue;
			}
			//
			// l'item est associé à une étape
			//
			boolean midStop = !(p != null && p.getDimension() == 2
							&& p.getMinX() == p.getMaxX() && p.getMinY() == p.getMaxY());
			// midStop is false only for 2-D bounds whose min and max coincide, that is, a single
			// point. Such points and every non-embedded detail get a <use>. Only embedded details
			// with an extent take the else branch.
			if (!midStop || !details.isEmbedded()) {
				StringBuffer result;
				final double[] point = mapComputer
						.project(details.getBounds().getMinX(), details
										.getBounds().getMinY());
				result = new StringBuffer(64);
				result.append("<use x='");
				// Uncentered projections shift by half the icon: a point at x 100 with a 24-wide
				// icon gives x='88', while a centered one keeps 100.
				result.append(Math.round((mapComputer.isCentered()?point[0]:(point[0] - icon.getWidth()*0.5))));
				result.append("' y='");
				result.append(Math.round((mapComputer.isCentered()?point[1]:(point[1] - icon.getHeight()*0.5))));
				result.append("' xlink:href=");
				result.append("'");
				result.append("#");
				// A visited POI in category 400, 410, 420, 430 or 440 points to the next id, so
				// 410 becomes '#411'.
				result.append(PoiIdUtils.buildPoiId(details.getId(),
								details.getCategoryId(), info));
				result.append("'");
				result.append("/>");
				gc.append(gravitySpreadFlag ? spreadClusterer.wrap(details.getId(), 0, result.toString())
										: result.toString());
				//
				// il s'agit d'un poi on s'occupe de dessiner la donnée
				// poi dans l'embed associé à l'itinéraire.
				//
			} else if (details.isEmbedded()) {
				// Without poiStore or rendererFactory embedded details are skipped; a
				// TourException prints its trace and the loop goes on with the next detail.
				if(poiStore == null || rendererFactory ==null){
					continue;
				}
				try {
					PoiItem poi = poiStore.getPoi(details.getId());
					rendererFactory.resolveProvider(poi).render(poi,poiCatId,gc,mapComputer,info);
				} catch (TourException ex) {
					ex.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * dessin d'un poi de l'itinéraire
	 * @param poi - le poi en question
	 * @param gc - le gc
	 */
	@Override
	public void renderDetail(PoiDetails poi,
			StringBuffer gc, MapProjection mapComputer,ObjectList info) {
		// Details without a location, or whose minimum corner lies outside the projection, produce
		// no output.
		if (!poi.hasLocation()) {
			return;
		}
		final double x = poi.getBounds()
						.getMinX();
		final double y = poi.getBounds()
						.getMinY();
		if (!mapComputer.contains(x, y)) {
			return;
		}
		final double[] point = mapComputer.project(x, y);
		int poiCatId = poi.getCategoryId();
		// The POI is passed here, so the selected one may get the base class icon.
		Repository.Icon currentIcon = selectIcon(poiCatId,mapComputer,poi,info);
		@SuppressWarnings("unchecked")
		Map<Object,String> ti = (Map<Object,String>) ((info==null)?
								null:
								 info.findInstance(Map.class));
		String number = ti == null ? null : ti
						.get(MapItem.NUMBERING_KEY);
		number = (number == null) ? MapItem.DEFAULT_NUMBERING
						: number;
		boolean gravitySpreadFlag = (spreadClusterer != null && clustersCategory(poiCatId,number));
		String tooltipId = null;
		// The circle goes into gc before the icon buffer, so the icon paints over it. This id test
		// is case-sensitive, while selectIcon ignores case.
		if (ti != null) {
			String selectedPoi = ti.get(ItemSelection.SELECTED_ID);
			if(selectedPoi != null && selectedPoi.equals(poi.getId()) ){
				this.appendSelectionCircle(currentIcon,point,gc);
			}
			tooltipId = ti.get(ItemSelection.TOOLTIP_ID);
		}
		//
		// soit on utilise une def, soit un dessin inline.
		//
		StringBuffer buffer = new StringBuffer();
		// In definition mode the image id is the POI id and the href reuses it; otherwise the href
		// comes from PoiIdUtils.buildPoiId.
		if (mapComputer.needsDefinitions()) {
			buffer.append("<defs><image id='");
			buffer.append(poi.getId());
			buffer.append("' width='");
			buffer.append(currentIcon.getWidth());
			buffer.append("' height='");
			buffer.append(currentIcon.getHeight());
			buffer
					.append("' xlink:href='file://");
			buffer.append(currentIcon.getPath(false).replace('/', '\\'));
			buffer.append("' cam:nz='1'/></defs>");
		}
		buffer.append("<use x='");
		buffer.append(Math.round((mapComputer.isCentered()?point[0]:(point[0] - currentIcon.getWidth()*0.5))));
		buffer.append("' y='");
		buffer.append(Math.round((mapComputer.isCentered()?point[1]:(point[1] - currentIcon.getHeight()*0.5))));
		buffer.append("' xlink:href=");
		buffer.append("'");
		buffer.append("#");
		buffer.append(mapComputer.needsDefinitions() ? poi.getId() : PoiIdUtils.buildPoiId(poi.getId(),
						poi.getCategoryId(), info));
		// Added only for a clustered POI whose id equals TOOLTIP_ID ignoring case, giving
		// href='#id' cam:poptt='1'.
		if (tooltipId != null && gravitySpreadFlag && 
						tooltipId.compareToIgnoreCase(poi.getId()) == 0) {
			buffer.append("' cam:poptt='1");
		}
		buffer.append("'/>");
		gc.append(gravitySpreadFlag?spreadClusterer.wrap(poi.getId(),0,buffer.toString())
				: buffer.toString());		
	}
	
	/**
	 * affiche en direct le cercle de surlignage
	 */
	@Override
	public void appendSelectionCircle(Repository.Icon poiSelectedDraw, double[] point, StringBuffer buffer){
		// The counter is shared with SvgPoiRenderer, so circle ids stay distinct across both
		// renderers.
		String id = Long.toString(SvgPoiRenderer.circleIds.incrementAndGet()); 
		buffer.append("<defs><");
		buffer.append("circle id='");
		buffer.append(id);
		buffer.append("' r='");
		// The radius is the larger icon side, so a 16 by 24 icon gives r='24'. The circle sits on
		// the projected point without the half-icon shift.
		buffer.append(Math.max(poiSelectedDraw.getHeight(), poiSelectedDraw.getWidth()));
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
	 * @param poiSelected poi à rendre
	 * @param mapComputer plonge
	 * @param info info contextuelle (layer, sélection ...)
	 *            
	 * @return l'icone configurant le dessin
	 */
	@Override
	public Repository.Icon selectIcon(int poiCatId,
			MapProjection mapComputer, PoiDetails poiSelected, ObjectList info){
		if (poiSelected == null) {
			return poiIcon;
		}
		@SuppressWarnings("unchecked")
		Map<Object,String> ti =  (info == null)?null:(Map<Object,String>)info.findInstance(Map.class);
		String selectedPoi =  (ti == null) ?null:ti.get(ItemSelection.SELECTED_ID);
		// A missing info, map or selection keeps poiIcon.
		return (selectedPoi == null || !poiSelected.getId().equalsIgnoreCase(selectedPoi)) ? 
				poiIcon 
						:	super.selectIcon(poiCatId,mapComputer,poiSelected,info);
	}
}
