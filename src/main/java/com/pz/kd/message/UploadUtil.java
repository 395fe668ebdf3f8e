package com.pz.kd.message;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * 单例的文件上传：在后台线程以multipart/form-data把表单字段和一个文件POST到requestURL，
 * 通过OnUploadProcessListener报告文件大小、已上传字节数和服务器的回答。
 */
public class UploadUtil {

	private static UploadUtil uploadUtil;
	private OnUploadProcessListener onUploadProcessListener;

	private UploadUtil() {
	}

	public static synchronized UploadUtil getInstance() {
		if (uploadUtil == null) {
			uploadUtil = new UploadUtil();
		}
		return uploadUtil;
	}

	public void setOnUploadProcessListener(OnUploadProcessListener onUploadProcessListener) {
		this.onUploadProcessListener = onUploadProcessListener;
	}

	public void uploadFile(final String filePath, final String fileKey, final String requestURL,
			final Map<String, String> param) {
		new Thread(new Runnable() {
			public void run() {
				toUploadFile(new File(filePath), fileKey, requestURL, param);
			}
		}).start();
	}

	/**
	 * 回答的responseCode为HTTP状态码，没有连上服务器或读不到文件时为-1
	 */
	private void toUploadFile(File file, String fileKey, String requestURL, Map<String, String> param) {
		String end = "\r\n";
		String boundary = UUID.randomUUID().toString();
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(requestURL).openConnection();
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");
			con.setRequestProperty("Charset", "UTF-8");
			con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
			DataOutputStream ds = new DataOutputStream(con.getOutputStream());
			for (Map.Entry<String, String> entry : param.entrySet()) {
				ds.write(("--" + boundary + end
						+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + end + end
						+ entry.getValue() + end).getBytes("UTF-8"));
			}
			ds.write(("--" + boundary + end
					+ "Content-Disposition: form-data; name=\"" + fileKey + "\"; filename=\"" + file.getName() + "\"" + end
					+ "Content-Type: application/octet-stream" + end + end).getBytes("UTF-8"));
			onUploadProcessListener.initUpload((int) file.length());
			FileInputStream fStream = new FileInputStream(file);
			byte[] buffer = new byte[1024];
			int length;
			int uploadSize = 0;
			while ((length = fStream.read(buffer)) != -1) {
				ds.write(buffer, 0, length);
				uploadSize += length;
				onUploadProcessListener.onUploadProcess(uploadSize);
			}
			fStream.close();
			ds.write((end + "--" + boundary + "--" + end).getBytes("UTF-8"));
			ds.flush();
			int responseCode = con.getResponseCode();
			InputStream is = responseCode < 400 ? con.getInputStream() : con.getErrorStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			while (is != null && (length = is.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
			ds.close();
			onUploadProcessListener.onUploadDone(responseCode, out.toString("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			onUploadProcessListener.onUploadDone(-1, "上传失败：" + e.getMessage());
		}
	}

	public static interface OnUploadProcessListener {
		/** 上传完成，responseCode和服务器的回答 */
		void onUploadDone(int responseCode, String message);

		/** 已上传的字节数 */
		void onUploadProcess(int uploadSize);

		/** 开始上传，文件的字节数 */
		void initUpload(int fileSize);
	}
}
