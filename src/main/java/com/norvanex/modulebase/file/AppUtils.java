/*
 * Static helpers that share no state. They cover regex work on titles and HTML, favicon addresses,
 * a JavaScript snippet that finds the page element under a touch point, Wi-Fi address text,
 * recursive file and cache deletion, and small screen, tab, dark-mode and locale checks. Only two
 * methods depend on others: getIconUrl screens input before calling getFaviconUrl, and clearCaches
 * calls deleteRecursively for each cache folder.
 */
package com.norvanex.modulebase.file;

import android.content.Context;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.webkit.WebViewFeature;

import com.norvanex.modulebase.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils {

	public static String highlightKeyword(String title, String keywords) {
		try {
			// keywords is compiled as a regular expression, and the (?i) prefix makes the match
			// ignore case. If the pattern fails to compile, the catch returns the title unchanged.
			String worldReg = "(?i)" + keywords;

			String content = title;
			StringBuffer sb = new StringBuffer(); // 新建一个字符串形的缓冲器，在这里面拼装字符串
			// 正则匹配，忽略大小写
			Pattern p = Pattern.compile(worldReg); // 编译对应的正则表达式
			Matcher m = p.matcher(content);
			while (m.find()) { // 查找匹配的字符串
				// Each hit is wrapped with its own text from m.group(), so "Java java" with
				// keyword "java" keeps both casings inside the font tags. A '$' or '\' in the
				// matched text is treated specially by appendReplacement and can throw, which also
				// returns the title unchanged.
				m.appendReplacement(sb,
						"<font color=\"#CD0000\">" + m.group() + "</font>");
			}
			// Copies the text after the last match; without this step everything after the final
			// hit would be dropped.
			m.appendTail(sb);
			content = sb.toString();
			return content;
		} catch (Exception e) {
			return title;
		}
	}

	public static String getFaviconUrl(String url) {
		String head = "https://";
		String reference = url;
		try {
			if (url.startsWith("http://")) {
				head = "http://";
				reference = UrlUtils.getHost(url);
			} else if (url.startsWith("https://")) {
				reference = UrlUtils.getHost(url);
			} else {
				head = "http://";
				reference = url;
			}
			// reference changes only after getHost returns. If getHost throws, the input url comes
			// back as it is, and a null url returns null.
			reference = head + reference + "/favicon.ico";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reference;
	}

	/**
	 * The favicon address of a web page, or "" for anything that is not an http(s) address.
	 */
	public static String getIconUrl(String url) {
		if (url == null || !url.startsWith("http")) {
			return "";
		}
		return getFaviconUrl(url);
	}

	public static String stripHtml(String htmlStr) {
		String regEx_script = "<script[^>]*?>[\\s\\S]*?<\\/script>"; // 定义script的正则表达式
		String regEx_style = "<style[^>]*?>[\\s\\S]*?<\\/style>"; // 定义style的正则表达式
		String regEx_html = "<[^>]+>"; // 定义HTML标签的正则表达式
		String regEx_space = "\t|\r|\n";// 定义回车换行符

		// Pattern 类被用来做为正则表达式编译器使用，它没有公有的构造方法。要创建一个 Pattern
		// 对象，你必须首先调用其公有的 compile 方法，它返回一个 Pattern 对象。该方法接受一个正则表达式作为它的第一个参数。
		Pattern p_script = Pattern.compile(regEx_script, Pattern.CASE_INSENSITIVE);
		// Matcher 类使用由 Pattern 类的实例在字符串上解释执行的正则表达式 来做为输入匹配执行操作的引擎。
		Matcher m_script = p_script.matcher(htmlStr);
		// Script and style blocks are removed together with their contents first. The generic tag
		// pattern below would strip only their tags and leave the code text behind.
		htmlStr = m_script.replaceAll(""); // 过滤script标签

		Pattern p_style = Pattern.compile(regEx_style, Pattern.CASE_INSENSITIVE);
		Matcher m_style = p_style.matcher(htmlStr);
		htmlStr = m_style.replaceAll(""); // 过滤style标签

		Pattern p_html = Pattern.compile(regEx_html, Pattern.CASE_INSENSITIVE);
		Matcher m_html = p_html.matcher(htmlStr);
		htmlStr = m_html.replaceAll(""); // 过滤html标签

		Pattern p_space = Pattern.compile(regEx_space, Pattern.CASE_INSENSITIVE);
		Matcher m_space = p_space.matcher(htmlStr);
		// Tabs and line breaks are deleted without a space in their place, so "a\nb" becomes "ab".
		htmlStr = m_space.replaceAll(""); // 过滤回车标签
		return htmlStr.trim(); // 返回文本字符串
	}

	/**
	 * 判断是否含有中文
	 */
	public static boolean containsChinese(String str) {
		try {
			// Matches one character in U+4E00 to U+9FA5. A null str throws inside the try and
			// gives false.
			Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
			Matcher m = p.matcher(str);
			return m.find();
		} catch (Exception e) {
			return false;
		}

	}

	public static boolean isAllChinese(String str) {
		String regex3 = "[\\u4e00-\\u9fa5]+";
		// The whole string must be in that range, so "" returns false and a null str throws.
		return str.matches(regex3);// 是否全是中文
	}

	public static String buildSelectElementScript(String x, String y,String scrollHeight,String scrollWidth, String code) {
		String result = "";
		try {
			// Builds a self-invoking script. selectElement scales the touch point by
			// window.innerWidth/scrollWidth and window.innerHeight/scrollHeight; for example,
			// x=540 with scrollWidth 1080 and innerWidth 360 becomes 180. It then climbs parents
			// while they are under 200px tall, and for a 0-height hit takes the first child 20 to
			// 200px tall. The caller's code runs inside the try with that element in result, and
			// any error calls JSInterface.x5OnlongClick('',0,'').
			String allStr = "(()=>{" +
					"function getYJTop(e){var t=e.offsetTop;return null!=e.offsetParent&&(t+=getYJTop(e.offsetParent)),t}" +
					"function getYJLeft(e){var t=e.offsetLeft;return null!=e.offsetParent&&(t+=getYJLeft(e.offsetParent)),t}" +
					"function target_to_rules(e){var t=new Object;if(t.rule_type=2,t.tag_name=e.tagName,t.id=e.id,t.class_name=e.className,\"a\"==e.tagName.toLowerCase())t.href=e.href;else{var r=e.querySelector(\"[href]\");r&&(t.href=r.href)}" +
					"if(\"img\"==e.tagName.toLowerCase())t.src=e.src;else{var o=e.querySelector(\"[src]\");o&&(t.src=o.src)}" +
					"return t.height=e.offsetHeight,\"\"!=e.style.position&&(t.position=e.style.position),t.top=getYJTop(e),t.text=e.innerText,t.left=getYJLeft(e),t}" +
					"function findAdContainerByHitElement(e){for(;null!=e.parentElement&&e.parentElement.offsetHeight<maxBannerHeight;)e.parentElement,e=e.parentElement;" +
					"if(0==e.offsetHeight&&e.children.length>0)for(var t=0;t<e.children.length;t++){var r=e.children[t];if(r.offsetHeight<maxBannerHeight&&r.offsetHeight>=minBannerHeight){e=r;break}}return e}" +
					"function selectElement(e,t,r,o){e*=window.innerWidth/o,t*=window.innerHeight/r;var a=document.elementFromPoint(e,t);intouDom=a;" +
					"try{var result=findAdContainerByHitElement(a);" +
					code +
					"}catch(e){JSInterface.x5OnlongClick('',0,'')}}" +
					"var last_touch_a_element=null;" +
					"var intouDom;" +
					"var maxBannerHeight=200;" +
					"var minBannerHeight=20;" +
					"selectElement("+x+","+y+","+scrollHeight+","+scrollWidth+")" +
					"})();";
			return allStr;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String getWifiIpAddress(Context context) {
		WifiManager wifiManager = (WifiManager)context. getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		return intToIp(wifiInfo.getIpAddress());
	}

	private static String intToIp(int i) {
		return (i & 0xFF) + "."+((i >> 8) & 0xFF) +"."+((i >> 16) & 0xFF) +"."+(i >> 24 & 0xFF);
	}

	public static boolean deleteFile(String sPath) {
		// Returns false for directories and missing paths; true once delete has been called on an
		// existing file.
		boolean flag = false;
		File file = new File(sPath);
		// 路径为文件且存在则进行删除
		if (file.isFile() && file.exists()) {
			file.delete();
			flag = true;
		}
		return flag;
	}

	public static void deleteRecursively(File directory) {
		// Children are deleted before their parent because File.delete removes only empty
		// directories.
		if (directory.isDirectory()) {
			File[] children = directory.listFiles();
			// listFiles returns null on an I/O error; the children are then skipped and the later
			// delete of the non-empty directory does nothing.
			if (children != null)
				for (File child : children)
					deleteRecursively(child);
			directory.delete();
		} else if (directory.exists()) {
			directory.delete();
		}
	}

	public static void clearCaches(Context mContext) {
		// An exception in any step skips every deletion after it, with no report, so the order of
		// these calls decides what is still cleared.
		try {
			String packageName = mContext.getPackageName();
			deleteRecursively(
					new File(Environment.getExternalStorageDirectory()
							.getAbsolutePath() + "/VideoCache/" + packageName));
			deleteRecursively(
					new File(Environment.getExternalStorageDirectory()
							.getAbsolutePath()
							+ "/tencent/tbs/" + packageName));
			deleteRecursively(
					new File(Environment.getExternalStorageDirectory()
							.getAbsolutePath()
							+ "/txcache"));
			deleteRecursively(
					new File("/data/data/" + packageName + "/files/ttvideo"));
			deleteRecursively(new File(FileUtils.getCachePath()));
		} catch (Exception e) {

		}
	}

	public static boolean isLargeScreen(Context context) {
		// The size bits are LARGE or XLARGE for true, so both large and extra-large screens count.
		boolean is_sw_large = (context.getResources().getConfiguration().
				screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;//是否为大屏幕
		return is_sw_large ? true:false;
	}

	public static void selectTab(TextView button1 , TextView button2 , TextView button3 , TextView button4 , TextView button5 , int select){
		ArrayList<TextView> buttonList = new ArrayList<TextView>();
		buttonList.add(button1);
		buttonList.add(button2);
		buttonList.add(button3);
		buttonList.add(button4);
		buttonList.add(button5);

		// select is a 0-based index into the five views. A value outside 0 to 4 clears all five
		// backgrounds, and a null view throws.
		for (int i=0;i<buttonList.size();i++)
		{
			if (i==select)
			{
				buttonList.get(i).setBackgroundResource(R.drawable.ignore_buttom);
			}
			else
			{
				// A resource id of 0 removes the background.
				buttonList.get(i).setBackgroundResource(0);
			}
		}
	}
	public static boolean isForceDarkSupported() {
		boolean isForceDarkSupported = false;
		try {
			// Requires both API 29 or higher and WebView support for FORCE_DARK. Any exception
			// leaves the result false.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && WebViewFeature.isFeatureSupported("FORCE_DARK")) {
				isForceDarkSupported = true;
			}
		} catch (Exception e) {
            e.printStackTrace();
		}

		return isForceDarkSupported;
	}

	public static String[] markItemChecked(String[] provices, int preCore) {
		// Works on a copy, so the caller's array is unchanged. An index outside the array throws
		// ArrayIndexOutOfBoundsException.
		String[] strings = Arrays.copyOf(provices, provices.length);
		strings[preCore] = "√  " + strings[preCore];
		return strings;
	}

	public static String getLocaleName(){
		try {
			// Locale.toString gives values such as "en_US" or "zh_CN_#Hans". Any value containing
			// zh_CN is reduced to "zh_CN", and an empty value or an exception also gives "zh_CN".
			String localLanguage = Locale.getDefault().toString();
			if (TextUtils.isEmpty(localLanguage)){
				return "zh_CN";
			}else {
				if(localLanguage.contains("zh_CN")){
					return "zh_CN";
				}else {
					return localLanguage;
				}
			}
		}catch (Exception e){

		}
		return "zh_CN";
	}

}
