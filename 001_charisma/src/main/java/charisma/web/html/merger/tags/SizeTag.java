/*
 * Adds width, height, parent-size hints and a size adjustment pass to positioning.
 */
package charisma.web.html.merger.tags;

public interface SizeTag extends PositionTag
{

   public void adjustSize();

   public double getHeight();

   public double getWidth();

   public void setParentHeight(double height);

   public void setParentWidth(double width);

}
