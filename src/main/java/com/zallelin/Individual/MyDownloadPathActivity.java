package com.zallelin.Individual;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallelin.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 选择其他下载目录
 * 
 * A folder browser (file_select, rows file_row). It starts in the primary external storage; a
 * folder row opens that folder, the first row ".." goes up one level. Confirming returns the
 * shown folder to DownloadPathListActivity with result code 201 and the extras download_path
 * (String) and sd_type (int: 1 under /storage/sdcard1, else 0).
 */
public class MyDownloadPathActivity extends Activity implements View.OnClickListener {

	public static final int DOWNLOAD_PATH_RESULT_CODE = 201;
	private static final String PARENT = "..";
	private static final String SDCARD1 = "/storage/sdcard1";

	private TextView mPath;
	private ListView lv_list;
	private Button bn_confirm;
	private Button bn_cancle;

	private String curPath;
	/** Names shown in the list: ".." (when there is a parent) and then the sub folders. */
	private List<String> items = new ArrayList<String>();
	private FileAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_select);
		mPath = (TextView) findViewById(R.id.mPath);
		lv_list = (ListView) findViewById(R.id.lv_list);
		bn_confirm = (Button) findViewById(R.id.bn_confirm);
		bn_cancle = (Button) findViewById(R.id.bn_cancle);
		bn_confirm.setOnClickListener(this);
		bn_cancle.setOnClickListener(this);

		adapter = new FileAdapter(this);
		lv_list.setAdapter(adapter);
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String name = items.get(position);
				File dir = PARENT.equals(name) ? new File(curPath).getParentFile() : new File(curPath, name);
				if (dir != null) {
					getFileDir(dir.getPath());
				}
			}
		});

		getFileDir(Environment.getExternalStorageDirectory().getPath());
	}

	/**
	 * Shows filePath and its sub folders, sorted by name. An unreadable folder is not entered.
	 */
	private void getFileDir(String filePath) {
		File dir = new File(filePath);
		File[] files = dir.listFiles();
		if (files == null) {
			Toast.makeText(this, "无法打开该目录", Toast.LENGTH_SHORT).show();
			return;
		}
		curPath = dir.getPath();
		mPath.setText(curPath);
		items.clear();
		if (dir.getParentFile() != null) {
			items.add(PARENT);
		}
		List<String> folders = new ArrayList<String>();
		for (File f : files) {
			if (f.isDirectory() && !f.isHidden()) {
				folders.add(f.getName());
			}
		}
		Collections.sort(folders, String.CASE_INSENSITIVE_ORDER);
		items.addAll(folders);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bn_confirm:
			File dir = new File(curPath);
			if (!dir.canWrite()) {
				Toast.makeText(this, "该目录不可写，请选择其他目录", Toast.LENGTH_SHORT).show();
				break;
			}
			Intent data = new Intent();
			data.putExtra("download_path", curPath);
			data.putExtra("sd_type", curPath.startsWith(SDCARD1) ? 1 : 0);
			setResult(DOWNLOAD_PATH_RESULT_CODE, data);
			finish();
			break;
		case R.id.bn_cancle:
			finish();
			break;
		default:
			break;
		}
	}

	/** One file_row per entry: the back icon for "..", the folder icon for a folder. */
	private class FileAdapter extends BaseAdapter {
		private Context context;

		FileAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.file_row, null);
			}
			ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
			TextView text = (TextView) convertView.findViewById(R.id.text);
			String name = items.get(position);
			icon.setImageResource(PARENT.equals(name) ? R.drawable.back : R.drawable.folder);
			text.setText(name);
			return convertView;
		}
	}
}
