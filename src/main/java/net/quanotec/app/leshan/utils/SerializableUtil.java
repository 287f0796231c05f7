/*
 * Converts a serializable object to Base64 text of its Java-serialized bytes and back, so it can
 * be stored as a string. The list helpers are the same calls with a cast.
 */
package net.quanotec.app.leshan.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.List;

/**
 * 对象与字符串（Java序列化后的Base64文本）互转
 */
public class SerializableUtil {

	public static String obj2Str(Object object) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(object);
		// Closing flushes the object stream before the bytes are read out.
		out.close();
		return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
	}

	/**
	 * 空字符串得到null
	 */
	public static Object str2Obj(String str) throws StreamCorruptedException, IOException {
		if (str == null || str.isEmpty()) {
			return null;
		}
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.DEFAULT)));
		try {
			return in.readObject();
		} catch (ClassNotFoundException e) {
			// A class missing at read time is reported as an IOException, so callers handle only
			// one exception type.
			throw new IOException(e);
		} finally {
			in.close();
		}
	}

	public static String list2String(List<Object> list) throws IOException {
		return obj2Str(list);
	}

	@SuppressWarnings("unchecked")
	public static List<Object> string2List(String str) throws StreamCorruptedException, IOException {
		// This cast is unchecked, so a stored object that is not a List fails with
		// ClassCastException here.
		return (List<Object>) str2Obj(str);
	}
}
