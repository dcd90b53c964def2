package TalsaRa.MaSaferJava;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 파일 암호화 API (매직번호, 헤더길이, 정책 헤더, IV, AES/GCM 암호문)
 * 
 * @see streamDn
 */
public class Madn {
	/** 성공 */
	public static final String CODE_SUCCESS = "0000";
	/** 설정파일(DEK 파일)을 읽을 수 없음 */
	public static final String CODE_KEY_READ = "1001";
	/** 입력파일이 없거나 주어진 길이보다 짧음 */
	public static final String CODE_INPUT = "1002";
	/** 출력파일 쓰기 실패 */
	public static final String CODE_WRITE = "1003";
	/** 암호화파일 매직번호 */
	static final byte[] MAGIC = { 'S', 'E', 'C', 1 };
	/** IV 길이 */
	static final int IV_LENGTH = 12;

	/** 설정파일 경로 */
	private String strDatPath;
	/** 암호화파일 내용 */
	private byte[] byOut;
	/** Error Code */
	private String strErrorCode;

	/**
	 * 생성자
	 * 
	 * @param strDatPath
	 *            설정파일 경로
	 */
	public Madn(String strDatPath) {
		this.strDatPath = strDatPath;
	}

	/**
	 * 입력을 암호화하고 암호화파일 길이를 반환한다 (실패시 -1)
	 * 
	 * @see streamDn#fnMadn
	 */
	public long lGetEncryptFileSize(int iMode, int iMDMode, String strMDID,
			String strMDPass, long lFileSize, String strMDWebURL,
			String strMDUserKey, String strMDAuthorKey, String strMDSite,
			String strMDParam1, String strMDParam2,
			int iParam1, int iParam2, int iParam3, int iParam4, int iOption,
			int iOLE, int iFirm, int iSvr, int iSvc, int iEnvID, int iPublic,
			int iHeader, String strInfo1, String strInfo2, String strInfo3,
			String strInfo4, String strInfo5, String strInfo6, String strInfo7,
			int nPlugin, int nExtern, BufferedInputStream in) {
		SecretKeySpec key = keyRead(strDatPath);
		byte[] byIn = byRead(in, lFileSize);
		if (key == null || byIn == null) {
			strErrorCode = key == null ? CODE_KEY_READ : CODE_INPUT;
			return -1;
		}
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			for (int i : new int[] { iMode, iMDMode, iParam1, iParam2, iParam3,
					iParam4, iOption, iOLE, iFirm, iSvr, iSvc, iEnvID, iPublic,
					iHeader, nPlugin, nExtern })
				dos.writeInt(i);
			for (String str : new String[] { strMDID, strMDWebURL, strMDSite,
					strMDParam1, strMDParam2, strInfo1, strInfo2, strInfo3,
					strInfo4, strInfo5, strInfo6, strInfo7 })
				dos.writeUTF(String.valueOf(str));
			byte[] byHeader = bos.toByteArray();
			byte[] byIv = new byte[IV_LENGTH];
			new SecureRandom().nextBytes(byIv);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, byIv));
			cipher.updateAAD(byHeader);
			byte[] byCipher = cipher.doFinal(byIn);
			bos.reset();
			dos.write(MAGIC);
			dos.writeInt(byHeader.length);
			dos.write(byHeader);
			dos.write(byIv);
			dos.write(byCipher);
			byOut = bos.toByteArray();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		strErrorCode = CODE_SUCCESS;
		return byOut.length;
	}

	/**
	 * 암호화파일을 출력한다
	 * 
	 * @param out
	 *            출력파일스트림
	 */
	public String strMadn(BufferedOutputStream out) {
		return strErrorCode = strWrite(byOut, out);
	}

	/**
	 * 마지막 Error Code
	 */
	public String strGetErrorCode() {
		return strErrorCode;
	}

	/**
	 * 설정파일(DEK 파일) 내용의 SHA-256 값을 AES 키로 반환한다 (읽을 수 없으면 null)
	 */
	static SecretKeySpec keyRead(String strPath) {
		try {
			return new SecretKeySpec(MessageDigest.getInstance("SHA-256")
					.digest(Files.readAllBytes(Paths.get(strPath))), "AES");
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 입력스트림에서 lSize 바이트를 읽는다 (스트림이 없거나 짧으면 null)
	 */
	static byte[] byRead(BufferedInputStream in, long lSize) {
		try {
			byte[] by = in.readNBytes((int) lSize);
			return by.length == lSize ? by : null;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 출력스트림에 쓴다 (스트림이 없거나 쓰기에 실패하면 CODE_WRITE)
	 */
	static String strWrite(byte[] by, BufferedOutputStream out) {
		try {
			out.write(by);
			out.flush();
			return CODE_SUCCESS;
		} catch (Exception e) {
			return CODE_WRITE;
		}
	}
}
