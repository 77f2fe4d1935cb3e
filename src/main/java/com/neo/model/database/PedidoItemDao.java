/*
 * Manages order items in tb_ped_item, using rows whose id_ped is zero or below as an editable
 * scratch copy of one order. loadTemp clears the scratch rows and copies an order's items in under
 * id_ped -1. Updates through save and deletes through delete touch only rows under -1. saveTemp
 * then replaces the order's items by moving every scratch row to it, while deletePedItemTemp
 * discards them. The list query joins tb_item for description and unit, and PedidoItemAdapter
 * shows unit price and total as currency.
 */
package com.neo.model.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.neo.R;
import com.neo.RegisterActivity;
import com.neo.util.Utils;

public class PedidoItemDao extends Dao {

	public PedidoItemDao(Context context) {
		super("tb_ped_item", context);
	}
	
	@Override
	public SimpleCursorAdapter getListAdapter(String filter, String[] values) {
		Cursor c = getList(filter, values);
		
		PedidoItemAdapter adapter = new PedidoItemAdapter(
				context,
				R.layout.pedido_item_list,
				c,
				new String[]{"id_item", "_description", "vl_qtd", "id_und_med", "vl_prc_unt", "vl_tot"},
				new int[]{R.id.id_item, R.id.descr_item, R.id.vl_qtd, R.id.id_und_med, R.id.vl_prc_unt, R.id.vl_tot},
				0);
		
		return adapter;
	}
	
	@Override
	public SimpleCursorAdapter getListAdapter(String filter) {
		// Delegates to the two-argument form with values set to null.
		return getListAdapter(filter, null);
	}
	
	@Override
	public String getSqlList(String filter) {
		// Besides the generic aliases, rounded two-decimal copies of quantity, price and total are
		// exposed; _description2 reads like "2 x 5 = 10".
		String sql = 
				" select tb_ped_item.*, " +
				"      tb_ped_item.id_ped_item as _id, " +
				"      tb_item.id_und_med, " +
				"      tb_item.descr as _description, " +
				"      tb_item.descr as _description1, " +
				"      tb_ped_item.vl_qtd || ' x ' || tb_ped_item.vl_prc_unt || ' = ' || tb_ped_item.vl_tot as _description2, " +
				"      round(tb_ped_item.vl_qtd, 2) as _vl_qtd, " +
				"      round(tb_ped_item.vl_prc_unt, 2) as _vl_prc_unt, " +
				"      round(tb_ped_item.vl_tot, 2) as _vl_tot " +
				" from tb_ped_item " +
				" left outer join tb_item on (tb_ped_item.id_item = tb_item.id_item) " +
				" where " + getIgnoreAccentsColumn("tb_item.descr") + " like ? " + filter +
				" order by tb_ped_item.id_ped_item ";
		
		return sql;
	}
	
	/**
	 * Deleta da tb_ped_item os itens temporarios
	 */
	public void deletePedItemTemp() {
		// Removes every scratch row, including the -1 rows loadTemp creates.
		DbHelper.getInstance(context).getDb().execSQL("delete from tb_ped_item where id_ped <= 0");
	}
	
	/**
	 * Retorna a soma do total de itens
	 */
	public Double getSumTot(String idPed) {
		// Sums vl_tot one row at a time through Utils.cursorDouble; an order with no items returns
		// 0.0. Pass "-1" to total the scratch copy.
		Double tot = (double) 0;
		
		Cursor c = DbHelper.getInstance(context).getDb().rawQuery("select vl_tot from tb_ped_item where id_ped = ?", new String[]{idPed});

		if (c.getCount() > 0) {
			for (int i = 0; i < c.getCount(); i++) {
				c.moveToPosition(i);
				tot += Utils.cursorDouble(c, "vl_tot");
			}
		}
		c.close();
		
		return tot;
	}
	
	/**
	 * Utilizado para deletar item da tabela temporária 
	 */
	public void delete(String idPedItem) {
		// Restricted to id_ped -1, so only scratch rows can be removed here, never an order's
		// saved items.
		DbHelper.getInstance(context).getDb().execSQL("delete from tb_ped_item where id_ped = -1 and id_ped_item = ?", new Object[]{idPedItem});
	}
	
	/**
	 * Salva os itens temporarios
	 */
	public void saveTemp(String idPed) {
		// The order's current items are deleted before the scratch rows are moved in; in the
		// reverse order the delete would also wipe the rows just moved.
		DbHelper.getInstance(context).getDb().execSQL("delete from tb_ped_item where id_ped = ?", new Object[]{idPed});
		DbHelper.getInstance(context).getDb().execSQL("update tb_ped_item set id_ped = ? where id_ped <= 0", new Object[]{idPed});
	}
	
	/**
	 * Carrega os itens temporarios
	 */
	public void loadTemp(String idPed) {
		// Stale scratch rows are cleared first, so the copy holds only this order's items. Each
		// copy keeps its id_ped_item, which is how save and delete find it later.
		deletePedItemTemp();
		
		String sql =
				" insert into tb_ped_item (id_ped, id_ped_item, id_item, vl_qtd, vl_prc_unt, vl_tot) " +
				" select -1, id_ped_item, id_item, vl_qtd, vl_prc_unt, vl_tot " +
				" from tb_ped_item " +
				" where id_ped = ?";
		
		DbHelper.getInstance(context).getDb().execSQL(sql, new Object[]{idPed});
	}
	
	@Override
	public String save(ContentValues values, int operationMode, boolean generateId) {
		SQLiteDatabase db = DbHelper.getInstance(context).getDb();
		
		// Inserts take id_ped from values as given. Updates match only scratch rows by key, so a
		// saved order's items change only through saveTemp.
		if (operationMode == RegisterActivity.REGISTER_MODE_INSERT) {
			if ( generateId ) {
				int id = getNextId();
				values.put(getPkFieldName(), id);
			}
			
			db.insert(getTableName(), null, values);
		} else if (operationMode == RegisterActivity.REGISTER_MODE_UPDATE) {
			db.update(getTableName(), values,
					  " id_ped = -1 and " + getPkFieldName() + " = ?",
					  new String[]{ values.getAsString(getPkFieldName()) });
		}
		
		return values.getAsString(getPkFieldName());
	}
	
	public class PedidoItemAdapter extends SimpleCursorAdapter {

		public PedidoItemAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
			super(context, layout, c, from, to, flags);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The cursor is moved to this row so the raw price and total can be reformatted after
			// the base binding.
			View v = super.getView(position, convertView, parent);
			
			Cursor cur = getCursor();
			cur.moveToPosition(position);
			
			// Values stored with a decimal comma are brought to a dot so Double.valueOf can parse
			// them, e.g. "12,5" becomes 12.5 and "1.234,50" becomes 1234.50.
			String vl_prc_unt = Utils.cursorFloatSql(cur, "vl_prc_unt");
			String vl_tot = Utils.cursorFloatSql(cur, "vl_tot");
			
			TextView vVlPrcUnt = v.findViewById(R.id.vl_prc_unt);
			TextView vVlTot = v.findViewById(R.id.vl_tot);
			
			String strFormater = "%,.2f";
			
			// An empty value falls back to a fixed "R$ 0,00"; otherwise the number is formatted
			// with two decimals in the default locale.
			if (!vl_prc_unt.isEmpty()) {
				vVlPrcUnt.setText("R$ " + String.format( strFormater, Double.valueOf(vl_prc_unt) ));
			} else {
				vVlPrcUnt.setText("R$ " + "0,00");
			}
			
			if (!vl_tot.isEmpty()) {
				vVlTot.setText("R$ " + String.format( strFormater, Double.valueOf(vl_tot) ));
			} else {
				vVlTot.setText("R$ " + "0,00");
			}
			
			return v;
		}
	}
}
