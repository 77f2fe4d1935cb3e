/*
 * Lists tb_est_cnf rows in id_cnf order with no like parameter, and declares id_cnf as the table's
 * key column.
 */
package com.neo.model.database;

import android.content.Context;

public class EstCnfDao extends Dao {

	public EstCnfDao(Context context) {
		super("tb_est_cnf", context);
	}
	
	@Override
	public String getSqlList(String filter) {
		String sql = 
				" select * from tb_est_cnf " +
				" where 1 = 1 " + filter + 
				" order by id_cnf ";
		
		return sql;
	}
	
	@Override
	public String getPkFieldName() {
		return "id_cnf";
	}

}
