/*
 * Offers static string encryption helpers. DES encryption and decryption use a key of 16 hex
 * digits, passed in or read from the config parameter cryptKey, and turn cipher bytes into text
 * and back through ByteHelper. RSA decryption takes hex ciphertext and a hex X.509 public key and
 * runs through the BC provider. The static block adds the SunJCE and Bouncy Castle providers when
 * the class loads, before any method runs. Public encrypt and decrypt check and normalise the key,
 * then hand off to the private encryptData or decryptData; bad input raises CharismaException code
 * 5 and crypto failures code 1.
 */
package charisma.sys.common;

import charisma.sys.exception.CharismaException;
import charisma.sys.util.ParamUtil;

import com.sun.crypto.provider.SunJCE;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/** 
 * 密码类型的数据处理类
 */
public final class CryptHelper
{
    /**
     * Only the algorithm name is given, with no mode or padding, so the provider's default DES
     * transformation applies; DES keys are 8 bytes, which is why the public methods demand 16 hex
     * digits.
     */
    private static String algorithm = "DES";

    /**
     * A provider is added only when Security has no property under that provider's name; the BC
     * provider must be present for decryptRSA's Cipher.getInstance("RSA", "BC").
     */
    static
    {
        Provider sunJCE = new SunJCE();

        if (Security.getProperty(sunJCE.getName()) == null)
        {
            Security.addProvider(sunJCE);
        }

        Provider bouncyCastle = new BouncyCastleProvider();

        if (Security.getProperty(bouncyCastle.getName()) == null)
        {
            Security.addProvider(bouncyCastle);
        }
    }

    /**
     * Private so the class is used only through its static methods.
     */
    private CryptHelper()
    {
    }

    /**
     * 用kbytes方式对字符串进行加密
     *
     * @param value 待加密的字符串
     * @param kbytes 密钥
     * @return 加密后的字符串
     * @throws CharismaException 系统内部异常
     */
    private static String encryptData(final String value, byte[] kbytes)
        throws CharismaException
    {
        if (value == null)
        {
            return null;
        }

        try
        {
            SecretKeySpec keySpec = new SecretKeySpec(kbytes, algorithm);
            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            // getBytes uses the platform default charset, and decryptData rebuilds the string with
            // the same default, so a round trip relies on both sides sharing that charset.
            byte[] bytes = cipher.doFinal(value.getBytes());

            // The text produced here is what decryptData turns back into bytes with
            // ByteHelper.hex2Byte.
            return ByteHelper.byte2Hex(bytes);
        }
        catch (Exception ex)
        {
            throw new CharismaException(1, "",
                ex);
        }
    }

    /**
     * 用kbytes方式对字符串进行解密
     *
     * @param value 待解密的字符串
     * @param kbytes 密钥
     * @return 解密得到的字符串
     * @throws CharismaException 系统内部异常
     */
    private static String decryptData(final String value, byte[] kbytes)
        throws CharismaException
    {
        if (value == null)
        {
            return null;
        }

        byte[] bytes = null;
        byte[] decryptBytes = null;

        try
        {
            // Text that hex2Byte rejects raises code 5 with the offending value in the message;
            // later cipher failures such as a wrong key or bad padding raise code 1.
            bytes = ByteHelper.hex2Byte(value);
        }
        catch (NumberFormatException ex)
        {
            throw new CharismaException(5,
                "参数值(" + value + ")不是合法的待解密的字符串!");
        }

        try
        {
            SecretKeySpec key = new SecretKeySpec(kbytes, algorithm);
            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(Cipher.DECRYPT_MODE, key);

            decryptBytes = cipher.doFinal(bytes);
        }
        catch (Exception ex)
        {
            throw new CharismaException(1, "",
                ex);
        }

        return new String(decryptBytes);
    }

    /**
     * 用配置参数cryptKey给定的密钥对字符串进行解密
     *
     * @param value 待解密的字符串
     * @return 解密后的字符串
     * @throws CharismaException 系统内部异常
     */
    public static String decrypt(final String value)
        throws CharismaException
    {
        // The key comes from configuration on each call, so a changed cryptKey applies to the next
        // call.
        return decrypt(value, ParamUtil.getConfigParamValue("cryptKey"));
    }

    /**
     *  用指定密钥对字符串进行解密
     *
     * @param value 待解密的字符串
     * @param key 密钥
     * @return 解密后的字符串
     * @throws CharismaException 系统内部异常
     */
    public static String decrypt(final String value, String key)
        throws CharismaException
    {
        // A leading 0x in either case is dropped before the length check, so "0x" followed by 16
        // digits (18 characters) passes and yields 8 key bytes.
        if (!StringHelper.isHexNumber(key))
        {
            throw new CharismaException(5,
                "给定的参数不是合法的十六进制字串！");
        }

        if (key.toLowerCase().startsWith("0x"))
        {
            key = key.substring(2);
        }

        if (key.length() != 16)
        {
            throw new CharismaException(5,
                "密钥长度必须为16位！");
        }

        return decryptData(value, ByteHelper.hex2Byte(key));
    }

    /**
     * 解密RSA值
     * 
     * @param cipherText	待解密的数据
     * @param keyStr	公钥
     * @return	解密后的字符串
     * @throws CharismaException 系统内部异常
     */
    public static final String decryptRSA(String cipherText, String keyStr) throws CharismaException
    {
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(ByteHelper.hex2Byte(keyStr));
        byte[] dataBytes = null;

        try
        {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey publicKey = keyFactory.generatePublic(x509KeySpec);
            Cipher rsaCipher = Cipher.getInstance("RSA", "BC");
            // Mode 2 is Cipher.DECRYPT_MODE; decrypting with a public key recovers data that was
            // encrypted with the matching private key.
            rsaCipher.init(2, publicKey);
            byte cipherDecode[] = ByteHelper.hex2Byte(cipherText);
            // The ciphertext is split into chunks of the cipher's block size, each decrypted by
            // its own doFinal; with a block size of 128 and 300 input bytes, chunks start at 0,
            // 128 and 256, the last being 44 bytes.
            int dataLength = rsaCipher.getBlockSize();
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            
            // 按块大小分段解密
            for(int i = 0; i < cipherDecode.length; i += dataLength)
            {
            	if (cipherDecode.length - i >= dataLength)
            	{
            		bout.write(rsaCipher.doFinal(cipherDecode, i, dataLength));
            	}
            	else
            	{
            		bout.write(rsaCipher.doFinal(cipherDecode, i, cipherDecode.length - i));
            	}
            }
            
            bout.flush();
            bout.close();
            dataBytes = bout.toByteArray();
        }
        catch(Exception e)
        {
            // A CharismaException is rethrown unchanged; any other failure is wrapped as code 1
            // with the cause kept.
            if(!(e instanceof CharismaException))
            {
                throw new CharismaException(1, "", e);
            }
            else
            {
                throw (CharismaException)e;
            }
        }
        
        // The joined plaintext bytes are decoded with the platform default charset.
        return new String(dataBytes);
    }
    
    /**
     * 用配置参数cryptKey给定的密钥对字符串进行加密
     *
     * @param value 待加密的字符串
     * @return 加密后的字符串
     * @throws CharismaException 系统内部异常
     */
    public static String encrypt(final String value)
        throws CharismaException
    {
        return encrypt(value, ParamUtil.getConfigParamValue("cryptKey"));
    }

    /**
     * 用指定密钥对字符串进行加密
     *
     * @param value 待加密的字符串
     * @param key 密钥
     * @return 加密后的字符串
     * @throws CharismaException 系统内部异常
     */
    public static String encrypt(final String value, String key)
        throws CharismaException
    {
        // Same key rules as decrypt, so a key accepted here is also accepted when decrypting.
        if (!StringHelper.isHexNumber(key))
        {
            throw new CharismaException(5,
                "给定的参数不是合法的十六进制字串！");
        }

        if (key.toLowerCase().startsWith("0x"))
        {
            key = key.substring(2);
        }

        if (key.length() != 16)
        {
            throw new CharismaException(5,
                "密钥长度必须为16位！");
        }

        return encryptData(value, ByteHelper.hex2Byte(key));
    }

    /**
     * 对给定的字符串进行MD5加密
     *
     * @param value 待加密的字符串
     * @return 加密后的字符串
     * @throws CharismaException 系统内部异常
     */
    public static String md5(final String value)
        throws CharismaException
    {
        // A null input is returned as null without hashing.
        if (value == null)
        {
            return value;
        }

        MessageDigest messageDigest = null;

        try
        {
            messageDigest = MessageDigest.getInstance("MD5");
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new CharismaException(1, "",
                e);
        }

        // The input is hashed as default-charset bytes, and the 16-byte digest is returned as text
        // through ByteHelper.byte2Hex.
        messageDigest.update(value.getBytes());

        return ByteHelper.byte2Hex(messageDigest.digest());
    }
}
