/*
 * Stand-in for the Authorize.Net AIM gateway, for development and tests on this machine; it is not
 * the real gateway. Run: java stubs/AimGateway.java PORT LOGIN KEY [REVIEW_ABOVE]
 *
 * POST /gateway/transact.dll takes the form fields the AIM SDK sends and answers one '|'-separated
 * line in ResponseField order (1 response code, 3 reason code, 4 reason text, 5 authorization code,
 * 6 AVS code, 7 transaction id, 8 invoice, 9 description, 10 amount, 12 type, 39 card code, and
 * an empty 40th, as the real gateway sends more fields than those).
 * x_test_request is ignored. Every answer comes from the request and an in-memory ledger:
 * - wrong x_login or x_tran_key: error 13;
 * - AUTH_ONLY, AUTH_CAPTURE: card failing the Luhn check, error 6; expiration (MMYY) past, error 8;
 *   x_zip 46282, declined 2; x_zip 46217, declined 27 with AVS N; x_card_code 901, declined 44 with
 *   card code N; amount above REVIEW_ABOVE, held for review (code 4, reason 252); otherwise approved
 *   with AVS Y and card code M. Approved and held transactions get increasing ids in the ledger.
 * - PRIOR_AUTH_CAPTURE: unknown or not an open authorization, error 16; above the authorized
 *   amount, error 47; otherwise the authorization is captured.
 * - CREDIT: unknown, error 16; not settled, error 54; credits above the settled amount, error 55.
 * - VOID: unknown or settled, error 16; already voided, error 310; otherwise voided.
 * POST /settle settles every captured transaction, as the nightly batch does.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.YearMonth;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class AimGateway {

    enum State { AUTHORIZED, CAPTURED, SETTLED, VOIDED, REVIEW, CREDITED }

    static class Entry {
        State state;
        BigDecimal amount;
        BigDecimal credited = BigDecimal.ZERO;

        Entry(State state, BigDecimal amount) {
            this.state = state;
            this.amount = amount;
        }
    }

    private final HttpServer server;
    private final String login;
    private final String key;
    private final BigDecimal reviewAbove;
    private final Map<String, Entry> ledger = new HashMap<>();
    private int lastId = 40000;

    public AimGateway(int port, String login, String key, BigDecimal reviewAbove) throws IOException {
        this.login = login;
        this.key = key;
        this.reviewAbove = reviewAbove;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/gateway/transact.dll", exchange -> reply(exchange, transact(form(exchange))));
        server.createContext("/settle", exchange -> {
            settle();
            reply(exchange, "settled");
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void settle() {
        ledger.values().stream().filter(e -> e.state == State.CAPTURED).forEach(e -> e.state = State.SETTLED);
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2) {
                fields.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8), URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static void reply(HttpExchange exchange, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    synchronized String transact(Map<String, String> request) {
        if (!login.equals(request.get("x_login")) || !key.equals(request.get("x_tran_key"))) {
            return error(request, 13, "The merchant login ID or password is invalid.");
        }
        String type = request.getOrDefault("x_type", "");
        BigDecimal amount = request.containsKey("x_amount") && !request.get("x_amount").isEmpty() ? new BigDecimal(request.get("x_amount")) : null;
        Entry entry = ledger.get(request.get("x_trans_id"));
        switch (type) {
            case "AUTH_ONLY":
            case "AUTH_CAPTURE":
                return authorize(request, type, amount);
            case "PRIOR_AUTH_CAPTURE":
                if (entry == null || entry.state != State.AUTHORIZED) {
                    return error(request, 16, "The transaction cannot be found.");
                }
                if (amount != null && amount.compareTo(entry.amount) > 0) {
                    return error(request, 47, "The amount requested for settlement cannot be greater than the original amount authorized.");
                }
                entry.state = State.CAPTURED;
                entry.amount = amount != null ? amount : entry.amount;
                return answer(request, 1, 1, "This transaction has been approved.", request.get("x_trans_id"), null);
            case "CREDIT":
                if (entry == null) {
                    return error(request, 16, "The transaction cannot be found.");
                }
                if (entry.state != State.SETTLED) {
                    return error(request, 54, "The referenced transaction does not meet the criteria for issuing a credit.");
                }
                if (entry.credited.add(amount).compareTo(entry.amount) > 0) {
                    return error(request, 55, "The sum of credits against the referenced transaction would exceed original debit amount.");
                }
                entry.credited = entry.credited.add(amount);
                return answer(request, 1, 1, "This transaction has been approved.", record(State.CREDITED, amount), null);
            case "VOID":
                if (entry == null || entry.state == State.SETTLED) {
                    return error(request, 16, "The transaction cannot be found.");
                }
                if (entry.state == State.VOIDED) {
                    return answer(request, 1, 310, "This transaction has already been voided.", request.get("x_trans_id"), null);
                }
                entry.state = State.VOIDED;
                return answer(request, 1, 1, "This transaction has been approved.", request.get("x_trans_id"), null);
            default:
                return error(request, 3, "This transaction cannot be accepted.");
        }
    }

    private String authorize(Map<String, String> request, String type, BigDecimal amount) {
        String expiration = request.getOrDefault("x_exp_date", "");
        if (!luhn(request.getOrDefault("x_card_num", ""))) {
            return error(request, 6, "The credit card number is invalid.");
        }
        if (!expiration.matches("(0[1-9]|1[0-2])\\d\\d")
                || YearMonth.of(2000 + Integer.parseInt(expiration.substring(2)), Integer.parseInt(expiration.substring(0, 2))).isBefore(YearMonth.now())) {
            return error(request, 8, "The credit card has expired.");
        }
        if ("46282".equals(request.get("x_zip"))) {
            return answer(request, 2, 2, "This transaction has been declined.", "0", null);
        }
        if ("46217".equals(request.get("x_zip"))) {
            return answer(request, 2, 27, "The transaction has been declined because of an AVS mismatch.", "0", new String[] {"", "N", "P"});
        }
        if ("901".equals(request.get("x_card_code"))) {
            return answer(request, 2, 44, "This transaction has been declined.", "0", new String[] {"", "Y", "N"});
        }
        if (reviewAbove != null && amount.compareTo(reviewAbove) > 0) {
            return answer(request, 4, 252, "Your order has been received and is being reviewed.", record(State.REVIEW, amount), new String[] {"", "Y", "M"});
        }
        String id = record("AUTH_ONLY".equals(type) ? State.AUTHORIZED : State.CAPTURED, amount);
        return answer(request, 1, 1, "This transaction has been approved.", id, new String[] {"A" + id, "Y", "M"});
    }

    private String record(State state, BigDecimal amount) {
        String id = String.valueOf(++lastId);
        ledger.put(id, new Entry(state, amount));
        return id;
    }

    private static boolean luhn(String number) {
        if (!number.matches("\\d{13,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            sum += i % 2 == 0 ? digit : (digit * 2 > 9 ? digit * 2 - 9 : digit * 2);
        }
        return sum % 10 == 0;
    }

    private static String error(Map<String, String> request, int reason, String text) {
        return answer(request, 3, reason, text, "0", null);
    }

    /** One reply line; card holds the authorization code, AVS code and card code of a card request. */
    private static String answer(Map<String, String> request, int code, int reason, String text, String id, String[] card) {
        String[] fields = new String[40];
        Arrays.fill(fields, "");
        fields[0] = String.valueOf(code);
        fields[1] = "1";
        fields[2] = String.valueOf(reason);
        fields[3] = text;
        if (card != null) {
            fields[4] = card[0];
            fields[5] = card[1];
            fields[38] = card[2];
        }
        fields[6] = id;
        fields[7] = request.getOrDefault("x_invoice_num", "");
        fields[8] = request.getOrDefault("x_description", "");
        fields[9] = request.getOrDefault("x_amount", "");
        fields[10] = "CC";
        fields[11] = request.getOrDefault("x_type", "").toLowerCase();
        return String.join("|", fields);
    }

    public static void main(String[] args) throws IOException {
        AimGateway gateway = new AimGateway(Integer.parseInt(args[0]), args[1], args[2], args.length > 3 ? new BigDecimal(args[3]) : null);
        System.out.println("AIM gateway stand-in on http://127.0.0.1:" + gateway.getPort());
    }
}
