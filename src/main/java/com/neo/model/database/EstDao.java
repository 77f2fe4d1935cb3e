/*
 * Lists tb_est rows whose descr, after getIgnoreAccentsColumn, matches the bound like pattern and
 * any appended filter, sorted by descr.
 */
package com.neo.model.database;

import android.content.Context;

public class EstDao extends Dao {

	public EstDao(Context context) {
		super("tb_est", context);
	}
	
	@Override
	public String getSqlList(String filter) {
		String sql = 
				" select * from tb_est " +
				" where " + getIgnoreAccentsColumn("descr") + " like ? " + filter +
				" order by descr ";
		
		return sql;
	}
}
