/*
 * Builds one tree folder from a category record. The filtered title is the displayed label, and
 * the raw title, an empty image path and an empty URL go to TreeFolder. The category id becomes
 * the node value, and icons are applied only when the record names them.
 */
package charisma;

import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;
import charisma.sysmng.catmod.tblbean.ST_CATEGORY;
import charisma.web.util.JspUtil;
import charisma.web.webui.tree.TreeFolder;

/**
 * 目录树节点创建类。
 */
public class CategoryTreeBuilder extends AbstractTreeBuilder {
   
   /** 应用会话 */
   private AppSession session=null;
   
   /**
    * 创建树节点构造类。
    * @param session AppSession 应用会话
    */
   public CategoryTreeBuilder(AppSession session) {
      this.session=session;
   }

   /**
    * 根据目录信息创建树目录节点。
    * @param category ST_CATEGORY 目录信息
    * @return TreeFolder 树目录节点
    * @throws CharismaException
    */
   public TreeFolder buildFolder(ST_CATEGORY category) throws CharismaException{

      String imagesPath = "";
      String imagesURL = "";
      // Only the label is HTML-filtered; the raw CATTITLE is passed unchanged as the constructor's
      // second argument.
      String title = JspUtil.htmlFilter(category.CATTITLE);
      
      TreeFolder folder2 = new TreeFolder(title,category.CATTITLE
         ,imagesPath,imagesURL);
      folder2.setValue(String.valueOf(category.CATID));
      
      // A null or empty icon name skips the setter, and the same holds for the close icon below.
      if(category.OPENICON!=null 
         && category.OPENICON.length()>0) {
         folder2.setOpenIcon(category.OPENICON);
      }
      if(category.CLOSEICON!=null 
         && category.CLOSEICON.length()>0) {
         folder2.setCloseIcon(category.CLOSEICON);
      }
      
      return folder2;
   }

}
