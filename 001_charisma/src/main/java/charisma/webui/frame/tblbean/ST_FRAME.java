/*
 * Entity for one frame inside a frameset, holding its URL, tag, border, resize, scroll and size
 * settings. FrameResManager.getFrameList fills only SUBSYS and FRAMESETID and selects on those two
 * columns, so it returns every frame of a frameset.
 */
package charisma.webui.frame.tblbean;

import charisma.sys.db.TableBean;

import java.io.Serializable;

/** 框架表实体类
 */
public class ST_FRAME extends TableBean implements Serializable {

	public String keyProps() {
		return "SUBSYS,FRAMESETID,FRAMEID";
	}

	public String SUBSYS = null;

	public Integer FRAMESETID = null;

	public String FRAMEID = null;

	/**
	 * FrameResManager sorts the frame list by this column.
	 */
	public Integer DISPNO = null;

	public String FRAMEDESC = null;

	public String TAGID = null;

	public String TAGNAME = null;

	public String FRAMEURL = null;

	public Integer ISBORDER = null;

	public Integer ISRESIZE = null;

	public Integer ISREDUCE = null;

	public Integer MINSIZE = null;

	public Integer SCROLLTYPE = null;

	public String REMARK = null;

}
