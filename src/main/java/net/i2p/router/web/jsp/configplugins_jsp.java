/*
 * Serves the router console's plugin settings page as HTML. It accepts only GET, POST and HEAD,
 * and answers OPTIONS with just an Allow header. It sets security and cache headers, writes the
 * themed head, then the sidebar and the settings navigation. If plugins are shown, it runs the
 * plugin form handler and prints the install, upload and plugin manager forms. Helper beans are
 * reused from request scope or created, then given the context id and request parameters before
 * they render. A session nonce pair rotates on each render, and every form printed after the
 * handler runs carries the newly issued nonce.
 */
package net.i2p.router.web.jsp;

import java.io.File;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

import net.i2p.I2PAppContext;
import net.i2p.data.DataHelper;
import net.i2p.router.web.CSSHelper;
import net.i2p.router.web.NewsHelper;
import net.i2p.router.web.UpdateHandler;
import net.i2p.router.web.helpers.ConfigClientsHandler;
import net.i2p.router.web.helpers.ConfigClientsHelper;
import net.i2p.router.web.helpers.ConfigNavHelper;
import net.i2p.router.web.helpers.ReseedHandler;
import net.i2p.router.web.helpers.SidebarHelper;
import net.i2p.servlet.RequestWrapper;
import net.i2p.util.RandomSource;

/**
 * The container calls _jspService once per request. The two interfaces let the Jasper runtime ask
 * which fragments and imports the page depends on.
 */
public final class configplugins_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  /**
   * Shared by all instances; the same factory hands out the page context at the start of each
   * request and takes it back in the finally block.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Maps each included fragment path to a numeric stamp. It is filled once in the static block
   * below and returned as is by getDependants.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  static {
    _jspx_dependants = new java.util.HashMap<>(7);
    _jspx_dependants.put("/confignav.jsi", Long.valueOf(1753785910641L));
    _jspx_dependants.put("/formhandler.jsi", Long.valueOf(1754726702570L));
    _jspx_dependants.put("/headers.jsi", Long.valueOf(1756590560607L));
    _jspx_dependants.put("/xhr1.jsi", Long.valueOf(1753785910651L));
    _jspx_dependants.put("/sidebar_noframe.jsi", Long.valueOf(1755709363995L));
    _jspx_dependants.put("/head.jsi", Long.valueOf(1756828010602L));
    _jspx_dependants.put("/sidebar.jsi", Long.valueOf(1755707779181L));
  }

  /**
   * LinkedHashSet keeps the package names in the order they are added, which is the order
   * getPackageImports reports them.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  static {
    _jspx_imports_packages = new java.util.LinkedHashSet<>(4);
    _jspx_imports_packages.add("javax.servlet");
    _jspx_imports_packages.add("javax.servlet.http");
    _jspx_imports_packages.add("javax.servlet.jsp");
  }

  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    _jspx_imports_classes = new java.util.LinkedHashSet<>(2);
    _jspx_imports_classes.add("net.i2p.router.web.helpers.SidebarHelper");
  }

  /**
   * Both fields start null and are filled on first use. They are volatile so that the
   * double-checked locking below never hands another thread a half-built object.
   */
  private volatile javax.el.ExpressionFactory _el_expressionfactory;
  private volatile org.apache.tomcat.InstanceManager _jsp_instancemanager;

  /**
   * Returns the static map itself rather than a copy, so every instance and caller sees the same
   * map.
   */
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
   * The first caller takes the lock, checks again and fetches the factory from this servlet's
   * application context; later callers skip the lock. The servlet config must already be set,
   * since it is read to reach the ServletContext.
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
   * Uses the same lazy, double-checked pattern as the expression factory getter, keyed to this
   * servlet's config.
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
   * Writes the whole page into the buffered JspWriter in one pass. Headers are set after the first
   * write, which works only while the response is still uncommitted.
   */
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
      throws java.io.IOException, javax.servlet.ServletException {

    // The method filter is skipped for ERROR dispatches, so an error forwarded here still renders
    // whatever method the failing request used.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS gets only the Allow header and an empty body, with no page output.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any other method, for example PUT or DELETE, gets a 405 with the same Allow list.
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
    javax.servlet.jsp.JspWriter out = null;
    final java.lang.Object page = this;
    javax.servlet.jsp.JspWriter _jspx_out = null;
    javax.servlet.jsp.PageContext _jspx_page_context = null;


    try {
      response.setContentType("text/html;charset=UTF-8");
      // The arguments ask for no error page URL, a session created if missing, a 32768-byte buffer
      // and auto-flush.
      pageContext = _jspxFactory.getPageContext(this, request, response, null, true, 32768, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      // The doctype sits in the 32 KiB buffer, so the setHeader calls further down still take
      // effect; anything that flushed first would commit the response and headers set later would
      // be ignored.
      out.write("<!DOCTYPE HTML>\n");

// default lang
I2PAppContext ctx = I2PAppContext.getGlobalContext();
// Falls back to "en" only when routerconsole.lang is unset; an empty property value is kept as is.
String lang = "en";
if(ctx.getProperty("routerconsole.lang") != null) {
	lang = ctx.getProperty("routerconsole.lang");
}

    // The encoding has to be set before the first getParameter call, because parameters are
    // decoded once on first access.
    if (request.getCharacterEncoding() == null) {
        request.setCharacterEncoding("UTF-8");
    }
    // A contextId parameter wins and is remembered in the session. Without it, the session value
    // is used, which may be null.
    String i2pcontextId = request.getParameter("i2p.contextId");
    // An IllegalStateException from an invalidated session is swallowed, leaving i2pcontextId as
    // whatever the parameter held.
    try {
        if (i2pcontextId != null) {
            session.setAttribute("i2p.contextId", i2pcontextId);
        } else {
            i2pcontextId = (String) session.getAttribute("i2p.contextId");
        }
    } catch (IllegalStateException ise) {}

      CSSHelper intl = null;
      // Request scope lets any included fragment that looks up "intl" in the same request get this
      // same instance instead of a new one.
      intl = (CSSHelper) _jspx_page_context.getAttribute("intl", javax.servlet.jsp.PageContext.REQUEST_SCOPE);
      if (intl == null) {
        intl = new CSSHelper();
        _jspx_page_context.setAttribute("intl", intl, javax.servlet.jsp.PageContext.REQUEST_SCOPE);
      }
      org.apache.jasper.runtime.JspRuntimeLibrary.handleSetProperty(_jspx_page_context.findAttribute("intl"), "contextId", i2pcontextId);

String uri = request.getRequestURI();
String UA = request.getHeader("User-Agent");
String themePath = intl.getTheme(UA);
// Strips the theme path down to a bare name: "/themes/console/dark/" becomes "dark/" and then
// "dark". That name is used for the override file path, the dark-background check and the client
// script.
String theme = intl.getTheme(UA).replace("/themes/console/", "").replace("/", "");
// A fresh random int per request, printed as hex: 255 becomes "ff" and -1 becomes "ffffffff". It
// is also stored as a request attribute so other code in the same request can reuse it.
String cspNonce = Integer.toHexString(RandomSource.getInstance().nextInt());
request.setAttribute("cspNonce", cspNonce);
String themeBase = I2PAppContext.getGlobalContext().getBaseDir().getAbsolutePath() + File.separatorChar +
                   "docs" + File.separatorChar + "themes" + File.separatorChar + "console" + File.separatorChar +
                   theme + File.separatorChar;
File themeOverride = new File(themeBase + "override.css");
// Checked on disk on every request, so creating or removing override.css takes effect on the next
// page load.
boolean hasOverride = themeOverride.exists();
boolean useSoraFont = intl.useSoraDisplayFont();
// This is the request's Content-Type, not the response's; it is null on an ordinary GET.
String type = request.getContentType();
boolean needsCSP = true;
boolean isAdvancedMode = intl.isAdvancedMode();
// no CSP header for media, plain text and data responses
if (type != null && (type.startsWith("image/") || type.startsWith("font/") || type.startsWith("video/") ||
    type.startsWith("audio/") || type.equals("text/plain") || type.equals("text/csv") ||
    type.startsWith("data:") || type.equals("application/json") || type.equals("application/xml"))) {
    // For example, a POST sent as application/json skips the policy header, while a form POST
    // (application/x-www-form-urlencoded) or a GET with no type keeps it.
    needsCSP = false;
}
// script-src allows only same-origin files plus this request's nonce. That is why every inline
// script below prints nonce=cspNonce; without it the browser would refuse to run them.
String defaultCSP = "default-src 'self'; base-uri 'self'; worker-src 'self'; frame-ancestors 'self'; style-src 'self' 'unsafe-inline'; img-src 'self' data: blob:; script-src 'self' 'nonce-" +
                    cspNonce + "'; font-src 'self'; object-src 'none'; media-src 'none'";
response.setHeader("Accept-Ranges", "bytes");
if (needsCSP) {
    response.setHeader("Content-Security-Policy", defaultCSP);
}
response.setHeader("X-XSS-Protection", "1; mode=block");
response.setHeader("X-Content-Type-Options", "nosniff");
response.setHeader("Referrer-Policy", "same-origin");
// The checks are plain substring tests in order. "/configplugins" has none of "themes", "js" or
// "flags", so it takes the third branch. Any URI merely containing "js" falls through to the
// immutable branch.
if (uri.contains("override.css")) {
    response.setHeader("Cache-Control", "private, no-cache, max-age=2628000");
} else if (uri.endsWith("xhr1.jsp")) {
    response.setHeader("Cache-Control", "private, no-cache, max-age=180");
} else if (!uri.contains("themes") && !uri.contains("js") && !uri.contains("flags")) {
    response.setHeader("Cache-Control", "private, no-cache, max-age=2628000");
} else {
    response.setHeader("Cache-Control", "private, max-age=2628000, immutable");
}
String conNonceParam = request.getParameter("consoleNonce");
// A missing consoleNonce compares unequal, so the language and news settings change only when the
// submitted value matches the current console nonce.
if (CSSHelper.getNonce().equals(conNonceParam)) {
    intl.setLang(request.getParameter("lang"));
    intl.setNews(request.getParameter("news"));
    // read again, so this page is already shown in the language just saved
    lang = I2PAppContext.getGlobalContext().getProperty("routerconsole.lang", lang);
}
// allow urls with an optional refresh value eg /home?refresh=0; read before the head prints it
String refreshDelay = request.getParameter("refresh");
	// "5" becomes "?refresh=5" and "abc" becomes "?refresh=60". A negative number parses and is
	// kept, so "-3" gives "?refresh=-3". An absent or empty parameter falls back to the helper's
	// stored refresh.
	if (refreshDelay != null && !refreshDelay.isEmpty()) {
		try {
			long l = Long.parseLong( refreshDelay );
			refreshDelay = "?refresh="+l;
		} catch (NumberFormatException nfe) {
			refreshDelay = "?refresh=60";
		}
		intl.setDisableRefresh(refreshDelay);
	} else {
		refreshDelay = intl.getRefresh();
	}
// The font choice sets three paths at once, so the preloaded woff2 file and the stylesheet always
// belong to the same family.
String fontPath = useSoraFont ? "/themes/fonts/Sora/" : "/themes/fonts/OpenSans/";
String fontStyle = useSoraFont ? "/themes/fonts/Sora.css" : "/themes/fonts/OpenSans.css";
String fontFile = useSoraFont ? fontPath + "Sora.woff2" : fontPath + "OpenSans.woff2";
// Appended as ?version= to the stylesheet URLs. Theme URLs are cached as immutable, so only a
// changed query string makes browsers fetch new copies.
String v = "2.10.0";
// A user agent that is not allowed an iframe is treated as mobile and gets the mobile stylesheet
// preload.
boolean isMobile = !intl.allowIFrame(UA);
// "/configplugins" contains "config" and not "/help/", so this page preloads confignav.css.
// isHelpPage and isWizardPage are both false for it.
boolean isConfigPage = uri.contains("config") && !uri.contains("/help/");
boolean isHelpPage = uri.contains("/help/") && !uri.endsWith("/");
boolean isWizardPage = uri.endsWith("wizard") || uri.endsWith("wizard.jsp");

      out.write("<html lang=\"");
      out.print(lang);
      out.write("\" class=\"");
      out.print(isAdvancedMode ? "advmode " : "");
      out.print(useSoraFont ? "sora" : "opensans");
      out.write("\" ");
      // Only the dark and midnight themes get an inline background on the html element.
      out.print((!theme.equals("dark") && !theme.equals("midnight"))? "" :  " style=\"background:var(--bodybg,#000)\"" );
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

        // Each extra stylesheet or preload depends only on the URI or user-agent flags computed
        // above, so one page can match several of these at once.
        if (isConfigPage)
        {
            out.write("<link rel=preload href=/themes/console/confignav.css as=style> ");
        }
        if (isHelpPage)
        {
            out.write("<link rel=stylesheet href=/themes/console/helpnav.css> ");
        }
        if (isMobile)
        {
            out.write("<link rel=preload href=\"");
            out.print(themePath);
            out.write("mobile.css?version=");
            out.print(v);
            out.write("\" as=style> ");
        }
        if (isWizardPage)
        {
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

// link to big font css
if(lang.equals("zh")) {

      // Chinese gets the large-font stylesheet, and Arabic and Farsi get their own. Any other
      // language adds neither.
      out.write("<link href=\"");
      out.print(themePath);
      out.write("console_big.css?version=");
      out.print(v);
      out.write("\" rel=stylesheet> ");
}else if(lang.equals("ar") || lang.equals("fa")) {

      out.write("<link rel=stylesheet href=\"");
      out.print(themePath);
      out.write("console_ar.css?version=");
      out.print(v);
      out.write("\"> ");

}
// The override is linked after every theme sheet, so its rules win any cascade tie with them.
if (hasOverride) {

      out.write("<link href=");
      out.print(themePath);
      out.write("override.css rel=stylesheet> ");

}

      out.write("<script src=/js/progressx.js></script>\n");
      out.write("<script src=/js/detectPageZoom.js></script>\n");
      out.write("<script nonce=");
      out.print(cspNonce);
      out.write(">\n");
      // If the page is loaded inside a frame, the script replaces the top window's location with
      // this page.
      out.write("  if (top.location.href !== location.href) top.location.href = location.href;\n");
      out.write("  const refresh = parseInt(");
      // The refresh value is printed unquoted inside parseInt, so whatever getRefresh returns
      // becomes literal script text.
      out.print( intl.getRefresh());
      out.write(", 10);\n");
      out.write("  const theme = \"");
      out.print( theme);
      out.write("\";\n");
      out.write("  progressx.show(theme);progressx.progress(0.1);\n");
      out.write("</script>\n");
 // Wizard pages skip the sidebar refresh module even though it was preloaded above.
 if (!isWizardPage) { 
      out.write("<script src=/js/refreshSidebar.js type=module></script> ");

}

      out.write("<noscript><style>.script{display:none!important}</style></noscript>");
      out.print(intl.title("config plugins"));
      // Hides the first install button, which carries class "default", without removing it from
      // the form.
      out.write("<style>input.default{width:1px;height:1px;visibility:hidden}</style>\n");
      out.write("<script nonce=");
      out.print(cspNonce);
      // The translated message is defined before configclients.js is loaded.
      out.write(">var deleteMessage = \"");
      out.print(intl._t("Are you sure you want to delete {0}?"));
      out.write("\";</script>\n");
      out.write("<script src=\"/js/configclients.js?");
      out.print(v);
      out.write("\"></script>\n");
      out.write("</head>\n");
      out.write("<body>\n");

      NewsHelper newshelper = null;
      // Stored under "newshelper" in request scope, then given the news.xml path under the router
      // directory.
      newshelper = (NewsHelper) _jspx_page_context.getAttribute("newshelper", javax.servlet.jsp.PageContext.REQUEST_SCOPE);
      if (newshelper == null) {
        newshelper = new NewsHelper();
        _jspx_page_context.setAttribute("newshelper", newshelper, javax.servlet.jsp.PageContext.REQUEST_SCOPE);
      }
      org.apache.jasper.runtime.JspRuntimeLibrary.handleSetProperty(_jspx_page_context.findAttribute("newshelper"), "contextId", i2pcontextId);
File newspath = new File(I2PAppContext.getGlobalContext().getRouterDir(), "docs/news.xml");
      org.apache.jasper.runtime.JspRuntimeLibrary.handleSetProperty(_jspx_page_context.findAttribute("newshelper"), "page", newspath.getAbsolutePath());
      // introspecthelper converts the string "300" to the type of the maxLines property before
      // setting it.
      org.apache.jasper.runtime.JspRuntimeLibrary.introspecthelper(_jspx_page_context.findAttribute("newshelper"), "maxLines", "300", null, null, false);

// Computed again from the header. This value drives the settings nav bar, while isMobile above
// drives stylesheet choice.
boolean allowIFrame = intl.allowIFrame(request.getHeader("User-Agent"));
boolean unifiedSidebar = I2PAppContext.getGlobalContext().getBooleanProperty("routerconsole.unifiedSidebar");

      out.write("<div id=sb_wrap style=width:200px;float:left;margin-right:20px>\n");
      out.write("<div id=sidebar class=");
      out.print( unifiedSidebar ? "\"sb unified\"" : "sb");
      out.write(">");

// The logo links home, except on a page whose URI contains "/home", where it links to the sitemap
// instead.
String link = "/home";
if (request.getRequestURI().contains("/home")) {
    link = "/sitemap"; }

      out.write("<div id=sb_logo><a href=");
      out.print(link);
      out.write(" target=_top><img src=\"");
      out.print(intl.getTheme(request.getHeader("User-Agent")));
      out.write("images/i2plogo.png\" alt=\"");
      out.print( intl._t("I2P Router Console").replace("I2P", "I2P+") );
      out.write("\" title=\"");
      out.print( intl._t("I2P Router Console").replace("I2P", "I2P+") );
      out.write("\" width=200></a></div>\n");
      out.write("<div id=xhr>");

      // The sidebar bean lives under the attribute name "helper", not "sb". Any fragment that
      // looks it up must use that name.
      SidebarHelper sb = null;
      sb = (SidebarHelper) _jspx_page_context.getAttribute("helper", javax.servlet.jsp.PageContext.REQUEST_SCOPE);
      if (sb == null) {
        sb = new SidebarHelper();
        _jspx_page_context.setAttribute("helper", sb, javax.servlet.jsp.PageContext.REQUEST_SCOPE);
      }
      org.apache.jasper.runtime.JspRuntimeLibrary.handleSetProperty(_jspx_page_context.findAttribute("helper"), "contextId", i2pcontextId);
      org.apache.jasper.runtime.JspRuntimeLibrary.handleSetProperty(_jspx_page_context.findAttribute("helper"), "action", request.getParameter("action"));
      org.apache.jasper.runtime.JspRuntimeLibrary.handleSetProperty(_jspx_page_context.findAttribute("helper"), "updateNonce", request.getParameter("updateNonce"));
      org.apache.jasper.runtime.JspRuntimeLibrary.handleSetProperty(_jspx_page_context.findAttribute("helper"), "consoleNonce", request.getParameter("consoleNonce"));
// The xhr1 refresh endpoint passes the real page URI as a requestURI parameter, so the sidebar
// renders for that page rather than for xhr1. That parameter may be null.
String summaryURI = request.getRequestURI();
if (summaryURI.contains("/xhr1")) {
    summaryURI = request.getParameter("requestURI");
}
sb.setRequestURI(summaryURI);
// The writer and news helper must be stored before renderSummaryBar, which runs after the reseed
// and update beans below are populated.
sb.storeWriter(out);
sb.storeNewsHelper(newshelper);

      ReseedHandler rhelper = null;
      rhelper = (ReseedHandler) _jspx_page_context.getAttribute("reseed", javax.servlet.jsp.PageContext.REQUEST_SCOPE);
      if (rhelper == null) {
        rhelper = new ReseedHandler();
        _jspx_page_context.setAttribute("reseed", rhelper, javax.servlet.jsp.PageContext.REQUEST_SCOPE);
      }
      // introspect copies each request parameter into the bean property of the same name, wherever
      // the bean has one.
      org.apache.jasper.runtime.JspRuntimeLibrary.introspect(_jspx_page_context.findAttribute("reseed"), request);

      UpdateHandler uhelper = null;
      uhelper = (UpdateHandler) _jspx_page_context.getAttribute("update", javax.servlet.jsp.PageContext.REQUEST_SCOPE);
      if (uhelper == null) {
        uhelper = new UpdateHandler();
        _jspx_page_context.setAttribute("update", uhelper, javax.servlet.jsp.PageContext.REQUEST_SCOPE);
      }
      org.apache.jasper.runtime.JspRuntimeLibrary.introspect(_jspx_page_context.findAttribute("update"), request);
      org.apache.jasper.runtime.JspRuntimeLibrary.handleSetProperty(_jspx_page_context.findAttribute("update"), "contextId", i2pcontextId);

// Rendering comes last, after every helper the sidebar uses has received the request's parameters.
sb.renderSummaryBar();

      out.write("</div>");
      out.write("</div>\n");
      out.write("</div>");

      ConfigClientsHelper clientshelper = null;
      clientshelper = (ConfigClientsHelper) _jspx_page_context.getAttribute("clientshelper", javax.servlet.jsp.PageContext.REQUEST_SCOPE);
      if (clientshelper == null) {
        clientshelper = new ConfigClientsHelper();
        _jspx_page_context.setAttribute("clientshelper", clientshelper, javax.servlet.jsp.PageContext.REQUEST_SCOPE);
      }
      org.apache.jasper.runtime.JspRuntimeLibrary.handleSetProperty(_jspx_page_context.findAttribute("clientshelper"), "contextId", i2pcontextId);
      // The edit parameter is passed through unchanged, and may be null.
      org.apache.jasper.runtime.JspRuntimeLibrary.handleSetProperty(_jspx_page_context.findAttribute("clientshelper"), "edit", request.getParameter("edit"));

      out.write("<h1 class=conf>");
      out.print(intl._t("Plugins"));
      out.write("</h1>\n");
      out.write("<div class=main id=config_plugins>\n");

      ConfigNavHelper navHelper = null;
      navHelper = (ConfigNavHelper) _jspx_page_context.getAttribute("navHelper", javax.servlet.jsp.PageContext.REQUEST_SCOPE);
      if (navHelper == null) {
        navHelper = new ConfigNavHelper();
        _jspx_page_context.setAttribute("navHelper", navHelper, javax.servlet.jsp.PageContext.REQUEST_SCOPE);
      }
      org.apache.jasper.runtime.JspRuntimeLibrary.handleSetProperty(_jspx_page_context.findAttribute("navHelper"), "contextId", i2pcontextId);
// The nav helper writes straight into the page buffer, so storeWriter must come before
// renderNavBar.
navHelper.storeWriter(out);

      out.write("<div class=\"confignav\" id=\"confignav\">");
 navHelper.renderNavBar(request.getRequestURI(), allowIFrame); 
      out.write("</div>");
 // When showPlugins is false, no form handling runs, no nonce rotates and no plugin forms print;
 // only the closing divs and scripts follow.
 if(clientshelper.showPlugins()) {

// Standard servlet
      ConfigClientsHandler formhandler = null;
      formhandler = (ConfigClientsHandler) _jspx_page_context.getAttribute("formhandler", javax.servlet.jsp.PageContext.REQUEST_SCOPE);
      if (formhandler == null) {
        formhandler = new ConfigClientsHandler();
        _jspx_page_context.setAttribute("formhandler", formhandler, javax.servlet.jsp.PageContext.REQUEST_SCOPE);
      }
formhandler.setContextId(i2pcontextId);
// The HTTP method is recorded before any parameters or nonces reach the handler.
formhandler.storeMethod(request.getMethod());
// The session keys come from the handler's class name, giving
// "net.i2p.router.web.helpers.ConfigClientsHandler.nonce" and the same key with "Prev" appended.
final String ATTR = formhandler.getClass().getName() + ".nonce";
String curNonce = null;
try {    
    // Both the current and the previous stored nonce go to the handler. On a first visit, or when
    // the session throws, both stay null.
    curNonce = (String) session.getAttribute(ATTR);
    final String prevNonce = (String) session.getAttribute(ATTR + "Prev");
    formhandler.storeNonces(curNonce, prevNonce);
} catch (IllegalStateException ise) {}  
// Multipart servlet
final String contentType = request.getContentType();
// Lower-casing with Locale.US makes the test case-insensitive and independent of the server's
// default locale. A multipart body needs the RequestWrapper, because getParameter does not read
// fields from it.
if (contentType != null && contentType.toLowerCase(Locale.US).startsWith("multipart/form-data")) {
   final RequestWrapper requestWrapper = new RequestWrapper(request);
   final String action = requestWrapper.getParameter("action");
   // action and nonce are set only when present, so a missing field leaves the handler's existing
   // value untouched.
   if (action != null) {
   formhandler.setAction(action);}
   final String nonce = requestWrapper.getParameter("nonce");
   if (nonce != null) {
   formhandler.setNonce(nonce);}
   formhandler.setRequestWrapper(requestWrapper);
} else {  
// Standard servlet
formhandler.setSettings(request.getParameterMap());

      org.apache.jasper.runtime.JspRuntimeLibrary.introspect(_jspx_page_context.findAttribute("formhandler"), request);
}

      // The handler's messages print above the forms, in the same response as the submission that
      // produced them.
      out.write(org.apache.jasper.runtime.JspRuntimeLibrary.toString(formhandler.getAllMessages()));

// The new nonce is taken after the handler has its input. If the session held A, after this render
// "Prev" holds A, the current key holds B, and every form below carries B.
final String newPluginURLNonce = formhandler.getNewNonce();
try {
    // If the session is invalid, the forms still print the new nonce, but the session keeps its
    // old values.
    session.setAttribute(ATTR + "Prev", curNonce);
    session.setAttribute(ATTR, newPluginURLNonce);
} catch (IllegalStateException ise) {}//Plugin part

      out.write("<div class=configure>\n");
      out.write("<h3 id=pluginmanage>");
      out.print(intl._t("Plugin Installation"));
      out.write("&nbsp;\n");
      out.write("<span class=h3navlinks>\n");
      out.write("<a href=\"configclients\" title=\"");
      out.print(intl._t("Client Configuration"));
      out.write("\">Clients</a>&nbsp;\n");
      out.write("<a href=\"configwebapps\" title=\"");
      out.print(intl._t("WebApp Configuration"));
      out.write("\">WebApps</a>\n");
      out.write("</span>\n");
      out.write("</h3>\n");
      out.write("<div id=pluginstall>\n");
      out.write("<form action=\"configplugins\" method=POST>\n");
      out.write("<table id=plugininstall class=configtable>\n");
      out.write("<tr hidden>\n");
      out.write("<td class=infohelp colspan=2>\n");
      // The help row carries the hidden attribute, so the browser does not show it by default.
      out.print(intl._t("For available plugins, visit {0}.",
		 "<a href=\"http://plugins.example/i2p/plugins/\" target=_blank>jdoe's plugin page</a>"));
      out.write("</td>\n");
      out.write("</tr>\n");
      out.write("<tr>\n");
      out.write("<td colspan=2>\n");
      out.write("<b class=suboption>");
      out.print(intl._t("Enter xpi2p or su3 plugin URL"));
      out.write("</b><br>\n");
      out.write("<div class=optionsingle id=installPluginUrl>\n");
 // URL install and file upload are offered only when plugin installation is enabled.
 if (clientshelper.isPluginInstallEnabled()) { 
      out.write("<table>\n");
      out.write("<tr id=url>\n");
      out.write("<td>\n");
      out.write("<input type=hidden name=nonce value=\"");
      out.print(newPluginURLNonce);
      out.write("\">\n");
 // The submitted URL is escaped before it goes back into the value attribute, so a quote or angle
 // bracket in it cannot end the attribute.
 String url = request.getParameter("pluginURL"); 
 String value = url != null ? "value=\"" + DataHelper.escapeHTML(url) + '"' : ""; 
      out.write("<input type=text size=60 name=\"pluginURL\" ");
      out.print(value);
      out.write(" required title=\"");
      out.print(intl._t("To install a plugin, enter the download URL:"));
      out.write("\">\n");
      out.write("</td>\n");
      out.write("<td class=right>\n");
      // Pressing Enter in a form submits its first submit button. This hidden "default" button
      // makes Enter mean Install Plugin rather than Cancel.
      out.write("<input type=submit name=action class=\"default hideme\" value=\"");
      out.print(intl._t("Install Plugin"));
      out.write("\">\n");
      // Cancel submits under the name "foo", so no action parameter is sent for it.
      out.write("<input type=submit class=cancel name=foo value=\"");
      out.print(intl._t("Cancel"));
      out.write("\">\n");
      out.write("<input type=submit name=action class=download value=\"");
      out.print(intl._t("Install Plugin"));
      out.write("\">\n");
      out.write("</td>\n");
      out.write("</tr>\n");
      out.write("</table>\n");
      out.write("</div>\n");
      out.write("</td>\n");
      out.write("</tr>\n");
      out.write("</table>\n");
      out.write("</form>\n");
      out.write("</div>\n");
      // This form posts multipart data, which takes the RequestWrapper branch above when the page
      // handles the upload.
      out.write("<form action=\"configplugins\" method=POST enctype=\"multipart/form-data\" accept-charset=utf-8>\n");
      out.write("<table id=plugininstall2 class=configtable>\n");
      out.write("<tr>\n");
      out.write("<td colspan=2>\n");
      out.write("<b class=suboption>");
      out.print(intl._t("Select xpi2p or su3 file"));
      out.write("</b><br>\n");
      out.write("<div class=optionsingle id=installPluginFile>\n");
      out.write("<table>\n");
      out.write("<tr id=file>\n");
      out.write("<td>\n");
      out.write("<input type=hidden name=nonce value=\"");
      out.print(newPluginURLNonce);
      out.write("\">\n");
 String file = request.getParameter("pluginFile"); 
 // A non-empty pluginFile parameter is echoed back as escaped text. Otherwise a file chooser
 // limited to .xpi2p and .su3 is shown.
 if (file != null && file.length() > 0) { 
      out.write("<input type=text size=60 name=\"pluginFile\" value=\"");
      out.print(DataHelper.escapeHTML(file));
      out.write("\">\n");
 } else { 
      out.write("<input type=\"file\" name=\"pluginFile\" accept=\".xpi2p,.su3\">\n");
 } 
      out.write("</td>\n");
      out.write("<td class=right>\n");
      out.write("<input type=submit name=action class=download title=\"");
      out.print(intl._t("Please supply a valid plugin file"));
      out.write("\" value=\"");
      out.print(intl._t("Install Plugin from File"));
      out.write("\">\n");
      out.write("</td>\n");
      out.write("</tr>\n");
      out.write("</table>\n");
      out.write("</div>\n");
      out.write("</tr>\n");
      out.write("</table>\n");
      out.write("</form>\n");
 } 
 // The update-all button and the plugin table are shown only when plugin updates are enabled.
 if (clientshelper.isPluginUpdateEnabled()) { 
      out.write("<h3 id=pconfig>");
      out.print(intl._t("Plugin Manager"));
      out.write("</h3>\n");
      out.write("<div id=plugmanage>\n");
      out.write("<form action=\"configplugins\" method=POST>\n");
      out.write("<p id=pluginconfigtext>\n");
      out.print(intl._t("The plugins listed below are started by the webConsole client."));
      out.write("<input type=hidden name=nonce value=\"");
      out.print(newPluginURLNonce);
      out.write("\">\n");
      out.write("<input type=submit name=action class=reload value=\"");
      out.print(intl._t("Update All Installed Plugins"));
      out.write("\">\n");
      out.write("</p>\n");
      out.write("</form>\n");
      out.write("<div class=wideload>\n");
      // With no action attribute, this form posts back to the current page URL.
      out.write("<form method=POST>\n");
      out.write("<input type=hidden name=nonce value=\"");
      out.print(newPluginURLNonce);
      out.write("\">\n");
      // The helper's plugin table is written raw into the form, inside the nonce-bearing POST.
      out.write(org.apache.jasper.runtime.JspRuntimeLibrary.toString(clientshelper.getForm3()));
      out.write("<div class=formaction id=pluginconfigactions>\n");
      out.write("<input type=submit class=cancel name=foo value=\"");
      out.print(intl._t("Cancel"));
      out.write("\">\n");
      out.write("<input type=submit name=action class=accept value=\"");
      out.print(intl._t("Save Plugin Configuration"));
      out.write("\">\n");
      out.write("</div>\n");
      out.write("</form>\n");
      out.write("</div>\n");
      out.write("</div>\n");
 } 
 } 
      out.write("</div>\n");
      out.write("</div>\n");
      out.write("<script src=/js/configplugins.js></script>\n");
      out.write("<script src=/js/toggleElements.js></script>\n");
      out.write("<script nonce=");
      out.print(cspNonce);
      // The inline module needs the CSP nonce to run. It wires the plugin manager heading to show
      // and hide its section.
      out.write(" type=module>setupToggles(\"#pconfig\", \"#plugmanage\", \"block\");</script>\n");
      out.write("</body>\n");
      out.write("</html>");
    } catch (java.lang.Throwable t) {
      // SkipPageException ends the page quietly. Any other throwable is handed to error handling.
      if (!(t instanceof javax.servlet.jsp.SkipPageException)){
        out = _jspx_out;
        // After a commit, only a flush is possible. Otherwise the partial page is discarded so the
        // error output starts from an empty buffer.
        if (out != null && out.getBufferSize() != 0)
          try {
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch (java.io.IOException e) {}
        // With no page context, as when getPageContext itself failed, the throwable is wrapped in
        // a ServletException and rethrown.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on success and on failure, so every page context taken from the factory is handed
      // back.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
