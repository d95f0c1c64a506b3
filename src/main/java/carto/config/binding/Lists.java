package carto.config.binding;

import java.util.Vector;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.UnmarshallingContext;

public abstract class Lists {
   public static Vector createList(UnmarshallingContext context) {
      return new Vector<>();
   }

   // reads elements with the unmarshaller at index 1 as long as it matches
   public static void readLayerList(Vector list, UnmarshallingContext context) throws JiBXException {
      context.pushObject(list);

      while (context.getUnmarshaller(1).isPresent(context)) {
         Object item = context.getUnmarshaller(1).unmarshal(null, context);
         list.add(item);
      }

      context.popObject();
   }

   // reads child elements until the enclosing element ends
   public static void readValueList(Vector list, UnmarshallingContext context) throws JiBXException {
      context.pushObject(list);

      while (!context.isEnd()) {
         list.add(context.unmarshalElement());
      }

      context.popObject();
   }
}
