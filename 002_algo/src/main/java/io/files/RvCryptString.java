package io.files;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption of the secured data of a project with the key of its licence (AES-GCM, the key
 * derived with the salt). Without a key, which only a licence gives, nothing is encrypted and
 * nothing can be read.
 */
public class RvCryptString
{
	/** @throws GeneralSecurityException without a key */
	public static String encrypt(char[] key, byte[] salt, String text) throws GeneralSecurityException
	{
		if (key == null)
			throw new GeneralSecurityException("no licence key");
		byte[] iv = new byte[12];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = cipher(Cipher.ENCRYPT_MODE, key, salt, iv);
		byte[] data = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(ByteBuffer.allocate(iv.length + data.length).put(iv).put(data).array());
	}

	/** The clear text, empty without a key or when crypted cannot be read with it */
	public static String decrypt(char[] key, byte[] salt, String crypted)
	{
		if (key == null || crypted == null)
			return "";
		try
		{
			byte[] all = Base64.getDecoder().decode(crypted.trim());
			byte[] iv = new byte[12];
			System.arraycopy(all, 0, iv, 0, iv.length);
			return new String(cipher(Cipher.DECRYPT_MODE, key, salt, iv).doFinal(all, iv.length, all.length - iv.length), StandardCharsets.UTF_8);
		}
		catch (GeneralSecurityException | IllegalArgumentException e)
		{
			return "";
		}
	}

	private static Cipher cipher(int mode, char[] key, byte[] salt, byte[] iv) throws GeneralSecurityException
	{
		byte[] k = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(new PBEKeySpec(key, salt != null ? salt : new byte[16], 65536, 128))
				.getEncoded();
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(mode, new SecretKeySpec(k, "AES"), new GCMParameterSpec(128, iv));
		return cipher;
	}
}
