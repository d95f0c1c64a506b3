/*
 * Holds one scale entry of a layer. readFormat takes the attributes of the scale start tag, and
 * readScale walks the child elements in a fixed order: relativeRepository, an optional range,
 * srsExtent and pixelExtent. CartoConfReader turns these values into a CacheLevel.
 */
package carto.config.binding;

import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.UnmarshallingContext;

public class ScaleSettings {
   public String mimeType;
   public String extension;
   public String namingScheme;
   public boolean mustRead;
   public String relativeRepository;
   /**
    * Stays 0 when there is no range element; CartoConfReader treats 0 as the signal to derive the
    * range from the tile size.
    */
   public int minScalePixels;
   public double minScaleUnits;
   public int maxScalePixels;
   public double maxScaleUnits;
   public double srsXMin, srsYMin;
   public double srsTileWidth, srsTileHeight;
   public int nbTilesX, nbTilesY;
   public int pixelTileWidth, pixelTileHeight;
   public int width, height;

   public ScaleSettings() {
   }

   public static ScaleSettings create(UnmarshallingContext context) {
      return new ScaleSettings();
   }

   public final void readFormat(UnmarshallingContext context) throws JiBXException {
      context.pushObject(this);
      this.mimeType = context.attributeText(null, "mimeType");
      this.extension = context.attributeText(null, "extension");
      this.namingScheme = context.attributeText(null, "namingScheme");
      // A missing or non-boolean mustRead value raises JiBXException.
      this.mustRead = context.attributeBoolean(null, "mustRead");
      context.popObject();
   }

   public final void readScale(UnmarshallingContext context) throws JiBXException {
      context.pushObject(this);
      this.relativeRepository = context.parseElementText(null, "relativeRepository");
      // range is optional; when it is present, minScaleValue must come before maxScaleValue,
      // because each one is parsed in that order.
      boolean hasRange = context.isAt(null, "range");
      if (hasRange) {
         context.parsePastStartTag(null, "range");
         context.parseToStartTag(null, "minScaleValue");
         this.minScalePixels = context.attributeInt(null, "nbPixels");
         this.minScaleUnits = context.attributeDouble(null, "nbSrsUnit");
         context.parsePastStartTag(null, "minScaleValue");
         // Each value element is passed by its start tag and then its end tag, since only its
         // attributes carry data.
         context.parsePastCurrentEndTag(null, "minScaleValue");
         context.parseToStartTag(null, "maxScaleValue");
         this.maxScalePixels = context.attributeInt(null, "nbPixels");
         this.maxScaleUnits = context.attributeDouble(null, "nbSrsUnit");
         context.parsePastStartTag(null, "maxScaleValue");
         context.parsePastCurrentEndTag(null, "maxScaleValue");
         context.parsePastCurrentEndTag(null, "range");
      }

      context.parseToStartTag(null, "srsExtent");
      this.srsXMin = context.attributeDouble(null, "xMin");
      this.srsYMin = context.attributeDouble(null, "yMin");
      // Tile size in SRS units; together with pixelTileWidth it gives units per pixel, for example
      // 1000 over 256.
      this.srsTileWidth = context.attributeDouble(null, "srsTileWidth");
      this.srsTileHeight = context.attributeDouble(null, "srsTileHeight");
      this.nbTilesX = context.attributeInt(null, "nbTilesX");
      this.nbTilesY = context.attributeInt(null, "nbTilesY");
      context.parsePastStartTag(null, "srsExtent");
      context.parsePastCurrentEndTag(null, "srsExtent");
      context.parseToStartTag(null, "pixelExtent");
      this.pixelTileWidth = context.attributeInt(null, "pixelTileWidth");
      this.pixelTileHeight = context.attributeInt(null, "pixelTileHeight");
      // width and height are optional and default to 0, unlike the tile pixel sizes, which are
      // required.
      this.width = context.attributeInt(null, "width", 0);
      this.height = context.attributeInt(null, "height", 0);
      context.parsePastStartTag(null, "pixelExtent");
      context.parsePastCurrentEndTag(null, "pixelExtent");
      context.popObject();
   }
}
