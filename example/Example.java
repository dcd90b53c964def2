import TalsaRa.MaSaferJava.streamDec;
import TalsaRa.MaSaferJava.streamDn;

/**
 * 예제: 입력파일을 암호화한 뒤 복호화한다 (DEK 파일이 주어지면 그 키로 복호화)
 */
public class Example {
	public static void main(String[] args) {
		System.out.println("fnMadn = " + new streamDn().fnMadn(0, 0, "", "", -1, "", "", "", "",
				"", "", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, "", "", "", "", "", "", "", 0, 0, args[0], args[1]));
		streamDec dec = new streamDec();
		System.out.println("fnMadec = " + (args.length > 3 ? dec.fnMadec(args[1], args[2], args[3])
				: dec.fnMadec(args[1], args[2])));
	}
}
