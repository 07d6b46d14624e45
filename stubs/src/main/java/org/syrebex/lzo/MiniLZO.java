// Stands in for org.syrebex.lzo.MiniLZO of the outside miniLZO port (org.syrebex.lzo.Test calls it): LZO1X-1 compression and
// LZO1X decompression handed to org.anarres.lzo; each gives back the LZO error code (0 is LZO_E_OK).
package org.syrebex.lzo;

import org.anarres.lzo.LzoCompressor1x_1;
import org.anarres.lzo.LzoDecompressor1x;
import org.anarres.lzo.lzo_uintp;
import org.syrebex.util.MInt;

public class MiniLZO
{
	public static int lzo1x_1_compress(byte[] in, int inOffset, int inLength, byte[] out, MInt outLength, int[] dict)
	{
		lzo_uintp length = new lzo_uintp();
		int result = LzoCompressor1x_1.compress(in, inOffset, inLength, out, 0, length, dict);
		outLength.v = length.value;
		return result;
	}

	public static int lzo1x_decompress(byte[] in, int inOffset, int inLength, byte[] out, MInt outLength)
	{
		lzo_uintp length = new lzo_uintp();
		int result = LzoDecompressor1x.decompress(in, inOffset, inLength, out, 0, length, null);
		outLength.v = length.value;
		return result;
	}
}
