/*
 * Encrypts and decrypts a byte array in place, reading each 8-byte block as two big-endian ints
 * and mixing them for four rounds with the caller's key and a fixed second key. Trailing bytes
 * past the last full block stay unchanged.
 */
package com.jalrevex.corgi.core.net.encrypt;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.security.SecureRandom;

public class EncryptMTEA implements IEncrypt
{
    public EncryptMTEA()
	{

	}

    static int MTEA_MIX_ROUND = 4;

	/**
	 * MTEA加密
	 * @param data 明文
	 * @param key 种子
	 * */
    @Override
    public void encrypt(byte[] data, int key)
    {
        //初始化种子
        int secondKey = 0x11223344;
        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        IntBuffer intBuffer = byteBuffer.asIntBuffer();
        final int datalen = data.length;

        for(int p=0; p + 8 <= datalen; p += 8)
        {
            // p / 4 turns the byte offset into an int index, so y and z are the block's two ints.
            int y = intBuffer.get(p / 4);
            int z = intBuffer.get(p / 4 + 1);
            int seed = 0;

            for(int i = 0; i<MTEA_MIX_ROUND; ++i)
            {
                seed -= 1333941337;

                y += ((z << 3) + key) ^ (z + seed) ^ ((z >>> 6) + secondKey);
                z += ((y << 3) + secondKey) ^ (y + seed) ^ ((y >>> 6) + key);
            }

            intBuffer.put(p/4, y);
            intBuffer.put(p/4+1, z);
        }
    }

	/**
	 * @param data 密文
	 * @param key  种子
	 */
    @Override
    public void decrypt(byte[] data, int key)
    {
        //初始化种子
        int secondKey = 0x11223344;
        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        IntBuffer intBuffer = byteBuffer.asIntBuffer();
        int datalen = data.length;

        for(int p=0; p + 8 <= datalen; p += 8)
        {
            int y = intBuffer.get(p / 4);
            int z = intBuffer.get(p / 4 + 1);
            // Starts from the seed that encryption reaches after its last round (four
            // subtractions, wrapped to 32 bits), then undoes the rounds in reverse order, z before
            // y.
            int seed = -1040798052;

            for(int i = 0; i<MTEA_MIX_ROUND; ++i)
            {
                z -= ((y << 3) + secondKey) ^ (y + seed) ^ ((y >>> 6) + key);
                y -= ((z << 3) + key) ^ (z + seed) ^ ((z >>> 6) + secondKey);
                seed += 1333941337;
            }

            intBuffer.put(p/4, y);
            intBuffer.put(p/4+1, z);
        }
    }


    @Override
    public int initEncryptKey()
    {
        SecureRandom random = new SecureRandom();
        // The bound is exclusive, so keys fall in 0 to Integer.MAX_VALUE - 1 and are never
        // negative.
        return random.nextInt(Integer.MAX_VALUE);
    }
}
