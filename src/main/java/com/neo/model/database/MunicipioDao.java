/*
 * Lists municipalities from tb_munic whose descr matches the bound like pattern, sorted by descr,
 * with the generic list aliases.
 */
package com.neo.model.database;

import android.content.Context;

public class MunicipioDao extends Dao {

	public MunicipioDao(Context context) {
		super("tb_munic", context);
	}
	
	@Override
	public String getSqlList(String filter) {
		// The state code id_uf serves as the second description line and is appended to the full
		// description, e.g. descr Campinas with id_uf SP gives "Campinas - SP".
		String sql = 
				" select *, " +
				"      id_munic as _id, " +
				"      descr as _description1, " +
				"      id_uf as _description2, " +
				"      descr || ' - ' || id_uf as _description " +
				" from tb_munic " +
				" where " + getIgnoreAccentsColumn("descr") + " like ? " + filter +
				" order by descr ";
		
		return sql;
	}
}
