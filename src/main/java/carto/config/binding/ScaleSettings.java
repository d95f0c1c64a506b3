package carto.config.binding;

public class ScaleSettings {
   public String mimeType;
   public String extension;
   public String namingScheme;
   public boolean mustRead;
   public String relativeRepository;
   /**
    * Both pixel counts stay 0 unless a range element is present, and parseConfig treats 0 as
    * "derive from the tile resolution".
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

   public static ScaleSettings create(e.a.a.h.b_2 context) {
      return new ScaleSettings();
   }

   public final void readFormat(e.a.a.h.b_2 context) throws e.a.a.f_2 {
      context.N(this);
      this.mimeType = context.n(null, "mimeType");
      this.extension = context.n(null, "extension");
      this.namingScheme = context.n(null, "namingScheme");
      this.mustRead = context.h(null, "mustRead");
      context.M();
   }

   public final void readScale(e.a.a.h.b_2 context) throws e.a.a.f_2 {
      context.N(this);
      this.relativeRepository = context.F(null, "relativeRepository");
      // The range block is optional. When it is absent, the min and max fields keep their default
      // of 0.
      boolean hasRange = context.d(null, "range");
      if (hasRange) {
         context.K(null, "range");
         context.L(null, "minScaleValue");
         this.minScalePixels = context.l(null, "nbPixels");
         this.minScaleUnits = context.j(null, "nbSrsUnit");
         context.K(null, "minScaleValue");
         context.J(null, "minScaleValue");
         context.L(null, "maxScaleValue");
         this.maxScalePixels = context.l(null, "nbPixels");
         this.maxScaleUnits = context.j(null, "nbSrsUnit");
         context.K(null, "maxScaleValue");
         context.J(null, "maxScaleValue");
         context.J(null, "range");
      }

      // srsExtent and then pixelExtent are read after the optional range, always in this order.
      context.L(null, "srsExtent");
      this.srsXMin = context.j(null, "xMin");
      this.srsYMin = context.j(null, "yMin");
      this.srsTileWidth = context.j(null, "srsTileWidth");
      this.srsTileHeight = context.j(null, "srsTileHeight");
      this.nbTilesX = context.l(null, "nbTilesX");
      this.nbTilesY = context.l(null, "nbTilesY");
      context.K(null, "srsExtent");
      context.J(null, "srsExtent");
      context.L(null, "pixelExtent");
      this.pixelTileWidth = context.l(null, "pixelTileWidth");
      this.pixelTileHeight = context.l(null, "pixelTileHeight");
      this.width = context.m(null, "width", 0);
      this.height = context.m(null, "height", 0);
      context.K(null, "pixelExtent");
      context.J(null, "pixelExtent");
      context.M();
   }
}
