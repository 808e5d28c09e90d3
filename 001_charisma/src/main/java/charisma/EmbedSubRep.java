/*
 * Sub-report info for embedded sub-reports, which appends the sub-report's ERPARAMS expression to
 * the base on construction.
 */
package charisma;

import charisma.report.tblbean.ST_SUBREP;
import charisma.sys.bean.AppSession;

/**
 *  嵌入式子报表
 */
public class EmbedSubRep extends SubRepInfo {

    private final static String TYPE = "embedRep";

    public EmbedSubRep(ST_SUBREP subRep, AppSession session) {
        super(subRep, session);
        super.appendExpr(subRep.ERPARAMS);
    }
}
