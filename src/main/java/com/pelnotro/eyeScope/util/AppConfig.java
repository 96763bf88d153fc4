/*
 * Loads settings from the app's res/xml/config resource into static maps once per process, until
 * reload clears the flag. init walks the XML with a pull parser. A CONFIG_TAG element chooses
 * which TAG block is active. Elements outside every TAG block, or inside the active one, store
 * their value attribute in CONFIG. An element with type="list" starts a list whose ITEM children
 * each become a map in LIST. The getters only read these maps; reload sets a tag override and
 * clears the init flag so that init parses the resource again.
 */
package com.pelnotro.eyeScope.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.XmlResourceParser;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AppConfig {
	/**
	 * Resource name looked up under res/xml; changing it affects only parses that run afterwards.
	 */
	public static String CONFIG_FILE_NAME = "config";
	/**
	 * Set at the start of a parse and cleared only by reload, so repeated init calls do nothing.
	 */
	private static boolean IS_INIT = false;
	/**
	 * Flat settings keyed by element name, where a later element with the same name overwrites an
	 * earlier one; this map is never cleared, so a reload only adds or replaces entries.
	 */
	private static HashMap<String, String> CONFIG = new HashMap<String, String>();
	/**
	 * Lists keyed by the name of the element that carried type="list"; each entry holds one ITEM's
	 * child values.
	 */
	private static HashMap<String, ArrayList<HashMap<String,String>>> LIST = new HashMap<String, ArrayList<HashMap<String,String>>>();

	/**
	 * Tag override used in place of the XML's CONFIG_TAG value when non-null; both reload and
	 * getConfigTag write it.
	 */
	private static String CONFIG_TAG = null;

	@SuppressLint("NewApi")
	public static void init(Context context) {
		Logger.getInstance().warn(AppConfig.class, ".init() IS_INIT="+IS_INIT +": " + context);
		// A null context returns before IS_INIT is set, so a later call with a real context still
		// loads the resource.
		if (context == null) {
			Logger.getInstance().info(AppConfig.class, "There is no Context. Is this on the lock screen?");
			return;
		}

		if (IS_INIT) {
			return;
		}
		// The flag is set before the resource lookup, so a missing resource is not looked up again
		// until reload.
		IS_INIT = true;
		// <1> 获取xml资源
		int resId = 0;
		// getIdentifier returns 0 when no xml resource of that name exists in the app package.
		resId = context.getResources().getIdentifier(CONFIG_FILE_NAME, "xml", context.getPackageName());
		if (resId == 0) {
			try {
				// The missing resource is only reported, by a stack trace and a warning; init then
				// returns with the maps unchanged and IS_INIT already true.
				throw new Exception("res/xml/config.xml not found...", new FileNotFoundException());
			} catch (Exception e) {
				// log an unhandled exception
				e.printStackTrace();
				Logger.getInstance().warn(AppConfig.class, CONFIG_FILE_NAME + ".xml missing. Ignoring...");
			}
			return;
		}
		Logger.getInstance().info(AppConfig.class, "init MyConfig begin =======================");
		XmlResourceParser xml = context.getResources().getXml(resId);
		// Starting at -1 makes the first pass match no case, so the loop simply advances the
		// parser.
		int event = -1; // 读取XML的事件
		String curTag = "";// 当前ConfigTag
		boolean bCurTag = false;//是否进入到当前要解析的标签中
		boolean bTag = false;//是否进入到某个标签中

		// list 相关
		String listName = "";
		boolean bList = false;//是否进入到list标签中
		ArrayList<HashMap<String,String>> arrList = null; // list
		boolean bItem=false;
		HashMap<String,String> arrListItem = null;// listItem
		// list 相关


		// 读取XML文件
		while (event != XmlPullParser.END_DOCUMENT) {
			String attributeName = null;
			String attributeValue = null;
			switch (event) {
			case XmlPullParser.START_TAG:
				String name = xml.getName();
				// The CONFIG_TAG element must come before the TAG blocks, because curTag is
				// compared as each TAG opens; a non-null override replaces its value attribute.
				if (name.equalsIgnoreCase("CONFIG_TAG")) { // 当前项目配置
					attributeValue = xml.getAttributeValue(null, "value");

					if(CONFIG_TAG==null){
						if (attributeValue != null && !"".equals(attributeValue.trim())) {
							CONFIG.put(name, attributeValue);
							curTag = attributeValue;
							Logger.getInstance().warn(AppConfig.class, "当前配置的环境configTag="+attributeValue);
						}
					}else{
						CONFIG.put(name, CONFIG_TAG);
						curTag = CONFIG_TAG;
					}
				} else if (name.equalsIgnoreCase("TAG")) { // 某项目配置开始
					attributeName = xml.getAttributeValue(null, "name");
					// Only the block whose trimmed name attribute equals curTag is parsed; for
					// example, with curTag "test", <TAG name="test"> is read and <TAG name="prod">
					// is skipped.
					if(attributeName!=null && curTag.equals(attributeName.trim())){ //是否当前要解析的配置
						bCurTag=true;
					}
					bTag=true;
				} else if (bCurTag || !bTag) { // 当前要解析的配置
					attributeValue = xml.getAttributeValue(null, "value");
					String attributeType = xml.getAttributeValue(null, "type");
					// A type="list" element starts a new list, registered at once under its name
					// and replacing any earlier list of that name; its own value attribute is not
					// stored in CONFIG.
					if(attributeType!=null && "list".equalsIgnoreCase(attributeType.trim())){ // list
						arrList = new ArrayList<HashMap<String,String>>();
						LIST.put(name, arrList);
						listName=name;
						bList=true;
					}
					if(bList){ // list
						if(name.equalsIgnoreCase("ITEM")){ // list的某个元素
							arrListItem = new HashMap<String,String>();
							arrList.add(arrListItem);
							bItem=true;
						}else if(bItem){ // list的某个元素
							if(attributeValue != null && !"".equals(attributeValue.trim())){
								arrListItem.put(name,attributeValue);
							}
						}
					}else{// 某项目配置的属性
						if (attributeValue != null && !"".equals(attributeValue.trim())) {
							CONFIG.put(name, attributeValue);
							Logger.getInstance().debug(AppConfig.class, name + " = " + attributeValue);
						}
					}
				}
				break;
			case XmlPullParser.END_TAG:
				name = xml.getName();
				if (name.equalsIgnoreCase("TAG")) { // 某项目配置结束
					bCurTag=false;
					bTag=false;
				} else if(name.equalsIgnoreCase(listName)){//list 结束
					bList = false;
				} else if(bList && name.equalsIgnoreCase("ITEM") ){//list 的某个元素结束
					bItem=false;
				}
				break;
			case XmlPullParser.TEXT:
				break;
			}
			try {
				event = xml.next();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Logger.getInstance().info(AppConfig.class, "init MyConfig end =======================");
	}

	/**
	 * 获取该配置的环境configtag
	 * @return
     */
	public static String getConfigTag(){
		// Reads the value init stored under CONFIG_TAG and also copies it into the override field.
		CONFIG_TAG = CONFIG.get("CONFIG_TAG");
		return CONFIG_TAG;
	}

	/**
	 * 获取该Key对应的list
	 */
	public static ArrayList<HashMap<String, String>> getList(String global_security) {
		return LIST.get(global_security);
	}

	/**
	 * 获取URL配置
	 * 
	 * @param key
	 *            key值
	 * @return String 完整的URL
	 */
	public static String getUrl(String key) {
		// The base comes from the eyeScope.server system property, or else the default; a key that
		// is absent appends the text "null" to the base.
		return System.getProperty("eyeScope.server", "https://api.service.example") + CONFIG.get(key);
	}

	/**
	 * 
	 * @param key
	 *            key值
	 * @return String 值
	 */
	public static String getConfigItem(String key) {
		return CONFIG.get(key);
	}

	public static HashMap<String, String> getConfigMap() {
		// Returns the live map, so changes the caller makes are seen by every getter.
		return CONFIG;
	}

	/**
	 * 获取配置项
	 * 
	 * @param key
	 *            键值
	 * @return 配置值或null
	 */
	public static String getConfigValue(String key) {
		return CONFIG.get(key);
	}

	/**
	 * 重新加载该配置
	 *
	 * @param context   上下文
	 * @param configTag ConfigTag
	 */
	public static void reload(Context context, String configTag) {
		// The override must be set before the flag is cleared and init runs, so that the new tag
		// selects the TAG block during this parse.
		CONFIG_TAG = configTag;
		IS_INIT = false;
		init(context);
	}
}
