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
	public TourContext listener;
	
	public DistanceSource renderer;
	
	/**
	 * current config
	 */
	public ThumbnailSource config;
	
	
	/** 
	 * Creates a new instance of GkdServiceProvider.
	 *
	 * @param currentConfig the current config
	 * @param voiewBounds the view bounds (not used)
	 * @param engine the tour context  
	 */
	public GkdServiceProvider(
            ThumbnailSource currentConfig,
							  ViewBounds voiewBounds,
							  TourContext engine) {
		config = currentConfig;
		this.listener = engine;
		// Every transform call is delegated to this ThresholdDistance; config and listener are not
		// used by them.
		this.renderer = new ThresholdDistance();
	}

	
	@Override
	public float distance(float x, float y) {
		// Result passes through unchanged.
		return renderer.distance(x, y);
	}

	@Override
	public void configure(float x, float y, float z) {
		renderer.configure(x, y, z);
	}

	
}
