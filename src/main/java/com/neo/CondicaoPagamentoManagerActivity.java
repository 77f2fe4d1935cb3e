/*
 * Manager screen for payment terms, backed by CondicaoPagamentoDao.
 */
package com.neo;

import com.neo.model.database.CondicaoPagamentoDao;

public class CondicaoPagamentoManagerActivity extends ManagerActivity {
    public CondicaoPagamentoManagerActivity() {
        setDaoClass(CondicaoPagamentoDao.class);
    }
}
