/*
 * Lists payment-method rows from tb_fm_pagto whose descr matches the bound like pattern, sorted by
 * descr.
 */
package com.neo.model.database;

import android.content.Context;

public class FormaPagamentoDao extends Dao {

	public FormaPagamentoDao(Context context) {
		super("tb_fm_pagto", context);
	}
	
	@Override
	public String getSqlList(String filter) {
		// The aliases give these rows an _id, which CursorAdapter requires, and the _description
		// columns the other list queries also expose; _description2 is always an empty string.
		String sql = 
				" select *, " +
				"      id_fm_pagto as _id, " +
				"      descr as _description1, " +
				"      '' as _description2, " +
				"      descr as _description " +
				" from tb_fm_pagto " +
				" where " + getIgnoreAccentsColumn("descr") + " like ? " + filter +
				" order by descr ";
		
		return sql;
	}
}
