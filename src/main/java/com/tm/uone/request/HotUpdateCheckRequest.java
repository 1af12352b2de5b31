/*
 * Asks the server whether a hot-update patch exists, sending the MD5 of the installed patch. If a
 * patch is offered, it downloads and unpacks it with HotUpdateDownloadTask. onSuccess first checks
 * free space, which also chooses the save directory into savePath. It then clears the patch
 * directory, empties the stored MD5 and records the new file name before starting the download.
 * The new MD5 is stored only when the download succeeds. Each outcome handled here calls
 * BrowserApp.onHotUpdateReady, either directly, through onFailure or from the download listener.
 */
package com.tm.uone.request;

import android.text.TextUtils;

import com.tm.uone.BrowserApp;
import com.tm.uone.R;
import com.tm.uone.entity.HotUpdateEntity;
import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;
import com.tm.uone.thirdparty.ThirdPartyStats;
import com.tm.uone.util.FileUtil;
import com.tm.uone.util.JsonUtils;
import com.tm.uone.util.UoneConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HotUpdateCheckRequest extends ServerRequestTask {
          /**
           * Set only by hasEnoughSpace. That method must run before the download starts, because
           * this path is passed into executeTask.
           */
          private String savePath;
	@Override
	protected String getPath() {
		return  "/uone/is/update/hotUpdate";
	}

	@Override
	protected String getHttpMethod() {
		return  "post";
	}

	@Override
	protected List<NameValuePair> getParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// An empty stored MD5 is sent as an empty string, as happens after an interrupted update
		// clears it.
		String md5 = OrderCenterPrefs.getHotupdateMd5();
		
		params.add(new BasicNameValuePair("md5", TextUtils
				.isEmpty(md5) ? "" : md5));

		return params;
	}

	@Override
	protected Map<String, String> getHeaders() {
		return null;
	}

	@Override
	protected void onSuccess(String result) {
		if (!TextUtils.isEmpty(result)) {
			final HotUpdateEntity entity = JsonUtils.parseObject(result,HotUpdateEntity.class);
			if (entity!=null) {
				// hasEnoughSpace is called for its side effect as well: when it returns true it
				// has filled savePath.
				if(!hasEnoughSpace(entity.getSize())){
					onFailure(-1, BrowserApp.getAppContext().getResources().getString(R.string.hotupdate_spaceinsufficient));
				}else{
					// The old patch and its MD5 are cleared before downloading. If the download
					// fails, the next check therefore sends an empty md5.
					FileUtil.deleteFileRecursive(new File(UoneConstants.PATCH_DIR_PATH));
					OrderCenterPrefs.setHotupdateMd5("");
					OrderCenterPrefs.setHotupdateFilename(entity.getFileName());
					HotUpdateDownloadTask downloadTask = new HotUpdateDownloadTask();
					// The arguments go in the order downloadFile reads them: URL, file name,
					// directory, expected checksum, then size.
					downloadTask.executeTask(entity.getUrl(),entity.getFileName(),savePath,entity.getMd5(),entity.getSize());
					downloadTask.setListener(new HotUpdateDownloadTask.DownloadListener(){

						@Override
						public void onSuccess() {
							OrderCenterPrefs.setHotupdateMd5(entity.getMd5());
							OrderCenterPrefs.setHotupdateFirstLoad(true);
							BrowserApp.onHotUpdateReady();
							
						}

						@Override
						public void onError(int statusCode, String errorMessage) {
						     HotUpdateCheckRequest.this.onFailure(statusCode, errorMessage);
						}
						
					});
				}
			} else {
				// A body that does not parse into an entity is treated as having no update.
				BrowserApp.onHotUpdateReady();
			}
		} else {
			// no patch to fetch: the check is over
			BrowserApp.onHotUpdateReady();
		}

	}

	@Override
	protected void onFailure(int httpStatusCode, String errorMessage) {
		// The event label joins the app version and the stored patch file name; for example,
		// version 2.1 and file p.zip give 2.1-p.zip.
		String deviceId = BrowserApp.getVersionName() + "-" + OrderCenterPrefs.getHotupdateFilename();
		// An empty message falls back to the generic download-failed string.
		if(TextUtils.isEmpty(errorMessage)){
			ThirdPartyStats.reportEvent(BrowserApp.getAppContext(),"hotupdate",deviceId, BrowserApp.getAppContext().getResources().getString(R.string.hotupdate_downloadfail));
		}else{
			ThirdPartyStats.reportEvent(BrowserApp.getAppContext(),"hotupdate",deviceId, errorMessage);
		}
		BrowserApp.onHotUpdateReady();

	}
	
	
	/**
	 * Prefers external storage: if free external space is at least dataSize, the patch goes to the
	 * download directory, otherwise internal data space is tried with PATCH_DIR_PATH. For example,
	 * with 10 MB needed, 5 MB external and 50 MB internal free, savePath becomes PATCH_DIR_PATH.
	 * It returns false and leaves savePath unchanged when neither fits.
	 */
	private boolean hasEnoughSpace(long dataSize){
		long externalSize = FileUtil.getExternalFreeSpace();
		if(externalSize>=dataSize){
			savePath = UoneConstants.UONE_DOWNLOAD_DIR+File.separator;
			return true;
		}else{
			long dataSpaceSize = FileUtil.getDataFreeSpace();
			if(dataSpaceSize>=dataSize){
				savePath = UoneConstants.PATCH_DIR_PATH;
				return true;
			}
		}
		return false;
	}

}
