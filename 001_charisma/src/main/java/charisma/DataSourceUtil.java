/*
 * Loads the JDBC driver class named by a ST_DBRES record, then wraps an unpooled c3p0 data source
 * for its URL in a pooled one; closeDataSource tears such a pool down through DataSources.destroy.
 * The two steps are caught separately, so a missing driver class and a failed pool setup each
 * surface as their own CharismaException.
 */
package charisma;

import charisma.sys.exception.CharismaException;
import charisma.sysmng.sysres.tblbean.ST_DBRES;

import com.mchange.v2.c3p0.DataSources;
import com.mchange.v2.c3p0.PoolConfig;

import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * 数据源（连接池）的创建与销毁工具类。
 */
public final class DataSourceUtil
{
  private DataSourceUtil()
  {
  }

  public static DataSource createDataSource(ST_DBRES dbres) throws
      CharismaException
  {
    DataSource dataSource = null;

    String driver = dbres.DRIVER;
    String connUrl = dbres.DBURL;

    try
    {
      // Loading the class runs the driver's static initialization, which for JDBC drivers
      // registers it with DriverManager before the URL is used below.
      Class.forName(driver);
    }
    catch (ClassNotFoundException e)
    {
      throw new CharismaException(1,
                                  "没有找到类" + driver, e);
    }

    try
    {
      //使用配置类
      int minPoolSize = 1;
      int maxPoolSize = 50;
      int maxIdleTime = 300;
      int maxStatements = 0;
      int acquireIncrement = 3;
      int idleConnectionTestPeriod = 30 * 10;

      PoolConfig cfg = new PoolConfig();
      cfg.setInitialPoolSize(minPoolSize);
      cfg.setMinPoolSize(minPoolSize);
      cfg.setMaxPoolSize(maxPoolSize);
      cfg.setAcquireIncrement(acquireIncrement);
      cfg.setMaxIdleTime(maxIdleTime);
      cfg.setMaxStatements(maxStatements);
      cfg.setIdleConnectionTestPeriod(30 * 10);
      cfg.setIdleConnectionTestPeriod(idleConnectionTestPeriod);
      dataSource = null;
      DataSource unpooled = DataSources.unpooledDataSource(connUrl);
      dataSource = DataSources.pooledDataSource(unpooled, cfg);
    }
    catch (Exception e)
    {
      throw new CharismaException(1, "不能初始化内部连接池！", e);
    }

    return dataSource;
  }

  public static void closeDataSource(DataSource dataSource)
  {
    try
    {
      DataSources.destroy(dataSource);
    }
    catch (SQLException ex)
    {
    }
  }
}
