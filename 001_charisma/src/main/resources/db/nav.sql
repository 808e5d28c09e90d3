-- The module navigation: the root category and the modules of the platform's entry points.
-- The root category (CATID 0 under SUPERCAT -1, the tree's start) and one category per part.
INSERT INTO ST_CATEGORY (CATID, SUPERCAT, CATTITLE, DISPNO, ISTOPMENU) VALUES (0, -1, '功能导航', 1, 0);
INSERT INTO ST_CATEGORY (CATID, SUPERCAT, CATTITLE, DISPNO, ISTOPMENU) VALUES (1, 0, '系统管理', 1, 0);
INSERT INTO ST_CATEGORY (CATID, SUPERCAT, CATTITLE, DISPNO, ISTOPMENU) VALUES (2, 0, '开发控制台', 2, 0);
INSERT INTO ST_CATEGORY (CATID, SUPERCAT, CATTITLE, DISPNO, ISTOPMENU) VALUES (3, 0, '报表转入', 3, 0);
-- System management: the entry actions of the platform's jobs.
INSERT INTO ST_MODULE (SUBSYS, MODID, CATID, MODTITLE, DISPNO, MODURL, TARGET, ISOUTACCESS, ISHIDE) VALUES ('sysmng', 1, 1, '用户管理', 1, 'sysmng.initUserNavSelUser.do', 'workspace', 0, 0);
INSERT INTO ST_MODULE (SUBSYS, MODID, CATID, MODTITLE, DISPNO, MODURL, TARGET, ISOUTACCESS, ISHIDE) VALUES ('sysmng', 2, 1, '角色管理', 2, 'sysmng.initRoleNavSelRole.do', 'workspace', 0, 0);
INSERT INTO ST_MODULE (SUBSYS, MODID, CATID, MODTITLE, DISPNO, MODURL, TARGET, ISOUTACCESS, ISHIDE) VALUES ('sysmng', 3, 1, '修改密码', 3, 'sysmng.initUpdUserPasswd.do', 'workspace', 0, 0);
INSERT INTO ST_MODULE (SUBSYS, MODID, CATID, MODTITLE, DISPNO, MODURL, TARGET, ISOUTACCESS, ISHIDE) VALUES ('sysmng', 4, 1, '系统参数', 4, 'sysmng.initSysParamAdmin.do', 'workspace', 0, 0);
INSERT INTO ST_MODULE (SUBSYS, MODID, CATID, MODTITLE, DISPNO, MODURL, TARGET, ISOUTACCESS, ISHIDE) VALUES ('sysmng', 5, 1, '子系统资源', 5, 'sysmng.initSubSysResAdmin.do', 'workspace', 0, 0);
INSERT INTO ST_MODULE (SUBSYS, MODID, CATID, MODTITLE, DISPNO, MODURL, TARGET, ISOUTACCESS, ISHIDE) VALUES ('sysmng', 6, 1, 'EJB信息', 6, 'sysmng.initEJBInfoAdmin.do', 'workspace', 0, 0);
INSERT INTO ST_MODULE (SUBSYS, MODID, CATID, MODTITLE, DISPNO, MODURL, TARGET, ISOUTACCESS, ISHIDE) VALUES ('sysmng', 7, 1, '快捷模块', 7, 'sysmng.initQuickModAdmin.do', 'workspace', 0, 0);
-- The designer console (shown only where the licence gives a console).
INSERT INTO ST_MODULE (SUBSYS, MODID, CATID, MODTITLE, DISPNO, MODURL, TARGET, ISOUTACCESS, ISHIDE) VALUES ('console', 1, 2, '报表列表', 1, 'sysmng.report.do?subSys=console&repID=1', 'workspace', 0, 0);
INSERT INTO ST_MODULE (SUBSYS, MODID, CATID, MODTITLE, DISPNO, MODURL, TARGET, ISOUTACCESS, ISHIDE) VALUES ('console', 2, 2, 'SQL向导', 2, 'sysmng.initSQL.do', 'workspace', 0, 0);
-- The add-on's report import, through its form.
INSERT INTO ST_MODULE (SUBSYS, MODID, CATID, MODTITLE, DISPNO, MODURL, TARGET, ISOUTACCESS, ISHIDE) VALUES ('sysmng', 8, 3, '报表转入', 1, 'charisma/zbds/resImport.jsp', 'workspace', 0, 0);
-- The designer console's other entry points: the stored-procedure guide, column info, the table-bean
-- generator (from its table picker) and template export/import, through their forms.
INSERT INTO ST_MODULE (SUBSYS, MODID, CATID, MODTITLE, DISPNO, MODURL, TARGET, ISOUTACCESS, ISHIDE) VALUES ('console', 3, 2, '存储过程向导', 3, 'charisma/console/report/guide/selSP.jsp', 'workspace', 0, 0);
INSERT INTO ST_MODULE (SUBSYS, MODID, CATID, MODTITLE, DISPNO, MODURL, TARGET, ISOUTACCESS, ISHIDE) VALUES ('console', 4, 2, '列信息', 4, 'charisma/console/sysres/colInfo.jsp', 'workspace', 0, 0);
INSERT INTO ST_MODULE (SUBSYS, MODID, CATID, MODTITLE, DISPNO, MODURL, TARGET, ISOUTACCESS, ISHIDE) VALUES ('console', 5, 2, '表Bean生成', 5, 'sysmng.selTbls.do?type=tblBean&subSys=sysmng', 'workspace', 0, 0);
INSERT INTO ST_MODULE (SUBSYS, MODID, CATID, MODTITLE, DISPNO, MODURL, TARGET, ISOUTACCESS, ISHIDE) VALUES ('console', 6, 2, '模板导出', 6, 'charisma/console/report/template/export.jsp', 'workspace', 0, 0);
INSERT INTO ST_MODULE (SUBSYS, MODID, CATID, MODTITLE, DISPNO, MODURL, TARGET, ISOUTACCESS, ISHIDE) VALUES ('console', 7, 2, '模板导入', 7, 'charisma/console/report/template/import.jsp', 'workspace', 0, 0);
-- The report designer's window (frame set console.1, opened from a report ID of console.1): the report's
-- resource tree on the left, the forms its nodes open in the workspace frame on the right.
INSERT INTO ST_FRAMESET (SUBSYS, FRAMESETID, FRAMESETDESC, TAGID, DISPTYPE, ROWSCOLS) VALUES ('console', 1, '报表设计', 'repDesigner', 1, '260,*');
INSERT INTO ST_FRAME (SUBSYS, FRAMESETID, FRAMEID, DISPNO, FRAMEDESC, TAGID, TAGNAME, FRAMEURL, ISBORDER, ISRESIZE, ISREDUCE, MINSIZE, SCROLLTYPE) VALUES ('console', 1, 'tree', 1, '报表资源树', 'repTree', 'repTree', '[%=contextRoot()%]/charisma/console/report/designer/repTree.jsp?subSys=[%=request(''repSubSys'')%]&repID=[%=request(''repID'')%]', 1, 1, 1, 0, 1);
INSERT INTO ST_FRAME (SUBSYS, FRAMESETID, FRAMEID, DISPNO, FRAMEDESC, TAGID, TAGNAME, FRAMEURL, ISBORDER, ISRESIZE, ISREDUCE, MINSIZE, SCROLLTYPE) VALUES ('console', 1, 'workspace', 2, '报表资源', 'workspace', 'workspace', NULL, 1, 1, 0, 0, 1);
-- Report schedules: deploy every valid schedule again.
INSERT INTO ST_MODULE (SUBSYS, MODID, CATID, MODTITLE, DISPNO, MODURL, TARGET, ISOUTACCESS, ISHIDE) VALUES ('console', 20, 2, '重新发布报表调度', 20, 'sysmng.repScheduleRedeployAll.do', 'workspace', 0, 0);
-- The pending report applications (console.900) and the insert and update definition guides, from
-- their table pickers.
INSERT INTO ST_MODULE (SUBSYS, MODID, CATID, MODTITLE, DISPNO, MODURL, TARGET, ISOUTACCESS, ISHIDE) VALUES ('console', 30, 2, '报表申请审核', 30, 'sysmng.report.do?subSys=console&repID=900', 'workspace', 0, 0);
INSERT INTO ST_MODULE (SUBSYS, MODID, CATID, MODTITLE, DISPNO, MODURL, TARGET, ISOUTACCESS, ISHIDE) VALUES ('console', 31, 2, '新增资源向导', 31, 'sysmng.selTbls.do?type=insResGuide&subSys=sysmng', 'workspace', 0, 0);
INSERT INTO ST_MODULE (SUBSYS, MODID, CATID, MODTITLE, DISPNO, MODURL, TARGET, ISOUTACCESS, ISHIDE) VALUES ('console', 32, 2, '更新资源向导', 32, 'sysmng.selTbls.do?type=updResGuide&subSys=sysmng', 'workspace', 0, 0);
-- The console's resource pages of frame sets, user forms, tab resources and master-detail definitions.
INSERT INTO ST_MODULE (SUBSYS, MODID, CATID, MODTITLE, DISPNO, MODURL, TARGET, ISOUTACCESS, ISHIDE) VALUES ('console', 50, 2, '框架集资源', 50, 'charisma/console/webui/frame/frameResAdmin.jsp', 'workspace', 0, 0);
INSERT INTO ST_MODULE (SUBSYS, MODID, CATID, MODTITLE, DISPNO, MODURL, TARGET, ISOUTACCESS, ISHIDE) VALUES ('console', 51, 2, '表单资源', 51, 'charisma/console/webui/form/formResAdmin.jsp', 'workspace', 0, 0);
INSERT INTO ST_MODULE (SUBSYS, MODID, CATID, MODTITLE, DISPNO, MODURL, TARGET, ISOUTACCESS, ISHIDE) VALUES ('console', 52, 2, '标签资源', 52, 'charisma/console/webui/tab/tabResAdmin.jsp', 'workspace', 0, 0);
INSERT INTO ST_MODULE (SUBSYS, MODID, CATID, MODTITLE, DISPNO, MODURL, TARGET, ISOUTACCESS, ISHIDE) VALUES ('console', 53, 2, '组合维护资源', 53, 'charisma/console/dbop/mDBOpResAdmin.jsp', 'workspace', 0, 0);
-- The console's resource pages: delete definitions, upload resources, simple flows, MVC actions and
-- dictionaries of a subsystem.
INSERT INTO ST_MODULE (SUBSYS, MODID, CATID, MODTITLE, DISPNO, MODURL, TARGET, ISOUTACCESS, ISHIDE) VALUES ('console', 60, 2, '删除资源', 60, 'charisma/console/dbop/deleteResAdmin.jsp', 'workspace', 0, 0);
INSERT INTO ST_MODULE (SUBSYS, MODID, CATID, MODTITLE, DISPNO, MODURL, TARGET, ISOUTACCESS, ISHIDE) VALUES ('console', 61, 2, '上传资源', 61, 'charisma/console/sysres/uploadResAdmin.jsp', 'workspace', 0, 0);
INSERT INTO ST_MODULE (SUBSYS, MODID, CATID, MODTITLE, DISPNO, MODURL, TARGET, ISOUTACCESS, ISHIDE) VALUES ('console', 62, 2, '简单流程', 62, 'charisma/console/sysres/simpleFlowAdmin.jsp', 'workspace', 0, 0);
INSERT INTO ST_MODULE (SUBSYS, MODID, CATID, MODTITLE, DISPNO, MODURL, TARGET, ISOUTACCESS, ISHIDE) VALUES ('console', 63, 2, 'MVC动作', 63, 'charisma/console/mvc/mvcResAdmin.jsp', 'workspace', 0, 0);
INSERT INTO ST_MODULE (SUBSYS, MODID, CATID, MODTITLE, DISPNO, MODURL, TARGET, ISOUTACCESS, ISHIDE) VALUES ('console', 64, 2, '字典资源', 64, 'charisma/console/sysres/dicResAdmin.jsp', 'workspace', 0, 0);
-- Module administration (the category and module tree with their update forms) and the users of a work group.
INSERT INTO ST_MODULE (SUBSYS, MODID, CATID, MODTITLE, DISPNO, MODURL, TARGET, ISOUTACCESS, ISHIDE) VALUES ('console', 40, 2, '模块管理', 40, 'charisma/console/sysres/catmod/modAdmin.jsp', 'workspace', 0, 0);
INSERT INTO ST_MODULE (SUBSYS, MODID, CATID, MODTITLE, DISPNO, MODURL, TARGET, ISOUTACCESS, ISHIDE) VALUES ('sysmng', 40, 1, '工作组用户', 40, 'charisma/sysmng/sysuser/wgUsers.jsp', 'workspace', 0, 0);
-- The regions with their departments, and the error log (system reports sysmng.200, .201).
INSERT INTO ST_MODULE (SUBSYS, MODID, CATID, MODTITLE, DISPNO, MODURL, TARGET, ISOUTACCESS, ISHIDE) VALUES
  ('sysmng', 200, 1, '区域部门', 200, 'sysmng.report.do?subSys=sysmng&repID=200', 'workspace', 0, 0),
  ('sysmng', 201, 1, '错误日志', 201, 'sysmng.report.do?subSys=sysmng&repID=201', 'workspace', 0, 0);

-- The designer console's lists of database connections, sequences and insert and update definitions.
INSERT INTO ST_MODULE (SUBSYS, MODID, CATID, MODTITLE, DISPNO, MODURL, TARGET, ISOUTACCESS, ISHIDE) VALUES ('console', 200, 2, '数据库连接', 200, 'sysmng.report.do?subSys=console&repID=200', 'workspace', 0, 0);
INSERT INTO ST_MODULE (SUBSYS, MODID, CATID, MODTITLE, DISPNO, MODURL, TARGET, ISOUTACCESS, ISHIDE) VALUES ('console', 201, 2, '序列', 201, 'sysmng.report.do?subSys=console&repID=201', 'workspace', 0, 0);
INSERT INTO ST_MODULE (SUBSYS, MODID, CATID, MODTITLE, DISPNO, MODURL, TARGET, ISOUTACCESS, ISHIDE) VALUES ('console', 202, 2, '新增资源', 202, 'sysmng.report.do?subSys=console&repID=16', 'workspace', 0, 0);
INSERT INTO ST_MODULE (SUBSYS, MODID, CATID, MODTITLE, DISPNO, MODURL, TARGET, ISOUTACCESS, ISHIDE) VALUES ('console', 203, 2, '更新资源', 203, 'sysmng.report.do?subSys=console&repID=15', 'workspace', 0, 0);
