/*
 * Reads one scale element into a ScaleSettings, reusing the target it is given or creating a new
 * one. Its format attributes are read on the start tag, the nested scale elements inside it, and
 * the end tag is consumed so that Lists.readValueList can check for the layer's end.
 */
package carto.config.binding;

import org.jibx.runtime.IAliasable;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.UnmarshallingContext;

public class ScaleBinding implements IUnmarshaller, IAliasable {
   @Override
   public final Object unmarshal(Object target, IUnmarshallingContext unmarshaller) throws JiBXException {
      ScaleSettings settings = target == null ? ScaleSettings.create((UnmarshallingContext) unmarshaller) : (ScaleSettings) target;
      UnmarshallingContext context = (UnmarshallingContext) unmarshaller;
      context.parseToStartTag(null, "scale");
      settings.readFormat(context);
      context.parsePastStartTag(null, "scale");
      settings.readScale(context);
      context.parsePastCurrentEndTag(null, "scale");
      return settings;
   }

   @Override
   public final boolean isPresent(IUnmarshallingContext unmarshaller) throws JiBXException {
      return unmarshaller.isAt(null, "scale");
   }
}
