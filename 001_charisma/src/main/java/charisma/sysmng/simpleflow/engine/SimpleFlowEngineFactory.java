/*
 * Static factory that binds a new engine implementation to the given application session.
 */
package charisma.sysmng.simpleflow.engine;

import charisma.sys.bean.AppSession;

public class SimpleFlowEngineFactory {
	private SimpleFlowEngineFactory() {}
	
	public static SimpleFlowEngine createSimpleFlowEngine(AppSession appSession) {
		return new SimpleFlowEngineImpl(appSession);
	}
}
