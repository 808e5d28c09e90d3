/*
 * Evaluates a boolean condition expression whose leaf terms are resolved by a subclass through
 * evaluateHolder. addItems or setTitle stores the expression and placeholder values and clears the
 * prepared flag. The first checkItems, hasItems or isReady call after that runs prepare, which
 * copies the placeholder values and parses the expression into an ExpressionNode tree. evaluate
 * then walks the tree recursively with and/or short-circuiting, optionally storing leaf results
 * per row in the cache supplied by fillMap. Call fillMap before the first evaluation, because
 * prepare only substitutes placeholders into the tree when a cache is already set.
 */
package charisma;

import charisma.sys.bean.AppSession;
import charisma.sys.common.ExpressHelper;
import charisma.sys.exception.CharismaException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * <p>取条件的判断结果的抽象实现类，实现了ReportFiller接口。子类仅需要完善取预存占位条件计算
 * 值（evaluateHolder方法）即可。</p>
 */
public abstract class AbstractExpressionCondition implements ReportFiller {
	private String expression = null;
	/**
	 * Number of leading placeholder slots that every checkItems call must overwrite from the
	 * caller's list; 0 when no placeholder values were given.
	 */
	private int holderRowCount = 0;
	private List holderValues = null;
	/**
	 * Built once by prepare; checkItems works on a copy so per-row substitutions never change this
	 * list.
	 */
	private List holders = null;
	/**
	 * Parsed expression tree; children are parsed lazily and stored back into it during evaluate,
	 * so later calls reuse them.
	 */
	private ExpressionNode rootExpr = null;
	// 缓存
	private Map cache = null;
	private int cacheSize = 0;
	/**
	 * False after addItems, so the next check re-runs prepare with the new expression.
	 */
	private boolean prepared = false;
	private AppSession session = null;
	
	/**
	 * 构造取判断条件结果的实例。
	 * @param session AppSession 会话实例
	 */
	public AbstractExpressionCondition(AppSession session) {
		super();
		this.session = session;
	}
	
	/**
	 * 取预存占位条件的计算结果，要求由子类实现，
	 * 根据实现可取实时的计算结果或是根据预置
	 * 的计算结果链表。
	 * @param holder String 占位符文本
	 * @param preholderRstList List 预存的计算结果链表，如没有则传入null
	 * @return Object 计算结果
	 * @throws CharismaException 系统发生错误时抛出
	 */
	abstract protected Object evaluateHolder(String holder,
			List preholderRstList) throws CharismaException;
	
	/**
	 * 设置待判断的表达式和占位符结果集，通常需要在设置后再调
	 * 用isReady方法取得结果。实现了ReportFiller接口的
	 * 方法。
	 * @param expression String 表达式
	 * @param holderValues List 占位符结果集（含占位符顺序值）
	 */
	public void addItems(String expression, List holderValues) {
		this.expression = expression;
		this.holderRowCount = (holderValues != null) ? holderValues.size() : 0;
		this.holderValues = holderValues;
		this.prepared = false;	
	}
	
	/**
	 * 导出方法。取表达式关联的判断结果，
	 * 实现了ReportFiller接口的方法。
	 * @param forceHolderRstList List 预存的计算结果链表，如没有则传入null
	 * @param holderRowIndex int 占位符结果集记录行索引，一般为分页中的记录编号
	 * @return boolean 判断结果
	 * @throws CharismaException 系统发生错误时抛出
	 */
	public boolean checkItems(List forceHolderRstList,
			int holderRowIndex) throws CharismaException {

		// 准备（第一次方法调用）
		if (!this.prepared) {
			this.prepare();
		}
		// 替换取占位条件特有数据（在holderValues范围内的数据）
		// 使用当前holders的副本
		List usedHolders = new ArrayList(this.holders);
		if (this.holderRowCount > 0) {
			// When placeholder values were given, the caller's list must have exactly the same
			// size, e.g. 3 values need a list of 3; otherwise error code 5 is thrown.
			if ((forceHolderRstList == null) 
				|| (this.holderRowCount != forceHolderRstList.size()))
				throw new CharismaException(
						5,
				"给定参数preHolderRstList为null或大小不正确！");

			// 读取特有数据（在holderValues范围内的数据）			
			for (int i = 0; i < this.holderRowCount; i++) {
				// Only the first holderRowCount slots are replaced; any slots added later by
				// filterQuotedStr in prepare keep their prepared values.
				usedHolders.set(i, forceHolderRstList.get(i));
			}
		}

		return this.evaluate(this.rootExpr, usedHolders, holderRowIndex);
	}

	/**
	 * 以缓存的方式取判断数据，调用的方法checkItems时会计算一组数据。
	 * @param cache Map 缓存空间
	 * @param cacheSize int 缓存的记录数量
	 */
	public void fillMap(Map cache, int cacheSize) {
		// A non-positive size leaves any earlier cache setting unchanged.
		if (cacheSize > 0){
			this.cache = cache;
			// 不用保存HolderRowCount，就用cacheSize
			this.cacheSize = cacheSize;	
		}
	}

	/**
	 * 分页模式取预存占位条件的计算结果，实现了ReportFiller接口的方法。
	 * @param holderRstList List 预存的计算结果链表，如没有则传入null
	 * @return boolean 判断条件结果
	 * @throws CharismaException 系统发生错误时抛出
	 */
	public boolean hasItems(List holderRstList) throws CharismaException {
		// Row index -1 makes evaluate skip the cache entirely.
		return this.checkItems(holderRstList, -1);
	}
	
	/**
	 * 设置待判断的表达式，通常需要在设置后再调
	 * 用isReady方法取得结果。实现了ReportFiller接口的方法。
	 * @param expression String 表达式
	 */
	public void setTitle(String expression) {
		addItems(expression, null);

	}
	
	/**
	 * 立即模式取预存占位条件的计算结果，实现了ReportFiller接口的方法。
	 * @return boolean 判断条件结果
	 * @throws CharismaException 系统发生错误时抛出
	 */
	public boolean isReady() throws CharismaException {
		// A null list is accepted only when holderRowCount is 0; otherwise checkItems throws.
		return this.checkItems((List)null, -1);
	}
	
	/**
	 * 表达式及占位符文本的准备工作，
	 * 进行本操作，首先需要调用本抽像类的addItems(String, List)方法提供判断的
	 * 原始信息。该方法仅调用一次，即第一次调用本类的判断
	 * 方法时触发。
	 * @throws CharismaException 系统发生错误时抛出
	 */
	private void prepare() throws CharismaException {
		// 构造占位符组（含预存信息）
		this.holders = new ArrayList();
		// 提取一次，再多次使用
		if (this.holderValues != null) {
			for (int i = 0; i < this.holderRowCount; i++) {
				this.holders.add(this.holderValues.get(i));
			}
		}
		// 若表达式为空，将其置为默认""
		if (this.expression == null){
			// A null expression is parsed as the empty string.
			this.expression = "";
		}
		// 抽取表达式串中引号值进行占位符替换，构建解析树
		this.rootExpr = ExpressionParser.parse(
				ExpressHelper.filterQuotedStr(
						this.expression, this.holders));
	
		// 替换取占位条件结果（含引号值）, 以便后面运算
		// 若带缓存才预先作holder替换
		if (this.cache != null){
			// Only the root's direct sub-expressions are substituted here; children parsed later
			// in evaluate get resolveHolders there when a cache is set.
			this.resolveHolders(this.rootExpr);
		}

		this.prepared = true;
	}

	/**
	 * 更新解析树数据的占位符，仅用于有缓存的情形。
	 * @param rootExpr ExpressionNode 解析树根节点
	 * @throws CharismaException 系统发生错误时抛出
	 */
	private void resolveHolders(ExpressionNode rootExpr) throws CharismaException {
		// Rebuilds the node's sub-expression strings with placeholders replaced from holders and
		// swaps the whole list in at once.
		List subExpressions = rootExpr.getSubExpressions();
		List newSubExpressions = new ArrayList(subExpressions.size());
		int size = subExpressions.size();
		for (int i = 0; i < size; i++) {
			String subExpression = (String) subExpressions.get(i);
			subExpression = ExpressHelper.replaceHolders(
								subExpression, this.holders);
			newSubExpressions.add(subExpression);
		}
		rootExpr.replaceSubExpressions(newSubExpressions);
	}
	
	/**
	 * 表达式的判断方法，分cache及非cache两种模式进行判断的处理。
	 * 当判断的值是boolean型时，按布尔算术规则进行处理；
	 * 如果为其它类型，先将其toString()，若其内容内等于
	 * true（不分大小写）则true，内容为空则true，
	 * 内容等于false（不分大小写）则false，否则系统出错。
	 * @param expression ExpressionNode 解析树根节点
	 * @param usedHolders List 当前语句段占位的值数组
	 * @param holderRowIndex int 使用cache时，holder所在的行号
	 * @return boolean 结果
	 * @throws CharismaException 系统发生错误时抛出
	 */
	private boolean evaluate(ExpressionNode expression,
			List usedHolders, int holderRowIndex)
			throws CharismaException {

		List subExpressions = expression.getSubExpressions();
		List cacheKeyList = expression.getCacheKeys();

		// 是否要经过cache才能计算的标志
		boolean byCache = true;
		// The cache is used only when it is set, the row is not -1, the row is below cacheSize and
		// the node has keys; e.g. cacheSize 20 and row 25 computes without caching.
		if ((cache == null) 
			|| (holderRowIndex == -1)
			|| (holderRowIndex >= cacheSize) 
			|| (cacheKeyList == null)) {
			byCache = false;
		}

		// 记录判断结果
		boolean result = false;
		boolean isOr = expression.isOr();

		int size = subExpressions.size();
		for (int i = 0; i < size; i++) {
			String subExpression = (String) subExpressions.get(i);
			/*
			 * 循环节点准备工作：若当前语句段含子语句段，先取子条件段的结构树，
			 * 否则循环到处理单值表达式部分（仅判断， 不考虑单值表达式的择要求等，一些简单的
			 * 单表达式：true，$，${a}）。
			 */
			ExpressionNode child = expression.getChild(i);
			// A missing child is parsed from the sub-expression text and stored with setChild so
			// the parse happens once per node.
			if (child == null) {				
				child = ExpressionParser.parse(subExpression);
				if (this.cache != null)
					this.resolveHolders(child);
				expression.setChild(i, child);
			}

			// 结果标记，若含子语句段不在此进行赋值，在递归时进行
			boolean rst = false;

			// 不含子语句段，无法继续递归循环
			if (child.getSubExpressions().size() == 1) {
				// 先从缓存中取数值
				Object keyValue = null;
				Object[] records = null;
				// 缓存算出来的每条Holder结果
				if (byCache) {
					// Cache keys are indexed in parallel with the sub-expressions.
					String cacheKey = (String) cacheKeyList.get(i);
					records = (Object[]) cache.get(cacheKey);
					if (records == null) {
						// First use of this key for any row allocates the row array; keyValue
						// stays null, so the value is computed below.
						records = new Object[cacheSize];
						cache.put(cacheKey, records);
					} else {
						keyValue = records[holderRowIndex];
					}
				}

				// A stored null counts as a miss, so such a term is re-evaluated on every call.
				if (keyValue == null) {
					// 计算占位条件结果
					keyValue = evaluateHolder(subExpression, usedHolders);
					// 保存缓存
					if (byCache)
						records[holderRowIndex] = keyValue;
				}
				// 单值表达式的情形，进行结果区分
				if (keyValue instanceof Boolean) {
					rst = ((Boolean) keyValue).booleanValue();
				} else {
					// A null result becomes "null" here, which matches no case and raises the
					// error below.
					String checkStr = String.valueOf(keyValue);
					if (checkStr.equalsIgnoreCase("true")) {
						rst = true;					
					} else if (checkStr.length() == 0) {
						// An empty string counts as true.
						rst = true;
					} else if (checkStr.equalsIgnoreCase("false")) {
						rst = false;
					} else {
						throw new CharismaException(5,
								"处理表达式" + this.expression + "时，子表达式"
										+ subExpression + "结果不是布尔值！");
					}
				}
			} else {
				// A child with several sub-expressions is evaluated recursively with the same
				// placeholders and row.
				rst = this.evaluate(child, usedHolders, holderRowIndex);
			}

			// 按or/and规则进行处理，记录结果
			if (isOr && rst)
				return true;
			else if ((!isOr) && (!rst))
				return false;
			// 最后一条记录的结果即为整体结果
			if (i == size - 1) {
				// Reached only when nothing short-circuited, so OR with all false gives false and
				// AND with all true gives true.
				result = rst;
			}
		}
		// A node with no sub-expressions yields false.
		return result;
	}

}
