package Galvilio.Dext5;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Base64;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;

/// Runs the webapp of src/main/webapp (its web.xml) in an embedded Jetty on 127.0.0.1 and talks to it as the web page does.
public abstract class HandlerTestBase {
	protected static Server server;
	protected static String base;
	protected static WebAppContext webapp; // tests may add their own servlets
	protected static final File TEMP = new File("target/dext5/temp").getAbsoluteFile();
	protected static final File UPLOAD = new File("target/dext5/upload").getAbsoluteFile();

	@BeforeClass
	public static void startServer() throws Exception {
		server = new Server();
		// With no port set, a free one is taken and read after start.
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		// The real web.xml, with its mappings and init-params.
		webapp = new WebAppContext("src/main/webapp", "/");
		// The webapp loads classes from the test classpath first, so the servlets and the tests
		// share classes and statics such as EventTest.event.
		webapp.setParentLoaderPriority(true);
		server.setHandler(webapp);
		server.start();
		// Read only after start, once the port is bound.
		base = "http://127.0.0.1:" + connector.getLocalPort();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	/// A reply of the servlet: status, headers and body.
	public static class Reply {
		public int status;
		public HttpURLConnection con;
		public byte[] body;
		public String text() throws Exception { return new String(body, "UTF-8"); }
		public String header(String name) { return con.getHeaderField(name); }
	}

	/// urlencoded POST of name, value pairs (a name may repeat)
	protected static Reply post(String path, String... nameValues) throws Exception {
		return postAs("Mozilla/5.0", path, nameValues);
	}

	protected static Reply postAs(String userAgent, String path, String... nameValues) throws Exception {
		StringBuilder sb = new StringBuilder();
		// Pairs are joined by &, with names and values URL-encoded; an odd count throws.
		for (int i = 0; i < nameValues.length; i += 2)
			sb.append(i == 0 ? "" : "&").append(URLEncoder.encode(nameValues[i], "UTF-8")).append('=').append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
		return send(path, "application/x-www-form-urlencoded", sb.toString().getBytes("UTF-8"), userAgent);
	}

	/// multipart POST: the fields in order, then one file part
	protected static Reply multipart(String path, String userAgent, String fileName, byte[] data, String... nameValues) throws Exception {
		return multipart(path, userAgent, new String[0], fileName, data, nameValues);
	}

	/// the same with request headers as name, value pairs
	protected static Reply multipart(String path, String userAgent, String[] headers, String fileName, byte[] data, String... nameValues) throws Exception {
		String boundary = "----dext5test" + System.nanoTime();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// Field values go in unencoded.
		for (int i = 0; i < nameValues.length; i += 2)
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + nameValues[i] + "\"\r\n\r\n" + nameValues[i + 1] + "\r\n").getBytes("UTF-8"));
		// The file part always comes last and is named "file".
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		body.write(data);
		// The line end before the closing boundary is not part of the file.
		body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		return send(path, "multipart/form-data; boundary=" + boundary, body.toByteArray(), userAgent, headers);
	}

	/// sets up the handler of an integrator's page; returns the event to hand to Process, or null
	protected interface Setup { UploadCompleteEventClass apply(UploadHandler upload) throws Exception; }

	/// an integrator's page at path: each request goes to a new UploadHandler (temp and upload folders as in web.xml) that setup configures
	protected static void addHandlerServlet(String path, Setup setup) {
		webapp.addServlet(new ServletHolder(new HttpServlet() {
			protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
				try {
					// A new handler per request, as HandlerServlet does.
					UploadHandler upload = new UploadHandler();
					upload.SetTempPath(TEMP.getPath());
					upload.SetPhysicalPath(UPLOAD.getPath());
					String sResult = upload.Process(request, response, getServletContext(), setup.apply(upload));
					// Downloads write the response themselves and return nothing.
					if (sResult != null && !sResult.equals("")) response.getWriter().print(sResult);
				} catch (Exception e) {
					throw new IOException(e);
				}
			}
		}), path);
	}

	protected static Reply send(String path, String contentType, byte[] data, String userAgent, String... headers) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(base + path).openConnection();
		con.setRequestMethod("POST");
		con.setDoOutput(true);
		con.setRequestProperty("User-Agent", userAgent);
		// The Referer is the test server's own page.
		con.setRequestProperty("Referer", base + "/");
		con.setRequestProperty("Content-Type", contentType);
		for (int i = 0; i < headers.length; i += 2) con.setRequestProperty(headers[i], headers[i + 1]);
		try (OutputStream os = con.getOutputStream()) { os.write(data); }
		Reply reply = new Reply();
		reply.con = con;
		// getResponseCode sends the request and reads the status before the body.
		reply.status = con.getResponseCode();
		// From status 400 on, the body is on the error stream; with no stream the body is empty.
		InputStream in = reply.status < 400 ? con.getInputStream() : con.getErrorStream();
		reply.body = in == null ? new byte[0] : in.readAllBytes();
		return reply;
	}

	/// the client's encoding of a reply or a d00 value (Parameter.MakeParameter)
	protected static String encode(String plain) throws Exception {
		// For example, "5" gives b1 "NQ==", then the Base64 of "RNQ==".
		String b1 = Base64.getEncoder().encodeToString(plain.getBytes("UTF-8"));
		return Base64.getEncoder().encodeToString(("R" + b1).getBytes("UTF-8"));
	}

	/// decodes a reply: drops a [..] prefix, then base64, the pad character, base64
	protected static String decode(String reply) throws Exception {
		// Drops an [OK], [FAIL] or [OKDS] prefix and turns %2B back into +.
		String s = reply.replaceFirst("^\\[[A-Z-]+\\]", "").replace("%2B", "+");
		// substring(1) drops the character put before the inner Base64.
		String b1 = new String(Base64.getDecoder().decode(s), "UTF-8").substring(1);
		return new String(Base64.getDecoder().decode(b1), "UTF-8");
	}
}
