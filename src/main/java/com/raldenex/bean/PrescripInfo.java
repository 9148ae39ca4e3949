/*
 * Read-only holder of one list of DrugInfo entries, null until filled.
 */
package com.raldenex.bean;

import java.util.List;

public class PrescripInfo {
	private List<DrugInfo> drugList;

	public List<DrugInfo> getDrugList() {
		return drugList;
	}
}
