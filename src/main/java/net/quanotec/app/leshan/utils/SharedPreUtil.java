/*
 * Stores values in one SharedPreferences file named SharedPreUtil, either as strings produced by
 * SerializableUtil for objects and lists or as native int, String, long, boolean and float
 * entries. A single shared instance is created by initSharedPreference and returned by
 * getInstance. getInstance gives null until the first init call, and later init calls keep the
 * first instance. Every read and write method is synchronized on the instance, and each write
 * commits before returning.
 */
package net.quanotec.app.leshan.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SharedPreUtil<T> {

	private static SharedPreUtil s_SharedPreUtil;

	/**
	 * 初始化共享首选项工具
	 */
	public static synchronized void initSharedPreference(Context context) {
		if (s_SharedPreUtil == null) {
			s_SharedPreUtil = new SharedPreUtil(context);
		}
	}

	/**
	 * 获取initSharedPreference()初始化之后创建的实例
	 */
	public static synchronized SharedPreUtil getInstance() {
		return s_SharedPreUtil;
	}

	/**
	 * 当前的SharedPreferences
	 */
	private SharedPreferences msp;

	/**
	 * 构造器
	 */
	public SharedPreUtil(Context context) {
		msp = context.getSharedPreferences("SharedPreUtil",
				Context.MODE_APPEND);
	}

	/**
	 * 获取当前的SharedPreferences
	 */
	public SharedPreferences getSharedPref() {
		return msp;
	}

	/**
	 * 删除
	 */
	public synchronized void delete(String key) {
		SharedPreferences.Editor editor = msp.edit();
		editor.remove(key);
		editor.commit();
	}

	/**
	 * 存入序列化后的对象
	 */
	public synchronized void put(String key, Object object) {
		SharedPreferences.Editor editor = msp.edit();
		String str = "";
		try {
			// If serialization fails, nothing is stored and any earlier value under the key stays.
			str = SerializableUtil.obj2Str(object);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		editor.putString(key, str);
		editor.commit();
	}

	/**
	 * 获取
	 */
	public synchronized Object get(String key) {
		// A missing key reads as the empty string and is passed to str2Obj; on IOException the
		// error is printed and null is returned.
		String str = msp.getString(key, "");
		Object object = null;
		try {
			object = SerializableUtil.str2Obj(str);
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * 存入序列化后的列表
	 */
	public synchronized void putList(String key, List<Object> list) {
		// Same flow as put: the list is serialized into one string under key, and a serialization
		// failure stores nothing.
		SharedPreferences.Editor editor = msp.edit();
		String str = "";
		try {
			str = SerializableUtil.list2String(list);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		editor.putString(key, str);
		editor.commit();
	}

	/**
	 * 获取
	 */
	public synchronized List<Object> getList(String key) {
		String str = msp.getString(key, "");
		// Always returns a new, non-null list; it stays empty when the stored string is missing,
		// cannot be read, or deserializes to null.
		List<Object> mlist = new ArrayList<Object>();
		try {
			List<Object> list = SerializableUtil.string2List(str);
			if (list != null)
				mlist.addAll(list);
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mlist;
	}

	/**
	 * 放入Map
	 */
	public synchronized void putMap(Map<String, Object> map) throws Exception {
		// Each value's runtime type picks the editor method. A null value or any other type throws
		// before commit, so none of this map's entries are saved: a map holding an Integer and a
		// Double throws, and the Integer is not saved either.
		SharedPreferences.Editor editor = msp.edit();
		Set<String> keys = map.keySet();
		for (Iterator<String> it = keys.iterator(); it.hasNext();) {
			String key = it.next();
			Object value = map.get(key);
			if (value instanceof Integer) {
				editor.putInt(key, (Integer) value);
			} else if (value instanceof String) {
				editor.putString(key, (String) value);
			} else if (value instanceof Long) {
				editor.putLong(key, (Long) value);
			} else if (value instanceof Boolean) {
				editor.putBoolean(key, (Boolean) value);
			} else if (value instanceof Float) {
				editor.putFloat(key, (Float) value);
			} else {
				throw new Exception("unknow resource");
			}
		}
		editor.commit();
	}

	/**
	 * 获取
	 */
	public synchronized Object getValue(String key, T t) throws Exception {
		// The default t chooses both the getter and the type of the result, so a stored value of
		// another type makes SharedPreferences throw ClassCastException; a null t or an
		// unsupported type throws Exception.
		Object value = null;
		if (t instanceof Integer) {
			value = msp.getInt(key, (Integer) t);
		} else if (t instanceof String) {
			value = msp.getString(key, (String) t);
		} else if (t instanceof Long) {
			value = msp.getLong(key, (Long) t);
		} else if (t instanceof Boolean) {
			value = msp.getBoolean(key, (Boolean) t);
		} else if (t instanceof Float) {
			value = msp.getFloat(key, (Float) t);
		} else {
			throw new Exception("unknow resource");
		}
		return value;
	}
}
