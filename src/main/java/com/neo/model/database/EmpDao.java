/*
 * Lists tb_emp rows whose nome, after getIgnoreAccentsColumn, matches the bound like pattern and
 * any appended filter, sorted by nome.
 */
package com.neo.model.database;

import android.content.Context;

public class EmpDao extends Dao {

	public EmpDao(Context context) {
		super("tb_emp", context);
	}
	
	@Override
	public String getSqlList(String filter) {
		String sql = 
				" select * from tb_emp " +
				" where " + getIgnoreAccentsColumn("nome") + " like ? " + filter +
				" order by nome ";
		
		return sql;
	}
}
