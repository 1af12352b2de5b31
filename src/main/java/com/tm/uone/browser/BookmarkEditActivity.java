/*
 * Lets the user edit a web page's title and URL, mark it for the bookmarks or the homepage, and
 * pass the edits back to the caller. readArguments loads the incoming title and URL and checks
 * both stores, and initViews then fills the views, so the two must run in that order. Each field
 * is shown as a TextView that swaps to an EditText on touch, and focus changes keep only one field
 * in edit mode. Saving validates and trims the input and classifies a changed URL against the
 * stores into saveType. It then either asks for confirmation in a lazily built bottom menu or
 * finishes at once, returning the edits with result code 201.
 */
package com.tm.uone.browser;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tm.uone.R;
import com.tm.uone.baseclass.BaseActivity;
import com.tm.uone.database.BookmarkDao;
import com.tm.uone.database.CustomHotAppStore;
import com.tm.uone.util.AppUtils;
import com.tm.uone.util.BrowserUtils;
import com.tm.uone.widgets.BottomMenuPopLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class BookmarkEditActivity extends BaseActivity {
    private EditText et_title;
    private EditText et_url;

    private String title;
    private String url;

    private TextView tv_title;
    private TextView tv_url;
    private ImageView iv_close_url;
    private ImageView iv_close_title;

    private BottomMenuPopLayout bottomMenuLayout = null;
    private ImageView iv_favorite_selected_bookmark;
    private ImageView iv_favorite_selected_homepage;

    /**
     * These start as whether the opened URL is already bookmarked or on the homepage, and the
     * favorite buttons only ever set them to true. isOnHomepage later gates insertHomepageEntry
     * and is returned as isupdatehomepage.
     */
    private boolean isBookmarked = false;
    private boolean isOnHomepage = false;
    private InputMethodManager imm;
    /**
     * The inflated root is kept so the bottom menu can be attached to it later, and it must be a
     * ViewGroup for that cast to succeed.
     */
    private View contentView;

    /**
     * Holds the conflict found by the last save click whose URL had changed, keeps its previous
     * value when the URL is unchanged, and is returned under "type". In value, TYPE_BOTH equals
     * TYPE_BOOKMARK | TYPE_HOMEPAGE.
     */
    private int saveType = TYPE_NONE;
    public final static int TYPE_NONE = 0;
    public final static int TYPE_BOOKMARK = 1;
    public final static int TYPE_HOMEPAGE = 2;
    public final static int TYPE_BOTH = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = getLayoutInflater().inflate(R.layout.activity_bookmark_edit,null);
        setContentView(contentView);
        // Must run before initViews, which reads title, url and the two flags set here.
        readArguments();
        initViews();
    }

    private void initViews() {
        TextView commontitle_back = (TextView) findViewById(R.id.commontitle_back);
        TextView commontitle_right = (TextView) findViewById(R.id.commontitle_right);
        TextView commontitle_name = (TextView) findViewById(R.id.commontitle_name);

        // With a 5 dp base, the cancel button gets 5 dp on the left and 10 dp on the other three
        // sides, and its compound icon is removed.
        int padding_note = AppUtils.dpToPx(this, 5);
        commontitle_back.setPadding(padding_note, padding_note * 2, padding_note * 2, padding_note * 2);
        commontitle_back.setCompoundDrawables(null, null, null, null);
        commontitle_back.setText(getResources().getString(R.string.action_cancel));
        commontitle_name.setText(getResources().getString(R.string.edit_bookmark));
        commontitle_right.setVisibility(View.VISIBLE);
        commontitle_right.setText(getResources().getString(R.string.action_save));
        commontitle_right.setTextColor(getResources().getColor(R.color.titlebar_textcolor_press));

        et_title = (EditText) findViewById(R.id.et_title);
        et_url = (EditText) findViewById(R.id.et_url);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_url = (TextView) findViewById(R.id.tv_url);
        iv_close_url = (ImageView) findViewById(R.id.et_url_close);
        iv_close_title = (ImageView) findViewById(R.id.et_title_close);

        // The display TextViews and the EditTexts both start with the incoming values, so
        // untouched fields are saved as they came in, only trimmed.
        tv_title.setText(title);
        tv_url.setText(url);
        et_title.setText(title);
        et_url.setText(url);

        ImageView iv_favorite_bookmark = (ImageView) findViewById(R.id.iv_favorite_to_bookmark);
        iv_favorite_selected_bookmark = (ImageView) findViewById(R.id.iv_favorite_selected_bookmark);
        iv_favorite_selected_bookmark.setVisibility(isBookmarked ? View.VISIBLE : View.GONE);

        ImageView iv_favorite_homepage = (ImageView) findViewById(R.id.iv_favorite_to_homepage);
        iv_favorite_selected_homepage = (ImageView) findViewById(R.id.iv_favorite_selected_homepage);
        iv_favorite_selected_homepage.setVisibility(isOnHomepage ? View.VISIBLE : View.GONE);

        // add Listeners
        commontitle_back.setOnClickListener(clickListener);
        commontitle_right.setOnClickListener(clickListener);
        iv_favorite_bookmark.setOnClickListener(clickListener);
        iv_favorite_homepage.setOnClickListener(clickListener);
        iv_close_url.setOnClickListener(clickListener);
        iv_close_title.setOnClickListener(clickListener);
        tv_title.setOnTouchListener(touchListener);
        tv_url.setOnTouchListener(touchListener);
        // Runs on both focus gain and loss: it first swaps the fields' edit mode, then asks the
        // keyboard to show for this field.
        et_url.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                onEditFocusChange(R.id.et_url, hasFocus);
                if (imm != null) {
                    imm.showSoftInput(et_url, 0);
                }
            }
        });
        et_title.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                onEditFocusChange(R.id.et_title, hasFocus);
                if (imm != null) {
                    imm.showSoftInput(et_title, 0);
                }
            }
        });
    }

    /**
     * If the intent has no extras, title and url stay null and both store lookups are made with a
     * null URL.
     */
    private void readArguments() {
        Bundle args = getIntent().getExtras();
        if(args != null){
            title = args.getString("title");
            url = args.getString("url");
        }
        isBookmarked = BookmarkDao.getInstance(BookmarkEditActivity.this).hasBookmark(url);
        isOnHomepage = CustomHotAppStore.getInstance(BookmarkEditActivity.this).existsByName(url);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Here type 3 means bookmark and 4 means homepage; these codes are separate from the TYPE_
     * constants. The analytics event is sent only when both the original title and URL are
     * non-empty, and it carries a destination entry only for 3 or 4. The add step runs either way.
     */
    private void recordCollect(int type) {
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(url)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("urlname", title);
            map.put("url", url);
            map.put("urlsource", "网页");
            if (type == 3) {
                map.put("destination", "书签");
            } else if (type == 4) {
                map.put("destination", "首页");
            }
            MobclickAgent.onEvent(this, "Collect", map);
        }

        if (type == 3) {
            addBookmark();
        } else if (type == 4) {
            addToHomepage();
        }
    }

    /**
     * Only sets the flag and shows the selected mark; nothing is written to the bookmark store
     * here. When the flag is already set, it shows a toast only if the store still has the URL, so
     * otherwise a repeat tap does nothing visible.
     */
    private void addBookmark() {
        if (isBookmarked) {
            if (BookmarkDao.getInstance(this).hasBookmark(url)) {
                BrowserUtils.showToast(this, "已添加");
            }

        } else {
            isBookmarked = true;
            iv_favorite_selected_bookmark.setVisibility(View.VISIBLE);
            MobclickAgent.onEvent(this, "Favorite", url);
        }
    }

    /**
     * Follows the same pattern for the homepage, and the flag set here is what lets
     * insertHomepageEntry write the entry once the save goes through.
     */
    private void addToHomepage() {
        if (isOnHomepage) {
            if (CustomHotAppStore.getInstance(this).existsByName(url)) {
                BrowserUtils.showToast(this, "已添加");
            }
        } else {
            isOnHomepage = true;
            iv_favorite_selected_homepage.setVisibility(View.VISIBLE);
            MobclickAgent.onEvent(this, "Favorite", url);
        }
    }

    /**
     * Built on first use and added as a full-size child of contentView. Only the first option is
     * shown: it writes the homepage entry and returns the edits, using the saveType already set by
     * the save click. Cancel only hides the menu and leaves the activity open.
     */
    private void initBottomMenu() {
        bottomMenuLayout = new BottomMenuPopLayout(this);
        RelativeLayout.LayoutParams sheetlp =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        sheetlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomMenuLayout.setLayoutParams(sheetlp);
        ((ViewGroup)contentView).addView(bottomMenuLayout);
        TextView option_button1 = (TextView) bottomMenuLayout.getView().findViewById(R.id.tv_option1);
        option_button1.setTextColor(getResources().getColor(R.color.pop_menu_red_option));
        option_button1.setText(getResources().getString(R.string.edit_bookmark_cover_same));
        option_button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideBottomMenu();
                // Re-reads and trims both fields at the moment of confirmation.
                insertHomepageEntry(et_url.getText().toString().trim(), et_title.getText().toString().trim());
                saveAndReturn();
            }
        });
        TextView option_button2 = (TextView) bottomMenuLayout.getView().findViewById(R.id.tv_option2);
        option_button2.setVisibility(View.GONE);
        bottomMenuLayout.setSecondLineVisiable(View.GONE);
        TextView cancel_button = (TextView) bottomMenuLayout.getView().findViewById(R.id.tv_cancel);
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideBottomMenu();
            }
        });
    }

    private void showBottomMenu() {
        if (bottomMenuLayout == null){
            initBottomMenu();
        }
        if (!bottomMenuLayout.isShowing())
            bottomMenuLayout.show();
        hideKeyboard();
    }

    /**
     * Writes only when the URL is not yet in the homepage store and isOnHomepage is true, so a
     * stored URL is never inserted twice. Titles longer than 4 characters are cut to 3 plus an
     * ellipsis: "Example" becomes "Exa...", while "News" stays whole.
     */
    private void insertHomepageEntry(String urlToSave, String titleToSave) {
        if (!CustomHotAppStore.getInstance(this).existsByName(urlToSave) && isOnHomepage) {
            String homepageTitle = titleToSave;
            if(homepageTitle.length() > 4){
                homepageTitle = homepageTitle.substring(0, 3) + "...";
            }
            CustomHotAppStore.getInstance(this).insertCustomApp(urlToSave, homepageTitle, urlToSave);
        }
    }

    private void hideBottomMenu() {
        if (bottomMenuLayout != null && bottomMenuLayout.isShowing()) {
            bottomMenuLayout.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open bottom menu first and consumes the event; otherwise the key goes to
        // the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (bottomMenuLayout != null && bottomMenuLayout.isShowing()) {
                bottomMenuLayout.dismiss();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reuses the incoming extras bundle. It overwrites title and url with the trimmed edits and
     * adds the URL the screen opened with under "key". Without extras, no result is set and the
     * activity simply finishes.
     */
    private void saveAndReturn() {
        Bundle args = getIntent().getExtras();
        if(args != null){
            Intent i = new Intent();
            args.putString("title", et_title.getText().toString().trim());
            args.putString("url", et_url.getText().toString().trim());
            args.putString("key", url);
            args.putInt("type", saveType);
            args.putBoolean("isupdatehomepage", isOnHomepage);
            i.putExtras(args);
            setResult(201, i);
        }
        finish();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Cancel finishes without setting a result.
                case R.id.commontitle_back:
                    finish();
                    break;
                case R.id.commontitle_right:
                    String urlToSave = et_url.getText().toString();
                    String titleToSave = et_title.getText().toString();

                    // A blank title is checked before a blank URL, so at most one toast appears;
                    // the raw text is checked here and trimmed afterwards.
                    if (BrowserUtils.isBlank(titleToSave)) {
                        BrowserUtils.showToast(BookmarkEditActivity.this,R.string.edit_bookmark_title_empty);
                        return;
                    } else if (BrowserUtils.isBlank(urlToSave)) {
                        BrowserUtils.showToast(BookmarkEditActivity.this,R.string.edit_bookmark_url_empty);
                        return;
                    }

                    urlToSave = urlToSave.trim();
                    titleToSave = titleToSave.trim();
                    // Checked before insertHomepageEntry, which runs only once the save is
                    // confirmed, so an entry added in this same save never counts as already on the homepage.
                    boolean isAppStrore = CustomHotAppStore.getInstance(BookmarkEditActivity.this).existsByName(urlToSave);
                    // Both flags compare against the values the screen opened with, and
                    // TextUtils.equals treats two nulls as equal.
                    boolean isTitleChanged = !TextUtils.equals(titleToSave, title);
                    boolean isUrlChanged = !TextUtils.equals(urlToSave, url);

                    boolean isUrlInBookmarks = false;
                    boolean isUrlInHomepage = false;
                    // Example: editing the URL to one already bookmarked, while the page is not
                    // flagged for the homepage, gives TYPE_BOOKMARK. If the new URL is also in the
                    // homepage store and isOnHomepage is true, the result is TYPE_BOTH. A homepage
                    // match counts only while isOnHomepage is true.
                    if (isUrlChanged) {
                        isUrlInBookmarks = BookmarkDao.getInstance(BookmarkEditActivity.this).hasBookmark(urlToSave);
                        isUrlInHomepage = isAppStrore && isOnHomepage;
                        if (isUrlInBookmarks && isUrlInHomepage) {
                            saveType = TYPE_BOTH;
                        } else if (isUrlInBookmarks) {
                            saveType = TYPE_BOOKMARK;
                        } else if (isUrlInHomepage) {
                            saveType = TYPE_HOMEPAGE;
                        } else {
                            saveType = TYPE_NONE;
                        }
                    }

                    // Show prompt when url changed and url existing in bookmark/homepage already
                    if (isUrlChanged && saveType != TYPE_NONE) {
                        showBottomMenu();
                    } else if(isUrlChanged || isTitleChanged){
                        insertHomepageEntry(urlToSave, titleToSave);
                        saveAndReturn();
                    } else {
                        insertHomepageEntry(urlToSave, titleToSave);
                        finish();
                    }
                    break;
                case R.id.iv_favorite_to_bookmark:
                    recordCollect(3);
                    break;
                case R.id.iv_favorite_to_homepage:
                    recordCollect(4);
                    break;
                case R.id.et_url_close:
                    // Clearing empties only the EditText; the TextView takes the text when focus
                    // leaves the field.
                    et_url.setText("");
                    break;
                case R.id.et_title_close:
                    et_title.setText("");
                    break;
                default:
                    break;
            }
        }
    };
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // On touch down the EditText is shown and focused, which fires its focus listener to
            // swap the views. Returning false leaves the touch unconsumed.
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    switch (v.getId()) {
                        case R.id.tv_title:
                            et_title.setVisibility(View.VISIBLE);
                            et_title.requestFocus();
                            break;
                        case R.id.tv_url:
                            et_url.setVisibility(View.VISIBLE);
                            et_url.requestFocus();
                            break;
                        default:
                            break;
                    }
                default:
                    break;
            }
            return false;
        }
    };

    private void hideKeyboard(){
        // The keyboard is hidden only when an EditText holds focus.
        if (getCurrentFocus() instanceof EditText && imm != null) {
            imm.hideSoftInputFromWindow(((EditText) getCurrentFocus()).getWindowToken(), 0);
        }
    }

    /**
     * Entering edit mode copies the TextView's text into the EditText and places the cursor at its
     * end when the text is non-blank. Leaving copies the edited text back and hides the EditText
     * and its clear button. The local title shadows the field, so the original title that the save
     * click compares against is left untouched.
     */
    private void toggleTitleEdit(boolean focus) {
        if (focus) {
            tv_title.setVisibility(View.GONE);
            String title = tv_title.getText().toString();
            et_title.setText(title);

            if (!BrowserUtils.isBlank(title)) {
                et_title.setSelection(title.length());
            }
            et_title.setVisibility(View.VISIBLE);
            et_title.requestFocus();
            iv_close_title.setVisibility(View.VISIBLE);
        } else {
            tv_title.setVisibility(View.VISIBLE);
            tv_title.setText(et_title.getText().toString());
            et_title.setVisibility(View.GONE);
            iv_close_title.setVisibility(View.GONE);
        }
    }

    /**
     * Mirrors toggleTitleEdit for the URL, and the local url likewise shadows the field that the
     * save click compares against.
     */
    private void toggleUrlEdit(boolean focus) {
        if (focus) {
            tv_url.setVisibility(View.GONE);
            String url = tv_url.getText().toString();
            et_url.setText(url);

            if (!BrowserUtils.isBlank(url)) {
                et_url.setSelection(url.length());
            }
            et_url.setVisibility(View.VISIBLE);
            et_url.requestFocus();
            iv_close_url.setVisibility(View.VISIBLE);
        } else {
            tv_url.setVisibility(View.VISIBLE);
            tv_url.setText(et_url.getText().toString());
            et_url.setVisibility(View.GONE);
            iv_close_url.setVisibility(View.GONE);
        }
    }

    /**
     * Closes the other field before toggling this one, so at most one field is in edit mode at a
     * time.
     */
    private void onEditFocusChange(int childViewId, boolean focus) {
        if (childViewId == R.id.et_title) {
            toggleUrlEdit(false);
            toggleTitleEdit(focus);
        } else if (childViewId == R.id.et_url) {
            toggleTitleEdit(false);
            toggleUrlEdit(focus);
        }
    }
}
