/*
 * Keeps a table of string keys and string values that is loaded from a classpath resource and
 * saved to a file path, both in the UnicodeBig (UTF-16 big-endian) charset, with each entry stored
 * as <key><value></key>. The characters '<', '>' and '%' inside keys and values are escaped by a
 * preceding '%'. Entries sit in the inner List, which is either kept in collator order of the keys
 * (binary search for lookup and insertion) or left in insertion order (linear scan). load parses
 * with a local Parser that holds one look-ahead char and a sticky error flag, and adds each entry
 * it parses; save writes the entries in list order.
 */
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Locale;

public class TextResource {
	private String fileName = "";
	private List list = new List();
	/**
	 * Used by every key comparison through a Collator, so it sets both the sort order and which
	 * keys count as equal (compare result 0).
	 */
	private Locale locale = Locale.ENGLISH;
	
	public TextResource() {
		this("");
	}
	
	public TextResource(String fileName) {
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}
	public void setFileName(String value) {
		fileName = value;
	}
	
	public int getCount() {
		return list.getCount();
	}
	
	public boolean isSorted() {
		return list.isSorted();
	}
	public void setSorted(boolean value) {
		list.setSorted(value);
	}

	public String getKey(int index) {
		return list.getKey(index);
	}
	
	/**
	 * Returns the entry's new index, because in sorted mode the renamed entry moves to its new
	 * place.
	 */
	public int setKey(int index, String value) {
		return list.setKey(index, value);
	}

	public String getValue(int index) {
		return list.getValue(index);
	}
	
	public String getValue(String key) {
		return list.getValue(key);
	}
	
	public void setValue(int index, String value) {
		list.setValue(index, value);
	}

	/**
	 * Replaces the value of the first matching key, or adds a new entry if no key matches; returns
	 * the index either way.
	 */
	public int setValue(String key, String value) {
		return list.setValue(key, value);
	}
	
	/**
	 * Duplicate keys are accepted; a sorted list places the new entry before any equal keys.
	 */
	public int add(String key, String value) {
		return list.add(key, value);
	}

	public int find(String key) {
		return list.find(key);
	}

	public void remove(int index) {
		list.remove(index);
	}
	
	public void remove(String key) {
		list.remove(key);
	}
	
	public void clear() {
		list.clear();
	}
	
	public Locale getLocale() {
		return (Locale) locale.clone();
	}
	
	public void setLocale(Locale value) {
		// The list is not reordered here, so a sorted list keeps the order built with the previous
		// collator.
		this.locale = (Locale) value.clone();
	}

	public boolean load() {
		// Entries parsed before an error stay in the table, so a failed load can leave a partial
		// table.
		clear();

		BufferedReader reader = null;
		try {
			// A missing resource makes getResource return null, and the resulting exception is
			// caught below as a false result.
			reader = new BufferedReader(new InputStreamReader(
					getClass().getResource("/" + fileName). openStream(), "UnicodeBig"));
		} catch (Exception e) {
			return false;
		}

		// One-char look-ahead: readChar keeps returning the same buffered char until resetChar
		// consumes it. Once error is set, every read method returns "" at once.
		class Parser {
			private BufferedReader reader;
			private int bufferedChar = -1;
			private int error = 0;

			public Parser(BufferedReader reader) {
				this.reader = reader;
			}

			public int getError() {
				return error;
			}
			public void setError(int value) {
				error = value;
			}

			public int getLastChar() {
				return bufferedChar;
			}

			private int readChar() throws IOException {
				if (bufferedChar != -1)
					return bufferedChar;
				return bufferedChar = reader.read();
			}

			private void resetChar() {
				bufferedChar = -1;
			}

			/**
			 * Leaves the first non-space char buffered; at end of stream bufferedChar is -1, which
			 * the load loop reads through getLastChar.
			 */
			public void skipSpaces() throws IOException {
				if (error != 0)
					return;

				int c;
				while ((c = readChar()) != -1) {
					switch ((char) c) {
					case ' ':
					case '\n':
					case '\r':
					case '\t':
						break;
					default:
						return;
					}
					resetChar();
				}
			}

			/**
			 * Collects chars up to an unescaped '>' and leaves that '>' buffered for the caller to
			 * check. '%' takes the next char literally, and an unescaped '<' is kept as text.
			 * Example: a%>b> yields a>b. A '%' at end of stream sets the error.
			 */
			private String readString() throws IOException {
				if (error != 0)
					return "";

				StringBuffer sb = new StringBuffer(128);

				int c;
				while ((c = readChar()) != -1) {
					char cc = (char) c;
					switch (cc) {
					case '<':
						break;
					case '>':
						return new String(sb);
					case '%': {
						resetChar();
						if ((c = readChar()) == -1) {
							error = -1;
							return new String(sb);
						}
						cc = (char) c;
					}
					default:
					}
					sb.append(cc);

					resetChar();
				}

				return new String(sb);
			}

			public String readKeyBegin() throws IOException {
				if (error != 0)
					return "";

				if ((char) readChar() != '<') {
					error = -1;
					return "";
				}
				resetChar();

				String r = readString();

				if ((char) readChar() != '>') {
					error = -1;
					return r;
				}
				resetChar();

				return r;
			}

			public String readValue() throws IOException {
				if (error != 0)
					return "";

				if ((char) readChar() != '<') {
					error = -1;
					return "";
				}
				resetChar();

				String r = readString();

				if ((char) readChar() != '>') {
					error = -1;
					return r;
				}
				resetChar();

				return r;
			}

			/**
			 * Same as readKeyBegin but expects "</" before the text.
			 */
			public String readKeyEnd() throws IOException {
				if (error != 0)
					return "";

				if ((char) readChar() != '<') {
					error = -1;
					return "";
				}
				resetChar();

				if ((char) readChar() != '/') {
					error = -1;
					return "";
				}
				resetChar();

				String r = readString();

				if ((char) readChar() != '>') {
					error = -1;
					return r;
				}
				resetChar();

				return r;
			}
		}
		;

		Parser parser = new Parser(reader);
		boolean result = false;
		try {
			// Each pass reads one whole entry; a closing key that differs from the opening one
			// marks an error, so that entry is not added.
			while (parser.getError() == 0) {
				parser.skipSpaces();
				if (parser.getLastChar() == -1)
					break;
				String keyBegin = parser.readKeyBegin();
				String value = parser.readValue();
				String keyEnd = parser.readKeyEnd();
				if (!keyBegin.equals(keyEnd))
					parser.setError(-1);
				if (parser.getError() == 0)
					add(keyBegin, value);
			}
			
			// True only when the stream ended at an entry boundary; an I/O exception leaves result
			// false.
			result = parser.getError() == 0;
		} catch (Exception e) { }
		
		try {
			reader.close();
		} catch (Exception e) { }
		
		return result;
	}
	
	@SuppressWarnings("unused")
	public boolean save() {
		OutputStreamWriter writer;
		try {
			// Writes to the file path itself, while load reads a classpath resource of the same
			// name; an existing file is overwritten.
			writer = new OutputStreamWriter(new FileOutputStream(fileName), "UnicodeBig");
		} catch (Exception e) {
			return false;
		}

		boolean result = false;
		try {
			int count = list.getCount();
			for (int i = 0; i < count; i++) {
				String key = list.getKey(i);
				String value = list.getValue(i);
				writer.write(EncodeKeyBegin(key));
				writer.write(EncodeValue(value));
				writer.write(EncodeKeyEnd(key));
				// Newlines separate the entries, and load's skipSpaces skips them.
				if (i != count - 1)
					writer.write("\n");
				// Set only after an entry is written, so an empty table still creates the file but
				// returns false.
				result = true;
			}
		} catch (Exception e) {
			result = false;
		}
		
		try {
			writer.close();
		} catch (Exception e) {
			return false;
		}
		return result;
	}

	/**
	 * Example: 50%<x> becomes 50%%%<x%>, which readString turns back into the original.
	 */
	private String EncodeString(String value) {
		StringBuffer sb = new StringBuffer(128);
		int n = value.length();
		for (int i = 0; i < n; i++) {
			char c = value.charAt(i);
			switch (c) {
			case '<':
			case '>':
			case '%':
				sb.append('%');
			}
			sb.append(c);
		}
		return new String(sb);
	}
	
	private String EncodeKeyBegin(String value) {
		return "<" + EncodeString(value) + ">";
	}

	private String EncodeKeyEnd(String value) {
		return "</" + EncodeString(value) + ">";
	}

	private String EncodeValue(String value) {
		return "<" + EncodeString(value) + ">";
	}

	private class Item {
		String key = "";
		String value = "";

		public Item() {
			this("", "");
		}
		
		public Item(String key, String value) {
			this.key = key;
			this.value = value;
		}
	}

	/**
	 * While sorted is true, entries are in ascending compare order of their keys; positional add
	 * and exchange clear the flag.
	 */
	private class List {
		private boolean sorted = true;
		private final ArrayList list = new ArrayList();

		public int getCount() {
			return list.size();
		}
		
		public void clear() {
			list.clear();
		}

		@SuppressWarnings("unchecked")
		private Item getItem(int index) {
			return (Item) list.get(index);
		}
		
		private String getKey(int index) {
			return getItem(index).key;
		}
	
		public int setKey(int index, String value) {
			if (!sorted) {
				getItem(index).key = value;
				return index;
			}

			// Remove and re-add, so the entry moves to its place for the new key.
			Item item = getItem(index);
			remove(index);
			item.key = value;
			return add(item.key, item.value);
		}
		
		public String getValue(int index) {
			return getItem(index).value;
		}

		public String getValue(String key) {
			int index = find(key);
			if (index < 0)
				return "";

			return getValue(index);
		}
	
		public void setValue(int index, String value) {
			getItem(index).value = value;
		}

		public int setValue(String key, String value) {
			int index = find(key);
			if (index >= 0) {
				setValue(index, value);
				return index;
			}
			return add(key, value);
		}


		public boolean isSorted() {
			return sorted;
		}
		/**
		 * Passing true sorts the entries.
		 */
		public void setSorted(boolean value) {
			if (!value) {
				sorted = false;
			} else {
				sort();
			}
		}

		public void remove(int index) {
			list.remove(index);
		}
		
		public void remove(String key) {
			int index = find(key);
			if (index >= 0)
				remove(index);
		}

		public int find(String key) {
			if (sorted)
				return findSorted(key);
			return findNotSorted(key);
		}

		/**
		 * Folds the collator result to -1, 0 or 1, because the switches in findSorted and
		 * addSorted match only -1 and +1. A new Collator is fetched on every call.
		 */
		private int compare(String v1, String v2) {
			Collator collator = Collator.getInstance(locale);
			int t = collator.compare(v1, v2);
			if (t == 0)
				return 0;
			return t < 0 ? -1 : 1;

		}

		/**
		 * Binary search. Example with keys [b,b,b,c] and key b: K=1 matches, stepping back gives
		 * 0, which is returned.
		 */
		private int findSorted(String key) {
			int L, R, K;
			L = 0;
			R = getCount() - 1;
			K = L;
			while (L <= R) {
				K = (L + R) / 2;
				switch (compare(key, getKey(K))) {
				case -1:
					R = K - 1;
					break;
				case +1:
					L = K + 1;
					break;
				default:
					// step back to the first of equal keys
					while (K > 0 && compare(key, getKey(K - 1)) == 0)
						K--;
					return K;
				}
			}
			return -1;
		}

		/**
		 * Returns the first match in list order.
		 */
		private int findNotSorted(String key) {
			int count = getCount();
			for (int i = 0; i < count; i++) {
				if (compare(key, getKey(i)) == 0) {
					return i;
				}
			}
			return -1;
		}
		
		public int add(String key, String value) {
			if (sorted) {
				return addSorted(key, value);
			}
			return addNotSorted(key, value);
		}
		
		public void add(int index, String key, String value) {
			list.add(index, new Item(key, value));
			sorted = false;
		}

		/**
		 * N tracks the insertion point and ends equal to L. Example: keys [a,c], add b: K=0 gives
		 * L=N=1, K=1 gives N=1 and R=0, so b goes in at 1 and 1 is returned.
		 */
		public int addSorted(String key, String value) {
			int L, R, K, N;
			N = 0;
			L = 0;
			R = getCount() - 1;
			K = L;
			while (L <= R) {
				K = (L + R) / 2;
				switch (compare(key, getKey(K))) {
				case -1:
					N = K;
					R = K - 1;
					break;
				case +1:
					L = K + 1;
					N = K + 1;
					break;
				default:
					// insert before the first of equal keys
					while (K > 0 && compare(key, getKey(K - 1)) == 0)
						K--;
					list.add(K, new Item(key, value));
					return K;
				}
			}
			list.add(N, new Item(key, value));
			return L;
		}
		
		public int addNotSorted(String key, String value) {
			Item item = new Item(key, value);
			list.add(item);
			return getCount() - 1;
		}

		private void exchange(int index1, int index2) {
			Object tmp = list.get(index1);
			list.set(index1, list.get(index2));
			list.set(index2, tmp);
			sorted = false;
		}

		/**
		 * Puts the smallest remaining key at each position i by swapping; equal keys may change
		 * their relative order.
		 */
		public void sort() {
			if (sorted)
				return;

			int n = getCount();
			for (int i = 0; i < n - 1; i++)
				for (int j = i + 1; j < n; j++)
					if (compare(getKey(i), getKey(j)) > 0)
						exchange(i, j);
			sorted = true;
		}
	}
}
