package com.renremex.Calendar.utils;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Calls the weather web service's SOAP 1.1 operation getWeatherbyCityName. Its address is the
 * system property zangli.weather.url.
 */
public class WebServiceUtil {
	private static final String NAMESPACE = "http://weather.example/";
	private static final String METHOD = "getWeatherbyCityName";

	/**
	 * @return the service's result for the city: its strings as properties, or null when the
	 *         service can't be reached or answers with a fault
	 */
	public static SoapObject getResult(String cityname) {
		SoapObject request = new SoapObject(NAMESPACE, METHOD);
		request.addProperty("theCityName", cityname);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		String url = System.getProperty("zangli.weather.url", "http://weather.example/WeatherWebService.asmx");
		try {
			new HttpTransportSE(url).call(NAMESPACE + METHOD, envelope);
			return (SoapObject) envelope.getResponse();
		} catch (Exception e) {
			System.out.println("天气服务调用失败：" + e);
			return null;
		}
	}
}
