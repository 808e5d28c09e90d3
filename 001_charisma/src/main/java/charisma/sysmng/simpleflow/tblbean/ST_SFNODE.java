/*
 * Row for one flow node, keyed by SUBSYS, SFID and NODEID. NODENO orders the nodes, and OPERATORS
 * and EXECCND are expressions the engine evaluates; an empty EXECCND means the node has no
 * condition.
 */
package charisma.sysmng.simpleflow.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

public class ST_SFNODE extends TableBean implements Serializable {

	public String keyProps() {return "SUBSYS,SFID,NODEID";}

	public String SUBSYS = null;
	public Integer SFID = null;
	public String NODEID = null;
	public Integer NODENO = null;
	public String NODEDESC = null;
	public String OPERATORS = null;
	public String EXECCND = null;
	public String REMARK = null;

}
