/*
 * Stand-in for the bus company's SOAP web services, which can't be had here: a small HTTP server
 * on 127.0.0.1 that answers the app's eleven operations from bus-data.txt. /info is the info
 * service (namespace http://webService.bus.lty/); /city/{codeValue}/realtime is a city's
 * real-time service (http://webService.dm.lty/). Answers are computed from the data and the
 * request; an unknown operation gets a SOAP fault.
 */
package soapserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class BusSoapServer {
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private final HttpServer http;
	private String version;
	private final List<String[]> cities = new ArrayList<String[]>();
	private final List<String[]> lines = new ArrayList<String[]>();
	private final List<String[]> buses = new ArrayList<String[]>();
	/** The devices getEquipmentFlag has recorded. */
	public final Set<String> devices = Collections.synchronizedSet(new HashSet<String>());
	/** The stored feedback: type, content, contact. */
	public final List<String[]> opinions = Collections.synchronizedList(new ArrayList<String[]>());

	public static BusSoapServer start(int port) throws IOException {
		return new BusSoapServer(port);
	}

	private BusSoapServer(int port) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(
				BusSoapServer.class.getResourceAsStream("bus-data.txt"), StandardCharsets.UTF_8));
		for (String row; (row = in.readLine()) != null;) {
			String[] f = row.split("\\|");
			if (row.startsWith("version|")) {
				version = f[1];
			} else if (row.startsWith("city|")) {
				cities.add(f);
			} else if (row.startsWith("line|")) {
				lines.add(f);
			} else if (row.startsWith("bus|")) {
				buses.add(f);
			}
		}
		in.close();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.setExecutor(Executors.newFixedThreadPool(4));
		http.createContext("/", this::handle);
		http.start();
	}

	public String base() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public String infoUrl() {
		return base() + "/info";
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String op = null;
		String answer;
		int status = 200;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element body = child(factory.newDocumentBuilder()
					.parse(new ByteArrayInputStream(exchange.getRequestBody().readAllBytes()))
					.getDocumentElement(), "Body");
			Element call = body == null ? null : child(body, null);
			if (call == null) {
				throw new IllegalArgumentException("no operation in the request");
			}
			op = call.getLocalName();
			Map<String, String> p = new HashMap<String, String>();
			for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					p.put(n.getLocalName(), n.getTextContent());
				}
			}
			String path = exchange.getRequestURI().getPath();
			String result = path.equals("/info") ? info(op, p)
					: path.matches("/city/\\d+/realtime") ? realtime(path.split("/")[2], op, p) : null;
			if (result == null) {
				throw new IllegalArgumentException("no operation " + op + " at " + path);
			}
			answer = "<ns2:" + op + "Response xmlns:ns2=\"" + call.getNamespaceURI() + "\"><return>"
					+ escape(result) + "</return></ns2:" + op + "Response>";
		} catch (Exception e) {
			status = 500;
			answer = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(String.valueOf(e.getMessage()))
					+ "</faultstring></soap:Fault>";
		}
		byte[] out = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"" + ENV
				+ "\"><soap:Body>" + answer + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml;charset=UTF-8");
		exchange.sendResponseHeaders(status, out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}

	private String info(String op, Map<String, String> p) {
		switch (op) {
		case "queryCity":
			List<String> all = new ArrayList<String>();
			for (String[] c : cities) {
				all.add(json("id", num(c[2]), "codeValue", num(c[1]), "parentId", 0, "name", c[3], "showOrder",
						all.size() + 1, "tableName", "", "remark", "", "sysPubCodeId", 0, "ylzd1", "",
						"ylzd2", base() + "/city/" + c[1]));
			}
			return array(all);
		case "getEquipmentFlag":
			return devices.add(p.get("uuId")) ? "1" : "0";
		case "queryVersion":
			return version;
		case "queryWeather":
			for (String[] c : cities) {
				if (c[1].equals(p.get("cityId"))) {
					return c[4];
				}
			}
			return "";
		case "insertOpinion":
			String[] opinion = { p.get("feedbackType"), p.get("feedbackContent"), p.get("contact") };
			for (String field : opinion) {
				if (field == null || field.trim().isEmpty()) {
					return "0";
				}
			}
			opinions.add(opinion);
			return "1";
		default:
			return null;
		}
	}

	private String realtime(String city, String op, Map<String, String> p) {
		List<String> out = new ArrayList<String>();
		switch (op) {
		case "queryKeyword":
			String keyword = p.get("keyword");
			for (String[] l : lines(city)) {
				for (int d = 0; d < 2 && l[4].contains(keyword); d++) {
					List<String> s = stations(l, d);
					out.add(json("attribute", 0, "direction", d, "lineId", num(l[2]), "lineName", l[4],
							"stationName", s.get(s.size() - 1)));
				}
			}
			for (String[] l : lines(city)) {
				for (int d = 0; d < 2; d++) {
					for (String station : stations(l, d)) {
						if (station.contains(keyword)) {
							out.add(json("attribute", 1, "direction", d, "lineId", num(l[2]), "lineName", l[4],
									"stationName", station));
						}
					}
				}
			}
			return array(out);
		case "queryRealLine":
			for (String[] l : lines(city)) {
				for (int d = 0; d < 2; d++) {
					List<String> s = stations(l, d);
					out.add(json("lineId", num(l[2]), "lineName", l[4], "stationName", s.get(s.size() - 1),
							"direction", d));
				}
			}
			return array(out);
		case "queryLine":
			int direction = num(p.get("direction"));
			for (String[] l : lines(city)) {
				if (l[2].equals(p.get("lineId"))) {
					List<String> s = stations(l, direction);
					for (int i = 0; i < s.size(); i++) {
						out.add(json("id", num(l[2]) * 100 + direction * 50 + i + 1, "lineId", num(l[2]),
								"stationName", s.get(i), "orderNo", i + 1, "arriveTime", "", "direction",
								direction, "flagId", i == 0 ? 1 : i == s.size() - 1 ? 2 : 0));
					}
					return json("id", num(l[2]), "lineTypeId", 1, "lineName", l[4], "gprsId", num(l[3]),
							"ticketPrice", l[5], "opTime", l[6], "cityName", cityName(city), "lineTypeName",
							"公交线路", "busStationList", array(out));
				}
			}
			return "";
		case "realBus":
			for (String[] b : comingBuses(p)) {
				int left = num(p.get("orderNo")) - num(b[3]);
				out.add(json("stationNo", num(b[3]), "licensePlate", b[4], "toNextStop", distance(left, b[5]),
						"toNextStopTime", "约" + (left * 3 + 1) + "分钟", "inStation", num(b[5])));
			}
			return array(out);
		case "realBusStation":
			String[] nearest = null;
			for (String[] b : comingBuses(p)) {
				if (nearest == null || num(b[3]) > num(nearest[3])) {
					nearest = b;
				}
			}
			if (nearest == null) {
				return "";
			}
			return distance(num(p.get("orderNo")) - num(nearest[3]), nearest[5]);
		case "realBusItude":
			for (String[] b : buses(p)) {
				out.add(json("latitude", b[6], "longitude", b[7]));
			}
			return array(out);
		default:
			return null;
		}
	}

	/** How far a bus is from the station: stations left, or whether it is there. */
	private static String distance(int stationsLeft, String inStation) {
		return stationsLeft > 0 ? "还有" + stationsLeft + "站" : inStation.equals("1") ? "已到站" : "即将到站";
	}

	private List<String[]> lines(String city) {
		List<String[]> found = new ArrayList<String[]>();
		for (String[] l : lines) {
			if (l[1].equals(city)) {
				found.add(l);
			}
		}
		return found;
	}

	private static List<String> stations(String[] line, int direction) {
		List<String> s = new ArrayList<String>(Arrays.asList(line[7].split(",")));
		if (direction == 1) {
			Collections.reverse(s);
		}
		return s;
	}

	private String cityName(String code) {
		for (String[] c : cities) {
			if (c[1].equals(code)) {
				return c[3];
			}
		}
		return "";
	}

	/** The buses of a line (gprsId) in one direction. */
	private List<String[]> buses(Map<String, String> p) {
		List<String[]> found = new ArrayList<String[]>();
		for (String[] b : buses) {
			if (b[1].equals(p.get("gprsId")) && b[2].equals(p.get("direction"))) {
				found.add(b);
			}
		}
		return found;
	}

	/** The buses that have not passed station orderNo. */
	private List<String[]> comingBuses(Map<String, String> p) {
		List<String[]> found = new ArrayList<String[]>();
		for (String[] b : buses(p)) {
			if (num(b[3]) <= num(p.get("orderNo"))) {
				found.add(b);
			}
		}
		return found;
	}

	private static int num(String s) {
		return Integer.parseInt(s.trim());
	}

	private static String json(Object... keysAndValues) {
		StringBuilder s = new StringBuilder("{");
		for (int i = 0; i < keysAndValues.length; i += 2) {
			Object v = keysAndValues[i + 1];
			s.append(i == 0 ? "" : ",").append(quote((String) keysAndValues[i])).append(':')
					.append(v instanceof Number ? v.toString() : quote(v.toString()));
		}
		return s.append('}').toString();
	}

	private static String array(List<String> items) {
		return "[" + String.join(",", items) + "]";
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static Element child(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		return null;
	}
}
