/*
 * Serializable holder for a three-level product selection: a root, a first child and a second
 * child, each as an id and a display string.
 */
package com.zendeza.data;

import java.io.Serializable;

public class ProductSelectorNode implements Serializable{
	private static final long serialVersionUID = 1L;
	public String RootId;
	public String RootStr;
	public String FirstChildId;
	public String FirstChildStr;
	public String SecondChildId;
	public String SecondChildStr;
}
