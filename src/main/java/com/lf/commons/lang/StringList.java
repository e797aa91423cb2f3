package com.lf.commons.lang;

import java.beans.Beans;

public class StringList {

  private StringBuilder builder = new StringBuilder(0);
  private int items = 0;
 	private String separator;

 	/**
 	 * Constructs an empty list with default separator with no items
 	 */
	public StringList() throws InstantiationException {
		// Usable only at design time; otherwise always throws.
		if (!Beans.isDesignTime())
		  throw new InstantiationException("Do not use this constructor!");
	}

 	/**
 	 * Constructs an empty list with specified separator
 	 * @param separator Separator
 	 */
	public StringList(String separator) {
		this.separator = (separator != null) ? separator : "";
	}

	/**
	 * Adds a string to the list of toString()
	 * @param element String to add
	 */
	public void add(final String element) {
    if (element == null) throw new NullPointerException();
		add(element, false);
	}

  /**
   * Adds a string to the list of toString()
   * @param element String to add
   * @param addall Add also empty or missing elements
   */
	public void add(final String element, boolean addall) {
	  // Null or empty elements are skipped unless addall is set; a null then appears as the text
	  // "null".
	  if ((element == null) || (element.length() == 0)) {
	    if (!addall)
	      return;
	  }
		// Builder length, not the item count, decides the separator, so an empty first element
		// added with addall gets no separator after it.
		if (builder.length() > 0)
			builder.append(separator);
		builder.append((element != null) ? element : "null");
		items++;
	}

	/**
	 * Returns the serialized form of the list
	 */
	public String toString() {
		return builder.toString();
	}

}
