/*
 * Fragment counterpart of the activity base: it exposes a new-item button and a register screen
 * class for subclasses to use, and it lazily builds a Dao from the class given to setDaoClass.
 */
package com.neo;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.neo.model.database.Dao;

public class BaseFragment extends Fragment {
    public FloatingActionButton btnNew;
    public Class<?> registerClass = null;
    private Class<? extends Dao> daoClass = null;
    private Dao dao;

    public Dao getDao() {
        try {
            if (dao == null) {
                // The host activity serves as the Context, so this works only once the fragment is
                // attached; any failure is logged and leaves the Dao null.
                dao = daoClass.getDeclaredConstructor(Context.class).newInstance(getActivity());
            }
        } catch (Exception ex) {
            Log.e("erro", "erro", ex);
        }
        return dao;
    }

    public Class<? extends Dao> getDaoClass() {
        return daoClass;
    }

    public void setDaoClass(Class<? extends Dao> daoClass) {
        this.daoClass = daoClass;
    }
}
