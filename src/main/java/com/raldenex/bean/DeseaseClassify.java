/*
 * Groups DeseaseInfo entries into one list; DeseaseReturnMsg holds a list of these groups.
 */
package com.raldenex.bean;

import java.util.List;

public class DeseaseClassify {
	private List<DeseaseInfo> list;

	public List<DeseaseInfo> getList() {
		return list;
	}
}
