/*
 * Holds one layer element. readName takes its name attribute on the start tag, and readContent
 * reads the rootRepository text element and then every remaining child up to the layer end tag
 * into formats.
 */
package carto.config.binding;

import java.util.Vector;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.UnmarshallingContext;

public class Layer {
   public String name;
   //directory of the cache
   public String rootRepository;
   /**
    * Filled by Lists.readValueList; CartoConfReader casts each entry to ScaleSettings.
    */
   public Vector formats;

   public Layer() {
   }

   public static Layer create(UnmarshallingContext context) {
      return new Layer();
   }

   public final void readName(UnmarshallingContext context) throws JiBXException {
      context.pushObject(this);
      this.name = context.attributeText(null, "name");
      context.popObject();
   }

   public final void readContent(UnmarshallingContext context) throws JiBXException {
      context.pushObject(this);
      // rootRepository must be the first child, because the parse fails if another element comes
      // first.
      this.rootRepository = context.parseElementText(null, "rootRepository");
      Vector list = Lists.createList(context);
      Lists.readValueList(list, context);
      this.formats = list;
      context.popObject();
   }
}
