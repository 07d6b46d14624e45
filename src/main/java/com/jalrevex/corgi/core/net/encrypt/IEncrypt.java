/*
 * Common contract for the ciphers: create a key, then transform a byte array with it.
 */
package com.jalrevex.corgi.core.net.encrypt;

public interface IEncrypt
{
    /**
     * 初始化种子
     * */
    public int initEncryptKey();

    /** 加密 */
    public void encrypt(byte data[], int key);

    /** 解密 */
    public void decrypt(byte data[], int key);
}
