/*
 * Lists saved download records and drives their downloads. onCreate loads the records from SQLite
 * through UserDao and wraps each one in a DownloadTask. For records with state -1 it also starts a
 * Netroid download, whose callbacks refresh the row button and, on success, mark the record
 * finished in the database. Pause and resume choices are kept in the application's fileMap, so
 * reopening the screen restores them. A row click plays an existing local file, a long click
 * deletes the task after confirmation, and onDestroy discards every live controller.
 */
package com.zallelin.Individual;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.toolbox.FileDownloader;
import com.zallelin.DB.UserDao;
import com.zallelin.MyApplication;
import com.zallelin.R;
import com.zallelin.VideoMedia.VideoMediaPlayPageLocal;
import com.zallelin.util.CustomDialog;
import com.zallelin.util.Netroid;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Map;

/**
 * 下载管理页面
 */
public class MyDownloadActivity extends Activity implements
		OnItemClickListener, OnItemLongClickListener {

	private void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * mDownloadList backs the ListView and is indexed by row position; mTaskList only passes each
	 * task through while onCreate builds the list.
	 */
	private LinkedList<DownloadTask> mTaskList,mDownloadList;
	private ListView lsvTaskCollector;
	private BaseAdapter mAdapter;
	private File mSaveDir;
	/**
	 * Application-wide map from file name to record. It carries a downState of 0 or 1, which
	 * outlives this activity and decides whether a download restarts running or paused.
	 */
	private Map<String, DownloadFileBean> fileMap;
	private ArrayList<DownloadFileBean> downloadFileList;
	private ImageButton btn_back;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_download);

		fileMap = ((MyApplication) this
				.getApplication()).getFileMap();

		mDownloadList = new LinkedList<DownloadTask>();// 下载视频列表
		mTaskList=new LinkedList<MyDownloadActivity.DownloadTask>();//等待下载的视频列表
		UserDao userDao = new UserDao(this);
		//获取下载表中数据
		downloadFileList = userDao.queryUser();// 从sqlite中加载数据
		userDao.close();//释放相关资源
		lsvTaskCollector = (ListView) findViewById(R.id.lsvTaskCollector);
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		mAdapter = new BaseAdapter() {// 适配器
			class Holder {
				Button btnStatus;
				TextView txvTaskName;
				TextView tv_class_hour;
			}

			public int getCount() {
				return mDownloadList.size();
			}

			public DownloadTask getItem(int position) {
				return mDownloadList.get(position);
			}

			public long getItemId(int position) {
				return position;
			}
			/** 将查询到的数据填充到适配器里 */
			public View getView(int position, View convertView, ViewGroup parent) {
				Holder holder = null;
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(
							R.layout.my_download_adapter, null);
					holder = new Holder();
					holder.btnStatus = (Button) convertView
							.findViewById(R.id.btnStatus);
					holder.txvTaskName = (TextView) convertView
							.findViewById(R.id.txvTaskName);
					holder.tv_class_hour = (TextView) convertView
							.findViewById(R.id.tv_class_hour);
					convertView.setTag(holder);

				} else {
					holder = (Holder) convertView.getTag();
				}
				DownloadTask task = getItem(position);
				// 设置视频标题
				holder.txvTaskName.setText(task.downloadFile.getCourseName());
				// 设置视频课时
				holder.tv_class_hour.setText(task.downloadFile.getClassHour());
				// 设置视频的下载状态
				task.btnStatus = holder.btnStatus;
				task.btnStatus.setTag(task.downloadFile.getFileName());
				// invalidate sets the button text before the check below reads it, so this order
				// decides whether the row gets a click listener.
				task.invalidate();
				task.downloadFile.getState();
				// 点击触发下载事件
				if (!"完成".equals(holder.btnStatus.getText().toString())) {
					task.btnStatus.setOnClickListener(new MyClickListener(position));
				} else {
					task.btnStatus.setOnClickListener(null);
				}
				return convertView;
			}
		};
		lsvTaskCollector.setAdapter(mAdapter);
		lsvTaskCollector.setOnItemClickListener(this);
		lsvTaskCollector.setOnItemLongClickListener(this);
		btn_back.setOnClickListener(new MyClickListener());
		// Each stored record becomes one row. Only records with state -1 get a controller; the
		// rest keep a null controller and show 完成.
		for (int i = 0; i < downloadFileList.size(); i++) {
			final DownloadFileBean tmpDownloadFile = downloadFileList.get(i);
			Integer state = tmpDownloadFile.getState();
			mTaskList.add(new DownloadTask(tmpDownloadFile));
			// poll returns the task that was just added, so mTaskList is empty again after each
			// pass.
			final DownloadTask task = mTaskList.poll();
			final String storeFilePath = tmpDownloadFile.getStoreFilePath();
			// Example: "/sdcard/v/a.mp4" gives dir "/sdcard/v", and storeFile is that directory
			// plus the record's file name, used only to log the final size. A path with no slash
			// makes substring throw.
			String dir = storeFilePath
					.substring(0, storeFilePath.lastIndexOf("/"));
			final File storeFile = new File(dir,
					task.downloadFile.getFileName());
			// state is an Integer unboxed here, so a null state throws.
			if (state == -1) {// 未下载完成时
				task.controller = Netroid.addFileDownload(
						tmpDownloadFile.getStoreFilePath(), // 本地文件地址
						task.downloadFile.getUrl(), // 服务端文件地址
						new Listener<Void>() {
							public void onError(NetroidError err) {
								// An error with no message is shown to the user as a missing
								// video; an error with a message is only logged.
								if (err.getMessage()!=null) {
									Log.e("onError : %s", err.getMessage());
								} else {
									Toast.makeText(MyDownloadActivity.this, "您下载的视频\""+task.downloadFile.getCourseName()+"\"不存在", Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onPreExecute() {
								task.invalidate();
							}

							@Override
							public void onProgressChange(
									long fileSize, long downloadedSize) {
								task.onProgressChange(fileSize, downloadedSize);
							}

							@Override
							public void onSuccess(Void response) {
								// The record is saved with state 0, so the next load creates no
								// controller for it, and fileMap stores it with downState 1.
								tmpDownloadFile.setStoreFilePath(storeFilePath);
								tmpDownloadFile.setUrl(task.downloadFile.getUrl());
								tmpDownloadFile.setState(0);
								UserDao userDao = new UserDao(MyDownloadActivity.this);
								userDao.update(tmpDownloadFile);
								userDao.close();//释放相关资源
								tmpDownloadFile.setDownState(1);
								fileMap.put(tmpDownloadFile.getFileName(), tmpDownloadFile);
								showToast(task.downloadFile.getCourseName()+"下载成功!");
							}

							@Override
							public void onFinish() {
								Log.e("onFinish size : %s",Formatter.formatFileSize(MyDownloadActivity.this, storeFile.length()));
								task.invalidate();
							}
						});
				// Restores the earlier choice from fileMap: downState 0 resumes and 1 pauses. A
				// record not yet in fileMap starts paused and is registered with downState 1.
				DownloadFileBean df = fileMap.get(tmpDownloadFile.getFileName());
				if (df != null) {
					Integer tState = df.getState();
					Integer tDownState = df.getDownState();
					if (tState == -1) {// 未下载完成时
						if (tDownState == 0) {// 下载中的
							task.controller.resume();
						}
						if (tDownState == 1) {// 已暂停的
							task.controller.pause();
						}
					}
				} else {
					task.controller.pause();
					tmpDownloadFile.setDownState(1);
					fileMap.put(tmpDownloadFile.getFileName(), tmpDownloadFile);
				}
			}
			mDownloadList.add(task);
		}
	}
	/**
	 * 点击判断进行视频播放
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DownloadTask task = mDownloadList.get(position);
		final String storeFilePath = task.downloadFile.getStoreFilePath();
		//判断视频文件
		File videoFile=new File(storeFilePath);
		// Playback only needs a regular file at the stored path; otherwise the user is asked to
		// finish the download first.
		if(videoFile.exists()&&videoFile.isFile()){
			Intent intent = new Intent(this,VideoMediaPlayPageLocal.class);
			intent.putExtra("courseName", task.downloadFile.getCourseName());// 放置视频标题参数，以传递到下个activity
			intent.putExtra("videoPath", storeFilePath);//需要播放的视频文件
			startActivity(intent);
		}else{
			Toast.makeText(this, "请下载完成再播放!", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * 长点击删除视频
	 */
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		final DownloadTask task = mDownloadList.get(position);
		CustomDialog.Builder builder = new CustomDialog.Builder(MyDownloadActivity.this);
		builder.setTitle("温馨提示");
		builder.setMessage("您确实要删除 \"" + task.downloadFile.getCourseName() + "\" 吗？");
		builder.setPositiveButton("删除", new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The controller is discarded before the row and the database record are removed;
				// finished tasks have no controller.
				if (task.controller != null) {
					task.controller.discard();
				}
				mDownloadList.remove(task);
				mAdapter.notifyDataSetChanged();
				UserDao userDao = new UserDao(MyDownloadActivity.this);
				userDao.deleteByCondition(task.downloadFile);
				userDao.close();//释放相关资源
				dialog.cancel();
			}
		});
		builder.setNegativeButton("取消", new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.create().show();
		// Returning true consumes the long press, so the item click does not also fire.
		return true;
	}

	/**
	 * Pairs a stored record with its row button and optional controller. Progress is cached so
	 * invalidate can redraw the percentage at any time.
	 */
	private class DownloadTask {

		DownloadFileBean downloadFile;
		Button btnStatus;
		FileDownloader.DownloadController controller;
		long fileSize, downloadedSize;

		private DownloadTask(DownloadFileBean downloadFile) {
			this.downloadFile = downloadFile;
		}

		/** 按下载状态刷新按钮文字并记录下载状态 */
		private void invalidate() {
			if (btnStatus != null
					&& TextUtils.equals((String) this.btnStatus.getTag(),
							this.downloadFile.getFileName())) {
				if (controller == null) {
					btnStatus.setText("完成");
				} else {
					// Statuses 0 and 1 record downState 0 and status 2 records 1 in fileMap, which
					// the next opening of this screen uses to resume or pause. Status 1 shows
					// progress: for example, 512 of 2048 bytes gives 25%.
					switch (controller.getStatus()) {
					case 0:
						downloadFile.setDownState(0);
						fileMap.put(downloadFile.getFileName(), downloadFile);
						btnStatus.setText("下载中");
						break;
					case 1:
						if (fileSize > 0 && downloadedSize > 0) {
							btnStatus.setText((int) (downloadedSize * 1.0
									/ fileSize * 100)
									+ "%");
						} else {
							btnStatus.setText("0%");
						}
						downloadFile.setDownState(0);
						fileMap.put(downloadFile.getFileName(), downloadFile);
						break;
					case 2:
						downloadFile.setDownState(1);
						fileMap.put(downloadFile.getFileName(), downloadFile);
						btnStatus.setText("继续");
						break;
					case 3:
						btnStatus.setText("完成");
						break;
					default:
						break;
					}
				}
			}
		}

		private void onProgressChange(long fileSize, long downloadedSize) {
			this.fileSize = fileSize;
			this.downloadedSize = downloadedSize;
			invalidate();
		}
	}

	/**
	 * The no-argument form serves the back button. The positioned form toggles that row's
	 * download, reading mDownloadList at click time.
	 */
	class MyClickListener implements View.OnClickListener {
		
		private int position;

		MyClickListener() {

		}

		MyClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			default:
				// 切换暂停与继续下载
				final DownloadTask task = mDownloadList.get(position);
				// Statuses 0 and 1 pause, 2 resumes, and any other status does nothing; invalidate
				// then updates the label and fileMap.
				switch (task.controller.getStatus()) {
				case 0:
				case 1:
					task.controller.pause();
					task.invalidate();
					break;
				case 2:
					task.controller.resume();
					task.invalidate();
					break;
				default:
					break;
				}
				break;

			}

		}

	}
	@Override
	protected void onDestroy() {
		// Discards every live controller when the screen closes; the downState already in fileMap
		// is what the next visit uses to resume or pause.
		for (DownloadTask task : mDownloadList) {
			if (task.controller != null) {
				task.controller.discard();
			}
		}
		super.onDestroy();
	}

	/**
	 * 按返回键时调用的事件
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
