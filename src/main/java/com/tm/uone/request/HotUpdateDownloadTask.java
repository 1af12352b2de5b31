/*
 * Downloads a hot-update archive on a pooled background thread. It checks that the byte count
 * matches the expected size and that the file's digest matches the checksum, then unzips the
 * archive into the patch directory. executeTask takes five positional arguments: URL, file name,
 * target directory, checksum and a Long size. doInBackground runs downloadFile, and onPostExecute
 * passes its boolean to notifyResult. errorMessage carries the failure reason from the background
 * step to the listener callback.
 */
package com.tm.uone.request;

import com.maa.android.agent.instrumentation.Instrumented;
import com.tm.sdk.instrumentation.HttpInstrumentation;
import com.tm.uone.BrowserApp;
import com.tm.uone.R;
import com.tm.uone.util.FileDigest;
import com.tm.uone.util.FileUtil;
import com.tm.uone.util.UoneConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.impl.client.DefaultHttpClient;

@Instrumented
public class HotUpdateDownloadTask extends PooledAsyncTask<Object, Void, Boolean> {
	public interface DownloadListener{

		public void onSuccess();
		public void onError(int statusCode, String errorMessage);
    }
	private DownloadListener listener;
	/**
	 * Starts empty. Every path in downloadFile that returns false sets it first.
	 */
	private String errorMessage ="";
	public HotUpdateDownloadTask() {
		super();

	}

	@Override
	protected Boolean doInBackground(Object... params) {
		return downloadFile(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		notifyResult(result);
	}

	public void setListener(DownloadListener listener) {
		this.listener = listener;
	}
	
	
	protected Boolean downloadFile(Object... params) {
		int count = 0;
		InputStream is = null;
		FileOutputStream fos = null;

		String downloadUrl = (String) params[0];
		String name = (String) params[1];
		String path = (String) params[2];
		String checkSum = (String) params[3];
		// The size must be passed as a Long; any other type makes this cast throw outside the try
		// block.
		long size = (Long) params[4];
		File file = new File(path, name);
		// Rejects a file name that resolves outside the target directory, for example one
		// containing ../ segments.
		if (!isInsideDirectory(new File(path), file)) {
			errorMessage=BrowserApp.getAppContext().getResources().getString(R.string.hotupdate_downloadfail);
			return false;
		}
		HttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setParameter(ClientPNames.HANDLE_REDIRECTS,
				true);
		try {
			HttpGet httpGet = new HttpGet(downloadUrl);

			HttpResponse response = null;
			// The client built above is an HttpClient, so the request goes through
			// HttpInstrumentation.execute.
			if (!(httpClient instanceof HttpClient))
				response = httpClient.execute(httpGet);
			else {
				response = HttpInstrumentation.execute(
						(HttpClient) httpClient, httpGet);
			}
			HttpEntity httpEntity = response.getEntity();
			int statusCode = response.getStatusLine().getStatusCode();
			// Any other status writes nothing and leaves count at 0, so the size check below fails
			// unless the expected size is 0.
			if (statusCode == HttpStatus.SC_OK) {
				is = httpEntity.getContent();

				byte[] buffer = new byte[4096];
				int len = 0;
				File dir = new File(path);
				// If the directory cannot be created, opening the stream throws and is caught
				// below, again leaving count short.
				if (!dir.exists()) {
					dir.mkdirs();
				}

				fos = new FileOutputStream(file);
				try {
					while ((len = is.read(buffer)) != -1) {
						// Cancelling stops the copy early, so count falls short of size and
						// downloadFile returns false.
						if (isCancelled()) {
							break;
						}
						fos.write(buffer, 0, len);
						count += len;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}

		// Completeness is judged only by byte count. For example, reads of 4096, 4096 and 1808
		// bytes total 10000, which passes only if the server gave size 10000.
		if (count == size) {
			File hotupdatefile = new File(path, name);
            Boolean isSuccess;
            try{
            	// Makes the file readable and executable for all users. A failure here is only
            	// logged and does not stop verification.
            	Runtime.getRuntime().exec("chmod 755 " + hotupdatefile.getAbsolutePath());
            }catch (IOException ex){
                ex.printStackTrace();
            }

     		// Unzipping runs on the background thread, before onPostExecute, and only after the
     		// digest matches.
     		if(verifyChecksum(hotupdatefile, checkSum)){
     			try{
     				FileUtil.unzipToDirectory(hotupdatefile, UoneConstants.PATCH_DIR_PATH);
     				isSuccess = true;
     			}catch (Exception e) {
     				errorMessage=BrowserApp.getAppContext().getResources().getString(R.string.hotupdate_decompression);
     				isSuccess=false;
				}
     		}else{
     			errorMessage=BrowserApp.getAppContext().getResources().getString(R.string.hotupdate_verificationfail);
     			isSuccess=false;
     		}
            return isSuccess;
		} else {
			errorMessage=BrowserApp.getAppContext().getResources().getString(R.string.hotupdate_downloadfail);
			return false;
		}

	}
	
	
	

    /**
     * Runs on the main thread via onPostExecute. With no listener set, the result is dropped.
     */
    protected void notifyResult(Boolean isSuccess) {
		if (listener!=null) {
             if(true==isSuccess){
            	 listener.onSuccess();
             }else{
				 	listener.onError(-1, errorMessage);
				 }
		}
		
	}
    
    
    /**
     * Canonical paths resolve .. segments and symbolic links. The separator is appended to the
     * base so that a sibling such as /data/patch2 does not count as inside /data/patch. Any
     * IOException counts as outside.
     */
    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Compares the digest string from FileDigest with the expected checksum exactly, so any
     * difference in case or format fails. An exception also returns false.
     */
    private boolean verifyChecksum(File file, String checkSum){
    	
    	try {
			if(FileDigest.digestFile(file).equals(checkSum)){
              return true;
          }
		} catch (Exception e) {
			return false;
		}
       return false;
    }

}
