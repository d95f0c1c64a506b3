/*
 * Turns a tile-cache XML file into a CacheConfig. The constructor builds a JiBX binding factory
 * and its contexts. readFile opens the file and passes the reader to parseConfig, which unmarshals
 * the document into CartoConf, Layer and ScaleSettings through the binding classes. It then
 * converts each layer into a CacheLayer and each of that layer's scale entries into a CacheLevel.
 * Relative cache directories are resolved against baseDir, and scale ranges the file leaves out
 * are derived from the tile resolution.
 */
package carto.config.binding;

import app.resources.engine.io.xml.ConfigParser;
import app.resources.engine.render.raster.cache.tile.store.config.CacheConfig;
import app.resources.engine.render.raster.cache.tile.store.config.CacheLayer;
import app.resources.engine.render.raster.cache.tile.store.config.CacheLevel;
import app.resources.engine.render.raster.cache.tile.store.config.XmlReader;
import app.resources.engine.render.raster.geom.Point2D;
import core.util.IoUtils;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.Reader;
import java.util.Arrays;
import java.util.Vector;
import org.jibx.runtime.IBindingFactory;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class CartoConfReader extends XmlReader {

   public IBindingFactory factory = null;
   /**
    * Set by init and used by every parseConfig call; it stays null if creating the context throws.
    */
   public IUnmarshallingContext unmarshaller = null;
   public IMarshallingContext mapping = null;

   public CartoConfReader() {
      super(null, true);
      // Passing true means a binding failure is reported through XmlReader.reportMissingBinding.
      this.init(true);
   }

   @Override
   public CacheConfig readFile(String baseDir, String fileName) throws ConfigParser.ParseException, FileNotFoundException {
      FileReader reader = null;
      try {
         // fileName is opened as given, not against baseDir; a missing file raises
         // FileNotFoundException before any parsing, and that exception reaches the caller
         // unwrapped.
         reader = new FileReader(new File(fileName));
         return this.parseConfig(baseDir, reader);
      } finally {
         // Runs after both success and failure; reader is still null if the FileReader constructor
         // threw.
         IoUtils.close(reader);
      }
   }

   public final void init(boolean validating) {
      try {
         this.factory = new CartoConfReader.MappingFactory();
         this.unmarshaller = this.factory.createUnmarshallingContext();
         this.mapping = this.factory.createMarshallingContext();
      } catch (JiBXException error) {
         error.printStackTrace();
         // Both branches only report the failure; the fields keep whatever was assigned before the
         // exception.
         if (validating) {
            XmlReader.reportMissingBinding();
         } else {
            XmlReader.reportBindingFailure(this.getName());
         }
      }
   }

   public CacheConfig parseConfig(String baseDir, Reader reader) throws ConfigParser.ParseException {
      try {
         // The root unmarshaller is chosen by element name from the factory's elementNames, so the
         // cast holds only when the document root is cartoConf.
         CartoConf carto = (CartoConf) unmarshaller.unmarshalDocument(reader);
         String srs = carto.srs;
         // After a successful unmarshal, layers is set in every case, because readLayers always
         // assigns a list; a file with no layer elements yields a CacheConfig with an empty layer
         // array.
         int nbLayers = carto.layers.size();
         int i, nbLevels;
         String rootRepositoryName;
         File rootRepository;
         String rootRepositoryPath;
         String name;
         Layer vectorLayer;
         Vector scales;
         String relativeRepository;
         String fullRepositoryPath;

         double xMin, yMin, binWidth, binHeight;
         int nbBinsX, nbBinsY, nbPixelsX, nbPixelsY, width, height;
         Point2D minScale;
         Point2D maxScale;
         ScaleSettings scaleSetting;

         CacheLayer layers[] = new CacheLayer[nbLayers];

         //create the Cache layers
         for (i = 0; i < nbLayers; i++) {
            vectorLayer = (Layer) carto.layers.get(i);
            rootRepositoryName = vectorLayer.rootRepository;

            rootRepository = new File(rootRepositoryName);
            // The directory name is joined to baseDir by plain concatenation, so baseDir needs a
            // trailing separator: "data/" plus "tiles" gives "data/tiles".
            if (!rootRepository.isAbsolute()) {
               rootRepositoryPath = baseDir + rootRepositoryName;
            } else {
               rootRepositoryPath = rootRepositoryName;
            }

            name = vectorLayer.name;
            scales = vectorLayer.formats;
            nbLevels = scales.size();
            CacheLevel levels[] = new CacheLevel[nbLevels];

            for (int j = 0; j < nbLevels; j++) {
               scaleSetting = (ScaleSettings) scales.get(j);

               xMin = scaleSetting.srsXMin;
               yMin = scaleSetting.srsYMin;
               // Gives the ground size of one pixel: srsTileWidth 1000 over pixelTileWidth 256 is
               // 3.90625 units per pixel. The cast forces double division, so a zero pixel size
               // yields Infinity or NaN instead of an exception.
               binWidth = scaleSetting.srsTileWidth / (double) scaleSetting.pixelTileWidth;
               binHeight = scaleSetting.srsTileHeight / (double) scaleSetting.pixelTileHeight;

               //no explicit range given: derive it from the tile resolution
               if (scaleSetting.minScalePixels == 0) {
                  // A missing range element leaves minScalePixels at 0, and the window is then set
                  // to ±0.1% around the tile resolution: 3.90625 gives 3.90234375 as the minimum
                  // and 3.91015625 as the maximum.
                  minScale = new Point2D(binWidth * 0.999d, binHeight * 0.999d);
               } else {
                  // An explicit range is units per pixel, and the same value is used on both axes:
                  // nbSrsUnit 500 over nbPixels 100 gives 5.0 for x and y.
                  minScale = new Point2D(scaleSetting.minScaleUnits / scaleSetting.minScalePixels, scaleSetting.minScaleUnits
                        / scaleSetting.minScalePixels);
               }

               //no explicit range given: derive it from the tile resolution
               if (scaleSetting.maxScalePixels == 0) {
                  maxScale = new Point2D(binWidth * 1.001d, binHeight * 1.001d);
               } else {
                  maxScale = new Point2D(scaleSetting.maxScaleUnits / scaleSetting.maxScalePixels, scaleSetting.maxScaleUnits
                        / scaleSetting.maxScalePixels);
               }

               nbBinsX = scaleSetting.nbTilesX;
               nbBinsY = scaleSetting.nbTilesY;
               nbPixelsX = scaleSetting.pixelTileWidth;
               nbPixelsY = scaleSetting.pixelTileHeight;
               width = scaleSetting.width;
               height = scaleSetting.height;
               relativeRepository = scaleSetting.relativeRepository;

               // Every level of a layer shares the resolved root path; the per-level subdirectory
               // is passed separately as relativeRepository.
               fullRepositoryPath = rootRepositoryPath;
               levels[j] = new CacheLevel(name, srs, fullRepositoryPath, rootRepositoryName, relativeRepository, scaleSetting.mimeType,
                     scaleSetting.extension, scaleSetting.namingScheme, scaleSetting.mustRead, xMin, yMin, scaleSetting.srsTileWidth,
                     scaleSetting.srsTileHeight, minScale, maxScale, nbBinsX, nbBinsY, nbPixelsX, nbPixelsY, width, height);
            }
            // Takes the raw rootRepository text, not the path resolved against baseDir.
            layers[i] = new CacheLayer(levels, name, vectorLayer.rootRepository);
         }

         CacheConfig config = new CacheConfig(srs, layers);
         return config;
      } catch (JiBXException error) {
         // JiBX failures are wrapped so that callers only handle ConfigParser.ParseException.
         throw new ConfigParser.ParseException(error);
      }
   }

   /**
    * The arrays are parallel: index 0 is cartoConf, 1 is layer and 2 is scale. Lists.readLayerList
    * relies on index 1 being LayerBinding, and unmarshalElement maps scale elements to
    * ScaleBinding by name.
    */
   public static class MappingFactory implements IBindingFactory {

      public String[] mappedClasses;
      public String[] bindingClasses;
      public String[] namespaces;
      public String[] idClasses;
      public String[] elementNames;
      public String[] elementNamespaces;

      public MappingFactory() {
         this.mappedClasses = new String[] { CartoConf.class.getName(), Layer.class.getName(), ScaleSettings.class.getName() };
         this.bindingClasses = new String[] { CartoConfBinding.class.getName(), LayerBinding.class.getName(), ScaleBinding.class.getName() };
         // Paired by position with the prefixes from getPrefixes: the default namespace has prefix
         // "" and the XML namespace has prefix "xml".
         this.namespaces = new String[] { "", "http://www.w3.org/XML/1998/namespace" };
         this.idClasses = null;
         this.elementNames = new String[] { "cartoConf", "layer", "scale" };
         // Null entries mean each of the three elements is matched without a namespace.
         this.elementNamespaces = new String[] { null, null, null };
      }

      /**
       * The documents are only read, so no class has a marshaller.
       */
      @Override
      public IMarshallingContext createMarshallingContext() {
         // The array of nulls has the same length as mappedClasses, so class indexes still line
         // up.
         return new MarshallingContext(this.mappedClasses, new String[this.mappedClasses.length], this.namespaces, this);
      }

      @Override
      public IUnmarshallingContext createUnmarshallingContext() {
         // 3 is the number of mapped classes and must match the length of every parallel array.
         return new UnmarshallingContext(3, this.bindingClasses, this.elementNamespaces, this.elementNames, this.idClasses, this);
      }

      @Override
      public int getCompilerVersion() {
         return IBindingFactory.CURRENT_VERSION_NUMBER;
      }

      @Override
      public String getCompilerDistribution() {
         return IBindingFactory.CURRENT_VERSION_NAME;
      }

      @Override
      public String[] getNamespaces() {
         return this.namespaces;
      }

      @Override
      public String[] getPrefixes() {
         return new String[] { "", "xml" };
      }

      @Override
      public String[] getMappedClasses() {
         return this.mappedClasses;
      }

      @Override
      public String[] getElementNamespaces() {
         return this.elementNamespaces;
      }

      @Override
      public String[] getElementNames() {
         return this.elementNames;
      }

      @Override
      public int getTypeIndex(String type) {
         // Linear search by fully qualified class name; an unmapped name returns -1.
         return Arrays.asList(this.mappedClasses).indexOf(type);
      }
   }
}
