// Stand-in for the weather web service, which can't be had here: a small HTTP server on loopback
// answering the SOAP 1.1 operation getWeatherbyCityName for the cities that the app's picker
// offers, with a five-day forecast computed from the city and the date. Any other city gets a
// one-string error reply. Run: java -cp target/classes standin.WeatherService PORT
package standin;

import com.renremex.Calendar.utils.Cities;
import com.renremex.Calendar.utils.Provinces;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WeatherService {
	/** Weather kinds and their icon numbers: six dry ones, then five of rain, then four of snow. */
	private static final String[] KINDS = { "晴", "多云", "阴", "雾", "浮尘", "扬沙", "阵雨", "雷阵雨", "小雨", "中雨", "大雨",
			"雨夹雪", "阵雪", "小雪", "中雪" };
	private static final int[] ICONS = { 0, 1, 2, 18, 29, 30, 3, 4, 7, 8, 9, 6, 13, 14, 15 };
	private static final String[] WINDS = { "北风", "东北风", "东风", "东南风", "南风", "西南风", "西风", "西北风" };

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", WeatherService::handle);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]));
		System.out.println("weather stand-in: http://127.0.0.1:" + server.getAddress().getPort() + "/WeatherWebService.asmx");
	}

	public static void handle(HttpExchange exchange) throws IOException {
		int code = 200;
		StringBuilder body = new StringBuilder();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element soapBody = (Element) factory.newDocumentBuilder().parse(exchange.getRequestBody())
					.getElementsByTagNameNS("*", "Body").item(0);
			NodeList operations = soapBody.getElementsByTagNameNS("*", "getWeatherbyCityName");
			if (operations.getLength() == 0) {
				throw new IllegalArgumentException("unknown operation");
			}
			Element operation = (Element) operations.item(0);
			NodeList city = operation.getElementsByTagNameNS("*", "theCityName");
			body.append("<getWeatherbyCityNameResponse xmlns=\"").append(operation.getNamespaceURI())
					.append("\"><getWeatherbyCityNameResult>");
			for (String value : forecast(city.getLength() == 0 ? "" : city.item(0).getTextContent().trim(), LocalDateTime.now())) {
				body.append("<string>").append(SoapSerializationEnvelope.escape(value)).append("</string>");
			}
			body.append("</getWeatherbyCityNameResult></getWeatherbyCityNameResponse>");
		} catch (Exception e) {
			code = 500;
			body.setLength(0);
			body.append("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>")
					.append(SoapSerializationEnvelope.escape(String.valueOf(e.getMessage()))).append("</faultstring></soap:Fault>");
		}
		byte[] reply = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(code, reply.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply);
		out.close();
	}

	/**
	 * The 32 strings of a forecast: "province city", city, code, update time, today's live
	 * line, air quality and UV, clothing advice, then for each of five days from today
	 * "M月d日 weather", "low℃/high℃", wind and two icons.
	 */
	static List<String> forecast(String city, LocalDateTime now) {
		String province = null;
		for (String name : Provinces.provinces) {
			for (String known : Cities.cities.get(name)) {
				if (known.equals(city)) {
					province = name;
				}
			}
		}
		if (province == null) {
			return Collections.singletonList("查询结果为空：没有城市“" + city + "”的天气");
		}
		Random random = new Random(city.hashCode() * 31L + now.toLocalDate().toEpochDay());
		int climate = Math.floorMod(city.hashCode(), 13) - 6;
		List<String> days = new ArrayList<String>();
		int todayLow = 0, todayHigh = 0;
		for (int d = 0; d < 5; d++) {
			LocalDate date = now.toLocalDate().plusDays(d);
			double mean = 10 - 13 * Math.cos(2 * Math.PI * (date.getDayOfYear() - 15) / 365.0) + climate;
			int low = (int) Math.round(mean) - 3 - random.nextInt(4);
			int high = low + 5 + random.nextInt(7);
			int first = kind(random, high), second = random.nextInt(3) == 0 ? kind(random, high) : first;
			String wind = WINDS[random.nextInt(WINDS.length)] + wind(random);
			if (random.nextBoolean()) {
				wind += "转" + WINDS[random.nextInt(WINDS.length)] + wind(random);
			}
			days.add(date.getMonthValue() + "月" + date.getDayOfMonth() + "日 " + KINDS[first] + (second == first ? "" : "转" + KINDS[second]));
			days.add(low + "℃/" + high + "℃");
			days.add(wind);
			days.add(ICONS[first] + ".gif");
			days.add(ICONS[second] + ".gif");
			if (d == 0) {
				todayLow = low;
				todayHigh = high;
			}
		}
		List<String> strings = new ArrayList<String>();
		strings.add(province + " " + city);
		strings.add(city);
		strings.add(String.valueOf(50000 + Math.floorMod(city.hashCode(), 50000)));
		strings.add(now.format(DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss")));
		strings.add("今日天气实况：气温：" + (todayLow + random.nextInt(todayHigh - todayLow + 1)) + "℃；风向/风力："
				+ WINDS[random.nextInt(WINDS.length)] + " " + (1 + random.nextInt(5)) + "级；湿度：" + (20 + random.nextInt(70)) + "%");
		strings.add("空气质量：" + new String[] { "优", "良", "轻度污染" }[random.nextInt(3)] + "；紫外线强度："
				+ new String[] { "弱", "中等", "强" }[random.nextInt(3)]);
		strings.add("穿衣指数：" + (todayHigh >= 26 ? "天气炎热，建议着短衫、短裙等清凉夏装。"
				: todayHigh >= 16 ? "建议着长袖衬衫、单裤等春秋过渡装。"
				: todayHigh >= 6 ? "建议着外套、毛衣等保暖衣物。" : "天气寒冷，建议着棉衣、羽绒服等厚实冬装。"));
		strings.addAll(days);
		return strings;
	}

	/** A dry kind, or rain when the day's high is 4℃ or more and snow below. */
	private static int kind(Random random, int high) {
		int kind = random.nextInt(high < 4 ? 10 : 11);
		return high < 4 && kind >= 6 ? kind + 5 : kind;
	}

	private static String wind(Random random) {
		int force = 1 + random.nextInt(5);
		return force + "-" + (force + 1) + "级";
	}
}
