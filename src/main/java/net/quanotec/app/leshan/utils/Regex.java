/*
 * Supplies regular-expression strings for checking numbers, letters and e-mail addresses and for
 * picking parts out of HTML, plus helpers that pull image data from HTML text. Each image helper
 * first calls genStrByReg with REG_IMG to cut out every img tag, ignoring case. It then runs a
 * second pattern over each tag to take the src value, the style attribute or the height attribute.
 * No state is kept between calls, and patterns are compiled on each call.
 */
package net.quanotec.app.leshan.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @类功能说明: 常用正则表达式
 */
public class Regex {

	/**
	 * 非负浮点数（正浮点数 + 0）
	 */
	public static final String REG_NON_NEGATIVE_FLOAT = "^\\d+(\\.\\d+)?$";

	/**
	 * 正浮点数
	 */
	public static final String REG_POSITIVE_FLOAT = "^(([0-9]+\\.[0-9]*[1-9][0-9]*)|([0-9]*[1-9][0-9]*\\.[0-9]+)|([0-9]*[1-9][0-9]*))$";

	/**
	 * 非正浮点数（负浮点数 + 0）
	 */
	public static final String REG_NON_POSITIVE_FLOAT = "^((-\\d+(\\.\\d+)?)|(0+(\\.0+)?))$";

	/**
	 * 负浮点数
	 */
	public static final String REG_NEGATIVE_FLOAT = "^(-(([0-9]+\\.[0-9]*[1-9][0-9]*)|([0-9]*[1-9][0-9]*\\.[0-9]+)|([0-9]*[1-9][0-9]*)))$";

	/**
	 * 浮点数
	 */
	public static final String REG_FLOAT = "^(-?\\d+)(\\.\\d+)?$";

	/**
	 * 非负整数（正整数 + 0）
	 */
	public static final String REG_NON_NEGATIVE_INT = "^\\d+$";

	/**
	 * 正整数
	 */
	public static final String REG_POSITIVE_INT = "^[0-9]*[1-9][0-9]*$";

	/**
	 * 非正整数（负整数 + 0）
	 */
	public static final String REG_NON_POSITIVE_INT = "^((-\\d+)|(0+))$";

	/**
	 * 负整数
	 */
	public static final String REG_NEGATIVE_INT = "^-[0-9]*[1-9][0-9]*$";

	/**
	 * 整数
	 */
	public static final String REG_INT = "^-?\\d+$";

	/**
	 * 由26个英文字母组成的字符串
	 */
	public static final String REG_LETTER = "^[A-Za-z]+$";

	/**
	 * 由26个英文字母的大写组成的字符串
	 */
	public static final String REG_LETTER_UP = "^[A-Z]+$";

	/**
	 * 由26个英文字母的小写组成的字符串
	 */
	public static final String REG_LETTER_LOW = "^[a-z]+$";

	/**
	 * 由数字和26个英文字母组成的字符串
	 */
	public static final String REG_LETTER_OR_NUM = "^[A-Za-z0-9]+$";

	/**
	 * 由数字、26个英文字母或者下划线组成的字符串
	 */
	public static final String REG_LETTER_OR_NUM_OR_LINE = "^\\w+$";

	/**
	 * email地址
	 */
	public static final String REG_EMAIL = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";

	/**
	 * url
	 */
	public static final String REG_URL = "(/)+[^\"]*";

	/**
	 * 绝对路径
	 */
	public static final String REG_AB_URL = "[\\w]+://[^\"]*";

	/**
	 * 去html标签
	 */
	public static final String REG_HTML = "<([^>]*)\\s*>";

	/**
	 * 取链接
	 */
	public static final String REG_LINK = "<a\\s+([^>]*)\\s*>";

	/**
	 * 取div
	 */
	public static final String REG_DIV = "<div+([^>]*)\\s*>";

	/**
	 * 取img
	 */
	public static final String REG_IMG = "<img\\s+([^>]*)\\s*>";

	/**
	 * 取img值
	 */
	public static final String REG_IMG_SRC = "src=\"?(.*?)(\"|>|\\s+)";

	/**
	 * 取图片大小
	 */
	public static final String REG_IMG_STYLE = "style=\"?.*(;\")";

	/**
	 * 取图片高度
	 */
	public static final String REG_IMG_HEIGHT = "height=\"?[0-9]*(\")";

	/**
	 * 根据正则表达式，生成字符串
	 * 
	 * @param text
	 *            ,源字符串
	 * @param regShal
	 *            ,正闯表达式
	 */
	public static List<String> genStrByReg(String text, String regShal) {
		// Collects every non-overlapping match of regShal in text, left to right, using a
		// case-insensitive pattern; the list is empty when nothing matches. A null text throws
		// NullPointerException from the StringBuffer constructor. Example: with REG_IMG and the
		// text <p><IMG src=a.png></p>, the one result is <IMG src=a.png>.
		List<String> strArrList = new ArrayList<String>();
		StringBuffer sb = new StringBuffer(text);
		Pattern ptn = Pattern.compile(regShal, Pattern.CASE_INSENSITIVE);
		Matcher matcher = ptn.matcher(sb);
		while (matcher.find()) {
			// The substring from start to end is the whole matched text, the same as
			// matcher.group().
			int styartPos = matcher.start();
			int endPos = matcher.end();
			strArrList.add(sb.substring(styartPos, endPos));
		}
		return strArrList;
	}

	/**
	 * 根据文本信息获取第一个图片连接，没有时返回null
	 * 
	 * @param text
	 */
	public static String getImage(String text) {
		// Returns the first src value found, or null when the text has no img tag or no tag has a
		// lowercase src= attribute, because REG_IMG_SRC is compiled here without CASE_INSENSITIVE.
		List<String> strLists = genStrByReg(text, Regex.REG_IMG);
		String imgStirng = null;
		Pattern p;
		Matcher m;
		for (String str : strLists) {
			p = Pattern.compile(Regex.REG_IMG_SRC);
			m = p.matcher(str);
			while (m.find()) {
				// Group 1 is the lazy text after src= and an optional double quote, up to the
				// first double quote, > or whitespace; for src="a.jpg" border="1" it is a.jpg.
				// Unlike getImages, single quotes are kept in the result here.
				String quote = m.group(1);
				imgStirng = quote;
				// Only the first match in the tag is taken, and the null check below then stops
				// the loop at the first tag that gave one.
				break;
			}
			if (imgStirng != null) {
				break;
			}
		}
		return imgStirng;
	}

	/**
	 * 根据文本信息获取所有的图片连接
	 */
	public static List<String> getImages(String text) {
		List<String> strLists = genStrByReg(text, Regex.REG_IMG);
		List<String> imgStirngs = new ArrayList<String>();
		Pattern p;
		Matcher m;
		for (String str : strLists) {
			p = Pattern.compile(Regex.REG_IMG_SRC);
			m = p.matcher(str);
			// Every match in a tag is kept, so one tag can add more than one entry: for <img
			// onerror="this.src='x'" src="y">, the src= inside onerror matches first with group 1
			// 'x', ended by the closing double quote, and then src="y" gives y.
			while (m.find()) {
				String quote = m.group(1);
				// Removing apostrophes turns 'x' from the example above into x.
				quote = quote.replace("'", "");
				imgStirngs.add(quote);
			}
		}
		return imgStirngs;
	}

	/**
	 * 根据文本信息获取所有的图片圖形样式
	 */
	public static List<String> getImageStyles(String text) {
		// Returns each style attribute match from every img tag as whole text, including the
		// style= prefix, with apostrophes removed.
		List<String> strLists = genStrByReg(text, Regex.REG_IMG);
		List<String> imgStirngs = new ArrayList<String>();
		Pattern p;
		Matcher m;
		for (String str : strLists) {
			// The .* in REG_IMG_STYLE is greedy, so the match runs to the last ;" in the tag, and
			// a style value not ending in ;" is not matched: <img style="width:10px;" src="a">
			// gives style="width:10px;".
			p = Pattern.compile(Regex.REG_IMG_STYLE);
			m = p.matcher(str);
			while (m.find()) {
				String quote = m.group(0);
				quote = quote.replace("'", "");
				imgStirngs.add(quote);
			}
		}
		return imgStirngs;
	}

	/**
	 * 根据文本信息获取所有的图片高度
	 */
	public static List<String> getImageHeight(String text) {
		// Returns each height attribute match from every img tag, including the height= prefix and
		// closing quote; only digits followed by a double quote match, so height="120" yields
		// height="120" while an unquoted height=120 yields nothing.
		List<String> strLists = genStrByReg(text, Regex.REG_IMG);
		List<String> imgStirngs = new ArrayList<String>();
		Pattern p;
		Matcher m;
		for (String str : strLists) {
			p = Pattern.compile(Regex.REG_IMG_HEIGHT);
			m = p.matcher(str);
			while (m.find()) {
				String quote = m.group(0);
				quote = quote.replace("'", "");
				imgStirngs.add(quote);
			}
		}
		return imgStirngs;
	}

	/**
	 * Runs getImage and getImages over a sample HTML fragment with several img tags, some carrying
	 * an onerror attribute that contains src=, and prints the getImage result.
	 */
	public static void main(String args[]) {
		String test = "谷歌于日前正式发布了最新的<font color=\"RED\">Android</font>操作系统版本<font color=\"RED\">Android</font> 4.1 Jelly Bean（软糖豆），让这个本来就火爆的移动操作系统市场又增添了一份火爆。如今，来自comScore方面的最新统计数据显示，在美国智能手机市场，<font color=\"RED\">Android</font>操作系统的市场份额达50.9%，在各大手机操作系统中排名第一。<br /><br />　　<center><img name=\"MM\" alt=\"Android排名第一 comScore统计数据公布\" src=\"http://img1.gtimg.com/digi/pics/hv1/201/76/1079/70181556.jpg\" border=\"1\"></center><br /><br />　　comScore的最新统计数据公布 根据comScore的最新统计数据，截止至今年5月，在过去的三个月中，谷歌<font color=\"RED\">Android</font>操作系统在美国智能手机市场的份额为50.9%，环比增长0.8个百分点，排名第一；苹果iOS的市场份额则为31.9%，环比涨幅达1.7个百分点，排名第二；RIM、微软以及诺基亚塞班系统则分别排名第三、第四和第五。<br /><br />　　可以看到，谷歌<font color=\"RED\">Android</font>和苹果iOS两大操作系统目前在美国智能手机市场的份额之和已经超过了80%，处于移动操作系统的绝对霸主地位，而RIM Blackberry和诺基亚塞班的市场份额则在开始缩减，也可以说是在被谷歌和苹果逐步蚕食。<br /><br />　　值得注意的是，RIM Blackberry的市场份额降幅达2个百分点，是五大操作系统中近来份额变化幅度最大的，而全新的Blackberry 10操作系统短期内又不能上市并见效，预计RIM的市场份额未来还将进一步缩减，而随着Windows Phone 8手机的面世，预计微软移动操作系统的市场份额将会扩大。<br /><br />　　<strong>更多热点新闻推荐：</strong><br /><br />　　搭载<font color=\"RED\">Android</font> 4.1 新Galaxy S III将至<br /><br />　　兼容双系统 小米公司将推出WP智能手机<br /><br />　　四核强机 华为Ascend D quad即将量产<br /><br />　　高性价比 索尼Xperia两款新机国内预售<br /><br />　　（张三）分享到：微博争当转播第一人空间朋友邮箱推荐给好友推荐微博：换一换<center><img onerror=\"this.src='http://mat1.gtimg.com/www/mb/images/head_100.jpg'\" src=\"http://img1.gtimg.com/mbloghead/12/d1/12d1e2f3dc11eba43c0a\" alt=\"腾讯数码\" title=\"腾讯数码\"></center><br /><br />　　腾讯数码<br /><br />　　腾讯数码<center><img onerror=\"this.src='http://mat1.gtimg.com/www/mb/images/head_100.jpg'\" src=\"http://img1.gtimg.com/mbloghead/d3/92/d3923d2c5e94493e0486\" alt=\"腾讯科技\" title=\"腾讯科技\"></center><br /><br />　　腾讯科技<br /><br />　　腾讯科技<center><img onerror=\"this.src='http://mat1.gtimg.com/www/mb/images/head_100.jpg'\" src=\"http://img1.gtimg.com/mbloghead/dc/e8/dce80a8d25a2a964d5ac\" alt=\"手机集装箱\" title=\"手机集装箱\"></center><br /><br />　　手机集装箱<br /><br />　　手机集装箱官博<center><img onerror=\"this.src='http://mat1.gtimg.com/www/mb/images/head_100.jpg'\" src=\"http://img1.gtimg.com/mbloghead/1e/ff/1effef99f6bcce083cd4\" alt=\"影像仓库\" title=\"影像仓库\"></center><br /><br />　　影像仓库<br /><br />　　影像仓库官博<center><img onerror=\"this.src='http://mat1.gtimg.com/www/mb/images/head_100.jpg'\" src=\"http://img1.gtimg.com/mbloghead/8a/e3/8ae315c7378665ce39e4\" alt=\"本事快报\" title=\"本事快报\"></center><br /><br />　　本事快报<br /><br /><br />----------------------------------------------------------------- <br />以上正文预览由 <a href='http://news.soso.com/n.q?sc=news&pid=n.idx&w=Android' target='_blank'>SOSO新闻</a> 提供，原文地址：<a href='http://digi.tech.qq.com/a/20120705/000738.htm' target='_blank'>http://digi.tech.qq.com/a/20120705/000738.htm</a>";
		System.out.println(Regex.getImage(test));
		for(String s:Regex.getImages(test))
		{

		}
	}
}
