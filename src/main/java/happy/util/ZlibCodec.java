/*
 * Compresses and decompresses byte arrays in zlib format with java.util.zip. compress deflates at
 * level 9, and decompress inflates until the end of the stream. Each method returns null when an
 * IOException occurs, and decompress also does so when it runs out of memory.
 */
package happy.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ZlibCodec {

	public static byte[] decompress(byte[] bytes) {

		java.util.zip.InflaterInputStream zi = null;
		ByteArrayInputStream bais = null;
		byte[] contents = null;

		try {
			bais = new ByteArrayInputStream(bytes);
			zi = new java.util.zip.InflaterInputStream(bais);

			int size = 0;
			byte[] buffer = new byte[1024];
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Reads in 1024-byte chunks. read returns how many bytes it filled, which can be fewer
			// than the buffer holds, so only that many bytes are copied.
			while ((size = zi.read(buffer, 0, buffer.length)) != -1) {
				out.write(buffer, 0, size);
			}

			contents = out.toByteArray();
			out.flush();
			out.close();
			zi.close();
			bais.close();

		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		return contents;
	}

	public static byte[] compress(byte[] bytes) {
		ByteArrayOutputStream baos = null;
		java.util.zip.DeflaterOutputStream zo = null;
		DataOutputStream dos;
		byte[] re = null;

		try {
            baos = new ByteArrayOutputStream();
            // 9: best compression level
            java.util.zip.Deflater deflater = new java.util.zip.Deflater(9);
            zo = new java.util.zip.DeflaterOutputStream(baos,
					 deflater);
            dos = new DataOutputStream(zo);
            dos.write(bytes);
            dos.flush();
            // Closing zo finishes the deflate stream and writes its trailer before the Deflater is
            // ended and the bytes are taken; taking them earlier would give incomplete output.
            zo.close();
            deflater.end();
            re = baos.toByteArray();
            baos.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return re;
	}

}
