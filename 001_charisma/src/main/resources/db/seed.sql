-- Seed rows the system core needs: the sysmng subsystem, the root organization, one administrator
-- (user admin, password admin123, stored as CryptHelper.md5 gives it).
INSERT INTO ST_SUBSYS (SUBSYS, SYSDESC, DBRESID) VALUES ('sysmng', '系统管理', 'sysdb');
INSERT INTO ST_REGION (RGID, RGNAME, RGLEVEL) VALUES ('00', 'Charisma', 0);
INSERT INTO ST_DEPT (RGID, DEPTID, DEPTNAME, DEPTLEVEL) VALUES ('00', '0001', '未设定', 0);
INSERT INTO ST_SYSUSER (USERID, PASSWD, USERNAME, REGION, GRADE, DEPT, POST, USERTYPE, DISPNO, USERSTAT, ISBINDIP)
  VALUES ('admin', '0192023A7BBD73250516F069DF18B500', '系统管理员', '00', 1, '0001', 1, 1, 1, 1, 0);
-- The designer's subsystem: its definitions (flows, reports...) live in the system database.
INSERT INTO ST_SUBSYS (SUBSYS, SYSDESC, DBRESID) VALUES ('console', '开发控制台', 'sysdb');
-- The designer's sequences: new report ids and new permission ids.
INSERT INTO ST_SEQUENCE (SUBSYS, SEQID, SEQDESC, CURVAL, STEPLEN, SEQTYPE, ISFOURYEAR, BASESIZE) VALUES ('console', 'reportID', '报表标识', 1000, 1, 1, 0, 0);
INSERT INTO ST_SEQUENCE (SUBSYS, SEQID, SEQDESC, CURVAL, STEPLEN, SEQTYPE, ISFOURYEAR, BASESIZE) VALUES ('console', 'permissionID', '权限标识', 1000, 1, 1, 0, 0);
INSERT INTO ST_SEQUENCE (SUBSYS, SEQID, SEQDESC, CURVAL, STEPLEN, SEQTYPE, ISFOURYEAR, BASESIZE) VALUES ('console', 'tabID', '标签页标识', 1000, 1, 1, 0, 0);
INSERT INTO ST_SEQUENCE (SUBSYS, SEQID, SEQDESC, CURVAL, STEPLEN, SEQTYPE, ISFOURYEAR, BASESIZE) VALUES ('console', 'frameSetID', '框架集标识', 1000, 1, 1, 0, 0);
INSERT INTO ST_SEQUENCE (SUBSYS, SEQID, SEQDESC, CURVAL, STEPLEN, SEQTYPE, ISFOURYEAR, BASESIZE) VALUES ('console', 'simpleFlowID', '简单流程标识', 1000, 1, 1, 0, 0);
INSERT INTO ST_SEQUENCE (SUBSYS, SEQID, SEQDESC, CURVAL, STEPLEN, SEQTYPE, ISFOURYEAR, BASESIZE) VALUES ('console', 'refDicSubKind', '引用字典标识', 1000, 1, 1, 0, 0);
INSERT INTO ST_SEQUENCE (SUBSYS, SEQID, SEQDESC, CURVAL, STEPLEN, SEQTYPE, ISFOURYEAR, BASESIZE) VALUES ('console', 'dynaDicSubKind', '动态字典标识', 1000, 1, 1, 0, 0);
-- The system's log ids.
INSERT INTO ST_SEQUENCE (SUBSYS, SEQID, SEQDESC, CURVAL, STEPLEN, SEQTYPE, ISFOURYEAR, BASESIZE) VALUES ('sysmng', 'errLogID', '错误日志标识', 0, 1, 1, 0, 0);
INSERT INTO ST_SEQUENCE (SUBSYS, SEQID, SEQDESC, CURVAL, STEPLEN, SEQTYPE, ISFOURYEAR, BASESIZE) VALUES ('sysmng', 'sqlLogID', 'SQL日志标识', 0, 1, 1, 0, 0);
-- The report cache ("rundata") lives in the system database.
INSERT INTO ST_SUBSYS (SUBSYS, SYSDESC, DBRESID) VALUES ('rundata', '运行数据', 'sysdb');
-- Number formats of report cells (the code's own defaults).
INSERT INTO ST_SYSPARAM (SUBSYS, PARAMNAME, PARAMVALUE, ISCACHE, PARAMDESC) VALUES ('sysmng', 'decimalFormat', '##0.##', 1, '小数格式');
INSERT INTO ST_SYSPARAM (SUBSYS, PARAMNAME, PARAMVALUE, ISCACHE, PARAMDESC) VALUES ('sysmng', 'intFormat', '##0', 1, '整数格式');
-- Logon: no class runs after logon (logonPost empty), and logons are not logged (isLogLogon 0).
INSERT INTO ST_SYSPARAM (SUBSYS, PARAMNAME, PARAMVALUE, ISCACHE, PARAMDESC) VALUES ('sysmng', 'logonPost', NULL, 1, '登录后处理类');
INSERT INTO ST_SYSPARAM (SUBSYS, PARAMNAME, PARAMVALUE, ISCACHE, PARAMDESC) VALUES ('sysmng', 'isLogLogon', '0', 1, '是否记录登录日志');
-- The designer's sequence of new user form ids (FormResAdmin draws them per subsystem).
INSERT INTO ST_SEQUENCE (SUBSYS, SEQID, SEQDESC, CURVAL, STEPLEN, SEQTYPE, ISFOURYEAR, BASESIZE) VALUES ('console', 'formID', '表单标识', 1000, 1, 1, 0, 0);
-- The tree IDs that OrganizationManager makes for new regions and departments: the width of each level and
-- their sequences (department 0001 above is taken).
INSERT INTO ST_SYSPARAM (SUBSYS, PARAMNAME, PARAMVALUE, ISCACHE, PARAMDESC) VALUES ('sysmng', 'regionIDRule', '22222', 1, '区域标识规则'), ('sysmng', 'deptIDRule', '4222', 1, '部门标识规则');
INSERT INTO ST_SEQUENCE (SUBSYS, SEQID, SEQDESC, CURVAL, STEPLEN, SEQTYPE, ISFOURYEAR, BASESIZE) VALUES ('sysmng', 'regionID', '区域标识', 0, 1, 1, 0, 0), ('sysmng', 'deptID', '部门标识', 1, 1, 1, 0, 0);
