/*
 * Reads the value stored under a numeric id in the signing block of the installed app's own APK.
 * It takes the central directory offset from the end-of-central-directory record and checks the
 * 24-byte footer just before it, which holds the block size and two magic words. It then walks the
 * id-value pairs and decodes the first match as UTF-8. A mismatch, a malformed pair, a missing id
 * or an IO error yields null.
 */
package com.gartavia.vasdolly.helper;

import android.content.Context;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

//读 APK 签名块 (APK Sig Block 42) 里 VasDolly 写入的 id-value
public class ChannelReaderUtil {

	public static String getChannel(Context context, int id) {
		try (RandomAccessFile apk = new RandomAccessFile(context.getApplicationInfo().sourceDir, "r")) {
			long cdOffset = centralDirOffset(apk);
			// -1 means no record was found, and any offset under 32 cannot hold the 24-byte footer
			// plus the leading 8-byte size field.
			if (cdOffset < 32) {
				return null;
			}
			ByteBuffer footer = read(apk, cdOffset - 24, 24);
			long blockSize = footer.getLong(0);
			// Both 8-byte constants must match the block's magic words, or the APK is treated as
			// having no block.
			if (footer.getLong(8) != 0x20676953204b5041L || footer.getLong(16) != 0x3234206b636f6c42L) {
				return null;
			}
			long pairsStart = cdOffset - blockSize;
			if (blockSize < 24 || pairsStart < 0) {
				return null;
			}
			// The block size excludes its own leading 8-byte field, so cdOffset - blockSize is the
			// first pair, and the last 24 bytes are skipped. Example: blockSize 4096 and cdOffset
			// 100000 read 4072 bytes starting at 95904.
			ByteBuffer pairs = read(apk, pairsStart, (int) (blockSize - 24));
			while (pairs.remaining() >= 12) {
				long len = pairs.getLong();
				int pairId = pairs.getInt();
				// len counts the 4-byte id plus the value, so a length below 4, or one that runs
				// past the buffer, ends the scan with null.
				if (len < 4 || len - 4 > pairs.remaining()) {
					return null;
				}
				byte[] value = new byte[(int) (len - 4)];
				pairs.get(value);
				if (pairId == id) {
					return new String(value, StandardCharsets.UTF_8);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	//找 End of Central Directory, 取中央目录偏移
	private static long centralDirOffset(RandomAccessFile apk) throws IOException {
		long size = apk.length();
		// The record is 22 bytes and may be followed by a comment of up to 0xffff bytes, so only
		// that tail is scanned, or the whole file if it is smaller.
		int scan = (int) Math.min(size, 22 + 0xffff);
		ByteBuffer tail = read(apk, size - scan, scan);
		for (int i = scan - 22; i >= 0; i--) {
			if (tail.getInt(i) == 0x06054b50) {
				return tail.getInt(i + 16) & 0xffffffffL;
			}
		}
		return -1;
	}

	private static ByteBuffer read(RandomAccessFile apk, long offset, int length) throws IOException {
		byte[] buf = new byte[length];
		apk.seek(offset);
		apk.readFully(buf);
		return ByteBuffer.wrap(buf).order(ByteOrder.LITTLE_ENDIAN);
	}
}
