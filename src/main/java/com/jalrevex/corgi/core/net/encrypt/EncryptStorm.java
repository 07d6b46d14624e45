/*
 * Stream-style cipher over 4-byte big-endian words: each word is XORed with key + seed. The seed
 * draws from a 256-entry table indexed by the key's low byte, and both key and seed change after
 * every word. Bytes past the last full word stay unchanged.
 */
package com.jalrevex.corgi.core.net.encrypt;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.security.SecureRandom;

public class EncryptStorm implements IEncrypt
{
    private int[] _stormKeyTable = new int[256];

    /**
     * Storm加密
     * */
    public EncryptStorm()
    {
        int seed = 0x100001;

        for (int idx = 0; idx < 256; ++ idx)
        {
            // seed stays below 2796203, so seed * 125 cannot overflow an int. Two steps fill the
            // high and low 16 bits of each entry.
            seed = (seed * 125 + 3) % 2796203;
            int t1 = (seed & 0xFFFF) << 16;
            seed = (seed * 125 + 3) % 2796203;
            int t2 = (seed & 0xFFFF);
            _stormKeyTable[idx] = (t1 | t2);
        }
    }

    /**
     * @param data 明文
     * @param key 为种子
     * */
    @Override
    public void encrypt(byte[] data, int key)
    {
        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        IntBuffer intBuffer = byteBuffer.asIntBuffer();

        int seed = 0xEEEEEEEE;
        int datalen = data.length;

        for (int p = 0; p + 4 <= datalen; p += 4)
        {
            seed += _stormKeyTable[key & 0xFF];
            int ch = intBuffer.get(p/4);
            int nch = ch ^ (key + seed);
            key = (~key << 31) + 0x11111111 | key >>> 11;
            // The seed advances with the ciphertext word nch. decrypt does the same with its input
            // ch, so both sides derive identical seeds.
            seed = nch + seed + (seed << 5) + 3;
            intBuffer.put(p/4, nch);
        }
    }

    /**
     * @param data 密文
     * @param key  种子
     */
    @Override
    public void decrypt(byte[] data, int key)
    {

        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        IntBuffer intBuffer = byteBuffer.asIntBuffer();

        int seed = 0xEEEEEEEE;
        int datalen = data.length;

        for (int p = 0; p + 4 <= datalen; p += 4)
        {
            seed += _stormKeyTable[key & 0xFF];
            int ch = intBuffer.get(p/4);
            int nch = ch ^ (key + seed);
            key = (~key << 31) + 0x11111111 | key >>> 11;
            seed = ch + seed + (seed << 5) + 3;
            intBuffer.put(p/4, nch);
        }
    }

    @Override
    public int initEncryptKey()
    {
        SecureRandom random = new SecureRandom();
        // Keys fall in 0 to Integer.MAX_VALUE - 1.
        return random.nextInt(Integer.MAX_VALUE);
    }

}
