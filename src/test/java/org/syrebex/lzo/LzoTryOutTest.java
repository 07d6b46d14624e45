package org.syrebex.lzo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The LZO try-out as it runs: test1 compresses c:\words.txt into c:\words_comp.txt and test2 gives
 * back c:\words_uncomp2.txt (here file names in the working directory).
 */
public class LzoTryOutTest
{
	@org.junit.jupiter.api.Test
	void compressedFileDecompressesToTheSameBytes() throws Exception
	{
		Path words = Path.of("c:\\words.txt");
		Path compressed = Path.of("c:\\words_comp.txt");
		Path back = Path.of("c:\\words_uncomp2.txt");
		StringBuilder text = new StringBuilder();
		for (int i = 0; text.length() < 6000; i++)
		{
			text.append("word").append(i % 37).append(' ');
		}
		byte[] bytes = text.toString().getBytes(StandardCharsets.UTF_8);
		try
		{
			Files.write(words, bytes);
			Test.test1();
			Test.test2();
			assertTrue(Files.size(compressed) < bytes.length);
			assertArrayEquals(bytes, Files.readAllBytes(back));
		}
		finally
		{
			Files.deleteIfExists(words);
			Files.deleteIfExists(compressed);
			Files.deleteIfExists(back);
		}
	}
}
