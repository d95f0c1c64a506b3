package carto.config.binding;

public class LayerBinding implements e.a.a.d_2, e.a.a.b_2 {
   @Override
   public final Object a(Object target, e.a.a.e_2 unmarshaller) throws e.a.a.f_2 {
      // Fills target when one is given, otherwise a new Layer. The name comes before the second
      // "layer" call and the content after it.
      Layer layer = target == null ? Layer.create((e.a.a.h.b_2) unmarshaller) : (Layer) target;
      e.a.a.h.b_2 context = (e.a.a.h.b_2) unmarshaller;
      context.L(null, "layer");
      layer.readName(context);
      context.K(null, "layer");
      layer.readContent(context);
      context.J(null, "layer");
      return layer;
   }

   /**
    * Lists.readLayerList calls this on index 1 to decide whether another layer follows.
    */
   @Override
   public final boolean b(e.a.a.e_2 unmarshaller) throws e.a.a.f_2 {
      return unmarshaller.d(null, "layer");
   }
}
