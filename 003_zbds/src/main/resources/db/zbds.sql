-- Rows the zbds add-on needs in the system database.
-- The "orig" database resource (the source report definitions ResImpotor reads) and its subsystem.
INSERT INTO ST_DBRES (DBRESID, DBRESDESC, DBTYPE, CONNTYPE, DRIVER, DBURL, DBUSER, PASSWD)
  VALUES ('orig', '原报表定义库', 4, 1, 'org.mariadb.jdbc.Driver', 'jdbc:mariadb://localhost:3306/orig', 'charisma', NULL);
INSERT INTO ST_SUBSYS (SUBSYS, SYSDESC, DBRESID) VALUES ('orig', '原报表定义', 'orig');
-- The add-on's subsystem, where its reports live (the data in the system database).
INSERT INTO ST_SUBSYS (SUBSYS, SYSDESC, DBRESID) VALUES ('kt2006', '汇总报表', 'sysdb');
-- The add-on's expression function curHslx, registered as a user function (FUNCTYPE 3: a mapped method).
INSERT INTO ST_USEREXPFUNC (SUBSYS, FUNCNAME, MAPMETHOD, FUNCTYPE, FUNCDESC)
  VALUES ('kt2006', 'curHslx', 'com.brataro.zbds.sys.func.TaxFunc.curHslx', 3, '当前汇率类型');
