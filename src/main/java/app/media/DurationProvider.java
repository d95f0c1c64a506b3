/*
 * Gives a duration for a media source named by a string.
 */
package app.media;

public interface DurationProvider {

	int getDuration(String source);
}
