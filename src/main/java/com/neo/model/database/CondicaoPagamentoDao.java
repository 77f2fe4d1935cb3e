/*
 * Lists payment conditions from tb_cond_pagto, matched on the accent-folded description with
 * filter added before the ordering. _description2 is empty, so the default two-line row shows only
 * the description.
 */
package com.neo.model.database;

import android.content.Context;

public class CondicaoPagamentoDao extends Dao{
    public CondicaoPagamentoDao(Context context) {
        super("tb_cond_pagto", context);
    }

    @Override
    public String getSqlList(String filter) {

        String sql =     " select *, " +
                "     id_cond_pagto as _id, " +
                "     descr as _description1, " +
                "     '' as _description2, " +
                "     descr as _description " +
                " from tb_cond_pagto " +
                " where  " + getIgnoreAccentsColumn("descr") + " like ? " +
                filter +
                " order by descr ";

        return sql;
    }
}
