/*
 * Decrypts one input file into an output file in a single pass through a Madec object built from
 * the settings-file path. Each fnMadec overload opens buffered file streams, asks Madec for the
 * decrypted size (the second overload also passes a key file path), then calls strMadec to write
 * the output only when that size is positive. Otherwise it returns Madec's error code. Streams,
 * lengths and the return code live in instance fields that each call overwrites.
 */
package TalsaRa.MaSaferJava;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.DecimalFormat;

/**
 * 복호화 API를 1회 호출해서 파일스트림복호화를 처리하는 예제
 * @see Madec
 */
public class streamDec {
	/** 입력파일스트림 */
	private BufferedInputStream in		= null;
	/** 출력파일스트림 */
	private BufferedOutputStream out 	= null;
	/** 입력파일길이 */
	private long FileLength 			    = 0;
	/** 복호화파일길이 */
	private long OutFileLength 			= 0;
	/** 복호화함수 반환값 */
	private String strMadecReturn		= new String();
	/** 복호화 설정파일 */
	private String strMadecDat		= new String();		
	/** 복호화 Error Code */
	private String strRetCode		= new String();

	/**
	 * 생성자
	 * 
	 * @param strDatpath Madec 설정파일 경로
	 */
	public streamDec(String strDatpath) {
		// Every Madec built by fnMadec reads this settings path.
		strMadecDat = strDatpath;		
	}
	
	/**
	 * 생성자
	 */
	public streamDec(){
		// The default settings path is relative to the process working directory.
		this.strMadecDat 	= "./PSSDrmInfo.dat";	    
	}
	
	/**
	 * Madec를 호출하여 복호화를 처리하는 함수
	 * 
	 * @param strInFilePath 입력파일명
	 * @param strOutFilePath 출력파일명
	 */
	public String fnMadec(String strInFilePath, String strOutFilePath){
		File infile = new File(strInFilePath);
		File outfile = new File(strOutFilePath);
		// A failure to open either file is ignored, and the call goes on with whatever the stream
		// fields hold.
		try {
			in = new BufferedInputStream(new FileInputStream(infile));
			out = new BufferedOutputStream(new FileOutputStream(outfile));
		} catch (Exception e) {
		}
		Madec sm = new Madec(strMadecDat);
		FileLength =  infile.length();      
		
    	long startTime, endTime;
		startTime = System.currentTimeMillis();
    
		
		// lGetDecryptFileSize reads the header from in and must run before strMadec; a size of 0
		// or less sends the call to strGetErrorCode.
		OutFileLength = sm.lGetDecryptFileSize(strInFilePath, FileLength, in);
		System.out.println("OutFileLength = " + OutFileLength);
		if(OutFileLength>0){						
			strRetCode	 = sm.strMadec(out);	
		}
		else{
		    strRetCode	 = sm.strGetErrorCode(); 
		}
		endTime = System.currentTimeMillis();
    	DecimalFormat df = new DecimalFormat("0.00");
		df.format((endTime-startTime)*0.001);       	
		
		// Closing out flushes its buffer into the output file; the null checks skip streams that
		// never opened.
		try {
			if(in != null)
				in.close();
			if(out != null)
				out.close();
		} catch (Exception e) {
		} 
		
		return strRetCode;	
	}
	/**
	 * Madec를 호출하여 복호화를 처리하는 함수
	 * 
	 * @param strInFilePath 입력파일명
	 * @param strOutFilePath 출력파일명
	 * @param strKeyPath DEK 파일명
	 */
	public String fnMadec(String strInFilePath, String strOutFilePath,String strKeyPath){
		File infile = new File(strInFilePath);
		File outfile = new File(strOutFilePath);
		try {
			in = new BufferedInputStream(new FileInputStream(infile));
			out = new BufferedOutputStream(new FileOutputStream(outfile));
		} catch (Exception e) {
		}
		Madec sm = new Madec(strMadecDat);
		FileLength =  infile.length();      
		
    	long startTime, endTime;
		startTime = System.currentTimeMillis();
    
		// Same size query as the first overload, with the key file path passed as well.
		OutFileLength = sm.lGetDecryptFileSize(strInFilePath, FileLength, strKeyPath,in);
		System.out.println("OutFileLength = " + OutFileLength);
		if(OutFileLength>0){						
			strRetCode	 = sm.strMadec(out);	
		}
		else{
		    strRetCode	 = sm.strGetErrorCode(); 
		}
		endTime = System.currentTimeMillis();
    	DecimalFormat df = new DecimalFormat("0.00");
		df.format((endTime-startTime)*0.001);       	
		
		try {
			if(in != null)
				in.close();
			if(out != null)
				out.close();
		} catch (Exception e) {
		} 
		
		return strRetCode;	
	}
	
}
