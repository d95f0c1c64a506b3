package app.svg;

import app.eldenor.PageManager;
import app.core.Session;
import platform.core.assets.Repository;
import app.resources.ResourceProvider;
import platform.core.ui.map.cluster.Clusterer;
import platform.viewer.text.label.svg.base.LabelRenderer;

/**
 * rendu svg des libellés associés aux poi.
 */
public class SvgLabelRenderer extends LabelRenderer
{
	
	public PageManager labelProvider = null;

	public SvgLabelRenderer(Clusterer clusterer,
			Repository iconsRepository,Session session, ResourceProvider resources,PageManager pageManager) {
		super(clusterer,iconsRepository,session,resources);
		labelProvider = pageManager;
	}

	 /**
	  * ajoute le libellé du poi au rendu de base
	  * @param baseItem
	  * @param poiCatId
	  * @param x - 
	  * @param y - 
	  * @return le rendu complété
	  */
	 @Override
	 public String buildLabel(String baseItem, String poiCatId, long x, long y){
		 //
		 // les labels sont associés à un <g 
		 //
		 StringBuffer buffer = new StringBuffer();
		 buffer.append(baseItem);
		 // labelProvider must not be null; a null label leaves only the base item followed by the
		 // closing tag.
		 String name = labelProvider.getLabel(poiCatId);
		 if(name != null){
			 buffer.append("<defs><text id='");
			 buffer.append(poiCatId);
			 buffer
						.append("' font-size='10' cam:nz='2' transform='translate(-");
			 // Shifts left by 5 units per character, e.g. an 8-character name gives
			 // translate(-40.0, -20).
			 buffer.append(((double)(name.length()) * 5));
			 buffer.append(", -20)' style='fill:#FFFFFF;'>");
			 buffer.append(name);
			 buffer.append("</text></defs>");
			
			 buffer.append("<use cam:smax='4.76' cam:nz='2' x='");
			 buffer.append(x);
			 buffer.append("' y='");
			 buffer.append(y);
			 buffer.append("' xlink:href=");
			 buffer.append("'");
			 buffer.append("#");
			 buffer.append(poiCatId);
			 buffer.append("'");
			 buffer.append("/>");
		 }	
		 // Appended even when no label was found, closing the group that openGroup writes.
		 buffer.append("</g>");
		 return buffer.toString();
	 }

	@Override
	public void openGroup(StringBuffer dest) {
		 dest.append("<g>");
	}
}
