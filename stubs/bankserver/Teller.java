// Stand-in for the bank's mobile-banking services: one method per /mbanking/<Name>Service.
// Each takes the decoded request record, checks it against the Bank's state (activation key,
// session, PIN, password, card, balance, account), changes that state and fills the same record
// as the reply the phone reads (see BankingController's submit* methods and onData).
package bankserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.BaseRecord;
import unnamed.CardRecord;
import unnamed.ChangePinRecord;
import unnamed.ContactRecord;
import unnamed.ExtendedRecord;
import unnamed.LoginRecord;
import unnamed.NamedRecord;
import unnamed.ProfileRecord;
import unnamed.Record;
import unnamed.ResponseCode;
import unnamed.TextRecord;
import unnamed.TextRecordEntry;

import bankserver.Bank.Account;
import bankserver.Bank.Card;
import bankserver.Bank.Pending;
import bankserver.Bank.User;

public class Teller {

    /** A refused request: the reply gets this code and the message. */
    static class Refused extends Exception {
        final String code;

        Refused(String message) {
            this(ResponseCode.codeFailed, message);
        }

        Refused(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** The record class each service reads; services outside it are unknown. */
    private static final Map<String, Class<?>> RECORDS = new HashMap<String, Class<?>>();
    static {
        RECORDS.put("GetActivationNumberService", BaseRecord.class);
        RECORDS.put("RegistrationService", CardRecord.class);
        RECORDS.put("AktivasiShareService", CardRecord.class);
        RECORDS.put("LoginService", LoginRecord.class);
        RECORDS.put("InquirySaldoService", NamedRecord.class);
        RECORDS.put("PinbukService", ProfileRecord.class);
        RECORDS.put("HistoryTransaksiService", Record.class);
        RECORDS.put("ChangePinService", ChangePinRecord.class);
        RECORDS.put("ChangePasswdService", TextRecordEntry.class);
        RECORDS.put("AddAccountService", CardRecord.class);
        RECORDS.put("DeleteAccountService", ExtendedRecord.class);
        RECORDS.put("ChangeAccountService", Record.class);
        RECORDS.put("ChangePhoneService", ContactRecord.class);
        RECORDS.put("UnregisterUserService", ExtendedRecord.class);
        RECORDS.put("InfoKursService", TextRecord.class);
        RECORDS.put("JenisProdukService", TextRecord.class);
        RECORDS.put("KategoriProdukService", TextRecord.class);
        RECORDS.put("ProdukService", TextRecord.class);
    }

    private static final int HISTORY_ROWS = 10;

    private final Bank bank;
    private int nextReference = 1;

    public Teller(Bank bank) {
        this.bank = bank;
    }

    /** The record class the service expects, or null for an unknown service. */
    public static Class<?> recordType(String service) {
        return RECORDS.get(service);
    }

    private static boolean isOpen(String service) {
        return service.equals("GetActivationNumberService") || service.equals("RegistrationService")
                || service.equals("AktivasiShareService") || service.equals("LoginService");
    }

    /**
     * Runs the service and returns the request turned into the reply. Every reply carries a token:
     * the user's token for a logged-in user, the phone's activation key on a failed registration
     * (the phone makes the token its key), the new one on success.
     */
    public BaseRecord handle(String service, BaseRecord req) {
        synchronized (bank) {
            String keep = "";
            if (service.equals("RegistrationService") || service.equals("AktivasiShareService"))
                keep = req.getDeviceId();
            req.setMessage(null);
            try {
                User user = null;
                if (!isOpen(service)) {
                    user = sessionUser(req);
                    keep = user.token;
                }
                String token = run(service, req, user);
                req.setCode(ResponseCode.codeSuccess);
                req.setSessionToken(token);
            } catch (Refused r) {
                req.setCode(r.code);
                req.setMessage(r.getMessage());
                req.setSessionToken(keep);
            }
            clearSecrets(req);
            return req;
        }
    }

    /** Returns the reply's token. */
    private String run(String service, BaseRecord req, User user) throws Refused {
        String code = req.getResponseCode();
        if (service.equals("GetActivationNumberService")) {
            return activationNumber(req);
        } else if (service.equals("RegistrationService")) {
            return register((CardRecord) req, false);
        } else if (service.equals("AktivasiShareService")) {
            return register((CardRecord) req, true);
        } else if (service.equals("LoginService")) {
            return login((LoginRecord) req);
        } else if (service.equals("InquirySaldoService")) {
            balance((NamedRecord) req, user);
        } else if (service.equals("PinbukService") && ResponseCode.codeTransferInquiry.equals(code)) {
            transferInquiry((ProfileRecord) req, user);
        } else if (service.equals("PinbukService") && ResponseCode.codeTransferPost.equals(code)) {
            transferPost((ProfileRecord) req, user);
        } else if (service.equals("HistoryTransaksiService")) {
            history((Record) req, user);
        } else if (service.equals("ChangePinService")) {
            changePin((ChangePinRecord) req, user);
        } else if (service.equals("ChangePasswdService")) {
            changePassword((TextRecordEntry) req, user);
        } else if (service.equals("AddAccountService") && ResponseCode.codeRegistration.equals(code)) {
            addCard((CardRecord) req, user, false);
        } else if (service.equals("AddAccountService") && ResponseCode.codeActivation.equals(code)) {
            addCard((CardRecord) req, user, true);
        } else if (service.equals("DeleteAccountService")) {
            deleteCard((ExtendedRecord) req, user);
        } else if (service.equals("ChangeAccountService")) {
            editCard((Record) req, user);
        } else if (service.equals("ChangePhoneService")) {
            changePhone((ContactRecord) req, user);
        } else if (service.equals("UnregisterUserService")) {
            unregister((ExtendedRecord) req, user);
        } else if (service.equals("InfoKursService")) {
            ((TextRecord) req).setData(join(bank.rates));
        } else if (service.equals("JenisProdukService")) {
            productCategories((TextRecord) req);
        } else if (service.equals("KategoriProdukService")) {
            products((TextRecord) req);
        } else if (service.equals("ProdukService")) {
            productDetail((TextRecord) req);
        } else {
            throw new Refused("Kode transaksi tidak dikenal");
        }
        return user.token == null ? "" : user.token;
    }

    // ---- checks shared by the services

    /**
     * The request's user, whose session the request names: by its session token, or else by its
     * device id, the phone's application key, which the phone sets to each reply's token.
     */
    private User sessionUser(BaseRecord req) throws Refused {
        User user = bank.users.get(trim(req.getUserId()));
        String token = trim(req.getToken()).length() > 0 ? req.getToken() : req.getDeviceId();
        if (user == null || user.token == null || !user.token.equals(token))
            throw new Refused("Sesi tidak berlaku, silakan login kembali");
        return user;
    }

    /** The user's card of that name. */
    private static Card ownCard(User user, String name) throws Refused {
        for (Card card : user.cards)
            if (card.name.equals(trim(name)))
                return card;
        throw new Refused("Kartu tidak ditemukan");
    }

    private static void checkPin(Card card, String pin) throws Refused {
        if (!card.pin.equals(pin))
            throw new Refused("PIN salah");
    }

    private static String newPin(String pin) throws Refused {
        if (pin == null || !pin.matches("\\d{6}"))
            throw new Refused("PIN baru harus 6 angka");
        return pin;
    }

    /** A known card, with the right PIN, not linked to any user yet. */
    private Card freeCard(String number, String pin, User user) throws Refused {
        Card card = bank.cards.get(trim(number));
        if (card == null)
            throw new Refused("Nomor kartu tidak dikenal");
        checkPin(card, pin);
        if (card.user != null)
            throw new Refused(card.user == user ? "Kartu sudah terdaftar pada user ini"
                    : "Kartu sudah terdaftar pada user lain");
        return card;
    }

    /** A card name the user does not use yet for another card. */
    private static String cardName(User user, String name, Card renamed) throws Refused {
        name = trim(name);
        if (name.length() == 0 || name.indexOf('\n') >= 0 || name.indexOf('\r') >= 0)
            throw new Refused("Nama kartu tidak valid");
        if (user != null)
            for (Card card : user.cards)
                if (card != renamed && card.name.equals(name))
                    throw new Refused("Nama kartu sudah dipakai");
        return name;
    }

    private static void checkPassword(User user, String password) throws Refused {
        if (!user.password.equals(password))
            throw new Refused("Password salah");
    }

    // ---- services without a session

    private String activationNumber(BaseRecord req) {
        String key = bank.newKey(8);
        bank.issuedKeys.add(key);
        req.setKind(key);
        return key;
    }

    private String register(CardRecord req, boolean changePin) throws Refused {
        String key = req.getDeviceId();
        if (key == null || !bank.issuedKeys.contains(key))
            throw new Refused("Nomor aktivasi tidak dikenal, silakan ulangi registrasi");
        String id = trim(req.getTitle());
        if (id.length() == 0)
            throw new Refused("User ID harus diisi");
        if (bank.users.containsKey(id))
            throw new Refused("User ID sudah dipakai");
        if (trim(req.getSubtitle()).length() == 0)
            throw new Refused("Password harus diisi");
        String phone = trim(req.getPhoneNumber());
        if (phone.length() == 0)
            throw new Refused("Nomor HP harus diisi");
        Card card = freeCard(req.getCardNumber(), req.getPin(), null);
        String name = cardName(null, req.getCardName(), null);
        if (changePin)
            card.pin = newPin(req.getNewPin());

        User user = new User(id, req.getSubtitle(), phone, card.account.owner, key);
        Bank.link(user, card, name);
        bank.users.put(id, user);
        bank.issuedKeys.remove(key);
        user.token = bank.newKey(16);
        req.setTitle(id);
        // the phone's session: user id, the registered number (msisdn) and no organisation yet;
        // its phone-number slot stays empty until the user sets a number up
        req.setSession(id, phone, "");
        return user.token;
    }

    private String login(LoginRecord req) throws Refused {
        User user = bank.users.get(trim(req.getUserId()));
        if (user == null)
            throw new Refused("User ID tidak terdaftar");
        if (!user.password.equals(req.getPassword()))
            throw new Refused(ResponseCode.codeLoginFailed, "Password salah");
        user.token = bank.newKey(16);
        user.pending = null;
        req.setStoredKey(null);
        req.setCustomerName(user.owner);
        req.setAccounts(Bank.cardNames(user));
        req.setMessage("Selamat datang, " + user.owner);
        return user.token;
    }

    // ---- services of a logged-in user

    private void balance(NamedRecord req, User user) throws Refused {
        Card card = ownCard(user, req.getCardNumber());
        checkPin(card, req.getPin());
        req.setBalance(card.account.balance);
        req.setCurrency(card.account.currency);
    }

    private void transferInquiry(ProfileRecord req, User user) throws Refused {
        user.pending = null;
        Card card = ownCard(user, req.getCardNumber());
        checkPin(card, req.getPin());
        if (req.getAmount() <= 0)
            throw new Refused("Jumlah transfer tidak valid");
        Account to = bank.accounts.get(trim(req.getDestAccount()));
        if (to == null)
            throw new Refused("Rekening tujuan tidak dikenal");
        if (to == card.account)
            throw new Refused("Rekening tujuan sama dengan rekening asal");
        if (!to.currency.equals(card.account.currency))
            throw new Refused("Mata uang rekening tujuan berbeda");
        if (card.account.balance < req.getAmount())
            throw new Refused("Saldo tidak cukup");
        user.pending = new Pending(card, to, req.getAmount());
        req.setDestAccount(to.number);
        req.setSourceCard(card.name);
        req.setDetail(to.owner);
    }

    private void transferPost(ProfileRecord req, User user) throws Refused {
        Pending p = user.pending;
        Card card = ownCard(user, req.getCardNumber());
        Account to = bank.accounts.get(trim(req.getDestAccount()));
        if (p == null || p.card != card || p.to != to || p.amount != req.getAmount())
            throw new Refused("Tidak ada transfer yang menunggu konfirmasi");
        user.pending = null;
        Account from = card.account;
        if (from.balance < p.amount)
            throw new Refused("Saldo tidak cukup");
        String news = clean(req.getNews());
        String tail = news.length() > 0 ? " " + news : "";
        from.book("Transfer ke " + to.number + " " + to.owner + tail, -p.amount);
        to.book("Transfer dari " + from.number + " " + from.owner + tail, p.amount);

        StringBuilder receipt = new StringBuilder();
        receipt.append("Tanggal: ").append(date(System.currentTimeMillis())).append('\n');
        receipt.append("No. Ref: ").append(String.format("%06d", nextReference++)).append('\n');
        receipt.append("Dari kartu: ").append(card.name).append('\n');
        receipt.append("Ke rekening: ").append(to.number).append('\n');
        receipt.append("Jumlah: ").append(from.currency).append(' ').append(amount(p.amount)).append('\n');
        if (news.length() > 0)
            receipt.append("Berita: ").append(news).append('\n');
        req.setSourceCard(card.name);
        req.setDetail(receipt.toString());
    }

    private void history(Record req, User user) throws Refused {
        Card card = ownCard(user, req.getCardNumber());
        checkPin(card, req.getPin());
        StringBuilder rows = new StringBuilder("field_1=Tanggal;field_2=Keterangan;field_3=Jumlah;field_4=Saldo;field_5=");
        List<Bank.Entry> entries = card.account.history;
        for (int i = entries.size() - 1; i >= 0 && i >= entries.size() - HISTORY_ROWS; i--) {
            Bank.Entry e = entries.get(i);
            rows.append("\nfield_1=").append(date(e.time)).append(";field_2=").append(clean(e.text))
                    .append(";field_3=").append(e.amount < 0 ? "-" : "+").append(amount(Math.abs(e.amount)))
                    .append(";field_4=").append(amount(e.balance)).append(";field_5=");
        }
        if (entries.isEmpty())
            rows.append("\nfield_1=Tidak ada data");
        req.setMessage(rows.toString());
    }

    private void changePin(ChangePinRecord req, User user) throws Refused {
        Card card = ownCard(user, req.getCardNumber());
        checkPin(card, req.getPin());
        card.pin = newPin(req.getNewPin());
    }

    private void changePassword(TextRecordEntry req, User user) throws Refused {
        if (!user.password.equals(req.getOldPassword()))
            throw new Refused("Password lama salah");
        if (trim(req.getNewPassword()).length() == 0)
            throw new Refused("Password baru harus diisi");
        user.password = req.getNewPassword();
    }

    private void addCard(CardRecord req, User user, boolean changePin) throws Refused {
        Card card = freeCard(req.getCardNumber(), req.getPin(), user);
        String name = cardName(user, req.getCardName(), null);
        if (changePin)
            card.pin = newPin(req.getNewPin());
        Bank.link(user, card, name);
        req.setCardList(Bank.cardNames(user));
    }

    private void deleteCard(ExtendedRecord req, User user) throws Refused {
        Card card = ownCard(user, req.getSelectedCard());
        checkPin(card, req.getCardPin());
        if (user.cards.size() == 1)
            throw new Refused("Kartu terakhir tidak dapat dihapus");
        if (user.pending != null && user.pending.card == card)
            user.pending = null;
        Bank.unlink(card);
        req.setCards(Bank.cardNames(user));
    }

    private void editCard(Record req, User user) throws Refused {
        Card card = bank.cards.get(trim(req.getCardNumber()));
        if (card == null || card.user != user)
            throw new Refused("Kartu tidak terdaftar pada user ini");
        card.name = cardName(user, req.getCardName(), card);
        req.setCardName(card.name);
        req.setMessage(Bank.cardNames(user));
    }

    private void changePhone(ContactRecord req, User user) throws Refused {
        checkPassword(user, req.getPassword());
        String phone = trim(req.getAddress());
        if (phone.length() == 0)
            throw new Refused("Nomor HP harus diisi");
        user.phone = phone;
        req.setAddress(phone);
    }

    private void unregister(ExtendedRecord req, User user) throws Refused {
        checkPassword(user, req.getPassword());
        while (!user.cards.isEmpty())
            Bank.unlink(user.cards.get(0));
        bank.users.remove(user.id);
        user.token = null;
        user.pending = null;
    }

    private void productCategories(TextRecord req) {
        StringBuilder lines = new StringBuilder();
        for (Map.Entry<String, String> c : bank.categories.entrySet())
            line(lines, "productcategory_id=" + c.getKey() + ";nm_produk=" + c.getValue());
        req.setData(lines.toString());
    }

    private void products(TextRecord req) throws Refused {
        String category = trim(req.getText());
        if (!bank.categories.containsKey(category))
            throw new Refused("Kategori produk tidak dikenal");
        StringBuilder lines = new StringBuilder();
        for (Map.Entry<String, String[]> p : bank.products.entrySet())
            if (p.getValue()[0].equals(category))
                line(lines, "produk_id=" + p.getKey() + ";nm_produk=" + p.getValue()[1]);
        req.setData(lines.toString());
    }

    private void productDetail(TextRecord req) throws Refused {
        String id = trim(req.getText());
        String[] p = bank.products.get(id);
        if (p == null)
            throw new Refused("Produk tidak dikenal");
        req.setData("produk_id=" + id + ";nm_produk=" + p[1] + ";description=" + p[2]);
    }

    // ---- helpers

    /** PINs and passwords are not sent back. */
    private static void clearSecrets(BaseRecord rec) {
        rec.setPassword(null);
        if (rec instanceof Record)
            ((Record) rec).setPin(null);
        if (rec instanceof ChangePinRecord)
            ((ChangePinRecord) rec).setNewPin(null);
        if (rec instanceof CardRecord) {
            ((CardRecord) rec).setNewPin(null);
            ((CardRecord) rec).setSubtitle(null);
        }
        if (rec instanceof TextRecordEntry) {
            ((TextRecordEntry) rec).setOldPassword(null);
            ((TextRecordEntry) rec).setNewPassword(null);
        }
        if (rec instanceof ExtendedRecord)
            ((ExtendedRecord) rec).setCardPin(null);
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    /** Text fit for a key=value line: no ';', '=' or line breaks. */
    private static String clean(String s) {
        return trim(s).replaceAll("[;=\r\n]+", " ");
    }

    private static void line(StringBuilder lines, String line) {
        if (lines.length() > 0)
            lines.append('\n');
        lines.append(line);
    }

    private static String join(List<String> lines) {
        StringBuilder s = new StringBuilder();
        for (String l : lines)
            line(s, l);
        return s.toString();
    }

    private static String date(long time) {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date(time));
    }

    /** 1250000 as "1.250.000" (not for negative values). */
    static String amount(long value) {
        String digits = Long.toString(value);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && (digits.length() - i) % 3 == 0)
                s.append('.');
            s.append(digits.charAt(i));
        }
        return s.toString();
    }
}
