/*
 * Manual round-trip check of MiniLZO against fixed Windows paths: test1 compresses a file and
 * writes the result, and test2 decompresses that output into a second file, so test2 needs test1
 * to have run first. Each prints the input byte count and the output length returned in outL.v.
 */
package org.syrebex.lzo;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.syrebex.util.MInt;

public class Test {
	public static void test1() throws Exception{		
		String inputfile = "c:\\words.txt";		
		String outputfile = "c:\\words_comp.txt";
		// One read fills at most 10240 bytes, so only that much of the file is processed.
		byte in[] = new byte[10240];
		byte out[] = new byte[in.length+10];
		MInt outL = new MInt();
		int dict[] = new int[65539];
		BufferedInputStream fis = new BufferedInputStream(new FileInputStream(inputfile));
		int length = fis.read(in);
		fis.close();
		MiniLZO.lzo1x_1_compress(in, 0, length, out, outL, dict);
		FileOutputStream fos = new FileOutputStream(outputfile);
		fos.write(out, 0, outL.v);
		fos.close();
		System.out.println(length+"   "+ outL.v);
	}
	public static void test2() throws Exception{		
		String inputfile = "c:\\words_comp.txt";		
		String outputfile = "c:\\words_uncomp2.txt";
		byte in[] = new byte[10240];
		byte out[] = new byte[in.length+10];
		MInt outL = new MInt();
		BufferedInputStream fis = new BufferedInputStream(new FileInputStream(inputfile));
		int length = fis.read(in);
		fis.close();
		MiniLZO.lzo1x_decompress(in, 0, length, out, outL);
		FileOutputStream fos = new FileOutputStream(outputfile);
		fos.write(out, 0, outL.v);
		fos.close();
		System.out.println(length+"   "+ outL.v);
	}
	
}
