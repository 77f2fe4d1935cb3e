/*
 * Holds app-wide settings as static fields and refreshes them from the local database.
 * updateEstCnf looks up the establishment row for ID_EST and takes its seq_inc as the id
 * increment. It then reads configuration keys through getCnf, which both typed getters go through.
 * The results stay in the static fields for the rest of the process.
 */
package com.neo.util;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.neo.model.database.EstCnfDao;
import com.neo.model.database.EstDao;

public class AppConfig {
    public static String CPF_CNPJ_EMP = "";
    /**
     * Establishment id used to filter the lookups in updateEstCnf and getCnf; set it before
     * calling updateEstCnf.
     */
    public static int ID_EST = 2;
    public static String SENHA = "";
    public static int INC_EST = 100; //le da tabela
    public static int PRIM_ID_CLI = 102; //le da tabela
    public static int PRIM_ID_PED = 102; //le da tabela
    public static boolean EST_CNF__HAB_ALT_PRC_UNT = false; //le da tabela

    public static void updateEstCnf(Context context) {

        // The count is only logged; nothing below depends on it.
        int count = new EstDao(context).getCount();
        Log.d("APP ", "QUANTIDADE " + String.valueOf(count));

        Cursor c = new EstDao(context).getList(" and id_est = ?", new String[]{"%", String.valueOf(ID_EST)});
        if (c.moveToFirst()) {
            // When the column is absent, INC_EST keeps its current value, which is 100 at first.
            if (c.getColumnIndex("seq_inc") >= 0)
                INC_EST = Integer.valueOf(Utils.cursorValue(c, "seq_inc"));
            // Example: key "19003" holding "5" with INC_EST 100 gives 105, and a missing key
            // counts as 0, giving 100. If no establishment row is found, all these fields keep
            // their previous values.
            PRIM_ID_CLI = getCnf_int(context, "19003") + INC_EST;
            PRIM_ID_PED = getCnf_int(context, "19004") + INC_EST;
            EST_CNF__HAB_ALT_PRC_UNT = getCnf_bool(context, "19002");
        }
        c.close();

        Log.d("APP CONFIG", "CONFIG - INC_EST: " + String.valueOf(INC_EST));
        Log.d("APP CONFIG", "CONFIG - PRIM_ID_CLI: " + String.valueOf(PRIM_ID_CLI));
        Log.d("APP CONFIG", "CONFIG - PRIM_ID_PED: " + String.valueOf(PRIM_ID_PED));
        Log.d("APP CONFIG", "CONFIG - EST_CNF__HAB_ALT_PRC_UNT: " + String.valueOf(EST_CNF__HAB_ALT_PRC_UNT));
    }


    public static String getCnf(Context context, String idCnf) {
        String r = "";
        EstCnfDao estCnfDao = new EstCnfDao(context);
        // An absent row and an empty or null val both yield "".
        Cursor cEq = estCnfDao.getList(" and id_est = ? and id_cnf = ? ", new String[]{String.valueOf(ID_EST), idCnf});
        if (cEq.moveToFirst()) {
            r = Utils.cursorValue(cEq, "val");
        }
        cEq.close();
        return r;
    }

    public static boolean getCnf_bool(Context context, String idCnf) {
        String v = getCnf(context, idCnf);
        // The match ignores case; anything else, including "", is false.
        return v.toLowerCase().equals("true");
    }

    public static int getCnf_int(Context context, String idCnf) {
        String v = getCnf(context, idCnf);
        // Empty means unset and gives 0; other non-numeric text makes Integer.valueOf throw
        // NumberFormatException.
        if (v.isEmpty())
            return 0;
        else
            return Integer.valueOf(v);
    }


}
