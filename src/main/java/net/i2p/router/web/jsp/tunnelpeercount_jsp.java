/*
 * Serves the router console's "Tunnel Count by Peer" HTML page. It turns away HTTP methods other
 * than GET, POST, HEAD and OPTIONS, sets security and caching headers, and writes a head whose
 * theme, font and language stylesheets depend on session preferences. It then renders the sidebar
 * and a tab bar before handing the writer to the tunnel peer count helper for the table. Helper
 * beans are kept in the HTTP session, reused across requests and given the request's context id
 * before use. A random per-request nonce goes into the Content-Security-Policy header and onto the
 * inline and module script tags so those scripts may run.
 */
package net.i2p.router.web.jsp;

import java.io.File;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;

import net.i2p.I2PAppContext;
import net.i2p.router.web.CSSHelper;
import net.i2p.router.web.NewsHelper;
import net.i2p.router.web.UpdateHandler;
import net.i2p.router.web.helpers.ReseedHandler;
import net.i2p.router.web.helpers.SidebarHelper;
import net.i2p.router.web.helpers.TunnelPeerCountHelper;
import net.i2p.util.RandomSource;

public final class tunnelpeercount_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  /**
   * Shared factory that hands out the per-request PageContext and takes it back in the finally
   * block of _jspService.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Maps each included fragment path to a timestamp. getDependants reports it so the container can
   * tell when one of these fragments has changed.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  static {
    // Initial capacity 5 matches the five fragments put below.
    _jspx_dependants = new java.util.HashMap<java.lang.String,java.lang.Long>(5);
    _jspx_dependants.put("/headers.jsi", Long.valueOf(1756590560607L));
    _jspx_dependants.put("/xhr1.jsi", Long.valueOf(1753785910651L));
    _jspx_dependants.put("/sidebar_noframe.jsi", Long.valueOf(1755709363995L));
    _jspx_dependants.put("/head.jsi", Long.valueOf(1756828010602L));
    _jspx_dependants.put("/sidebar.jsi", Long.valueOf(1755707779181L));
  }

  /**
   * Package and class import sets reported through getPackageImports and getClassImports; the
   * class set is sized for two but holds one entry.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    _jspx_imports_packages = new java.util.LinkedHashSet<java.lang.String>(4);
    _jspx_imports_packages.add("javax.servlet");
    _jspx_imports_packages.add("javax.servlet.http");
    _jspx_imports_packages.add("javax.servlet.jsp");
    _jspx_imports_classes = new java.util.LinkedHashSet<java.lang.String>(2);
    _jspx_imports_classes.add("net.i2p.router.web.helpers.SidebarHelper");
  }

  /**
   * Both fields are volatile because they are filled lazily by double-checked locking, so a thread
   * that sees them non-null also sees the finished object.
   */
  private volatile javax.el.ExpressionFactory _el_expressionfactory;
  private volatile org.apache.tomcat.InstanceManager _jsp_instancemanager;

  public java.util.Map<java.lang.String,java.lang.Long> getDependants() {
    return _jspx_dependants;
  }

  public java.util.Set<java.lang.String> getPackageImports() {
    return _jspx_imports_packages;
  }

  public java.util.Set<java.lang.String> getClassImports() {
    return _jspx_imports_classes;
  }

  /**
   * Builds the EL expression factory from the servlet context on first use. The second null check
   * inside the lock on this stops two concurrent first requests from each building one.
   */
  public javax.el.ExpressionFactory _jsp_getExpressionFactory() {
    if (_el_expressionfactory == null) {
      synchronized (this) {
        if (_el_expressionfactory == null) {
          _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
        }
      }
    }
    return _el_expressionfactory;
  }

  /**
   * Same lazy, double-checked pattern as the expression factory, here for the instance manager
   * taken from the servlet config.
   */
  public org.apache.tomcat.InstanceManager _jsp_getInstanceManager() {
    if (_jsp_instancemanager == null) {
      synchronized (this) {
        if (_jsp_instancemanager == null) {
          _jsp_instancemanager = org.apache.jasper.runtime.InstanceManagerFactory.getInstanceManager(getServletConfig());
        }
      }
    }
    return _jsp_instancemanager;
  }

  public void _jspInit() {
  }

  public void _jspDestroy() {
  }

  /**
   * Handles one request: method check, page context setup, head, sidebar, tab bar and table, in
   * that order, with one catch that routes failures to the page's error handling.
   */
  @SuppressWarnings({"null","unchecked"})
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
      throws java.io.IOException, javax.servlet.ServletException {

    // The method check is skipped on error dispatches, so an error forwarded here is rendered
    // whatever method the failing request used.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS is answered with only the Allow header and an empty body; for example PUT falls to
      // the next check and gets 405.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      if (!"GET".equals(_jspx_method) && !"POST".equals(_jspx_method) && !"HEAD".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, "JSPs only permit GET, POST or HEAD. Jasper also permits OPTIONS");
        return;
      }
    }

    final javax.servlet.jsp.PageContext pageContext;
    javax.servlet.http.HttpSession session = null;
    final javax.servlet.ServletContext application;
    final javax.servlet.ServletConfig config;
    // out stays null until the page context exists; the catch block reads _jspx_out so it can tell
    // whether any writer was ever obtained.
    javax.servlet.jsp.JspWriter out = null;
    final java.lang.Object page = this;
    javax.servlet.jsp.JspWriter _jspx_out = null;
    javax.servlet.jsp.PageContext _jspx_page_context = null;


    try {
      response.setContentType("text/html;charset=UTF-8");
      // Arguments: no error page URL, a session is wanted, a 256 * 1024 = 262144 byte buffer, and
      // auto-flush when it fills.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 256 * 1024, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

out.write("<!DOCTYPE HTML>\n");
 
    final I2PAppContext ctx = I2PAppContext.getGlobalContext();

            // Defaults to English unless routerconsole.lang is set; a language saved later in this
            // request can still replace it.
            String lang = "en";

            if (ctx.getProperty("routerconsole.lang") != null) {
                lang = ctx.getProperty("routerconsole.lang");
            }

            // Must run before the first getParameter call, otherwise parameters would already be
            // decoded with the container's default charset.
            if (request.getCharacterEncoding() == null) {
                request.setCharacterEncoding("UTF-8");
            }

            // A context id in the request is saved in the session; without one the session's saved
            // id is used. An IllegalStateException from an invalidated session is ignored and the
            // value read so far is kept.
            String i2pcontextId =  request.getParameter("i2p.contextId");
            try
            {
                if (i2pcontextId != null) {
                    session.setAttribute("i2p.contextId", i2pcontextId);
                } else {
                    i2pcontextId = (String) session.getAttribute("i2p.contextId");
                }
            } catch (IllegalStateException ie) { }
            
            CSSHelper intl = null;
            // The CSSHelper lives in session scope under "intl", so language, theme and refresh
            // choices persist across this session's requests.
            intl = (CSSHelper) _jspx_page_context.getAttribute("intl", PageContext.SESSION_SCOPE);
            if (intl == null){
                intl = new CSSHelper();
                _jspx_page_context.setAttribute("intl", intl, PageContext.SESSION_SCOPE);
            }
            org.apache.jasper.runtime.JspRuntimeLibrary.handleSetProperty(_jspx_page_context.findAttribute("intl"), "contextId", i2pcontextId);
            final String uri = request.getRequestURI();
            final String UA = request.getHeader("User-Agent");
            // The theme name is the theme path with the "/themes/console/" prefix and every slash
            // removed; if getTheme returned "/themes/console/dark/", theme would be "dark".
            final String themePath = intl.getTheme(UA);
            final String theme = intl.getTheme(UA).replace("/themes/console/", "").replace("/", "");            
            // Integer.toHexString prints the int as unsigned, so a negative draw such as -1
            // becomes "ffffffff". The nonce is also stored as a request attribute for other code
            // handling the same request.
            final String cspNonce = Integer.toHexString(RandomSource.getInstance().nextInt());
            request.setAttribute("cspNonce", cspNonce);
            // Absolute directory of the current theme under the base dir; override.css is looked
            // up there on disk for every request.
            final String themeBase = I2PAppContext.getGlobalContext().getBaseDir().getAbsolutePath() + File.separatorChar +
                                     "docs" + File.separatorChar + "themes" + File.separatorChar + "console" +
                                     File.separatorChar + theme + File.separatorChar;
            final File themeOverride = new File(themeBase + "override.css");
            final boolean hasOverride = themeOverride.exists();
            final boolean useSoraFont = intl.useSoraDisplayFont();
            // This is the request's content type, not the response's. When it is media, plain
            // text, CSV, JSON or XML, no Content-Security-Policy header is sent.
            String type = request.getContentType();
            boolean needsCSP = true;
            boolean isAdvancedMode = intl.isAdvancedMode();
            if (type != null && (
                type.startsWith("image/") ||
                type.startsWith("font/") ||
                type.startsWith("video/") ||
                type.startsWith("audio/") ||
                type.equals("text/plain") ||
                type.equals("text/csv") ||
                type.startsWith("data:") ||
                type.equals("application/json") ||
                type.equals("application/xml")
                )
               ) {
               needsCSP = false;
            }
            // Scripts may load only from this origin or carry this request's nonce; inline styles
            // are allowed, while plugins and media are blocked.
            final String defaultCSP =
                "default-src 'self'; " +
                "base-uri 'self'; " +
                "worker-src 'self'; " +
                "frame-ancestors 'self'; " +
                "style-src 'self' 'unsafe-inline'; " +
                "img-src 'self' data: blob:; " +
                "script-src 'self' 'nonce-" + cspNonce + "'; " +
                "font-src 'self'; " +
                "object-src 'none'; " +
                "media-src 'none'";
            response.setHeader("Accept-Ranges", "bytes");
            if (needsCSP) {
            response.setHeader("Content-Security-Policy", defaultCSP);
            }
            response.setHeader("X-XSS-Protection", "1; mode=block");
            response.setHeader("X-Content-Type-Options", "nosniff");
            response.setHeader("Referrer-Policy", "same-origin");
            // These are plain substring tests, so order matters: override.css is matched before
            // the broader "themes" test, and "xhr1.jsp" before the "js" test it would also pass. A
            // URI such as "/tunnelpeercount" matches none and gets no-cache.
            if (uri.contains("override.css")) {                    
                // Custom override css
                response.setHeader("Cache-Control", "private, no-cache, max-age=2628000");
            } else if (uri.endsWith("xhr1.jsp")) {
                response.setHeader("Cache-Control", "private, no-cache, max-age=180");
            } else if (uri.contains("themes") || uri.contains("js") || uri.contains("flags")) {
                // Stylesheets, js, flags, favicons
                response.setHeader("Cache-Control", "private, max-age=2628000, immutable");            
            } else {
                // Disable browser caching on all console pages
                response.setHeader("Cache-Control", "private, no-cache, max-age=2628000");
            }

            // Language and news settings are saved only when the posted consoleNonce equals
            // CSSHelper's nonce; a request without the parameter saves nothing.
            final String conNonceParam = request.getParameter("consoleNonce");
            if (CSSHelper.getNonce().equals(conNonceParam)) {
                intl.setLang(request.getParameter("lang"));
                intl.setNews(request.getParameter("news"));
                // read again, so this page is already shown in the language just saved
                lang = I2PAppContext.getGlobalContext().getProperty("routerconsole.lang", lang);
            }
          // The refresh parameter is read here, before the head prints it.
          // A numeric parameter becomes "?refresh=N" (e.g. "30"
          // gives "?refresh=30", "-5" gives "?refresh=-5"). A non-numeric one becomes
          // "?refresh=60". An absent or empty one falls back to the stored value.
          String refreshDelay = request.getParameter("refresh");
          if (refreshDelay != null && !refreshDelay.isEmpty()) {
              try {
                  final long delay = Long.parseLong(refreshDelay);
                  refreshDelay = "?refresh=" + delay;
              } catch (NumberFormatException nfe) {
                  refreshDelay = "?refresh=60";
              } 
              intl.setDisableRefresh(refreshDelay);                
          } else {
              refreshDelay = intl.getRefresh();
          }

            // The Sora choice picks the font directory, its stylesheet and the woff2 file
            // preloaded below; otherwise all three point to OpenSans.
            final String fontPath = useSoraFont ? "/themes/fonts/Sora/" : "/themes/fonts/OpenSans/";
            final String fontStyle = useSoraFont ? "/themes/fonts/Sora.css" : "/themes/fonts/OpenSans.css";
            final String fontFile = useSoraFont ? fontPath + "Sora.woff2" : fontPath + "OpenSans.woff2";
            // Appended as "?version=" to the console and mobile stylesheet URLs, so a new value
            // makes browsers fetch them again.
            final String v = "2.10.0";
            // Pages where the helper disallows an iframe for this User-Agent are treated as mobile
            // and get the mobile stylesheet preload.
            final boolean isMobile = !intl.allowIFrame(UA);
            // For example "/configtunnels" is a config page, "/help/configuration" is a help page
            // and not a config page, and "/help/" is neither because it ends with a slash.
            final boolean isConfigPage = uri.contains("config") && !uri.contains("/help/");     // config pages
            final boolean isHelpPage = uri.contains("/help/") && !uri.endsWith("/");            // help pages, excluding index
            final boolean isWizardPage = uri.endsWith("wizard") || uri.endsWith("wizard.jsp");

out.write("<html lang=\"");
out.print( lang );
out.write("\" class=\"");
out.print( isAdvancedMode ? "advmode " : "" );
out.print( useSoraFont ? "sora" : "opensans" );
out.write('"');
out.write(' ');
// For the dark and midnight themes the html element gets an inline background of var(--bodybg)
// with #000 as the fallback; other themes get nothing here.
out.print( !theme.equals("dark") && !theme.equals("midnight") ? "" : " style=\"background:var(--bodybg,#000)\""  );
out.write(">\n");
out.write("<head>\n");
out.write("<meta charset=utf-8>\n");
out.write("<meta name=viewport content=\"width=device-width, initial-scale=1\">\n");
out.write("<link rel=modulepreload href=/js/refreshSidebar.js>\n");
out.write("<link rel=modulepreload href=/js/sectionToggle.js>\n");
out.write("<link rel=modulepreload href=/js/miniGraph.js>\n");
out.write("<link rel=modulepreload href=/js/stickySidebar.js>\n");
out.write("<link rel=modulepreload href=/js/iframeResizer/iframeResizer.js>\n");
out.write("<link rel=preload href=");
out.print(fontFile);
out.write(" as=font type=font/woff2 crossorigin>\n");
out.write("<link rel=preload href=\"");
out.print(themePath);
out.write("console.css?version=");
out.print(v);
out.write("\" as=style>\n");
out.write("<link rel=preload href=");
out.print(themePath);
out.write("images/i2plogo.png as=image>\n");
out.write("<link rel=preload href=/themes/console/images/images.css as=style>\n");
out.write("<link rel=preload href=");
out.print(themePath);
out.write("images/images.css as=style>\n");
out.write("<link rel=stylesheet href=");
out.print(themePath);
out.write("global.css>\n");
out.write("<link rel=stylesheet href=");
out.print(fontStyle);
out.write(">\n");
 // Extra stylesheets are added only for the page kinds detected above: config nav preload, help
 // nav, mobile preload and wizard.
 if (isConfigPage) { 
out.write("<link rel=preload href=/themes/console/confignav.css as=style> ");
 }
 if (isHelpPage) { 
out.write("<link rel=stylesheet href=/themes/console/helpnav.css> ");
 }
 if (isMobile) { 
out.write("<link rel=preload href=\"");
out.print(themePath);
out.write("mobile.css?version=");
out.print(v);
out.write("\" as=style> ");
 }
 if (isWizardPage) { 
out.write("<link rel=stylesheet href=");
out.print(themePath);
out.write("wizard.css> ");
 }
out.write("<link rel=icon href=");
out.print(themePath);
out.write("images/favicon.svg>\n");
out.write("<link rel=stylesheet href=\"");
out.print(themePath);
out.write("console.css?version=");
out.print(v);
out.write("\" title=\"");
out.print(theme);
out.write("\">\n");
out.write("<link rel=stylesheet href=/themes/console/images/images.css>\n");
out.write("<link rel=stylesheet href=");
out.print(themePath);
out.write("images/images.css>\n");
 // Chinese gets the console_big stylesheet, and Arabic or Persian get console_ar; other languages
 // add neither.
 if (lang.equals("zh")) { 
out.write("<link href=\"");
out.print(themePath);
out.write("console_big.css?version=");
out.print(v);
out.write("\" rel=stylesheet> ");
 } else if (lang.equals("ar") || lang.equals("fa")) {
out.write("<link rel=stylesheet href=\"");
out.print(themePath);
out.write("console_ar.css?version=");
out.print(v);
out.write('"');
out.write('>');
out.write(' ');
 } 
 // The override stylesheet is linked only when the file was found on disk earlier, so no request
 // is made for a missing file.
 if (hasOverride) {
out.write("<link href=");
out.print(themePath);
out.write("override.css rel=stylesheet> ");
 }
out.write("<script src=/js/progressx.js></script>\n");
out.write("<script src=/js/detectPageZoom.js></script>\n");
// This inline script carries the nonce because the policy above only admits same-origin scripts or
// nonce-bearing ones.
out.write("<script nonce=");
out.print(cspNonce);
out.write(">\n");
// If the page is loaded inside another frame, the top window is sent to this page's URL.
out.write("  if (top.location.href !== location.href) top.location.href = location.href;\n");
// The stored refresh value is printed unquoted inside parseInt, so it becomes JavaScript source in
// this script.
out.write("  const refresh = parseInt(");
out.print(intl.getRefresh());
out.write(", 10);\n");
out.write("  const theme = \"");
out.print(theme);
out.write("\";\n");
out.write("  progressx.show(theme);progressx.progress(0.1);\n");
out.write("</script>\n");
 // The wizard page leaves out the sidebar refresh module, although it is still preloaded above.
 if (!isWizardPage) { 
out.write("<script src=/js/refreshSidebar.js type=module></script> ");
 } 
out.write("<noscript><style>.script{display:none!important}</style></noscript>");
out.print( intl.title("tunnel peer count") );
out.write("<link href=/themes/console/tablesort.css rel=stylesheet>\n");
out.write("</head>\n");
out.write("<body id=routertunnels>\n");
out.write("\n");
      // NewsHelper is session-scoped like the CSS helper; it is pointed at docs/news.xml under the
      // router dir and limited to 300 lines before the sidebar uses it.
      NewsHelper newshelper = null;
        newshelper = (NewsHelper) _jspx_page_context.getAttribute("newshelper", PageContext.SESSION_SCOPE);
        if (newshelper == null){
          newshelper = new NewsHelper();
          _jspx_page_context.setAttribute("newshelper", newshelper, PageContext.SESSION_SCOPE);
        }
        org.apache.jasper.runtime.JspRuntimeLibrary.handleSetProperty(_jspx_page_context.findAttribute("newshelper"), "contextId", i2pcontextId);
        final File newspath = new File(I2PAppContext.getGlobalContext().getRouterDir(), "docs/news.xml");
        org.apache.jasper.runtime.JspRuntimeLibrary.handleSetProperty(_jspx_page_context.findAttribute("newshelper"), "page", newspath.getAbsolutePath());
      // introspecthelper converts the string "300" to the maxLines property's type before calling
      // its setter.
      org.apache.jasper.runtime.JspRuntimeLibrary.introspecthelper(_jspx_page_context.findAttribute("newshelper"), "maxLines", "300", null, null, false);
    
          // When routerconsole.unifiedSidebar is true the sidebar gets the extra "unified" class;
          // the quotes are needed because the value then holds a space.
          final boolean unifiedSidebar = I2PAppContext.getGlobalContext().getBooleanProperty("routerconsole.unifiedSidebar");
      
out.write("<div id=sb_wrap style=width:200px;float:left;margin-right:20px>\n");
out.write("<div id=sidebar class=");
out.print(unifiedSidebar ? "\"sb unified\"" : "sb");
out.write('>');
 
    // The logo links to /home, except on a URI containing "/home", where it links to the sitemap
    // instead.
    String link = "/home";
    if (uri.contains("/home")) {
        link = "/sitemap";
    }
  
out.write("<div id=sb_logo><a href=");
out.print(link);
out.write(" target=_top><img src=\"");
out.print( intl.getTheme(request.getHeader("User-Agent")) );
out.write("images/i2plogo.png\" alt=\"");
// The translated title has "I2P" replaced with "I2P+" for both the alt and the title attribute.
out.print( intl._t("I2P Router Console").replace("I2P", "I2P+") );
out.write("\" title=\"");
out.print( intl._t("I2P Router Console").replace("I2P", "I2P+") );
out.write("\" width=200></a></div>\n");
out.write("<div id=xhr>");
      SidebarHelper helper = null;
        helper = (SidebarHelper) _jspx_page_context.getAttribute("helper", PageContext.SESSION_SCOPE);
        if (helper == null){
          helper = new SidebarHelper();
          _jspx_page_context.setAttribute("helper", helper, PageContext.SESSION_SCOPE);
        }
        org.apache.jasper.runtime.JspRuntimeLibrary.handleSetProperty(_jspx_page_context.findAttribute("helper"), "contextId", i2pcontextId);
        org.apache.jasper.runtime.JspRuntimeLibrary.handleSetProperty(_jspx_page_context.findAttribute("helper"), "action", request.getParameter("action"));
        org.apache.jasper.runtime.JspRuntimeLibrary.handleSetProperty(_jspx_page_context.findAttribute("helper"), "updateNonce", request.getParameter("updateNonce"));
        org.apache.jasper.runtime.JspRuntimeLibrary.handleSetProperty(_jspx_page_context.findAttribute("helper"), "consoleNonce", request.getParameter("consoleNonce"));
        // When the URI contains "/xhr1", the page URI is taken from the requestURI parameter
        // instead; this page's own URI is used otherwise.
        String reqURI = request.getRequestURI();
        if (reqURI.contains("/xhr1")) {
            reqURI = request.getParameter("requestURI");
        }
        helper.setRequestURI(reqURI);
        // The sidebar helper gets the URI, the writer and the news helper before renderSummaryBar
        // is called, since rendering writes straight to this page's output.
        helper.storeWriter(out);
        helper.storeNewsHelper(newshelper);
        ReseedHandler reseed = null;
        reseed = (ReseedHandler) _jspx_page_context.getAttribute("reseed", PageContext.SESSION_SCOPE);
        if (reseed == null){
          reseed = new ReseedHandler();
          _jspx_page_context.setAttribute("reseed", reseed, PageContext.SESSION_SCOPE);
        }
        // introspect copies every request parameter whose name matches a setter onto the session's
        // ReseedHandler; the UpdateHandler below is filled the same way.
        org.apache.jasper.runtime.JspRuntimeLibrary.introspect(_jspx_page_context.findAttribute("reseed"), request);
        UpdateHandler update = null;
        update = (UpdateHandler) _jspx_page_context.getAttribute("update", PageContext.SESSION_SCOPE);
        if (update == null){
          update = new UpdateHandler();
          _jspx_page_context.setAttribute("update", update, PageContext.SESSION_SCOPE);
        }
        org.apache.jasper.runtime.JspRuntimeLibrary.introspect(_jspx_page_context.findAttribute("update"), request);
        org.apache.jasper.runtime.JspRuntimeLibrary.handleSetProperty(_jspx_page_context.findAttribute("update"), "contextId", i2pcontextId);
        helper.renderSummaryBar();
    
out.write("</div>");
out.write("</div>\n");
out.write("</div>");
// The heading is closed before the main div; the closing tags above end the sidebar, the xhr div
// and the sb_wrap div in that order.
out.write("<h1 class=netwrk>");
out.print(intl._t("Tunnel Count by Peer"));
out.write("</h1>\n");
out.write("<div class=main id=tunnels>\n");
out.write("<div class=confignav>\n");
out.write("<span class=tab title=\"");
out.print(intl._t("Locally hosted tunnels (exploratory and client)"));
out.write("\"><a href=\"/tunnels\">Local</a></span>\n");
out.write("<span class=tab><a href=\"/transit\">");
out.print(intl._t("Transit"));
out.write(" (");
out.print(intl._t("Most Recent"));
out.write(")</a></span>\n");
out.write("<span class=tab><a href=\"/transitfast\">");
out.print(intl._t("Transit"));
out.write("  (");
out.print(intl._t("Fastest"));
out.write(")</a></span>\n");
out.write("<span class=tab title=\"");
out.print(intl._t("Top 50 peers by transit tunnel requests"));
out.write("\"><a href=\"/transitsummary\">");
out.print(intl._t("Transit by Peer"));
out.write("</a></span>\n");
// The current tab is a plain span with class tab2 rather than a link, unlike the other four tabs.
out.write("<span class=tab2>");
out.print(intl._t("Tunnel Count by Peer"));
out.write("</span>\n");
out.write("</div>\n");

// The table helper is session-scoped too. It receives the context id and the writer before
// getTunnelPeerCount is called, and the string that call returns is written next.
TunnelPeerCountHelper tunnelPeerCountHelper = null;
tunnelPeerCountHelper = (TunnelPeerCountHelper) _jspx_page_context.getAttribute("tunnelPeerCountHelper", PageContext.SESSION_SCOPE);
if (tunnelPeerCountHelper == null){
 tunnelPeerCountHelper = new TunnelPeerCountHelper();
 _jspx_page_context.setAttribute("tunnelPeerCountHelper", tunnelPeerCountHelper, PageContext.SESSION_SCOPE);
}
org.apache.jasper.runtime.JspRuntimeLibrary.handleSetProperty(_jspx_page_context.findAttribute("tunnelPeerCountHelper"), "contextId", i2pcontextId);
tunnelPeerCountHelper.storeWriter(out);
out.write(org.apache.jasper.runtime.JspRuntimeLibrary.toString(tunnelPeerCountHelper.getTunnelPeerCount()));
// Closes the main tunnels div opened before the tab bar.
out.write("</div>\n");
// The tablesort scripts load as classic scripts; the nonce-tagged tunnelpeercount.js is a module,
// so it runs after them once the page has been parsed.
out.write("<script src=/js/tablesort/tablesort.js></script>\n");
out.write("<script src=/js/tablesort/tablesort.number.js></script>\n");
out.write("<script src=/js/tablesort/tablesort.natural.js></script>\n");
out.write("<script src=/js/lazyload.js></script>\n");
out.write("<script nonce=");
out.print(cspNonce);
out.write(" type=module src=/js/tunnelpeercount.js></script>\n");
out.write("</body>\n");
out.write("</html>");
    } catch (final java.lang.Throwable t) {
      // A SkipPageException is let through without error handling; any other failure goes through
      // the steps below.
      if (!(t instanceof javax.servlet.jsp.SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try {
            // A committed response can only be flushed. Otherwise the buffered page is discarded
            // so the error output does not follow half a page.
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch (final java.io.IOException e) {}
        // With a page context the exception goes to its error handling; if it failed before one
        // existed, the failure is wrapped in a ServletException.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on success and on failure, so each request's page context is handed back to the
      // factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
