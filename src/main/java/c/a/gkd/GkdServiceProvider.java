package c.a.gkd;

import app.core.data.tour.TourContext;
import c.a.o.i.f.s.ViewBounds;
import app.geometry.DistanceFunction;
import app.geometry.distance.DistanceSource;
import app.geometry.distance.ThresholdDistance;
import c.a.o.u.ThumbnailSource;

/**
 * Gkd service provider
 *
 */
public class GkdServiceProvider implements DistanceFunction {

	/**
	 * Holds the tour context passed in as engine; it is only stored.
	 */
	public TourContext tourContext;
	
	public DistanceSource distanceSource;
	
	/**
	 * current config
	 */
	public ThumbnailSource config;
	
	
	/** 
	 * Creates a new instance of GkdServiceProvider.
	 *
	 * @param currentConfig the current config
	 * @param viewBounds the view bounds (not used)
	 * @param engine the tour context  
	 */
	public GkdServiceProvider(
            ThumbnailSource currentConfig,
							  ViewBounds viewBounds,
							  TourContext engine) {
		config = currentConfig;
		this.tourContext = engine;
		// Every distance and configure call is delegated to this ThresholdDistance; config and
		// tourContext are not used by them.
		this.distanceSource = new ThresholdDistance();
	}

	
	@Override
	public float distance(float x, float y) {
		// Result passes through unchanged.
		return distanceSource.distance(x, y);
	}

	@Override
	public void configure(float x, float y, float z) {
		distanceSource.configure(x, y, z);
	}

	
}
