package TalsaRa.MaSaferJava;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.DecimalFormat;

/**
 * 암호화 API를 1회 호출해서 스트림 파일암호화를 처리하는 예제
 * 
 * @see Madn
 */
public class streamDn {
	/** 입력파일스트림 */
	private BufferedInputStream in = null;
	/** 출력파일스트림 */
	private BufferedOutputStream out = null;
	/** 입력파일길이 */
	private long FileLength = 0;
	/** 암호화파일길이 */
	private long OutFileLength = 0;
	/** 암호화함수 반환값 */
	private String strMadnReturn = new String();
	/** 암호화 설정파일 */
	private String strMadnDat = new String();
	/** 암호화 Error Code */
	private String strRetCode = new String();

	/**
	 * 생성자
	 * 
	 * @param strDatpath
	 *            Madn 설정파일 경로
	 */
	public streamDn(String strDatpath) {
		// Kept for each Madn created in fnMadn.
		strMadnDat = strDatpath;
	}

	/**
	 * 생성자
	 */
	public streamDn() {
		this.strMadnDat = "./PSSDrmInfo.dat";
	}

	/**
	 * Madn를 호출하여 암호화를 처리하는 함수
	 * 
	 * @param iMode
	 *            처리모드
	 * @param iMDMode
	 *            처리모드(TalsaRa)
	 * @param strMDID
	 *            키발급용 ID
	 * @param strMDPass
	 *            키발급용 PWD
	 * @param lFileSize
	 *            입력파일 길이 (음수이면 입력파일의 실제 길이 사용)
	 * @param strMDWebURL
	 *            키발급용 웹서버주소
	 * @param strMDUserKey
	 *            키매니저 사용자 키
	 * @param strMDAuthorKey
	 *            키매니저 관리자 키
	 * @param strMDSite
	 *            키매니저 통신사이트
	 * @param strMDParam1
	 *            Madn 전달 문자열 값
	 * @param strMDParam2
	 *            Madn 전달 문자열 값
	 * @param iParam1 ~ iParam4
	 *            Madn 전달 정책 값
	 * @param iOption
	 *            Option
	 * @param iOLE
	 *            OLE 암호화여부
	 * @param iFirm
	 *            서비스 업체코드
	 * @param iSvr
	 *            서비스 지사코드
	 * @param iSvc
	 *            서비스 값
	 * @param iEnvID
	 *            환경 ID
	 * @param iPublic
	 *            공개 설정 값
	 * @param iHeader
	 *            헤더 설정 값
	 * @param strInfo1 ~ strInfo7
	 *            정책 정보
	 * @param nPlugin
	 *            플러그인 값
	 * @param nExtern
	 *            외부 설정 값
	 * @param strInPath
	 *            입력파일 경로
	 * @param strOutPath
	 *            출력파일 경로
	 */
	public String fnMadn(int iMode, int iMDMode, String strMDID,
			String strMDPass, long lFileSize, String strMDWebURL,
			String strMDUserKey, String strMDAuthorKey, String strMDSite,
			String strMDParam1, String strMDParam2,
			int iParam1, int iParam2, int iParam3, int iParam4, int iOption,
			int iOLE, int iFirm, int iSvr, int iSvc, int iEnvID, int iPublic,
			int iHeader, String strInfo1, String strInfo2, String strInfo3,
			String strInfo4, String strInfo5, String strInfo6, String strInfo7,
			int nPlugin, int nExtern, String strInPath, String strOutPath) {

		File infile = new File(strInPath);
		File outfile = new File(strOutPath);
		// The streams are instance fields, so one instance should serve one call at a time.
		try {
			in = new BufferedInputStream(new FileInputStream(infile));
			out = new BufferedOutputStream(new FileOutputStream(
					outfile));
		} catch (Exception e) {
		}

		// A negative lFileSize means the real length of the input file; zero or more is used as
		// given. For example, -1 with a 2048-byte input gives 2048, while 0 stays 0 whatever the
		// file size.
		long lInFileLength = 0;
		if (lFileSize < 0)
			lInFileLength = infile.length();
		else
			lInFileLength = lFileSize;
		Madn sm = new Madn(strMadnDat);

		long startTime, endTime;
		startTime = System.currentTimeMillis();

		// Arguments go to sm in the order of the signature, with lInFileLength in place of
		// lFileSize. This query must run before strMadn.
		OutFileLength = sm.lGetEncryptFileSize(iMode, iMDMode, strMDID, strMDPass,
				lInFileLength, strMDWebURL, strMDUserKey, strMDAuthorKey,
				strMDSite, strMDParam1, strMDParam2, iParam1, iParam2,
				iParam3, iParam4, iOption, iOLE,
				iFirm, iSvr, iSvc, iEnvID, iPublic, iHeader, strInfo1,
				strInfo2, strInfo3, strInfo4, strInfo5, strInfo6, strInfo7,
				nPlugin, nExtern, in);
		System.out.println("OutFileLength = " + OutFileLength);

		// Output is written only for a positive encrypted size; otherwise the error code is
		// returned.
		if (OutFileLength > 0) {
			strRetCode = sm.strMadn(out);
		} else {
			strRetCode = sm.strGetErrorCode();
		}
		endTime = System.currentTimeMillis();
		DecimalFormat df = new DecimalFormat("0.00");
		df.format((endTime - startTime) * 0.001);

		// Closing out flushes its buffer, so the output file is complete only after this step.
		try {
			if (in != null)
				in.close();
			if (out != null)
				out.close();
		} catch (Exception e) {
		}

		return strRetCode;
	}

}
