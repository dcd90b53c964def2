/*
 * JUnit tests that pass files through streamDn and streamDec inside a temporary folder, checking
 * the output's magic number, round trips and the error codes defined in Madn and Madec. Each test
 * writes its input with strFile, encrypts it with strEncrypt and reads results back as bytes with
 * byOf.
 */
package TalsaRa.MaSaferJava;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * streamDn, streamDec 암복호화 테스트
 */
public class streamTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** 입력파일을 만든다 */
	private String strFile(String strName, String strText) throws Exception {
		File file = tmp.newFile(strName);
		Files.writeString(file.toPath(), strText);
		return file.getPath();
	}

	/** streamDn으로 암호화한다 */
	private String strEncrypt(streamDn dn, long lFileSize, String strIn, String strOut) {
		// Every call uses the same policy values, so the header written by lGetEncryptFileSize has
		// the same length each time; only the size and the paths change.
		return dn.fnMadn(0, 1, "id", "pw", lFileSize, "url", "user", "author", "site",
				"p1", "p2", 1, 2, 3, 4, 0, 0, 10, 20, 30, 40, 0, 0, "a", "b", "c", "d", "e", "f", "g",
				0, 0, strIn, strOut);
	}

	private byte[] byOf(String strPath) throws Exception {
		return Files.readAllBytes(new File(strPath).toPath());
	}

	@Test
	public void encrypt() throws Exception {
		String strIn = strFile("in.txt", "plain text");
		String strOut = tmp.getRoot() + "/out.enc";
		// A size of -1 is passed here and in most tests in place of the file's length.
		assertEquals(Madn.CODE_SUCCESS, strEncrypt(new streamDn(), -1, strIn, strOut));
		byte[] by = byOf(strOut);
		assertFalse(Arrays.equals(byOf(strIn), by));
		assertArrayEquals(Madn.MAGIC, Arrays.copyOf(by, 4));
	}

	@Test
	public void encryptLength() throws Exception {
		String strIn = strFile("in.txt", "0123456789");
		strEncrypt(new streamDn(), -1, strIn, tmp.getRoot() + "/all.enc");
		strEncrypt(new streamDn(), 4, strIn, tmp.getRoot() + "/part.enc");
		// The header, the 12-byte IV and the 16-byte GCM tag are the same size in both files, so
		// the lengths differ only by plaintext: 10 bytes minus 4 bytes gives 6.
		assertEquals(6, new File(tmp.getRoot(), "all.enc").length() - new File(tmp.getRoot(), "part.enc").length());
	}

	@Test
	public void encryptErrors() throws Exception {
		String strIn = strFile("in.txt", "plain text");
		// A missing key file makes Madn.keyRead return null, which maps to CODE_KEY_READ.
		assertEquals(Madn.CODE_KEY_READ, strEncrypt(new streamDn(tmp.getRoot() + "/none.dat"), -1, strIn, tmp.getRoot() + "/a.enc"));
		assertEquals(Madn.CODE_INPUT, strEncrypt(new streamDn(), -1, tmp.getRoot() + "/none.txt", tmp.getRoot() + "/b.enc"));
	}

	@Test
	public void decrypt() throws Exception {
		String strIn = strFile("in.txt", "plain text");
		String strEnc = tmp.getRoot() + "/in.enc";
		String strOut = tmp.getRoot() + "/out.txt";
		strEncrypt(new streamDn(), -1, strIn, strEnc);
		assertEquals(Madn.CODE_SUCCESS, new streamDec().fnMadec(strEnc, strOut));
		assertArrayEquals(byOf(strIn), byOf(strOut));
		// An empty input still produces a tag that can be verified, and decrypting it must give
		// zero bytes.
		strEncrypt(new streamDn(), -1, strFile("empty.txt", ""), strEnc);
		assertEquals(Madn.CODE_SUCCESS, new streamDec().fnMadec(strEnc, strOut));
		assertEquals(0, byOf(strOut).length);
	}

	@Test
	public void decryptDek() throws Exception {
		String strIn = strFile("in.txt", "plain text");
		String strDat = strFile("other.dat", "other key");
		String strEnc = tmp.getRoot() + "/in.enc";
		String strOut = tmp.getRoot() + "/out.txt";
		strEncrypt(new streamDn(strDat), -1, strIn, strEnc);
		// The decoder's own key path does not exist, so success here shows that the key came from
		// the third argument.
		assertEquals(Madn.CODE_SUCCESS, new streamDec(tmp.getRoot() + "/none.dat").fnMadec(strEnc, strOut, strDat));
		assertArrayEquals(byOf(strIn), byOf(strOut));
	}

	@Test
	public void decryptErrors() throws Exception {
		String strIn = strFile("in.txt", "plain text");
		String strEnc = tmp.getRoot() + "/in.enc";
		String strOut = tmp.getRoot() + "/out.txt";
		strEncrypt(new streamDn(), -1, strIn, strEnc);
		assertEquals(Madec.CODE_NOT_ENCRYPTED, new streamDec().fnMadec(strIn, strOut));
		assertEquals(Madec.CODE_AUTH, new streamDec().fnMadec(strEnc, strOut, strFile("wrong.dat", "wrong key")));
		assertEquals(Madn.CODE_INPUT, new streamDec().fnMadec(tmp.getRoot() + "/none.enc", strOut));
		byte[] by = byOf(strEnc);
		by[8]++;
		Files.write(new File(strEnc).toPath(), by);
		assertEquals(Madec.CODE_AUTH, new streamDec().fnMadec(strEnc, strOut));
	}
}
