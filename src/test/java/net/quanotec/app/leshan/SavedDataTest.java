/*
 * Round-trip tests of the SharedPreUtil singleton. Objects, including a Category decoded by
 * JsonDecoder, and mixed lists come back as saved. Missing or deleted keys give null or an empty
 * list, typed values come back with the type of the given default, and putMap and getValue reject
 * unsupported types.
 */
package net.quanotec.app.leshan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.leshan.entity.Category;
import net.quanotec.app.leshan.utils.JsonDecoder;
import net.quanotec.app.leshan.utils.SharedPreUtil;

@RunWith(RobolectricTestRunner.class)
public class SavedDataTest extends AppTestBase {

	/**
	 * The Object type argument lets one instance store a Category, strings, numbers and mixed
	 * lists.
	 */
	@SuppressWarnings("unchecked")
	private final SharedPreUtil<Object> prefs = SharedPreUtil.getInstance();

	@Test
	public void objectsAndListsComeBackAsSaved() {
		Category category = JsonDecoder.jsonToObject("{\"id\":3,\"name\":\"金融\",\"selected\":true}", Category.class);
		prefs.put("category", category);
		Category back = (Category) prefs.get("category");
		assertEquals(3, back.getId());
		// Category's toString gives its name.
		assertEquals("金融", back.toString());
		assertTrue(back.isSelected());

		prefs.putList("list", new ArrayList<Object>(Arrays.asList("a", 2, category)));
		List<Object> list = prefs.getList("list");
		assertEquals(3, list.size());
		// List elements keep their types: the 2 comes back as an Integer.
		assertEquals(2, list.get(1));

		assertNull(prefs.get("missing"));
		// A missing list comes back empty rather than null.
		assertTrue(prefs.getList("missing").isEmpty());
		prefs.delete("category");
		assertNull(prefs.get("category"));
	}

	@Test
	public void typedValuesAndTheirErrors() throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("int", 7);
		map.put("text", "乐山");
		map.put("long", 8L);
		map.put("flag", true);
		map.put("float", 1.5f);
		prefs.putMap(map);
		// The default decides the type read back: 0 reads an int, 0L a long, 0f a float.
		assertEquals(7, prefs.getValue("int", 0));
		assertEquals("乐山", prefs.getValue("text", ""));
		assertEquals(8L, prefs.getValue("long", 0L));
		assertEquals(true, prefs.getValue("flag", false));
		assertEquals(1.5f, prefs.getValue("float", 0f));
		assertEquals(5, prefs.getValue("absent", 5));

		// A LinkedHashMap puts "first" ahead of the unsupported value. Because "first" is still
		// absent after the failure, putMap saves none of the map when any value fails.
		Map<String, Object> bad = new LinkedHashMap<String, Object>();
		bad.put("first", 1);
		bad.put("second", new Object());
		try {
			prefs.putMap(bad);
			fail();
		} catch (Exception expected) {
		}
		assertEquals(-1, prefs.getValue("first", -1));
		try {
			// A Character default is a type getValue refuses, so it throws even though the key
			// exists.
			prefs.getValue("int", (Object) 'c');
			fail();
		} catch (Exception expected) {
		}
	}
}
