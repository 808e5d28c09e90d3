package charisma;

import charisma.web.html.merger.bean.HTMLBorder;
import charisma.web.html.merger.tags.BorderTag;

/**
 * Works out the colour, style and width of each side of a BorderTag's border.
 */
public class BorderTagStyle extends AbstractBorderResolver
{
	private boolean topFromBorder = false;

	private boolean bottomFromBorder = false;

	private boolean leftFromBorder = false;

	private boolean rightFromBorder = false;

	private HTMLBorder border = null;

	/**
	 * A width of 0 or less turns off the default border for sides not taken from the HTML border.
	 */
	private int width = 0;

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
	protected void _$8()
	{
		if (!_$4())
		{
			// Taking a side from the HTML border overwrites all three of its values, even ones
			// already set.
			if (topFromBorder && border != null)
			{
				_$23 = border.getTopColor();
				_$27 = border.getTopStyle();
				_$31 = border.getTopWidth();
			}
			else if (width > 0)
			{
				if (_$23 == null)
				{
					_$23 = color;
				}
				if (_$31 == null)
				{
					_$31 = new StringBuffer(String.valueOf(width)).append("px").toString();
				}
				if (_$27 == null)
				{
					_$27 = "solid";
				}
			}
		}

		if (!_$6())
		{
			if (bottomFromBorder && border != null)
			{
				_$25 = border.getBottomColor();
				_$29 = border.getBottomStyle();
				_$33 = border.getBottomWidth();
			}
			else if (width > 0)
			{
				if (_$25 == null)
				{
					_$25 = color;
				}
				if (_$33 == null)
				{
					_$33 = new StringBuffer(String.valueOf(width)).append("px").toString();
				}
				if (_$29 == null)
				{
					_$29 = "solid";
				}
			}
		}

		if (!_$7())
		{
			if (leftFromBorder && border != null)
			{
				_$22 = border.getLeftColor();
				_$26 = border.getLeftStyle();
				_$30 = border.getLeftWidth();
			}
			else if (width > 0)
			{
				if (_$22 == null)
				{
					_$22 = color;
				}
				if (_$30 == null)
				{
					_$30 = new StringBuffer(String.valueOf(width)).append("px").toString();
				}
				if (_$26 == null)
				{
					_$26 = "solid";
				}
			}
		}

		if (!_$5())
		{
			if (rightFromBorder && border != null)
			{
				_$24 = border.getRightColor();
				_$28 = border.getRightStyle();
				_$32 = border.getRightWidth();
			}
			else if (width > 0)
			{
				if (_$24 == null)
				{
					_$24 = color;
				}
				if (_$32 == null)
				{
					_$32 = new StringBuffer(String.valueOf(width)).append("px").toString();
				}
				if (_$28 == null)
				{
					_$28 = "solid";
				}
			}
		}
	}
}
