package carto.config.binding;

import java.util.Vector;

public class Layer {
   public String name;
   //directory of the cache
   public String rootRepository;
   /**
    * Holds one ScaleSettings per scale level, in file order; each one becomes a CacheLevel.
    */
   public Vector formats;

   public Layer() {
   }

   public static Layer create(e.a.a.h.b_2 context) {
      return new Layer();
   }

   public final void readName(e.a.a.h.b_2 context) throws e.a.a.f_2 {
      context.N(this);
      this.name = context.n(null, "name");
      context.M();
   }

   public final void readContent(e.a.a.h.b_2 context) throws e.a.a.f_2 {
      context.N(this);
      // rootRepository is read before the scale list. parseConfig resolves it against baseDir when
      // it is relative.
      this.rootRepository = context.F(null, "rootRepository");
      Vector list = Lists.createList(context);
      Lists.readValueList(list, context);
      this.formats = list;
      context.M();
   }
}
