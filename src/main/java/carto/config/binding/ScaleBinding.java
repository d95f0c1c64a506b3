package carto.config.binding;

public class ScaleBinding implements e.a.a.d_2, e.a.a.b_2 {
   @Override
   public final Object a(Object target, e.a.a.e_2 unmarshaller) throws e.a.a.f_2 {
      // Fills target when one is given, otherwise new settings. The format is read before the
      // second "scale" call and the scale data after it.
      ScaleSettings settings = target == null ? ScaleSettings.create((e.a.a.h.b_2) unmarshaller) : (ScaleSettings) target;
      e.a.a.h.b_2 context = (e.a.a.h.b_2) unmarshaller;
      context.L(null, "scale");
      settings.readFormat(context);
      context.K(null, "scale");
      settings.readScale(context);
      context.J(null, "scale");
      return settings;
   }

   @Override
   public final boolean b(e.a.a.e_2 unmarshaller) throws e.a.a.f_2 {
      return unmarshaller.d(null, "scale");
   }
}
