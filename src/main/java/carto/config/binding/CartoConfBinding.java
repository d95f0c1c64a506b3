package carto.config.binding;

public class CartoConfBinding implements e.a.a.d_2, e.a.a.b_2 {
   @Override
   public final Object a(Object target, e.a.a.e_2 unmarshaller) throws e.a.a.f_2 {
      // Fills target when one is given, otherwise a new CartoConf. srs is read between the first
      // two "cartoConf" calls and the layers after them.
      CartoConf conf = target == null ? CartoConf.create((e.a.a.h.b_2) unmarshaller) : (CartoConf) target;
      e.a.a.h.b_2 context = (e.a.a.h.b_2) unmarshaller;
      context.L(null, "cartoConf");
      conf.readSrs(context);
      context.K(null, "cartoConf");
      conf.readLayers(context);
      context.J(null, "cartoConf");
      return conf;
   }

   @Override
   public final boolean b(e.a.a.e_2 unmarshaller) throws e.a.a.f_2 {
      return unmarshaller.d(null, "cartoConf");
   }
}
