package com.tm.uone.ubenefits.ui;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.tm.uone.R;
import com.tm.uone.database.AddressDatabase;
import com.tm.uone.util.BrowserUtils;

import java.util.Map;

/**
 * The form for a new (type 1) or an edited (type 2) delivery address. An edited address comes in
 * params as AddressSelectFragment lists it (id, name, contactPhoneNumber, address, isDefault).
 * The user's first address, or one ticked as default, becomes the default.
 */
public class AddressEditFragment extends Fragment {
    private final int type;
    private final Map<String, Object> params;
    private EditText nameInput;
    private EditText phoneInput;
    private EditText addressInput;
    private CheckBox defaultBox;

    public AddressEditFragment() {
        this(1, null);
    }

    public AddressEditFragment(int type, Map<String, Object> params) {
        this.type = type;
        this.params = params;
    }

    public String getAddressId() {
        return params == null ? null : String.valueOf(params.get("id"));
    }

    public boolean isDefault() {
        return params != null && Boolean.TRUE.equals(params.get("isDefault"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_address_edit, container, false);
        nameInput = (EditText) view.findViewById(R.id.et_address_name);
        phoneInput = (EditText) view.findViewById(R.id.et_address_phone);
        addressInput = (EditText) view.findViewById(R.id.et_address_detail);
        defaultBox = (CheckBox) view.findViewById(R.id.cb_address_default);
        if (params != null) {
            nameInput.setText((String) params.get("name"));
            phoneInput.setText((String) params.get("contactPhoneNumber"));
            addressInput.setText((String) params.get("address"));
            defaultBox.setChecked(isDefault());
        }
        view.findViewById(R.id.btn_address_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        return view;
    }

    private void save() {
        String name = nameInput.getText().toString().trim();
        String phone = phoneInput.getText().toString().trim();
        String address = addressInput.getText().toString().trim();
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone) || TextUtils.isEmpty(address)) {
            BrowserUtils.showToast(getActivity(), "请填写完整的收货信息");
            return;
        }
        String userId = getArguments().getString("userId");
        AddressDatabase store = AddressDatabase.getInstance(getActivity());
        boolean makeDefault = defaultBox.isChecked() || store.getAddressCount(userId) == 0;
        SQLiteDatabase db = store.getWritableDatabase();
        if (makeDefault) {
            ContentValues notDefault = new ContentValues();
            notDefault.put("isDefault", 0);
            db.update(AddressDatabase.TABLE, notDefault, "userId = ?", new String[] { userId });
        }
        ContentValues values = new ContentValues();
        values.put("userId", userId);
        values.put("name", name);
        values.put("contactPhoneNumber", phone);
        values.put("address", address);
        values.put("isDefault", makeDefault || (type == 2 && isDefault()) ? 1 : 0);
        if (type == 2) {
            db.update(AddressDatabase.TABLE, values, "id = ?", new String[] { getAddressId() });
        } else {
            db.insert(AddressDatabase.TABLE, null, values);
        }
        ((AddressManageActivity) getActivity()).showPage(type, 3, null);
    }
}
