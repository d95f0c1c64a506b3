/*
 * Pen drawing calls for color, line width, path tracing, closing, filling and flushing.
 */
package c.a.drawing;

public interface PenDrawer {
	void setColor(float r, float g, float b);

	void flush();

	void moveTo(float x, float y);

	void drawLine(float ax, float ay, float bx, float by);

	void closePath();

	void fill();
	
	void setLineWidth(int width);
}
