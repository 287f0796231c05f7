/*
 * Holds the app's shared constants and its process-wide state. URL.getAPI builds a GET address
 * from the server base, a command, an optional encoded o value and page, the fixed page size and
 * any extra parameters, using the names in PARAM. ACTION and KEY give callers command names and
 * map keys. ERRORCODE lists result codes tagged with Name texts, and ERROR's static block copies
 * them into ERROR_MAP by reflection. CACHES keeps the logged-in user, claimed items and open
 * activities in static fields shared across the process, and checkLogin restores the user from
 * SharedPreUtil when none is cached.
 */
package net.quanotec.app.leshan.common;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;
import android.util.SparseArray;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.quanotec.app.leshan.activity.BaseActivity;
import net.quanotec.app.leshan.annotation.Name;
import net.quanotec.app.leshan.entity.Category;
import net.quanotec.app.leshan.entity.Follow;
import net.quanotec.app.leshan.entity.User;
import net.quanotec.app.leshan.entity.UserActive;
import net.quanotec.app.leshan.entity.UserCoupon;
import net.quanotec.app.leshan.utils.SharedPreUtil;

/**
 * 常量
 */
public class Constants {

	public final static int REQUEST_CODE = 10000;
	public final static int LOGIN_RESULT_CODE = 12;
	/**
	 * CSS that caps every img at the width of its container.
	 */
	public final static String HTMLCSS = "<style type='text/css'>img{max-width:100%}</style>";
	public static final double IMAGE_X_Y = 0.75;
	public static final String IMG_STYLE = "style=\"width:100%\" height=\"0\"";
	public static String IMAGE_PATH;
	public static final String CD_PATH_HEAD = "file://";
	public static boolean isFirst = true;
	public static final String PAGE = "page";
	public static final String MIME_TYPE = "text/html";
	public static final int MIN_VELOCITX = 0;
	public static final int VERTICAL_MIN_DISTANC = 120;
	/**
	 * This is 11, unlike Activity.RESULT_OK, which is -1, so the two cannot be swapped.
	 */
	public static final int RESULT_OK = 11;
	public static final int REQUST_LOGIN = 10;
	public static final int REQUST_CODE = 0;

	public static final String APP_KEY = "APP_KEY";

	/**
	 * Sent as pageSize in every URL that getAPI builds.
	 */
	public final static int PAGE_SIZE = 12;
	public static final boolean DEBUG = true;
	public static final String CHARSET_NAME = "utf-8";
	public static final String JSON_DATA = "json_data";
	public static final String ACCOUNT = "account_data";
	public static final String GROUP = "group_data";
	public static final String DATA = "data";
	public static final String TYPE_DATA = "type";
	public static final String DATA_PID = "pid";
	public static final String COLON = ":";
	public static final String POINTS = "points";
	public static final String COMMA = ",";
	public static final String DEFAULT_TEL = "13000000000";

	public static final class URL {
		public final static String MARK_QUESTION = "?";
		public final static String MARK_AND = "&";
		public final static String MARK_EQUAL = "=";
		/**
		 * The base address can be overridden with the system property leshan.server; otherwise the
		 * built-in address is used.
		 */
		public final static String SERVER = System.getProperty("leshan.server", "http://203.0.113.10/six-leshan/api");
		public final static String URL = "http://portal.example/";

		/**
		 * For example, action "List", a null uuid, page 2 and params {userId=5} give SERVER +
		 * "?command=List&page=2&pageSize=12&userId=5". Extra parameters follow the map's iteration
		 * order, which for a HashMap is not insertion order.
		 */
		public static final String getAPI(String action, String uuid, int page, Map<String, Object> parmas) {
			StringBuffer url = null;
			if (SERVER != null) {
				url = new StringBuffer(SERVER);
				url.append(MARK_QUESTION).append(PARAM.COMMAND).append(MARK_EQUAL).append(action);
				if (uuid != null) {
					// Only the o value and the extra parameter values are URL-encoded; the action
					// and the parameter keys are appended as given.
					url.append(MARK_AND).append(PARAM.O).append(MARK_EQUAL).append(Uri.encode(uuid));
				}
				// A page of 0 leaves the page parameter out entirely.
				if (page != 0) {
					url.append(MARK_AND).append(PARAM.PAGE).append(MARK_EQUAL).append(page);
				}
				url.append(MARK_AND).append(PARAM.PAGESIZE).append(MARK_EQUAL).append(PAGE_SIZE);
				if (parmas != null) {
					// Each key=value pair is followed by '&' and the last one is dropped below;
					// with an empty map only this separator is written, and it is the one removed.
					url.append(MARK_AND);
					Set<String> ks = parmas.keySet();
					for (Iterator<String> it = ks.iterator(); it.hasNext();) {
						String key = it.next();
						url.append(key).append(MARK_EQUAL);
						Object obj = parmas.get(key);
						// A null value is sent as an empty string, giving "key=".
						String value = "";
						if (obj != null) {
							value = String.valueOf(obj);
						}
						url.append(Uri.encode(value)).append(MARK_AND);
					}
					url.deleteCharAt(url.length() - 1);
				}
				return url.toString();
			} else {
				return null;
			}
		}
	}

	/**
	 * 请求接口参数名(对应服务器)
	 */
	public static class PARAM {//参数名
		public static final String COMMAND = "command";
		public static final String KEY = "key";
		public static final String O = "o";
		public static final String PAGE = "page";
		public static final String PAGESIZE = "pageSize";
		public static final String USERID = "userId";
		public static final String ACTIVEID = "activeId";
		public static final String COUPONID = "couponId";
		public static final String NAME = "name";
		public static final String COMPANY = "company";
		public static final String JOB = "job";
		public static final String TEL = "tel";
		public static final String AVATAR = "avatar";
		public static final String PASSWORD = "password";
		public static final String CATEGORY = "category";
		public static final String USERFOLLOW = "UserFollow";
		public static final String FOLLOWID = "followId";
		public static final String TELSTATUS = "telStatus";
		public static final String ID = "id";
	}

	/**
	 * 接口常量
	 */
	public static final class ACTION {
		public static final String LOGIN = "Login";
		public static final String REGISTER = "Register";
		public static final String VERIFY = "Verify";
		public static final String LIST = "List";
		public static final String LISTDETAIL = "Detail";
		public static final String ADDUSERACTIVE = "AddUserActive";
		public static final String ADDUSERCOUPON = "AddUserCoupon";
		public static final String LISTUSERACTIVE = "ListUserActive";
		public static final String LISTUSERCOUPON = "ListUserCoupon";
		public static final String LISTUSER = "ListUser";
		public static final String MODIFYAVATAR = "ModifyImage";
		public static final String LISTFOLLOW = "ListFollow";
		public static final String ADDFOLLOW = "AddFollow";
		public static final String LIST_ALL_USERS = "ListAllUsers";
		public static final String GET_USER_BY_EASEMOB = "GetUserByEasemobId";
		public static final String EASEMOB_ID = "easemobId";
		public static final String ABOUTUSER = "AboutUser";
	}

	/**
	 * 其他常量
	 */
	public static final class KEY {
		public static final String PROJECT_ID = "projectId";
		public static final String ACTIVE_ID = "activeId";
		public static final String USER_ID = "userId";
		public static final String CONTACT_ID = "contactId";
		public static final String COUPON_ID = "couponId";
		public static final String OPINION_ID = "opinionId";
		public static final String TOP = "TOP";
		public static final String LOOK = "LOOK";
		public static final String CONSULT = "consult";
		public static final String TYPE = "type";
		public static final String CODE = "code";
		public static final String CONTENT = "content";
		public static final String MSG = "msg";
		public static final String RESULT = "result";
		public static final String USER_INFO = "USER_INFO";// 用户信息
	}

	/**
	 * 错误码提示
	 */
	public static final class ERROR {
		public static final String JSON_ERROR = "json error";
		public static final String NO_RESPONSE = "no response";
		public static final String RETURN_JSON_MSG_PARAM_ERROR = "参数错误";
		public static final String RETURN_JSON_MSG_SUCCESS = "成功";
		/**
		 * Maps each numeric error code to its message text and is filled once, when the class is
		 * initialised.
		 */
		public static final SparseArray<String> ERROR_MAP = new SparseArray<String>();
		static {
			// Reflects over ERRORCODE's public fields and maps each int value to its Name text, so
			// ERROR_MAP.get(1007) yields the wrong-credentials message. Every field added there
			// needs @Name, or getAnnotation returns null and name() fails during class
			// initialisation.
			Field[] fields = ERRORCODE.class.getFields();
			for (Field field : fields) {
				try {
					// The fields are static, so the ERRORCODE instance passed to getInt is
					// ignored.
					ERROR_MAP.put(field.getInt(new ERRORCODE()), field.getAnnotation(Name.class).name());
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 错误码
	 */
	public static final class ERRORCODE {
		@Name(name = "请求成功！")
		public static final int CODE_SUCCESS = 0;//请求成功
		@Name(name = "用户不存在！")
		public static final int CODE_1001 = 1001;//用户不存在
		@Name(name = "参数错误！")
		public static final int CODE_1002 = 1002;//参数错误
		@Name(name = "其他错误！")
		public static final int CODE_1003 = 1003;//其他错误
		@Name(name = "账号已存在！")
		public static final int CODE_1005 = 1005;// 用户名(账号)已存在
		@Name(name = "短信发送失败！")
		public static final int CODE_1006 = 1006;// 短信发送失败
		@Name(name = "用户名或密码错误！")
		public static final int CODE_1007 = 1007;// 用户名或密码错误
		@Name(name = "已关注过！")
		public static final int CODE_1008 = 1008;// 已关注过
		@Name(name = "sql异常！")
		public static final int CODE_1009 = 1009;// 数据库异常
		@Name(name = "活动已参加！")
		public static final int CODE_1010 = 1010;// 此活动已经参加
		@Name(name = "优惠券已领取！")
		public static final int CODE_1011 = 1011;// 此优惠券已经领取

	}

	/**
	 * 缓存
	 */
	public static final class CACHES {
		/**
		 * Filled by checkLogin from SharedPreUtil when empty; the adapters' click handlers read
		 * its id directly, so it must be set before a list is used.
		 */
		public static User USER;
		public static String CODE = "854320";
		public static String PHONE;
		public static final List<Category> CATEGORY_LIST = new ArrayList<Category>();
		public static final SparseArray<UserActive> MY_ACTIVE_MAP = new SparseArray<UserActive>();
		/**
		 * Keyed by coupon id; ListProcessAdapter adds an entry after a successful AddUserCoupon
		 * request.
		 */
		public static final SparseArray<UserCoupon> MY_COUPON_MAP = new SparseArray<UserCoupon>();
		public static final SparseArray<Follow> MY_USER_MAP = new SparseArray<Follow>();
		/**
		 * Activities stored by name so that clearActivities can finish them all together.
		 */
		public static final Map<String, Activity> ACTIVITY_MAP = new HashMap<String, Activity>();
		public static final Map<String, User> GROUP_USERS = new HashMap<String, User>();// 群成员

		/**
		 * 检查登录
		 */
		public static boolean checkLogin(BaseActivity activity) {
			// Returns true when a user is cached or can be restored under the key "User";
			// otherwise it asks the activity to show its logout dialog and returns false.
			if (CACHES.USER == null) {
				User loginInfo = (User) SharedPreUtil.getInstance().get(User.class.getSimpleName());
				if (loginInfo != null) {
					CACHES.USER = loginInfo;
				} else {
					activity.showLogoutDialog();
					return false;
				}
			}
			return true;
		}
		public static void clearActivities() {
			for (String activity_name : ACTIVITY_MAP.keySet()) {
				Activity activity = ACTIVITY_MAP.get(activity_name);
				// finish is called on each non-null entry, and the map itself is not changed here.
				if (activity != null) {
					activity.finish();
				}
			}
		}
	}

	/**
	 * Uses external storage when it is mounted and the system root directory otherwise, then
	 * appends "/six_icon/".
	 */
	public static String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = isExistSD();
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();
		} else {
			sdDir = Environment.getRootDirectory();
		}
		return sdDir.toString() + "/six_icon/";
	}

	public static boolean isExistSD() {
		// Only the MEDIA_MOUNTED state counts as present; any other state makes getSDPath fall
		// back to the root directory.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static final String IMAGE_CACHE_DIR = "six/cache";
	/**
	 * Both start as the text for an unknown location.
	 */
	public static String MY_ADDRESS = "未知位置信息";
	public static String MY_LOCATION = "未知位置信息";
}
