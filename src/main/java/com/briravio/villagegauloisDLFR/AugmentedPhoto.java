/*
 * Binds the shared augmented picture activity to this app's package, unchanged.
 */
package com.briravio.villagegauloisDLFR;

import com.briravio.android.augmentedphoto.AugmentedPicture;

public class AugmentedPhoto extends AugmentedPicture {
}
