package app.core.settings;

/**
 * The settings of the app that its pages are given (AppConstants.settingsKey), when it has some.
 */
public class AppSettings {
}
