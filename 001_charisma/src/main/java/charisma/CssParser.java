package charisma;

import charisma.sys.common.ExpressHelper;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CssParser {
    private CssParser() {
    }

    public static void parseCss(String sCss, Map mCssMain) throws CharismaException {
        if (mCssMain == null) {
            throw new CharismaException(5, "\u53C2\u6570cssMap\u4E0D\u80FD\u4E3Anull!");
        } else if (sCss != null) {
            sCss = ExpressHelper.filterWhiteSpaces(sCss);
            List splBlocks = StringHelper.splitStr(sCss, "}", true, true);
            int startpos = splBlocks.size();

            for(int i = 0; i < startpos; ++i) {
                String block = (String)splBlocks.get(i);
                int iPos1 = block.indexOf("{");
                if (iPos1 != -1) {
                    String body = block.substring(iPos1 + 1).trim();
                    String tag = block.substring(0, iPos1).trim();
                    iPos1 = tag.lastIndexOf(" ");
                    if (iPos1 != -1) {
                        tag = tag.substring(iPos1 + 1);
                    }

                    tag = tag.toLowerCase();
                    Map mTag = (Map)mCssMain.get(tag);
                    if (mTag == null) {
                        mTag = new HashMap();
                        mCssMain.put(tag, mTag);
                    }

                    List splProps = StringHelper.splitStr(body, ";", true, true);
                    int propSize = splProps.size();

                    for(int j = 0; j < propSize; ++j) {
                        String prop = (String)splProps.get(j);
                        parseStyle(prop, mTag, false);
                    }
                }
            }

        }
    }

    public static void parseStyle(String sStyle, Map mTag, boolean dirapd) throws CharismaException {
        if (mTag == null) {
            throw new CharismaException(5, "\u53C2\u6570propMap\u4E0D\u5141\u8BB8\u4E3Anull!");
        } else {
            sStyle = ExpressHelper.filterWhiteSpaces(sStyle);
            List splStyles = StringHelper.splitStr(sStyle, ";", true, true);
            int stylesize = splStyles.size();

            for(int i = 0; i < stylesize; ++i) {
                String prop = (String)splStyles.get(i);
                if (prop.length() != 0) {
                    List splProps = StringHelper.splitStr(prop, ":", true, true);
                    if (splProps.size() == 2) {
                        String name = splProps.get(0).toString();
                        name = name.toLowerCase();
                        prop = (String)splProps.get(1);
                        if (!dirapd || !mTag.containsKey(name)) {
                            mTag.put(name, prop);
                        }
                    }
                }
            }

        }
    }
}
