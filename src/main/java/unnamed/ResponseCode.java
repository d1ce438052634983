/*
 * Holds reply and request code strings as static fields. Several request codes copy AppConfig
 * values when this class initializes, so later changes to those AppConfig fields are not seen
 * here.
 */
package unnamed;

public class ResponseCode {
	public static String code00 = "00";
	public static String code01 = "01";
	
	public static String code990 = "990";
	public static String code991 = "991";
	public static String code992 = "992";
	public static String code998 = "998";

	public static String code2000 = "2000";
	public static String code2001 = "2001";

	public static String code919091 = "919091";
	public static String code919000 = "919000";

	public static String code390000 = "390000";

	public static String code400000 = "400000";

	// reply codes
	public static String codeSuccess = code00;
	public static String codeFailed = code01;
	public static String codeLoginFailed = "02";

	// request codes
	public static String codeRegistration = AppConfig.codeRegister;
	public static String codeActivation = AppConfig.codeActivation;
	public static String codeActivationNumber = "2120";
	public static String codeTransferInquiry = AppConfig.codeTransfer;
	public static String codeTransferPost = "2103";
}
