package com.tm.uone.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tm.uone.R;
import com.tm.uone.baseclass.BaseActivity;
import com.tm.uone.ordercenter.widgets.SmsOrderDialog;
import com.tm.uone.util.BrowserUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The downloads screen, opened from the menu's "下载管理". It binds the download service and
 * registers as its observer, which hands it the task manager, and lists the visible downloads as
 * DownloadButtonBinder shows them. A row's action button pauses or resumes its download, a tap on
 * a finished download opens its file, and a long press deletes the download with its file. The
 * title bar leads to the download statement.
 */
public class DownloadManagementActivity extends BaseActivity implements DownloadListener2 {

    private DownloadListener manager;
    private List<DownloadTask> tasks = new ArrayList<DownloadTask>();
    private TaskAdapter adapter;
    private TextView emptyView;
    private boolean refreshPosted = false;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ((AppDownloadService.DownloadBinder) service).registerObserver(DownloadManagementActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            refreshPosted = false;
            tasks = manager == null ? new ArrayList<DownloadTask>() : manager.getVisibleTasks();
            emptyView.setVisibility(tasks.isEmpty() ? View.VISIBLE : View.GONE);
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_management);
        ((TextView) findViewById(R.id.commontitle_name)).setText(R.string.download_management_title);
        findViewById(R.id.commontitle_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.download_statement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DownloadManagementActivity.this, StatementActivity.class);
                intent.putExtra("state", StatementActivity.MODE_VIEW);
                startActivity(intent);
            }
        });
        emptyView = (TextView) findViewById(R.id.download_empty);
        ListView listView = (ListView) findViewById(R.id.download_list);
        adapter = new TaskAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openFile(tasks.get(position).getLoadInfo());
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                confirmDelete(tasks.get(position).getLoadInfo());
                return true;
            }
        });
        bindService(new Intent(this, AppDownloadService.class), connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        if (manager != null) {
            manager.clearListener();
        }
        unbindService(connection);
        super.onDestroy();
    }

    /** Pauses a running or waiting download, and resumes a paused or failed one. */
    private void toggle(DownloadTask task) {
        switch (task.getLoadInfo().getState()) {
            case DownloadState.DOWNLOAD:
            case DownloadState.DOWNLOADING:
            case DownloadState.WAITING:
            case DownloadState.STOPPED:
                task.stopTask();
                break;
            case DownloadState.PAUSED:
            case DownloadState.RESUME:
            case DownloadState.FAILED:
                task.startTask();
                break;
        }
        postRefresh();
    }

    private void openFile(LoadInfo info) {
        if (info.getState() != DownloadState.INSTALL) {
            return;
        }
        File file = new File(info.getLocalFile());
        if (!file.exists()) {
            BrowserUtils.showToast(this, R.string.download_file_missing);
            return;
        }
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString()));
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type == null ? "*/*" : type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (Exception e) {
            BrowserUtils.showToast(this, R.string.download_no_app);
        }
    }

    private void confirmDelete(final LoadInfo info) {
        final SmsOrderDialog dialog = new SmsOrderDialog(this);
        dialog.setContent(getString(R.string.download_delete_confirm), info.getTitle(),
                getString(R.string.action_cancel), getString(R.string.action_ok));
        dialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCommitListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manager.removeTask(info.getUrl());
                dialog.dismiss();
                postRefresh();
            }
        });
        dialog.show();
    }

    /** Progress arrives from the download threads; the list is redrawn once per main-thread turn. */
    private synchronized void postRefresh() {
        if (!refreshPosted) {
            refreshPosted = true;
            runOnUiThread(refresh);
        }
    }

    @Override
    public void onTaskUpdated(DownloadListener listener) {
        manager = listener;
        postRefresh();
    }

    @Override
    public void onFileReady(String filePath) {
        postRefresh();
    }

    @Override
    public void onProgress(String filePath, int progressPct) {
        postRefresh();
    }

    @Override
    public void onPaused(String filePath) {
        postRefresh();
    }

    @Override
    public void onResumed(String filePath) {
        postRefresh();
    }

    @Override
    public void onCompleted(String filePath) {
        postRefresh();
    }

    @Override
    public void onFailed(String filePath) {
        postRefresh();
    }

    private class TaskAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return tasks.size();
        }

        @Override
        public Object getItem(int position) {
            return tasks.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.item_download, parent, false);
            final DownloadTask task = tasks.get(position);
            ((TextView) view.findViewById(R.id.download_title)).setText(task.getLoadInfo().getTitle());
            DownloaderFactory.getDownloader(DownloaderFactory.TYPE_HTTP).bindView(view, task);
            view.findViewById(R.id.btn_action).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(task);
                }
            });
            return view;
        }
    }
}
