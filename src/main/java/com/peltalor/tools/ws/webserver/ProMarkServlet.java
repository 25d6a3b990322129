/*
 * Decodes an XML query from the xmlmessage request parameter with XStream, checks its session,
 * runs the solver registered for its exact class, and writes the reply back as XML. init reads the
 * solvers and timeout that ProMarkServer.start placed in the servlet context. It builds the
 * class-to-solver map and the XStream aliases, and unless the timeout is -1, starts a thread that
 * removes idle clients. A LoginReply registers a new client under its session id. Any exception
 * becomes an ErrorReply containing the stack trace.
 */
package com.peltalor.tools.ws.webserver;

import com.peltalor.tools.ws.services.client.ProMarkClient;
import com.peltalor.tools.ws.services.login.LoginQuery;
import com.peltalor.tools.ws.services.login.LoginReply;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Receives XML queries, dispatches them to the registered solvers and
 * writes the XML replies.
 */
public class ProMarkServlet extends HttpServlet
{

  private static final Logger logger = Logger.getLogger(ProMarkServlet.class);

  private static final long serialVersionUID = 1;

  /**
   * The map is keyed by exact query class, so a subclass of a handled query class finds no solver.
   */
  private HashMap<Class, XSolver> solversByQueryClass = new HashMap<Class, XSolver>();
  /**
   * The XStream instance is built once in init and shared by all requests.
   */
  private XStream xstream;

  //----------------------------------------------------------------------------

  public void init() throws javax.servlet.ServletException
  {
    try {
      // Errors are logged and then rethrown, so the container fails the servlet's initialisation.
      registerSolvers();
    }
    catch (RuntimeException e) {
      logger.error(e);
      throw e;
    }
    catch (ServletException e) {
      logger.error(e);
      throw e;
    }
  }

  private void registerSolvers() throws ServletException
  {
    XSolver[] solvers = (XSolver[])
                        this.getServletContext().
                        getAttribute(ProMarkServer.SOLVERS);
    int timeout = (Integer)
                  this.getServletContext().getAttribute(ProMarkServer.TIMEOUT);

    if (solvers == null) {
      throw new ServletException(
          "The ServletContext is not initialized. Needs property " +
          ProMarkServer.SOLVERS);
    }

    for (int i = 0; i < solvers.length; i++) {
      if (solvers[i] == null) {
        throw new IllegalArgumentException("null solver at [" + i + "]");
      }

      Class solverClass = solvers[i].getHandledQueryClass();
      // Three cases are rejected: the bare XQuery class, a class that is not an XQuery, and a
      // query class already claimed by an earlier solver.
      if (XQuery.class == solverClass) {
        throw new IllegalArgumentException(
            "Query.class is not specific enough");
      }

      if (!XQuery.class.isAssignableFrom(solverClass)) {
        throw new IllegalArgumentException(solverClass +
                                           " at [" + i + "] is not of type Query");
      }

      if (solversByQueryClass.containsKey(solverClass)) {
        throw new IllegalArgumentException(solverClass + " at [" + i + "] is already used ");
      }

      solversByQueryClass.put(solverClass, solvers[i]);
    }

    xstream = new XStream(new DomDriver());

    // ErrorReply is always aliased, because any request can end in one.
    registerAlias(ErrorReply.class);

    // alias for all the classes that solvers can handle
    for (int i = 0; i < solvers.length; i++) {
      XSolver solver = solvers[i];

      Class solvedQueryClass = solver.getHandledQueryClass();
      Class[] handledReplyClasses = solver.getHandledReplyClasses();

      // alias for Query class
      registerAlias(solvedQueryClass);

      // alias for the classes related to the query class
      Class[] relatedToQueryClass = ClassGraph.relatedClasses(solvedQueryClass);
      // Every class returned here gets the same alias and allowed-type registration as the query
      // class itself.
      for (int j = 0; j < relatedToQueryClass.length; j++) {
        Class cls = relatedToQueryClass[j];
        registerAlias(cls);
      }

      for (int j = 0; j < handledReplyClasses.length; j++) {
        Class reply = handledReplyClasses[j];

        // alias for this reply class
        registerAlias(reply);
        // alias for the classes related to the reply class
        Class[] relatedToReplyClass = ClassGraph.relatedClasses(reply);
        for (int k = 0; k < relatedToReplyClass.length; k++) {
          Class cls = relatedToReplyClass[k];
          registerAlias(cls);
        }
      }
    }

    // A timeout of -1 means no cleaner thread is started and clients are never removed for
    // idleness.
    if (timeout == -1) {
      return;
    }

    // MemoryCleaner Thread: removes clients idle for longer than the timeout
    new Thread("Memory Cleaner") {

      public void run()
      {
        // Every 5 seconds the cleaner removes each client whose idleFor() exceeds the timeout. An
        // interrupt ends the thread through the RuntimeException.
        for (; ; ) {
          try {
            Thread.sleep(5000);
          }
          catch (InterruptedException ex) {
            throw new RuntimeException(ex);
          }

          for (ProMarkClient ce : ProMarkServer.getInstance().getClients()) {

            if (ce.idleFor() > timeout) {
              // removeClient disposes the client and fires a CLIENT_COUNT change.
              ProMarkServer.getInstance().removeClient(ce.getSessionId());
            }

          }

        }

      }
    }.start();

  }

  /**
   * The alias is the simple class name with its first letter lowercased. For example, ErrorReply's
   * name ending in ".ErrorReply" gives "E" and "rrorReply", so the alias is "errorReply". The
   * class is also added to XStream's allowed types.
   */
  private void registerAlias(Class solvedClass)
  {
    String className = solvedClass.getName();
    int ix0 = className.lastIndexOf('.');
    String className0 = className.substring(ix0 + 1, ix0 + 2);
    String className1 = className.substring(ix0 + 2, className.length());
    className = className0.toLowerCase() + className1;
    xstream.alias(className, solvedClass);
    xstream.allowTypes(new Class[] {solvedClass});
  }

  public void doGet(HttpServletRequest req, HttpServletResponse resp)
      throws
      IOException
  {
    // GET is treated like POST, so xmlmessage may also arrive in the query string.
    doPost(req, resp);
  }

  public void doPost(HttpServletRequest httpRequest,
                     HttpServletResponse httpResponse) throws IOException
  {
    PrintWriter writer = httpResponse.getWriter();
    XQuery queryObject = null;
    XStream xstream = this.xstream;
    ErrorReply error;

    httpResponse.setContentType("text/xml");
    httpResponse.setHeader("Cache-Control", "no-cache"); // HTTP1.1

    String message = httpRequest.getParameter("xmlmessage");

    // A missing parameter yields an ErrorReply with code ERROR_UNKNOWN and no id.
    if (message == null) {
      error = new ErrorReply("no 'xmlmessage' was posted");
      error.id = null;
      error.timestamp = new Date().toString();
      writer.println(xstream.toXML(error));
      return;
    }

    try {
      queryObject = (XQuery) xstream.fromXML(message);

      // Only a LoginQuery may arrive without a session. Every other query needs the session id of
      // a registered client, and its timestamp is refreshed so the cleaner sees it as active.
      if (!(queryObject instanceof LoginQuery)) {
        if (queryObject.sessionId == null) {
          throw new RuntimeException("SessionId is null.");
        }
        ProMarkClient client = ProMarkServer.getInstance().
                               getClient(queryObject.sessionId);
        if (client == null) {
          throw new RuntimeException("Session Id: '" + queryObject.sessionId +
                                     "' is either expired or was never allocated.");
        }

        // Touch the timestamp on the client for the Memory Cleaner thread
        client.updateTimestamp();
      }

      // Synchronous execution of queryObject:
      XReply reply = dispatch(queryObject);

      // The reply echoes the query's id so the caller can match it to its request.
      reply.id = queryObject.id;

      writer.println(xstream.toXML(reply));

      // The client is registered only after the login reply has been written.
      if (reply instanceof LoginReply) {
        String sessionid = ( (LoginReply) reply).sessionId;

        // create a new client based on the sessionid that was created by logging in.
        ProMarkClient client = new ProMarkClient(sessionid);

        // register the client under its sessionid
        ProMarkServer.getInstance().addClient(client);

      }

    }
    catch (Exception ex) {
      // Every exception is reported with code INVALID_XML, including a session failure or a solver
      // error, and the id is echoed when the query was decoded.
      error = new ErrorReply("Exception when parsing xml: " + ex.getMessage(),
                             ErrorReply.INVALID_XML);
      error.id = (queryObject == null) ? null : queryObject.id;
      error.timestamp = new Date().toString();

      ByteArrayOutputStream out = new ByteArrayOutputStream();
      PrintWriter pw = new PrintWriter(out);
      ex.printStackTrace(pw);
      pw.flush();
      error.stackTrace = out.toString();

      writer.println(xstream.toXML(error));

      logger.error(ex);
    }
  }

  private XReply dispatch(XQuery q) throws Exception
  {
    // The lookup uses the exact runtime class, matching the keys stored in registerSolvers.
    XSolver solver = solversByQueryClass.get(q.getClass());

    // If no Solver is found for this Query, return a Reply informing of this fact
    if (solver == null) {
      // An unregistered query class gets an ErrorReply returned as an ordinary reply, so it still
      // receives the query's id.
      return new ErrorReply("No Solver registered to handle the given query class: " +
                            q.
                            getClass(), ErrorReply.INVALID_XML);
    }

    return solver.execute(q);
  }

}
