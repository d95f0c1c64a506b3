/*
 * Reads the cartoConf root element into a CartoConf, reusing the target it is given or creating a
 * new one. It reads the srs attribute on the start tag, steps inside to read the layer children,
 * and consumes the end tag so the parser ends up just after the element.
 */
package carto.config.binding;

import org.jibx.runtime.IAliasable;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.UnmarshallingContext;

public class CartoConfBinding implements IUnmarshaller, IAliasable {
   @Override
   public final Object unmarshal(Object target, IUnmarshallingContext unmarshaller) throws JiBXException {
      CartoConf conf = target == null ? CartoConf.create((UnmarshallingContext) unmarshaller) : (CartoConf) target;
      UnmarshallingContext context = (UnmarshallingContext) unmarshaller;
      context.parseToStartTag(null, "cartoConf");
      conf.readSrs(context);
      context.parsePastStartTag(null, "cartoConf");
      conf.readLayers(context);
      context.parsePastCurrentEndTag(null, "cartoConf");
      return conf;
   }

   /**
    * Only compares the current element name, so callers can test for the element before committing
    * to unmarshal it.
    */
   @Override
   public final boolean isPresent(IUnmarshallingContext unmarshaller) throws JiBXException {
      return unmarshaller.isAt(null, "cartoConf");
   }
}
