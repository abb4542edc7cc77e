/*
 * Reads the area XML files into lists of province, city and county beans. Each parse method gets a
 * fresh parser from newParser, steps through the events until END_DOCUMENT, and turns the
 * attributes of each start tag with the right name into one bean. Beans are added in document
 * order. The three methods share no state, so they can be called in any order.
 */
package draderel.AndroidClient.xmlparser;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import draderel.AndroidClient.xmlparser.bean.City;
import draderel.AndroidClient.xmlparser.bean.County;
import draderel.AndroidClient.xmlparser.bean.Province;

/**
 * Pull parser of the area files in assets. Each area is one element whose attributes hold its
 * fields, in file order:
 * Province.xml: &lt;Province ID="1" Name="北京市"/&gt;
 * City.xml: &lt;City ID="1" ProvinceID="1" Name="北京市"/&gt;
 * County.xml: &lt;County ID="1" CityID="1" Name="东城区"/&gt;
 * Other elements, such as the root, are skipped. The stream is closed when parsing ends.
 */
public class PullBookParser {

	/**
	 * The result is an empty list when the file has no Province element. A missing or non-numeric
	 * ID makes Integer.parseInt throw, and the beans read so far are lost.
	 */
	public List<Province> parseProvince(InputStream is) throws Exception {
		List<Province> list = new ArrayList<Province>();
		try {
			XmlPullParser parser = newParser(is);
			// The first event is START_DOCUMENT, so the loop has to call next() before it reaches
			// the first tag.
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// Checking the event type first keeps getName() off text and end events, where it
				// gives no element name. The name match is case-sensitive.
				if (eventType == XmlPullParser.START_TAG && parser.getName().equals("Province")) {
					Province province = new Province();
					province.setID(Integer.parseInt(parser.getAttributeValue(null, "ID")));
					province.setName(parser.getAttributeValue(null, "Name"));
					list.add(province);
				}
				eventType = parser.next();
			}
		} finally {
			// The finally block also closes the stream when newParser or an attribute parse
			// throws.
			is.close();
		}
		return list;
	}

	public List<City> parseCity(InputStream is) throws Exception {
		List<City> list = new ArrayList<City>();
		try {
			XmlPullParser parser = newParser(is);
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG && parser.getName().equals("City")) {
					City city = new City();
					city.setID(Integer.parseInt(parser.getAttributeValue(null, "ID")));
					// ProvinceID is copied as given; no check is made that a Province with that ID
					// was parsed.
					city.setProvinceID(Integer.parseInt(parser.getAttributeValue(null, "ProvinceID")));
					city.setName(parser.getAttributeValue(null, "Name"));
					list.add(city);
				}
				eventType = parser.next();
			}
		} finally {
			is.close();
		}
		return list;
	}

	public List<County> parseCounty(InputStream is) throws Exception {
		List<County> list = new ArrayList<County>();
		try {
			XmlPullParser parser = newParser(is);
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG && parser.getName().equals("County")) {
					County county = new County();
					county.setID(Integer.parseInt(parser.getAttributeValue(null, "ID")));
					county.setCityID(Integer.parseInt(parser.getAttributeValue(null, "CityID")));
					county.setName(parser.getAttributeValue(null, "Name"));
					list.add(county);
				}
				eventType = parser.next();
			}
		} finally {
			is.close();
		}
		return list;
	}

	private XmlPullParser newParser(InputStream is) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		// The stream is decoded as UTF-8 because that encoding is passed to setInput.
		parser.setInput(is, "UTF-8");
		return parser;
	}
}
