package charisma.web.webui.form;

/**
 * <p>Title: 表单相关的key </p>
 */
public interface WebFormKeys {
  /** 是否第一次查询 */
  public static final String IS_FIRST_KEY = "isFirst";

  /** 表单编号 */
  public static final String FORMID_KEY = "formID";

  /** 批量录入表单初始行数 */
  public static final String BATCHINS_INITROWS_KEY = "initRows";
}
