/*
 * Client manager screen that opens ClienteRegisterActivity and is backed by ClienteDao.
 */
package com.neo;

import com.neo.model.database.ClienteDao;

public class ClienteManagerActivity extends ManagerActivity {
    public ClienteManagerActivity() {
        registerClass = ClienteRegisterActivity.class;
        setDaoClass(ClienteDao.class);
    }
}
