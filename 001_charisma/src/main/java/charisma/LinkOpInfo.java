package charisma;

import charisma.sys.bean.DataBean;

import java.io.Serializable;

/**
 * 后续操作信息。
 */
public class LinkOpInfo extends DataBean implements Serializable{
   
   /** 类型 */
   private int type=1;
   /** 文本1 */
   private String text1=null;
   /** 文本2 */
   private String text2=null;
   /** 文本3 */
   private String text3=null;
   /** 文本4 */
   private String text4=null;
   /** 文本5 */
   private String text5=null;
   /** 文本6 */
   private String text6=null;
   /** 文本7 */
   private String text7=null;
   
   /**
    * 获取类型。
    * @return int 类型
    */
   public int getType() {
      // Returns 1 until setType is called.
      return type;
   }
   
   /**
    * 设置类型。
    * @param i int 类型
    */
   public void setType(int i) {
      // Any int is stored as given; no range check is made here.
      type=i;
   }
   
   /**
    * 设置文本1。
    * @param str String 文本1
    */
   public void setText1(String str) {
      // Each of the seven text fields stores exactly what it is given, null included. Each reads
      // back as null until its setter is called.
      text1=str;
   }
   
   /**
    * 获取文本1。
    * @return String 文本1
    */
   public String getText1() {
      return text1;
   }
   
   /**
    * 设置文本2。
    * @param str String 文本2
    */
   public void setText2(String str) {
      text2=str;
   }
   
   /**
    * 获取文本2。
    * @return String 文本2
    */
   public String getText2() {
      return text2;
   }
   
   /**
    * 设置文本3。
    * @param str String 文本3
    */
   public void setText3(String str) {
      text3=str;
   }
   
   /**
    * 获取文本3。
    * @return String 文本3
    */
   public String getText3() {
      return text3;
   }
   
   /**
    * 设置文本4。
    * @param str String 文本4
    */
   public void setText4(String str) {
      text4=str;
   }
   
   /**
    * 获取文本4。
    * @return String 文本4
    */
   public String getText4() {
      return text4;
   }
   
   /**
    * 设置文本5。
    * @param str String 文本5
    */
   public void setText5(String str) {
      text5=str;
   }
   
   /**
    * 获取文本5。
    * @return String 文本5
    */
   public String getText5() {
      return text5;
   }
   
   /**
    * 设置文本6。
    * @param str String 文本6
    */
   public void setText6(String str) {
      text6=str;
   }
   
   /**
    * 获取文本6。
    * @return String 文本6
    */
   public String getText6() {
      return text6;
   }
   
   /**
    * 设置文本7。
    * @param str String 文本7
    */
   public void setText7(String str) {
      this.text7=str;
   }
   
   /**
    * 获取文本7。
    * @return String 文本7
    */
   public String getText7() {
      return text7;
   }

}
