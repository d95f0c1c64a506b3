package app.core.settings;

/**
 * The settings of the app that its pages are given (AppConstants.label), when it has some.
 */
public class AppSettings {
}
