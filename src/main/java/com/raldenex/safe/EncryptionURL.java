/*
 * Builds a request signature by joining the role id, user id, current millisecond timestamp, URL
 * path, an AES-encrypted random number and the token id with underscores. The whole string is then
 * AES-encrypted. getURL and echostr leave the timestamp and plain random number in static fields,
 * and setRequestProPerty sends these as headers next to the signature. getURL and
 * setRequestProPerty are synchronized on the class, so two signings through setRequestProPerty
 * cannot interleave their values. Role ids come from stored preferences, which are filled from a
 * raw properties resource on a miss.
 */
package com.raldenex.safe;

import android.content.Context;

import com.app.raldenex.R;
import com.raldenex.uitils.SharedPrefenceDb;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.security.SecureRandom;
import java.util.Properties;

/**
 * 类描述：将roleid、用户id、时间戳、接口名、随机数和tokenId拼接后加密，生成请求签名
 */
public class EncryptionURL {
	private static Properties prop = null;
	public static long time;
	public static String randomNum = "";

	// 加密url 参数
	// 参数1.=roleid + "_" + usertid + "_" +timestamp +"_"+ UrL +"_" + Echostr + "_" + tokenId;

	public static synchronized String getURL(Context context,
			String roleid, String usertid, String UrL, String tokenId) {
		StringBuffer encryptionContent = new StringBuffer();// 所有的需要加密的参数
		SharedPrefenceDb db = new SharedPrefenceDb(context);
		String mRoleid = db.getRoleid(roleid);
		// On a miss, the properties are loaded and the lookup is retried; a second miss appends
		// the text "null_".
		if (mRoleid == null) {
			getRoleid(context);
			mRoleid = db.getRoleid(roleid);
		}
		encryptionContent.append(mRoleid + "_"); // roleid
		encryptionContent.append(usertid + "_");// userid
		time = System.currentTimeMillis();// 获得时间戳
		encryptionContent.append(time + "_");// 时间戳

		encryptionContent.append(UrL + "_");// +URL静态路径值
		encryptionContent.append(echostr() + "_");// +Echostr
		encryptionContent.append(tokenId);// +tokenId

		String encryption = AesUtil.encrypt(encryptionContent.toString());// 加密
		return encryption.toString();// 加密后的
	}

	/**
	 * 
	 * @方法说明:请求头文件
	 * @方法名称:setRequestProPerty
	 * @方法参数:@param thc
	 * @方法参数:@param mContext
	 * @方法参数:@param roleid
	 * @方法参数:@param usertid
	 * @方法参数:@param UrL url后面拼接的静态参数
	 * @方法参数:@param tokenId
	 * @返回值:void
	 */
	public static synchronized void setRequestProPerty(HttpURLConnection thc,
			Context mContext, String roleid, String usertid, String UrL,
			String tokenId) {
		// 设置msg_signature密钥 即目标密文
		thc.setRequestProperty("msg_signature",
				getURL(mContext, roleid, usertid, UrL, tokenId));
		// 请求密钥的随机数 为解密用
		thc.setRequestProperty("num", randomNum);
		// 请求密钥的时间戳 为解密用
		thc.setRequestProperty("time", time + "");
	}

	/**
	 * 
	 * @方法说明:产生一个随机数代替明文
	 * @方法名称:echostr
	 * @返回值:String
	 */
	public static String echostr() {
		// 创建一个随机数
		SecureRandom ran = new SecureRandom();
		// nextInt(89999999) yields 0 to 89999998, so the value runs from 1000000000 to 1089999998
		// and always has ten digits.
		randomNum = String
				.valueOf(ran.nextInt(89999999) + 1000000000);// 10位随机数
		// 把生成的随机数进行加密(AES)
		String encryption = AesUtil.encrypt(randomNum);
		// 返回加密过的字符
		return encryption;
	}

	public static void getRoleid(Context mContext) {
		// prop is assigned before load, so the resource is read at most once per process, even
		// when that read fails.
		if (prop == null) {
			try {
				InputStream is = mContext.getResources().openRawResource(
						R.raw.user_type);
				InputStream in = new BufferedInputStream(is);

				prop = new Properties();
				prop.load(in);
				in.close();

				SharedPrefenceDb db = new SharedPrefenceDb(mContext);
				// Copies the doctor, patient and visitors entries into preferences, where getURL
				// looks them up.
				db.setDoctorRoleid(prop.getProperty("doctor"));
				db.setPatientRoleid(prop.getProperty("patient"));
				db.setVisitorsRoleid(prop.getProperty("visitors"));

			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
}
