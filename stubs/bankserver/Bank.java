// Stand-in for the bank's core system behind the mobile-banking server: accounts, cards, users,
// sessions, products and exchange rates, read from a '|' separated text file (see
// stubs/bank-data.txt) and then kept in memory only.
package bankserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Bank {

    /** One booking on an account: signed amount and the balance after it. */
    static class Entry {
        final long time;
        final String text;
        final long amount;
        final long balance;

        Entry(long time, String text, long amount, long balance) {
            this.time = time;
            this.text = text;
            this.amount = amount;
            this.balance = balance;
        }
    }

    static class Account {
        final String number;
        final String owner;
        final String currency;
        long balance;
        final List<Entry> history = new ArrayList<Entry>();

        Account(String number, String owner, long balance, String currency) {
            this.number = number;
            this.owner = owner;
            this.balance = balance;
            this.currency = currency;
        }

        void book(String text, long amount) {
            balance += amount;
            history.add(new Entry(System.currentTimeMillis(), text, amount, balance));
        }
    }

    static class Card {
        final String number;
        String pin;
        final Account account;
        /** The mobile-banking user the card is linked to, and its name there; null when free. */
        User user;
        String name;

        Card(String number, String pin, Account account) {
            this.number = number;
            this.pin = pin;
            this.account = account;
        }
    }

    /** A transfer that passed its inquiry and waits for the post of the same session. */
    static class Pending {
        final Card card;
        final Account to;
        final long amount;

        Pending(Card card, Account to, long amount) {
            this.card = card;
            this.to = to;
            this.amount = amount;
        }
    }

    static class User {
        final String id;
        final String owner;
        final String deviceKey;
        String password;
        String phone;
        final List<Card> cards = new ArrayList<Card>();
        /** The token of the current login; null when logged out. */
        String token;
        Pending pending;

        User(String id, String password, String phone, String owner, String deviceKey) {
            this.id = id;
            this.password = password;
            this.phone = phone;
            this.owner = owner;
            this.deviceKey = deviceKey;
        }
    }

    final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    final Map<String, Card> cards = new LinkedHashMap<String, Card>();
    final Map<String, User> users = new LinkedHashMap<String, User>();
    /** Activation keys handed out and not yet used by a registration. */
    final Set<String> issuedKeys = new HashSet<String>();
    /** Category id to name, product id to {category id, name, description}. */
    final Map<String, String> categories = new LinkedHashMap<String, String>();
    final Map<String, String[]> products = new LinkedHashMap<String, String[]>();
    /** Lines kd_currency=..;kurs_jual=..;kurs_beli=.. */
    final List<String> rates = new ArrayList<String>();

    private final SecureRandom random = new SecureRandom();

    /** Reads the data file; a malformed line throws IllegalArgumentException naming it. */
    public Bank(InputStream data) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(data, "UTF-8"));
        String line;
        int number = 0;
        while ((line = in.readLine()) != null) {
            number++;
            line = line.trim();
            if (line.length() == 0 || line.startsWith("#"))
                continue;
            try {
                addLine(line.split("\\|", -1));
            } catch (RuntimeException e) {
                throw new IllegalArgumentException("bank data line " + number + ": " + e.getMessage());
            }
        }
    }

    private void addLine(String[] f) {
        for (int i = 0; i < f.length; i++) {
            f[i] = f[i].trim();
            if (f[i].indexOf(';') >= 0 || f[i].indexOf('=') >= 0)
                throw new IllegalArgumentException("';' or '=' in " + f[i]);
        }
        String kind = f[0];
        if (kind.equals("card") && f.length == 7) {
            check(f[1], "\\d{18}", "card number");
            check(f[2], "\\d{6}", "PIN");
            check(f[4], "\\d{10}", "account");
            if (cards.containsKey(f[1]) || accounts.containsKey(f[4]))
                throw new IllegalArgumentException("card or account listed twice");
            Account account = new Account(f[4], f[3], Long.parseLong(f[5]), f[6]);
            accounts.put(account.number, account);
            cards.put(f[1], new Card(f[1], f[2], account));
        } else if (kind.equals("category") && f.length == 3) {
            categories.put(f[1], f[2]);
        } else if (kind.equals("product") && f.length == 5) {
            if (!categories.containsKey(f[2]))
                throw new IllegalArgumentException("unknown category " + f[2]);
            products.put(f[1], new String[] { f[2], f[3], f[4] });
        } else if (kind.equals("rate") && f.length == 4) {
            rates.add("kd_currency=" + f[1] + ";kurs_jual=" + f[2] + ";kurs_beli=" + f[3]);
        } else {
            throw new IllegalArgumentException("unknown line kind or field count: " + kind);
        }
    }

    private static void check(String value, String pattern, String what) {
        if (!value.matches(pattern))
            throw new IllegalArgumentException("bad " + what + ": " + value);
    }

    /** Random hex text of the given number of bytes. */
    String newKey(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < b.length; i++)
            s.append(Integer.toHexString((b[i] & 0xff) | 0x100).substring(1));
        return s.toString();
    }

    /** The user's card names in order, joined by "\n". */
    static String cardNames(User user) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < user.cards.size(); i++) {
            if (i > 0)
                s.append('\n');
            s.append(user.cards.get(i).name);
        }
        return s.toString();
    }

    static void link(User user, Card card, String name) {
        card.user = user;
        card.name = name;
        user.cards.add(card);
    }

    static void unlink(Card card) {
        card.user.cards.remove(card);
        card.user = null;
        card.name = null;
    }

    /** The balance of an account, for tests; -1 for an unknown account. */
    public synchronized long balance(String account) {
        Account a = accounts.get(account);
        return a == null ? -1 : a.balance;
    }

    /** The PIN a card has now, for tests; null for an unknown card. */
    public synchronized String pin(String cardNumber) {
        Card c = cards.get(cardNumber);
        return c == null ? null : c.pin;
    }

    /** True when the user id is registered. */
    public synchronized boolean isRegistered(String userId) {
        return users.containsKey(userId);
    }
}
