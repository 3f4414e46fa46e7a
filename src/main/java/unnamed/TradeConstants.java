/*
 * Static lookup tables of display strings for order types, order statuses, currencies and account
 * types, plus two-byte constants and level codes.
 */
package unnamed;

public class TradeConstants {
	public static String[] orderStatusNames;
	public static String[] currencyNames;
	public static String[] orderTypeNames = { "撤买",
			"撤卖",
			"试买",
			"试卖",
			"买入",
			"卖出", 
			"查买", 
			"查卖", 
			"配股认购", 
			"转托管",
			"新股申购",
			"新股认购" 
			};
	
	private static byte zeroByte = (byte) '\000';
	private static byte oneByte = (byte) '\001';
	/**
	 * Both arrays are two bytes long: zeroPair is two zero bytes, and onePair has 1 first and 0
	 * second.
	 */
	public static final byte[] zeroPair = { zeroByte, zeroByte };
	public static final byte[] onePair = { oneByte, zeroByte };

	private static char nullChar = '\000';
	private static char oneChar = '\001';
	/**
	 * A public mutable static, so any class can change this value at runtime.
	 */
	public static int errorCode = -5;
	public static final String[] levelCodes = { "1", "2", "3", "4" };

	public static final String[] accountTypes = { "资金账号", "沪A", "深A", "沪B", "深B" };

	static {
		orderStatusNames = new String[] { "未报", "待报", "已报", "未知", "无效", "部分撤单", "已撤", "部分成交",
				"已成交", "待撤" };

		// Index 0 maps to an empty string, so real currency names start at index 1.
		currencyNames = new String[] { "", "人民币", "美元", "港元" };
	}
}
