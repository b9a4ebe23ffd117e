package stubserver;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the servers that the app's URLs name (weather, five-day temperatures, almanac,
 * star-sign fortunes, the ad SDK's update check, offer list, push list, logos and apk files, and
 * the widget's ad line). It listens on 127.0.0.1:80, and on 127.0.0.1:443 over TLS with the
 * certificate that the build makes (target/stub-tls.p12, which the tests' JVM trusts); the update
 * check is answered over TLS only. stubs/hosts maps every host name there.
 * Weather and fortunes come from the files in stubs/data, dated from the day of the request; the
 * almanac is computed from the requested date by cn.6tail:lunar. An id that the data lacks gets
 * an empty answer.
 */
public class StubServer {
	private static final String[] WEEKDAYS = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};
	private final Path data;

	public StubServer(Path data) {
		this.data = data;
	}

	/**
	 * Starts the server once per JVM; later calls, from any class loader, find it running.
	 */
	public static void start() throws IOException {
		synchronized (System.class) {
			if (System.getProperty("stubserver.running") == null) {
				StubServer stub = new StubServer(Paths.get("stubs", "data"));
				HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
				server.createContext("/", stub::handle);
				server.setExecutor(Executors.newFixedThreadPool(4));
				server.start();
				HttpsServer tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
				tls.setHttpsConfigurator(new HttpsConfigurator(tls()));
				tls.createContext("/", stub::handle);
				tls.setExecutor(Executors.newFixedThreadPool(2));
				tls.start();
				System.setProperty("stubserver.running", "true");
			}
		}
	}

	private static SSLContext tls() throws IOException {
		char[] password = "stubserver".toCharArray();
		try (InputStream in = Files.newInputStream(Paths.get("target", "stub-tls.p12"))) {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(in, password);
			KeyManagerFactory managers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
			managers.init(keys, password);
			SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
			context.init(managers.getKeyManagers(), null, null);
			return context;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		byte[] body;
		if (path.equals("/xml/weather_and.jsp")) {
			body = text(weather(query.get("cid"), LocalDateTime.now()));
		} else if (path.equals("/xml/weather/weather_and.jsp")) {
			body = text(fiveDays(query.get("cid"), LocalDate.now()));
		} else if (path.equals("/xml/almanac_new.jsp")) {
			body = text(almanac(query.get("d")));
		} else if (path.equals("/xml/constell.jsp")) {
			body = text(sign(query.get("cid"), LocalDate.now()));
		} else if (path.equals("/xml/weather/advertise.jsp")) {
			body = Files.readAllBytes(data.resolve("advertise.txt"));
		} else if (path.equals("/json/usereg.jsp") && exchange instanceof HttpsExchange) {
			body = Files.readAllBytes(data.resolve("update.json"));
		} else if (path.equals("/json/advertise.jsp")) {
			body = Files.readAllBytes(data.resolve("offers.json"));
		} else if (path.equals("/json/push_list.jsp")) {
			body = Files.readAllBytes(data.resolve("push.json"));
		} else if (path.startsWith("/files/") && Files.isRegularFile(data.resolve(path.substring(1)))) {
			body = Files.readAllBytes(data.resolve(path.substring(1)));
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", path.startsWith("/files/")
				? "application/octet-stream" : "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static byte[] text(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> result = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					result.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return result;
	}

	/**
	 * The data line of a city: id|实时温度|风力|five days|indices, or null when the data lacks it.
	 */
	private String[] city(String cid) throws IOException {
		for (String line : Files.readAllLines(data.resolve("weather.txt"), StandardCharsets.UTF_8)) {
			String[] fields = line.split("\\|");
			if (!line.startsWith("#") && fields[0].equals(cid)) {
				return fields;
			}
		}
		return null;
	}

	private static String chineseDate(LocalDate date) {
		return date.getYear() + "年" + date.getMonthValue() + "月" + date.getDayOfMonth() + "日";
	}

	private static String weekday(LocalDate date) {
		return WEEKDAYS[date.getDayOfWeek().getValue() - 1];
	}

	/**
	 * One line: onceweather="publish time||temperature|", then today, tomorrow and third, each
	 * content="..." with the '|' fields that WeatherActivity's getters read.
	 */
	String weather(String cid, LocalDateTime now) throws IOException {
		String[] city = city(cid);
		if (city == null) {
			return "";
		}
		String[] days = city[3].split(";");
		String[] indices = city[4].split(",");
		StringBuilder sb = new StringBuilder("<weather><now onceweather=\"");
		sb.append(now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:00"))).append("||")
				.append(city[1]).append("℃|\"></now>");
		String[] tags = {"today", "tomorrow", "third"};
		for (int d = 0; d < 3; d++) {
			String[] day = days[d].split(",");
			String[] fields = new String[32];
			Arrays.fill(fields, "");
			LocalDate date = now.toLocalDate().plusDays(d);
			fields[0] = chineseDate(date);
			fields[1] = weekday(date);
			fields[4] = day[0].equals(day[1]) ? day[0] : day[0] + "转" + day[1];
			fields[5] = day[3] + "℃~" + day[2] + "℃";
			fields[6] = day[4];
			fields[8] = city[2];
			if (d == 0) {
				int[] positions = {9, 10, 11, 13, 14, 18, 19, 20, 23, 24, 25, 26, 27, 29, 30};
				for (int i = 0; i < positions.length; i++) {
					fields[positions[i]] = indices[i];
				}
			}
			sb.append('<').append(tags[d]).append(" content=\"").append(String.join("|", fields)).append("\"/>");
		}
		return sb.append("</weather>").toString();
	}

	/**
	 * One line of the tags that FivedayTemsInterpreter reads.
	 */
	String fiveDays(String cid, LocalDate today) throws IOException {
		String[] city = city(cid);
		if (city == null) {
			return "";
		}
		String[] days = city[3].split(";");
		StringBuilder sb = new StringBuilder("<weather><onceWeather><realTimeTem>");
		sb.append(city[1]).append("℃</realTimeTem></onceWeather>");
		String[] tags = {"today", "tomorrow", "third", "fourth", "fifth"};
		for (int d = 0; d < 5; d++) {
			String[] day = days[d].split(",");
			LocalDate date = today.plusDays(d);
			sb.append('<').append(tags[d]).append('>')
					.append("<date>").append(chineseDate(date)).append("</date>")
					.append("<weekday>").append(weekday(date)).append("</weekday>")
					.append("<conditionDay>").append(day[0]).append("</conditionDay>")
					.append("<conditonNight>").append(day[1]).append("</conditonNight>")
					.append("<tempretureDay>").append(day[2]).append("℃</tempretureDay>")
					.append("<tempretureNight>").append(day[3]).append("℃</tempretureNight>")
					.append("<windTypeDay>").append(day[4]).append(city[2]).append("</windTypeDay>")
					.append("</").append(tags[d]).append('>');
		}
		return sb.append("</weather>").toString();
	}

	/**
	 * key="value" pairs for the date d=yyyyMMdd: auspic holds 吉神宜趋 and inauspic 凶神宜忌;
	 * inauspic comes first, so "auspic=" is found inside it too.
	 */
	String almanac(String d) {
		if (d == null || !d.matches("\\d{8}")) {
			return "";
		}
		Lunar lunar = Solar.fromYmd(Integer.parseInt(d.substring(0, 4)), Integer.parseInt(d.substring(4, 6)),
				Integer.parseInt(d.substring(6, 8))).getLunar();
		return "<almanac inauspic=\"" + join(lunar.getDayXiongSha())
				+ "\" auspic=\"" + join(lunar.getDayJiShen())
				+ "\" chinacalendar=\"农历" + lunar.getMonthInChinese() + "月" + lunar.getDayInChinese()
				+ "\" week=\"星期" + lunar.getWeekInChinese()
				+ "\" ganzhi=\"" + lunar.getYearInGanZhi() + "年 " + lunar.getMonthInGanZhi() + "月 "
				+ lunar.getDayInGanZhi() + "日"
				+ "\" suitable=\"" + join(lunar.getDayYi())
				+ "\" avoid=\"" + join(lunar.getDayJi())
				+ "\" urakata=\"" + lunar.getDayPositionTai()
				+ "\" five=\"" + lunar.getDayNaYin()
				+ "\" rush=\"冲" + lunar.getChongDesc() + " 煞" + lunar.getSha()
				+ "\" peng=\"" + lunar.getPengZuGan() + " " + lunar.getPengZuZhi() + "\"/>";
	}

	private static String join(List<String> items) {
		return String.join(" ", items);
	}

	/**
	 * fortune and fortunesec: the fortunes of the sign for today and tomorrow, taken in turn by
	 * the day.
	 */
	String sign(String cid, LocalDate today) throws IOException {
		int id;
		try {
			id = Integer.parseInt(cid);
		} catch (NumberFormatException e) {
			return "";
		}
		List<String> lines = Files.readAllLines(data.resolve("signs.txt"), StandardCharsets.UTF_8);
		lines.removeIf(line -> line.startsWith("#"));
		if (id < 1 || id > lines.size()) {
			return "";
		}
		String[] fortunes = lines.get(id - 1).split(";");
		long day = today.toEpochDay();
		return "<constell fortune=\"" + fortunes[(int) (day % fortunes.length)]
				+ "\" fortunesec=\"" + fortunes[(int) ((day + 1) % fortunes.length)] + "\"/>";
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("stub server on 127.0.0.1:80");
	}
}
