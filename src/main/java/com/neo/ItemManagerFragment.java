/*
 * Item list fragment that narrows the ManagerFragment list by two inputs: the shared search text
 * and an extra id field matched exactly against id_item or cd_ref. The constructor turns off the
 * base class's automatic load, and onCreateView adds the id field and its watcher.
 * onActivityCreated does the first load. After that, an edit to either field re-runs this class's
 * loadAll, because the base class's own filter watcher calls the overridden method too.
 */
package com.neo;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import com.neo.model.database.ItemDao;

import java.util.ArrayList;

public class ItemManagerFragment extends ManagerFragment {

    public EditText edtIdItemFilter;

    public ItemManagerFragment() {
        this.id_layout = R.layout.item_manager;
        super.setDaoClass(ItemDao.class);
        // Must stay false, because the base onCreateView would otherwise call loadAll before
        // edtIdItemFilter is found, and this loadAll reads that field.
        this.autoLoadAll = false;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        edtIdItemFilter = rootView.findViewById(R.id.edtIdItemFilter);

        edtIdItemFilter.addTextChangedListener (new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                loadAll();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return rootView;
    }

    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Replaces the focus listener the base class set on the same field with one that has the
        // same effect.
        edtFilter.requestFocus();
        edtFilter.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
            }
        });
        // This is the first load, run here because autoLoadAll is off and both filter fields now
        // exist.
        loadAll();
    }

    @Override
    public void loadAll() {
        String filter = "";
        ArrayList<String> values = new ArrayList<String>();
        // Values bind in order: the pattern first, for example "%caf%" for "caf", then, if "12" is
        // typed in the id field, "12" twice, once for each ? in the added clause.
        values.add("%" + edtFilter.getText().toString() + "%");
        if (edtIdItemFilter.getText().length() > 0) {
            filter += " and (id_item = ? or cd_ref = ?) ";
            values.add(edtIdItemFilter.getText().toString());
            values.add(edtIdItemFilter.getText().toString());
        }

        cursorAdapter = getDao().getListAdapter(filter, values.toArray(new String[0]));
        listView.setAdapter(cursorAdapter);
    }
}
