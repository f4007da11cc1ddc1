/*
 * Manages infrared code files on local storage and parses related data. initDir picks the storage
 * directory into the static PATH_IR, which saveFile, getDir, getPath and getAllPath all build on,
 * so initDir must run first or those paths start with null. getFileInfrared reads a stored file
 * and hands its bytes to ParseCommand, and getLoadIrURLByFileName builds download URLs under
 * IR_CODE_URL. parseIrJson turns a server JSON reply into InfraredProduct entries, and
 * getCommandByInfrared rebuilds an air-conditioner command string from code bytes.
 */
package com.zenlavex.lib.wiwo.infrared;

import android.content.Context;
import android.os.Environment;

import com.zenlavex.lib.wiwo.bo.InfraredProduct;
import com.zenlavex.lib.wiwo.constant.DeviceType;
import com.zenlavex.lib.wiwo.util.LibLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfraredHelper {
	private static final String TAG = "InfraredHelper";
	/**
	 * Static, so one directory is shared by every InfraredHelper instance and holds whatever the
	 * latest initDir call set.
	 */
	private static String PATH_IR;
	private static final String DIR_NAME = "ir";
	public static String IR_CODE_URL = "http://ircode.example/irCode/";

	/**
	 * 初始化存储目录
	 * 
	 * @param context
	 */
	public void initDir(Context context) {
		// External storage is used only when mounted, otherwise the app's private files directory,
		// with an "ir" subdirectory appended in both cases.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			PATH_IR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + DIR_NAME;
		} else {
			PATH_IR = context.getFilesDir().getAbsolutePath() + File.separator + DIR_NAME;
		}
		LibLog.d(TAG, "initDir()-PATH_IR[" + PATH_IR + "]");

		File file = new File(PATH_IR);
		if (!file.exists()) {
			// mkdirs also creates missing parent directories; its result is not checked.
			file.mkdirs();
		}
	}

	public static boolean checkFileExit(String filepath) {
		boolean flag = false;

		return flag;
	}

	/**
	 * 把irs写成文件
	 * 
	 * @param context
	 * @param fileName
	 * @param content
	 */
	public void saveFile(Context context, String fileName, byte[] content) {
		LibLog.d(TAG, "saveFile()-fileName[" + fileName + "],content[" + content + "]");
		// Calls initDir so PATH_IR is set before the file path is built.
		initDir(context);

		// A null content throws here, before any file is touched.
		int len = content.length;
		byte[] buf = new byte[len];
		String inputByte = "";
		for (int index = 0; index < len; index++) {
			// Builds a comma-separated hex dump for the log, e.g. bytes 0x0A, 0xFF give "a,ff,".
			inputByte = inputByte + Integer.toHexString(content[index] & 0xff) + ",";
			buf[index] = content[index];
		}
		LibLog.i(TAG, "接收到十六进制字符串:" + inputByte + "," + "length=" + len);

		FileOutputStream fos = null;

		try {
			File myFile = new File(PATH_IR, fileName);
			if (!myFile.exists()) {
				myFile.createNewFile();
			}
			// FileOutputStream truncates an existing file, so afterwards the file holds exactly
			// content.
			fos = new FileOutputStream(myFile);
			fos.write(content);
			fos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	public String getDir(Context context) {
		return PATH_IR;
	}

	/**
	 * 获取红外编码文件路径
	 * 
	 * @param context
	 * @return 返回文件路径 for example : sdcard/ir/ir.hex
	 */
	public String getPath(Context context, String url) {
		// Joins the directory with the last path segment of url; if url is null or empty,
		// parseFileName returns null and string concatenation appends "null".
		return PATH_IR + File.separator + parseFileName(url);
	}

	/**
	 * 获取红外编码文件路径（带后缀名)
	 * 
	 * @param context
	 * @param deviceName
	 * @return 返回文件路径 for example : sdcard/ir/ir.hex1
	 */
	public String getAllPath(Context context, String deviceName) {
		return PATH_IR + File.separator + deviceName;
	}

	/**
	 * 通过url地址得到最后文件的名字
	 * 
	 * @return
	 */
	public static String parseFileName(String url) {
		LibLog.d(TAG, "parseFileName()-url[" + url + "]");
		if (url == null || url.length() == 0) {
			return null;
		}
		// split drops trailing empty strings, so "a/b/c.hex" yields "c.hex" and "a/b/" yields "b",
		// while "/" gives an empty array and null.
		String[] fileNames = url.split("/");
		if (fileNames != null && fileNames.length > 0) {
			int len = fileNames.length;
			return fileNames[len - 1];
		}
		return null;
	}

	/**
	 * 通过url地址得到最后文件的名字(不带后缀)
	 * 
	 * @return
	 */
	public static String parseFileName2(String url) {
		LibLog.d(TAG, "parseFileName()-url[" + url + "]");
		if (url == null || url.length() == 0) {
			return null;
		}
		String[] fileNames = url.split("/");
		if (fileNames != null && fileNames.length > 0) {
			int len = fileNames.length;
			String fileName = fileNames[len - 1];
			if (fileName != null && fileName.length() > 0) {
				// Cuts at the first dot, so "TV_1.hex.bak" becomes "TV_1"; a name with no dot is
				// returned whole.
				int index = fileName.indexOf(".");
				if (index >= 0) {
					fileName = fileName.substring(0, index);
				}
			}
			return fileName;
		}
		return null;
	}

	public static List<byte[]> getFileInfrared(Context context, String filename) {
		List<byte[]> irs = new ArrayList<byte[]>();
		// A fresh instance runs initDir so the static PATH_IR is set before the read.
		final InfraredHelper infraredHelper = new InfraredHelper();
		infraredHelper.initDir(context);
		final String dir = infraredHelper.getDir(context);
		LibLog.d(TAG, "getFileInfrared()-filename[" + filename + "],dir[" + dir + "]");
		try {
			File file = new File(dir, filename);
			FileInputStream fis = new FileInputStream(file);
			// The buffer is sized from available() and filled by a single read call.
			final byte[] buffer = new byte[fis.available()];
			LibLog.d(TAG, "getFileInfrared()-filename[" + filename + "]文件大小[" + buffer.length + "]");
			fis.read(buffer);
			fis.close();

			try {
				// A parse error leaves irs as the empty list, as does a missing or unreadable
				// file, so callers get an empty list rather than null.
				irs = ParseCommand.obtainFileInfrareds(buffer);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return irs;
	}

	/**
	 * 从红外编码得到命令
	 * 
	 * @param ir
	 * @param deviceType
	 * @return 命令
	 */
	public static String getCommandByInfrared(byte[] ir, int deviceType) {
		String command = null;
		if (ir != null && ir.length > 0) {
			// Only air-conditioner codes are recognized; any other type, or a null or empty ir,
			// returns null.
			switch (deviceType) {
			case DeviceType.AIR_CONDITION:
				command = getAirCommandByInfrared(ir);
				break;
			}
		}
		return command;
	}

	/**
	 * 从红外编码得到空调命令
	 * 
	 * @param ir
	 * @return 命令
	 */
	private static String getAirCommandByInfrared(byte[] ir) {
		String command = null;

		int startPos = 0x12;// 18
		// reads five bytes starting at startPos
		if (ir != null && ir.length >= startPos + 5) {
			// The five bytes at offsets 18 to 22 are read in order as power, mode, temperature,
			// wind and wind direction.
			int power = ir[startPos++] & 0xff;
			int mode = ir[startPos++] & 0xff;
			int temp = ir[startPos++] & 0xff;
			int wind = ir[startPos++] & 0xff;
			int windDir = ir[startPos++] & 0xff;

			// Each value is appended as decimal text with no separators after a leading "2", with
			// temperature moved last: power 1, mode 0, temp 26, wind 2, direction 1 gives
			// "2102126".
			command = "2" + power + mode + wind + windDir + temp;
		}

		return command;
	}

	/**
	 * 获取加载红外服务的URL
	 * 
	 * @param url
	 * @param deviceType
	 * @return
	 */
	public static String getLoadIrURLByFileName(String url, int deviceType) {
		if (url == null || url.length() <= 0) {
			return null;
		}

		// Air-conditioner names go directly under IR_CODE_URL; TV names go under "tv/" and get a
		// "TV_" prefix unless they already contain "TV_" anywhere, so "123.hex" becomes
		// "tv/TV_123.hex". Other types return null.
		if (deviceType == DeviceType.AIR_CONDITION) {
			return IR_CODE_URL + url;
		} else if (deviceType == DeviceType.TV) {
			int index = url.indexOf("TV_");
			if (index >= 0) {
				return IR_CODE_URL + "tv/" + url;
			} else {
				return IR_CODE_URL + "tv/" + "TV_" + url;
			}

		}
		return null;
	}

	/**
	 * 解析json数据
	 * 
	 * @param json
	 * @return
	 */
	public static List<InfraredProduct> parseIrJson(String json) {
		try {
			JSONObject jsObject = new JSONObject(json);
			JSONObject jsonObject = jsObject.getJSONObject("standardIR");
			String errorcode = jsonObject.getString("errorcode");
			// Only errorcode "0" yields a list; other codes are logged with errorMessage and
			// return null, as does any JSONException, including one raised for a missing key.
			if (errorcode != null && errorcode.equals("0")) {
				JSONArray iritemJsonArray = jsonObject.getJSONArray("irLists");
				LibLog.d(TAG, "parseIrJson()-iritemJsonArray[" + iritemJsonArray + "]");
				if (iritemJsonArray != null) {
					List<InfraredProduct> infraredProducts = new LinkedList<InfraredProduct>();
					int irItemCount = iritemJsonArray.length();
					for (int i = 0; i < irItemCount; i++) {
						JSONObject productJsonObject = iritemJsonArray.getJSONObject(i);

						String company = productJsonObject.getString("company");
						String match = productJsonObject.getString("match");
						String command = productJsonObject.getString("order");
						String url = productJsonObject.getString("url");
						// Entries with an empty url are skipped.
						if (url != null && url.length() > 0) {
							InfraredProduct infraredProduct = new InfraredProduct();
							infraredProduct.setCommand(command);
							infraredProduct.setCompany(company);
							// match is cut at its first dot before parsing, so "85.5" becomes 85;
							// a non-numeric match throws NumberFormatException, which propagates
							// out of parseIrJson because only JSONException is caught.
							int index = match.indexOf(".");
							if (index >= 0) {
								match = match.substring(0, index);
							}
							infraredProduct.setMatch(Integer.valueOf(match));
							// Every space is removed from the url, not only leading or trailing
							// ones.
							url = url.replaceAll(" ", "");
							infraredProduct.setUrl(url);
							infraredProducts.add(infraredProduct);
						}
					}
					LibLog.d(TAG, "parseIrJson()-infraredProducts[" + infraredProducts + "]");
					return infraredProducts;
				}
			} else {
				String errorMessage = jsonObject.getString("errorMessage");
				LibLog.e(TAG, "parseIrJson()-errorMessage[" + errorMessage + "],errorcode[" + errorcode + "]");
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		return null;
	}
}
