/*
 * Holds one vision test result as Serializable strings: standard and equivalent acuity values for
 * each eye plus a file path, with plain get and set access and no conversion or checks.
 */
package com.pelnotro.eyeScope.bean;

import java.io.Serializable;

public class TaskResult implements Serializable {
	/**
	 * All values are strings, so any numeric comparison needs parsing first.
	 */
	private String right_eye;// 右眼视力标准值
	private String left_eye;// 左眼视力标准值
	private String right_val;// 右眼视力当量值
	private String left_val;// 左眼视力当量值
	private String file_path;// 文件路径

	public String getFile_path() {
		return file_path;
	}

	public String getLeft_eye() {
		return left_eye;
	}

	public String getLeft_val() {
		return left_val;
	}

	public String getRight_eye() {
		return right_eye;
	}

	public String getRight_val() {
		return right_val;
	}

	public void setFile_path(String file_path) {
		this.file_path = file_path;
	}

	public void setLeft_eye(String left_eye) {
		this.left_eye = left_eye;
	}

	public void setLeft_val(String left_val) {
		this.left_val = left_val;
	}

	public void setRight_eye(String right_eye) {
		this.right_eye = right_eye;
	}

	public void setRight_val(String right_val) {
		this.right_val = right_val;
	}

}
