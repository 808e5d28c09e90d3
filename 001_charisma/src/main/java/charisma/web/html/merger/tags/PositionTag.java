/*
 * Contract for tags that hold a start point and can be moved.
 */
package charisma.web.html.merger.tags;

import charisma.web.html.tags.Tag;

public interface PositionTag extends Tag
{

   public double getStartX();

   public double getStartY();

   public void setPosition(double arg0, double arg1);

}
