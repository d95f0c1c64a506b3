package carto.config.binding;

import java.util.Vector;

public class CartoConf {
   public String srs;
   public Vector layers;

   public CartoConf() {
   }

   public static CartoConf create(e.a.a.h.b_2 context) {
      return new CartoConf();
   }

   /**
    * srs is read before readLayers, in the same order that CartoConfBinding calls them.
    */
   public final void readSrs(e.a.a.h.b_2 context) throws e.a.a.f_2 {
      context.N(this);
      this.srs = context.n(null, "srs");
      context.M();
   }

   public final void readLayers(e.a.a.h.b_2 context) throws e.a.a.f_2 {
      context.N(this);
      Vector list = Lists.createList(context);
      Lists.readLayerList(list, context);
      // layers is assigned only after the whole list has been read.
      this.layers = list;
      context.M();
   }
}
