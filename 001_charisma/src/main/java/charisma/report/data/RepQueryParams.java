package charisma.report.data;

import charisma.sys.db.paramdata.QueryParams;

/** <p>Query数据参数定义.</p>
 */
public class RepQueryParams extends QueryParams {
	/** 当前页号. */
	private int pageNo=1;
	
	/** 构造子. */
	public RepQueryParams() {
		super();
	}

	/** 构造子-1.
	 * @param paramOffset 数据OFFSET.
	 * @param paramRowSize 取得行数.
	 * @param paramPageNo 当前页号.
	 */
	public RepQueryParams(int paramOffset, int paramRowSize, int paramPageNo) {
		// The page number is stored as passed and is not worked out from offset and row size.
		// Keeping the three consistent is the caller's job.
		super(paramOffset, paramRowSize);
		pageNo = paramPageNo;
	}

	/** 得到当前页号.
	 * @return int 当前页号.
	 */
	public int getPageNo() {
		return pageNo;
	}

	/** 设定当前页号.
	 * @param pageNo 当前页号.
	 */
	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}
}
