/*
 * Loads item numbers from poiNumber.properties in the data directory and answers lookups on them,
 * matching keys as "prefix-id" or as the prefix's text after its first dash followed by "-id".
 */
package app.poinumber;

import app.core.AppEnvironment;
import app.core.ServiceKeys;
import app.core.Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

public class PropertiesNumberStore implements NumberStore {
	/**
	 * Stores key lists per prefix, filled on first request and never cleared, so later changes to
	 * properties do not show up in them.
	 */
	public HashMap<String, List> cache = new HashMap<String, List>();
	public Properties properties;

	public PropertiesNumberStore() {

	}

	public boolean init(Session session) {
		AppEnvironment environment = (AppEnvironment) session.get(ServiceKeys.ENVIRONMENT);
		// A missing file is created empty so that the load below reads an empty set.
		File file = new File(environment.getDataDirectory() + "/poiNumber.properties");
		if (!file.exists())
			try {

				file.createNewFile();

			} catch (IOException e) {
				e.printStackTrace();
			}

		properties = new Properties();
		try (FileInputStream in = new FileInputStream(environment.getDataDirectory()
					+ "/poiNumber.properties")) {
			properties.load(in);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Returns true even when creating or reading the file failed; properties then stays empty.
		return true;
	}


	public boolean hasKeysWithPrefix(String prefix) {
		if (prefix == null)
			prefix = "";
		return keysWithPrefix(prefix).hasMoreElements();
	}

	public String getNumber(String itemId, String prefix) {
		// Example: prefix "a-b" and id "7" first try "a-b-7", then "b-7". A prefix without a dash
		// retries the same key, since indexOf returns -1.
		String key = (prefix == null) ? itemId : prefix + "-" + itemId;
		String number = properties.getProperty(key);
		if (number == null && (prefix != null)) {
			key = prefix.substring(prefix.indexOf("-") + 1) + "-" + itemId;
			number = properties.getProperty(key);
		}
		return number;
	}

	public Enumeration keysWithPrefix(String prefix) {
		if (prefix == null)
			prefix = "";

		if (cache.get(prefix) != null)
			return new KeyEnumeration(cache.get(prefix));

		Enumeration en = allKeys();
		List list = new LinkedList();

		String altPrefix = null;
		String dashedPrefix = null;
		int index = -1;
		int altIndex = -1;
		// Example: prefix "x-y" matches "x-y-12" through the dashed prefix or "y-12" through the
		// alternate prefix, and both yield "12". An empty prefix leaves both prefixes null.
		if (prefix.length() != 0) {
			dashedPrefix = prefix + "-";
			index = dashedPrefix.length();
			altPrefix = prefix.substring(prefix.indexOf("-") + 1) + "-";
			altIndex = altPrefix.length();
		}

		while (en.hasMoreElements()) {
			String key = (String) en.nextElement();
			if (dashedPrefix != null && key.startsWith(dashedPrefix)) {
				key = key.substring(index);
				list.add(key);
			} else if (altPrefix != null && key.startsWith(altPrefix)) {
				key = key.substring(altIndex);
				list.add(key);
			}

			// With an empty prefix, every key that parses as an integer is added in normalized
			// form, so "007" becomes "7"; keys that do not parse are skipped.
			if (prefix.length() == 0) {
				try {
					list.add(Integer.toString(Integer.parseInt(key)));
				} catch (NumberFormatException e) {

				}
			}
		}

		cache.put(prefix, list);
		return new KeyEnumeration(list);
	}

	public Enumeration allKeys() {
		return properties.keys();
	}

	public class KeyEnumeration implements Enumeration {

		public List items;
		public Iterator iterator;

		public KeyEnumeration(List keys) {
			items = keys;
			if (keys != null) {
				iterator = items.iterator();
			}
		}

		public boolean hasMoreElements() {
			return iterator.hasNext();
		}

		public Object nextElement() {
			return iterator.next();
		}
	}
}
