/*
 * Runs the banking client's screens and its request and reply cycle. Show methods build
 * ItemListScreen forms on the single AppStatus canvas. onEvent routes each widget's result code by
 * comparing the source with the screen fields. Submit methods check the fields, fill a record
 * object and post its toBytes output, passed through AppState.encrypt, via HttpTransport. onData
 * passes each reply through AppState.decrypt, picks a branch by response code, decodes the reply
 * into the record field of that request and shows a result or an alert. Shared state is
 * sessionToken, cardNames, the persisted session and a product cache; start() runs first, and most
 * requests read loginRequest, which a login sets.
 */
package unnamed;

import ajf.muamalat.MMOBILEMIDlet;

import java.io.EOFException;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStoreException;

/**
 * Acts as listener for the widgets it builds, for the HttpTransport created in the constructor and
 * for SmsSender, so user input, server replies and SMS results all arrive at methods of this one
 * object.
 */
public class BankingController implements ResultListener, Callback, WidgetListener {

	/**
	 * Switched between the canvas and native input forms: showItemEditor and showInputScreen make
	 * a form current, and onSelect and start make the canvas current again.
	 */
	public Display display;
	/**
	 * The one canvas every screen is drawn on; setScreen chooses the widget it paints, showMessage
	 * displays message boxes, and its actionMode and timedOut fields are set and checked by this
	 * class.
	 */
	public AppStatus screen;

	/**
	 * onEvent matches a widget by reference against these fields, so a screen must stay stored in
	 * its field while it is shown. Menus are built once and reused until their field is set to
	 * null, while many forms are rebuilt on every show, which empties their entries.
	 */
	private ItemListScreen registerForm,
			activationForm,
			messageForm,
			startMenu,
			welcomeForm,
			homeMenu,
			bankingMenu,
			transferForm,
			balanceInquiryForm,
			balanceResultForm,
			transferConfirmForm,
			pinbukMessageForm,
			transactionHistoryForm,
			transactionResultForm,
			zakatForm,
			smsForm,
			settingsMenu,
			fontMenu,
			languageMenu,
			timeoutMenu,
			customerCareMenu,
			activateShareForm,
			addCardForm,
			deleteCardForm,
			phoneNumberForm,
			unregisterForm,
			unregisterConfirmForm,
			productMenu,
			productListMenu,
			productDetailForm,
			loginExceededForm,
			editCardForm,
			newsMenu,
			kursForm,
			securityMenu,
			changePinForm,
			changePasswordForm;

	/**
	 * Native editor for the login screen's user id or password, created anew by each
	 * showInputScreen call.
	 */
	private LoginInputForm inputScreen;

	/**
	 * Created with this controller as its listener, so the outcome of each post arrives in onData,
	 * onError or onMessage.
	 */
	private HttpTransport connector;

	/**
	 * Built once by showLogin; onEvent sets it to null when the timeout message is answered so
	 * start() creates a fresh one. submitLogin, handlePhoneNumber and showInputScreen read its
	 * values.
	 */
	private LoginScreen loginForm;

	/**
	 * Farewell screen; when it reports -101, onEvent calls midlet.destroyApp(true).
	 */
	private PeriodicWorker quitDialog;

	/**
	 * Home screen built lazily; on a -73 result its selected index goes to handleMenuSelection.
	 */
	private ButtonGrid homeGrid;

	/**
	 * Each request record is kept because onData decodes the reply into the same object with
	 * fromBytes and then reads its response code, token and data. cardRequest serves registration,
	 * activation, add card and activate share, told apart by the response code and the addingCard
	 * and activatingCard flags.
	 */
	private CardRecord cardRequest;
	private LoginRecord loginRequest;
	private NamedRecord balanceRequest;
	private ProfileRecord transferRequest;
	private ChangePinRecord changePinRequest;
	private TextRecordEntry changePasswordRequest;
	private BaseRecord activationRequest;
	/**
	 * cardListRequest carries both the delete card and the unregister request; the two replies are
	 * handled in separate onData branches.
	 */
	private ExtendedRecord cardListRequest;
	/**
	 * productRequest is reused for the exchange rate, category, list and detail requests; onData
	 * decodes whichever of those replies arrives into the object this field holds at that moment.
	 */
	private TextRecord productRequest;
	private Record historyRequest,
			editCardRequest;
	private ContactRecord phoneRequest;

	/**
	 * Record read by SaveData.load(). Its title goes into requests as the session title, its url
	 * is the device id at login, and its token holds the saved phone number: handlePhoneNumber
	 * compares against it, transfers send it and a phone change replaces it.
	 */
	private SaveData session;

	/**
	 * Card labels offered by every card picker. onData replaces the array from the card list in
	 * login, add card, activate share, delete card and edit card replies; the delete option is
	 * refused while it holds one entry or fewer.
	 */
	private String[] cardNames;

	/**
	 * Set by submitAddCard so that onData treats a codeRegistration reply as an added card instead
	 * of a new registration; cleared once a success reply is shown.
	 */
	private boolean addingCard = false;

	/**
	 * Set by submitActivateShare so that onData treats a codeActivation reply as a shared-card
	 * activation instead of a first-time activation; cleared once a success reply is shown.
	 */
	private boolean activatingCard = false;

	public boolean isLoaded = false;

	/**
	 * Replaced by the token of every reply that decodes and set on later requests. The activation
	 * number reply sets it from getKind() instead, and onData ends by passing it to
	 * AppConfig.setApplicationKey.
	 */
	private String sessionToken;

	/**
	 * When a registration or activation reply fails while this is set, onData reopens the chosen
	 * form through showRegistrationFlow so the entries can be corrected.
	 */
	private boolean registering = false; // flag: true during register/activate flow

	// number of failed login attempts
	private int failedLoginCount = 0;

	/**
	 * Product data keyed by string: "productType" and "produk_id" hold the current selection,
	 * "productlist_" plus a type holds a LogBuffer and "productdetail_" plus an id holds a
	 * ResponseMap. Entries are only ever added, so each list or detail is fetched once per run.
	 */
	private Hashtable cache;

	/**
	 * Used to obtain the Display and to end the application from the quit dialog.
	 */
	private BaseMidlet midlet;

	/**
	 * Receiver returned by the transfer inquiry; showTransferForm clears it, and the result and
	 * SMS texts add it only when it is not blank.
	 */
	private String receiverName;

	boolean hasCards = false;

	/**
	 * Categories from the product info reply; each entry is parsed as a ResponseMap for nm_produk
	 * and productcategory_id, and its position matches the product menu index.
	 */
	private LogBuffer productCategories;

	/**
	 * Text of the transfer SMS, built by showSmsForm and sent by onEvent when the SMS form reports
	 * 101.
	 */
	StringBuffer smsBuffer;

	/**
	 * Only creates objects; nothing is shown until start() is called.
	 */
	public BankingController(BaseMidlet midlet) {
		this.midlet = midlet;

		screen = new AppStatus();
		display = Display.getDisplay(this.midlet);
		connector = new HttpTransport(this);
		cache = new Hashtable();
	}

	/**
	 * Chooses the first screen: when the data store exists it applies the stored settings, labels
	 * and session and shows login; otherwise it writes default settings and shows the registration
	 * start menu.
	 */
	public void start() {
		if (isConfigured()) {
			loadSettings();
			// the canvas was laid out before the stored font was applied
			screen.clearScreens();

			// Runs after loadSettings has set AppConfig.defaultLanguage, the same order the
			// language menu handler uses.
			AppConfig.loadLabels();

			// Loaded before Ui.title is set, because the title comes from the stored session.
			loadSession();

			Ui.title = session.getTitle();

			showLogin();

			MMOBILEMIDlet.storeName = session.getUrl();

		} else {
			// Writes font index 0 (Normal in the settings label), language "in" and timeout 0
			// (None) so that loadSettings finds a record on first run.
			SettingRecord.save(0, "in", 0);

			loadSettings();

			AppConfig.loadLabels();

			showStartMenu();
		}

		if (hasCards) {
			showLogin();
			cardNames = new String[] {
					"Kartu 1",
					"Kartu 2",
					"Kartu 3"
			};
		}

		// setScreen only swaps what the canvas draws, so the canvas itself must also be made
		// current. start() runs again when the timeout message is answered with Login.
		display.setCurrent(screen);
	}

	/**
	 * Drops cached screens so the next show call rebuilds them; the font and language handlers
	 * call it after saving. Login, start, home grid, registration, product and rates screens are
	 * not in the list and keep their objects.
	 */
	private void clearForms() {
		bankingMenu = null;
		transferForm = null;
		balanceInquiryForm = null;
		balanceResultForm = null;
		transactionHistoryForm = null;
		zakatForm = null;
		smsForm = null;
		settingsMenu = null;
		fontMenu = null;
		languageMenu = null;
		timeoutMenu = null;
		customerCareMenu = null;
		activateShareForm = null;
		addCardForm = null;
		deleteCardForm = null;
		phoneNumberForm = null;
		unregisterForm = null;
		editCardForm = null;
		newsMenu = null;
		securityMenu = null;
		changePinForm = null;
		changePasswordForm = null;
	}

	// asks the user to confirm leaving the application
	private void showExitConfirm() {
		// Yes sends -33 to the current screen's listener, which shows the quit dialog; No stays.
		screen.showMessage(AppConfig.msgExitConfirm, 1);
		// Asks the canvas to redraw so the question appears at once.
		screen.repaint();
	}

	/**
	 * A new worker is made on each call and registered with this controller; its -101 result ends
	 * the application in onEvent.
	 */
	public void showQuitDialog() {
		quitDialog = new PeriodicWorker(screen, AppConfig.msgThankYou);
		quitDialog.setListener(this);
		screen.setScreen(quitDialog);
	}

	/**
	 * Same farewell screen with an unregister note; onData shows it after a successful unregister
	 * has flushed storage.
	 */
	public void showUnregisterDialog() {
		quitDialog = new PeriodicWorker(screen, "Unregister MBanking, " + AppConfig.msgThankYou);
		quitDialog.setListener(this);
		screen.setScreen(quitDialog);
	}

	/**
	 * The home screen is the button grid.
	 */
	public void showHomeMenu() {
		showHomeGrid();
	}

	private void showHomeGrid() {
		if (homeGrid == null) {
			homeGrid = new ButtonGrid(screen);
			homeGrid.setListener(this);
		}

		screen.setScreen(homeGrid);
	}

	/**
	 * Built once; its index 0 leads to registration and index 1 to activation, as read by onEvent
	 * and showRegistrationFlow.
	 */
	public void showStartMenu() {
		if (startMenu == null) {
			startMenu = ScreenFactory.createTypeScreen();
			startMenu.setListener(this);
		}

		screen.setScreen(startMenu);

	}

	/**
	 * Called after the activation number reply and after a failed registration or activation
	 * reply; it reads startMenu again, so the start menu selection decides which form opens. Any
	 * other index leaves the screen unchanged. Each form is reused until Back sets its field to
	 * null, so earlier entries stay.
	 */
	private void showRegistrationFlow() {
		if (startMenu.getSelectedIndex() == 0) {
			if (registerForm == null) {
				registerForm = ScreenFactory.createRegistrationScreen("registrasi");
				registerForm.setListener(this);
			}

			screen.setScreen(registerForm);
		} else if (startMenu.getSelectedIndex() == 1) {
			if (activationForm == null) {
				activationForm = ScreenFactory.createRegistrationScreen("aktivasi_registrasi");
				activationForm.setListener(this);
			}

			screen.setScreen(activationForm);
		}

	}

	/**
	 * Success screen for a finished registration or activation, built on the first call and reused
	 * afterwards; its 101 result leads to login.
	 */
	private void showDialog(String userId, String password) {
		if (messageForm == null) {
			messageForm = ScreenFactory.createSuccessScreen(userId, password);
			messageForm.setListener(this);
		}

		// Rewrites the settings record with font 0, language "in" and timeout 0 before the success
		// screen appears.
		SettingRecord.save(0, "in", 0);

		screen.setScreen(messageForm);
	}

	/**
	 * Built once; onEvent handles selected indexes 0 to 3 (balance, transfer, history, zakat), so
	 * the two gray items at indexes 4 and 5 lead nowhere.
	 */
	public void showBankingMenu() {
		if (bankingMenu == null) {
			bankingMenu = new ItemListScreen(false);
			bankingMenu.setHeader(AppConfig.getLabelDefault("menu.banking", false));
			bankingMenu.addItem(new FormItem(AppConfig.getLabelDefault("menu.balance_inquiry", false), true));
			bankingMenu.addItem(new FormItem(AppConfig.getLabelDefault("menu.transfer_book", false), true));
			bankingMenu.addItem(new FormItem(AppConfig.getLabelDefault("menu.transaction_history", false), true));
			bankingMenu.addItem(new FormItem(AppConfig.getLabelDefault("menu.zakat", false), true));
			bankingMenu.addItem(new FormItem(AppConfig.getLabelDefault("menu.payment", false), AppConfig.colorGray, true));
			bankingMenu.addItem(new FormItem(AppConfig.getLabelDefault("menu.purchase", false), AppConfig.colorGray, true));
			bankingMenu.addCommand(AppConfig.labelBack, -101);
			bankingMenu.addCommand(AppConfig.labelSelect, 101);
			bankingMenu.setListener(this);
		}

		screen.setScreen(bankingMenu);

	}

	/**
	 * Built once, but each show refreshes the card choices from cardNames, which replies may have
	 * replaced, and empties destination, amount and PIN at items 1 to 3; the news item at index 4
	 * keeps its text. receiverName stays empty until the next inquiry reply sets it.
	 */
	public void showTransferForm() {
		if (transferForm == null) {
			transferForm = new ItemListScreen();
			transferForm.setHeader(AppConfig.getLabelDefault("menu.transfer_book", false));
			transferForm.addItem(new FormItem(AppConfig.getLabelDefault("menu.card_origin", false) + ":", "", 1, cardNames,
					0, true));
			transferForm.addItem(new FormItem(AppConfig.getLabelDefault("menu.account_dest", false) + ":", "", 2, 10,
					-2, true));
			transferForm.addItem(new FormItem(AppConfig.getLabelDefault("menu.amount", false) + ":", "", 2, 14, -2,
					true));
			transferForm.addItem(new FormItem(AppConfig.getLabelDefault("title.nopin", false) + ":", "", 2, 6, -3, true));
			transferForm.addItem(new FormItem(AppConfig.getLabel("item.pinbuk_news", "Berita", false) + ":", "",
					3, 160, -1, true));
			transferForm.addCommand(AppConfig.labelBack, -101);
			transferForm.addCommand(AppConfig.labelNext, 101);
			transferForm.setListener(this);
		}

		transferForm.getItem(0).setOptions(cardNames);
		transferForm.getItem(1).setValue("");
		transferForm.getItem(2).setValue("");
		transferForm.getItem(3).setValue("");
		receiverName = "";

		screen.setScreen(transferForm);
	}

	/**
	 * Rebuilt on every call from the inquiry reply. Next (101) posts the transfer through
	 * postTransfer, and Cancel (-101) returns to the transfer form.
	 */
	public void showTransferConfirm(String cardOrigin, String accountDest, String receiverName, String amount,
			String news, String notice) {
		// Kept so showPinbukResult and showSmsForm can add the receiver to their texts.
		this.receiverName = receiverName;

		transferConfirmForm = new ItemListScreen();
		transferConfirmForm.setHeader(AppConfig.getLabelDefault("menu.confirm_transfer_book", false));

		// The notice goes first, in red, when the inquiry detail carried text after "|".
		if (notice != null && !notice.trim().equals(""))
			transferConfirmForm.addItem(new FormItem(notice, AppConfig.colorRed, 0, false));

		transferConfirmForm.addItem(new FormItem(AppConfig.getLabelDefault("menu.card_origin", false) + ":", AppConfig.colorBlack,
				0, true));

		transferConfirmForm.addItem(new FormItem(cardOrigin, AppConfig.colorBlack, 0, false));

		transferConfirmForm.addItem(new FormItem(AppConfig.getLabelDefault("menu.account_dest", false) + ":",
				AppConfig.colorBlack, 0, true));

		transferConfirmForm
				.addItem(new FormItem(Ui.formatAccount(accountDest), AppConfig.colorBlack, 0, false));
		transferConfirmForm.addItem(new FormItem(AppConfig.getLabelDefault("menu.receiver_name", false) + ":",
				AppConfig.colorBlack, 0, true));

		transferConfirmForm.addItem(new FormItem(receiverName, AppConfig.colorBlack, 0, false));

		transferConfirmForm.addItem(new FormItem(AppConfig.getLabelDefault("menu.amount", false) + ":", AppConfig.colorBlack,
				0, true));
		transferConfirmForm.addItem(new FormItem("Rp. " + Ui.formatAmount(amount), AppConfig.colorBlack, 0, false));

		// The news rows are skipped when the reply's news is null or blank.
		if (news != null && !news.trim().equals("")) {
			transferConfirmForm.addItem(new FormItem(AppConfig.getLabel("item.pinbuk_news", "Berita", false) + ":",
					AppConfig.colorBlack, 0, true));
			transferConfirmForm.addItem(new FormItem(news, AppConfig.colorBlack, 0, false));
		}

		transferConfirmForm.addItem(new FormItem(" ", AppConfig.colorBlack, 0x06, false));
		transferConfirmForm.addCommand(AppConfig.labelCancel, -101);
		transferConfirmForm.addCommand(AppConfig.labelNext, 101);
		transferConfirmForm.setListener(this);

		screen.setScreen(transferConfirmForm);
	}

	// kind 1 shows the loaded product categories, anything else requests them from the server
	public void showProductMenu(int kind) {
		if (kind == 1) {
			// Rebuilt on each call so the list matches the current productCategories.
			productMenu = new ItemListScreen(false);
			productMenu.setHeader(AppConfig.getLabelDefault("menu.product_info", false));

			if (productCategories != null && productCategories.size() > 0) {
				try {
					// List position i becomes menu index i, which requestProductList uses to look
					// up the category id.
					for (int i = 0; i < productCategories.size(); i++) {
						ResponseMap productInfo = new ResponseMap(productCategories.get(i).toString());
						productMenu.addItem(new FormItem(productInfo.getField("nm_produk"), true));
					}
					productMenu.addCommand(AppConfig.labelSelect, 101);

				} catch (Exception e) {
					productMenu.addItem(new FormItem(AppConfig.getLabelDefault("msg.product.data_failed", false), true));
				}

			} else {
				// With no categories there is a single info row and no Select command.
				productMenu.addItem(new FormItem(AppConfig.getLabelDefault("msg.product.no_product", false), true));
			}

			productMenu.addCommand(AppConfig.labelBack, -101);
			productMenu.setListener(this);
			screen.setScreen(productMenu);

		} else {
			// onData's branch for codeProductInfo stores productCategories and calls this method
			// again with kind 1.
			showPleaseWait();

			productRequest = new TextRecord();
			// Needs a prior login, since the user id is taken from loginRequest.
			productRequest.setUserId(loginRequest.getUserId());
			productRequest.setSessionToken(sessionToken);
			productRequest.setCreatedAt(System.currentTimeMillis());

			try {
				connector.post(AppConfig.urlProductType, AppConfig.codeProductInfo,
						AppState.encrypt(productRequest.toBytes()), 30);
			} catch (IOException e) {
				screen.showMessage(e.getMessage(), 2);
			}

		}
	}

	/**
	 * Rebuilt on each call from the list cached for the current product type. A missing entry
	 * makes list null, and the resulting exception lands in the catch, which shows the failure
	 * message.
	 */
	private void showProductList() {
		try {
			productListMenu = new ItemListScreen(false);

			LogBuffer list = getCachedProducts();

			if (list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					// Row i here is entry i of the cached list, which requestProductDetail reads
					// for the selected row.
					ResponseMap productInfo = new ResponseMap(list.get(i).toString());
					productListMenu.addItem(new FormItem(productInfo.getField("nm_produk"), true));
				}
				productListMenu.addCommand(AppConfig.labelSelect, 101);
			} else {
				productListMenu.addItem(
						new FormItem(AppConfig.getLabelDefault("msg.product.not_found", false), AppConfig.colorBlack, 0, false));
			}

			productListMenu.addCommand(AppConfig.labelBack, -101);
			productListMenu.setListener(this);
			screen.setScreen(productListMenu);

		} catch (Exception e) {
			screen.showMessage(AppConfig.getLabelDefault("msg.product.data_failed", false), 2);
		}
	}

	/**
	 * Looks up the selected product id and its cached ResponseMap; a missing map makes getField
	 * throw, and the catch shows the failure message.
	 */
	private void showProductDetail() {
		try {

			String productId = (String) cache.get("produk_id");

			ResponseMap productInfo = (ResponseMap) cache.get(new StringBuffer().append("productdetail_").append(productId).toString());

			productDetailForm = new ItemListScreen();
			productDetailForm.addItem(new FormItem(productInfo.getField("nm_produk"), AppConfig.colorBlack, 0x06, false));
			productDetailForm.addItem(new FormItem(productInfo.getField("description"), AppConfig.colorBlack, 0, false));
			// Menu (101) goes home and Back (-101) re-enters requestProductList, as onEvent routes
			// them.
			productDetailForm.addCommand(AppConfig.labelMenu, 101);
			productDetailForm.addCommand(AppConfig.labelBack, -101);
			productDetailForm.setListener(this);
			screen.setScreen(productDetailForm);

		} catch (Exception e) {
			screen.showMessage(AppConfig.getLabelDefault("msg.product.data_failed", false), 2);
		}

	}

	/**
	 * Built once, so the change or set-up phone label is chosen from the session at first build
	 * and stays until clearForms runs. onEvent maps indexes 0 to 5 to activate share, add, delete
	 * and edit card, phone number and unregister.
	 */
	public void showCustomerCare() {
		if (customerCareMenu == null) {
			customerCareMenu = new ItemListScreen(false);
			customerCareMenu.setHeader(AppConfig.getLabelDefault("title.customer_care", false));
			customerCareMenu.addItem(new FormItem(AppConfig.getLabelDefault("menu.activate_share", false), true));
			customerCareMenu.addItem(new FormItem(AppConfig.getLabelDefault("menu.add_card", false), true));
			customerCareMenu.addItem(new FormItem(AppConfig.getLabelDefault("menu.delete_card", false), true));
			customerCareMenu.addItem(new FormItem(AppConfig.getLabelDefault("menu.edit_card", false), true));

			// A saved, non-blank phone number selects the change label; otherwise the set-up label
			// is used.
			if (session != null && session.getToken() != null && !session.getToken().trim().equals("")) {
				customerCareMenu.addItem(new FormItem(AppConfig.getLabelDefault("menu.change_phonenum", false), true));
			} else {
				customerCareMenu.addItem(new FormItem(AppConfig.getLabelDefault("menu.setup_phonenum", false), true));
			}

			customerCareMenu.addItem(new FormItem(AppConfig.getLabelDefault("menu.unregister_mbanking", false), true));
			customerCareMenu.addCommand(AppConfig.labelBack, -101);
			customerCareMenu.addCommand(AppConfig.labelSelect, 101);
			customerCareMenu.setListener(this);
		}

		screen.setScreen(customerCareMenu);

	}

	/**
	 * Its single entry leads to requestExchangeRates, whichever index is reported.
	 */
	public void showNews() {
		if (newsMenu == null) {
			newsMenu = new ItemListScreen(false);
			newsMenu.setHeader(AppConfig.getLabelDefault("menu.news", false));
			newsMenu.addItem(new FormItem(AppConfig.getLabelDefault("menu.kurs", false), true));
			newsMenu.addCommand(AppConfig.labelBack, -101);
			newsMenu.addCommand(AppConfig.labelSelect, 101);
			newsMenu.setListener(this);
		}

		screen.setScreen(newsMenu);
	}

	/**
	 * Index 0 opens change PIN and index 1 change password.
	 */
	public void showSecurity() {
		if (securityMenu == null) {
			securityMenu = new ItemListScreen(false);
			securityMenu.setHeader(AppConfig.getLabelDefault("menu.security", false));
			securityMenu.addItem(new FormItem(AppConfig.getLabelDefault("menu.change_pin", false), true));
			securityMenu.addItem(new FormItem(AppConfig.getLabelDefault("menu.change_mbanking", false), true));
			securityMenu.addCommand(AppConfig.labelBack, -101);
			securityMenu.addCommand(AppConfig.labelSelect, 101);
			securityMenu.setListener(this);
		}

		screen.setScreen(securityMenu);
	}

	/**
	 * Rebuilt on each call, so the PIN fields start empty and the card picker uses the current
	 * cardNames. submitChangePin reads items 0 to 3 in this order.
	 */
	public void showChangePin() {
		changePinForm = new ItemListScreen();
		changePinForm.setHeader(AppConfig.getLabelDefault("menu.change_pin", false));
		changePinForm.addItem(new FormItem(AppConfig.getLabelWithColon("title.namakartu"), "", 1, cardNames, 0, true));
		changePinForm.addItem(new FormItem(AppConfig.getLabelDefault("item.your_pin", false) + ":", "", 2, 6, -3, true));
		changePinForm.addItem(new FormItem(AppConfig.getLabelDefault("item.new_pin", false) + ":", "", 2, 6, -3, true));
		changePinForm.addItem(
				new FormItem(AppConfig.getLabelDefault("item.repeat_new_pin", false) + ":", "", 2, 6, -3, true));
		changePinForm.addCommand(AppConfig.labelNext, 101);
		changePinForm.addCommand(AppConfig.labelBack, -101);
		changePinForm.setListener(this);

		screen.setScreen(changePinForm);

	}

	/**
	 * Items 0 to 2 are the current, new and repeated password; submitChangePassword reads them by
	 * these indexes.
	 */
	public void showChangePassword() {
		changePasswordForm = new ItemListScreen();
		changePasswordForm.setHeader(AppConfig.getLabelDefault("menu.change_mbanking", false));
		changePasswordForm.addItem(
				new FormItem(AppConfig.getLabelDefault("item.your_password", false) + ":", "", 2, 16, -5, true));
		changePasswordForm.addItem(
				new FormItem(AppConfig.getLabelDefault("item.new_password", false) + ":", "", 2, 16, -5, true));
		changePasswordForm
				.addItem(new FormItem(AppConfig.getLabelDefault("item.repeat_new_password", false) + ":", "", 2, 16,
						-5, true));
		changePasswordForm.addCommand(AppConfig.labelNext, 101);
		changePasswordForm.addCommand(AppConfig.labelBack, -101);
		changePasswordForm.setListener(this);

		screen.setScreen(changePasswordForm);
	}

	/**
	 * Rebuilt each time; item 0 picks the card and item 1 takes the PIN that submitBalanceInquiry
	 * checks.
	 */
	public void showBalanceInquiry() {
		balanceInquiryForm = new ItemListScreen();
		balanceInquiryForm.setHeader("Info Saldo");
		balanceInquiryForm.addItem(new FormItem(AppConfig.getLabelDefault("title.namakartu", false), "", 1, cardNames, 0, true));
		balanceInquiryForm.addItem(new FormItem(AppConfig.getLabelDefault("title.nopin", false) + ":", "", 2, 6, -3, true));
		balanceInquiryForm.addCommand(AppConfig.labelNext, 101);
		balanceInquiryForm.addCommand(AppConfig.labelBack, -101);
		balanceInquiryForm.setListener(this);

		screen.setScreen(balanceInquiryForm);
	}

	/**
	 * balance arrives as text and is formatted by Ui.formatAmount after the currency; extra adds
	 * one more row when non-null. Back returns to a fresh inquiry form and Menu goes home, both
	 * after onEvent drops the two balance screens.
	 */
	public void showBalanceResult(String balance, String currency, String extra) {
		balanceResultForm = new ItemListScreen();
		balanceResultForm.addItem(new FormItem(AppConfig.getLabel("item.balance_amount", "Account Balance Amount", true),
				AppConfig.colorBlack, 0x06, false));

		balanceResultForm.addItem(new FormItem(currency + " " + Ui.formatAmount(balance),
				AppConfig.colorBlack, 0x06, false));
		balanceResultForm.addItem(new FormItem(" ", AppConfig.colorBlack, 0x06, false));

		if (extra != null) {
			balanceResultForm.addItem(new FormItem(extra, AppConfig.colorBlack, 0x06, false));
		}

		balanceResultForm.addCommand(AppConfig.labelBack, -101);
		balanceResultForm.addCommand(AppConfig.labelMenu, 101);
		balanceResultForm.setListener(this);

		screen.setScreen(balanceResultForm);

	}

	/**
	 * Items 0 to 4 are card number, card name, current PIN, new PIN and repeated new PIN, the
	 * order submitActivateShare reads.
	 */
	public void showActivateShare() {
		activateShareForm = new ItemListScreen();
		activateShareForm.setHeader(AppConfig.getLabelDefault("menu.activate_share", false));
		activateShareForm.addItem(new FormItem(AppConfig.getLabelWithColon("title.nokartu_seqnum"), "", 2, 18, -2, true));
		activateShareForm.addItem(new FormItem(AppConfig.getLabelWithColon("title.namakartu"), "", 2, 20, -1, true));
		activateShareForm.addItem(new FormItem(AppConfig.getLabelWithColon("item.your_pin_no"), "", 2, 6, -3, true));
		activateShareForm.addItem(new FormItem(AppConfig.getLabelWithColon("item.new_pin"), "", 2, 6, -3, true));
		activateShareForm.addItem(new FormItem(AppConfig.getLabelWithColon("item.repeat_new_pin"), "", 2, 6, -3, true));
		activateShareForm.addCommand(AppConfig.labelNext, 101);
		activateShareForm.addCommand(AppConfig.labelBack, -101);
		activateShareForm.setListener(this);

		screen.setScreen(activateShareForm);
	}

	/**
	 * Rebuilt on every show so the labels carry the current values. The font reads Normal when
	 * AppConfig.theme is 0, and that same value is saved as the first setting field when
	 * timeout or language change.
	 */
	public void showSettings() {
		settingsMenu = new ItemListScreen(false);
		settingsMenu.setHeader(AppConfig.getLabelDefault("title.setting", false));

		settingsMenu.addItem(new FormItem(
				AppConfig.getLabel("item.change_font", "Font", false) +
						" (" + (AppConfig.theme == 0 ? "Normal" : "Large") + ")",
				true));

		settingsMenu.addItem(new FormItem(
				"Timeout (" + (AppConfig.timeoutMinutes == 0 ? "None" : AppConfig.timeoutMinutes + " mnt") + ")",
				true));

		settingsMenu
				.addItem(new FormItem(
						AppConfig.getLabel("menu.change_lang", "Language", false) + " (" + AppConfig.defaultLanguage +
								")",
						true));

		settingsMenu.addCommand(AppConfig.labelBack, -101);
		settingsMenu.addCommand(AppConfig.labelSelect, 101);
		settingsMenu.setListener(this);

		screen.setScreen(settingsMenu);
	}

	/**
	 * Item order must match the switch in onEvent that turns the index into
	 * AppConfig.timeoutMinutes.
	 */
	public void showTimeoutMenu() {
		if (timeoutMenu == null) {
			timeoutMenu = new ItemListScreen(false);
			timeoutMenu.setHeader("Timeout");
			timeoutMenu.addItem(new FormItem("None", true));
			timeoutMenu.addItem(new FormItem("5 mnt", true));
			timeoutMenu.addItem(new FormItem("10 mnt", true));
			timeoutMenu.addItem(new FormItem("15 mnt", true));
			timeoutMenu.addCommand(AppConfig.labelBack, -101);
			timeoutMenu.addCommand(AppConfig.labelSelect, 101);
			timeoutMenu.setListener(this);
		}

		screen.setScreen(timeoutMenu);
	}

	/**
	 * Index 0 is Normal and 1 is Large; onEvent saves the selected index as the theme and applies
	 * it with Ui.setTheme.
	 */
	public void showFontMenu() {
		if (fontMenu == null) {
			fontMenu = new ItemListScreen();
			fontMenu.setHeader(AppConfig.getLabel("item.change_font", "Font", false));
			fontMenu.addItem(new FormItem("Normal", true));
			fontMenu.addItem(new FormItem("Large", true));
			fontMenu.addCommand(AppConfig.labelSelect, 101);
			fontMenu.addCommand(AppConfig.labelBack, -101);
			fontMenu.setListener(this);
		}

		screen.setScreen(fontMenu);
	}

	/**
	 * onEvent sets "in" for index 0 and "en" for index 1; any other index falls back to "in".
	 */
	public void showLanguageMenu() {
		if (languageMenu == null) {
			languageMenu = new ItemListScreen(false);
			languageMenu.setHeader(AppConfig.getLabel("menu.change_lang", "Language", false));
			languageMenu.addItem(new FormItem("Indonesia (in)", true));
			languageMenu.addItem(new FormItem("English (en)", true));
			languageMenu.addCommand(AppConfig.labelSelect, 101);
			languageMenu.addCommand(AppConfig.labelBack, -101);
			languageMenu.setListener(this);
		}

		screen.setScreen(languageMenu);
	}

	// action 1 shows the phone number form, action 2 validates and submits it
	public void handlePhoneNumber(int action) {
		if (action == 1) {
			// Rebuilt each time, and the layout depends on whether a phone number is saved: with
			// one, the items are old number, new number and password; without, number and
			// password.
			phoneNumberForm = new ItemListScreen();

			if (session.getToken() != null && !session.getToken().trim().equals("")) {
				phoneNumberForm.setHeader(AppConfig.getLabelDefault("menu.change_phonenum", false));
				phoneNumberForm
						.addItem(new FormItem(AppConfig.getLabelDefault("item.old_phonenum", false) + ":", "", 2, 16,
								-4, true));
				phoneNumberForm
						.addItem(new FormItem(AppConfig.getLabelDefault("item.new_phonenum", false) + ":", "", 2, 16,
								-4, true));
			} else {
				phoneNumberForm.setHeader(AppConfig.getLabelDefault("menu.setup_phonenum", false));
				phoneNumberForm
						.addItem(new FormItem(AppConfig.getLabelDefault("item.phonenum", false) + ":", "", 2, 16, -4,
								true));
			}

			phoneNumberForm
					.addItem(new FormItem(AppConfig.getLabelDefault("item.your_login_password", false) + ":", "", 2, 16,
							-5, true));
			phoneNumberForm.addCommand(AppConfig.labelNext, 101);
			phoneNumberForm.addCommand(AppConfig.labelBack, -101);
			phoneNumberForm.setListener(this);
			screen.setScreen(phoneNumberForm);

		} else if (action == 2) {

			// Only the first failing check shows a message; the request fields are filled either
			// way but posted only when isOk stays true.
			boolean isOk = true;

			phoneRequest = new ContactRecord();

			phoneRequest.setSessionTitle(session.getTitle());

			phoneRequest.setUserId(loginRequest.getUserId());

			if (session.getToken() != null && !session.getToken().trim().equals("")) {

				// The old number must match the saved one exactly, without trimming.
				if (!phoneNumberForm.getItem(0).getText().equals(session.getToken())) {
					screen.showMessage(AppConfig.getLabelDefault("msg.register.incorrect_old_phonenum", false), 2);
					isOk = false;
				} else if (phoneNumberForm.getItem(1).getText().trim().equals("")) {
					screen.showMessage(AppConfig.getLabelDefault("msg.register.new_phonenum_not_filled", false), 2);
					isOk = false;
				} else if (!phoneNumberForm.getItem(2).getText().trim().equals(loginForm.getPassword())) {
					screen.showMessage(AppConfig.getLabelDefault("msg.general.incorrect_login_password", false), 2);
					isOk = false;
				}

				phoneRequest.setAddress(phoneNumberForm.getItem(1).getText());
				// The password is sent after AppState.encodeText, as at login.
				phoneRequest.setPassword(AppState.encodeText(phoneNumberForm.getItem(2).getText()));
			} else {
				if (phoneNumberForm.getItem(0).getText().trim().equals("")) {
					screen.showMessage(AppConfig.getLabelDefault("msg.general.phonenum_not_filled", false), 2);
					isOk = false;
				} else if (!phoneNumberForm.getItem(1).getText().trim().equals(loginForm.getPassword())) {
					screen.showMessage(AppConfig.getLabelDefault("msg.general.incorrect_login_password", false), 2);
					isOk = false;
				}

				phoneRequest.setAddress(phoneNumberForm.getItem(0).getText());
				phoneRequest.setPassword(AppState.encodeText(phoneNumberForm.getItem(1).getText()));
			}

			if (isOk) {
				showPleaseWait();

				phoneRequest.setCreatedAt(System.currentTimeMillis());
				phoneRequest.setDeviceId(AppConfig.getApplicationKey());

				try {
					// onData's branch for codeChangePhone saves the returned number into the
					// session on success.
					connector.post(AppConfig.urlChangePhone, AppConfig.codeChangePhone,
							AppState.encrypt(phoneRequest.toBytes()), 30);
				} catch (IOException e) {
					screen.showMessage(e.getMessage(), 2);
				}
			}

		}

	}

	/**
	 * Items 0 to 2 are card number, card name and PIN, read by submitAddCard.
	 */
	public void showAddCard() {
		addCardForm = new ItemListScreen();
		addCardForm.setHeader(AppConfig.getLabelDefault("title.add_card", false));
		addCardForm.addItem(new FormItem(AppConfig.getLabelDefault("title.nokartu_seqnum", false), "", 2, 18, -2, true));
		addCardForm.addItem(new FormItem(AppConfig.getLabelDefault("title.namakartu", false), "", 2, 20, -1, true));
		addCardForm.addItem(
				new FormItem(AppConfig.getLabelDefault("item.your_pin_no", false) + ":", "", 2, 6, -3, true));
		addCardForm.addCommand(AppConfig.labelNext, 101);
		addCardForm.addCommand(AppConfig.labelBack, -101);
		addCardForm.setListener(this);

		screen.setScreen(addCardForm);
	}

	/**
	 * The card picker reads cardNames; onEvent opens this form only when more than one card is
	 * known.
	 */
	public void showDeleteCard() {
		deleteCardForm = new ItemListScreen();
		deleteCardForm.setHeader(AppConfig.getLabelDefault("title.delete_card", false));
		deleteCardForm
				.addItem(new FormItem(AppConfig.getLabelDefault("title.namakartu", false), "", 1, cardNames, 0, true));
		deleteCardForm.addItem(new FormItem(AppConfig.getLabelDefault("title.nopin", false) + ":", "", 2, 6, -3, true));
		deleteCardForm.addCommand(AppConfig.labelNext, 101);
		deleteCardForm.addCommand(AppConfig.labelBack, -101);
		deleteCardForm.setListener(this);

		screen.setScreen(deleteCardForm);
	}

	/**
	 * The user id is shown as a text row; item 1 is the password that submitUnregister sends.
	 */
	public void showUnregister() {
		unregisterForm = new ItemListScreen();
		unregisterForm.setHeader(AppConfig.getLabelDefault("title.unregister_mbanking", false));

		unregisterForm.addItem(new FormItem(AppConfig.getLabelDefault("item.your_userid", false) +
				":" + loginRequest.getUserId(), AppConfig.colorBlack, 0, true));
		unregisterForm.addItem(
				new FormItem(AppConfig.getLabelDefault("item.your_password", false) + ":", "", 2, 16, -5, true));
		unregisterForm.addCommand(AppConfig.labelNext, 101);
		unregisterForm.addCommand(AppConfig.labelBack, -101);
		unregisterForm.setListener(this);

		screen.setScreen(unregisterForm);
	}

	/**
	 * Next opens the password form and Back returns to customer care.
	 */
	public void showUnregisterConfirm() {
		unregisterConfirmForm = new ItemListScreen();

		unregisterConfirmForm.addItem(new FormItem(
				AppConfig.getLabelDefault("title.unregister_mbanking", false) + "?", AppConfig.colorBlack, 6, false));

		unregisterConfirmForm.addCommand(AppConfig.labelNext, 101);
		unregisterConfirmForm.addCommand(AppConfig.labelBack, -101);
		unregisterConfirmForm.setListener(this);

		screen.setScreen(unregisterConfirmForm);
	}

	/**
	 * Item 0 picks the card and item 1 holds the PIN checked by submitHistory.
	 */
	public void showTransactionHistory() {
		transactionHistoryForm = new ItemListScreen();
		transactionHistoryForm.setHeader(AppConfig.getLabelDefault("menu.transaction_history", false));
		transactionHistoryForm
				.addItem(new FormItem(AppConfig.getLabelDefault("title.namakartu", false), "", 1, cardNames, 0, true));
		transactionHistoryForm
				.addItem(new FormItem(AppConfig.getLabelDefault("item.your_pin_no", false) + ":", "", 2, 6, -3, true));
		transactionHistoryForm.addCommand(AppConfig.labelNext, 101);
		transactionHistoryForm.addCommand(AppConfig.labelBack, -101);
		transactionHistoryForm.setListener(this);

		screen.setScreen(transactionHistoryForm);
	}

	/**
	 * No request is built from this form: Next in onEvent only shows a service message, then the
	 * banking menu.
	 */
	public void showZakat() {
		zakatForm = new ItemListScreen();
		zakatForm.setHeader(AppConfig.getLabelDefault("menu.zakat", false));
		zakatForm.addItem(new FormItem(AppConfig.getLabelDefault("title.namakartu", false), "", 1, cardNames, 0, true));
		zakatForm.addItem(new FormItem(AppConfig.getLabelDefault("item.your_pin_no", false) + ":", "", 2, 6, -3, true));
		zakatForm.addItem(new FormItem("Jumlah zakat:", "", 2, 14, -2, true));
		zakatForm.addCommand(AppConfig.labelNext, 101);
		zakatForm.addCommand(AppConfig.labelBack, -101);
		zakatForm.setListener(this);

		screen.setScreen(zakatForm);
	}

	/**
	 * Item 0 is the card number and item 1 the new card name, both checked by submitEditCard.
	 */
	public void showEditCard() {
		editCardForm = new ItemListScreen();
		editCardForm.setHeader(AppConfig.getLabelDefault("menu.edit_card", false));
		editCardForm.addItem(new FormItem(AppConfig.getLabelDefault("title.nokartu_seqnum", false), "", 2, 18, -2, true));
		editCardForm.addItem(new FormItem(AppConfig.getLabelDefault("title.namakartu", false), "", 2, 20, -1, true));
		editCardForm.addCommand(AppConfig.labelNext, 101);
		editCardForm.addCommand(AppConfig.labelBack, -101);
		editCardForm.setListener(this);

		screen.setScreen(editCardForm);
	}

	/**
	 * The source carries the list and the index of the item to edit; the native editor replaces
	 * the canvas until onSelect runs.
	 */
	@Override
	public void onEditItem(Object source) {
		IndexedItem indexed = (IndexedItem) source;
		showItemEditor(indexed.getScreen(), indexed.getIndex());

	}

	// opens a native input screen for one item of a form
	private void showItemEditor(ItemListScreen items, int index) {

		// Stays 1 while a native editor is up; onSelect sets it back to 0.
		screen.actionMode = 1;

		FormItem item = items.getItem(index);

		// The editor receives the item's label, current text, length limit and input type, plus
		// the list and index that onSelect uses to store the result.
		InputForm form = new InputForm(this, item.getName(), item.getText(), items, index, item.getMaxLength(),
				item.getInputType());

		display.setCurrent(form);
	}

	/**
	 * Receives the value from a native editor. A non-null value is written into the item at index
	 * of an ItemListScreen source, so null keeps the old text; a LoginScreen source is made the
	 * painted widget again. In both cases the canvas is repainted and made current, replacing the
	 * native form.
	 */
	@Override
	public void onSelect(PaintedWidget source, String value, int index) {
		screen.actionMode = 0;

		if (source instanceof ItemListScreen) {
			if (value != null) {
				ItemListScreen items = (ItemListScreen) source;
				FormItem item = items.getItem(index);
				item.setValue(value);
			}
		} else if (source instanceof LoginScreen) {
			screen.setScreen(source);
		}

		screen.repaint();
		display.setCurrent(screen);

	}

	/**
	 * Built once and reused; onEvent sets the field to null when the timeout message is answered.
	 */
	public void showLogin() {
		if (loginForm == null) {
			loginForm = new LoginScreen(screen);
			loginForm.setListener(this);
		}

		screen.setScreen(loginForm);
	}

	/**
	 * Opens a LoginInputForm bound to loginForm; onEvent passes mode and target 0 for the user id
	 * and 1 for the password, each with maxLength 16.
	 */
	public void showInputScreen(int mode, int target, int maxLength, String label, String value) {
		screen.actionMode = 1;

		inputScreen = new LoginInputForm(this, label, value, loginForm, mode, maxLength, target);
		display.setCurrent(inputScreen);
	}

	/**
	 * Its only command is -101, which asks to exit; declining stays on this screen.
	 */
	public void showLoginExceeded() {
		loginExceededForm = new ItemListScreen();
		loginExceededForm.addItem(
				new FormItem(AppConfig.getLabelDefault("title.login.exceeded", false), AppConfig.colorBlack, 6, false));
		loginExceededForm.addCommand(AppConfig.labelOk, -101);
		loginExceededForm.setListener(this);

		screen.setScreen(loginExceededForm);
	}

	// shows the server's welcome message unless it is the plain login success text
	public void showWelcome() {
		// A message that starts with "Login " plus the msg.general.success label, or a null or
		// blank one, goes straight home; any other text is shown first and its OK leads home.
		if (loginRequest.getMessage() != null && !loginRequest.getMessage()
				.startsWith("Login " + AppConfig.getLabelDefault("msg.general.success", false))
				&& !loginRequest.getMessage().trim().equals("")) {
			welcomeForm = new ItemListScreen();

			welcomeForm.setLabel("WelcomeScreen");
			welcomeForm.addItem(new FormItem(loginRequest.getMessage(), AppConfig.colorBlack, 0, false));
			welcomeForm.addCommand(AppConfig.labelOk, 101);
			welcomeForm.setListener(this);

			screen.setScreen(welcomeForm);
		} else {
			showHomeMenu();
		}
	}

	/**
	 * Rebuilt from the transfer post reply: its detail, then the receiver when known, then a
	 * success status. The "Send SMS" command carries -101, so for this screen onEvent opens the
	 * SMS form on that code instead of going back.
	 */
	public void showPinbukResult() {
		pinbukMessageForm = new ItemListScreen();

		pinbukMessageForm
				.addItem(new FormItem(AppConfig.getLabelDefault("item.pinbuk_message", false), AppConfig.colorRed, 6, false));

		// transferRequest holds the decoded post reply at this point, so getDetail is the server's
		// text.
		StringBuffer buffer = new StringBuffer(transferRequest.getDetail());
		if (receiverName != null && !receiverName.trim().equals(""))
			buffer.append(AppConfig.getLabelDefault("menu.receiver_name", false) + ": ").append(receiverName)
					.append("\n");
		buffer.append("Status: ").append(AppConfig.getLabelDefault("msg.success", false));

		pinbukMessageForm.addItem(new FormItem(buffer.toString(), AppConfig.colorBlack, 6, false));
		pinbukMessageForm.addCommand("Send SMS", -101);
		pinbukMessageForm.addCommand(AppConfig.labelOk, 101);
		pinbukMessageForm.setListener(this);

		screen.setScreen(pinbukMessageForm);

	}

	/**
	 * Same content as the result screen plus a message line from getNews, kept in smsBuffer
	 * because onEvent sends that buffer. Item 1 of the SMS form is the destination number.
	 */
	public void showSmsForm() {
		smsBuffer = new StringBuffer(transferRequest.getDetail());
		if (receiverName != null && !receiverName.trim().equals(""))
			smsBuffer.append(AppConfig.getLabelDefault("menu.receiver_name", true)).append(receiverName).append("\n");

		smsBuffer.append(AppConfig.getLabelDefault("menu.message", true)).append(transferRequest.getNews())
				.append("\n");

		smsBuffer.append("Status: ").append(AppConfig.getLabelDefault("msg.success", false));

		smsForm = ScreenFactory.createSmsScreen(smsBuffer.toString());
		smsForm.setListener(this);
		screen.setScreen(smsForm);

	}

	/**
	 * Dispatches widget results. The source is compared by reference with the screen fields in a
	 * fixed else-if chain, and only the first match handles the code. -101 is the code given to
	 * Back, Cancel and some OK commands, 101 to Select, Next, OK and Menu, and several menus
	 * accept -9 as a selection too.
	 */
	@Override
	public void onEvent(Object source, int resultCode, Object data) {
		if (source instanceof PaintedWidget) {
			// An answer to the timeout message is handled before the source dispatch, whichever
			// widget reported it. -101 quits; any other answer drops the login screen and reruns
			// start() from scratch.
			if (screen.timedOut) {
				screen.timedOut = false;
				if (resultCode == -101) {
					showQuitDialog();
				} else {

					loginForm = null;
					start();

				}
				
				return;
			}

			// onEvent and handleMenuSelection treat homeMenu's selection the same way as the home
			// grid's.
			if (source == homeMenu) {
				if (resultCode == -101) {
					showExitConfirm();
				} else if (resultCode == -9 || resultCode == 101) {
					handleMenuSelection(homeMenu.getSelectedIndex());
				} else if (resultCode == -33) { // exit confirmed
					showQuitDialog();
				}

			} else if (source == startMenu) {
				if (resultCode == -101) {
					showExitConfirm();
				} else if (resultCode == 101 || resultCode == -9) {
					// Only indexes 0 and 1 start the flow; the activation number reply later opens
					// the matching form.
					if (startMenu.getSelectedIndex() == 0 ||
							startMenu.getSelectedIndex() == 1) {

						// Set before the request so that a failed registration or activation reply
						// reopens the form.
						registering = true;

						requestActivationNumber();
					}
				} else if (resultCode == -33) { // exit confirmed
					showQuitDialog();
				}
			} else if (source == registerForm) {
				if (resultCode == -101) {
					// Clearing the field makes showRegistrationFlow build an empty form next time.
					registerForm = null;
					showStartMenu();
				} else if (resultCode == 101) {
					submitRegistration();
				}
			} else if (source == activationForm) {
				if (resultCode == -101) {
					activationForm = null;
					showStartMenu();
				} else if (resultCode == 101) {
					submitActivation();
				}
			} else if (source == messageForm) {
				if (resultCode == 101) {
					showLogin();
				}
			} else if (source == loginForm) {
				if (resultCode == -101) {
					showExitConfirm();
				} else if (resultCode == 101) {
					submitLogin();
				} else if (resultCode == -99) { // edit a login field
					// data carries the field index as a String; indexes other than 0 and 1 are
					// ignored.
					int index = Integer.parseInt((String) data);

					if (index == 0) {
						showInputScreen(0, 0, 16, AppConfig.getLabelDefault("item.enter_userid", false), loginForm.getUserId());
					} else if (index == 1) {
						showInputScreen(1, 1, 16, AppConfig.getLabel("item.enter_password", "Password", false), loginForm.getPassword());
					}
				} else if (resultCode == -33) { // exit confirmed
					showQuitDialog();
				}
			} else if (source == welcomeForm) {
				if (resultCode == 101) {
					showHomeMenu();
				}
			} else if (source == bankingMenu) {
				if (resultCode == -101) {
					showHomeMenu();
				} else if (resultCode == 101 || resultCode == -9) {
					if (bankingMenu.getSelectedIndex() == 0) { // balanceInquiry
						showBalanceInquiry();
					} else if (bankingMenu.getSelectedIndex() == 1) { // transferBook
						// Forces a fresh transfer form when entered from the menu, unlike the
						// confirmation screen's Cancel, which reuses it.
						transferForm = null;
						showTransferForm();
					} else if (bankingMenu.getSelectedIndex() == 2) {
						showTransactionHistory();
					} else if (bankingMenu.getSelectedIndex() == 3) {
						showZakat();
					}
				}
			} else if (source == balanceInquiryForm) {
				if (resultCode == -101) {
					showBankingMenu();
				} else if (resultCode == 101) {
					submitBalanceInquiry();
				}
			} else if (source == balanceResultForm) {
				if (resultCode == -101) {
					// Both are dropped so the next balance inquiry starts from an empty form.
					balanceInquiryForm = balanceResultForm = null;
					showBalanceInquiry();
				} else if (resultCode == 101) {
					balanceInquiryForm = balanceResultForm = null;
					showHomeMenu();
				}
			} else if (source == transferForm) {
				if (resultCode == -101) {
					showBankingMenu();
				} else if (resultCode == 101) {
					submitTransfer();
				}
			} else if (source == transferConfirmForm) {

				if (resultCode == -101) {
					// Returns to the same transfer form; showTransferForm still empties
					// destination, amount and PIN.
					showTransferForm();

				} else if (resultCode == 101) {
					postTransfer();
				}

			} else if (source == pinbukMessageForm) {
				if (resultCode == -101) {
					showSmsForm();
				} else if (resultCode == 101) {
					showBankingMenu();
				}
			} else if (source == smsForm) {
				if (resultCode == -101) {
					showPinbukResult();
				} else if (resultCode == 101) {
					// A blank destination number keeps the SMS form and shows an error.
					if (smsForm.getItem(1).getText().trim().equals("")) {
						screen.showMessage(AppConfig.getLabelDefault("msg.error.dest_phonenum_not_filled", false), 2);
						screen.repaint();
					} else {
						// The sending message lists this controller as listener, and SmsSender
						// reports back through onSmsSent or onSmsFailed.
						screen.showMessage(AppConfig.getLabelDefault("msg.general.sending_sms", false), 3, this);
						SmsSender.send(smsForm.getItem(1).getText(), smsBuffer.toString(), this);
					}
				}
			} else if (source == zakatForm) {
				if (resultCode == -101) {
					showBankingMenu();
				} else if (resultCode == 101) {
					// Only a message is shown, followed by the banking menu; no zakat request is
					// sent.
					screen.showMessage(AppConfig.getLabelDefault("msg.general.zakat_infaq_service", false), 0, bankingMenu);
				}
			} else if (source == productMenu) {
				if (resultCode == -101) {
					showHomeMenu();
				} else if (resultCode == -9 || resultCode == 101) {
					// Any selection goes to requestProductList, which reads productMenu's selected
					// index itself.
					requestProductList();
				}
			} else if (source == customerCareMenu) {
				if (resultCode == -101) {
					showHomeMenu();
				} else if (resultCode == -9 || resultCode == 101) {
					if (customerCareMenu.getSelectedIndex() == 0) {
						showActivateShare();
					} else if (customerCareMenu.getSelectedIndex() == 1) {
						showAddCard();
					} else if (customerCareMenu.getSelectedIndex() == 2) {
						// Deleting is refused unless at least two cards are known.
						if (cardNames.length <= 1) {
							screen.showMessage(AppConfig.getLabelDefault("msg.error.only_one_card", false), 2);
						} else {
							showDeleteCard();
						}
					} else if (customerCareMenu.getSelectedIndex() == 3) {
						showEditCard();
					} else if (customerCareMenu.getSelectedIndex() == 4) {
						handlePhoneNumber(1);
					} else if (customerCareMenu.getSelectedIndex() == 5) {
						showUnregisterConfirm();
					}
				}
			} else if (source == newsMenu) {
				if (resultCode == -101) {
					showHomeMenu();
				} else if (resultCode == -9 || resultCode == 101) {
					requestExchangeRates();
				}
			} else if (source == securityMenu) {
				if (resultCode == -101) {
					showHomeMenu();
				} else if (resultCode == -9 || resultCode == 101) {
					if (securityMenu.getSelectedIndex() == 0) {
						showChangePin();
					} else if (securityMenu.getSelectedIndex() == 1) {
						showChangePassword();
					}
				}
			} else if (source == changePinForm) {
				if (resultCode == -101) {
					// Back from either security form returns to the cached security menu.
					showSecurity();
				} else if (resultCode == 101) {
					submitChangePin();
				}
			} else if (source == changePasswordForm) {
				if (resultCode == -101) {
					showSecurity();
				} else if (resultCode == 101) {
					submitChangePassword();
				}
			} else if (source == settingsMenu) {
				if (resultCode == -101) {
					showHomeMenu();
				} else if (resultCode == -9 || resultCode == 101) {
					if (settingsMenu.getSelectedIndex() == 0) {
						showFontMenu();
					} else if (settingsMenu.getSelectedIndex() == 1) {
						showTimeoutMenu();
					} else if (settingsMenu.getSelectedIndex() == 2) {
						showLanguageMenu();
					}
				}
			} else if (source == timeoutMenu) {
				if (resultCode == -101) {
					showSettings();
				} else if (resultCode == -9 || resultCode == 101) {
					// Example: index 2 stores 10 minutes; an index outside 0 to 3 stores 5.
					switch (timeoutMenu.getSelectedIndex()) {
						case 0:
							AppConfig.timeoutMinutes = 0;
							break;
						case 1:
							AppConfig.timeoutMinutes = 5;
							break;
						case 2:
							AppConfig.timeoutMinutes = 10;
							break;
						case 3:
							AppConfig.timeoutMinutes = 15;
							break;
						default:
							AppConfig.timeoutMinutes = 5;
					}

					// The theme and language are saved unchanged alongside the new timeout, and
					// loadSettings reads the record back into AppConfig.
					SettingRecord.save(AppConfig.theme, AppConfig.defaultLanguage, AppConfig.timeoutMinutes);

					loadSettings();

					// Rebuilt so its label shows the new value.
					showSettings();

				}
			} else if (source == fontMenu) {
				if (resultCode == -101) {
					showSettings();
				} else if (resultCode == -9 || resultCode == 101) {

					// The selected index is stored as the theme, 0 for Normal and 1 for Large.
					SettingRecord.save(fontMenu.getSelectedIndex(), AppConfig.defaultLanguage, AppConfig.timeoutMinutes);

					loadSettings();
					Ui.setTheme(fontMenu.getSelectedIndex());

					// clearForms together with screen.clearScreens discard the built screens so
					// each is rebuilt with the new font.
					clearForms();
					screen.clearScreens();
					showSettings();
				}
			} else if (source == languageMenu) {
				if (resultCode == -101) {
					showSettings();
				} else if (resultCode == -9 || resultCode == 101) {
					switch (languageMenu.getSelectedIndex()) {
						case 0:
							AppConfig.defaultLanguage = "in";
							break;
						case 1:
							AppConfig.defaultLanguage = "en";
							break;
						default:
							AppConfig.defaultLanguage = "in";

					}

					SettingRecord.save(AppConfig.theme, AppConfig.defaultLanguage, AppConfig.timeoutMinutes);

					loadSettings();
					// Labels are reloaded after the language is saved and read back, and
					// clearForms drops the menus so they are rebuilt with the new labels.
					AppConfig.loadLabels();

					clearForms();
					showSettings();
				}
			} else if (source == addCardForm) {
				if (resultCode == -101) {
					// Back from each card form returns to the cached customer care menu.
					showCustomerCare();
				} else if (resultCode == 101) {
					submitAddCard();
				}
			} else if (source == editCardForm) {
				if (resultCode == -101) {
					showCustomerCare();
				} else if (resultCode == 101) {
					submitEditCard();
				}
			} else if (source == deleteCardForm) {
				if (resultCode == -101) {
					showCustomerCare();
				} else if (resultCode == 101) {
					submitDeleteCard();
				}
			} else if (source == activateShareForm) {
				if (resultCode == -101) {
					showCustomerCare();
				} else if (resultCode == 101) {
					submitActivateShare();
				}
			} else if (source == unregisterForm) {
				if (resultCode == -101) {
					showCustomerCare();
				} else if (resultCode == 101) {
					submitUnregister();
				}
			} else if (source == unregisterConfirmForm) {
				if (resultCode == -101) {
					showCustomerCare();
				} else if (resultCode == 101) {
					// Next on the confirmation opens the password form that submitUnregister
					// sends.
					showUnregister();
				}
			} else if (source == phoneNumberForm) {
				if (resultCode == -101) {
					showCustomerCare();
				} else if (resultCode == -9 || resultCode == 101) {
					// The phone form accepts -9 as well as 101 to submit.
					handlePhoneNumber(2);
				}
			} else if (source == kursForm) {
				if (resultCode == -101) {
					showNews();
				} else if (resultCode == 101) {
					showHomeMenu();
				}
			} else if (source == productListMenu) {
				if (resultCode == -101) {
					// Back from the list shows the loaded categories, or requests them again when
					// none are loaded.
					if (productCategories != null && productCategories.size() > 0) {
						showProductMenu(1);
					} else {
						showProductMenu(0);
					}
				} else if (resultCode == -9 || resultCode == 101) {
					requestProductDetail();
				}
			} else if (source == productDetailForm) {
				if (resultCode == -101) {
					// Back re-runs requestProductList, which finds the list in the cache and so
					// shows it without a request.
					requestProductList();
				} else if (resultCode == 101) {
					showHomeMenu();
				}
			} else if (source == transactionHistoryForm) {
				if (resultCode == -101) {
					showBankingMenu();
				} else if (resultCode == 101) {
					submitHistory();
				}
			} else if (source == transactionResultForm) {
				if (resultCode == -101) {
					showTransactionHistory();
				} else if (resultCode == 101) {
					showHomeMenu();
				}
			} else if (source == loginExceededForm) {
				if (resultCode == -101) {
					showExitConfirm();
				} else if (resultCode == -33) {
					showQuitDialog();
				}
			} else if (source == quitDialog) {
				if (resultCode == -101) {
					midlet.destroyApp(true);
				}
			} else if (source == homeGrid) {
				if (resultCode == -101) {
					showExitConfirm();
				} else if (resultCode == -73) {
					// On -73 the grid's selected index goes to handleMenuSelection.
					handleMenuSelection(homeGrid.getSelected());
				} else if (resultCode == -33) {
					showQuitDialog();
				}
			}
		} else { // the connection is being cancelled
			// The transport is closed and the canvas is set again to its current screen.
			connector.close();
			screen.setScreen(screen.getCurrentScreen());
		}

	}

	/**
	 * Maps home indexes 0 to 5 to banking, products, customer care, news, security and settings;
	 * any other index does nothing. For products, loaded categories are shown directly, otherwise
	 * they are requested first.
	 */
	public void handleMenuSelection(int index) {
		switch (index) {
			case 0:
				showBankingMenu();
				break;
			case 1:
				if (productCategories != null && productCategories.size() > 0) {
					showProductMenu(1);
				} else {
					showProductMenu(0);
				}
				break;
			case 2:
				showCustomerCare();
				break;
			case 3:
				showNews();
				break;
			case 4:
				showSecurity();
				break;
			case 5:
				showSettings();
				break;
			default:
				break;
		}

	}

	/**
	 * Each connector.post in this class follows a call to this, which passes this controller to
	 * the message as its listener.
	 */
	private void showPleaseWait() {
		screen.showMessage(AppConfig.msgPleaseWait, 3, this);
	}

	/**
	 * First step of registration or activation: a BaseRecord with only a code and timestamp. On
	 * success onData stores the reply's kind as sessionToken and opens the form chosen on the
	 * start menu.
	 */
	private void requestActivationNumber() {
		showPleaseWait();

		activationRequest = new BaseRecord();
		activationRequest.setCode(ResponseCode.codeActivationNumber);
		activationRequest.setCreatedAt(System.currentTimeMillis());

		try {

			connector.post(AppConfig.urlActivationNumber, ResponseCode.codeActivationNumber,
			AppState.encrypt(activationRequest.toBytes()), 30);

		} catch (IOException e) {
			screen.showMessage(e.getMessage(), 2);
		}

	}

	/**
	 * Items 0 to 6 are user id, password, repeated password, card number, card name, PIN and phone
	 * number. Checks stop at the first failure: all filled, passwords equal, card number at least
	 * 18 characters, PIN at least 6. Example: a 17-character card number shows
	 * number_incorrect_less. The repeated password is not sent.
	 */
	private void submitRegistration() {
		if (registerForm.getItem(0).getText().trim().length() <= 0 ||
				registerForm.getItem(1).getText().trim().length() <= 0 ||
				registerForm.getItem(2).getText().trim().length() <= 0 ||
				registerForm.getItem(3).getText().trim().length() <= 0 ||
				registerForm.getItem(4).getText().trim().length() <= 0 ||
				registerForm.getItem(5).getText().trim().length() <= 0 ||
				registerForm.getItem(6).getText().trim().length() <= 0) {

			screen.showMessage(AppConfig.getLabelDefault("msg.error.complete_all_field", false), 2);
		} else if (!registerForm.getItem(1).getText().equals(registerForm.getItem(2).getText())) {
			// compare login password with repeat login password
			screen.showMessage(AppConfig.getLabelDefault("msg.error.repeat_password_no_match", false), 2);
		} else if (registerForm.getItem(3).getText().trim().length() < 18) {
			// compare card number(account number)
			screen.showMessage(AppConfig.getLabelDefault("msg.error.number_incorrect_less", false), 2);
		} else if (registerForm.getItem(4).getText().trim().length() <= 0) {
			screen.showMessage(AppConfig.getLabelDefault("msg.error.enter_card_name", false), 2);
		} else if (registerForm.getItem(5).getText().trim().length() < 6) {
			screen.showMessage(AppConfig.getLabelDefault("msg.error.pin_too_short", false), 2);
		} else {
			showPleaseWait();

			cardRequest = new CardRecord(ResponseCode.codeRegistration);

			cardRequest.setTitle(registerForm.getItem(0).getText());
			// The password goes through AppState.encodeText; the PIN is set as typed.
			cardRequest.setSubtitle(AppState.encodeText(registerForm.getItem(1).getText()));
			cardRequest.setCardNumber(registerForm.getItem(3).getText());
			cardRequest.setPin(registerForm.getItem(5).getText());
			cardRequest.setPhoneNumber(registerForm.getItem(6).getText());

			cardRequest.setCardName(registerForm.getItem(4).getText());

			cardRequest.setCreatedAt(System.currentTimeMillis());
			cardRequest.setDeviceId(AppConfig.getApplicationKey());

			try {

				// onData's registration branch handles this reply with addingCard false, so
				// success saves a new session.
				connector.post(AppConfig.urlRegistration, ResponseCode.codeRegistration,
				AppState.encrypt(cardRequest.toBytes()), 30);

			} catch (IOException e) {
				screen.showMessage(e.getMessage(), 2);
			}

		}
	}

	/**
	 * Items 0 to 8 are user id, password, repeated password, card number, card name, current PIN,
	 * new PIN, repeated new PIN and phone number. After the fill check the rules run in order:
	 * passwords equal, card number at least 18, card name present, each PIN at least 6, new PINs
	 * equal.
	 */
	private void submitActivation() {

		if (activationForm.getItem(0).getText().trim().length() <= 0
				|| activationForm.getItem(1).getText().trim().length() <= 0
				|| activationForm.getItem(2).getText().trim().length() <= 0
				|| activationForm.getItem(3).getText().trim().length() <= 0
				|| activationForm.getItem(5).getText().trim().length() <= 0
				|| activationForm.getItem(6).getText().trim().length() <= 0
				|| activationForm.getItem(7).getText().trim().length() <= 0
				|| activationForm.getItem(8).getText().trim().length() <= 0) {

			screen.showMessage(AppConfig.getLabelDefault("msg.error.complete_all_field", false), 2);
		} else if (!activationForm.getItem(1).getText().equals(activationForm.getItem(2).getText())) {
			// compare login password with repeat login password
			screen.showMessage(AppConfig.getLabelDefault("msg.error.repeat_password_no_match", false), 2);
		} else if (activationForm.getItem(3).getText().trim().length() < 18) {
			// compare card number(account number)
			screen.showMessage(AppConfig.getLabelDefault("msg.error.number_incorrect_less", false), 2);
		} else if (activationForm.getItem(4).getText().trim().length() <= 0) {
			screen.showMessage(AppConfig.getLabelDefault("msg.error.enter_card_name", false), 2);
		} else if (activationForm.getItem(5).getText().trim().length() < 6) {
			screen.showMessage(AppConfig.getLabelDefault("msg.error.old_pin_too_short", false), 2);
		} else if (activationForm.getItem(6).getText().trim().length() < 6) {
			screen.showMessage(AppConfig.getLabelDefault("msg.error.new_pin_too_short", false), 2);
		} else if (!activationForm.getItem(6).getText().equals(activationForm.getItem(7).getText())) {
			// compare new pin with confirm new pin number
			screen.showMessage(AppConfig.getLabelDefault("msg.error.new_pin_no_match", false), 2);
		} else {

			showPleaseWait();

			cardRequest = new CardRecord(ResponseCode.codeActivation);

			cardRequest.setTitle(activationForm.getItem(0).getText());
			cardRequest.setSubtitle(AppState.encodeText(activationForm.getItem(1).getText()));
			cardRequest.setCardNumber(activationForm.getItem(3).getText());
			cardRequest.setCardName(activationForm.getItem(4).getText());

			// old pin
			cardRequest.setPin(activationForm.getItem(5).getText());

			// Item 7 is only compared with the new PIN and is not sent.
			cardRequest.setNewPin(activationForm.getItem(6).getText());
			cardRequest.setPhoneNumber(activationForm.getItem(8).getText());

			cardRequest.setCreatedAt(System.currentTimeMillis());
			cardRequest.setDeviceId(AppConfig.getApplicationKey());

			try {

				connector.post(AppConfig.urlActivation, ResponseCode.codeActivation,
						AppState.encrypt(cardRequest.toBytes()), 30);

			} catch (IOException e) {
				screen.showMessage(e.getMessage(), 2);
			}

		}
	}

	/**
	 * Both login fields must be non-blank after trimming. The stored session is loaded if needed;
	 * its url goes in as device id and also becomes the application key before the post.
	 */
	private void submitLogin() {

		if (loginForm.getUserId().trim().length() <= 0 ||
				loginForm.getPassword().trim().length() <= 0) {

			screen.showMessage(AppConfig.getLabelDefault("msg.error.complete_all_field", false), 2);

		} else {

			showPleaseWait();

			loginRequest = new LoginRecord();
			loginRequest.setUserId(loginForm.getUserId());
			// loginRequest is replaced here and later filled by the reply; later requests read the
			// user id from this object.
			loginRequest.setPassword(AppState.encodeText(loginForm.getPassword()));
			loginRequest.setCreatedAt(System.currentTimeMillis());

			if (session == null) {
				loadSession();
			}

			loginRequest.setDeviceId(session.getUrl());
			loginRequest.setSessionTitle(session.getTitle());

			loginRequest.setStoredKey(AppState.getStoredKey());

			AppConfig.setApplicationKey(session.getUrl());

			try {

				// onData's branch for AppConfig.codeLogin handles the reply, and a login reply
				// also resets the log.
				connector.post(AppConfig.urlLogin, AppConfig.codeLogin,
						AppState.encrypt(loginRequest.toBytes()), 30);
			} catch (IOException e) {
				screen.showMessage(e.getMessage(), 2);
			}

		}
	}

	/**
	 * Posts only when the trimmed PIN has exactly 6 characters. Example: "12345" shows
	 * pin_too_short, while "1234567" falls to the last branch and shows enter_pin.
	 */
	private void submitBalanceInquiry() {
		if (balanceInquiryForm.getItem(1).getText().trim().length() == 6) {
			showPleaseWait();

			balanceRequest = new NamedRecord();

			balanceRequest.setUserId(loginRequest.getUserId());
			balanceRequest.setSessionTitle(session.getTitle());
			balanceRequest.setCreatedAt(System.currentTimeMillis());
			balanceRequest.setSessionToken(sessionToken);
			// Item 0's text is the picked card label, sent as the card number.
			balanceRequest.setCardNumber(balanceInquiryForm.getItem(0).getText());
			balanceRequest.setPin(balanceInquiryForm.getItem(1).getText());

			try {

				connector.post(AppConfig.urlInquiryBalance, AppConfig.codeInquiry,
						AppState.encrypt(balanceRequest.toBytes()), 30);

			} catch (IOException e) {
				screen.showMessage(e.getMessage(), 2);
			}

		} else if (balanceInquiryForm.getItem(1).getText().trim().length() < 6) {
			screen.showMessage(AppConfig.getLabelDefault("msg.error.pin_too_short", false), 2);
		} else {
			screen.showMessage(AppConfig.getLabelDefault("msg.general.enter_pin", false), 2);
		}
	}

	/**
	 * Checks run in order: destination, amount, PIN present, then PIN at least 6 characters. The
	 * record goes out with codeTransferInquiry, its reply leads to the confirmation screen, and
	 * postTransfer later resends the same object.
	 */
	private void submitTransfer() {
		if (transferForm.getItem(1).getText().trim().length() <= 0) {
			screen.showMessage(AppConfig.getLabelDefault("msg.general.enter_dest_account", false), 2);
		} else if (transferForm.getItem(2).getText().trim().length() <= 0) {
			screen.showMessage(AppConfig.getLabelDefault("msg.general.enter_transfer_amount", false), 2);
		} else if (transferForm.getItem(3).getText().trim().length() <= 0) {
			screen.showMessage(AppConfig.getLabelDefault("msg.general.enter_pin", false), 2);
		} else if (transferForm.getItem(3).getText().trim().length() < 6) {
			screen.showMessage(AppConfig.getLabelDefault("msg.error.pin_too_short", false), 2);
		} else {
			showPleaseWait();

			transferRequest = new ProfileRecord();

			transferRequest.setCode(ResponseCode.codeTransferInquiry);
			transferRequest.setUserId(loginRequest.getUserId());
			transferRequest.setSessionTitle(session.getTitle());

			transferRequest.setCardNumber(transferForm.getItem(0).getText());
			// The amount is parsed as a long, which holds all 14 digits of its field. The
			// confirmation screen shows the amount returned by the server.
			transferRequest.setAmount(Long.parseLong(transferForm.getItem(2).getText()));
			transferRequest.setDestAccount(transferForm.getItem(1).getText());
			transferRequest.setNews(transferForm.getItem(4).getText());
			transferRequest.setPin(transferForm.getItem(3).getText());
			// The saved phone number from the session goes with the transfer.
			transferRequest.setPhoneNumber(session.getToken());

			transferRequest.setSessionToken(sessionToken);

			transferRequest.setCreatedAt(System.currentTimeMillis());

			try {

				connector.post(AppConfig.urlPinTransfer, ResponseCode.codeTransferInquiry,
						AppState.encrypt(transferRequest.toBytes()), 30);

			} catch (IOException e) {
				screen.showMessage(e.getMessage(), 2);
			}

		}
	}

	// sends the confirmed transfer using the request built during the inquiry
	private void postTransfer() {

		// The PIN item is emptied and the transfer form becomes the current screen before the wait
		// message is shown.
		transferForm.getItem(3).setValue("");
		screen.setScreen(transferForm);

		showPleaseWait();

		// Only the code and timestamp change; every other field is whatever the inquiry reply
		// decoded into transferRequest.
		transferRequest.setCode(ResponseCode.codeTransferPost);
		transferRequest.setCreatedAt(System.currentTimeMillis());

		try {

			connector.post(AppConfig.urlPinTransfer, ResponseCode.codeTransferPost,
			AppState.encrypt(transferRequest.toBytes()), 30);

		} catch (IOException e) {
			screen.showMessage(e.getMessage(), 2);
		}
	}

	/**
	 * Items 0 to 3 are card, current PIN, new PIN and repeated new PIN. Checks stop at the first
	 * failure; the repeated PIN is only compared, not sent.
	 */
	private void submitChangePin() {

		if (changePinForm.getItem(1).getText().trim().length() <= 0 ||
				changePinForm.getItem(2).getText().trim().length() <= 0 ||
				changePinForm.getItem(3).getText().trim().length() <= 0) {
			screen.showMessage(AppConfig.getLabelDefault("msg.error.complete_all_field", false), 2);

		} else if (changePinForm.getItem(1).getText().trim().length() < 6) { // old pin
			screen.showMessage(AppConfig.getLabelDefault("msg.error.old_pin_too_short", false), 2);

		} else if (changePinForm.getItem(2).getText().trim().length() < 6) { // new pin
			screen.showMessage(AppConfig.getLabelDefault("msg.error.new_pin_too_short", false), 2);

		} else if (!changePinForm.getItem(2).getText().equals(changePinForm.getItem(3).getText())) { // compare new pin with confirm pin
			screen.showMessage(AppConfig.getLabelDefault("msg.error.new_pin_no_match", false), 2);

		} else {
			showPleaseWait();

			changePinRequest = new ChangePinRecord();

			changePinRequest.setUserId(loginRequest.getUserId());
			changePinRequest.setSessionTitle(session.getTitle());

			changePinRequest.setCardNumber(changePinForm.getItem(0).getText());
			changePinRequest.setPin(changePinForm.getItem(1).getText());
			changePinRequest.setNewPin(changePinForm.getItem(2).getText());

			changePinRequest.setSessionToken(sessionToken);

			changePinRequest.setCreatedAt(System.currentTimeMillis());

			try {

				connector.post(AppConfig.urlChangePin, AppConfig.codeChangePin,
						AppState.encrypt(changePinRequest.toBytes()), 30);

			} catch (IOException e) {
				screen.showMessage(e.getMessage(), 2);
			}

		}
	}

	/**
	 * Only emptiness and the match of new and repeated password are checked here; both the current
	 * and the new password go through AppState.encodeText.
	 */
	private void submitChangePassword() {

		if (changePasswordForm.getItem(0).getText().trim().length() <= 0 ||
				changePasswordForm.getItem(1).getText().trim().length() <= 0 ||
				changePasswordForm.getItem(2).getText().trim().length() <= 0) {
			screen.showMessage(AppConfig.getLabelDefault("msg.error.complete_all_field", false), 2);

		} else if (!changePasswordForm.getItem(1).getText().equals(changePasswordForm.getItem(2).getText())) { // compare new password with repeat
			screen.showMessage(AppConfig.getLabelDefault("msg.error.repeat_password_no_match", false), 2);

		} else {
			showPleaseWait();

			changePasswordRequest = new TextRecordEntry();

			changePasswordRequest.setSessionTitle(session.getTitle());

			changePasswordRequest.setUserId(loginRequest.getUserId());
			changePasswordRequest.setOldPassword(AppState.encodeText(changePasswordForm.getItem(0).getText()));
			changePasswordRequest.setNewPassword(AppState.encodeText(changePasswordForm.getItem(1).getText()));

			changePasswordRequest.setSessionToken(sessionToken);

			changePasswordRequest.setCreatedAt(System.currentTimeMillis());

			try {

				connector.post(AppConfig.urlChangePassword, AppConfig.codeChangePassword,
						AppState.encrypt(changePasswordRequest.toBytes()), 30);

			} catch (IOException e) {
				screen.showMessage(e.getMessage(), 2);
			}

		}
	}

	/**
	 * Posted to the add account URL with codeActivation, so onData handles the reply in its
	 * activation branch, where activatingCard marks it as a shared-card activation.
	 */
	private void submitActivateShare() {

		if (activateShareForm.getItem(0).getText().trim().length() <= 0 ||
				activateShareForm.getItem(2).getText().trim().length() <= 0 ||
				activateShareForm.getItem(3).getText().trim().length() <= 0 ||
				activateShareForm.getItem(4).getText().trim().length() <= 0) {
			screen.showMessage(AppConfig.getLabelDefault("msg.error.complete_all_field", false), 2);

		} else if (activateShareForm.getItem(0).getText().trim().length() < 18) { // card number
			screen.showMessage(AppConfig.getLabelDefault("msg.error.number_incorrect_less", false), 2);

		} else if (activateShareForm.getItem(1).getText().trim().length() <= 0) { // card name
			screen.showMessage(AppConfig.getLabelDefault("msg.error.enter_card_name", false), 2);

		} else if (activateShareForm.getItem(2).getText().trim().length() < 6) { // old pin
			screen.showMessage(AppConfig.getLabelDefault("msg.error.old_pin_too_short", false), 2);

		} else if (activateShareForm.getItem(3).getText().trim().length() < 6) { // new pin
			screen.showMessage(AppConfig.getLabelDefault("msg.error.new_pin_too_short", false), 2);

		} else if (!activateShareForm.getItem(3).getText().equals(activateShareForm.getItem(4).getText())) { // compare new pin with repeat
			screen.showMessage(AppConfig.getLabelDefault("msg.error.new_pin_no_match", false), 2);

		} else {
			showPleaseWait();

			cardRequest = new CardRecord();
			cardRequest.setUserId(loginRequest.getUserId());
			cardRequest.setSessionTitle(session.getTitle());

			cardRequest.setCardNumber(activateShareForm.getItem(0).getText());
			cardRequest.setCardName(activateShareForm.getItem(1).getText());
			cardRequest.setPin(activateShareForm.getItem(2).getText());
			cardRequest.setNewPin(activateShareForm.getItem(3).getText());

			cardRequest.setSessionToken(sessionToken);

			cardRequest.setCode(ResponseCode.codeActivation);
			cardRequest.setCreatedAt(System.currentTimeMillis());

			// Set before posting; onData clears it after a success reply.
			activatingCard = true;

			try {

				connector.post(AppConfig.urlAddAccount, ResponseCode.codeActivation,
						AppState.encrypt(cardRequest.toBytes()), 30);

			} catch (IOException e) {
				screen.showMessage(e.getMessage(), 2);
			}

		}
	}

	/**
	 * The fill check covers items 0 and 2, and item 1 (card name) is checked after the card number
	 * length. The request uses codeRegistration, and addingCard set below steers the reply in
	 * onData.
	 */
	private void submitAddCard() {

		if (addCardForm.getItem(0).getText().trim().length() <= 0 ||
				addCardForm.getItem(2).getText().trim().length() <= 0) {
			screen.showMessage(AppConfig.getLabelDefault("msg.error.complete_all_field", false), 2);

		} else if (addCardForm.getItem(0).getText().trim().length() < 18) { // card number
			screen.showMessage(AppConfig.getLabelDefault("msg.error.number_incorrect_less", false), 2);

		} else if (addCardForm.getItem(1).getText().trim().length() <= 0) { // card name
			screen.showMessage(AppConfig.getLabelDefault("msg.error.enter_card_name", false), 2);

		} else if (addCardForm.getItem(2).getText().trim().length() < 6) {
			screen.showMessage(AppConfig.getLabelDefault("msg.error.pin_too_short", false), 2);

		} else {
			addingCard = true;

			showPleaseWait();

			cardRequest = new CardRecord(ResponseCode.codeRegistration);
			cardRequest.setCardNumber(addCardForm.getItem(0).getText());
			cardRequest.setCardName(addCardForm.getItem(1).getText());
			cardRequest.setPin(addCardForm.getItem(2).getText());
			cardRequest.setUserId(loginRequest.getUserId());
			cardRequest.setSessionTitle(session.getTitle());

			cardRequest.setSessionToken(sessionToken);
			cardRequest.setCreatedAt(System.currentTimeMillis());

			try {

				connector.post(AppConfig.urlAddAccount, ResponseCode.codeRegistration,
						AppState.encrypt(cardRequest.toBytes()), 30);

			} catch (IOException e) {
				screen.showMessage(e.getMessage(), 2);
			}

		}
	}

	/**
	 * Item 0 is the picked card label and item 1 the PIN; on success onData rebuilds cardNames
	 * from the reply's card list.
	 */
	private void submitDeleteCard() {
		if (deleteCardForm.getItem(0).getText().trim().length() <= 0 ||
				deleteCardForm.getItem(1).getText().trim().length() <= 0) {

			screen.showMessage(AppConfig.getLabelDefault("msg.error.complete_all_field", false), 2);

		} else if (deleteCardForm.getItem(1).getText().trim().length() < 6) { // pin

			screen.showMessage(AppConfig.getLabelDefault("msg.error.pin_too_short", false), 2);

		} else {
			showPleaseWait();

			cardListRequest = new ExtendedRecord();
			cardListRequest.setSelectedCard(deleteCardForm.getItem(0).getText());
			cardListRequest.setCardPin(deleteCardForm.getItem(1).getText());

			cardListRequest.setUserId(loginRequest.getUserId());
			cardListRequest.setSessionTitle(session.getTitle());
			cardListRequest.setSessionToken(sessionToken);
			cardListRequest.setCreatedAt(System.currentTimeMillis());

			try {

				connector.post(AppConfig.urlDeleteAccount, AppConfig.codeDeleteAccount,
				AppState.encrypt(cardListRequest.toBytes()), 30);

			} catch (IOException e) {
				screen.showMessage(e.getMessage(), 2);
			}

		}
	}

	/**
	 * Only the password is required; on success onData flushes storage and shows the farewell
	 * screen, whose result ends the application.
	 */
	private void submitUnregister() {
		if (unregisterForm.getItem(1).getText().trim().length() <= 0) {

			screen.showMessage(AppConfig.getLabelDefault("msg.error.complete_all_field", false), 2);

		} else {
			showPleaseWait();

			cardListRequest = new ExtendedRecord();

			cardListRequest.setPassword(AppState.encodeText(unregisterForm.getItem(1).getText()));

			cardListRequest.setUserId(loginRequest.getUserId());
			cardListRequest.setSessionTitle(session.getTitle());
			cardListRequest.setSessionToken(sessionToken);
			cardListRequest.setCreatedAt(System.currentTimeMillis());

			try {

				connector.post(AppConfig.urlUnregister, AppConfig.codeUnregister,
				AppState.encrypt(cardListRequest.toBytes()), 30);

			} catch (IOException e) {
				screen.showMessage(e.getMessage(), 2);
			}

		}
	}

	// shows the cached exchange rates or requests them
	private void requestExchangeRates() {

		// kursForm is assigned only when a rates reply succeeds and is not reset by clearForms, so
		// later visits reuse the first rates.
		if (kursForm != null) {
			screen.setScreen(kursForm);
		} else {

			showPleaseWait();

			productRequest = new TextRecord();

			productRequest.setText("");
			productRequest.setUserId(loginRequest.getUserId());
			productRequest.setSessionToken(sessionToken);
			productRequest.setCreatedAt(System.currentTimeMillis());

			try {

				connector.post(AppConfig.urlExchangeRate, AppConfig.codeExchangeRate,
						AppState.encrypt(productRequest.toBytes()), 30);

			} catch (IOException e) {
				screen.showMessage(e.getMessage(), 2);
			}

		}

	}

	// shows the products of the selected category, loading them once per category
	private void requestProductList() {

		// Fallback type when the category lookup throws, for example with no categories loaded:
		// menu index 0 gives "1".
		String productType = Integer.toString((productMenu.getSelectedIndex() + 1));

		try {
			// When categories are loaded, the category id at the selected position replaces the
			// fallback.
			productType = productCategories.getEntry(productMenu.getSelectedIndex()).getField("productcategory_id");

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Stored so that onData and getCachedProducts know which list the reply or lookup belongs
		// to.
		cache.put("productType", productType);

		// A cached list is shown without a request.
		if (cache.containsKey(new StringBuffer().append("productlist_").append(productType).toString())) {
			showProductList();
		} else {
			showPleaseWait();

			productRequest = new TextRecord();

			productRequest.setText(productType);
			productRequest.setUserId(loginRequest.getUserId());
			productRequest.setSessionToken(sessionToken);
			productRequest.setCreatedAt(System.currentTimeMillis());

			try {

				connector.post(AppConfig.urlProductCategory, AppConfig.codeProduct,
						AppState.encrypt(productRequest.toBytes()), 30);

			} catch (IOException e) {
				screen.showMessage(e.getMessage(), 2);
			}
		}

	}

	/**
	 * Returns the list cached for the current product type, or null when none is cached.
	 */
	private LogBuffer getCachedProducts() {
		String productType = (String) cache.get("productType");

		return (LogBuffer) cache.get(new StringBuffer().append("productlist_").append(productType).toString());

	}

	// shows the selected product's detail, loading it once per product
	private void requestProductDetail() {
		try {
			// Row i of the product list is entry i of the cached list. Any exception here,
			// including an IOException from the post, is shown as a message.
			String productId = getCachedProducts().getEntry(productListMenu.getSelectedIndex())
					.getField("produk_id");

			// Stored so the detail reply is cached under this id.
			cache.put("produk_id", productId);

			if (cache.containsKey(new StringBuffer().append("productdetail_").append(productId).toString())) {

				showProductDetail();

			} else {

				productRequest = new TextRecord();
				productRequest.setText(productId);
				productRequest.setUserId(loginRequest.getUserId());
				productRequest.setSessionToken(sessionToken);
				productRequest.setCreatedAt(System.currentTimeMillis());

				showPleaseWait();

				connector.post(AppConfig.urlProduct, AppConfig.codeProductDetail,
						AppState.encrypt(productRequest.toBytes()), 30);

			}

		} catch (Exception e) {

			screen.showMessage(e.getMessage(), 2);

		}

	}

	/**
	 * Only the PIN length is checked; item 0's card label is sent as the card number.
	 */
	private void submitHistory() {
		if (transactionHistoryForm.getItem(1).getText().trim().length() < 6) { // user entered pin

			screen.showMessage(AppConfig.getLabelDefault("msg.error.pin_too_short", false), 2);

		} else {
			showPleaseWait();

			historyRequest = new Record();

			historyRequest.setUserId(loginRequest.getUserId());

			historyRequest.setPin(transactionHistoryForm.getItem(1).getText());
			historyRequest.setCardNumber(transactionHistoryForm.getItem(0).getText());

			historyRequest.setSessionToken(sessionToken);
			historyRequest.setCreatedAt(System.currentTimeMillis());

			try {
				connector.post(AppConfig.urlTransactionHistory, AppConfig.codeTransactionHistory,
				AppState.encrypt(historyRequest.toBytes()), 30);

			} catch (IOException e) {
				screen.showMessage(e.getMessage(), 2);
			}

		}
	}

	/**
	 * The card number must have at least 18 characters after trimming and the name must be
	 * non-blank. The reply's message field carries the updated card list.
	 */
	private void submitEditCard() {
		if (editCardForm.getItem(0).getText().trim().length() < 18) { // card number

			screen.showMessage(AppConfig.getLabelDefault("msg.error.number_incorrect_less", false), 2);

		} else if (editCardForm.getItem(1).getText().trim().length() <= 0) { // card name

			screen.showMessage(AppConfig.getLabelDefault("msg.error.enter_card_name", false), 2);

		} else {

			showPleaseWait();

			editCardRequest = new Record();

			editCardRequest.setUserId(loginRequest.getUserId());
			editCardRequest.setSessionTitle(session.getTitle());

			editCardRequest.setCardNumber(editCardForm.getItem(0).getText());
			editCardRequest.setCardName(editCardForm.getItem(1).getText());

			editCardRequest.setSessionToken(sessionToken);
			editCardRequest.setCreatedAt(System.currentTimeMillis());

			try {
				connector.post(AppConfig.urlChangeAccount, AppConfig.codeEditCard,
						AppState.encrypt(editCardRequest.toBytes()), 30);

			} catch (IOException e) {
				screen.showMessage(e.getMessage(), 2);
			}

		}
	}

	/**
	 * Logs the text with codeFailed and shows it with message type 2, the type this class uses for
	 * validation failures.
	 */
	@Override
	public void onMessage(String message) {

		// logging result
		AppState.appendLog("rmsg=" + message + ";rcode=" + ResponseCode.codeFailed);
		screen.showMessage(message, 2);

	}

	/**
	 * The incoming message is discarded and replaced by a text chosen from the exception type.
	 * Example: ConnectionNotFoundException gives ERR_CONNECTION; an unlisted exception with a null
	 * message gives ERR_NO_MESSAGE; one with a message keeps ERR_GENERIC.
	 */
	@Override
	public void onError(String message, Throwable e) {

		message = HttpTransport.ERR_GENERIC;

		if (e instanceof SecurityException) {
			// For SecurityException the log records ERR_SECURITY while the user sees this longer
			// explanation.
			message = "Application cannot run without permission to call the server. Please check in the application manager or when you are asked that permission is granted";

			// logging result
			AppState.appendLog("rmsg=" + HttpTransport.ERR_SECURITY + ";rcode=" + ResponseCode.codeFailed);

		} else {

			if (e instanceof ConnectionNotFoundException) {
				message = HttpTransport.ERR_CONNECTION;
			} else if (e instanceof EOFException) {
				message = HttpTransport.ERR_EOF;
			} else if (e instanceof InterruptedException) {
				message = HttpTransport.ERR_INTERRUPTED;
			} else if (e instanceof NullPointerException) {
				// A NullPointerException adds its own message on a second line.
				message = HttpTransport.ERR_INTERRUPTED +
						"\n" + e.getMessage();
			} else if (e.getMessage() == null) {
				message = HttpTransport.ERR_NO_MESSAGE;
			}

			// logging result
			AppState.appendLog("rmsg=" + message + ";rcode=" + ResponseCode.codeFailed);
		}

		screen.showMessage(message, 2);

	}

	/**
	 * Processes every reply. The payload goes through AppState.decrypt once, is read as a
	 * BaseRecord for the token and a log entry, then decoded again into the request record that
	 * matches responseCode. A code no branch matches changes only the token and the application
	 * key.
	 */
	@Override
	public void onData(String responseCode, byte[] data) {

		byte[] destData = AppState.decrypt(data);

		// logging result
		try {
			BaseRecord res = new BaseRecord();
			res.fromBytes(destData);

			// The generic record's token becomes sessionToken for every reply that decodes, before
			// any branch runs.
			sessionToken = res.getToken();

			if (responseCode.equals(AppConfig.codeLogin)) {
				// A login reply clears the log first, so each login starts a new log.
				AppState.resetLog();
			}

			AppState.appendLog("pcode=" + responseCode + ";rcode=" + res.getResponseCode());

		} catch (IOException e) {
			e.printStackTrace();
		}

		// Registration and activation replies share one branch; the flags decide whether they
		// belong to add card, activate share or a first-time setup.
		if (responseCode.equals(ResponseCode.codeRegistration) || responseCode.equals(ResponseCode.codeActivation)) {

			try {
				// cardRequest still holds the record posted by the submit method, and the reply
				// fills it.
				cardRequest.fromBytes(destData);
			} catch (IOException e) {
				screen.showMessage("Error : " + e.getMessage() + ", " +
				AppConfig.getLabelDefault("msg.general.please_try_again", false), 2);
			}

			if (cardRequest.getResponseCode().equals(ResponseCode.codeSuccess)) {
				if (responseCode.equals(ResponseCode.codeActivation)) {
					if (activatingCard) {

						sessionToken = cardRequest.getToken();

						try {

							// The card list replaces cardNames; when LogBuffer rejects the data,
							// the old array stays.
							LogBuffer list = new LogBuffer(cardRequest.getCardList());

							cardNames = new String[list.size()];

							for (int i = 0; i < list.size(); i++) {
								cardNames[i] = (String) list.get(i);
							}

						} catch (DataFormatException e) {
							screen.showMessage(e.getMessage(), 2);
						}

						// show success result
						if (cardRequest.getMessage().trim().length() > 0) {
							screen.showMessage(cardRequest.getMessage(), 0, customerCareMenu);
							activatingCard = false;
						} else {
							screen.showMessage(AppConfig.getLabelDefault("msg.success.activate_share", false), 0,
									customerCareMenu);
							activatingCard = false;
						}

					} else {
						registering = false;

						// First-time activation: the reply's session name, code and number are
						// saved as the session's title, url and token, then the success screen
						// shows the user id and the password typed in item 1 of the activation
						// form.
						saveSession(createSession(cardRequest.getSessionName(), cardRequest.getSessionCode(), cardRequest
								.getSessionNumber()));
						showDialog(cardRequest.getTitle(), activationForm.getItem(1).getText());

						// Reloaded after saving so session matches the stored record.
						loadSession();
					}

				} else {

					if (addingCard) { // if user add/register new card

						sessionToken = cardRequest.getToken();

						try {

							LogBuffer list = new LogBuffer(cardRequest.getCardList());

							cardNames = new String[list.size()];

							for (int i = 0; i < list.size(); i++) {
								cardNames[i] = (String) list.get(i);
							}

						} catch (DataFormatException e) {
							screen.showMessage(e.getMessage(), 2);
						}

						// show success result
						if (cardRequest.getMessage().trim().length() > 0) {
							addingCard = false;
							screen.showMessage(cardRequest.getMessage(), 0, customerCareMenu);
						} else {
							addingCard = false;
							screen.showMessage(AppConfig.getLabelDefault("msg.success.add_card", false), 0, customerCareMenu);
						}

					} else {
						registering = false;

						saveSession(createSession(cardRequest.getSessionName(), cardRequest.getSessionCode(), cardRequest
								.getSessionNumber()));
						showDialog(cardRequest.getTitle(), registerForm.getItem(1).getText());

						loadSession();
					}

				}

			} else {

				// Reopens the registration or activation form before the failure message appears.
				if (registering) {
					showRegistrationFlow();
				}

				// A null or blank server message is replaced by a composed failure text naming add
				// card, registration or activation.
				if (cardRequest.getMessage() == null || !(cardRequest.getMessage().trim().length() > 0)) {
					if (responseCode.equals(ResponseCode.codeRegistration)) {

						if (addingCard) {
							screen.showMessage("" +
									AppConfig.getLabelDefault("msg.item.add_card", false) +
									" " + AppConfig.getLabelDefault("msg.general.failed", false) + ", " +
									AppConfig.getLabelDefault("msg.general.please_try_again", false), 2);

						} else {
							screen.showMessage("" +
									"Registrasi" +
									" " + AppConfig.getLabelDefault("msg.general.failed", false) + ", " +
									AppConfig.getLabelDefault("msg.general.please_try_again", false), 2);
						}

					} else {

						screen.showMessage("" +
								"Aktivasi" +
								" " + AppConfig.getLabelDefault("msg.general.failed", false) + ", " +
								AppConfig.getLabelDefault("msg.general.please_try_again", false), 2);

					}
				} else {
					screen.showMessage(cardRequest.getMessage(), 2);
				}

			}

		} else { // other response code

			if (responseCode.equals(AppConfig.codeLogin)) {
				try {
					loginRequest.fromBytes(destData);
				} catch (IOException e) {
					screen.showMessage("Error : " + e.getMessage() + ", " +
					AppConfig.getLabelDefault("msg.general.please_try_again", false), 2);
				}

				if (loginRequest.getResponseCode().equals(ResponseCode.codeSuccess)) {

					// finishLogin rewrites the session with the customer name before the token and
					// card list are taken from the reply.
					finishLogin(loginRequest.getCustomerName());

					sessionToken = loginRequest.getToken();

					try {

						LogBuffer list = new LogBuffer(loginRequest.getAccounts());

						cardNames = new String[list.size()];

						for (int i = 0; i < list.size(); i++) {
							cardNames[i] = (String) list.get(i);
						}

					} catch (DataFormatException e) {
						screen.showMessage(e.getMessage(), 2);
					}

					failedLoginCount = 0;

					showWelcome();

				} else {

					// Traced count: the first five counted failures raise failedLoginCount from 0
					// to 5 with an alert each; the next failed reply finds 5, flushes storage and
					// shows the login-exceeded screen.
					if (failedLoginCount >= 5) {

						AppState.flushStorage();

						showLoginExceeded();

					} else {
						showAlert(loginRequest.getMessage(), "Login " +
						AppConfig.getLabelDefault("msg.general.failed", false) + ", " +
						AppConfig.getLabelDefault("msg.general.please_try_again", false), 2, null);

						// Only codeFailed and codeLoginFailed count; other failure codes show the
						// alert without counting.
						if (loginRequest.getResponseCode().equals(ResponseCode.codeFailed)
								|| loginRequest.getResponseCode().equals(ResponseCode.codeLoginFailed)) {
							failedLoginCount++;
						}

					}

				}
			} else if (responseCode.equals(AppConfig.codeInquiry)) {
				try {
					balanceRequest.fromBytes(destData);
				} catch (IOException e) {
					screen.showMessage("Error : " + e.getMessage() + ", " +
					AppConfig.getLabelDefault("msg.general.please_try_again", false), 2);
				}

				if (balanceRequest.getResponseCode().equals(ResponseCode.codeSuccess)) {

					sessionToken = balanceRequest.getToken();

					showBalanceResult(String.valueOf(balanceRequest.getBalance()), balanceRequest.getCurrency(),
							balanceRequest.getNote());

				} else {
					showAlert(balanceRequest.getMessage(), AppConfig.msgProcessFailed, 2, null);
				}
			} else if (responseCode.equals(ResponseCode.codeTransferInquiry)) {

				try {
					transferRequest.fromBytes(destData);
				} catch (IOException e) {
					screen.showMessage("Error : " + e.getMessage() + ", " +
					AppConfig.getLabelDefault("msg.general.please_try_again", false), 2);
				}

				if (transferRequest.getResponseCode().equals(ResponseCode.codeSuccess)) {

					sessionToken = transferRequest.getToken();

					// the detail holds the receiver name, optionally followed by "|" and a notice
					String payload = transferRequest.getDetail();
					String receiver = "", notice = "";
					// Example: detail "ABC|note" gives receiver "ABC" and notice "note"; "ABC"
					// alone gives no notice.
					if (payload.indexOf("|") >= 0) {
						receiver = payload.substring(0, payload.indexOf("|"));
						notice = payload.substring(payload.indexOf("|") + 1);
					}
					else {
						receiver = payload;
					}

					// The confirmation shows the source card, destination and amount as returned
					// in the reply, not as typed.
					showTransferConfirm(transferRequest.getSourceCard(), transferRequest.getDestAccount(), receiver,
							String.valueOf(transferRequest.getAmount()), transferRequest.getNews(), notice);
				} else {
					showAlert(transferRequest.getMessage(), AppConfig.msgProcessFailed, 2, null);
				}
			} else if (responseCode.equals(ResponseCode.codeTransferPost)) {
				try {
					transferRequest.fromBytes(destData);
				} catch (IOException e) {
					screen.showMessage("Error: " + e.getMessage() + ", " +
					AppConfig.getLabelDefault("msg.general.please_try_again", false), 2);
				}

				if (transferRequest.getResponseCode().equals(ResponseCode.codeSuccess)) {
					// Both are dropped so the next transfer starts from a new form.
					transferForm = transferConfirmForm = null;

					sessionToken = transferRequest.getToken();

					showPinbukResult();
				} else {
					showAlert(transferRequest.getMessage(), AppConfig.msgProcessFailed, 2, null);
				}
			} else if (responseCode.equals(AppConfig.codeChangePin)) {
				try {
					changePinRequest.fromBytes(destData);
				} catch (IOException e) {
					screen.showMessage("Error: " + e.getMessage() + ", " +
					AppConfig.getLabelDefault("msg.general.please_try_again", false), 2);
				}

				if (changePinRequest.getResponseCode().equals(ResponseCode.codeSuccess)) {
					// On success the form is dropped for a fresh one next time; on failure the
					// alert returns to the same form with its entries.
					changePinForm = null;

					sessionToken = changePinRequest.getToken();

					screen.showMessage(AppConfig.getLabelDefault("menu.change_pin", false) +
					" " + AppConfig.getLabelDefault("msg.general.success", false), 0, securityMenu);

				} else {
					showAlert(changePinRequest.getMessage(), AppConfig.getLabelDefault("menu.change_pin", false) +
					" " + AppConfig.getLabelDefault("msg.general.failed", false) + ", " +
					AppConfig.getLabelDefault("msg.general.please_try_again", false), 2, changePinForm);
				}
			} else if (responseCode.equals(AppConfig.codeChangePassword)) {
				try {
					changePasswordRequest.fromBytes(destData);
				} catch (IOException e) {
					screen.showMessage("Error : " + e.getMessage() + ", " +
					AppConfig.getLabelDefault("msg.general.please_try_again", false), 2);
				}

				if (changePasswordRequest.getResponseCode().equals(ResponseCode.codeSuccess)) {
					changePasswordForm = null;

					sessionToken = changePasswordRequest.getToken();

					showAlert(changePasswordRequest.getMessage(),
							AppConfig.getLabelDefault("menu.change_password", false) +
									" " + AppConfig.getLabelDefault("msg.general.success", false),
							0, securityMenu);

				} else {
					showAlert(changePasswordRequest.getMessage(),
							AppConfig.getLabelDefault("menu.change_password", false) +
									" " + AppConfig.getLabelDefault("msg.general.failed", false) + ", " +
									AppConfig.getLabelDefault("msg.general.please_try_again", false), 2, changePasswordForm);
				}
			} else if (responseCode.equals(AppConfig.codeDeleteAccount)) {
				try {
					cardListRequest.fromBytes(destData);
				} catch (IOException e) {
					screen.showMessage("Error : " + e.getMessage() + ", " +
					AppConfig.getLabelDefault("msg.general.please_try_again", false), 2);
				}

				if (cardListRequest.getResponseCode().equals(ResponseCode.codeSuccess)) {

					sessionToken = cardListRequest.getToken();

					// update cardNames[] from the returned card list
					try {

						// The delete reply's getCards list replaces cardNames; a parse failure
						// shows its message instead of the success alert.
						LogBuffer list = new LogBuffer(cardListRequest.getCards());

						cardNames = new String[list.size()];

						for (int i = 0; i < list.size(); i++) {
							cardNames[i] = (String) list.get(i);
						}

						showAlert(cardListRequest.getMessage(),
								AppConfig.getLabelDefault("menu.delete_card", false) + " " +
										AppConfig.getLabelDefault("msg.general.success", false),
								0, customerCareMenu);

					} catch (Exception e) {
						screen.showMessage(e.getMessage(), 2);

					}

				} else {
					showAlert(cardListRequest.getMessage(),
							AppConfig.getLabelDefault("menu.delete_card", false) + " " +
									AppConfig.getLabelDefault("msg.general.failed", false) + ", " +
									AppConfig.getLabelDefault("msg.general.please_try_again", false), 2, null);
				}
			} else if (responseCode.equals(AppConfig.codeUnregister)) {
				try {
					cardListRequest.fromBytes(destData);
				} catch (IOException e) {
					screen.showMessage("Error : " + e.getMessage() + ", " +
					AppConfig.getLabelDefault("msg.general.please_try_again", false), 2);
				}

				if (cardListRequest.getResponseCode().equals(ResponseCode.codeSuccess)) {

					// Storage is flushed before the farewell screen, whose result ends the
					// application.
					AppState.flushStorage();

					showUnregisterDialog();

				} else {
					showAlert(cardListRequest.getMessage(),
							AppConfig.getLabelDefault("menu.unregister_mbanking", false) + " " +
									AppConfig.getLabelDefault("msg.general.failed", false) + ", " +
									AppConfig.getLabelDefault("msg.general.please_try_again", false), 2, null);

				}

			} else if (responseCode.equals(AppConfig.codeExchangeRate)) {
				try {
					productRequest.fromBytes(destData);
				} catch (IOException e) {
					screen.showMessage("Error : " + e.getMessage() + ", " +
							AppConfig.getLabelDefault("msg.general.please_try_again", false), 2);
				}

				if (productRequest.getResponseCode().equals(ResponseCode.codeSuccess)) {

					sessionToken = productRequest.getToken();

					// A new rates screen is built on each successful reply: a header row, then
					// four rows per rate (currency, sell, buy and a blank spacer). Example: two
					// rates give nine items.
					kursForm = new ItemListScreen();
					kursForm.addCommand(AppConfig.labelMenu, 101);
					kursForm.addCommand(AppConfig.labelBack, -101);
					kursForm.addItem(new FormItem(AppConfig.getLabelWithColon("menu.kurs"), AppConfig.colorBlack, 6, false));

					try {

						LogBuffer list = new LogBuffer(productRequest.getData());

						for (int i = 0; i < list.size(); i++) {
							ResponseMap rate = new ResponseMap(list.get(i).toString());
							kursForm.addItem(new FormItem("Currency: " + rate.getField("kd_currency"),
									AppConfig.colorBlack, 0, true));
							kursForm.addItem(new FormItem(AppConfig.getLabelDefault("item.kurs_sell", false) + ": " +
									rate.getField("kurs_jual"), AppConfig.colorBlack, 0, false));
							kursForm.addItem(new FormItem(AppConfig.getLabelDefault("item.kurs_buy", false) + ": " +
									rate.getField("kurs_beli"), AppConfig.colorBlack, 0, false));
							kursForm.addItem(new FormItem(" ", AppConfig.colorBlack, 0, false));
						}

					} catch (Exception e) {
						screen.showMessage(e.getMessage(), 2);
					}

					kursForm.setListener(this);
					screen.setScreen(kursForm);

				} else {
					showAlert(productRequest.getMessage(),
							AppConfig.msgProcessFailed, 2, null);
				}
			} else if (responseCode.equals(AppConfig.codeProductInfo)) {
				try {
					productRequest.fromBytes(destData);
					sessionToken = productRequest.getToken();
				} catch (IOException e) {
					screen.showMessage("Error: " + e.getMessage() + ", " +
					AppConfig.getLabelDefault("msg.general.please_try_again", false), 2);
				}

				if (productRequest.getResponseCode().equals(ResponseCode.codeSuccess)) {

					try {

						// Stored for later visits; showProductMenu(1) then lists them.
						productCategories = new LogBuffer(productRequest.getData());

						showProductMenu(1);

					} catch (Exception e) {
						screen.showMessage(e.getMessage(), 2);
					}

				} else {
					showAlert(productRequest.getMessage(),
							AppConfig.msgProcessFailed, 2, null);
				}
			} else if (responseCode.equals(AppConfig.codeProduct)) {
				try {
					productRequest.fromBytes(destData);
					sessionToken = productRequest.getToken();
				} catch (IOException e) {
					screen.showMessage("Error: " + e.getMessage() + ", " +
					AppConfig.getLabelDefault("msg.general.please_try_again", false), 2);
				}

				if (productRequest.getResponseCode().equals(ResponseCode.codeSuccess)) {

					try {

						LogBuffer list = new LogBuffer(productRequest.getData());

						String productType = (String) cache.get("productType");

						// Cached under "productlist_" plus the type saved by requestProductList.
						cache.put(new StringBuffer().append("productlist_").append(productType).toString(), list);

						showProductList();

					} catch (Exception e) {
						screen.showMessage(e.getMessage(), 2);
					}

				} else {
					showAlert(productRequest.getMessage(),
							AppConfig.msgProcessFailed, 2, null);
				}
			} else if (responseCode.equals(AppConfig.codeProductDetail)) {
				try {
					productRequest.fromBytes(destData);
				} catch (IOException e) {
					screen.showMessage("Error : " + e.getMessage() + ", " +
							AppConfig.getLabelDefault("msg.general.please_try_again", false), 2);
				}

				if (productRequest.getResponseCode().equals(ResponseCode.codeSuccess)) {

					sessionToken = productRequest.getToken();

					try {

						ResponseMap productInfo = new ResponseMap(productRequest.getData());

						String productId = (String) cache.get("produk_id");

						// Cached under "productdetail_" plus the product id saved by
						// requestProductDetail.
						cache.put(new StringBuffer().append("productdetail_").append(productId).toString(),
								productInfo);

						showProductDetail();

					} catch (Exception e) {
						screen.showMessage(e.getMessage(), 2);

					}

				} else {
					showAlert(productRequest.getMessage(), AppConfig.msgProcessFailed, 2, null);
				}

			} else if (responseCode.equals(ResponseCode.codeActivationNumber)) {
				try {
					activationRequest.fromBytes(destData);
				} catch (IOException e) {
					screen.showMessage("Error : " + e.getMessage() + ", " +
					AppConfig.msgProcessFailed, 2);
				}

				if (activationRequest.getResponseCode().equals(ResponseCode.codeSuccess)) {

					// This reply sets sessionToken from getKind(), replacing the token read from
					// the generic record above.
					sessionToken = activationRequest.getKind();

					// choose which registration form to display
					showRegistrationFlow();

				} else {
					showAlert(activationRequest.getMessage(),
					AppConfig.msgProcessFailed, 2, null);
				}
			} else if (responseCode.equals(AppConfig.codeEditCard)) {
				try {
					editCardRequest.fromBytes(destData);
				} catch (IOException e) {
					screen.showMessage("Error : " + e.getMessage() + ", " +
					AppConfig.msgProcessFailed, 2);
				}

				if (editCardRequest.getResponseCode().equals(ResponseCode.codeSuccess)) {

					sessionToken = editCardRequest.getToken();

					// update cardNames[] from the returned card list
					try {

						// For this code the card list travels in the message field.
						LogBuffer list = new LogBuffer(editCardRequest.getMessage());

						cardNames = new String[list.size()];

						for (int i = 0; i < list.size(); i++) {
							cardNames[i] = (String) list.get(i);
						}

						screen.showMessage(AppConfig.getLabelDefault("menu.edit_card", false) + " " +
						AppConfig.getLabelDefault("msg.general.success", false), 0, customerCareMenu);

					} catch (Exception e) {
						screen.showMessage(e.getMessage(), 2);

					}

				} else {
					showAlert(editCardRequest.getMessage(), AppConfig.msgProcessFailed, 2, null);
				}
			} else if (responseCode.equals(AppConfig.codeTransactionHistory)) {
				try {
					historyRequest.fromBytes(destData);
				} catch (IOException e) {
					screen.showMessage("Error : " + e.getMessage() + ", " +
					AppConfig.getLabelDefault("msg.general.please_try_again", false), 2);
				}

				if (historyRequest.getResponseCode().equals(ResponseCode.codeSuccess)) {

					sessionToken = historyRequest.getToken();

					transactionResultForm = new ItemListScreen();
					transactionResultForm.addCommand(AppConfig.labelMenu, 101);
					transactionResultForm.addCommand(AppConfig.labelBack, -101);

					transactionResultForm.addItem(new FormItem(
					AppConfig.getLabelDefault("menu.transaction_history", false), AppConfig.colorBlack, 6, false));

					try {
						// Rows come from the message field. Example: three rows give two
						// transactions numbered "1." and "2."; a single caption row adds nothing;
						// no rows add the not-found line.
						LogBuffer rows = new LogBuffer(historyRequest.getMessage());
						if (rows.size() > 0) {
							// the first row holds the column captions, each following row one transaction
							ResponseMap resMap = new ResponseMap(rows.get(0).toString());

							for (int i = 1; i < rows.size(); i++) {
								ResponseMap resMap1 = new ResponseMap(rows.get(i).toString());

								// For each of field_1 to field_5 a line "caption value" is added
								// when either part is non-blank.
								if (resMap.getField("field_1").trim().length() > 0
										|| resMap1.getField("field_1").trim().length() > 0) {

									// A value containing "tidak ada data" in any letter case is
									// shown as a row without the number prefix.
									if (resMap1.getField("field_1").toLowerCase().indexOf("tidak ada data") >= 0) {
										transactionResultForm.addItem(new FormItem(
												resMap.getField("field_1") + " " + resMap1.getField("field_1"), AppConfig.colorBlack,
												6, false));
									} else {
										transactionResultForm.addItem(new FormItem(
																						resMap.getField("field_1") + " " + resMap1.getField("field_1"),
																						AppConfig.colorBlack, 0x0,
																						false, true, i + "."));
									}
								}

								if (resMap.getField("field_2").trim().length() > 0
										|| resMap1.getField("field_2").trim().length() > 0) {
									transactionResultForm.addItem(new FormItem(
											resMap.getField("field_2") + " " + resMap1.getField("field_2"), AppConfig.colorBlack, 0,
											false));
								}

								if (resMap.getField("field_3").trim().length() > 0
										|| resMap1.getField("field_3").trim().length() > 0) {
									transactionResultForm.addItem(new FormItem(
											resMap.getField("field_3") + " " + resMap1.getField("field_3"), AppConfig.colorBlack, 0,
											false));
								}

								if (resMap.getField("field_4").trim().length() > 0
										|| resMap1.getField("field_4").trim().length() > 0) {
									transactionResultForm.addItem(new FormItem(
											resMap.getField("field_4") + " " + resMap1.getField("field_4"), AppConfig.colorBlack, 0,
											false));
								}

								if (resMap.getField("field_5").trim().length() > 0
										|| resMap1.getField("field_5").trim().length() > 0) {
									transactionResultForm.addItem(new FormItem(
											resMap.getField("field_5") + " " + resMap1.getField("field_5"), AppConfig.colorBlack, 0,
											false));
								}

								// A blank row separates transactions.
								transactionResultForm.addItem(new FormItem(" ", AppConfig.colorBlack, 0, false));

							}

						} else {
							transactionResultForm.addItem(new FormItem(AppConfig.getLabelDefault("msg.not_found", false),
																							AppConfig.colorBlack, 0, false));
						}

					} catch (Exception e) {
						screen.showMessage(e.getMessage(), 2);

					}

					transactionResultForm.setListener(this);
					screen.setScreen(transactionResultForm);

				} else {
					// A failure whose message equals the success label is shown as the empty-data
					// text; a blank message falls back to msgProcessFailed through showAlert.
					showAlert(AppConfig.getLabelDefault("msg.general.success", false).equals(historyRequest
																																															.getMessage())
							? (AppConfig.getLabel("title.emptydata", AppConfig.getLabelWithColon("msg.error.empty_data"), false))
							: historyRequest.getMessage(),
							AppConfig.msgProcessFailed, 2, null);

				}
			} else if (responseCode.equals(AppConfig.codeChangePhone)) {
				try {
					phoneRequest.fromBytes(destData);
				} catch (IOException e) {
					screen.showMessage("Error : " + e.getMessage() + ", " +
					AppConfig.getLabelDefault("msg.general.please_try_again", false), 2);
				}

				if (phoneRequest.getResponseCode().equals(ResponseCode.codeSuccess)) {

					sessionToken = phoneRequest.getToken();
					// The new number replaces the session token and is saved, so later phone forms
					// and transfers use it.
					session.setToken(phoneRequest.getAddress());

					saveSession(session);

					showAlert(phoneRequest.getMessage(), AppConfig.getLabelDefault("menu.setup_phonenum", false) + " " +
					AppConfig.getLabelDefault("msg.general.success", false), 0, customerCareMenu);

				} else {
					showAlert(phoneRequest.getMessage(), AppConfig.getLabelDefault("menu.setup_phonenum", false) + " " +
					AppConfig.getLabelDefault("msg.general.failed", false) + ", " +
					AppConfig.getLabelDefault("msg.general.please_try_again", false), 2, null);
				}
			}

		}

		// Runs after every reply, whatever its code, so the application key follows the latest
		// sessionToken.
		AppConfig.setApplicationKey(sessionToken);

	}

	// shows the server message, or the fallback text when the server sent none
	private void showAlert(String serverMessage, String fallback, int type, Widget nextWidget) {
		// Example: null or "  " gives the fallback; any other text is shown as sent.
		String text = ((serverMessage == null || serverMessage.trim().equals("")) ? fallback : serverMessage);
		screen.showMessage(text, type, nextWidget);
	}

	/**
	 * Success returns to the banking menu, while onSmsFailed returns to the SMS form so the number
	 * can be changed.
	 */
	@Override
	public void onSmsSent() {
		screen.showMessage("SMS terkirim ...", 0, bankingMenu);

	}

	@Override
	public void onSmsFailed() {
		screen.showMessage("Gagal Mengirim SMS", 0, smsForm);

	}

	/**
	 * Decides in start() between the login path and the first-run start menu.
	 */
	private boolean isConfigured() {

		// True when the record store named AppConfig.dataStoreName exists.
		return RecordStoreUtil.exists(AppConfig.dataStoreName);
	}

	/**
	 * Maps arguments to fields in order: first to title, second to url, third to token.
	 * finishLogin passes the customer name as the second argument.
	 */
	public SaveData createSession(String userId, String msisdn, String orgName) {

		SaveData data = new SaveData();
		data.setTitle(userId);
		data.setUrl(msisdn);
		data.setToken(orgName);

		return data;
	}

	// applies the stored font size, language and timeout
	private void loadSettings() {
		try {
			// Theme and timeout are stored as strings and parsed; on a RecordStoreException or
			// IOException, AppConfig keeps its earlier values.
			SettingRecord settings = SettingRecord.load();

			// input text size
			int iSize = Integer.parseInt(settings.getTheme());
			Ui.setTheme(iSize);

			// language
			AppConfig.defaultLanguage = settings.getLanguage();

			// timeout
			int iTimeout = Integer.parseInt(settings.getTimeout());
			AppConfig.timeoutMinutes = iTimeout;

			// Example: a stored language "fr" or null becomes "in", and the record is rewritten
			// with the same font and timeout.
			if (AppConfig.defaultLanguage == null ||
					(!AppConfig.defaultLanguage.equals("in") && !AppConfig.defaultLanguage.equals("en"))) {
				AppConfig.defaultLanguage = "in";

				SettingRecord.save(iSize, AppConfig.defaultLanguage, iTimeout);
			}

		} catch (RecordStoreException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null and leaves session null when the store cannot be read.
	 */
	private SaveData loadSession() {

		session = null;

		try {

			session = SaveData.load();

		} catch (RecordStoreException e) {
			e.printStackTrace();
			session = null;
		} catch (IOException e) {
			e.printStackTrace();
			session = null;
		}

		return session;
	}

	/**
	 * Returns true when the record was written and false when either storage exception was caught.
	 */
	public boolean saveSession(SaveData data) {
		try {

			data.save();
			return true;

		} catch (RecordStoreException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * The title and phone-number token are copied before AppState.flushStorage; then a new session
	 * with the customer name in the url slot is saved and read back.
	 */
	private void finishLogin(String customerName) {
		String title = session.getTitle();
		String token = session.getToken();

		AppState.flushStorage();

		saveSession(createSession(title, customerName, token));
		loadSession();
	}

}
