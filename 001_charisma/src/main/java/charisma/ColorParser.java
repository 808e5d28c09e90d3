/*
 * Picks the first space-separated token that ColorHelper accepts as a color, skipping
 * "transparent". Call parse before getColor, which stays null for a null source or when no token
 * qualifies.
 */
package charisma;

import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.common.ColorHelper;

import java.util.List;

public class ColorParser {
    private String source = null;
    private String color = null;

    public ColorParser(String source) {
        this.source = source;
    }

    public void parse() throws CharismaException {
        if (this.source == null)
            return;
        
        List paraList = StringHelper.splitStr(source, " ", true);
        for(int i=0, len=paraList.size(); i<len; i++) {
            String para = (String)paraList.get(i);
            
            // The transparent check comes first, so a later real color in the same value wins
            // instead.
            if(!para.equalsIgnoreCase("transparent") && ColorHelper.isColor(para)) {
                color = para;
                break;
            }
        }
    }
    
    public String getColor() {
        return this.color;
    }
}
