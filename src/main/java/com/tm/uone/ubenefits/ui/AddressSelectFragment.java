package com.tm.uone.ubenefits.ui;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.tm.uone.R;
import com.tm.uone.database.AddressDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's delivery addresses, the default first. Tapping one makes it the default and goes back
 * to the order; "edit" opens it in AddressEditFragment. When the default was just deleted (param
 * isDefault), the first address left becomes the default.
 */
public class AddressSelectFragment extends Fragment {
    private final Map<String, Object> params;
    private SQLiteDatabase db;
    private String userId;

    public AddressSelectFragment() {
        this(null);
    }

    public AddressSelectFragment(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_address_select, container, false);
        userId = getArguments().getString("userId");
        db = AddressDatabase.getInstance(getActivity()).getWritableDatabase();
        final List<Map<String, Object>> addresses = loadAddresses();
        if (params != null && Boolean.TRUE.equals(params.get("isDefault")) && !addresses.isEmpty()) {
            setDefault(addresses.get(0).get("id"));
            addresses.get(0).put("isDefault", true);
            addresses.get(0).put("text", "[默认] " + addresses.get(0).get("text"));
        }
        ListView list = (ListView) view.findViewById(R.id.lv_address);
        list.setAdapter(new SimpleAdapter(getActivity(), addresses, R.layout.item_address,
                new String[] { "text" }, new int[] { R.id.tv_address_item }) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                row.findViewById(R.id.tv_address_edit).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((AddressManageActivity) getActivity()).showPage(3, 2, addresses.get(position));
                    }
                });
                return row;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                setDefault(addresses.get(position).get("id"));
                getActivity().finish();
            }
        });
        view.findViewById(R.id.btn_address_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AddressManageActivity) getActivity()).showPage(3, 1, null);
            }
        });
        return view;
    }

    private List<Map<String, Object>> loadAddresses() {
        List<Map<String, Object>> addresses = new ArrayList<Map<String, Object>>();
        Cursor cursor = db.query(AddressDatabase.TABLE, null, "userId = ?", new String[] { userId }, null, null,
                "isDefault desc, id");
        try {
            while (cursor.moveToNext()) {
                Map<String, Object> address = new HashMap<String, Object>();
                address.put("id", cursor.getLong(cursor.getColumnIndex("id")));
                address.put("name", cursor.getString(cursor.getColumnIndex("name")));
                address.put("contactPhoneNumber", cursor.getString(cursor.getColumnIndex("contactPhoneNumber")));
                address.put("address", cursor.getString(cursor.getColumnIndex("address")));
                address.put("isDefault", cursor.getInt(cursor.getColumnIndex("isDefault")) == 1);
                address.put("text", (Boolean.TRUE.equals(address.get("isDefault")) ? "[默认] " : "")
                        + address.get("name") + "  " + address.get("contactPhoneNumber") + "\n" + address.get("address"));
                addresses.add(address);
            }
        } finally {
            cursor.close();
        }
        return addresses;
    }

    private void setDefault(Object id) {
        ContentValues values = new ContentValues();
        values.put("isDefault", 0);
        db.update(AddressDatabase.TABLE, values, "userId = ?", new String[] { userId });
        values.put("isDefault", 1);
        db.update(AddressDatabase.TABLE, values, "id = ?", new String[] { String.valueOf(id) });
    }
}
