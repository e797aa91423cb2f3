/*
 * Renders the service's HTML start page for both GET and POST requests. The page holds a heading
 * with the version, build and build date from the deployment properties, links to the log, echo
 * and container manager pages, and a table of current settings. Values are read from the shared
 * VFSLibSettings and WebSettings instances, and labels are looked up through getUserText using the
 * keys declared on the constructor. The page is assembled in one StringBuilder and written with a
 * single println. escapeAttribute is applied to the one link that is derived from the request URI.
 */
package com.lf.vfslib.web.servlet;

import com.lf.commons.i18n.I18NUtils;
import com.lf.commons.i18n.Locale;
import com.lf.commons.i18n.Localize;
import com.lf.commons.lang.DeployProps;
import com.lf.commons.lang.StringList;
import com.lf.commons.web.WebSettings;
import com.lf.vfslib.core.VFSLibSettings;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The main index(start) page for the web service
 */

@SuppressWarnings("unused")

public class IndexServlet extends HttpServlet
{
/**
 * Each name here is a key that doGet passes to getUserText together with IndexServlet.class, so
 * renaming one means changing the matching lookup too; each value is the English label text.
 */
@Localize({
			      @Localize.Variable(name="LOG",value="Log"),
			      @Localize.Variable(name="ECHO",value="Echo"),
			      @Localize.Variable(name="TOMCAT",value="Tomcat"),
			      @Localize.Variable(name="SERVICE_START",value="Service start"),
			      @Localize.Variable(name="SUPPORTED_LOCALES",value="Supported locales"),
			      @Localize.Variable(name="DEPLOYMENT_ROOT",value="Deployment root"),
			      @Localize.Variable(name="DEPLOYMENT_DESCRIPTOR",value="Deployment descriptor"),
			      @Localize.Variable(name="XML_ENCODING",value="XML encoding"),
			      @Localize.Variable(name="LOG_DATE_FORMAT",value="Log date format"),
			      @Localize.Variable(name="LOG_PREFIX",value="Log prefix"),
			      @Localize.Variable(name="BASE_URL",value="Base URL"),
			      @Localize.Variable(name="LOG_FILE",value="Log file"),
			      @Localize.Variable(name="LOG_LOCALE",value="Log locale")
})
public IndexServlet()
    {
    }

public void doGet(HttpServletRequest request,HttpServletResponse response) throws ServletException,IOException
    {
    // The content type is set before getWriter is called, so the writer is created for an HTML
    // response.
    response.setContentType("text/html");

    VFSLibSettings settings = VFSLibSettings.getSharedInstance();
    WebSettings wsettings = WebSettings.getSharedInstance();
    DeployProps version = settings.getDeployProps();
    // The build date is shown as date only, for example 2-digit month and day after a 4-digit
    // year.
    String datestring = new SimpleDateFormat("yyyy-MM-dd").format(version.getDate());
    String versionstring = version.getVersion();
    String buildstring = version.getBuild();
    String copyright = version.getCopyright().replaceAll("(Copyright [\\(]c[\\)])","&copy;");
    // Swaps a trailing /vfslib or /vfslib/ for /manager/html, so "/x/vfslib/" becomes
    // "/x/manager/html"; a URI with another ending is left unchanged.
    String tomcat = request.getRequestURI().replaceFirst("(/vfslib[/]?$)","/manager/html");
    PrintWriter out = response.getWriter();
    StringBuilder buffer = new StringBuilder(0);
    Vector<Locale> locales = settings.getSupportedLocales(true);
    // The locale is picked from the request among the locales just read, with eng/US passed as the
    // fallback.
    Locale display = I18NUtils.getBestLocaleWeb(request,locales,new Locale("eng","US"));

    /* build the index page */
    buffer.append("<html><p/>");
    // Version, build and date go into the heading in that order, for example "VFSLib Web Service
    // 1.0 Build 7 (date)".
    buffer.append("<h2>VFSLib Web Service "+versionstring+" Build "+buildstring+" ("+datestring+")</h2>");
    buffer.append("<i>"+copyright+"</i>&nbsp;</br>&nbsp;</p>");
    buffer.append("<a href=\"log\">"+VFSLibSettings.getUserText(IndexServlet.class,"LOG")+"</a>");
    buffer.append(" | <a href=\"echo\">"+VFSLibSettings.getUserText(IndexServlet.class,"ECHO")+"</a>");
    // The manager link is the only value taken from the request, so it passes through
    // escapeAttribute before going inside the quoted href.
    buffer.append(" | <a href=\""+escapeAttribute(tomcat)+"\">"+VFSLibSettings.getUserText(IndexServlet.class,"TOMCAT")+"</a>");
    buffer.append("<br>&nbsp;<p><table>");
    buffer.append("<tr><td colspan='2'>&nbsp;</td></tr>");

    // The platform class is fully qualified because Locale here names the imported i18n class;
    // fixing the formatter to English keeps the start time independent of the server's default
    // locale.
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss", new java.util.Locale("en"));
    datestring = formatter.format(settings.getStartDate());
    String text = VFSLibSettings.getUserText(IndexServlet.class,"SERVICE_START");
    // Every settings row uses the same three cells: bold label, spacer, and a nowrap value
    // spanning five columns.
    buffer.append("<tr><td><b>"+text+"</b></td><td>&nbsp;&nbsp;</td><td colspan=\"5\" nowrap>"+datestring+"</td></tr>");
    buffer.append("<tr><td colspan='2'>&nbsp;</td></tr>");

    // The list is read again with false, so the table may show a different set than the one used
    // for choosing the display locale.
    locales = settings.getSupportedLocales(false);
    StringList list = new StringList(" ");
    // Each locale's toString form is added, and the list is joined with the single-space separator
    // given to StringList.
    for(Locale next : locales) list.add(next.toString());
    text = VFSLibSettings.getUserText(IndexServlet.class,"SUPPORTED_LOCALES");
    buffer.append("<tr><td><b>"+text+"</b></td><td>&nbsp;&nbsp;</td><td colspan=\"5\" nowrap>"+
		  list.toString()+"</td></tr>");

    String value = settings.getDeploymentRoot();
    text = VFSLibSettings.getUserText(IndexServlet.class,"DEPLOYMENT_ROOT");
    buffer.append("<tr><td><b>"+text+"</b></td><td>&nbsp;&nbsp;</td><td colspan=\"5\" nowrap>"+
		  value+"</td></tr>");

    value = settings.getDeploymentDescriptor();
    text = VFSLibSettings.getUserText(IndexServlet.class,"DEPLOYMENT_DESCRIPTOR");
    buffer.append("<tr><td><b>"+text+"</b></td><td>&nbsp;&nbsp;</td><td colspan=\"5\" nowrap>"+
		  value+"</td></tr>");

    value = settings.getXMLEncoding();
    text = VFSLibSettings.getUserText(IndexServlet.class,"XML_ENCODING");
    buffer.append("<tr><td><b>"+text+"</b></td><td>&nbsp;&nbsp;</td><td colspan=\"5\" nowrap>"+
		  value+"</td></tr>");

    value = settings.getLogDateFormat();
    text = VFSLibSettings.getUserText(IndexServlet.class,"LOG_DATE_FORMAT");
    buffer.append("<tr><td><b>"+text+"</b></td><td>&nbsp;&nbsp;</td><td colspan=\"5\" nowrap>"+
		  value+"</td></tr>");

    value = settings.getLogPrefix();
    text = VFSLibSettings.getUserText(IndexServlet.class,"LOG_PREFIX");
    buffer.append("<tr><td><b>"+text+"</b></td><td>&nbsp;&nbsp;</td><td colspan=\"5\" nowrap>"+
		  value+"</td></tr>");

    value = settings.getBaseURL();
    text = VFSLibSettings.getUserText(IndexServlet.class,"BASE_URL");
    buffer.append("<tr><td><b>"+text+"</b></td><td>&nbsp;&nbsp;</td><td colspan=\"5\" nowrap>"+
		  value+"</td></tr>");

    // The log file is the one value read from WebSettings; every other row comes from
    // VFSLibSettings.
    String logfile = wsettings.getLogFile();
    text = VFSLibSettings.getUserText(IndexServlet.class,"LOG_FILE");
    buffer.append("<tr><td><b>"+text+"</b></td><td>&nbsp;&nbsp;</td><td colspan=\"5\" nowrap>"+
		  logfile+"</td></tr>");

    Locale locale = settings.getLogLocale();
    text = VFSLibSettings.getUserText(IndexServlet.class,"LOG_LOCALE");
    buffer.append("<tr><td><b>"+text+"</b></td><td>&nbsp;&nbsp;</td><td colspan=\"5\" nowrap>"+
		  locale.toString()+"</td></tr>");

    buffer.append("</table></html>");
    // The finished page is written in one call, so nothing reaches the client until every setting
    // has been read.
    out.println(buffer.toString());
    }

public void doPost(HttpServletRequest request,HttpServletResponse response) throws ServletException,IOException
    {
    // POST is answered exactly as GET, so both methods return the same page.
    doGet(request,response);
    }

/**
 * Replaces the five HTML-special characters so the result can sit inside a quoted attribute, for
 * example a&"b becomes a&amp;&quot;b. The input must not be null, because value.length() is called
 * first.
 */
private static String escapeAttribute(String value)
    {
    StringBuilder escaped = new StringBuilder(value.length());
    // The string is walked one char at a time; surrogate pairs match no case and are copied
    // unchanged.
    for(char c : value.toCharArray())
	{
	switch(c)
	    {
	    case '&': escaped.append("&amp;"); break;
	    case '<': escaped.append("&lt;"); break;
	    case '>': escaped.append("&gt;"); break;
	    case '"': escaped.append("&quot;"); break;
	    case '\'': escaped.append("&#39;"); break;
	    // Any char other than the five listed is appended as is.
	    default: escaped.append(c);
	    }
	}
    return escaped.toString();
    }
}
