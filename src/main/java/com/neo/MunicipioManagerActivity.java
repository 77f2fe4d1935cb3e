/*
 * ManagerActivity over MunicipioDao, with no registerClass, so rows can only be picked in find
 * mode.
 */
package com.neo;

import com.neo.model.database.MunicipioDao;

public class MunicipioManagerActivity extends ManagerActivity {
    public MunicipioManagerActivity() {
        super.setDaoClass(MunicipioDao.class);
    }
}
