/*
 * Stand-in for J2ME Polish's ZipUtil (de.enough.polish.util), which no registry serves: inflates
 * gzip or zlib data with java.util.zip.
 */
package de.enough.polish.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

public class ZipUtil {

	public static byte[] decompress(byte[] data) throws IOException {
		InputStream in = new ByteArrayInputStream(data);
		in = data.length > 1 && (data[0] & 0xff) == 0x1f && (data[1] & 0xff) == 0x8b
				? new GZIPInputStream(in) : new InflaterInputStream(in);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
