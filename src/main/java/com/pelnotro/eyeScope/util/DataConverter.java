/*
 * Byte-data helpers: Java object serialization to and from byte arrays, ISO-8859-1 decoding of a
 * byte range into a String, and an uppercase hex dump. Errors during serialization and
 * deserialization are caught and surface as a null return.
 */
package com.pelnotro.eyeScope.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;

public class DataConverter
{

    // Object转换为byte数组
    public static byte[] serialize(Object object)
    {
        byte[] bytes = null;
        // object to bytearray
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try
        {
            ObjectOutputStream oo = new ObjectOutputStream(bo);
            oo.writeObject(object);
            oo.flush();
            // Bytes are taken after flush so that buffered output has reached bo; an object that
            // isn't Serializable makes writeObject throw an IOException subclass, so null is
            // returned.
            bytes = bo.toByteArray();
            oo.close();
            bo.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return bytes;
    }

    // byte数组转换为Object
    public static Object deserialize(byte[] bytes)
    {
        Object object = null;
        // bytearray to object
        try
        {
            ByteArrayInputStream bi = new ByteArrayInputStream(bytes);
            ObjectInputStream oi = new ObjectInputStream(bi);
            object = oi.readObject();
            oi.close();
            bi.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        return object;
    }
    public static String toIsoString(byte[] data)
    {
        return toIsoString(data, 0, data.length);
    }

    public static String toIsoString(byte[] data, int length)
    {
        return toIsoString(data, 0, length);
    }

    public static String toIsoString(byte[] data, int offset, int length)
    {
        String result = null;
        if(data == null)
        {
            return result;
        }
        // Rejects an empty array, a negative offset, a non-positive length, or a range past the
        // end; e.g. with data length 10, offset 8 and length 3 only 2 bytes remain, so the result
        // is null.
        if(data.length == 0 || offset < 0 || length <= 0 || offset >= data.length || data.length - offset < length)
        {
            return result;
        }

        byte[] tempData = new byte[length];
        System.arraycopy(data, offset, tempData, 0, length);

        try
        {
            // ISO-8859-1 maps each byte to the char of the same value 0..255, so the string
            // mirrors the bytes one to one.
            result = new String(tempData, "ISO8859-1");
        }
        catch (UnsupportedEncodingException e)
        {

        }
        return result;
    }

    public static String toHexString(byte[] data)
    {
        StringBuilder sb = new StringBuilder("");
        String temp = "";
        for(int i = 0; i < data.length; i++)
        {
            // Masking with 0xFF makes negative bytes 0..255; single digits get a leading zero and
            // each byte is followed by a space, e.g. {0x0A, (byte)0xFF} gives "0A FF ".
            temp = Integer.toHexString(data[i] & 0xFF).toUpperCase();
            if(temp.length() == 1)
            {
                temp = "0" + temp;
            }
            sb.append(temp).append(' ');
        }
        return sb.toString();
    }
}
