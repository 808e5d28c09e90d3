/*
 * Builds a jxl WritableFont from the style of a MediText in a list, for use in Excel output.
 * buildFont looks through the list for a MediText whose Text has a non-empty value. It then copies
 * that Text's family, bold, italic, colour, point size and underline onto an Arial-based font. It
 * falls back to plain Arial when there is nothing to copy.
 */
package charisma;

import charisma.sys.exception.CharismaException;
import charisma.web.fileformat.Text;
import charisma.web.fileformat.converter.medi.MediText;

import java.util.List;

import jxl.format.Colour;
import jxl.format.UnderlineStyle;
import jxl.write.WritableFont;
import jxl.write.WriteException;

/**
 * <p> Excel字体生成器</p>
 */
public class ExcelFontBuilder {
  /**
   * Only the static buildFont is used, so no instances are created.
   */
  private ExcelFontBuilder() {
  }

  /**
   * 构建Excel字体
   * @param p_list List
   * @throws WriteException
   * @return WritableFont
   */
  public static WritableFont buildFont(List p_list) throws WriteException,
      CharismaException {
    Text text = null;
    // An empty list gets a default Arial font without any scanning.
    if (p_list.size() == 0) {
      return new WritableFont(WritableFont.ARIAL);
    }
    /* 查找第一个有文本值的MediText */
    for (int i = 0, n = p_list.size(); i < n; i++) {
      if (p_list.get(i) instanceof MediText) {
        Text t = ( (MediText) p_list.get(i)).getText();
        // Every MediText with a non-null Text replaces the candidate, so when no value is
        // non-empty the last non-null Text found is used.
        if (t == null) continue;
        text = t;
        String textValue = text.getTextValue();
        if (textValue != null && textValue.length() > 0) break;
      }
    }
    // Reached when the list holds no MediText with a Text.
    if (text == null) {
      return new WritableFont(WritableFont.ARIAL);
    }

    WritableFont.FontName font = WritableFont.ARIAL;
    String fontFam = text.getFontFamily();
    if (fontFam != null && fontFam.trim().length() > 0) {
      try {
        // An unknown or failing family name keeps Arial instead of aborting the build.
        font = WritableFont.createFont(text.getFontFamily());
      }
      catch (Exception e) {
        font = WritableFont.ARIAL;
      }
    }
    WritableFont wfont = new WritableFont(font);
    if (text.isBold()) {
      wfont.setBoldStyle(WritableFont.BOLD);
    }
    if (text.isItalic()) {
      wfont.setItalic(true);
    }
    String color = text.getColor();
    if (color != null && color.trim().length() > 0) {
      // Colour.BLACK is passed as the fallback colour for ColourUtil.parseColour.
      wfont.setColour(ColourUtil.parseColour(color,
          Colour.BLACK));
    }
    wfont.setPointSize(text.getLengthOnFont());
    String deco = text.getTextDecoration();
    // The match is against the untrimmed string, so " underline" with a leading space does not set
    // underlining.
    if (deco != null && deco.trim().length() > 0 &&
        deco.equalsIgnoreCase("underline")) {
      wfont.setUnderlineStyle(UnderlineStyle.SINGLE);
    }
    return wfont;
  }
}
