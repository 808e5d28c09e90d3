/*
 * Resolves the four sides of a border tag: each side not already styled by CSS is filled either
 * from an HTMLBorder or from one default width and color. The setters record the border, the
 * default width and color, and one flag per side. fillMissingValues then reads these and writes
 * the inherited color, style and width fields of each side, so the setters must be called before
 * it runs.
 */
package charisma;

import charisma.web.html.merger.bean.HTMLBorder;
import charisma.web.html.merger.tags.BorderTag;

public class BorderTagStyle extends AbstractBorderResolver
{
	/**
	 * When true and a border is set, the top side copies color, style and width from the border,
	 * replacing any values already held.
	 */
	private boolean topFromBorder = false;

	private boolean bottomFromBorder = false;

	private boolean leftFromBorder = false;

	private boolean rightFromBorder = false;

	private HTMLBorder border = null;

	/**
	 * Default width in pixels; zero or less turns off the default fill, leaving unflagged sides as
	 * they are.
	 */
	private int width = 0;

	/**
	 * Color for sides filled from the default width; if it stays null, those sides keep a null
	 * color.
	 */
	private String color = null;

	public BorderTagStyle(BorderTag tag)
	{
		super(tag);
	}

	public void setBorder(HTMLBorder border)
	{
		this.border = border;
	}

	public void setColor(String color)
	{
		this.color = color;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}

	public void setTopFromBorder(boolean topFromBorder)
	{
		this.topFromBorder = topFromBorder;
	}

	public void setBottomFromBorder(boolean bottomFromBorder)
	{
		this.bottomFromBorder = bottomFromBorder;
	}

	public void setLeftFromBorder(boolean leftFromBorder)
	{
		this.leftFromBorder = leftFromBorder;
	}

	public void setRightFromBorder(boolean rightFromBorder)
	{
		this.rightFromBorder = rightFromBorder;
	}

	/**
	 * Fills in each border side either from the HTML border or from the default width and color.
	 */
	protected void fillMissingValues()
	{
		if (!isTopStyleFromCss())
		{
			// The flag wins over the default width: a flagged side with a border takes all three
			// border values, even null ones.
			if (topFromBorder && border != null)
			{
				topColor = border.getTopColor();
				topStyle = border.getTopStyle();
				topWidth = border.getTopWidth();
			}
			else if (width > 0)
			{
				// Only null values are filled, so a color, width or style already set on the side
				// survives.
				if (topColor == null)
				{
					topColor = color;
				}
				if (topWidth == null)
				{
					// A width of 2 gives "2px".
					topWidth = new StringBuffer(String.valueOf(width)).append("px").toString();
				}
				if (topStyle == null)
				{
					topStyle = "solid";
				}
			}
		}

		if (!isBottomStyleFromCss())
		{
			if (bottomFromBorder && border != null)
			{
				bottomColor = border.getBottomColor();
				bottomStyle = border.getBottomStyle();
				bottomWidth = border.getBottomWidth();
			}
			else if (width > 0)
			{
				if (bottomColor == null)
				{
					bottomColor = color;
				}
				if (bottomWidth == null)
				{
					bottomWidth = new StringBuffer(String.valueOf(width)).append("px").toString();
				}
				if (bottomStyle == null)
				{
					bottomStyle = "solid";
				}
			}
		}

		if (!isLeftStyleFromCss())
		{
			if (leftFromBorder && border != null)
			{
				leftColor = border.getLeftColor();
				leftStyle = border.getLeftStyle();
				leftWidth = border.getLeftWidth();
			}
			else if (width > 0)
			{
				if (leftColor == null)
				{
					leftColor = color;
				}
				if (leftWidth == null)
				{
					leftWidth = new StringBuffer(String.valueOf(width)).append("px").toString();
				}
				if (leftStyle == null)
				{
					leftStyle = "solid";
				}
			}
		}

		if (!isRightStyleFromCss())
		{
			if (rightFromBorder && border != null)
			{
				rightColor = border.getRightColor();
				rightStyle = border.getRightStyle();
				rightWidth = border.getRightWidth();
			}
			else if (width > 0)
			{
				if (rightColor == null)
				{
					rightColor = color;
				}
				if (rightWidth == null)
				{
					rightWidth = new StringBuffer(String.valueOf(width)).append("px").toString();
				}
				if (rightStyle == null)
				{
					rightStyle = "solid";
				}
			}
		}
	}
}
