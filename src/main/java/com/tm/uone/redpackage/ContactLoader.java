/*
 * Loads device phone contacts, keeps one 11-digit number per contact, then matches each number's
 * first seven digits against a local phone database to pick contacts to preselect. The constructor
 * starts an asynchronous content query. If any contacts qualify, its completion callback builds
 * the contact list and executes this task. The task's background step fills the matched map, and
 * its completion hands both to the listener. The listener should be set right after construction,
 * since the query callback can also call it directly.
 */
package com.tm.uone.redpackage;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import com.tm.uone.database.PhoneDatabase;
import com.tm.uone.ordercenter.entity.ContactBean;
import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;
import com.tm.uone.request.PooledAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 联系人加载类
 */

public class ContactLoader extends PooledAsyncTask<Void,Void,Void> {

    private AsyncQueryHandler queryHandler;
    private List<ContactBean> contacts;
    private ContactLoadListener listener;
    private HashMap<Integer, ContactBean> contactMap = null;
    private HashMap<Integer, ContactBean> checkedMap = new HashMap<Integer, ContactBean>();
    private List<ContactBean> checkedList = new ArrayList<ContactBean>();
    /**
     * Read once in the constructor; 1 selects the lookup that also takes region and ISP codes, any
     * other value the number-only lookup.
     */
    private int mode = 0;
    private PhoneDatabase helper;

    public ContactLoader(Context context, PhoneDatabase phoneDb) {

        mode = OrderCenterPrefs.getActiveStatus();
        helper = phoneDb;
        final String[] columns = new String[]{
                Phone._ID,  //0
                Phone.DISPLAY_NAME, //1
                Phone.NUMBER,   //2
                Phone.SORT_KEY_PRIMARY, //3
                Phone.CONTACT_ID,   //4
                Phone.PHOTO_ID,     //5
                Phone.LOOKUP_KEY    //6
        };
        queryHandler = new ContactQueryHandler(context.getContentResolver());

        // Rows come back ordered by primary sort key with localized collation, which the adapter's
        // alphabet index relies on.
        queryHandler.startQuery(0, null, ContactsContract.CommonDataKinds.Phone.CONTENT_URI, columns, null, null, Phone.SORT_KEY_PRIMARY + " COLLATE LOCALIZED asc");
    }

    public void setListener(ContactLoadListener listener) {

        this.listener = listener;
    }


    @Override
    protected Void doInBackground(Void... voids) {
        // Runs on a background thread only after the query callback has finished building
        // contacts, so the list is complete before it is read.
        return filterContacts(voids);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        notifyResult(aVoid);
    }

    /**
     * Every contact kept by the query has exactly 11 digits, so taking the first seven cannot run
     * short. Matches go into checkedMap keyed by contact ID and into checkedList in list order.
     */
    protected Void filterContacts(Void... voids) {

        if (null != contacts && contacts.size() > 0) {

            String provinceCode = OrderCenterPrefs.getRegionCode();
            String ispCode = OrderCenterPrefs.getIspCode();
            int size = contacts.size();
            for (int i = 0; i < size; i++) {

                ContactBean bean = contacts.get(i);
                String num = bean.getPhoneNum().substring(0, 7);
                if (mode == 1) {
                    if (helper.existsPhone(num, provinceCode, ispCode)) {

                        checkedMap.put(bean.getContactId(), bean);
                        checkedList.add(bean);
                    }

                } else {

                    if (helper.existsPhoneNumber(num)) {
                        checkedMap.put(bean.getContactId(), bean);
                        checkedList.add(bean);
                    }
                }

            }
        }
        return null;
    }

    /**
     * Passes the full contact list, with only the matched contacts as the checked map.
     */
    protected void notifyResult(Void v){

        if (null != listener) {
            listener.onLoadComplete(contacts, checkedMap);
        }
    }

    private class ContactQueryHandler extends AsyncQueryHandler {

        public ContactQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {

            if (null != cursor && cursor.getCount() > 0) {
                contactMap = new HashMap<>();
                contacts = new ArrayList<>();
                cursor.moveToFirst();
                // Column indexes follow the projection order set in the constructor.
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    String contact = cursor.getString(1);
                    String phoneNum = cursor.getString(2);
                    String sortKey = cursor.getString(3);
                    int contactId = cursor.getInt(4);
                    Long photoId = cursor.getLong(5);
                    String lookUpKey = cursor.getString(6);
                    if (TextUtils.isEmpty(phoneNum)) {
                        continue;
                    }
                    // All whitespace is removed before the length test, e.g. "138 0013 8000"
                    // becomes 13800138000 and is kept, while a 14-character number with a +86
                    // prefix is skipped.
                    phoneNum = phoneNum.replaceAll("\\s*", "");
                    if (phoneNum.length() != 11) {
                        continue;
                    }

                    // Only the first qualifying number per contact ID is kept; later rows for the
                    // same contact are skipped.
                    if (contactMap.containsKey(contactId)) {
                        continue;
                    }
                    ContactBean bean = new ContactBean();
                    bean.setContactId(contactId);
                    bean.setDesplayName(contact);
                    bean.setPhoneNum(phoneNum);
                    bean.setSortKey(sortKey);
                    bean.setPhotoId(photoId);
                    bean.setLookUpKey(lookUpKey);
                    contacts.add(bean);
                    contactMap.put(contactId, bean);
                }

                // The task runs only if it has never been executed; if the query completes again
                // after the task has started or finished, the listener gets onLoadEmpty instead.
                // With no qualifying contacts the listener gets the empty list and map as a
                // completed load.
                if (contactMap.size() > 0) {
                    if (ContactLoader.this.getStatus() == AsyncTask.Status.PENDING) {
                        ContactLoader.this.execute();
                    } else {

                        if (null != listener) {
                            listener.onLoadEmpty();
                        }
                    }
                } else {

                    if (null != listener) {
                        listener.onLoadComplete(contacts, contactMap);
                    }
                }

            } else {

                if (null != listener) {

                    listener.onLoadEmpty();
                }
            }
            if (null != cursor){

                cursor.close();
            }

            super.onQueryComplete(token, cookie, cursor);
        }
    }

    /**
     * 设备联系人加载完成
     */
    public interface ContactLoadListener{

        /**
         * After filtering, checkedMap holds only the matched contacts keyed by contact ID, not
         * every loaded contact.
         */
        void onLoadComplete(List<ContactBean> contacts, HashMap<Integer, ContactBean> checkedMap);

        void onLoadEmpty();
    }
}
