/*
 * Expression functions that read and write Map values, passed either directly or looked up by id
 * in a registry map kept in the session under "mapRegistryID". mapRegistry creates that registry
 * on first use and adds an id. mapRegGet and mapRegPut find a map by id and throw if it is absent.
 * mapRelease, or mapRegGet with a true third argument, removes the id again, after which the same
 * id can be registered anew.
 */
package charisma.sys.exp.func;

import charisma.sys.bean.AppSession;
import charisma.sys.common.ExpressHelper;
import charisma.sys.exception.CharismaException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p> 函数库之Map对象函数集</p>
 *
 */
public class MapFunc {

	public MapFunc() {
	}

	/**
	 * 从Map对象中取得给定的关键字对应的值对象。如，mapObj为Map对象：
	 * #get(mapObj,key)
	 */
	public Object mapGet(List list, AppSession session) throws CharismaException {
		if (list.size() < 2)
			throw new CharismaException(7, "函数mapGet必须提供参数mapObj,key!");
		Object mapObj = list.get(0);
		if (!(mapObj instanceof Map))
			throw new CharismaException(7, "函数mapGet中的第一个参数mapObj必须是Map类型的！");
		Map theMap = (Map)mapObj;
		// The key is the second argument exactly as given, with no conversion, so for a HashMap
		// the string "1" and the Integer 1 are different keys.
		return theMap.get(list.get(1));
	}

	/**
	 * 往Map对象中put对象的函数方法。如，mapObj为Map对象：
	 * #put(mapObj,key,value)
	 */
	public void mapPut(List list, AppSession session) throws CharismaException {
		if (list.size() < 3)
			throw new CharismaException(7, "函数mapPut必须提供参数mapObj,key,value!");
		Object mapObj = list.get(0);
		if (!(mapObj instanceof Map))
			throw new CharismaException(7, "函数mapPut中的第一个参数mapObj必须是Map类型的！");
		Map theMap = (Map)mapObj;
		theMap.put(list.get(1), list.get(2));
	}

	/**
	 * 从已注册的Map对象中实时取得数据的快速方法。
	 * #getMap("mapId",key)
	 */
	public Object mapRegGet(List list, AppSession session) throws CharismaException {
		if (list.size() < 2)
			throw new CharismaException(7, "函数mapRegGet必须提供参数mapID,key!");
		String mapId = (String)list.get(0);
		Object keyObj = list.get(1);
		Map theMap = null;
		Map registry = (Map)session.getParam("mapRegistryID");
		// A missing registry and an unregistered id both end in the same exception.
		if (registry != null) theMap = (Map)registry.get(mapId);
		if (theMap == null)
			throw new CharismaException(7, "没有找到标识为" + mapId + "的注册Map对象！");
		Object result = theMap.get(keyObj);
		// The removal happens after the value is read, so a releasing call still returns the
		// value.
		if (list.size() <= 2) return result;
		// 第三个参数为真时，取值后释放该注册
		if (registry != null && ExpressHelper.isTrue(String.valueOf(list.get(2))))
			registry.remove(mapId);
		return result;
	}

	/**
	 * 向已注册的Map对象中put数据的快速方法。
	 * #putMap("mapId",key,value)
	 */
	public void mapRegPut(List list, AppSession session) throws CharismaException {
		if (list.size() < 3)
			throw new CharismaException(7, "函数mapRegPut必须提供参数mapObj,key,value!");
		String mapId = (String)list.get(0);
		Object keyObj = list.get(1);
		Object valObj = list.get(2);
		Map theMap = null;
		Map registry = (Map)session.getParam("mapRegistryID");
		if (registry != null) theMap = (Map)registry.get(mapId);
		if (theMap == null)
			throw new CharismaException(7, "没有找到标识为" + mapId + "的注册Map对象！");
		theMap.put(keyObj, valObj);
	}

	/**
	 * 将框架中Map的某一变量注册，以便在函数中和模版里时候。如：
	 * #registry("mapId",mapObj)
	 */
	public Object mapRegistry(List list, AppSession session) throws CharismaException {
		if (list.size() < 2) throw new CharismaException(5, "函数mapRegistry必须提供参数mapID,mapObj");
		Map registry = (Map)session.getParam("mapRegistryID");
		if (registry == null) {
			registry = new HashMap();
			session.setParam("mapRegistryID", registry);
		}
		String mapId = (String)list.get(0);
		Map map = (Map)list.get(1);
		// An id already present is rejected rather than overwritten, so each registration needs a
		// release before the id is reused.
		if (registry.containsKey(mapId)) {
			throw new CharismaException(7, "已注册过ID为" + mapId
					+ "的Map对象，请确认以前注册的是否释放过!");
		}
		registry.put(mapId, map);
		if (list.size() > 2) {
			// An optional third argument is used as a key into the newly registered map, and its
			// value is returned.
			return map.get(list.get(2));
		}
		else
			return null;
	}

	/**
	 * 释放注册的Map对象。如：
	 * #releaseMap(mapID)
	 */
	public void mapRelease(List list, AppSession session) throws CharismaException {
		if (list.size() < 1) throw new CharismaException(5, "函数mapRelease必须提供参数mapID");
		Map registry = (Map)session.getParam("mapRegistryID");
		// Releasing with no registry or an unknown id does nothing.
		if (registry == null) return;
		registry.remove((String)list.get(0));
	}


}
