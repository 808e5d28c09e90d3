/*
 * Front controller for ".do" requests. doGet and doPost both hand off to processRequest, which
 * takes the last path segment as "subSys.actID" and checks the license once. It sends anonymous
 * users to log on, finds the action definition and checks permission. It then runs the action
 * class and ends with a POST page, a redirect or a forward. Action definitions are cached in the
 * servlet context attribute "sysmngMvcActionRes", which init creates, cacheMVCAction fills and
 * getMVCAction reads. License state is static and shared by every request: checkLicense sets it
 * and processRequest enforces the request and user limits from it.
 */
package charisma.web.mvc;

import charisma.RequestAction;
import charisma.mvc.model.MVCResManager;
import charisma.mvc.tblbean.ST_MVCACTION;
import charisma.mvc.tblbean.ST_MVCGURL;
import charisma.mvc.tblbean.ST_MVCURL;
import charisma.sys.bean.AppSession;
import charisma.sys.common.CryptHelper;
import charisma.sys.common.NumberHelper;
import charisma.sys.common.ReflectHelper;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.sys.util.ParamUtil;
import charisma.sys.util.SecurityProxy;
import charisma.sys.util.SysAppUtil;
import charisma.sysmng.sysuser.model.OrganizationManager;
import charisma.web.common.URLHelper;
import charisma.web.exp.WebExpUtil;
import charisma.web.sys.logon.LogonUtil;
import charisma.web.util.JspUtil;
import charisma.web.util.RequestUtil;
import charisma.web.util.ServletUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet实现类MainServlet
 */
public class MainServlet extends HttpServlet {
    /**
     * Once true, checkLicense returns at once. A failed check throws before setting it, so the
     * license is parsed again on the next request.
     */
    private static boolean licensed = false;

    /**
     * Read from the "structsPostfix" init parameter and may be null. When it is non-empty, a URL
     * with no dot in its action part is forwarded to "/name.postfix".
     */
    private String structsPostfix ="";

    /**
     * Compared with the license creation time: a license created more than 365 days before this
     * value fails the upgrade check.
     */
    private static long releaseDate = 1082304000000L; //平台版本时间，用于判断license升级服务期

    //公钥
    private final static String publicKey = "30819F300D06092A864886F70D010101050003818D0030818902818100BE0C59D90E7A5A582626A209492452475130557AAE4400180BCB5B0E4138F8C8DED8185E51D17A5FF8B873084742CC245C6DC636432CBAA5401E5312EBA05A4AB79CB71C71A0E0221BB39DA9893026110447F9820B48C88B8A9862ABADB3E5462FADD45E3DD251658F48124C6AA091831404E52471A72A4D6CC989EA4959DECB0203010001";

    /**
     * Counts requests only for license types other than '1' and '2'. It is static, so it is reset
     * only when the class is reloaded.
     */
    private static int requestCount = 1 ; 
    /**
     * '1' and '2' are IP-bound licenses checked against an expiry. Any other type is checked only
     * by expiry, and types other than '1' are limited to maxUsers accounts.
     */
    private static char licenseType = '1'; //默认为商用版
    //根据license计算出的授权系统帐号数
    private static int maxUsers = 3;
    /**
     * User IDs admitted under a license type other than '1'; once the size reaches maxUsers, new
     * IDs are refused. Nothing in this class removes entries.
     */
    private static final List loggedUserIDs = new ArrayList();

    /**
     * Reads the decrypted text from its end. Characters from length-25 to length-12 are the
     * 13-digit creation time, the character at length-9 is the type, and the last character is the
     * user-count digit. The part between the company name and the last 25 characters is "ip",
     * "ip*expiry" or, for other types, an expiry time.
     */
    private synchronized void checkLicense() throws CharismaException {
        if (licensed){
            return;
        }


        String companyName = ParamUtil.getConfigParamValue("companyName");
        boolean validate = false;
        String licenseDesc = ParamUtil.getConfigParamValue("license"); //获取license内容
        // The decrypted text must start with the configured companyName and be more than 25
        // characters longer than it. Otherwise validate stays false and the check fails with code
        // 7 below.
        String clearLicenseDesc = CryptHelper.decryptRSA(licenseDesc,publicKey);
        //license=CRYPT(companyName + ip + 到期时间 + 创建时间 + 授权用户数)
        //license长度为 licenseCompanyName+((ip*)+到期日*)+yyyyMMddHHmm13位对应的时间值+licenseType(1)+授权用户数
        if (clearLicenseDesc.startsWith(companyName) && clearLicenseDesc.length() > companyName.length()+25){
            long sysTimeValue = 0L;
            //验证license

            sysTimeValue = Long.valueOf(clearLicenseDesc.substring(clearLicenseDesc.length()-25,clearLicenseDesc.length()-12)).longValue();                                


            //获取license类型
            licenseType = clearLicenseDesc.charAt(clearLicenseDesc.length()-9);
            //获取授权用户数
            int tmpMaxUsers = NumberHelper.parseInt(clearLicenseDesc.substring(clearLicenseDesc.length()-1)) ;
            // The digit is multiplied by ten, so '5' gives 50 accounts. A result that is not
            // positive keeps the default of 3.
            if (tmpMaxUsers > 0){
                maxUsers = tmpMaxUsers*10;
            }

            if (licenseType == '2'||licenseType == '1'){
                //验证ip
                String ip = clearLicenseDesc.substring(companyName.length(),clearLicenseDesc.length()-25);
                // For "ip*expiry", the current time must lie between the creation time and the
                // expiry, or the license fails with code 4. The part before "*" is then kept as
                // the IP.
                int pos = ip.indexOf("*");
                if (pos != -1){ //验证时间是否在正确的时间范围内
                    long endTimeValue = Long.valueOf(ip.substring(pos+1)).longValue();
                    if (new Date().getTime() > endTimeValue || new Date().getTime() < sysTimeValue){ //当前时间超出了系统定义的范围
                        throw new CharismaException(4,"您所用的license已失效，请与开发商联系！");
                    }
                    ip = ip.substring(0,pos);
                }

                System.out.println("\nbound ip:"+ip);

                //获得机器 IP和域名地址
                try{
                    String name = java.net.InetAddress.getLocalHost().getHostName();
                    String addr = java.net.InetAddress.getLocalHost().getHostAddress();
                    System.out.println("server hostname:"+name);
                    System.out.println("server ip:"+addr);
                    // Tries the local host address first, then every address resolved for the host
                    // name; any exact match validates. A lookup failure is wrapped as code 1.
                    if (!ip.equals(addr)){
                        java.net.InetAddress addrs[] = java.net.InetAddress.getAllByName(java.net.InetAddress.getLocalHost().getHostName());
                        for (int i=0; i<addrs.length; i++){
                            System.out.println("server ip["+i+"]:"+addrs[i].getHostAddress());
                            if (addrs[i].getHostAddress().equals(ip)){
                                validate = true;
                                break;
                            }
                        }
                    }else{
                        validate = true;
                    }
                }catch (Exception ex){
                    throw new CharismaException(1,"",ex);
                }

                if (validate){ //判断license是否在免费升级期内
                    // 365*24*60*60 is computed as an int and promoted to long by the final 1000l.
                    // The window is 365 days in milliseconds counted from the creation time.
                    if ((releaseDate > sysTimeValue+365*24*60*60*1000l)){ //超过1年未进行升级
                        throw new CharismaException(4,"您购买的license升级服务期已过，无法用于该新版本!");
                    }
                }
            }
            else{
                // Non-IP types: the middle part is the expiry. The license is valid only while now
                // is before the expiry and not before the creation time; otherwise it fails with
                // code 4.
                long endTimeValue = Long.valueOf(clearLicenseDesc.substring(companyName.length(),clearLicenseDesc.length()-25)).longValue();
                if (new Date().getTime() < endTimeValue){ //在试用期内
                    validate = true;
                }

                if (validate){ //验证时间是否在正确的时间范围内
                    if (sysTimeValue > (new Date()).getTime()){ //当前时间早于系统建立时间
                        validate = false;
                    }
                }
                
                if (!validate){ //不在试用期内
                    throw new CharismaException(4,"您所用的license不在有效试用期内！");
                }
            }
        }


        // Reached with validate false when the prefix or length check failed, or no server address
        // matched the bound IP.
        if (!validate){
            throw new CharismaException(7,"提供的License不正确,请核实！");
        }

        // Set only after every check passed, so later calls and requests skip checking.
        synchronized(this){
            licensed = true;
        }
        
        String licenseComment = "";
        if (licenseType == '2'){
            licenseComment = "正式开发版,只限开发用";
        }
        else if (licenseType == '3'){
            licenseComment = "开发版,只限开发用";
        }
        else if (licenseType == '4'){
            licenseComment = "试用版，只限试用";
        }

        System.out.println("***********************************************************");
        System.out.println(" 本平台授权"+companyName+"使用！"+licenseComment+" Ver"+SysAppUtil.getVersion());
        System.out.println("***********************************************************");

        // On each successful check, the root organization's name is set to the licensed company
        // name, using a session for user "0".
        OrganizationManager organizationManager = new OrganizationManager(new AppSession("0"));
        organizationManager.updateRootRgName(companyName);
    }
        
    /**
     * The cache has two levels, SUBSYS to a map of ACTID to action. The outer map must already
     * exist, which init ensures. The method is synchronized, so two inserts cannot both create the
     * same subsystem map.
     */
    private synchronized void cacheMVCAction(ST_MVCACTION action) throws CharismaException {
        ServletContext context = getServletContext();
        Map mvcactions = (Map)context.getAttribute("sysmngMvcActionRes");
        Map subsysMap = (Map)mvcactions.get(action.SUBSYS);

        if (subsysMap == null){
            subsysMap = new HashMap();
            mvcactions.put(action.SUBSYS,subsysMap);
        }
        subsysMap.put(action.ACTID,action);
    }
    
    /**
     * Returns a two-element list of [urlPath String, Boolean isRedirect]. A non-blank
     * result.urlPath wins, then result.urlPathID, then the action's URLPATH. An ID equal to
     * action.URLPATHID uses the action's own URL. For example, ID "edit" is looked up first among
     * this action's URLs, then among the subsystem's global URLs, and fails with code 10 if
     * neither has it.
     */
    private List resolveUrlPath(ST_MVCACTION action,ActionResult result,
        AppSession session) throws CharismaException {
            
        boolean isRedirect = false;
        //id,URL使用优先级顺序：result.urlPath > result.urlPathID > ST_MVCACTION.URLPATH
        String resultUrlPathID = result.getUrlPathID();
        String resultUrlPath = result.getUrlPath();

        String urlPath = "";
        
        //urlPath
        if (resultUrlPath != null && resultUrlPath.trim().length() > 0){
            urlPath = resultUrlPath.trim();
            isRedirect = result.isRedirect();
        }
        else{
            if (resultUrlPathID != null && !resultUrlPathID.equals(action.URLPATHID)){
                MVCResManager mvcResManager = new MVCResManager(session);
                ST_MVCURL mvcUrl = mvcResManager.getMVCURL(action.SUBSYS,action.ACTID,resultUrlPathID);
                if (mvcUrl == null){ //没有在本ACTID下找到
                    ST_MVCGURL mvcGURL = mvcResManager.getMVCGURL(action.SUBSYS,resultUrlPathID);
                    if (mvcGURL == null){
                        throw new CharismaException(10
                        ,"没有找到SUBSYS="+action.SUBSYS+",ACTID="+action.ACTID+",URLPATHID="+resultUrlPathID+"的MVC资源！");
                    }
                    else{
                        urlPath = mvcGURL.URLPATH;
                        if (mvcGURL.ISREDIRECT.intValue() == 1){
                            isRedirect = true;
                        }
                    }
                }
                else{
                    urlPath = mvcUrl.URLPATH;
                    if (mvcUrl.ISREDIRECT.intValue() == 1){
                        isRedirect = true;
                    }
                }
            }
            else{
                urlPath = action.URLPATH;
                // A null ISREDIRECT on the action counts as forward.
                if (action.ISREDIRECT != null && action.ISREDIRECT.intValue() ==1){
                    isRedirect = true;
                }
            }
        }
        
        List l = new ArrayList(2);
        l.add(urlPath);
        l.add(new Boolean(isRedirect));
        return l;
    }
    
    /**
     * Elements 0 and 1 of the dot-split string are the subsystem and action ID. The context cache
     * is consulted first. On a miss the definition comes from MVCResManager and is cached only
     * when ISCACHE is 1, so other actions are loaded on every request. Not found fails with code
     * 10.
     */
    private ST_MVCACTION getMVCAction(String actionURLLocate,HttpServletRequest request,
        AppSession session) throws CharismaException {
        
        List tmpl = StringHelper.splitStr(actionURLLocate,".",true,true);
        String subSys = (String)tmpl.get(0);
        String actID = (String) tmpl.get(1);
        
        ST_MVCACTION action = null;
        ServletContext context = getServletContext();
        Map mvcactions = (Map)context.getAttribute("sysmngMvcActionRes");
        Map subSysMvcActions = (Map)mvcactions.get(subSys);
        if (subSysMvcActions != null){
            action = (ST_MVCACTION)subSysMvcActions.get(actID);
        }
        if (action == null){
            MVCResManager mvcResManager = new MVCResManager(session);
            action = mvcResManager.getMVCAction(subSys,actID);
            if (action != null && action.ISCACHE.intValue() ==1){
                cacheMVCAction(action);
            }
        }
        
        if (action == null){
            throw new CharismaException(10
              ,"没有找到SUBSYS="+subSys+",ACTID="+actID+"的MVC资源。");
        }
        return action;
    }

    /**
     * MVC消息处理流程：
     * actionClass执行后，返回ActionResult，
     * 如果其中有PostURL，则执行URL的post跳转；
     * 否则：取ActionResult中的urlPath，如果没有，则取该action中配置的URL；
     * 对取得的URL进行嵌入表达式求值后，重定向或转发到该URL
     * @param request
     * @param response
     * @throws ServletException
     * @throws IOException
     */
    private void processRequest(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException, CharismaException {
        // Sends a P3P compact privacy policy header on every response, which browsers that honor
        // P3P use to decide whether to accept cookies in third-party frames.
        response.setHeader("P3P","CP=\"CURa ADMa DEVa PSAo PSDo OUR BUS UNI PUR INT DEM STA PRE COM NAV OTC NOI DSP COR\"");
        HttpSession httpSession = request.getSession(true);

        String urlWithoutContextRoot = request.getRequestURI();
        if (urlWithoutContextRoot == null){
            throw new CharismaException(1,
              "URL设置错误，没有找到URI!");
        }
        // the urlWithoutContextRoot must end with ".do"   如：/subSys.actionLocate.do
        if (!urlWithoutContextRoot.toLowerCase().endsWith(".do")) {
            throw new CharismaException(1,
              "URI设置错误，URL中不存在.do!");
        }

        // Takes the last path segment without its 3-character ".do", so "/app/sysmng.userList.do"
        // gives "sysmng.userList". The check above ignores case.
        int i = urlWithoutContextRoot.lastIndexOf("/");
        String actURL = urlWithoutContextRoot.substring(i+1,urlWithoutContextRoot.length() - 3);
        
        // A name with no dot, e.g. "userList" with structsPostfix "action", is forwarded to
        // "/userList.action". Without a postfix it is an error.
        if (actURL.indexOf(".") == -1){ //不含subsys.actID,则采用struts处理
            if (structsPostfix != null && structsPostfix.length() > 0){ //structsPostfix不为空，则转交给struts处理
                ServletContext sc = getServletContext();
                RequestDispatcher rd = sc.getRequestDispatcher("/"+actURL+"."+structsPostfix);
                rd.forward(request, response);
                return;
            }
            else{
                throw new CharismaException(1
                  ,"URI设置错误，应为contextRoot/subSys.actionID.do！");
            }
        }
        
        String contextRoot = JspUtil.getContextRoot();
        
        // check user identity, if the user hasn't logged on, log on again
        String userID = JspUtil.getCurUserID(httpSession);
        
        // The license is checked before the logon gate, so an invalid license blocks every action,
        // logon included.
        if (!licensed){ //验证license信息
            checkLicense();
        }
        
        // "-1" means no logged-on user. The logon action and requests JspUtil.isFromJavaURL
        // accepts are let through. Otherwise isReLogon=0 fails with code 2 instead of starting a
        // new logon.
        if ( userID.equals("-1") && !actURL.equals("sysmng.logon") && !JspUtil.isFromJavaURL(request)) {
            String isReLogonStr = RequestUtil.getParamValue(request, "isReLogon") ;
            if(isReLogonStr != null && isReLogonStr.equals("0")){ //取消重新登录
                throw new CharismaException(2,
                  "会话已失效，请重新登录!");
            }
            else{
                LogonUtil.logonAgain(request,response,getServletConfig());
                return;
            }
        }

        //license控制
        if (licenseType != '1'){ //非商用版
            // Type '1' skips both limits; type '2' skips only the request counter.
            if (licenseType != '2'){ //非正式开发版
                // The counter is read before it is incremented and starts at 1. The first 10000
                // requests pass, and the 10001st and all later ones fail until restart.
                if (requestCount++ > 10000 ){
                    throw new CharismaException(4,
                        "非正式版要求运行一段时间重启应用服务器，请重启应用服务器！");    
                }
            }
            
            // The logon action is exempt, so the logon page still loads when the account limit is
            // reached.
            if (!loggedUserIDs.contains(userID) && !actURL.equals("sysmng.logon")){
                if (loggedUserIDs.size() >= maxUsers)
                    throw new CharismaException(4,
                        "当前版本只支持"+maxUsers+"个系统帐号！");    
                else
                    loggedUserIDs.add(userID);
            }
        }     

        AppSession session = new AppSession(userID);
        
        ST_MVCACTION mvcAction = getMVCAction(actURL,request,session);
        
        SecurityProxy sysmngProxy = new SecurityProxy(session);
        //check permission
        if (!userID.equals("-1") && !sysmngProxy.hasMVCPermission(userID,mvcAction)){
            throw new CharismaException(1,
              "您没有权限访问该资源("+mvcAction.SUBSYS+"."+mvcAction.PERMISSIONID+")，请与系统管理员联系！");
        }
        
        // 执行请求
        String actClass = mvcAction.ACTCLASS;
        ActionResult result = new ActionResult();
        // A blank ACTCLASS leaves an empty ActionResult, so the flow falls through to the
        // configured URL. DefaultAction is built directly; other classes go through reflection,
        // and a null result is rejected.
        if (actClass != null && actClass.trim().length() > 0){
            if (actClass.equals("charisma.web.mvc.DefaultAction")) {
                DefaultAction action = new DefaultAction(mvcAction.SUBSYS,mvcAction.ACTID);
                result = action.perform(request,response,session);
            }
            else {
                result = performAction(request,response,actClass,session);
                if (result == null) {
                    throw new CharismaException(1,"类"+actClass+"中perform方法不能返回null!");
                }
            }
        }
                
        //do NoPost
        if (result.isNoPostPage()){
            // The action asked for no page, so nothing more is written.
            return;
        }
        
        //do Post
        PostURL postURL = result.getPostURL();
        // A PostURL takes precedence over any urlPath. The action message is added unless already
        // present, and backActURL (falling back to callerPageURL) is passed on when requested.
        if (postURL != null){
            String msg = result.getActMessage();
            if (msg != null && !msg.trim().equals("")){
                if (!postURL.contains("sysmngActionMessage")){
                    postURL.setParam("sysmngActionMessage",msg);
                }
            }
            if (result.isAppendBackAct()){
                String backActURL = RequestUtil.getParamValue(request, "backActURL");
                if (backActURL == null){
                    backActURL = RequestUtil.getParamValue(request, "callerPageURL");
                }
                if (backActURL != null && backActURL.length() > 0){
                    postURL.setParam("backActURL",backActURL);
                }
            }
            
            postURL.doPost(request,response);
            return;
        }
        
        // do redirect
        String urlPath = result.getUrlPath();
        boolean isRedirect = result.isRedirect();
        boolean autoBack = false; //result 和 MVCAction均无urlPath，则自动返回
        // Example: an action with no URL and ISAUTOBACK 1, called with backActURL "/app/list.do",
        // redirects back to that URL if isLocalURL accepts it. In every other empty-URL case it
        // returns without output.
        if (urlPath == null || urlPath.trim().length() == 0){
            List tmpl = resolveUrlPath(mvcAction,result,session);
            String resolvedUrlPath = (String)tmpl.get(0);
            
            if (resolvedUrlPath == null || resolvedUrlPath.trim().length() == 0){
                if (mvcAction.ISAUTOBACK.intValue() != 1){
                    return;
                }
                autoBack = true;
                String backActURL = RequestUtil.getParamValue(request, "backActURL");
                if (backActURL == null){
                    backActURL = RequestUtil.getParamValue(request, "callerPageURL");
                }
                if (backActURL != null && backActURL.length() > 0){
                    urlPath = RequestUtil.getStdQueryString(backActURL);
                    if (urlPath == null || !isLocalURL(urlPath, request)){
                        return;
                    }
                    isRedirect = true;
                }
                else{
                    return;
                }
            }
            else{
                // Embedded expressions are evaluated only for resolved configured URLs, not for a
                // URL the result set directly or for the back URL.
                urlPath = WebExpUtil.filterEmbedExp(request,resolvedUrlPath,mvcAction.SUBSYS,session);
                isRedirect = ((Boolean)tmpl.get(1)).booleanValue();
            }
        }
        
        if (isRedirect){
            // The feedback message is appended after "?" or "&", depending on whether the URL
            // already has a query string.
            String newURL = JspUtil.handleURL(urlPath);
            newURL = JspUtil.urlParamEncode(newURL);

            //add feedback message to urlPath.
            String feedbackMsg = result.getActMessage();
            if (feedbackMsg != null && !feedbackMsg.trim().equals("")){
                String pStr = "?";                
                
                if (newURL.indexOf("?")== -1){
                    pStr = newURL+"?";
                }
                else{
                    pStr = newURL+"&";                
                }
                
                // urlEncode feedbackmsg
                feedbackMsg = URLHelper.urlEncode(feedbackMsg,false);
                
                newURL = pStr + "sysmngActionMessage=" + feedbackMsg;
            }
            
            // Skipped for auto-back, since the target already is the back URL.
            if (!autoBack && result.isAppendBackAct()){
                String backActURL = RequestUtil.getParamValue(request, "backActURL");
                if (backActURL == null){
                    backActURL = RequestUtil.getParamValue(request, "callerPageURL");
                }
                if (backActURL != null && backActURL.length() > 0){
                    newURL += (newURL.indexOf("?") == -1 ? "?" : "&") + "backActURL=" + URLHelper.urlEncode(backActURL,false);
                }
            }
            
            //如果字符串过长，一般用于form的post.
            if (newURL.length() > 300){
                // URLs over 300 characters are sent as a self-submitting POST page instead;
                // PostURL.setUrl splits the query string into hidden fields.
                PostURL tp = new PostURL();
                tp.setUrl(newURL);
                tp.doPost(request,response);
            }
            else{
                response.sendRedirect(newURL);
            }
        }
        else{
            // With context root "/app", "/app/page.jsp" becomes "/page.jsp" and "page.jsp" becomes
            // "/page.jsp". A forward target may carry no query string.
            if (urlPath.startsWith(contextRoot+"/")){
                urlPath = urlPath.substring(contextRoot.length());
            }
            String fwdURL = (urlPath.startsWith("/") ? "" :"/") + urlPath;
            if (fwdURL.indexOf("?") > -1){
                throw new CharismaException(1,
                  "isRedirect=false时，urlPath不能有参数!");
            }

            //add feedback message to urlPath.
            String feedbackMsg = result.getActMessage();
            if (feedbackMsg != null && !feedbackMsg.trim().equals("")){
                // Non-commercial license types get a notice added to the message shown on the
                // forwarded page.
                if (licenseType == '2'||licenseType == '3'){
                    feedbackMsg = feedbackMsg +" 开发版，只限开发用";
                }
                else if (licenseType == '4'){
                    feedbackMsg = feedbackMsg +" 试用版，禁止正式使用";
                }
                request.setAttribute("sysmngActionMessage",feedbackMsg);
            }

            // If the response is already committed, nothing is forwarded and no error is raised.
            if (!response.isCommitted()){
                ServletConfig servletConfig = getServletConfig();
                ServletContext servletContext = servletConfig.getServletContext();
                RequestDispatcher rd = servletContext.getRequestDispatcher(fwdURL);
                rd.forward(request,response);
            }
        }
    }
    
    /**
     * 判断URL是否指向本应用所在的主机（相对路径或与当前请求主机相同）
     */
    private static boolean isLocalURL(String url, HttpServletRequest request) {
        // Accepts relative URLs and absolute http/https URLs whose host equals the request's
        // server name. Characters below 0x20 and leading "//", "/\" or "\" are refused.
        String s = url.trim();
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) < 0x20) {
                return false;
            }
        }
        if (s.startsWith("//") || s.startsWith("/\\") || s.startsWith("\\")) {
            return false;
        }
        // A colon after the first '/', '?' or '#' is part of a path or query, so "/list.do?t=1:2"
        // counts as relative and returns true.
        int delim = s.length();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '/' || c == '?' || c == '#') {
                delim = i;
                break;
            }
        }
        int colon = s.indexOf(':');
        if (colon == -1 || colon > delim) {
            return true;
        }
        try {
            URL u = new URL(s);
            String protocol = u.getProtocol();
            return ("http".equalsIgnoreCase(protocol) || "https".equalsIgnoreCase(protocol))
                && u.getHost() != null
                && u.getHost().equalsIgnoreCase(request.getServerName());
        }
        catch (MalformedURLException e) {
            return false;
        }
    }

    /**
     * execute action
     * @param request
     * @param response
     * @param actClass
     * @param session
     * @return ActionResult
     * @throws CharismaException
     */
    private ActionResult performAction(HttpServletRequest request,HttpServletResponse response
      ,String actClass,AppSession session) throws CharismaException {
        // 执行请求
        Object actObj = ReflectHelper.classNewInstance(actClass);

        // Two action types are accepted: AbstractAction gets the session, RequestAction gets only
        // the current user ID. Any other class fails with code 1.
        if (actObj instanceof AbstractAction) {
            AbstractAction action = (AbstractAction) actObj;
            return action.perform(request,response,session);
        }
        else if (actObj instanceof RequestAction) {
            RequestAction action = (RequestAction) actObj;
            return action.execute(request,response,session.getCurUserID());
        }
        else {
            throw new CharismaException(1,
              "类"+actClass+"没有继承类charisma.web.mvc.AbstractAction!");
        }
    }

    /**
     * @see Servlet#init(ServletConfig)
     */
    public void init() throws ServletException {
        structsPostfix = getServletConfig().getInitParameter("structsPostfix");

        ServletContext context = getServletContext();
        // Each init installs a fresh, empty action cache in the context.
        context.setAttribute("sysmngMvcActionRes", new HashMap());
    }

    public void destroy() {
    }



    /**
     * @see HttpServlet#doGet(HttpServletRequest,
     *      HttpServletResponse)
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {
        // GET and POST take the same path. Any exception, including ServletException and
        // IOException, is passed to ServletUtil.handleException instead of propagating.
        try {
            processRequest(request, response);
        }
        catch (Exception e) {
            ServletUtil.handleException(request,response,e);
        }
    }

    /**
     * @see HttpServlet#doPost(HttpServletRequest,
     *      HttpServletResponse)
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {
        try {
            processRequest(request, response);
        }
        catch (Exception e) {
            ServletUtil.handleException(request,response,e);
        }
    }
}
