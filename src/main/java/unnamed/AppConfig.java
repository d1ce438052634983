/*
 * Holds the app's global settings as mutable static fields: theme, timeout, colors, fonts, record
 * store names, transaction codes, button labels, messages and service endpoints. loadLabels picks
 * a property file from defaultLanguage and replaces each label and message with that file's entry,
 * keeping the built-in text when an entry is missing. getLabel is the shared lookup behind the
 * label helpers, the application-key accessors and getEncodedKey. Until loadLabels has run
 * successfully, conf is null, so every lookup returns its default and setApplicationKey does
 * nothing.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public class AppConfig {
	/**
	 * Property file opened by loadLabels; null before then, which makes getLabel fall back to
	 * defaults.
	 */
	private static PropertyFile conf;
	/**
	 * Language actually in use, either "en" or "in"; null until loadLabels runs.
	 */
	private static String lang;

	public static int theme = 0;
	/**
	 * Only "en" selects the English file; any other value, including null, falls back to "in".
	 */
	public static String defaultLanguage = "in";
	public static int timeoutMinutes = 5;
	/**
	 * Colors are 0xRRGGBB integers, the form lcdui Graphics.setColor takes.
	 */
	public static int colorBlack = 0;
	public static int colorWhite = 0xffffff;
	public static int colorGray = 0x808080;
	public static int colorLightGray = 0xefefef;
	public static int colorSteel = 0x949694;
	public static int colorRed = 0xff0000;
	public static int colorPale = 0xd5dddd;
	public static int colorSoft = 0xd8d8d8;
	public static int colorRoyalBlue = 0x4169e1;
	public static int colorMauve = 0xac6993;
	public static int colorPurple = 0x660066;

	public static Font fontSmall;
	public static Font fontRegular;
	public static Font fontBold;
	public static Font fontItalic;
	public static Font fontLarge;

	public static Font fontHeader;
	public static Font fontFooter;
	public static Font fontTitle;
	public static Font fontButton;
	public static Font fontHint;
	public static Font fontError;

	// dbstore
	public static String dataStoreName = "data_db";
	/**
	 * SettingRecord keeps its single settings record in the store with this name.
	 */
	public static String settingStoreName = "setting_db";
	public static String responseStoreName = "respon_db";

	// code transaction
	public static String codeLogin = "1000";
	public static String codeRegister = "3000";

	public static String codeSession = "9090";
	public static String codeActivation = "2100";
	public static String codeInquiry = "2101";
	public static String codeTransfer = "2102";
	public static String codeAccount = "2105";
	public static String codeProduct = "2106";
    public static String codePin = "2110";
    public static String codePassword = "2111";
    public static String codeAddAccount = "2112";
    public static String codeDeleteAccount = "2113";
    public static String codeUnregister = "2114"; 
    /**
     * These copy the codePin and codePassword values when the class initializes; reassigning
     * codePin afterwards leaves codeChangePin unchanged.
     */
    public static String codeChangePin = codePin;
    public static String codeChangePassword = codePassword;
    public static String codeChangePhone = "2115";
    public static String codeEditCard = "2116";
    public static String codeExchangeRate = "2107";
    public static String codeProductInfo = "2108";
    public static String codeProductDetail = "2109";
    public static String codeTransactionHistory = "2117";
	
	/**
	 * Same text as ResponseCode.code991 and code992, but held in separate fields.
	 */
	public static String codeNotice = "991";
	public static String codeInfo = "992";

	// labels
	public static String labelCancel = "Cancel";
	/**
	 * Built-in defaults that loadLabels replaces from the "btn." keys.
	 */
	public static String labelOk = "Ok";
	public static String labelYes = "Yes";
	public static String labelNo = "No";
	public static String labelLogin = "Login";
	public static String labelQuit = "Quit";
	public static String labelBack = "Back";
	public static String labelNext = "Next";
	public static String labelMenu = "Menu";
	public static String labelSelect = "Select";

	/**
	 * Built-in defaults that loadLabels replaces from the "title." keys.
	 */
	public static String msgProcessFailed = "Proses Gagal, silahkan ulangi lagi";
	public static String msgExitConfirm = "Keluar Contoso Mobile Banking?";
	public static String msgThankYou = "Terima Kasih";
	public static String msgPleaseWait = "Harap tunggu";

	// url
	public static String urlActivationNumber = "https://contoso.example/mbanking/GetActivationNumberService";
	public static String urlRegistration = "https://contoso.example/mbanking/RegistrationService";
	public static String urlShareActivation = "https://contoso.example/mbanking/AktivasiShareService";
	/**
	 * Takes the value of urlShareActivation at class initialization; changing urlShareActivation
	 * later does not update this field.
	 */
	public static String urlActivation = urlShareActivation;

	public static String urlLogin = "https://contoso.example/mbanking/LoginService";
	public static String urlInquiryBalance = "https://contoso.example/mbanking/InquirySaldoService";
	public static String urlValidation = "https://contoso.example/mbanking/ValidationService";
	public static String urlPinTransfer = "https://contoso.example/mbanking/PinbukService";
	public static String urlChangePin = "https://contoso.example/mbanking/ChangePinService";
	public static String urlChangePassword = "https://contoso.example/mbanking/ChangePasswdService";
	public static String urlAddAccount = "https://contoso.example/mbanking/AddAccountService";
	public static String urlDeleteAccount = "https://contoso.example/mbanking/DeleteAccountService";
	public static String urlUnregister = "https://contoso.example/mbanking/UnregisterUserService";

	public static String urlExchangeRate = "https://contoso.example/mbanking/InfoKursService";
	public static String urlProductType = "https://contoso.example/mbanking/JenisProdukService";
	public static String urlProductCategory = "https://contoso.example/mbanking/KategoriProdukService";
	public static String urlProduct = "https://contoso.example/mbanking/ProdukService";
	public static String urlTransactionHistory = "https://contoso.example/mbanking/HistoryTransaksiService";
	
	public static String urlChangeAccount = "https://contoso.example/mbanking/ChangeAccountService";
	public static String urlChangePhone = "https://contoso.example/mbanking/ChangePhoneService";

	/**
	 * Sets lang and conf and then overwrites every label and message field through getLabel,
	 * passing the current value as the fallback, so a key missing from the file keeps the existing
	 * text.
	 */
	public static void loadLabels() {
		try {
			lang = defaultLanguage;
			String confName = "/application.conf";
			// Example: defaultLanguage "en" loads "/application-en.conf"; "fr" loads
			// "/application.conf" and lang becomes "in".
			if ("en".equals(lang))
				confName = "/application-en.conf";
			else
				lang = "in";
			// If loading or any later lookup throws, the exception is printed and the fields not
			// yet reassigned keep their earlier values.
			conf = new PropertyFile(confName);
			labelCancel = getLabel("btn.cancel", labelCancel, false);
			labelOk = AppConfig.getLabel("btn.ok", labelOk, false);
			labelYes = AppConfig.getLabel("btn.yes", labelYes, false);
			labelNo = AppConfig.getLabel("btn.no", labelNo, false);
			labelLogin = AppConfig.getLabel("btn.login", labelLogin, false);
			labelQuit = AppConfig.getLabel("btn.quit", labelQuit, false);
			labelBack = AppConfig.getLabel("btn.back", labelBack, false);
			labelNext = AppConfig.getLabel("btn.next", labelNext, false);
			labelMenu = AppConfig.getLabel("btn.menu", labelMenu, false);
			labelSelect = AppConfig.getLabel("btn.select", labelSelect, false);

			msgProcessFailed = AppConfig.getLabel("title.gagal",
					msgProcessFailed, false);
			msgExitConfirm = AppConfig.getLabel("title.quitconfirm",
					msgExitConfirm, false);
			msgThankYou = AppConfig.getLabel("title.thx", msgThankYou, false);
			msgPleaseWait = AppConfig.getLabel("title.wait", msgPleaseWait,
					false);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up key val in conf, uses def when conf is null or the key is missing, then appends ":"
	 * if addcolon is set. Example: with no "btn.ok" entry, getLabel("btn.ok", "Ok", true) returns
	 * "Ok:". A null def with no entry returns null, or "null:" when addcolon is set.
	 */
	public static String getLabel(String val, String def,
			boolean addcolon) {
		String ret = null;
		if (conf != null)
			ret = conf.getString(val);

		if (ret == null)
			ret = def;
		if (addcolon)
			ret = ret + ":";
		return ret;
	}

	/**
	 * Falls back to "No Title" when the key is missing.
	 */
	public static String getLabelDefault(String val,
			boolean addcolon) {
		return getLabel(val, "No Title", addcolon);
	}

	public static String getLabelWithColon(String val) {
		return getLabel(val, "No Title", true);
	}

	/**
	 * Stores the key under "applicationkey" in the loaded property file; a call before loadLabels
	 * or with null is ignored.
	 */
	public static void setApplicationKey(String val) {
		if (conf != null && val != null)
			conf.put("applicationkey", val);
	}

	public static String getApplicationKey() {
		// Returns "" when no key has been stored.
		return getLabel("applicationkey", "", false);
	}

	public static String getLanguage() {
		return lang;
	}

	/**
	 * Passes the stored key, the fill character 'e' and 16 to AppState.padString; ExtendedRecord
	 * uses the result as the cipher key for its avatar field.
	 */
	public static String getEncodedKey() {
		return AppState.padString(AppConfig.getApplicationKey(), 'e', 16);
	}

}
