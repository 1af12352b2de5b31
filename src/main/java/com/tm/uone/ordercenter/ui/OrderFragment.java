/*
 * Shows the order-center package page: it picks a package for the user's area, shows it, and
 * offers order, upgrade or unsubscribe actions. onCreateView either waits for a user-info check or
 * calls initAndLoad straight away. initAndLoad runs initData, initViews, bindClickListeners and
 * then loadPackages, in that order, because each step uses fields the one before it set. The
 * package callback fills selectedPackage, packageList and isSinglePackage, and refreshPackageView
 * rebuilds the banner, floating buttons, detail image and upgrade button from them. Bottom and
 * floating buttons appear only after the detail image loads or fails.
 */
package com.tm.uone.ordercenter.ui;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tm.uone.R;
import com.tm.uone.image.ImageLoader;
import com.tm.uone.ordercenter.entity.OrderPackage;
import com.tm.uone.ordercenter.entity.PackageFloatBtn;
import com.tm.uone.ordercenter.entity.PackageInfo;
import com.tm.uone.ordercenter.entity.UserInfo;
import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;
import com.tm.uone.ordercenter.request.OrderCheckRequest;
import com.tm.uone.ordercenter.request.PackageInfoRequest;
import com.tm.uone.ordercenter.widgets.BannerView;
import com.tm.uone.ordercenter.widgets.FloatButtonView;
import com.tm.uone.popwindow.UrlRouter;
import com.tm.uone.thirdparty.ThirdPartyStats;
import com.tm.uone.util.AppUtils;
import com.tm.uone.util.BrowserUtils;
import com.tm.uone.util.JsonUtils;
import com.tm.uone.widgets.DataLoadFailureLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderFragment extends Fragment
{
	private TextView		      backButton;
	private TextView		      applicationButton;
	private TextView		      titleText;
	private TextView		      attribution;
	private LinearLayout       contentLayout;
	private RelativeLayout progressLayout;
	private RelativeLayout bottomLayout;
	private RelativeLayout bottomSpace;
	private LinearLayout orderLayout;
	
	private TextView		     orderButton;
	private TextView		     unsubscribeButton;
	
	private RelativeLayout       errorLayout;
	private ProgressBar           progressBar;
	private DataLoadFailureLayout failureLayout;
	private DataLoadFailureLayout imageFailureLayout;
	
	private TextView       introductionText; //套餐简介
	private RelativeLayout singleLayout;     //价格描述及子标题
	private TextView       subtitleText;
	private LinearLayout   multipleLayout;   //tab形式标题
	private ImageView      contentImage;     //详情图片

	private RelativeLayout advertiseView; //广告位视图
	private LinearLayout floatButtonView; //浮动按钮视图
	
	private TextView        selectedTab;//当前选中的tab标签
	
	private String categoryId;    //营销分类标识，省的唯一标识
	private String subCategoryId; //营销子分类标识，市或行业子分类的标识
	
	private PackageInfo       selectedPackage; //当前选中的产品
	private List<PackageInfo> packageList;     //产品列表
	
	/**
	 * Taken once in initData from UserInfo. refreshPackageView and checkAndStartOrder read
	 * UserInfo.isOrdered() again instead of using this field.
	 */
	private boolean isOrdered;//是否已选套餐
	
	/**
	 * True when the server returns exactly one package, and also when the user has ordered,
	 * because showPackageTabs forces it then.
	 */
	private boolean isSinglePackage; 
	
	//已选的套餐列表
    private String[] packageIds = null;
    
	private ImageLoader         imageLoader;
	private BusinessActivity    activity;
	private View                rootView;
	
	/**
	 * Both requests are kept in fields so a new request can cancel the old one and onDestroyView
	 * can cancel whatever is still running.
	 */
	private PackageInfoRequest packageLoadTask = null;//加载产品列表任务
    private OrderCheckRequest       userInfoTask      = null;//检测用户信息任务
    
    private static OrderFragment  instance;
	/**
	 * Returns the same fragment on every call, so fields such as rootView, imageLoader and the
	 * request tasks stay in place between uses.
	 */
	public static OrderFragment getInstance(){
		if (instance == null){
			instance = new OrderFragment();
		}
		return instance;
	}
	
	public OrderFragment(){}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_order,null);
		// Status 1 means user info is still being fetched, so setup waits for loadUserInfo.
		// rootView must already be set here because initAndLoad finds its views in it.
		if (OrderCenterPrefs.getUserStatus() == 1){
		    loadUserInfo();
		}else{
		    initAndLoad();
		}
		
		return rootView;
	}
	
	/**
	 * 初始化数据信息
	 */
	private void initData(){
		// initData must run before initViews and loadPackages, since both use activity, and
		// loadPackages also uses the ids set here.
		activity = (BusinessActivity) getActivity();
		//获取省和市的id
		String[] ids = activity.getAttributionNames();
		// Expects at least two entries: the province id first, then the city or industry
		// subcategory id.
		categoryId = ids[0];
        subCategoryId = ids[1];
        
        isOrdered = UserInfo.isOrdered();
        
        imageLoader = new ImageLoader(activity, true);
        // For an ordered user only the first ordered package id is sent, so packageIds is either a
        // one-element array or left as it was.
        if (isOrdered){
            UserInfo info = JsonUtils.parseObject(OrderCenterPrefs.getUserInfo(), UserInfo.class);
            if (info != null){
                List<OrderPackage> packages = info.getPackages();
                if (packages != null && packages.size() != 0){
                    OrderPackage pkg = packages.get(0);
                    if (pkg != null){
                        packageIds = new String[]{pkg.getPackageId()};
                    }
                }
            }
        }
	}
	
	/**
	 * 初始化控件
	 */
	private void initViews(View view){
		backButton = (TextView) view.findViewById(R.id.login_back);
		applicationButton = (TextView) view.findViewById(R.id.application);
		int userType = OrderCenterPrefs.getUserType();
        // The app button shows only for a nonzero user type below 7 with the display flag on. For
        // example, type 3 with flag 1 shows it, and type 7 hides it.
        if (userType != 0 && userType < 7 && OrderCenterPrefs.getAppIconDisplay() != 0){
            applicationButton.setVisibility(View.VISIBLE);
        }else{
            applicationButton.setVisibility(View.GONE);
        }
		
		titleText = (TextView) view.findViewById(R.id.titletext);
		titleText.setVisibility(View.VISIBLE);
        
        attribution = (TextView) view.findViewById(R.id.attribution);
        attribution.setVisibility(View.GONE);
        
        //未选择地区显示地区标识
        if (TextUtils.isEmpty(OrderCenterPrefs.getPhoneNum()))
        {
            // With no phone number the title slot shows the resolved area name. Tapping it opens
            // area selection (see buttonClickListener).
            String[] ids = activity.getAttributionNames();
            String attributionName = activity.resolveAreaName(ids[0], ids[1]);
            attribution.setText(attributionName);
            attribution.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.GONE);
        }
        else
        {
            attribution.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
            // With a phone number, the number itself is the title and the area label stays hidden.
            titleText.setText(OrderCenterPrefs.getPhoneNum());
        }
		
		contentLayout = (LinearLayout) view.findViewById(R.id.layout_ll_content);
		
		introductionText = (TextView) view.findViewById(R.id.package_introduction);
		singleLayout = (RelativeLayout) view.findViewById(R.id.package_layout_single);
		subtitleText = (TextView) view.findViewById(R.id.tv_package_subtitle);
		multipleLayout = (LinearLayout) view.findViewById(R.id.package_layout_multiple);
		contentImage = (ImageView) view.findViewById(R.id.package_content_image);
		
		progressLayout = (RelativeLayout) view.findViewById(R.id.rl_order_progress);
		bottomLayout = (RelativeLayout) view.findViewById(R.id.bottom_layout);
		bottomSpace = (RelativeLayout) view.findViewById(R.id.bottom_space);
		unsubscribeButton = (TextView) view.findViewById(R.id.btn_deorder);
		
		orderLayout = (LinearLayout) view.findViewById(R.id.layout_order);
		orderButton = (TextView) view.findViewById(R.id.btn_order);
		
		errorLayout = (RelativeLayout) view.findViewById(R.id.loading_error);
		progressBar = (ProgressBar) view.findViewById(R.id.common_progress);
		// The spinner stays on until the package request ends. On failure showError hides it.
		progressBar.setVisibility(View.VISIBLE);
		failureLayout = (DataLoadFailureLayout) view.findViewById(R.id.common_getfail_layout);
		// Retry clears the failure view, turns the spinner back on and requests the package list
		// again with the current ids.
		failureLayout.setOnClickListener(new DataLoadFailureLayout.OnRefreshListener() {
            
            @Override
            public void onRefresh()
            {
                failureLayout.reset();
                progressBar.setVisibility(View.VISIBLE);
                loadPackages();
            }
        });
		
		imageFailureLayout = (DataLoadFailureLayout) view.findViewById(R.id.getpackageimage_fail_layout);
		// Image retry only fetches the detail image of the current selectedPackage again; the
		// package list is not reloaded.
		imageFailureLayout.setOnClickListener(new DataLoadFailureLayout.OnRefreshListener() {
            
            @Override
            public void onRefresh()
            {
                imageFailureLayout.reset();
                loadDescImage();
            }
        });
	}
	
	/**
	 * 绑定点击事件
	 */
	private void bindClickListeners(){
		// One shared listener handles all five views and tells them apart by view id.
		backButton.setOnClickListener(buttonClickListener);
		applicationButton.setOnClickListener(buttonClickListener);
		unsubscribeButton.setOnClickListener(buttonClickListener);
		orderButton.setOnClickListener(buttonClickListener);
		attribution.setOnClickListener(buttonClickListener);
	}
	
	/**
	 * 从服务器获取产品数据
	 */
	private void loadPackages(){
	    // An earlier request that is still running is cancelled before the field is pointed at a
	    // new one.
	    if (packageLoadTask != null && !packageLoadTask.isCancelled()){
            packageLoadTask.cancel(true);
        }
        packageLoadTask = new PackageInfoRequest(categoryId, subCategoryId, packageIds);
        
        packageLoadTask.setCallback(new PackageInfoRequest.PackageInfoCallback()
        {
            @Override
            public void onPackagesLoaded(List<PackageInfo> packages)
            {
                // More than one package switches to tab mode and keeps the list for tab clicks.
                // Exactly one package switches to single mode and leaves packageList untouched. A
                // null or empty list reports error 5.
                if (packages != null && packages.size() > 0){
                    errorLayout.setVisibility(View.GONE);
                    if (packages.size() > 1){
                        packageList = packages;
                        selectedPackage = packages.get(0);
                        isSinglePackage = false;
                        // showPackageTabs may set isSinglePackage back to true for an ordered user
                        // before refreshPackageView reads it.
                        showPackageTabs(packages);
                    }else{
                        isSinglePackage = true;
                        selectedPackage = packages.get(0);
                    }
                    // Refresh comes first so that checkAndStartOrder sees the chosen
                    // selectedPackage.
                    refreshPackageView();
                    checkAndStartOrder();
                }else{
                	showError(5);
                }
            }
            
            @Override
            public void onFailure(int errorCode, String description)
            {
            	showError(errorCode);
            }
        });
	    packageLoadTask.executeTask();
	}
	
	/**
	 * 展示异常信息
	 */
	private void showError(int code){
		// Hides the order bar, the spinner and the bottom area, then shows the failure view with
		// the given code and the no-data text.
		orderLayout.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		setBottomVisible(false);
		failureLayout.showFailure(code, activity.getResources().getString(R.string.bussiness_nodata));
	}
	
	/**
     * 显示业务套餐tab标签
     */
    private void showPackageTabs(List<PackageInfo> packages){
    	//无套餐或只有一项套餐，则不显示套餐tab
    	if( isOrdered ){
    		// Ordered users get no tabs. The first package is forced as the single selection,
    		// while packageList still holds every package.
    		if ( isSinglePackage == false ){
    			isSinglePackage = true;
    			selectedPackage = packages.get(0);
    		}
    		return;
    	}
    	
        if (packages == null || packages.size() <= 1){
            return;
        }
        
        // Old tabs are removed first so that a reload does not add them twice.
        multipleLayout.removeAllViews();
        for (int i = 0, size = packages.size(); i < size; i++){
            PackageInfo pkg = packages.get(i);
            TextView tabItem = new TextView(activity);
            LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            tabParams.gravity = Gravity.CENTER;
            tabParams.leftMargin = AppUtils.dpToPx(activity, 14);
            
            tabItem.setLayoutParams(tabParams);
            tabItem.setMinWidth(AppUtils.dpToPx(activity, 72));
            tabItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tabItem.setSingleLine(true);
            tabItem.setEllipsize(TextUtils.TruncateAt.END);
            // The tag is the index into packages. tabClickListener reads it back and looks it up
            // in packageList, which the caller set to this same list.
            tabItem.setTag(Integer.valueOf(i));
            tabItem.setText(pkg.getSubtitle());
            tabItem.setGravity(Gravity.CENTER);
            
            int padding = AppUtils.dpToPx(activity, 15);
            tabItem.setPadding(padding, 0, padding, 0);
            tabItem.setOnClickListener(tabClickListener);
    		
    		multipleLayout.addView(tabItem);
    		
    		// The first tab becomes selectedTab; each later tab gets the unselected text colour
    		// and gray background.
    		if (i==0){
    			selectedTab = tabItem;
    		}else{
    			//selectedTab 默认为第一个tab
                tabItem.setTextColor(activity.getResources().getColor(R.color.region_text_black));
                tabItem.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.corners_gray_bg2));
    		}
            // This runs on every pass but always restyles the first tab. Padding is set again
            // because setting a background drawable can replace the view's padding.
            selectedTab.setTextColor(activity.getResources().getColor(R.color.usercenter_title_tabbackground2));
            selectedTab.setBackgroundDrawable(activity.getResources().getDrawable(R.mipmap.package_selected));
            selectedTab.setPadding(padding, 0, padding, 0);
        }
    }
    
	/**
	 * 刷新套餐显示
	 */
    private void refreshPackageView(){
		// With no selection the page shows error 5, the same code used when no packages come back.
		if (selectedPackage == null){
		    showError(5);
		}else{
			//页面显示单一套餐还是多个套餐
			if( isSinglePackage ){
				TextView tips = (TextView) singleLayout.findViewById(R.id.tv_price_title);
				// The price caption reads ordered status from UserInfo at this moment, not from
				// the isOrdered field.
				if( UserInfo.isOrdered() ){
					tips.setText(R.string.order_price_title_ordered);
				}else{
					tips.setText(R.string.order_price_title_unorder);
				}
				singleLayout.setVisibility(View.VISIBLE);
			    multipleLayout.setVisibility(View.GONE);
			}else{
				singleLayout.setVisibility(View.GONE);
				multipleLayout.setVisibility(View.VISIBLE);
			}
		    
		    introductionText.setText(selectedPackage.getIntroduction());
		    subtitleText.setText(selectedPackage.getSubtitle());
		    // Float buttons are added hidden here. loadDescImage then hides the bottom area until
		    // its image arrives.
		    updateAdvertise();
		    updateFloatButtons();
		    loadDescImage();
		    updateUpgradeButton();//默认不显示底部按钮
		}
	}
	
	/**
	 * 更新年包升级按钮
	 */
	private void updateUpgradeButton(){
		// Acts only for ordered users. For example, isExprienced 1 and isSupportUpgrade 1 shows
		// the yellow upgrade button; any other mix hides the order bar.
		if( isOrdered ){
			if ((selectedPackage.getIsExprienced() == 1) && ( selectedPackage.getIsSupportUpgrade() == 1)){
		    	orderLayout.setBackgroundColor(activity.getResources().getColor(R.color.gray_list_bg));
				orderLayout.setVisibility(View.VISIBLE);
				orderButton.setText("升级套餐");
				orderButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.yellowfill_bg));
        	}else{
        		orderLayout.setVisibility(View.GONE);
        	}
		}
	}
	
	/**
	 * 设置底部布局是否显示
	 */
	private void setBottomVisible(boolean visible){
	    // Only bottomSpace follows the flag. bottomLayout is hidden either way and is shown only
	    // by the ordered branch of updateBottomButtons.
	    bottomLayout.setVisibility(View.GONE);
	    bottomSpace.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * 更新底部按钮信息，默认不显示底部按钮
	 */
    private void updateBottomButtons(){
    	// For an ordered user, deOrderType 0 means no bottom area at all. Then a gifted trial
    	// package gets the spacer only if it can be upgraded. Any other ordered package gets the
    	// bottom layout, and non-ordered users get the spacer.
    	if(isOrdered && selectedPackage.getDeOrderType() == 0) {
    		setBottomVisible(false);
    		return;
    	}
    	//赠送体验套餐不显示底部退订按钮
    	if( isOrdered && (selectedPackage.getIsExprienced()==1) ) {
    		//年包赠送体验套餐支持升级的，显示升级按钮
    		if( selectedPackage.getIsSupportUpgrade()==1 ) {
    			setBottomVisible(true);
    			return;
    		}
    		//年包赠送体验套餐不支持升级的，不显示底部按钮
    		setBottomVisible(false);
    		return;
    	}
        //不显示底部升级按钮
    	if( isOrdered ){
	        // The only place that shows bottomLayout, which holds the unsubscribe button.
	        bottomLayout.setVisibility(View.VISIBLE);
	        bottomSpace.setVisibility(View.GONE);
    	}else{
    		setBottomVisible(true);
    	}	
    }

    /**
     * 获取套餐详情介绍信息
     */
    private void loadDescImage(){
        // Resets to the loading state: spinner on, old image hidden, bottom area hidden, image
        // error cleared.
        progressLayout.setVisibility(View.VISIBLE);
        contentImage.setVisibility(View.GONE);
        setBottomVisible(false);
        imageFailureLayout.reset();
        
        // The listener on the ImageLoader created in initData is replaced on each call, so only
        // the latest request's callbacks update the page.
        imageLoader.setListener(new ImageLoader.LoadListener(){

            @Override
            public void onLoadProgress(int progress) {
                // Each progress callback checks the cache for the current package's image URL;
                // nothing changes until that bitmap is cached.
                Bitmap bm = imageLoader.getCachedBitmap(selectedPackage.getDescImgUrl());
                if (contentImage != null && bm != null){
                	progressLayout.setVisibility(View.GONE);
                    contentImage.setVisibility(View.VISIBLE);
                    updateBottomButtons();//加载完成后再显示按钮
                    setFloatButtonVisible(true);
                    //填充本地图片
                    int pageWidth = activity.getResources().getDisplayMetrics().widthPixels;
                    int bitmapWidth = bm.getWidth();
                    // The ratio is height over width, and the maximum height is screen width times
                    // that ratio. A 720x1440 bitmap on a 1080px-wide screen gives 2.0, so the
                    // maximum height is 2160.
                    float scaleRate = (float) bm.getHeight() / (float) bitmapWidth;
                    ViewGroup.LayoutParams l = contentImage.getLayoutParams();
                    l.width = pageWidth;
                    l.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    contentImage.setLayoutParams(l);
                    contentImage.setMaxWidth(pageWidth);
                    contentImage.setMaxHeight((int)((float)pageWidth * scaleRate));
                    contentImage.setImageBitmap(bm);
                }
            }

            @Override
            public void onLoadFailed() {
            	// On failure the default failure view is shown and the floating buttons still
            	// appear, but the bottom area stays hidden.
            	imageFailureLayout.showDefault(activity);
            	setBottomVisible(false);
            	setFloatButtonVisible(true);
            }
        });
        
        // The URL is read from selectedPackage now, so a tab switch before this line changes which
        // image loads.
        imageLoader.loadImage(selectedPackage.getDescImgUrl());
    }
    
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Cancels both requests when the view goes away.
        if (packageLoadTask != null && !packageLoadTask.isCancelled()){
            packageLoadTask.cancel(true);
        }
        if (userInfoTask != null && !userInfoTask.isCancelled()){
            userInfoTask.cancel(true);
        }
    }
    
    /**
     * 设置广告位
     */
    private void updateAdvertise(){
        // Removes the previous banner and inserts the new one at index 0, so exactly one banner
        // sits at the top of contentLayout.
        if (advertiseView != null){
            contentLayout.removeView(advertiseView);
        }
        advertiseView = new BannerView(activity).createView(selectedPackage.getAdvertiseImgUrl());
        contentLayout.addView(advertiseView, 0);
    }
    
    /**
     * 设置浮动按钮
     */
    private void updateFloatButtons(){
        // The old floating view is removed only when the root is a RelativeLayout. The unchecked
        // cast below means the root has to be one, or it throws.
        if (floatButtonView != null && rootView instanceof RelativeLayout){
            ((RelativeLayout)rootView).removeView(floatButtonView);
            floatButtonView = null;
        }
        
        // A package with a null or empty event list gets no floating buttons.
        if (selectedPackage.getUoneFloatBtnEvents() == null || selectedPackage.getUoneFloatBtnEvents().size() < 1){
            return;
        }
        
        FloatButtonView fbv = new FloatButtonView(activity);
        fbv.setOnFloatButtonClickListener(new FloatButtonView.OnFloatButtonClickListener()
        {
            
            @Override
            public void onFloatButtonClick(PackageFloatBtn btn)
            {
                if (btn != null){
                	 	// Each tap logs the button's event name and then routes its link through
                	 	// UrlRouter.
                	 	ThirdPartyStats.onEvent(activity, "OrderCenter", "Name",btn.getEventName());
                    UrlRouter.handleUrl(activity, btn.getEventLink());
                }
            }
        });
        floatButtonView = fbv.buildButtons(selectedPackage.getUoneFloatBtnEvents());
        // Added as INVISIBLE, which keeps its layout space. It is shown once the detail image
        // loads or fails.
        setFloatButtonVisible(false);
        ((RelativeLayout)rootView).addView(floatButtonView);
    }
    
    /**
     * Does nothing while no floating view exists.
     */
    private void setFloatButtonVisible(boolean visible){
        if (floatButtonView != null){
        	floatButtonView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }
    
    /**
     * Reads the data and finds the views again, but does not bind listeners again; the views from
     * the same rootView keep the listeners set by initAndLoad.
     */
    public void reload(){
    	initData();
		initViews(rootView);
		loadPackages();
    }
    
    /**
     * Runs the full setup in order: data, views, listeners, then the package request.
     */
    public void initAndLoad(){
    	initData();
        initViews(rootView);
        bindClickListeners();
        loadPackages();
    }
    
    /**
     * 当前用户状态为正在获取用户信息
     */
    private void loadUserInfo(){
        if (userInfoTask != null && !userInfoTask.isCancelled()){
            userInfoTask.cancel(true);
        }
        // Checks the order status for the saved phone number, then continues setup from the
        // callback.
        userInfoTask = new OrderCheckRequest(OrderCenterPrefs.getPhoneNum(), false);
        userInfoTask.setCallback(new OrderCheckRequest.OrderCheckCallback()
        {
            @Override
            public void onUserInfo(UserInfo info)
            {
                // A successful check with null info loads nothing, while a failed check still goes
                // on to load the page.
                if (info != null){
                    initAndLoad();
                }
            }
            
            @Override
            public void onFailure(int errorCode, String description){
                initAndLoad();
            }
        });
        userInfoTask.executeTask();
    }
    
    /**
     * 根据当前选择的套餐构造业务处理流程
     */
    private BaseOrderFlow createOrderHandler(){
        BaseOrderFlow flow = null;
        // Order type 3 uses the web flow, 4 the notify flow and 1 the SMS presenter. Any other
        // value, 0 or 2 for example, uses SmsOrderFlow with the area ids.
        if (selectedPackage.getOrderType() == 3){
            flow = new WebOrderPresenter(activity, selectedPackage);
        }else if (selectedPackage.getOrderType() == 4)
        {
            flow = new NotifyOrderFlow(activity, selectedPackage, categoryId, subCategoryId);
        }else if(selectedPackage.getOrderType() == 1){
            flow = new SmsOrderPresenter(activity, selectedPackage);
        }else{
            flow = new SmsOrderFlow(activity, selectedPackage, categoryId, subCategoryId);
        }
        return flow;
    }
    
    private void checkAndStartOrder(){
    	//订购状态展示，返回结果页面，订购状态不展示
        if (selectedPackage != null && UserInfo.isOrdered() && (OrderCenterPrefs.getUserStatus() == 2 || activity.getBusy())){
            BaseOrderFlow flow = createOrderHandler();
            flow.showOrderSuccess();
            if (activity.getBusy()){
            	activity.setBusy(false);
            }
        }
    }
    
    /**
     * 页面所有监听事件
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v){
        	// Tapping the tab that is already selected does nothing. Otherwise the page is
        	// refreshed for the new package before the styles are swapped.
        	if( selectedTab ==null || selectedTab.equals(v) == false ){
        		// The index is the tag set in showPackageTabs, and it points into packageList.
        		final int selected =  ((Integer) v.getTag()).intValue();
        		selectedPackage = packageList.get(selected);
            	refreshPackageView();//刷新套餐页面显示
            	((TextView)v).setTextColor(activity.getResources().getColor(R.color.usercenter_title_tabbackground2));
            	((TextView)v).setBackgroundDrawable(activity.getResources().getDrawable(R.mipmap.package_selected));
            	int padding = AppUtils.dpToPx(activity, 15);
            	((TextView)v).setPadding(padding, 0, padding, 0);
            
            	//切换tab后背景变化
            	selectedTab.setTextColor(activity.getResources().getColor(R.color.region_text_black));
            	selectedTab.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.corners_gray_bg2));
            	selectedTab.setPadding(padding, 0, padding, 0);
            	
            	// The tapped tab becomes the selected one for the next click.
            	selectedTab = (TextView) v;
        	}
        }
    };
    
    private View.OnClickListener buttonClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.login_back:
			    activity.triggerBackClick();
				break;
			case R.id.attribution:
				ThirdPartyStats.onEvent(activity, "OrderCenter", "Name","选择地区");
			    // The tap is always logged, but area selection opens only when no phone number is
			    // stored.
			    if ( TextUtils.isEmpty(OrderCenterPrefs.getPhoneNum()) )
			    {
				    activity.triggerAttributionClick();
			    }
				break;
			case R.id.application:
				ThirdPartyStats.onEvent(activity, "OrderCenter", "Name","应用中心");
				Intent appIntent = new Intent(activity, AppPageActivity.class);
	    		  Bundle bundle = new Bundle();
	    		  bundle.putString("comefrom", "BussinessCenter");
	    		  appIntent.putExtras(bundle);
	    		  startActivity(appIntent);
	    		
				break;
			case R.id.btn_deorder:
				ThirdPartyStats.onEvent(activity, "OrderCenter", "Name","退订");
				//点击退订跳转到退订页面
				Intent intent = new Intent( activity, UnsubscribeActivity.class);
				// Hands the package key and its unsubscribe type, destination, message and rule to
				// the unsubscribe screen.
				intent.putExtra("packageId", selectedPackage.getKey());
				intent.putExtra("unsubscribeType", selectedPackage.getDeOrderType());
				intent.putExtra("unsubscribeDestination", selectedPackage.getDeOrderDestination());
				intent.putExtra("unsubscribeMessage", selectedPackage.getUnsubscribeMsgText());
				intent.putExtra("unsubscribeRule", selectedPackage.getUnsubscribeRule());
				activity.startActivity(intent);
				break;
			case R.id.btn_order:
				//点击升级到年包套餐
				if( selectedPackage != null && isOrdered && (selectedPackage.getIsExprienced()==1) && (selectedPackage.getIsSupportUpgrade()==1))
				{
					ThirdPartyStats.onEvent(activity, "OrderCenter", "Name","升级套餐");
					Map<String,Object> args = new HashMap<String,Object>();
					args.put("packageId",  selectedPackage.getKey());
			    	activity.navigate(2, 3, args);
				}
				
				break;
			default:
				break;
			}
			
		}
	};
	
}
