/*
 * Holds a fixed string that the constructor passes through ByteCodec.encodeToString, and decrypts
 * that encoded form with StringCipher using a caller's password. decryptAndDecode also decodes the
 * decrypted text with ByteCodec and returns it as a String. It returns null when decryption yields
 * empty text or decoding throws IllegalArgumentException.
 */
package app.secure;

import app.codec.ByteCodec;
import app.codec.StringCipher;
import app.codec.TextUtil;

/**
 * Holds an encoded secret string and decrypts it with a password.
 */
public class SecretStrings {

	private String cipherText = "XwYp8WL8bm6S4wu6yEYmLGy4RRRdJDIhxCBdk3CiNZTwGoj1bScVZEeVp9vBiiIsgwDtqZHP8QLoFM6o6MRYjW8QqyrZBI654mqoUk5SOLDyzordzOU5QhYguEJh54q3K1KqMEXpdEQJJjs1Urqjm2s4jgPfCZ4hMuIjAMRrEQluA7FeoqWMJOwghcLcPVleQ8PLzAcaKidybmwhvNAxIyKRpbZlcDjNCcUvsJYvyzEA9VUIaHkIAJ62lpA3EE3H";

	public SecretStrings() {
		cipherText = ByteCodec.encodeToString(cipherText.getBytes(), 0);
	}
	
	public String decrypt(String password)
	{
		return StringCipher.decrypt(this.cipherText, password);
	}

	public String decryptAndDecode(String password)
	{
		String decrypted = StringCipher.decrypt(this.cipherText, password);
		
		if(TextUtil.isEmpty(decrypted)) {
			return null;
		}
		
		try {
			byte[] byteArray = ByteCodec.decode(decrypted, 0);
			return new String(byteArray);
		} 
		catch(IllegalArgumentException ex) {		
			return null;
		}
		
	}
}
