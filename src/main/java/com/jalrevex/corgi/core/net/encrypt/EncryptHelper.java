/*
 * Picks one of two ciphers per instance with its own key, then applies it to outgoing arrays and
 * incoming Netty buffers whose type byte matches. init must run first, because the cipher and the
 * key are set only there.
 */
package com.jalrevex.corgi.core.net.encrypt;

import io.netty.buffer.ByteBuf;

import java.util.Random;

public class EncryptHelper
{
    /** 不加密 */
    public final static byte ENCRYPT_NO = 0;

    /** Storm加密 */
    public final static byte ENCRYPT_STORM = 12;

    /** MTEA加密 */
    public final static byte ENCRYPT_MTEA = 13;

    private byte encryptType;
    private int encryptKey;

    private IEncrypt encrypt;

    public void init()
    {
        // 随机选择 12 或 13
        encryptType = (byte) (new Random().nextInt(2) + 12);

        if (encryptType == ENCRYPT_STORM)
            encrypt = new EncryptStorm();
        else
            encrypt = new EncryptMTEA();

        encryptKey = encrypt.initEncryptKey();
    }

    public byte getEncryptType()
    {
        return encryptType;
    }

    public int getEncryptKey()
    {
        return encryptKey;
    }

    /**
     * Works in place on data. A message tagged with any other type, ENCRYPT_NO included, is left
     * as is.
     */
    public void encrypt(byte messageEncryptType, byte[] data)
    {
        if (messageEncryptType != encryptType)
            return;

        encrypt.encrypt(data, encryptKey);
    }

    /**
     * Consumes the type byte, so on return the reader index sits at the payload either way.
     */
    public byte decrypt(ByteBuf buf)
    {
        byte messageEncryptType = buf.readByte();

        if (encryptType != messageEncryptType)
            return messageEncryptType;

        int length = buf.readableBytes();
        byte[] data = new byte[length];
        buf.getBytes(buf.readerIndex(), data, 0, length);

        encrypt.decrypt(data, encryptKey);

        // Writing at the reader index overwrites the payload with its decrypted copy of the same
        // length. Resetting the writer index keeps the buffer's end unchanged.
        buf.markWriterIndex();
        buf.writerIndex(buf.readerIndex());
        buf.writeBytes(data);
        buf.resetWriterIndex();

        return messageEncryptType;
    }
}
