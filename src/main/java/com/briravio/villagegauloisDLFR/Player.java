/*
 * Points the generic player at this app's activity subclasses for the points of interest, map,
 * augmented reality, silhouette and picture screens. Both the content language and the interface
 * locale come from the single lang string resource.
 */
package com.briravio.villagegauloisDLFR;

import app.core.Session;

import java.util.Locale;

public class Player extends APlayerGen {
	@Override
	public Class<?> getPoiActivityClass() {
		return PanoImmersif.class;
	}

	@Override
	public Class<?> getMapActivityClass() {
		return TimeMachine.class;
	}

	@Override
	public Class<?> getArActivityClass() {
		return OrientationTable.class;
	}
	
	@Override
	public Class<?> getSilhouetteActivityClass() {
		return SilhouettePicture.class;
	}

	@Override
	public Class<?> getPictureActivityClass() {
		return AugmentedPhoto.class;
	}

  @Override
  public String getContentLanguage() {
   return getString(com.briravio.villagegauloisDLFR.R.string.lang);
  }

  @Override
  public int getLocationRationaleId() {
		return com.briravio.villagegauloisDLFR.R.string.rationale_location;
	}

	@Override
	public int getCameraRationaleId() {
		return com.briravio.villagegauloisDLFR.R.string.rationale_camera;
	}

  @Override
  public Locale getGuiLocale (Session session) {
    // The session is ignored; the locale is built from the language code alone, with no country.
    return new Locale(getString(com.briravio.villagegauloisDLFR.R.string.lang));
  }
}
