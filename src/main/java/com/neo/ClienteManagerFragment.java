/*
 * Fragment version of the client manager, with the same register screen and ClienteDao.
 */
package com.neo;

import com.neo.model.database.ClienteDao;

public class ClienteManagerFragment extends ManagerFragment {

    public ClienteManagerFragment() {
        registerClass = ClienteRegisterActivity.class;
        setDaoClass(ClienteDao.class);
    }
}
