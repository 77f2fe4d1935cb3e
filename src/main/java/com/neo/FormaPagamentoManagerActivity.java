/*
 * Manager screen for payment methods, backed by FormaPagamentoDao.
 */
package com.neo;

import com.neo.model.database.FormaPagamentoDao;

public class FormaPagamentoManagerActivity extends ManagerActivity {
    public FormaPagamentoManagerActivity() {
        setDaoClass(FormaPagamentoDao.class);
    }
}
