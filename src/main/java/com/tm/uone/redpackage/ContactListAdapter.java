/*
 * Binds phone contacts to list rows with an alphabet header, a photo and a selection mark, and
 * reports taps on the mark to a listener. The constructor derives a one-character sort letter for
 * every contact, records the first position of each letter and hands that map to the alphabet bar;
 * this only works if the list arrives ordered by sort key. getView uses the same sort letters to
 * show a header only on the first row of each letter. It looks up the caller's checked map by
 * contact ID to pick the mark's drawable.
 */
package com.tm.uone.redpackage;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tm.uone.R;
import com.tm.uone.ordercenter.entity.ContactBean;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactListAdapter extends BaseAdapter {

    private Context context;
    private List<ContactBean> contacts;
    private LayoutInflater inflater;
    /**
     * First list position for each sort letter; only the first occurrence is kept, e.g. letters A,
     * B, B, # give {A:0, B:1, #:3}.
     */
    private HashMap<String, Integer> alphaIndex;
    /**
     * Distinct sort letters in ascending string order; '#' sorts before 'A', so the example above
     * gives [#, A, B].
     */
    private String[] sections;
    private ContactClickListener clickListener;
    /**
     * Contacts currently marked, keyed by contact ID; may be null, in which case every row shows
     * the unchecked mark.
     */
    private HashMap<Integer, ContactBean> checkedContacts;

    public ContactListAdapter(Context ctx, List<ContactBean> contacts, QuickAlphabeticBar bar, HashMap<Integer, ContactBean> checkedContacts) {
        this.context = ctx;
        this.inflater = LayoutInflater.from(ctx);
        this.contacts = contacts;
        alphaIndex = new HashMap<String, Integer>();
        sections = new String[contacts.size()];
        this.checkedContacts = checkedContacts;

        int size = contacts.size();

        for (int i = 0; i < size; i++) {
            String currentStr = getSortLetter(contacts.get(i).getSortKey());

            if (!alphaIndex.containsKey(currentStr)) {
                alphaIndex.put(currentStr, i);
            }
        }

        Set<String> sectionLetters = alphaIndex.keySet();
        ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
        Collections.sort(sectionList);
        sections = new String[sectionList.size()];
        sectionList.toArray(sections);
        bar.setAlphaIndexer(alphaIndex);
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Removes the contact from the shared list only; the letter index and the bar are not rebuilt
     * and the view is not refreshed here.
     */
    public void removeContact(int position) {

        contacts.remove(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.contact_list_item, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.qcb);
            holder.alphaView = (TextView) convertView.findViewById(R.id.alpha);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.numberView = (TextView) convertView.findViewById(R.id.number);
            holder.checkBox = (TextView) convertView.findViewById(R.id.iv_select);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The position is stored on the mark at each bind, so a recycled row reports its current
        // position when tapped, not the one it was created for.
        holder.checkBox.setTag(position);
        ContactBean bean = contacts.get(position);
        String namestr = bean.getDesplayName();
        String numberstr = bean.getPhoneNum();

        holder.nameView.setText(namestr);
        holder.numberView.setText(numberstr);
        // A photo ID of 0 means no photo; otherwise the photo stream is opened by contact ID and
        // decoded on the calling thread during binding.
        if (0L == bean.getPhotoId()) {
            holder.icon.setImageResource(R.mipmap.icon_contact);

        } else {
            Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, bean.getContactId());
            InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), uri);
            Bitmap photo = BitmapFactory.decodeStream(input);
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    // The bitmap is already decoded, so a failed close does not affect the row.
                }
            }
            holder.icon.setImageBitmap(photo);
        }

        String currentStr = getSortLetter(bean.getSortKey());
        // Row 0 compares against a single space, which getSortLetter never returns, so the first
        // row always shows its header.
        String previewStr = (position - 1) >= 0 ? getSortLetter(contacts.get(position - 1).getSortKey()) : " ";

        if (!previewStr.equals(currentStr)) {
            holder.alphaView.setVisibility(View.VISIBLE);
            holder.alphaView.setText(currentStr);
        } else {
            holder.alphaView.setVisibility(View.GONE);
        }

        if (null != checkedContacts && checkedContacts.containsKey(bean.getContactId())) {
            holder.checkBox.setBackgroundDrawable(context.getResources().getDrawable(R.mipmap.check_sel));
        } else {
            holder.checkBox.setBackgroundDrawable(context.getResources().getDrawable(R.mipmap.check_normal));
        }
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = (Integer) view.getTag();
                if (null != clickListener) {
                    clickListener.onContactClick(position, view);
                }
            }
        });

        return convertView;
    }

    private static class ViewHolder {
        ImageView icon;
        TextView checkBox;
        TextView alphaView;
        TextView nameView;
        TextView numberView;
    }

    /**
     * Returns the upper-cased first character after trimming when it is an ASCII letter, and "#"
     * for null, blank or any other first character; e.g. " bob" gives "B", "3x" gives "#".
     */
    private String getSortLetter(String sortKey) {
        String sortLetter = "#";
        if (sortKey == null) {

            return sortLetter;
        }
        if (sortKey.trim().length() == 0) {
            return sortLetter;
        }
        char sortChar = sortKey.trim().substring(0, 1).charAt(0);
        Pattern letter = Pattern.compile("^[A-Za-z]+$");
        Matcher matcher = letter.matcher(sortChar + "");
        if (matcher.matches()) {
            sortLetter = (sortChar + "").toUpperCase();
        }

        return sortLetter;
    }

    /**
     * 选中或取消选中联系人的回调接口
     */
    public interface ContactClickListener {

        /**
         * Receives the row position read from the mark's tag and the tapped mark view.
         */
        void onContactClick(int position, View checkView);
    }

    public void setClickListener(ContactClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
