/*
 * Hosts one user's address screens by swapping a single content fragment among page types 1 (new
 * address), 2 (edit address) and 3 (choose address). Each showPage call pushes a PageState, sets
 * the title and delete button, and replaces the fragment. The back button, the back key and the
 * delete button check the top state and the user's address count in AddressDatabase to choose
 * between the chooser, the new-address page and finishing.
 */
package com.tm.uone.ubenefits.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.tm.uone.BaseFragmentActivity;
import com.tm.uone.BrowserApp;
import com.tm.uone.R;
import com.tm.uone.database.AddressDatabase;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class AddressManageActivity extends BaseFragmentActivity{
	
	 /**
	  * Grows by one on each showPage call; only the back key pops it.
	  */
	 private Stack<PageState> stateStack = new Stack<PageState>();
	 private String userId;
	 private TextView backButton;
	 private TextView titleText;
	 private TextView deleteButton;
	 /**
	  * The fragment last built by showPage; the delete handler casts it to AddressEditFragment.
	  */
	 private Fragment currentFragment;
	 public class PageState{
		  
		  public int previousType;
		  public int pageType;
		  public Map<String, Object> params;
		  
		  public PageState(int previousType, int type, Map<String, Object> params){
			  
			   this.previousType = previousType;
			   this.pageType = type;
			   this.params = params;
		  }
	 }

	 
	 private void initPage(String userId){
		  // The count is per userId, so a user with no saved rows starts on the new-address page.
		  long addressCount = AddressDatabase.getInstance(BrowserApp.getAppContext()).getAddressCount(userId);
		  
		  if(addressCount > 0){
			   
			   //有地址了，直接进入选择地址页面
			   showPage(0, 3, null);
		  }else{
			   
			   showPage(0, 1, null);
		  }
	 }
	 
	 private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			PageState state = peekState();
			
			if(state != null){
				switch (v.getId()) {
				case R.id.tv_address_manage_back:
					// From a new or edit page, this goes to the chooser if any address exists and
					// otherwise leaves; from the chooser it leaves. Unlike the back key, this path
					// does not pop the stack first.
					if(state.pageType != 3){
						long addressCount = AddressDatabase.getInstance(BrowserApp.getAppContext()).getAddressCount(userId);
						if(addressCount > 0){
							showPage(state.pageType , 3, null);
						}
						else{
							finish();
						}
					}
					else{
						finish();
					}
					break;
				case R.id.tv_address_manage_delete:
					// Only the type 2 branch of showPage makes the delete button visible, and that
					// branch sets currentFragment to an AddressEditFragment.
					String editId = ((AddressEditFragment)currentFragment).getAddressId();
					AddressDatabase.getInstance(BrowserApp.getAppContext()).deleteAddress(editId);
					long addressCount = AddressDatabase.getInstance(BrowserApp.getAppContext()).getAddressCount(userId);
					
					if(addressCount > 0){
						// Whether the removed address was the default is passed to the chooser as
						// "isDefault"; with no addresses left, the user goes to the new-address
						// page instead.
						boolean isDefault = ((AddressEditFragment)currentFragment).isDefault();
						
						Map<String, Object> param = new HashMap<String, Object>();
						param.put("isDefault", isDefault);
						showPage(0, 3,  param);
					}
					else{
						
						showPage(0, 1,  null);
					}
					
					break;

				default:
					break;
				}
			}
		}
	 };

	 public PageState popState(){
		  
		  PageState state = null;
		  if(!stateStack.empty())
			   state = stateStack.pop();
		  
		  return state;
	 }
	 
	 public void showPage(int previousType, int type, Map<String, Object> param){

		  pushState(new PageState(previousType, type, param));
		  // peekDecorView can return null, so the keyboard is hidden only when a window view
		  // exists.
		  View view = this.getWindow().peekDecorView();
		  if (view != null) {
			   InputMethodManager inputmanger = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			   inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		  }
		  Bundle bundle = new Bundle();
		  switch (type) {
		  case 1:
			   titleText.setText(R.string.title_new_address);
			   deleteButton.setVisibility(View.GONE);
			   currentFragment = new AddressEditFragment(type, null);
			   bundle.putString("userId", userId);
			   currentFragment.setArguments(bundle);
			   break;
		  case 2:
			   titleText.setText(R.string.title_edit_address);
			   deleteButton.setVisibility(View.VISIBLE);
			   currentFragment = new AddressEditFragment(type, param);
			   bundle.putString("userId", userId);
			   currentFragment.setArguments(bundle);
			   break;
		  case 3:
			   titleText.setText(R.string.select_address);
			   currentFragment  = new AddressSelectFragment(param);
			   bundle.putString("userId", userId);
			   currentFragment.setArguments(bundle);
			   deleteButton.setVisibility(View.GONE);
			   break;

		  default:
			   break;
		  }
		  FragmentTransaction needTransaction = getSupportFragmentManager().beginTransaction();
		  needTransaction.replace(R.id.content, currentFragment);
		  // Allows the commit even after the activity state is saved, though this change may then
		  // be lost if the activity is restored.
		  needTransaction.commitAllowingStateLoss();
	 }

	 public void pushState(PageState state){
		  stateStack.push(state);
	 }

	 public PageState peekState(){
		  
		  PageState state = null;
		  if(!stateStack.empty())
			   state = stateStack.peek();
		  
		  return state;
	 }
	 
	 
	 private void initViews(){
		  backButton = (TextView)findViewById(R.id.tv_address_manage_back);
		  titleText = (TextView)findViewById(R.id.tv_address_manage_titletext);
		  deleteButton = (TextView)findViewById(R.id.tv_address_manage_delete);
		  backButton.setOnClickListener(clickListener);
		  deleteButton.setOnClickListener(clickListener);
	 }

	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);
		  setContentView(R.layout.activity_address_manage);
		  // The starting intent must carry a "userId" extra. initViews must run before initPage
		  // because showPage writes to titleText and deleteButton.
		  userId = getIntent().getExtras().getString("userId");
		  initViews();
		  initPage(userId);
	 }

	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		  boolean result = true;
		  // Only the first press is handled, so a held key does not repeat the logic; the method
		  // returns true and consumes the key even when the stack is empty.
		  if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			   
			   PageState state = peekState();
			   if(state != null){
					if(state.pageType != 3){
						popState();
						long addressCount = AddressDatabase.getInstance(BrowserApp.getAppContext()).getAddressCount(userId);
						if(addressCount > 0){
							showPage(state.pageType , 3, null);
						}
						else{
							finish();
						}
					}
					else{
						
						finish();
					}
			   }
		  } else {
			   result = super.onKeyDown(keyCode, event);
		  }
		  return result;
	 }
}
