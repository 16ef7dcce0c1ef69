/*
 * Computes the MD5 digest of a whole file and returns it as a 32-character lowercase hex string,
 * or an empty string if opening, mapping or hashing fails.
 */
package example.com.dayconvertcloud.utils.media;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

/**
 * 获取文件的md5值（十六进制字符串）
 */
public class MD5Util {
	public static String getFileMd5(File file) {
		FileInputStream in = null;
		String md5 = "";
		try {
			in = new FileInputStream(file);
			// The read-only mapping runs from offset 0 to the file's current length, so a single
			// update call feeds the digest the entire file.
			MappedByteBuffer byteBuffer = in.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());
			MessageDigest md5_01 = MessageDigest.getInstance("MD5");
			md5_01.update(byteBuffer);
			// Sign 1 keeps the 16-byte digest non-negative. The hex form is padded with leading
			// zeros to 32 characters.
			BigInteger bigInt = new BigInteger(1, md5_01.digest());
			md5 = String.format("%032x", bigInt);
			return md5;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != in) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Reached only after an exception, so md5 still holds the empty string.
		return md5;
	}

}
