/*
 * Inserts a system parameter into sysmng after checking that PARAMNAME passes SysAppUtil.validID.
 * It throws code 8 on failure and otherwise returns the insert count.
 */
package charisma.console.sysres.model;

import charisma.sys.bean.AppSession;
import charisma.sys.bean.BusiBase;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.SysAppUtil;
import charisma.sysmng.sysres.tblbean.ST_SYSPARAM;

public class SysParamAdmin extends BusiBase {

  public SysParamAdmin() {
  }

  public SysParamAdmin(AppSession appSession) {
    super(appSession);
  }

  public int insertSysParam(ST_SYSPARAM stSysparam)throws CharismaException{
    if(!SysAppUtil.validID(stSysparam.PARAMNAME))
      throw new CharismaException(8,"系统参数中的参数名必须由字母、数字及下划线组成!");
    return newDBOpUtil("sysmng").insert(stSysparam);
  }
}
