package charisma;

import charisma.web.fileformat.BorderImpl;
import charisma.web.html.merger.tags.BorderTag;
import charisma.web.html.tags.Tag;

import java.util.List;

/**
 * <p><b>边框CSS处理类</b> <br>
 * </p>
 */
public class BorderCssHandler extends AbstractBorderResolver{

    /**
     * A defaultWidth of 0 turns applyDefaultBorders off entirely. defaultColor stays null unless a
     * non-blank value is set.
     */
    private int defaultWidth = 0;
    private String defaultColor = null;

    public BorderCssHandler(BorderTag tag){
        super(tag);
    }

    /**
     *  设定缺省边框颜色
     * @param defaultColor
     */
    public void setDefaultColor(String defaultColor) {
        // A null or blank colour is ignored and the previous default is kept.
        if(defaultColor != null && defaultColor.trim().length() > 0)
            this.defaultColor = defaultColor;
    }

    /**
     * 设定缺省边框宽度
     * @param defaultWidth
     */
    public void setDefaultWidth(int defaultWidth) {
        this.defaultWidth = defaultWidth;
    }

    /**
     * 承受父Table的边框线
     */
    private void applyInheritedBorders(){
        // Nothing changes unless the parent is a BorderTag that has a border.
        Tag baseTag = getTag();
        if(!(baseTag.getParent() instanceof BorderTag)){
            return;
        }

        // 只在Table下
        BorderTag parent = (BorderTag)baseTag.getParent();
        List children = parent.getChildren();
        BorderImpl pborder = parent.getBorder();
        if(pborder == null)
            return;

        // isFirst stays true only if every sibling before this tag is a TextNode whose
        // getText() is blank. isLast applies the same test to the siblings after it. Top and bottom
        // are taken from the parent only on the first and last child; left and right are taken on
        // every child.
        boolean isFirst = true;
        boolean isLast = true;
        int size = children.size();
        for(int i = 0; i < size; i++){
            Object obj = children.get(i);
            if(baseTag == obj)
                break;

            if(obj instanceof TextNode && ((TextNode)obj).getText().trim().length() == 0)
                continue;
            else
                isFirst = false;
        }

        for(int i = children.size() - 1; i >= 0; i--){
            Object obj = children.get(i);
            if(baseTag == obj)
                break;

            if(obj instanceof TextNode && ((TextNode)obj).getText().trim().length() == 0)
                continue;
            else
                isLast = false;
        }

        // 只赋值为空的属性
        if(isFirst && !isTopStyleFromCss()){
            topColor = pborder.getTopColor();
            topWidth = pborder.getTopWidth();
            topStyle = pborder.getTopStyle();
        }
        if(!isRightStyleFromCss()){
            rightColor = pborder.getRightColor();
            rightWidth = pborder.getRightWidth();
            rightStyle = pborder.getRightStyle();
        }
        if(isLast && !isBottomStyleFromCss()){
            bottomColor = pborder.getBottomColor();
            bottomWidth = pborder.getBottomWidth();
            bottomStyle = pborder.getBottomStyle();
        }
        if(!isLeftStyleFromCss()){
            leftColor = pborder.getLeftColor();
            leftWidth = pborder.getLeftWidth();
            leftStyle = pborder.getLeftStyle();
        }
    }

    /**
     * <p><b>未被设定的边框属性应用默认值</b> <br>
     * </p>
     */
    public void applyDefaults(){
        // Order matters here. Defaults fill first, then parent borders overwrite colour, width and
        // style on every side whose guard (isTopStyleFromCss() to isLeftStyleFromCss()) is false, including values the defaults
        // just set.
        applyDefaultBorders();
        applyInheritedBorders();
    }

    /**
     * 生成边框前应用默认值和父Table的边框线
     */
    protected void fillMissingValues(){
        applyDefaults();
    }

    /**
     * <p><b>未设定的边框属性使用缺省颜色、缺省宽度和实线</b><br>
     * </p>
     */
    private void applyDefaultBorders(){
        if(defaultWidth == 0)
            return;

        // Only null fields are filled. For example, width 1 gives "1px" and style "solid".
        if(!isTopStyleFromCss()){
            if(topColor == null)
                topColor = defaultColor;
            if(topWidth == null)
                topWidth = defaultWidth + "px";
            if(topStyle == null)
                topStyle = "solid";
        }
        if(!isRightStyleFromCss()){
            if(rightColor == null)
                rightColor = defaultColor;
            if(rightWidth == null)
                rightWidth = defaultWidth + "px";
            if(rightStyle == null)
                rightStyle = "solid";
        }
        if(!isBottomStyleFromCss()){
            if(bottomColor == null)
                bottomColor = defaultColor;
            if(bottomWidth == null)
                bottomWidth = defaultWidth + "px";
            if(bottomStyle == null)
                bottomStyle = "solid";
        }
        if(!isLeftStyleFromCss()){
            if(leftColor == null)
                leftColor = defaultColor;
            if(leftWidth == null)
                leftWidth = defaultWidth + "px";
            if(leftStyle == null)
                leftStyle = "solid";
        }
    }
}
