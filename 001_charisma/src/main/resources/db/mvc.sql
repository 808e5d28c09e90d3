-- MVC actions: /sysmng.<ACTID>.do runs ACTCLASS; the page comes from the action's result
-- (ST_MVCURL by URLPATHID, then ST_MVCGURL), else from URLPATH here.
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'dicGrpPopDic', 'DicGrpPopDic', 1, 'charisma.console.web.action.popdic.DicGrpPopDic', 0, 0, 0, NULL);
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'dicSubKindPopDic', 'DicSubKindPopDic', 1, 'charisma.console.web.action.popdic.DicSubKindPopDic', 0, 0, 0, NULL);
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'selCols', 'SelColsAction', 1, 'charisma.console.web.action.syspub.SelColsAction', 0, 0, 0, NULL);
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'selTbls', 'SelTblsAction', 1, 'charisma.console.web.action.syspub.SelTblsAction', 0, 0, 0, NULL);
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'dBOpColPopDic', 'DBOpColPopDic', 1, 'charisma.console.web.dbop.action.popdic.DBOpColPopDic', 0, 0, 0, NULL);
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'dBOpColsPopDic', 'DBOpColsPopDic', 1, 'charisma.console.web.dbop.action.popdic.DBOpColsPopDic', 0, 0, 0, NULL);
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'insSelColPopDic', 'InsSelColPopDic', 1, 'charisma.console.web.dbop.action.popdic.InsSelColPopDic', 0, 0, 0, NULL);
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'updSelColPopDic', 'UpdSelColPopDic', 1, 'charisma.console.web.dbop.action.popdic.UpdSelColPopDic', 0, 0, 0, NULL);
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'dBOpInitColInfo', 'DBOpInitColInfo', 1, 'charisma.console.web.dbop.guide.action.DBOpInitColInfo', 0, 0, 0, NULL);
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'insResSelCols', 'InsResSelCols', 1, 'charisma.console.web.dbop.guide.action.InsResSelCols', 0, 0, 0, NULL);
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'updResSelCols', 'UpdResSelCols', 1, 'charisma.console.web.dbop.guide.action.UpdResSelCols', 0, 0, 0, NULL);
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'tblBean', 'TblBean', 1, 'charisma.console.web.devkit.action.TblBean', 0, 0, 0, '/charisma/console/devkit/tblBean.jsp');
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'repApplyCheck', 'RepApplyCheck', 1, 'charisma.console.web.report.apply.action.RepApplyCheck', 0, 0, 0, NULL);
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'repApplyDeploy', 'RepApplyDeploy', 1, 'charisma.console.web.report.apply.action.RepApplyDeploy', 0, 0, 0, NULL);
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'repApplyUpdate', 'RepApplyUpdate', 1, 'charisma.console.web.report.apply.action.RepApplyUpdate', 0, 0, 0, NULL);
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'crossRepGuide', 'CrossRepGuide', 1, 'charisma.console.web.report.guide.action.CrossRepGuide', 0, 0, 0, NULL);
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'initSQL', 'InitSQL', 1, 'charisma.console.web.report.guide.action.InitSQL', 0, 0, 0, '/charisma/console/report/guide/sql.jsp');
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'selSP', 'SelSP', 1, 'charisma.console.web.report.guide.action.SelSP', 0, 0, 0, NULL);
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'setCnd', 'SetCnd', 1, 'charisma.console.web.report.guide.action.SetCnd', 0, 0, 0, '/charisma/console/report/guide/cnd.jsp');
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'setGroupBy', 'SetGroupBy', 1, 'charisma.console.web.report.guide.action.SetGroupBy', 0, 0, 0, NULL);
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'setHaving', 'SetHaving', 1, 'charisma.console.web.report.guide.action.SetHaving', 0, 0, 0, '/sysmng.initSQL.do');
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'setOrderBy', 'SetOrderBy', 1, 'charisma.console.web.report.guide.action.SetOrderBy', 0, 0, 0, '/charisma/console/report/guide/orderBy.jsp');
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'setSQL', 'SetSQL', 1, 'charisma.console.web.report.guide.action.SetSQL', 0, 0, 0, NULL);
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'repPrtAdmin', 'RepPrtAdmin', 1, 'charisma.console.web.report.resadmin.action.RepPrtAdmin', 0, 0, 0, NULL);
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'repairRep', 'RepairRepAction', 1, 'charisma.console.web.report.resadmin.action.RepairRepAction', 0, 0, 0, NULL);
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'tplExport', 'ExportAction', 1, 'charisma.console.web.report.template.action.ExportAction', 0, 0, 0, NULL);
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'tplImport', 'ImportAction', 1, 'charisma.console.web.report.template.action.ImportAction', 0, 0, 0, NULL);
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'modAdminSubTree', 'ModAdminSubTreeAction', 1, 'charisma.console.web.sysres.catmod.action.ModAdminSubTreeAction', 0, 0, 0, NULL);
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'colInfoSelTbl', 'ColInfoSelTbl', 1, 'charisma.console.web.sysres.colinfo.action.ColInfoSelTbl', 0, 0, 0, NULL);
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'repairColInfo', 'RepairColInfoAction', 1, 'charisma.console.web.sysres.colinfo.action.RepairColInfoAction', 0, 0, 0, NULL);
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'popSetDic', 'PopSetDicAction', 1, 'charisma.web.action.popdic.PopSetDicAction', 0, 0, 0, NULL);
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'errLogDetail', 'ErrLogDetail', 1, 'charisma.web.action.showmsg.ErrLogDetail', 0, 0, 0, NULL);
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'curSvrTime', 'CurSvrTimeAction', 1, 'charisma.web.action.syspub.CurSvrTimeAction', 0, 0, 0, NULL);
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'download', 'DownloadAction', 1, 'charisma.web.action.syspub.DownloadAction', 0, 0, 0, NULL);
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'image', 'DownloadAction', 1, 'charisma.web.action.syspub.DownloadAction', 0, 0, 0, NULL);
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'drawLine', 'DrawLineAction', 1, 'charisma.web.action.syspub.DrawLineAction', 0, 0, 0, NULL);
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'logon', 'LogonAction', 1, 'charisma.web.action.syspub.LogonAction', 0, 0, 0, NULL);
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'logout', 'LogoutAction', 1, 'charisma.web.action.syspub.LogoutAction', 0, 0, 0, NULL);
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'batchDel', 'BatchDelAction', 1, 'charisma.web.dbop.action.BatchDelAction', 0, 0, 0, NULL);
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'batchUpd', 'BatchUpdAction', 1, 'charisma.web.dbop.action.BatchUpdAction', 0, 0, 0, NULL);
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'delete', 'DeleteAction', 1, 'charisma.web.dbop.action.DeleteAction', 0, 0, 0, NULL);
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'initInsert', 'InitInsOrUpdAction', 1, 'charisma.web.dbop.action.InitInsOrUpdAction', 0, 0, 0, NULL);
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'insert', 'InsertAction', 1, 'charisma.web.dbop.action.InsertAction', 0, 0, 0, NULL);
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'mDBOp', 'MDBOpAction', 1, 'charisma.web.dbop.action.MDBOpAction', 0, 0, 0, NULL);
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'update', 'UpdateAction', 1, 'charisma.web.dbop.action.UpdateAction', 0, 0, 0, NULL);
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'repChart', 'RepChartAction', 1, 'charisma.web.report.action.RepChartAction', 0, 0, 0, NULL);
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'repExport', 'RepExportAction', 1, 'charisma.web.report.action.RepExportAction', 0, 0, 0, NULL);
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'repRst', 'RepRstAction', 1, 'charisma.web.report.action.RepRstAction', 0, 0, 0, NULL);
-- The report page every report link opens (sysmng.report.do?subSys=..&repID=..): no action class, forwarded with its parameters.
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'report', 'ReportPage', 1, NULL, 0, 0, 0, '/charisma/report/report.jsp');
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'repRstCheck', 'RepRstCheckAction', 1, 'charisma.web.report.action.RepRstCheckAction', 0, 0, 0, NULL);
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'repSubTree', 'RepSubTreeAction', 1, 'charisma.web.report.action.RepSubTreeAction', 0, 0, 0, NULL);
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'srCellRstSave', 'SrCellRstSave', 1, 'charisma.web.report.action.SrCellRstSave', 0, 0, 0, NULL);
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'repScheduleDeploy', 'RepScheduleDeploy', 1, 'charisma.web.report.schedule.action.RepScheduleDeploy', 0, 0, 0, NULL);
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'repScheduleRedeployAll', 'RepScheduleRedeployAll', 1, 'charisma.web.report.schedule.action.RepScheduleRedeployAll', 0, 0, 0, NULL);
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'repScheduleRun', 'RepScheduleRun', 1, 'charisma.web.report.schedule.action.RepScheduleRun', 0, 0, 0, NULL);
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'repScheduleStop', 'RepScheduleStop', 1, 'charisma.web.report.schedule.action.RepScheduleStop', 0, 0, 0, NULL);
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'modNavSubTree', 'ModNavSubTreeAction', 1, 'charisma.web.sys.modnav.action.ModNavSubTreeAction', 0, 0, 0, NULL);
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'initEJBInfoAdmin', 'InitEJBInfoAdmin', 1, 'charisma.web.sysmng.ejbinfo.action.InitEJBInfoAdmin', 0, 0, 0, NULL);
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'initQuickModAdmin', 'InitQuickModAdmin', 1, 'charisma.web.sysmng.quickmod.action.InitQuickModAdmin', 0, 0, 0, NULL);
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'qModAdminSubTree', 'QModAdminSubTreeAction', 1, 'charisma.web.sysmng.quickmod.action.QModAdminSubTreeAction', 0, 0, 0, NULL);
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'quickModAdmin', 'QuickModAdmin', 1, 'charisma.web.sysmng.quickmod.action.QuickModAdmin', 0, 0, 0, NULL);
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'initRoleNavSelRole', 'InitRoleNavSelRole', 1, 'charisma.web.sysmng.security.action.InitRoleNavSelRole', 0, 0, 0, NULL);
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'initUserNavSelUser', 'InitUserNavSelUser', 1, 'charisma.web.sysmng.security.action.InitUserNavSelUser', 0, 0, 0, NULL);
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'insRolePermissions', 'InsRolePermissions', 1, 'charisma.web.sysmng.security.action.InsRolePermissions', 0, 0, 0, NULL);
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'roleNavGrantRoleUsers', 'RoleNavGrantRoleUsers', 1, 'charisma.web.sysmng.security.action.RoleNavGrantRoleUsers', 0, 0, 0, NULL);
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'roleNavRevokeRoleUsers', 'RoleNavRevokeRoleUsers', 1, 'charisma.web.sysmng.security.action.RoleNavRevokeRoleUsers', 0, 0, 0, NULL);
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'userNavGrantRoles', 'UserNavGrantRoles', 1, 'charisma.web.sysmng.security.action.UserNavGrantRoles', 0, 0, 0, NULL);
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'userNavRevokeRoles', 'UserNavRevokeRoles', 1, 'charisma.web.sysmng.security.action.UserNavRevokeRoles', 0, 0, 0, NULL);
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'initSubSysResAdmin', 'InitSubSysResAdmin', 1, 'charisma.web.sysmng.subsys.action.InitSubSysResAdmin', 0, 0, 0, NULL);
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'initSysParamAdmin', 'InitSysParamAdmin', 1, 'charisma.web.sysmng.sysparam.action.InitSysParamAdmin', 0, 0, 0, NULL);
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'clearUserPasswd', 'ClearUserPasswd', 1, 'charisma.web.sysmng.sysuser.action.ClearUserPasswd', 0, 0, 0, NULL);
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'initUpdUserPasswd', 'InitUpdUserPasswd', 1, 'charisma.web.sysmng.sysuser.action.InitUpdUserPasswd', 0, 0, 0, NULL);
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'insWgUsers', 'InsWgUsers', 1, 'charisma.web.sysmng.sysuser.action.InsWgUsers', 0, 0, 0, NULL);
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'updUserPasswd', 'UpdUserPasswd', 1, 'charisma.web.sysmng.sysuser.action.UpdUserPasswd', 0, 0, 0, NULL);
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'resImport', 'ImportAction', 1, 'com.brataro.zbds.action.importor.ImportAction', 0, 0, 0, NULL);
UPDATE ST_MVCACTION SET ISREDIRECT = 1, URLPATH = '/logon.jsp' WHERE SUBSYS = 'sysmng' AND ACTID = 'logout';
INSERT INTO ST_MVCURL (SUBSYS, ACTID, URLPATHID, ISREDIRECT, URLPATH) VALUES ('sysmng', 'logon', 'ok', 1, '/charisma/main.jsp');
INSERT INTO ST_MVCURL (SUBSYS, ACTID, URLPATHID, ISREDIRECT, URLPATH) VALUES ('sysmng', 'logon', 'fail', 0, '/logon.jsp');
INSERT INTO ST_MVCURL (SUBSYS, ACTID, URLPATHID, ISREDIRECT, URLPATH) VALUES ('sysmng', 'logon', 'ssoMsg', 0, '/charisma/syspub/showMsg.jsp');
INSERT INTO ST_MVCGURL (SUBSYS, URLPATHID, ISREDIRECT, URLPATH) VALUES ('sysmng', 'showMsg', 0, '/charisma/syspub/showMsg.jsp');
INSERT INTO ST_MVCGURL (SUBSYS, URLPATHID, ISREDIRECT, URLPATH) VALUES ('sysmng', 'postAction', 0, '/charisma/syspub/popaction/postAction.jsp');
-- Actions that end in a message: their result is shown on showMsg.jsp (an action that is handed a
-- return URL, backActURL or callerPageURL, still goes back there itself).
UPDATE ST_MVCACTION SET URLPATH = '/charisma/syspub/showMsg.jsp', ISREDIRECT = 0 WHERE SUBSYS = 'sysmng' AND ACTID IN ('updUserPasswd', 'clearUserPasswd', 'insWgUsers', 'userNavGrantRoles', 'userNavRevokeRoles', 'roleNavGrantRoleUsers', 'roleNavRevokeRoleUsers', 'insRolePermissions', 'quickModAdmin', 'errLogDetail', 'srCellRstSave', 'tplImport', 'repApplyCheck', 'repApplyDeploy', 'repApplyUpdate', 'repairRep', 'repairColInfo', 'update', 'batchUpd', 'delete', 'batchDel', 'mDBOp', 'repScheduleDeploy', 'repScheduleRun', 'repScheduleStop', 'repScheduleRedeployAll', 'resImport');
-- The report guide: a group-by goes to the having step, none straight to the SQL page; the table and column pickers by the type the page posts.
INSERT INTO ST_MVCURL (SUBSYS, ACTID, URLPATHID, ISREDIRECT, URLPATH) VALUES ('sysmng', 'setGroupBy', 'initSQL', 0, '/sysmng.initSQL.do');
INSERT INTO ST_MVCURL (SUBSYS, ACTID, URLPATHID, ISREDIRECT, URLPATH) VALUES ('sysmng', 'setGroupBy', 'initHaving', 0, '/charisma/console/report/guide/having.jsp');
INSERT INTO ST_MVCURL (SUBSYS, ACTID, URLPATHID, ISREDIRECT, URLPATH) VALUES ('sysmng', 'selTbls', 'repGuide', 0, '/charisma/console/syspub/selTbls.jsp');
INSERT INTO ST_MVCURL (SUBSYS, ACTID, URLPATHID, ISREDIRECT, URLPATH) VALUES ('sysmng', 'selTbls', 'tblBean', 0, '/charisma/console/syspub/selTbls.jsp');
INSERT INTO ST_MVCURL (SUBSYS, ACTID, URLPATHID, ISREDIRECT, URLPATH) VALUES ('sysmng', 'selCols', 'repGuide', 0, '/charisma/console/syspub/selCols.jsp');
INSERT INTO ST_MVCURL (SUBSYS, ACTID, URLPATHID, ISREDIRECT, URLPATH) VALUES ('sysmng', 'selCols', 'tblBean', 0, '/charisma/console/syspub/selCols.jsp');
-- The entry pages of the parameters, subsystem resources and EJB interfaces: the console's or the system's.
INSERT INTO ST_MVCURL (SUBSYS, ACTID, URLPATHID, ISREDIRECT, URLPATH) VALUES ('sysmng', 'initSysParamAdmin', 'console', 1, '/charisma/sysmng/sysparam/sysParamAdmin.jsp?entry=console');
INSERT INTO ST_MVCURL (SUBSYS, ACTID, URLPATHID, ISREDIRECT, URLPATH) VALUES ('sysmng', 'initSysParamAdmin', 'sysmng', 1, '/charisma/sysmng/sysparam/sysParamAdmin.jsp?entry=sysmng');
INSERT INTO ST_MVCURL (SUBSYS, ACTID, URLPATHID, ISREDIRECT, URLPATH) VALUES ('sysmng', 'initSubSysResAdmin', 'console', 1, '/charisma/sysmng/subsys/subSysResAdmin.jsp?entry=console');
INSERT INTO ST_MVCURL (SUBSYS, ACTID, URLPATHID, ISREDIRECT, URLPATH) VALUES ('sysmng', 'initSubSysResAdmin', 'sysmng', 1, '/charisma/sysmng/subsys/subSysResAdmin.jsp?entry=sysmng');
INSERT INTO ST_MVCURL (SUBSYS, ACTID, URLPATHID, ISREDIRECT, URLPATH) VALUES ('sysmng', 'initEJBInfoAdmin', 'console', 1, '/charisma/sysmng/ejbinfo/ejbInfoAdmin.jsp?entry=console');
INSERT INTO ST_MVCURL (SUBSYS, ACTID, URLPATHID, ISREDIRECT, URLPATH) VALUES ('sysmng', 'initEJBInfoAdmin', 'sysmng', 1, '/charisma/sysmng/ejbinfo/ejbInfoAdmin.jsp?entry=sysmng');
-- Data-entry forms: initInsert opens the insert form of a new key and the update form of a known
-- one; initUpdate (the update form of sysmng.initUpdate.do?subSys=..&updateID=..&col_<key>=..) and
-- initMDBOp (the master-detail form of ..&mDBOpID=..) have no action class and are forwarded with
-- their parameters.
INSERT INTO ST_MVCURL (SUBSYS, ACTID, URLPATHID, ISREDIRECT, URLPATH) VALUES ('sysmng', 'initInsert', 'insert', 0, '/charisma/dbop/insert.jsp');
INSERT INTO ST_MVCURL (SUBSYS, ACTID, URLPATHID, ISREDIRECT, URLPATH) VALUES ('sysmng', 'initInsert', 'update', 0, '/charisma/dbop/update.jsp');
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'initUpdate', 'UpdatePage', 1, NULL, 0, 0, 0, '/charisma/dbop/update.jsp');
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'initMDBOp', 'MDBOpPage', 1, NULL, 0, 0, 0, '/charisma/dbop/mdbop.jsp');
-- A report's print settings (ST_REPPRT): the insert form of console.repPrt for a report without them, else
-- its update form, for the report's key.
INSERT INTO ST_MVCURL (SUBSYS, ACTID, URLPATHID, ISREDIRECT, URLPATH) VALUES ('sysmng', 'repPrtAdmin', 'insert', 1, '/charisma/dbop/insert.jsp?subSys=console&insertID=repPrt&col_SUBSYS=[%=request(''col_SUBSYS'')%]&col_REPID=[%=request(''col_REPID'')%]');
INSERT INTO ST_MVCURL (SUBSYS, ACTID, URLPATHID, ISREDIRECT, URLPATH) VALUES ('sysmng', 'repPrtAdmin', 'update', 1, '/charisma/dbop/update.jsp?subSys=console&updateID=repPrt&col_SUBSYS=[%=request(''col_SUBSYS'')%]&col_REPID=[%=request(''col_REPID'')%]');
-- The report designer's resource tree: the children of a folder (nodeValue type:subSys.repID...), as XML.
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'repResSubTree', 'RepResSubTreeAction', 1, 'charisma.console.web.report.designer.navtree.action.RepResSubTreeAction', 0, 0, 0, NULL);
-- The insert and update definition guides: their table picker, then their column step.
INSERT INTO ST_MVCURL (SUBSYS, ACTID, URLPATHID, ISREDIRECT, URLPATH) VALUES ('sysmng', 'selTbls', 'insResGuide', 0, '/charisma/console/syspub/selTbls.jsp');
INSERT INTO ST_MVCURL (SUBSYS, ACTID, URLPATHID, ISREDIRECT, URLPATH) VALUES ('sysmng', 'selTbls', 'updResGuide', 0, '/charisma/console/syspub/selTbls.jsp');
INSERT INTO ST_MVCURL (SUBSYS, ACTID, URLPATHID, ISREDIRECT, URLPATH) VALUES ('sysmng', 'selCols', 'insResGuide', 0, '/charisma/console/dbop/guide/resCols.jsp');
INSERT INTO ST_MVCURL (SUBSYS, ACTID, URLPATHID, ISREDIRECT, URLPATH) VALUES ('sysmng', 'selCols', 'updResGuide', 0, '/charisma/console/dbop/guide/resCols.jsp');
-- The operations of the console's frame set, user form, tab and master-detail pages: each calls its
-- model and goes back to its page (the action sets the URL).
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'frameResAdmin', 'FrameResAdminAction', 1, 'charisma.console.web.webui.frame.action.FrameResAdminAction', 0, 0, 0, NULL);
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'formResAdmin', 'FormResAdminAction', 1, 'charisma.console.web.webui.form.action.FormResAdminAction', 0, 0, 0, NULL);
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'tabResAdmin', 'TabResAdminAction', 1, 'charisma.console.web.webui.tab.action.TabResAdminAction', 0, 0, 0, NULL);
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'mDBOpResAdmin', 'MDBOpResAdminAction', 1, 'charisma.console.web.dbop.action.MDBOpResAdminAction', 0, 0, 0, NULL);
-- The operations of the console's delete definition, upload resource, simple flow, MVC action and
-- dictionary pages: each calls its model and goes back to its page (the action sets the URL).
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'deleteResAdmin', 'DeleteResAdminAction', 1, 'charisma.console.web.dbop.action.DeleteResAdminAction', 0, 0, 0, NULL);
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'uploadResAdmin', 'UploadResAdminAction', 1, 'charisma.console.web.sysres.upload.action.UploadResAdminAction', 0, 0, 0, NULL);
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'simpleFlowAdmin', 'SimpleFlowAdminAction', 1, 'charisma.console.web.sysres.simpleflow.action.SimpleFlowAdminAction', 0, 0, 0, NULL);
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'mvcResAdmin', 'MVCResAdminAction', 1, 'charisma.console.web.mvc.action.MVCResAdminAction', 0, 0, 0, NULL);
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'dicResAdmin', 'DicResAdminAction', 1, 'charisma.console.web.sysres.dic.action.DicResAdminAction', 0, 0, 0, NULL);
-- The operations of the system parameter and subsystem pages: each calls its model and goes back to the page of its entry.
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'sysParamAdmin', 'SysParamAdminAction', 1, 'charisma.web.sysmng.sysparam.action.SysParamAdminAction', 0, 0, 0, NULL);
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'subSysResAdmin', 'SubSysResAdminAction', 1, 'charisma.web.sysmng.subsys.action.SubSysResAdminAction', 0, 0, 0, NULL);
INSERT INTO ST_MVCURL (SUBSYS, ACTID, URLPATHID, ISREDIRECT, URLPATH) VALUES ('sysmng', 'sysParamAdmin', 'console', 1, '/charisma/sysmng/sysparam/sysParamAdmin.jsp?entry=console');
INSERT INTO ST_MVCURL (SUBSYS, ACTID, URLPATHID, ISREDIRECT, URLPATH) VALUES ('sysmng', 'sysParamAdmin', 'sysmng', 1, '/charisma/sysmng/sysparam/sysParamAdmin.jsp?entry=sysmng');
INSERT INTO ST_MVCURL (SUBSYS, ACTID, URLPATHID, ISREDIRECT, URLPATH) VALUES ('sysmng', 'subSysResAdmin', 'console', 1, '/charisma/sysmng/subsys/subSysResAdmin.jsp?entry=console');
INSERT INTO ST_MVCURL (SUBSYS, ACTID, URLPATHID, ISREDIRECT, URLPATH) VALUES ('sysmng', 'subSysResAdmin', 'sysmng', 1, '/charisma/sysmng/subsys/subSysResAdmin.jsp?entry=sysmng');

-- System management's deletes by id, from the rows of the user, role, region and department lists and the
-- work-group page: each calls its model and shows the count.
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES
  ('sysmng', 'sysUserAdmin', 'SysUserAdminAction', 1, 'charisma.web.sysmng.sysuser.action.SysUserAdminAction', 0, 0, 0, '/charisma/syspub/showMsg.jsp'),
  ('sysmng', 'roleAdmin', 'RoleAdminAction', 1, 'charisma.web.sysmng.security.action.RoleAdminAction', 0, 0, 0, '/charisma/syspub/showMsg.jsp'),
  ('sysmng', 'workGroupAdmin', 'WorkGroupAdminAction', 1, 'charisma.web.sysmng.sysuser.action.WorkGroupAdminAction', 0, 0, 0, '/charisma/syspub/showMsg.jsp'),
  ('sysmng', 'organizationAdmin', 'OrganizationAdminAction', 1, 'charisma.web.sysmng.sysuser.action.OrganizationAdminAction', 0, 0, 0, '/charisma/syspub/showMsg.jsp');

-- The report designer's deletes of a summary report's and a cross report's parts: each calls its model and
-- shows the count.
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'summaryRepResAdmin', 'SummaryRepResAdminAction', 1, 'charisma.console.web.report.resadmin.action.SummaryRepResAdminAction', 0, 0, 0, '/charisma/syspub/showMsg.jsp');
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'crossRepMaintain', 'CrossRepMaintainAction', 1, 'charisma.console.web.report.resadmin.action.CrossRepMaintainAction', 0, 0, 0, '/charisma/syspub/showMsg.jsp');

-- The designer console's deletes of a sequence with its sub-sequences and of an insert or update definition
-- with all its parts, from the rows of their lists; the result is shown on showMsg.jsp.
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'deleteSequence', 'DeleteSequenceAction', 1, 'charisma.console.web.sysres.sequence.action.DeleteSequenceAction', 0, 0, 0, '/charisma/syspub/showMsg.jsp');
INSERT INTO ST_MVCACTION (SUBSYS, ACTID, ACTDESC, ISCACHE, ACTCLASS, ISACTRL, ISAUTOBACK, ISREDIRECT, URLPATH) VALUES ('sysmng', 'deleteDBOpRes', 'DeleteDBOpResAction', 1, 'charisma.console.web.dbop.action.DeleteDBOpResAction', 0, 0, 0, '/charisma/syspub/showMsg.jsp');
