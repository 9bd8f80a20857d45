/*
 * Stand-in for the three outside sites that the app talks to and that can't be had here: the
 * American Cup feed, the app catalog and the vehicle tax office pages. One HTTP server on
 * 127.0.0.1:80 answers by Host header; stubs/hosts maps those hosts to this machine. It reads
 * its data from this folder: feed.xml, catalog.tsv and plates.tsv.
 *
 * Run from the project folder: java stubs/StubServer.java [captcha code]
 * With no code each tax office session gets a random one.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

public class StubServer {
	static final Path DIR = Path.of("stubs");
	static final String TAX = "/servizi/bollo/calcolo/";
	/** Euro class 0..4 (4 and above alike): rate per kW up to 100 kW, rate per kW above. */
	static final double[][] RATES = { {3.00, 4.50}, {2.90, 4.35}, {2.80, 4.20}, {2.70, 4.05}, {2.58, 3.87} };
	static final SecureRandom RANDOM = new SecureRandom();
	static final Map<String, String> SESSIONS = new ConcurrentHashMap<>();
	static String fixedCaptcha;
	static List<String[]> catalog;
	static String[] catalogFields;
	static Map<String, String[]> plates = new HashMap<>();

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		// Given a code, every session's captcha shows that same code so tests can pass it back; a
		// real captcha is not known to the client in advance.
		fixedCaptcha = args.length > 0 ? args[0] : null;
		catalog = table("catalog.tsv");
		catalogFields = catalog.remove(0);
		for (String[] row : table("plates.tsv"))
			plates.put(row[0], row);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", exchange -> {
			try {
				String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
				String path = exchange.getRequestURI().getPath();
				if (host.equals("www.americancup.example") && path.equals("/feed"))
					send(exchange, 200, "application/rss+xml", Files.readAllBytes(DIR.resolve("feed.xml")));
				else if (host.equals("www.catalog.example"))
					catalog(exchange, path, query(exchange.getRequestURI().getRawQuery()));
				else if (host.equals("www1.agenziaentrate.gov.it") && path.startsWith(TAX))
					tax(exchange, path.substring(TAX.length()));
				else
					send(exchange, 404, "text/plain", "Not found".getBytes());
			} catch (Exception e) {
				e.printStackTrace();
				send(exchange, 500, "text/plain", String.valueOf(e).getBytes());
			}
		});
		server.start();
		System.out.println("Stand-in server on 127.0.0.1:80");
	}

	static void catalog(HttpExchange exchange, String path, Map<String, String> query) throws Exception {
		String[] fields;
		Predicate<String[]> match;
		switch (path) {
			case "/script/select_category.php":
				fields = new String[] {"category"};
				match = row -> true;
				break;
			case "/script/select_sub_category.php":
				fields = new String[] {"sub_category", "category"};
				match = row -> row[1].equals(query.get("category"));
				break;
			case "/script/select_name.php":
				fields = new String[] {"name", "category", "sub_category", "path", "icon"};
				match = row -> row[2].equals(query.get("sub_category"));
				break;
			case "/script/select_det_app.php":
				fields = catalogFields;
				match = row -> row[0].equals(query.get("name"));
				break;
			default:
				for (String[] row : catalog)
					if (path.startsWith("/img/") && ("#" + row[4] + "#" + row[5] + "#").contains("#" + path.substring(5) + "#")) {
						send(exchange, 200, "image/png", png(path));
						return;
					}
				send(exchange, 404, "text/plain", "Not found".getBytes());
				return;
		}
		// One object per distinct set of the chosen fields, so a category is listed once.
		Set<String> objects = new LinkedHashSet<>();
		for (String[] row : catalog) {
			if (!match.test(row))
				continue;
			StringBuilder o = new StringBuilder();
			for (String field : fields) {
				String value = row[List.of(catalogFields).indexOf(field)];
				o.append(o.length() == 0 ? "{" : ",").append('"').append(field).append("\":\"")
						.append(value.replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
			}
			objects.add(o + "}");
		}
		if (objects.isEmpty())
			send(exchange, 404, "text/plain", "Nothing matches".getBytes());
		else
			send(exchange, 200, "application/json", ("[" + String.join(",", objects) + "]").getBytes(StandardCharsets.UTF_8));
	}

	static void tax(HttpExchange exchange, String page) throws Exception {
		String cookie = String.valueOf(exchange.getRequestHeaders().getFirst("Cookie"));
		String session = cookie.replaceAll(".*JSESSIONID=([0-9a-f]+).*", "$1");
		String code = SESSIONS.get(session);
		Map<String, String> form = query(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		switch (page) {
			case "RichiestaPagamentoSemplice.htm":
				session = Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
				SESSIONS.put(session, fixedCaptcha != null ? fixedCaptcha : randomCode());
				exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/");
				html(exchange, 200, "<h1>Calcolo del bollo</h1><form method=\"post\" action=\"propostapagamentosemplice.htm\">"
						+ "<img src=\"captcha.php?type=i\"></form>");
				return;
			case "captcha.php":
				if (code == null)
					html(exchange, 403, "<h1>Sessione scaduta</h1>");
				else
					send(exchange, 200, "image/png", captcha(code));
				return;
			case "propostapagamentosemplice.htm":
				if (code == null || !code.equalsIgnoreCase(form.get("inCaptchaChars"))) {
					html(exchange, 403, "<h1>Errore</h1><p>Codice di controllo errato o sessione scaduta.</p>");
					return;
				}
				String targa = String.valueOf(form.get("targa")).toUpperCase(Locale.ROOT);
				String[] plate = plates.get(targa);
				if (plate == null)
					html(exchange, 200, "<p>Targa " + targa + " non trovata.</p>");
				else
					html(exchange, 200, "<p>Targa " + targa + " (" + form.get("categoria") + "): "
							+ amount(Double.parseDouble(plate[1]), plate[2]) + "</p>");
				return;
			case "kw_cv_out.htm":
				double power = Double.parseDouble(form.get("potenza").replace(',', '.'));
				if ("CV".equalsIgnoreCase(form.get("tipoPotenza")))
					power *= 0.7355;
				html(exchange, 200, "<p>" + form.get("tipoVeicolo") + ", " + form.get("Regione") + ", "
						+ String.format(Locale.ITALY, "%.2f kW: ", power) + amount(power, form.get("direttiva")) + "</p>");
				return;
			default:
				html(exchange, 404, "<h1>Pagina non trovata</h1>");
		}
	}

	/** The yearly tax: a rate for each kW up to 100 and a higher one for each kW above, by Euro class. */
	static String amount(double kw, String euroClass) {
		String digits = euroClass.replaceAll("\\D", "");
		double[] rate = RATES[Math.min(digits.isEmpty() ? 0 : Integer.parseInt(digits), 4)];
		double euro = Math.min(kw, 100) * rate[0] + Math.max(kw - 100, 0) * rate[1];
		return String.format(Locale.ITALY, "Importo annuo EUR %.2f", euro);
	}

	static String randomCode() {
		String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < 5; i++)
			code.append(letters.charAt(RANDOM.nextInt(letters.length())));
		return code.toString();
	}

	static byte[] captcha(String code) throws Exception {
		BufferedImage image = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 120, 40);
		g.setColor(Color.BLACK);
		g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 24));
		g.drawString(code, 10, 30);
		g.dispose();
		return encode(image);
	}

	/** A solid square whose colour comes from the file name, so that the images tell apart. */
	static byte[] png(String name) throws Exception {
		BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(name.hashCode() & 0xFFFFFF));
		g.fillRect(0, 0, 32, 32);
		g.dispose();
		return encode(image);
	}

	static byte[] encode(BufferedImage image) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	static List<String[]> table(String file) throws Exception {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(DIR.resolve(file)))
			if (!line.isBlank())
				rows.add(line.split("\t"));
		return rows;
	}

	/** Decodes a query string or a form body. */
	static Map<String, String> query(String raw) {
		Map<String, String> values = new HashMap<>();
		if (raw != null)
			for (String pair : raw.split("&"))
				if (pair.contains("="))
					values.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8));
		return values;
	}

	static void html(HttpExchange exchange, int status, String body) throws java.io.IOException {
		send(exchange, status, "text/html; charset=UTF-8",
				("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange exchange, int status, String type, byte[] body) throws java.io.IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
