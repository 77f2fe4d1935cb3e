package com.neo;

import android.content.Intent;

import com.neo.model.database.PedidoDao;

public class PedidoManagerFragment extends ManagerFragment {

    public PedidoManagerFragment() {
        // Links the order list fragment to its register screen and to PedidoDao.
        registerClass = PedidoRegisterActivity.class;
        setDaoClass(PedidoDao.class);
    }

    /**
     * Opens the sync screen for sending only; its result reloads the list in NavActivity.
     */
    public boolean enviarPedidos() {
        Intent intent = new Intent(getActivity(), SincActivity.class);
        intent.putExtra("ENVIAR", "ENVIAR");
        getActivity().startActivityForResult(intent, NavActivity.PEDIDO_MANAGER_SINC);
        return true;
    }
}
