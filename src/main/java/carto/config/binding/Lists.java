package carto.config.binding;

import java.util.Vector;

public abstract class Lists {
   public static Vector createList(e.a.a.h.b_2 context) {
      return new Vector<>();
   }

   // reads elements with the unmarshaller at index 1 as long as it matches
   public static void readLayerList(Vector list, e.a.a.h.b_2 context) throws e.a.a.f_2 {
      context.N(list);

      while (context.e(1).b(context)) {
         Object item = context.e(1).a(null, context);
         list.add(item);
      }

      context.M();
   }

   // reads child elements until the enclosing element ends
   public static void readValueList(Vector list, e.a.a.h.b_2 context) throws e.a.a.f_2 {
      context.N(list);

      while (!context.y()) {
         list.add(context.V());
      }

      context.M();
   }
}
