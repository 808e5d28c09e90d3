/*
 * Models a table row for the merger that keeps only MgTdTag cells, works out its own height and
 * alignment, and lays its cells out horizontally. A caller gives it column widths through
 * setColWidthArr before setPosition, which places each cell at the row's start X plus the widths
 * of the columns before it. preRender parses the height and pushes the row alignment into each
 * cell before the inherited pass preprocesses the cells, so the cells already hold that alignment
 * when their own preRender runs. The row width is the sum of the cells' own widths, not of the
 * column widths.
 */
package charisma.web.html.merger.tags;

import charisma.TextNode;
import charisma.sys.common.NumberHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.common.LengthHelper;
import charisma.web.html.tags.Tag;
import charisma.web.html.tags.TrTag;
import charisma.web.html.util.HTMLUtil;

import java.util.List;

public class MgTrTag
   extends TrTag
   implements SizeTag
{
   private double startX = 0;
   private double startY = 0;
   private double[] colWidths = null;

   private double height = -1;
   private double cssHeight = -1;
   /**
    * True when cssHeight holds a fraction taken from a percentage rather than a point length.
    */
   private boolean percentCssHeight = false;

   private String defaultAlign = null;
   private String defaultVAlign = null;

   private boolean cssHeightParsed = false;

   /**
    * Passed down to each MgTdTag child by setPosType; starts at 2.
    */
   private int posType = 2;

   public MgTrTag()
   {
   }

   /**
    * Height comes from any CSS height (inline, class or tag rule), else from the height attribute,
    * where a bare number gains px. For example, height="20" becomes "20px" and then a point
    * length, while "50%" becomes 0.5 with percentCssHeight set. A negative result falls back to
    * -1, meaning no height.
    */
   private void parseCssHeight()
   {
      String value = getCssProp("height");
      if (value == null || value.length() == 0)
      {
         // CSS가 없는 경우에는 height 속성을 찾아본다.
         value = getAttribute(ATTR_HEIGHT_KEY);

         if (value != null)
         {
            value = value.trim();
            // 백분율이 아닌 숫자만 나와 있다면 단위는 px이다.
            if (!value.endsWith("%"))
               value += "px";
         }
      }

      if (value != null && value.length() > 0)
      {
         value = value.trim();
         // 백분율이면 비율(0~1)로 저장한다.
         if (!value.endsWith("%"))
         {
            this.cssHeight = LengthHelper.toPtLength(value);
         }
         else
         {
            double percHeight = NumberHelper
                  .parseDouble(value.substring(0, value.length() - 1)) / 100.0;
            this.cssHeight = percHeight;

            this.percentCssHeight = true;
         }
      }

      if (this.cssHeight < 0)
         this.cssHeight = -1;

      cssHeightParsed = true;
   }

   private void applyAlignToCells()
   {
      List children = getChildren();
      String align = getAlign();
      String vAlign = getVAlign();

      int len = children.size();

      for (int x = 0; x < len; x++)
      {
         // The cast relies on the child-adding overrides below, which let only MgTdTag children
         // in.
         MgTdTag td = (MgTdTag) children.get(x);

         td.setTrAlign(align);
         td.setTrVAlign(vAlign);
      }
   }

   public void adjustSize()
   {
      List children = getChildren();
      int len = children.size();

      for (int x = 0; x < len; x++)
      {
         MgTdTag td = (MgTdTag) children.get(x);
         td.adjustSize();
      }
   }

   /**
    * Text between cells is dropped, so the children list holds only cells.
    */
   public void appendChild(TextNode child)
   {
      return;
   }

   public void appendChild(Tag child)
   {
      if (!(child instanceof MgTdTag))
         return;

      super.appendChild(child);
   }

   /**
    * Resolution order is inline text-align, then the align attribute mapped through HTMLUtil, then
    * class or tag CSS, then defaultAlign, so an align attribute outranks a class rule.
    */
   public String getAlign()
   {
      String align = getCssProp("text-align", true);
      if (align == null)
      {
         // 인라인 스타일이 없으면 align 속성을 확인한다.
         String strAlign = getAttribute(ATTR_ALIGN_KEY);
         if (strAlign == null)
         {
            align = getCssProp("text-align");
            if (align == null) // HTML 태그에 align이 없는 경우에는 기본값을 사용한다.
               align = defaultAlign;
         }
         else
         {
            align = HTMLUtil.toCssAlign(strAlign);
         }
      }
      return align;
   }

   public double getCssHeight()
   {
      // Parsed lazily on first use; preRender reparses regardless of this flag.
      if (!cssHeightParsed)
         parseCssHeight();

      return cssHeight;
   }

   public double getHeight()
   {
      return height;
   }

   public int getPosType()
   {
      return posType;
   }

   public double getStartX()
   {
      return startX;
   }

   public double getStartY()
   {
      return startY;
   }

   /**
    * Same resolution order as getAlign, using vertical-align and the valign attribute.
    */
   public String getVAlign()
   {
      String align = getCssProp("vertical-align", true);

      if (align == null)
      {
         // align이 정의되지 않았다면 HTML에서의 valign 값을 사용한다.
         String strAlign = getAttribute(ATTR_VALIGN_KEY);
         if (strAlign == null)
         {
            align = getCssProp("vertical-align");
            if (align == null) // HTML 태그에 valign이 없는 경우에는 기본값을 사용한다.
               align = defaultVAlign;
         }
         else
         {
            align = HTMLUtil.toCssVAlign(strAlign);
         }
      }
      return align;
   }

   public double getWidth()
   {
      double width = 0;

      List children = getChildren();
      int len = children.size();

      for (int x = 0; x < len; x++)
      {
         MgTdTag child = (MgTdTag) children.get(x);
         // Sums each cell's own width; colWidths plays no part here.
         width += child.getWidth();
      }

      return width;
   }

   public void insertChild(int index, TextNode child)
   {
      return;
   }

   public void insertChild(int index, Tag child)
   {
      if (!(child instanceof MgTdTag))
         return;

      super.insertChild(index, child);
   }

   public boolean isPercentCssHeight()
   {
      return percentCssHeight;
   }

   public void preRender()
         throws CharismaException
   {
      // These two steps run even for a hidden row; only the inherited child pass checks
      // visibility.
      parseCssHeight();

      // 행의 정렬을 각 셀에 전달한다.
      applyAlignToCells();

      super.preRender();
   }

   public void setChild(int index, TextNode child)
   {
      return;
   }

   public void setChild(int index, Tag child)
   {
      if (!(child instanceof MgTdTag))
         return;

      super.setChild(index, child);
   }

   public void setChildren(List children)
   {
      // Removes non-cell entries from the caller's own list in place. x-- rechecks the element
      // that shifted into the removed slot, so [td, text, td] keeps both cells.
      for (int x = 0; x < children.size(); x++)
      {
         if (!(children.get(x) instanceof MgTdTag))
            children.remove(x--);
      }

      super.setChildren(children);
   }

   public void setColWidthArr(double[] cols)
   {
      this.colWidths = cols;
   }

   public void setHeight(double height)
   {
      this.height = height;
   }

   // 행에서는 부모의 크기를 사용하지 않는다.
   public void setParentHeight(double height)
   {
      return;
   }

   public void setParentWidth(double width)
   {
      return;
   }

   public void setPosType(int posType)
   {
      // Stored here and copied to every MgTdTag child, so the row and its cells share one value.
      this.posType = posType;

      List children = getChildren();
      int len = children.size();
      for (int x = 0; x < len; x++)
      {
         Object child = children.get(x);
         if (child instanceof MgTdTag)
         {
            ((MgTdTag) child).setPosType(posType);
         }
      }
   }

   /**
    * colWidths must be set before this runs if the row has cells. With widths {50, 30, 40}, startX
    * 10 and a cell at column 2, the cell goes to X 90. Every cell shares startY. A column index
    * past the array stops the sum at the array's end.
    */
   public void setPosition(double startX, double startY)
   {
      this.startX = startX;
      this.startY = startY;

      List children = getChildren();

      int len = children.size();
      for (int x = 0; x < len; x++)
      {
         MgTdTag td = (MgTdTag) children.get(x);

         double xPos = startX;
         int col = td.getColIndex();

         // 셀의 열 위치까지 앞선 열들의 너비를 더한다.
         for (int y = 0, size = colWidths.length; y < col && y < size; y++)
            xPos += colWidths[y];

         td.setPosition(xPos, startY);
      }
   }
}
