package TalsaRa.MaSaferJava;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 파일 복호화 API (Madn 암호화파일 형식)
 * 
 * @see streamDec
 * @see Madn
 */
public class Madec {
	/** 암호화파일이 아님 */
	public static final String CODE_NOT_ENCRYPTED = "2001";
	/** 키가 틀리거나 파일이 변경됨 */
	public static final String CODE_AUTH = "2002";

	/** 설정파일 경로 */
	private String strDatPath;
	/** 복호화파일 내용 */
	private byte[] byOut;
	/** Error Code */
	private String strErrorCode;

	/**
	 * 생성자
	 * 
	 * @param strDatPath 설정파일 경로
	 */
	public Madec(String strDatPath) {
		this.strDatPath = strDatPath;
	}

	/**
	 * 설정파일의 키로 복호화하고 복호화파일 길이를 반환한다 (실패시 -1)
	 * 
	 * @param strInFilePath 입력파일명
	 * @param lFileSize 입력파일 길이
	 * @param in 입력파일스트림
	 */
	public long lGetDecryptFileSize(String strInFilePath, long lFileSize, BufferedInputStream in) {
		return lGetDecryptFileSize(strInFilePath, lFileSize, strDatPath, in);
	}

	/**
	 * DEK 파일의 키로 복호화하고 복호화파일 길이를 반환한다 (실패시 -1)
	 * 
	 * @param strInFilePath 입력파일명
	 * @param lFileSize 입력파일 길이
	 * @param strKeyPath DEK 파일명
	 * @param in 입력파일스트림
	 */
	public long lGetDecryptFileSize(String strInFilePath, long lFileSize, String strKeyPath, BufferedInputStream in) {
		SecretKeySpec key = Madn.keyRead(strKeyPath);
		byte[] byIn = Madn.byRead(in, lFileSize);
		if (key == null || byIn == null) {
			strErrorCode = key == null ? Madn.CODE_KEY_READ : Madn.CODE_INPUT;
			return -1;
		}
		if (byIn.length < 8 || !Arrays.equals(byIn, 0, 4, Madn.MAGIC, 0, 4)) {
			strErrorCode = CODE_NOT_ENCRYPTED;
			return -1;
		}
		try {
			int iIv = 8 + ByteBuffer.wrap(byIn, 4, 4).getInt();
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, byIn, iIv, Madn.IV_LENGTH));
			cipher.updateAAD(byIn, 8, iIv - 8);
			byOut = cipher.doFinal(byIn, iIv + Madn.IV_LENGTH, byIn.length - iIv - Madn.IV_LENGTH);
		} catch (Exception e) {
			strErrorCode = CODE_AUTH;
			return -1;
		}
		strErrorCode = Madn.CODE_SUCCESS;
		return byOut.length;
	}

	/**
	 * 복호화파일을 출력한다
	 * 
	 * @param out 출력파일스트림
	 */
	public String strMadec(BufferedOutputStream out) {
		return strErrorCode = Madn.strWrite(byOut, out);
	}

	/**
	 * 마지막 Error Code
	 */
	public String strGetErrorCode() {
		return strErrorCode;
	}
}
