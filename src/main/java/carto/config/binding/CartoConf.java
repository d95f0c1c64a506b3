/*
 * Holds the data of the root cartoConf element. readSrs takes the srs attribute while the parser
 * is still on the start tag. readLayers then gathers the layer children into a Vector through
 * Lists.
 */
package carto.config.binding;

import java.util.Vector;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.UnmarshallingContext;

public class CartoConf {
   public String srs;
   public Vector layers;

   public CartoConf() {
   }

   public static CartoConf create(UnmarshallingContext context) {
      return new CartoConf();
   }

   /**
    * Must run before the parser moves past the start tag, because attributes can only be read
    * there; a missing srs attribute raises JiBXException.
    */
   public final void readSrs(UnmarshallingContext context) throws JiBXException {
      context.pushObject(this);
      this.srs = context.attributeText(null, "srs");
      context.popObject();
   }

   public final void readLayers(UnmarshallingContext context) throws JiBXException {
      context.pushObject(this);
      Vector list = Lists.createList(context);
      Lists.readLayerList(list, context);
      this.layers = list;
      context.popObject();
   }
}
