/*
 * Resolves the application home path from the charisma.home system property, falling back to the
 * CHARISMA_HOME environment variable, and throws IllegalStateException when both are null or
 * empty.
 */
package charisma.sys.util;

/**
 * 应用主配置路径: 由系统属性 charisma.home 或环境变量 CHARISMA_HOME 给定.
 * SysAppUtil 通过反射调用 getAppHomePath, 取不到时使用其缺省路径.
 */
public class AppHomePath {

	public static String getAppHomePath() {
		String path = System.getProperty("charisma.home");
		if (path == null || path.length() == 0) {
			path = System.getenv("CHARISMA_HOME");
		}
		if (path == null || path.length() == 0) {
			throw new IllegalStateException("charisma.home is not set");
		}
		return path;
	}
}
