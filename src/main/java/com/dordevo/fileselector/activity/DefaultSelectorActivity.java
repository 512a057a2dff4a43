package com.dordevo.fileselector.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordevo.fileselector.bean.FileInfo;
import com.dordevo.wechatc.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A list of the files of a folder on the external storage, where the user opens folders and picks
 * files. The choice goes out by the broadcast ACTION_SELECT_FILE (to this app only); read it with
 * getDataFromIntent. Stands in for the file-selector library's screen of the same name.
 */
public class DefaultSelectorActivity extends Activity {
    public static final String ACTION_SELECT_FILE = "com.duke.dfileselector.select.file.action";
    private static final String EXTRA_FILES = "select_files";
    private static final String EXTRA_MULTI_SELECT = "multi_select";
    private static final String EXTRA_SHOW_HIDDEN = "show_hidden";
    private static final String EXTRA_MAX_COUNT = "max_count";
    private static final int REQUEST_READ_STORAGE = 1;

    private boolean multiSelect;
    private boolean showHidden;
    private int maxCount;
    private File root;
    private File current;
    private final List<File> entries = new ArrayList<>();
    // Chosen files by path, kept while the user moves between folders.
    private final Map<String, File> selected = new LinkedHashMap<>();

    private TextView pathView;
    private TextView confirmView;
    private TextView emptyView;
    private FileAdapter adapter;

    /**
     * @param multiSelect several files (up to maxCount) confirmed with the button, or one file
     *                    sent as soon as it is tapped
     * @param showHidden  also list files and folders whose name starts with a dot
     */
    public static void startActivity(Context context, boolean multiSelect, boolean showHidden, int maxCount) {
        Intent intent = new Intent(context, DefaultSelectorActivity.class);
        intent.putExtra(EXTRA_MULTI_SELECT, multiSelect);
        intent.putExtra(EXTRA_SHOW_HIDDEN, showHidden);
        intent.putExtra(EXTRA_MAX_COUNT, maxCount);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The files carried by an ACTION_SELECT_FILE broadcast, never null.
     */
    public static List<FileInfo> getDataFromIntent(Intent intent) {
        List<FileInfo> list = intent != null ? intent.<FileInfo>getParcelableArrayListExtra(EXTRA_FILES) : null;
        return list != null ? list : new ArrayList<FileInfo>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fsel_activity_default_selector);
        multiSelect = getIntent().getBooleanExtra(EXTRA_MULTI_SELECT, false);
        showHidden = getIntent().getBooleanExtra(EXTRA_SHOW_HIDDEN, false);
        maxCount = Math.max(1, getIntent().getIntExtra(EXTRA_MAX_COUNT, 1));
        root = Environment.getExternalStorageDirectory();
        current = root;

        pathView = (TextView) findViewById(R.id.fsel_tv_path);
        confirmView = (TextView) findViewById(R.id.fsel_tv_confirm);
        emptyView = (TextView) findViewById(R.id.fsel_tv_empty);
        ListView listView = (ListView) findViewById(R.id.fsel_list);
        listView.setEmptyView(emptyView);
        adapter = new FileAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onEntryClick(entries.get(position));
            }
        });
        findViewById(R.id.fsel_tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        confirmView.setVisibility(multiSelect ? View.VISIBLE : View.GONE);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selected.isEmpty()) {
                    Toast.makeText(DefaultSelectorActivity.this, "请选择文件", Toast.LENGTH_SHORT).show();
                } else {
                    sendSelection();
                }
            }
        });
        updateConfirm();

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_STORAGE);
        }
        load();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_READ_STORAGE) {
            load();
        }
    }

    private void load() {
        entries.clear();
        File[] files = current.listFiles();
        if (files == null) {
            emptyView.setText("无法读取该文件夹");
        } else {
            emptyView.setText("空文件夹");
            for (File file : files) {
                if (showHidden || !file.getName().startsWith(".")) {
                    entries.add(file);
                }
            }
            // Folders first, then by name.
            Collections.sort(entries, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    if (a.isDirectory() != b.isDirectory()) {
                        return a.isDirectory() ? -1 : 1;
                    }
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
        }
        String relative = current.getAbsolutePath().substring(root.getAbsolutePath().length());
        pathView.setText(relative.isEmpty() ? "/" : relative);
        adapter.notifyDataSetChanged();
    }

    private void onEntryClick(File file) {
        if (file.isDirectory()) {
            current = file;
            load();
            return;
        }
        String key = file.getAbsolutePath();
        if (!multiSelect) {
            selected.clear();
            selected.put(key, file);
            sendSelection();
            return;
        }
        if (selected.containsKey(key)) {
            selected.remove(key);
        } else if (selected.size() >= maxCount) {
            Toast.makeText(this, "最多只能选择" + maxCount + "个文件", Toast.LENGTH_SHORT).show();
            return;
        } else {
            selected.put(key, file);
        }
        updateConfirm();
        adapter.notifyDataSetChanged();
    }

    private void updateConfirm() {
        confirmView.setText("确定(" + selected.size() + "/" + maxCount + ")");
    }

    private void sendSelection() {
        ArrayList<FileInfo> list = new ArrayList<>();
        for (File file : selected.values()) {
            list.add(new FileInfo(file));
        }
        Intent intent = new Intent(ACTION_SELECT_FILE);
        intent.setPackage(getPackageName());
        intent.putParcelableArrayListExtra(EXTRA_FILES, list);
        sendBroadcast(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back goes up one folder until the storage root, then closes without a choice.
        if (!current.equals(root) && current.getParentFile() != null) {
            current = current.getParentFile();
            load();
        } else {
            super.onBackPressed();
        }
    }

    private class FileAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public File getItem(int position) {
            return entries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(DefaultSelectorActivity.this).inflate(R.layout.fsel_item_file, parent, false);
            }
            File file = getItem(position);
            ImageView icon = (ImageView) convertView.findViewById(R.id.fsel_iv_icon);
            TextView name = (TextView) convertView.findViewById(R.id.fsel_tv_name);
            TextView info = (TextView) convertView.findViewById(R.id.fsel_tv_info);
            CheckBox check = (CheckBox) convertView.findViewById(R.id.fsel_cb_select);
            name.setText(file.getName());
            if (file.isDirectory()) {
                icon.setImageResource(R.drawable.fsel_ic_folder);
                String[] children = file.list();
                info.setText((children != null ? children.length : 0) + "项");
                check.setVisibility(View.GONE);
            } else {
                icon.setImageResource(R.drawable.fsel_ic_file);
                info.setText(Formatter.formatFileSize(DefaultSelectorActivity.this, file.length()));
                check.setVisibility(multiSelect ? View.VISIBLE : View.GONE);
                check.setChecked(selected.containsKey(file.getAbsolutePath()));
            }
            return convertView;
        }
    }
}
