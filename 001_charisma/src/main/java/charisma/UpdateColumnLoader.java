/*
 * Loads a table's standard column info and overlays it with per-update customisations. loadColumns
 * fetches the update resource record and its update column list through UpdateResManager, resolves
 * the table from the resource's type and object, and copies each set override onto the matching
 * standard column, matched by name ignoring case. The returned list is the one
 * TblInfoUtil.getColInfos gave back, changed in place.
 */
package charisma;

import charisma.dbop.model.UpdateResManager;
import charisma.dbop.tblbean.update.ST_UPDCOLINFO;
import charisma.dbop.tblbean.update.ST_UPDRES;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.sysmng.sysres.tblbean.ST_COLINFO;

import java.util.List;

//返回定制过的列信息
public class UpdateColumnLoader {

		public UpdateColumnLoader(AppSession session)
		{
			this.session = session;
		}
		/**
		 * The session is passed to every UpdateResManager and to TblInfoUtil.getColInfos.
		 */
		private AppSession session = null ;

		//用更新列信息覆盖标准列信息
		List mergeColInfo(ST_UPDRES stUpdRes,List updateColList)
			throws CharismaException
		{
			// UPDTYPE is unboxed here, so it must not be null.
			String table = TblInfoUtil.resolveTableName(stUpdRes.UPDTYPE.intValue(),stUpdRes.RESOBJ);
			List stUpdColList =  TblInfoUtil.getColInfos(stUpdRes.SUBSYS,table,session);
			
			int cLine = updateColList.size();
			for(int i=0;i<cLine;i++)
			{
				ST_UPDCOLINFO updatecol = (ST_UPDCOLINFO)updateColList.get(i);
				// A null COLNAME throws NullPointerException in equalsIgnoreCase below.
				String colName = updatecol.COLNAME; 
				int cLine2 = stUpdColList.size();
				// The inner loop does not stop at the first match, so every standard column with
				// that name gets the overrides; update columns with no match are ignored.
				for(int j=0;j<cLine2;j++)
				{
					ST_COLINFO normalColInfo = (ST_COLINFO)stUpdColList.get(j);
					if(!colName.equalsIgnoreCase(normalColInfo.COLNAME)) 
						continue;
					//找到了
					//用updcolinfo中规定的值覆盖stcolinfo中的值
					
					//修改列描述
					if(updatecol.COLDESC!=null && updatecol.COLDESC.length()>0 )
						normalColInfo.COLDESC = updatecol.COLDESC;
					//输入控件类型
					if(updatecol.TAGTYPE!=null)
						normalColInfo.TAGTYPE = updatecol.TAGTYPE;
					//显示格式
					if(updatecol.DISPFORMAT!=null && updatecol.DISPFORMAT.length()>0)
						normalColInfo.DISPFORMAT = updatecol.DISPFORMAT;
					if(updatecol.POPDICURL!=null && updatecol.POPDICURL.length()>0 )
						normalColInfo.POPDICURL = updatecol.POPDICURL;
					// DISPLEN, ROWSIZE, ISNULLABLE and TAGTYPE override whenever they are
					// non-null, while the string fields must also be non-empty, e.g. an empty
					// COLDESC keeps the standard description.
					if(updatecol.DISPLEN!=null)
						normalColInfo.DISPLEN = updatecol.DISPLEN;
					if(updatecol.ROWSIZE!=null)
						normalColInfo.ROWSIZE = updatecol.ROWSIZE;
					if(updatecol.ISNULLABLE!=null)
						normalColInfo.ISNULLABLE = updatecol.ISNULLABLE;
					if(updatecol.TAGSTYLE!=null && updatecol.TAGSTYLE.length()>0)
						normalColInfo.TAGSTYLE = updatecol.TAGSTYLE;
					if(updatecol.CHECKFUNC!=null && updatecol.CHECKFUNC.length()>0)
						normalColInfo.CHECKFUNC=updatecol.CHECKFUNC;
				}
			}
			return stUpdColList;
		}

		/**
		 * 返回合并后的列信息
		 */
		public List loadColumns(String sys,String id)
			throws CharismaException
		{
			ST_UPDRES stUpdRes = getUpdRes(sys,id);
			List updateColList = getUpdColInfoList(sys,id);
			return mergeColInfo(stUpdRes,updateColList)	;
		}
		
		ST_UPDRES getUpdRes(String sys,String id)
			throws CharismaException
		{
			ST_UPDRES stUpdRes =
				  new UpdateResManager(session).getUpdRes(sys,id);
			// A missing resource is an error with code 10, while an empty update column list just
			// returns the standard columns unchanged.
			if(stUpdRes==null)
				throw new CharismaException(10,
						"没有找到subSys="+sys+",updateID="+id+"的更新记录所用资源！");
				
			return stUpdRes;
		}
		
		public List getUpdColInfoList(String sys,String id)
				throws CharismaException
		{
			UpdateResManager updateResManager = new UpdateResManager(session);
			return updateResManager.getUpdColInfoList(sys,id);
		}
		
}
