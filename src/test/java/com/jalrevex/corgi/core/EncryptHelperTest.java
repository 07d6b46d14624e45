/*
 * Checks that EncryptHelper's encrypt and decrypt undo each other for both cipher types. Each
 * round builds a new helper until both types have come up or 200 rounds have passed, and the final
 * assertion requires both.
 */
package com.jalrevex.corgi.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.jalrevex.corgi.core.net.encrypt.EncryptHelper;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class EncryptHelperTest
{
	@Test
	void eachCipherDecryptsBackToThePayload()
	{
		byte[] payload = "a payload of twenty-nine byte".getBytes(StandardCharsets.UTF_8);
		Set<Byte> tested = new HashSet<>();
		// init picks one of the two ciphers at random
		for (int i = 0; i < 200 && tested.size() < 2; i++)
		{
			EncryptHelper helper = new EncryptHelper();
			helper.init();
			byte type = helper.getEncryptType();
			// encrypt works in place, so the payload is cloned first, and the result must differ
			// from the plain bytes.
			byte[] data = payload.clone();
			helper.encrypt(type, data);
			assertFalse(Arrays.equals(payload, data));

			// decrypt reads the type byte from the front of the buffer and returns it, leaving the
			// decrypted payload as the readable bytes.
			ByteBuf buf = Unpooled.buffer();
			buf.writeByte(type);
			buf.writeBytes(data);
			assertEquals(type, helper.decrypt(buf));
			byte[] decrypted = new byte[buf.readableBytes()];
			buf.readBytes(decrypted);
			assertArrayEquals(payload, decrypted);
			tested.add(type);
		}
		assertEquals(Set.of(EncryptHelper.ENCRYPT_STORM, EncryptHelper.ENCRYPT_MTEA), tested);
	}
}
