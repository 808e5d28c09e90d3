package charisma.sysmng.catmod.data;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * <p>Description: 当前用户可访问的分类-模块信息类</p>
 */

public class UserCatModInfo implements Serializable {
	/**
	 * 当前用户可访问的分类信息，key为分类标识，value为ST_CATEGORY对象
	 */
	private Map userCatGrpMap = null;

	/**
	 * 当前用户可访问的功能模块信息，key为子系统标识.模块标识,value为ST_MODULE对象
	 */
	private Map userModGrpMap = null;

	/**
	 * 当前用户可访问的快捷功能模块list，模块信息以ST_QUICKMOD对象存放
	 */
	private List userModList = null;

	/**
	 * 取得当前用户可访问的分类信息
	 * @return Map
	 */
	public Map getUserCatGrpMap() {
		// Returns the stored map itself, not a copy. It stays null until the setter is called, so
		// callers must handle null.
		return this.userCatGrpMap;
	}

	/**
	 * 取得当前用户可访问的功能模块信息
	 * @return Map
	 */
	public Map getUserModGrpMap() {
		return this.userModGrpMap;
	}

	/**
	 * 取得当前用户可访问的快捷功能列表
	 * @return List
	 */
	public List getUserModList() {
		return this.userModList;
	}

	/**
	 * 设置当前用户可访问的分类信息
	 * @param userCatGrpMap Map
	 */
	public void setUserCatGrpMap(Map userCatGrpMap) {
		// Keeps the caller's map by reference, so later changes to that map show through the
		// getter.
		this.userCatGrpMap = userCatGrpMap;
	}

	/**
	 * 设置当前用户可访问的功能模块信息
	 * @param userModGrpMap Map
	 */
	public void setUserModGrpMap(Map userModGrpMap) {
		this.userModGrpMap = userModGrpMap;
	}

	/**
	 * 设置当前用户可访问的快捷方式列表
	 * @param userModList List
	 */
	public void setUserModList(List userModList) {
		// Keeps the list by reference. The list order is used as-is.
		this.userModList = userModList;
	}
}
