// Stand-in for the content gateway: GatewayServlet?RId=X gives X.txt's rows led by m::p1, m::p2, m::p3 ({base}: its
// address); other paths, files/. Run: java stubs/gateway/Gateway.java PORT
package gateway;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.file.Files;

public class Gateway {
	public static HttpServer start(int iPort) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", iPort), 0);
		server.createContext("/", Gateway::answer);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
	}

	static void answer(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String strName = uri.getPath().replaceAll(".*/", ""), strQuery = URLDecoder.decode("" + uri.getRawQuery(), "UTF-8");
		boolean bServlet = strName.equals("GatewayServlet");
		File fData = new File("stubs/gateway/" + (bServlet ? strQuery.replaceAll(".*RId=([^&]*).*", "$1") + ".txt" : "files/" + strName));
		byte[] arrBody = fData.isFile() ? Files.readAllBytes(fData.toPath()) : null;
		if (bServlet && arrBody != null) {
			String strWanted = strQuery.replaceAll("(^|&)(?!m::p)[^&]*", "").replaceAll("&?m::p[123]=([^&]*)", "$1|");
			String strBase = "http://" + exchange.getRequestHeaders().getFirst("Host") + uri.getPath().replace(strName, "");
			String[] arrLines = new String(arrBody, "UTF-8").split("\n");
			String strBody = arrLines[0] + "\n";
			for (int i = 1; i < arrLines.length; i++)
				if ((arrLines[i] + "|").startsWith(strWanted))
					strBody += arrLines[i].replace("{base}", strBase) + "\n";
			arrBody = strBody.getBytes("UTF-8");
		}
		exchange.sendResponseHeaders(arrBody != null ? 200 : bServlet ? 500 : 404, arrBody != null ? arrBody.length : -1);
		if (arrBody != null)
			exchange.getResponseBody().write(arrBody);
		exchange.close();
	}
}
