/*
 * Builds an HTMLImage from an image tag by reading its URL, size, spacing and alignment. CSS
 * properties take precedence over HTML attributes. Width and height come from CSS first and fall
 * back to the attribute of the same name, while hspace and vspace come only from attributes. Every
 * length passes through LengthHelper.toPtLength before it is stored.
 */
package charisma;

import charisma.sys.exception.CharismaException;
import charisma.web.common.LengthHelper;
import charisma.web.html.merger.bean.HTMLImage;
import charisma.web.html.merger.tags.MgImgTag;
import charisma.web.html.tags.Tag;
import charisma.web.html.util.HTMLUtil;

/**
 * <p><b>图片Image转化器</b> <br>
 * </p>
 */
public class ImageTagConverter{

    /**
     * Private constructor; the class is used only through its static createImage method.
     */
    private ImageTagConverter(){}

    public static HTMLImage createImage(MgImgTag tag, Tag parentTag) throws CharismaException{
        HTMLImage htmlImg = new HTMLImage();
        htmlImg.setImgURL(tag.getFullImgURL());// 图片路径

        String width = tag.getCssProp("width");
        // A CSS width that is null or only spaces counts as unset, so the width attribute is read
        // instead.
        if(width == null || width.trim().length() == 0)
            width = tag.getAttribute("width");// 图片宽/css未设定时取属性
        // Only a non-blank value is converted, so an image with no width in CSS or attributes
        // leaves the HTMLImage width unset.
        if(width != null && width.trim().length() > 0)
            htmlImg.setWidth(LengthHelper.toPtLength(width));
        
        String height = tag.getCssProp("height");// 图片高
        if(height == null || height.trim().length() == 0)
            height = tag.getAttribute("height");// 图片高/css未设定时取属性

        if(height != null && height.trim().length() > 0)
            htmlImg.setHeight(LengthHelper.toPtLength(height));

        // 水平空格/属性
        String hspace = tag.getAttribute("hspace");
        if(hspace != null && hspace.trim().length() > 0)
            htmlImg.setHSpace(LengthHelper.toPtLength(hspace));

        // 垂直空格/属性
        String vspace = tag.getAttribute("vspace");
        if(vspace != null && vspace.trim().length() > 0)
            htmlImg.setVSpace(LengthHelper.toPtLength(vspace));

        // css
        String cssHAlign = tag.getCssProp("text-align");
        // CSS text-align is copied as written, without the mapping applied to the HTML align
        // attribute below.
        if(cssHAlign != null && cssHAlign.trim().length() > 0)
            htmlImg.setAlign(cssHAlign);

        // css
        String cssVAlign = tag.getCssProp("vertical-align");
        if(cssVAlign != null && cssVAlign.trim().length() > 0)
            htmlImg.setVerticalAlign(cssVAlign);

        // HTML/属性
        String htmlAlign = tag.getAttribute("align");
        // The HTML align attribute is only a fallback. Horizontal and vertical alignment are each
        // filled from it separately, and only where the matching CSS property was blank.
        if(htmlAlign != null && htmlAlign.trim().length() > 0){
            // 如果css里没有定义水平对齐才使用html properties
            if(cssHAlign == null || cssHAlign.trim().length() == 0){
                // Only left, right and middle (ignoring case) set a horizontal alignment, with
                // middle becoming center; a value such as top leaves it unset here.
                if(htmlAlign.equalsIgnoreCase("left"))
                    htmlImg.setAlign("left");
                else if(htmlAlign.equalsIgnoreCase("right"))
                    htmlImg.setAlign("right");
                else if(htmlAlign.equalsIgnoreCase("middle"))// HTML的middle相当于CSS的center
                    htmlImg.setAlign("center");
            }
            // 如果css里没有定义垂直对齐才使用html properties
            if(cssVAlign == null || cssVAlign.trim().length() == 0){// 垂直对齐
                // Any non-blank align value, including left or right, is also passed to
                // HTMLUtil.toCssVAlign, and its result becomes the vertical alignment.
                String verticalAlign = HTMLUtil.toCssVAlign(htmlAlign);
                htmlImg.setVerticalAlign(verticalAlign);
            }
        }

        return htmlImg;
    }

}
