/*
 * Reads one layer element into a Layer, reusing the target it is given or creating a new one.
 * Lists.readLayerList calls it while isPresent is true. It reads the name attribute on the start
 * tag, then the contents, and consumes the end tag so that the next sibling can be tested.
 */
package carto.config.binding;

import org.jibx.runtime.IAliasable;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.UnmarshallingContext;

public class LayerBinding implements IUnmarshaller, IAliasable {
   @Override
   public final Object unmarshal(Object target, IUnmarshallingContext unmarshaller) throws JiBXException {
      Layer layer = target == null ? Layer.create((UnmarshallingContext) unmarshaller) : (Layer) target;
      UnmarshallingContext context = (UnmarshallingContext) unmarshaller;
      context.parseToStartTag(null, "layer");
      layer.readName(context);
      context.parsePastStartTag(null, "layer");
      layer.readContent(context);
      context.parsePastCurrentEndTag(null, "layer");
      return layer;
   }

   @Override
   public final boolean isPresent(IUnmarshallingContext unmarshaller) throws JiBXException {
      return unmarshaller.isAt(null, "layer");
   }
}
