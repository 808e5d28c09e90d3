/*
 * Adds a database operation's ID and its MDBOpInfo to the inherited request data, so an executor
 * can receive both as one object.
 */
package charisma;

import charisma.web.dbop.data.MDBOpInfo;

/**
 * 数据库操作上下文
 * 
 *
 */
public class DbOpContext extends MDBOpRequestData {

	// 数据库操作ID
	private String opId = null;
	// 数据库操作信息
	private MDBOpInfo opInfo = null;
	
	public void setOpInfo(MDBOpInfo opInfo) {
		this.opInfo = opInfo;
	}

	public void setOpId(String opId) {
		this.opId = opId;
	}

	public String getOpId() {
		return this.opId;
	}

	public MDBOpInfo getOpInfo() {
		return this.opInfo;
	}
}
