/*
 * Builds a list of City objects from an XML resource of the app, found at run time by the name in
 * cityXmlResName, by walking it with a pull parser. A RECORDS start tag creates the list, each
 * RECORD start tag starts a new City, the text of its city_id, city_code, city_parent_code,
 * city_name and city_level child tags (matched ignoring case) fills its fields, and the RECORD end
 * tag appends it. When no such resource exists a warning is logged and null is returned.
 */
package com.pelnotro.eyeScope.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.XmlResourceParser;

import com.pelnotro.eyeScope.bean.City;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 从本地读取城市xml文件
 */
public class CityLoader {
    protected static final String logTag = "e";

    public static String cityXmlResName = "t_city";

    @SuppressLint("NewApi")
	public static List<City> loadCities(Context context) {
		// getIdentifier yields 0 when no xml resource has this name, which sends control to the
		// else branch.
		int resId = context.getResources().getIdentifier(cityXmlResName,
				"xml", context.getPackageName());
		if (resId != 0) {
			Logger.getInstance().info(CityLoader.class,"init " + logTag + " begin =======================");
			// 取得XmlResourceParser实例
			XmlResourceParser parser = context.getResources().getXml(resId);
			// 定义辅助变量
			int eventType = -1;
			City currentCity = null;
            List<City> cities = null;
			try {
				// eventType starts at -1, which matches no case, so the first pass only calls next
				// to reach the first event; the loop stops once END_DOCUMENT is read.
				while (eventType != parser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						String startTagName = parser.getName();
                        // cities stays null until a RECORDS tag is seen, so a document without one
                        // returns null.
                        if (startTagName.equalsIgnoreCase("RECORDS")) {
                            cities = new ArrayList<City>();
                        } else if (startTagName.equalsIgnoreCase("RECORD")) {
							// 是<record>的话
							currentCity = new City();
						} else if (startTagName.equalsIgnoreCase("city_id")) {
							// nextText reads the element's text and leaves the parser on its end
							// tag, which next then skips, so child end tags never reach the
							// END_TAG case.
							currentCity.setCityId(parser.nextText());
						} else if (startTagName.equalsIgnoreCase("city_code")) {
							currentCity.setCityCode(parser.nextText());
						} else if (startTagName.equalsIgnoreCase("city_parent_code")) {
							currentCity.setCityParentCode(parser.nextText());
						} else if (startTagName.equalsIgnoreCase("city_name")) {
							currentCity.setCityName(parser.nextText());
						} else if (startTagName.equalsIgnoreCase("city_level")) {
							currentCity.setCityLevel(parser.nextText());
						}
						break;
					case XmlPullParser.END_TAG:
						String endTagName = parser.getName();
						if (endTagName.equalsIgnoreCase("RECORD")) {
							cities.add(currentCity);
						}
						break;
					}
					try {
						eventType = parser.next();
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}

                Logger.getInstance().info(CityLoader.class,"init " + logTag + " end =======================");
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
            return cities;
		} else {
			try {
				throw new Exception("res/xml/" + cityXmlResName
						+ ".xml not found...", new FileNotFoundException());
			} catch (Exception e) {
				e.printStackTrace();
				Logger.getInstance().warn(CityLoader.class,cityXmlResName + ".xml missing. Ignoring...");
			}
		}

        return null;
	}
}
