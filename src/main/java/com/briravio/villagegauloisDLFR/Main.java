/*
 * Launcher entry point that takes its language code from string resources.
 */
package com.briravio.villagegauloisDLFR;

public class Main extends AMain {
  @Override
  public String getLanguageCode() {
    return getString(R.string.lang);
  }
}
