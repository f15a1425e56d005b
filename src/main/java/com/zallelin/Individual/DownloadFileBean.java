/*
 * Holds one download record as plain fields with getters and setters and no logic. Its fields
 * follow the columns DBHelper creates for the download table: _id, store_file_path, url,
 * course_name, class_hour, file_name, down_state and data_from_type.
 */
package com.zallelin.Individual;

/**
 * 离线视频下载记录 (a row of user_table).
 * state: -1 unfinished, 0 done (column down_state). downState: 0 downloading, 1 paused (memory only).
 */
public class DownloadFileBean {

	private int id;
	private String storeFilePath;
	private String url;
	private String fileName;
	private String courseName;
	private String classHour;
	/**
	 * state and downState are Integer, so their getters return null until set, and unboxing that
	 * null into an int throws NullPointerException.
	 */
	private Integer state;
	private Integer downState;
	private int dataFromType;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getStoreFilePath() {
		return storeFilePath;
	}

	public void setStoreFilePath(String storeFilePath) {
		this.storeFilePath = storeFilePath;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public String getClassHour() {
		return classHour;
	}

	public void setClassHour(String classHour) {
		this.classHour = classHour;
	}

	public Integer getState() {
		return state;
	}

	/**
	 * Takes an int, so once set, state cannot be put back to null through this setter.
	 */
	public void setState(int state) {
		this.state = state;
	}

	public Integer getDownState() {
		return downState;
	}

	public void setDownState(int downState) {
		this.downState = downState;
	}

	public int getDataFromType() {
		return dataFromType;
	}

	public void setDataFromType(int dataFromType) {
		this.dataFromType = dataFromType;
	}
}
