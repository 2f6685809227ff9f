package geometry;

/**
 * A rectangle given by its top-left corner and its size, in pixels.
 */
public class ScreenRect
{
	public int x;
	public int y;
	public int width;
	public int height;

	public ScreenRect()
	{
	}

	public ScreenRect(int x, int y, int width, int height)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/**
	 * True when the rectangle has no area.
	 */
	public boolean isEmpty()
	{
		return width <= 0 || height <= 0;
	}

	/**
	 * The corner coordinates, "left,top - right,bottom".
	 */
	public String getCoordinates()
	{
		return x + "," + y + " - " + (x + width) + "," + (y + height);
	}

	@Override
	public String toString()
	{
		return "(" + x + ", " + y + ") " + width + "x" + height;
	}
}
