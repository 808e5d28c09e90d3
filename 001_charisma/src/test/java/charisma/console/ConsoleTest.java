package charisma.console;

import static org.junit.Assert.*;

import charisma.mvc.model.MVCResManager;
import charisma.mvc.tblbean.ST_MVCACTION;
import charisma.sys.bean.AppSession;
import charisma.sys.db.DBOpUtil;
import charisma.sys.exception.CharismaException;
import charisma.test.WebMocks;
import charisma.web.mvc.AbstractAction;
import charisma.web.mvc.ActionResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ConsoleTest {

	static final AppSession admin = new AppSession("admin");

	static DBOpUtil db() {
		return new DBOpUtil(null, "sysmng", admin);
	}

	static void sql(String sql, Object[] values) throws CharismaException {
		db().executeUpdate(sql, new ArrayList(Arrays.asList(values)));
	}

	static void ddl(String sql) throws CharismaException {
		db().executeUpdate(sql, new ArrayList());
	}

	static List[] query(String sql, Object[] values) throws CharismaException {
		return db().executeQuery(sql, new ArrayList(Arrays.asList(values)));
	}

	static ActionResult perform(String actID, WebMocks web, AppSession session) throws Exception {
		ST_MVCACTION row = new MVCResManager(session).getMVCAction("sysmng", actID);
		AbstractAction action = (AbstractAction) Class.forName(row.ACTCLASS).newInstance();
		return action.perform(web.request, web.response, session);
	}

	@BeforeClass
	public static void seed() throws Exception {
		ddl("DROP TABLE IF EXISTS CT13_ORDER");
		ddl("CREATE TABLE CT13_ORDER (ORDERID INT NOT NULL PRIMARY KEY COMMENT '订单号', REGION VARCHAR(20) NOT NULL COMMENT '地区', AMOUNT DECIMAL(10,2), ODATE DATETIME, REMARK VARCHAR(200))");
		sql("INSERT INTO CT13_ORDER VALUES (1,'N',100.00,'2024-01-05',NULL),(2,'N',50.50,'2024-02-10',NULL),(3,'S',200.00,'2024-01-20',NULL),(4,'S',30.00,'2024-03-01',NULL),(5,'E',80.00,'2024-02-15',NULL)", new Object[0]);
		sql("INSERT IGNORE INTO ST_SUBSYS (SUBSYS, SYSDESC, DBRESID) VALUES ('demo','演示','sysdb')", new Object[0]);
	}

	@Test
	public void explore() throws Exception {
		WebMocks web = new WebMocks().param("subSys", "demo").param("repSQL", "SELECT ORDERID, REGION, AMOUNT FROM CT13_ORDER WHERE REGION=? AND AMOUNT>?").param("repDesc", "订单");
		ActionResult r = perform("setSQL", web, admin);
		System.out.println("URL " + r.getUrlPath() + " msg " + r.getActMessage());
		List[] rows = query("SELECT * FROM ST_REPFIELD WHERE SUBSYS='demo'", new Object[0]);
		for (int i = 0; i < rows[0].size(); i++) {
			StringBuffer sb = new StringBuffer();
			for (int j = 0; j < rows.length; j++) sb.append(rows[j].get(i)).append("|");
			System.out.println(sb);
		}
		rows = query("SELECT * FROM ST_REPCND WHERE SUBSYS='demo'", new Object[0]);
		for (int i = 0; i < rows[0].size(); i++) {
			StringBuffer sb = new StringBuffer();
			for (int j = 0; j < rows.length; j++) sb.append(rows[j].get(i)).append("|");
			System.out.println(sb);
		}
	}
}
