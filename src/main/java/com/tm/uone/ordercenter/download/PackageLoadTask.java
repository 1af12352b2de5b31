/*
 * Background job that reads the saved user info, takes the first order package in it and builds an
 * AppLoadInfo for each app in that package. For each app it reconciles the stored download task
 * with the version actually installed. doInBackground fills loadedPackages (usable apps keyed by
 * package id) and unusablePackages (apps whose systemVersionMatch is 0). onPostExecute then passes
 * both to the Handler: what 0 with the map as obj and the list in the Bundle, or what 1 when both
 * are empty. The two collections are never cleared, so each call of collectAppInfos adds to them.
 */
package com.tm.uone.ordercenter.download;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.jiajixin.nuwa.Hack;

import com.tm.uone.database.DownloadDatabase;
import com.tm.uone.download.LoadInfo;
import com.tm.uone.request.PooledAsyncTask;
import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;
import com.tm.uone.ordercenter.entity.AppInfo;
import com.tm.uone.ordercenter.entity.OrderPackage;
import com.tm.uone.ordercenter.entity.UserInfo;
import com.tm.uone.util.AppUtils;
import com.tm.uone.util.BrowserUtils;
import com.tm.uone.util.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PackageLoadTask extends PooledAsyncTask<Void, Void, Void> {
    /**
     * Keyed by order package id. fetchOrderPackages adds at most one entry per run.
     */
    private Map<String, List<AppLoadInfo>> loadedPackages = new HashMap<String, List<AppLoadInfo>>();
    private List<AppLoadInfo> unusablePackages = new ArrayList<AppLoadInfo>();

    private Context context;
    private Handler handler;

    public PackageLoadTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        Class<Hack> hackClass = Hack.class;
    }

    /**
     * 获取已经解析好的apk信息
     */
    public void collectAppInfos(OrderPackage orderPackage) {
        List<AppInfo> apps = orderPackage.getApps();
        if (apps != null) {
            // Keyed by package name. Removing an entry here only affects this pass; this method
            // issues no database delete.
            Map<String, LoadInfo> appPackageMap = DownloadDatabase.getInstance(context).getLoadInfoMap();

            List<AppLoadInfo> appLoadInfoList = new ArrayList<>();
            PackageManager pm = context.getPackageManager();
            for (AppInfo appInfo : apps) {
                String packageName = appInfo.getPackageName();

                LoadInfo loadInfo = appPackageMap.get(packageName);
                // No stored task means state 1.
                int state = loadInfo == null ? 1 : loadInfo.getState();

                AppLoadInfo appLoadInfo = new AppLoadInfo();
                appLoadInfo.setSize(appInfo.getSize());
                appLoadInfo.setVersionCode(appInfo.getVersionCode());
                appLoadInfo.setClientVersion(appInfo.getClientVersion());
                appLoadInfo.setIcon(appInfo.getIcon());
                appLoadInfo.setTitle(appInfo.getTitle());
                appLoadInfo.setAppName(appInfo.getAppName());
                appLoadInfo.setIconId(appInfo.getIconId());
                appLoadInfo.setUrl(appInfo.getUrl());
                appLoadInfo.setPackageName(packageName);
                appLoadInfo.setSystemVersionMatch(appInfo.getSystemVersionMatch());
                appLoadInfo.setContainPayItem(appInfo.getContainPayItem());

                boolean containKey = false;
                try {
                    // Success means the app is installed (containKey becomes true). For a missing
                    // app, a leftover task in state 6 or 10 is dropped and the state resets to 1.
                    PackageInfo pi = pm.getPackageInfo(packageName, 0);
                    appLoadInfo.setInstalledVersionCode(pi.versionCode);
                    appLoadInfo.setInstalledVersionName(pi.versionName);
                    containKey = true;
                } catch (PackageManager.NameNotFoundException e) {
                    appLoadInfo.setInstalledVersionCode(0);
                    appLoadInfo.setInstalledVersionName("0");
                    // 已卸载但未删除任务，删除任务
                    if (loadInfo != null
                            && (loadInfo.getState() == 6 || loadInfo.getState() == 10)) {
                        appPackageMap.remove(packageName);
                        state = 1;
                    }
                }

                // The catalog version comes first and the installed version second, the reverse of
                // the argument order in ApkUtils.shouldInstall.
                int result = AppUtils.compareVersionsWithFallback(appLoadInfo.getClientVersion(),
                        appLoadInfo.getVersionCode(), appLoadInfo.getInstalledVersionName(),
                        appLoadInfo.getInstalledVersionCode());
                if (containKey) {
                    // apk info in task
                    LoadInfo loadInfo2 = appPackageMap.get(packageName);
                    // check version
                    if (result > 0) {
                        // less version code, delete or delete info
                        if (loadInfo2 != null) {
                            int taskState = loadInfo2.getState();
                            if (taskState == 6
                                    || taskState == 10
                                    || !(loadInfo2.getUrl().equalsIgnoreCase(appInfo.getUrl()))) {
                                appPackageMap.remove(packageName);
                                state = 0;
                            }
                        } else {
                            state = 0;
                        }
                    } else if (result == 0) {
                        // equals version code, set task status to installed
                        if (loadInfo2 != null) {
                            if (loadInfo2.getState() == 5) {
                                loadInfo2.setState(6);
                            }
                        }
                    } else {// larger version code
                        // Same drop test as the positive branch, but the resulting state is 1.
                        if (loadInfo2 != null) {
                            int taskState2 = loadInfo2.getState();
                            if (taskState2 == 6
                                    || taskState2 == 10
                                    || !(loadInfo2.getUrl().equalsIgnoreCase(appInfo.getUrl()))) {
                                appPackageMap.remove(packageName);
                                state = 1;
                            }
                        } else {
                            state = 1;
                        }
                    }
                }
                // Reads the map again because the branches above may have removed the task. A
                // missing task gets a new LoadInfo with the computed state; an existing one has
                // its state overwritten, with 2 changed to 3. Example: no removal and a stored
                // state of 2 gives a record in state 3.
                LoadInfo loadInfo2 = appPackageMap.get(packageName);
                if (loadInfo2 == null) {
                    loadInfo2 = new LoadInfo(appInfo.getSize(), 0, state, appInfo.getAppName(),
                            appInfo.getUrl(), packageName);
                } else {
                    if (state == 2) {
                        state = 3;
                    }
                    loadInfo2.setState(state);
                }
                // A return value of 1 forces the task state to 10 and leaves status at 0.
                int installState = BrowserUtils.checkInstallStateWithIcon(appLoadInfo, result);
                if (installState == 1) {
                    loadInfo2.setState(10);
                } else if (appLoadInfo.getSystemVersionMatch() != 0 && containKey) {
                    appLoadInfo.setStatus(1);
                }

                appLoadInfo.setDownloadInfo(loadInfo2);

                if (appLoadInfo.getSystemVersionMatch() == 0) {
                    unusablePackages.add(appLoadInfo);
                } else {
                    appLoadInfoList.add(appLoadInfo);
                }
            }
            // Stored even when the list is empty, so loadedPackages is non-empty whenever a
            // package with a non-null app list has been processed.
            loadedPackages.put(orderPackage.getPackageId(), appLoadInfoList);
        }
    }

    @Override
    protected Void doInBackground(Void... args) {
        return fetchOrderPackages(args);
    }

    @Override
    protected void onPostExecute(Void checkInfoList) {
        deliverResult(checkInfoList);
    }

    /**
     * Fetch a list of order packages from data source.
     */
    protected Void fetchOrderPackages(Void... args) {
        // Does nothing when the saved JSON does not parse or the user has no packages. Only the
        // first package is ever collected.
        UserInfo userInfo = JsonUtils.parseObject(OrderCenterPrefs.getUserInfo(), UserInfo.class);
        if (userInfo != null) {
            List<OrderPackage> orderPackageList = userInfo.getPackages();

            if (orderPackageList != null && orderPackageList.size() > 0) {
                collectAppInfos(orderPackageList.get(0));
            }
        }

        return null;
    }

    /**
     * Deliver a list of order packages to client using a handler.
     */
    protected void deliverResult(Void result) {
        if (loadedPackages.size() > 0 || unusablePackages.size() > 0) {
            Message message = Message.obtain();
            message.what = 0;
            message.obj = loadedPackages;

            // bundle serializable params
            Bundle data = new Bundle();
            // The cast works because the field is an ArrayList, which implements Serializable.
            data.putSerializable("unusablePackageList", (Serializable) unusablePackages);
            message.setData(data);

            handler.sendMessage(message);
        } else {
            handler.sendEmptyMessage(1);
        }
    }
}
