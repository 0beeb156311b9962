// Stands in for the app's backend: accounts, SMS codes, sign-in, tokens and the user profile.
package server;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.UnaryOperator;

import javax.crypto.Cipher;

import server.Routes.Reply;
import server.Routes.Req;

import static server.Routes.map;

/**
 * Users live in memory, keyed by mobile. An SMS-code login of an unknown mobile registers it (the
 * app's register flow), and the password is set afterwards. Codes "sent" are printed and kept for
 * lastCode(). A new login retires the user's old token (Routes.kicked: using it anywhere answers
 * 401 with the kick code 10008010). expireAccessTokens() makes every token answer 403, which sends the app through its
 * refresh-token path.
 */
public class AccountRoutes implements Routes.Area {

    /**
     * Turns a password as the app sends it (signed) back into the typed one. Identity: signed
     * passwords are compared as sent. The change-password requests are RSA-encrypted: decrypt().
     */
    public UnaryOperator<String> passwordDecoder = UnaryOperator.identity();

    /** PKCS#8 private half of the key pair whose public half the app ships as assets/sitech_pwd.pub. */
    private static final String PRIVATE_KEY = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgEAAoGBAOWYVm3zZN6dfozqFGfCU178fvHsvu13kjNhxuB6/LlP1SGN7kp5"
            + "DNzghmQTBtkpOTfUqtWvwtTjHTRPpQOc3YKdkdE6sgcw3NYoS/bMJGmTruqW8e1MZQ3D4SDIdj/hW7tgpdUEYkFT6AJdXdX25Qia"
            + "Advr32i77hPuBQ2UpTUzAgMBAAECgYBZCwjSIahIMhqneg0p5JLC7vgoyWGO5WW9Kbmgy/IByLVnCw2UsnfLngRhAYQRasx3G7KZ"
            + "p03PlLl51T2xNgAt8MgSQKTcznqIhp8h16ITQneBiwUPoTLtnMZf5/UA1xK9fy717/aJKxrZaC+vqL8Qu4EeGmC2WKBtql2BEvLD"
            + "AQJBAPzvomJJJn8yuspv+cw5bvZllhLu+/zTvv6y2nFmYfm+jGDRQOnut2XBEU4I2DRB24HCh3YooDzZ3qF/+HRXOLMCQQDoYFJk"
            + "bfB7xArRGLUrJdIW25sN/eZrnM0/UF8ndm6ZKtxUQmRu7jRP1IcC7rObG4qyuR/eccrzV6CRWaXLu1GBAkAK3Ec+rSFoCMeYdaJm"
            + "MHkhP09oVLahLn5e9VMH13uRe6sPZSzCXqulRNr3XM3bwJAqTC4A1tG6iyhSCuqiJDSdAkEAlIbkgt6mZGVEyKtzOPX+l6+cJtBP"
            + "lB7wLXTQrSeMv4fetliNWz4T36am+R/bWtu6xkt/bC3tm6Y5sk3LpDHBgQJAO48mwJghAckURwvA8KEYCVMKKDT0wXEAXBwDlkDK"
            + "8HtMT/Ir+PzkoBy/Lv/airL13Jk+KNN2+R8y5/wg8781Ag==";

    static class User {
        final String userId;
        String mobile;
        String password;
        String securityPassword;
        String accessToken;
        String refreshToken;
        String cmdToken;
        final Map<String, Object> profile;

        User(String userId, String mobile) {
            this.userId = userId;
            this.mobile = mobile;
            profile = map("nickName", "user" + mobile.substring(Math.max(0, mobile.length() - 4)), "avatarUrl", "",
                    "email", "", "emailVerified", false, "level", "", "gender", "", "dateBirth", "", "addressCity", "",
                    "addressCityDesc", "", "addressState", "", "addressStateDesc", "", "introduction", "", "job", "", "industry", "", "education", "",
                    "realName", "", "authInit", false, "faceInit", false, "securityInit", false, "vehicleFaceInit", false);
        }
    }

    interface UserHandler {
        Reply handle(Req req, User user) throws Exception;
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, User> refreshTokens = new ConcurrentHashMap<>();
    private final Set<String> expired = ConcurrentHashMap.newKeySet();
    /** web sign-in codes -> the user id that confirmed each ("" while waiting) */
    private final Map<String, String> webLogins = new ConcurrentHashMap<>();
    /**
     * One timestamp per run: SignUtil.sign is MD5 (not reversible), so a password the app signs
     * when setting it equals the one it signs later only if both use the same timestamp.
     */
    private final String timestamp = String.valueOf(System.currentTimeMillis());
    private final AtomicInteger nextId = new AtomicInteger(10001);
    private final String salt = Long.toHexString(RANDOM.nextLong());
    private Routes routes;

    /** A code the web sign-in page shows as its QR code, until the app confirms it. */
    public String webLoginCode() {
        String code = "QRIHU." + UUID.randomUUID();
        webLogins.put(code, "");
        return code;
    }

    /** The user id that confirmed a web sign-in code on the app ("" until then). */
    public String webLoginUser(String code) {
        return webLogins.get(code);
    }

    /** The last code sent to a mobile or e-mail address, or null. */
    public String lastCode(String target) {
        return codes.get(target);
    }

    /** Creates an account with a password, as if registered through the app. */
    public void signUp(String mobile, String password) {
        userFor(mobile).password = password;
    }

    /** A profile value of the account with this mobile (e-mail, realName, securityInit...), or null. */
    public Object profileValue(String mobile, String key) {
        User user = users.get(mobile);
        return user == null ? null : user.profile.get(key);
    }

    /** Sets the car-control PIN (typed) of an account, as if set through the app before. */
    public void setControlPassword(String mobile, String pin) {
        userFor(mobile).securityPassword = pin;
        userFor(mobile).profile.put("securityInit", true);
    }

    /** Whether the account's car-control PIN is this typed one. */
    public boolean controlPasswordIs(String mobile, String pin) throws Exception {
        User user = users.get(mobile);
        return user != null && typedMatches(user.securityPassword, pin);
    }

    /** Signs the account in on another device: the token the app holds is then kicked. */
    public void signInElsewhere(String mobile) {
        signIn(userFor(mobile));
    }

    public void expireAccessTokens() {
        for (User user : users.values()) {
            if (user.accessToken != null) {
                expired.add(user.accessToken);
                routes.tokens.remove(user.accessToken);
            }
        }
    }

    @Override
    public void register(Routes routes) {
        this.routes = routes;
        String id = "/sitechid";
        routes.add("GET", id + "/v5/timestamp", req -> Reply.ok(map("timestamp", timestamp, "salt", salt)));
        // send a code: GET .../captcha/{mobile or e-mail}/
        routes.add("GET", id + "/v2/captcha/*", req -> {
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            codes.put(req.seg(3), code);
            System.out.println("[backend stand-in] code for " + req.seg(3) + ": " + code);
            return Reply.ok(null);
        });
        routes.add("POST", id + "/v2/captcha/*", req -> checkCode(req.seg(3), req.param("captchaCode"), false)
                ? Reply.ok(map("result", true)) : badCode());
        routes.add("POST", id + "/v2/login", req -> {
            if (!checkCode(req.param("mobile"), req.param("captchaCode"), true)) {
                return badCode();
            }
            return Reply.ok(signIn(userFor(req.param("mobile"))));
        });
        routes.add("POST", id + "/v5/login-grant", req -> {
            User user = users.get(String.valueOf(req.param("username")));
            if (user == null || !passwordMatches(user.password, req.param("password"))) {
                return Reply.fail(400, 10032001, "账号或密码错误");
            }
            return Reply.ok(signIn(user));
        });
        routes.add("POST", id + "/v2/refreshtoken", req -> {
            User user = refreshTokens.remove(String.valueOf(req.param("refreshToken")));
            if (user == null) {
                return Reply.fail(403, 10008010, "登录已过期，请重新登录");
            }
            routes.tokens.remove(user.accessToken);
            issueTokens(user);
            return Reply.ok(credential(user));
        });
        routes.add("POST", id + "/v2/account/check", req -> new Reply(200, map("code", 200, "msg", "",
                "data", users.containsKey(String.valueOf(req.param("account"))) ? 200 : 20001)));
        routes.add("GET", id + "/v2/user/query", req -> {
            User user = byId(req.param("userId"));
            // the app reads this query's data as a list of users
            return user == null ? Reply.fail(400, 10032002, "用户不存在") : Reply.ok(Collections.singletonList(profile(user)));
        });
        routes.add("POST", id + "/v2/user", authed((req, user) -> {
            for (String key : user.profile.keySet()) {
                if (req.param(key) != null) {
                    user.profile.put(key, req.param(key));
                }
            }
            return Reply.ok(profile(user));
        }));
        routes.add("POST", id + "/v2/user/auth", authed((req, user) -> {
            user.profile.put("realName", req.param("realName"));
            user.profile.put("cardId", req.param("cardId"));
            user.profile.put("authInit", true);
            return Reply.ok(null);
        }));
        routes.add("POST", id + "/v5/user/password-init", authed((req, user) -> {
            user.password = passwordDecoder.apply(req.param("password"));
            return Reply.ok(credential(user));
        }));
        routes.add("POST", id + "/v5/user/password-modify", authed((req, user) -> {
            String newPassword = decrypt(req.param("newPassword"));
            if (newPassword == null || !typedMatches(user.password, decrypt(req.param("oldPassword")))) {
                return Reply.fail(400, 10032003, "原密码错误");
            }
            user.password = newPassword;
            return Reply.ok(credential(user));
        }));
        routes.add("POST", id + "/v5/user/password-reset", req -> {
            User user = users.get(String.valueOf(req.param("mobile")));
            if (user == null || !checkCode(user.mobile, req.param("captchaCode"), true)) {
                return badCode();
            }
            user.password = passwordDecoder.apply(req.param("newPassword"));
            return Reply.ok(null);
        });
        // identity checks by ID card and VIN (the car must be bound to the account)
        routes.add("POST", id + "/v2/user/dmsinfo-check", req -> ownerCheck(users.get(String.valueOf(req.param("mobile"))),
                req.param("cardId"), req.param("vin")) ? Reply.ok(null) : badOwner());
        routes.add("POST", id + "/v5/user/password-reset-dmsinfo", req -> {
            User user = users.get(String.valueOf(req.param("mobile")));
            if (!ownerCheck(user, req.param("cardId"), req.param("vin"))) {
                return badOwner();
            }
            user.password = passwordDecoder.apply(req.param("password"));
            return Reply.ok(null);
        });
        routes.add("POST", id + "/v2/user/mobile-reset/dmsinfo-check", authed((req, user) ->
                ownerCheck(user, req.param("cardId"), req.param("vin")) ? Reply.ok(null) : badOwner()));
        // type "mobile": codes of the old and the new number; type "dmsinfo": ID card and VIN plus the new code
        routes.add("POST", id + "/v2/user/mobile-reset", authed((req, user) -> {
            String newMobile = String.valueOf(req.param("newMobile"));
            boolean proven = "mobile".equals(req.param("type"))
                    ? user.mobile.equals(req.param("oldMobile")) && checkCode(user.mobile, req.param("oldCaptchaCode"), false)
                    : ownerCheck(user, req.param("cardId"), req.param("vin"));
            if (!proven || !checkCode(newMobile, req.param("newCaptchaCode"), true)) {
                return badCode();
            }
            if (users.containsKey(newMobile)) {
                return Reply.fail(400, 10032005, "该手机号已注册");
            }
            codes.remove(user.mobile);
            users.remove(user.mobile);
            user.mobile = newMobile;
            users.put(newMobile, user);
            return Reply.ok(null);
        }));
        // the car-control number password; each answer carries a fresh command token
        routes.add("POST", id + "/v5/user/security/password-init", authed((req, user) -> setSecurity(user, req.param("password"))));
        routes.add("POST", id + "/v5/user/security/password-reset", authed((req, user) -> setSecurity(user, req.param("password"))));
        routes.add("POST", id + "/v5/user/security/password-modify", authed((req, user) -> {
            String newPassword = decrypt(req.param("newPassword"));
            return newPassword != null && typedMatches(user.securityPassword, decrypt(req.param("oldPassword")))
                    ? setSecurity(user, sign(newPassword)) : Reply.fail(400, 10032003, "原控制密码错误");
        }));
        routes.add("POST", id + "/v5/control/token-pwd", authed((req, user) ->
                passwordMatches(user.securityPassword, req.param("password"))
                        ? Reply.ok(cmdToken(user)) : Reply.fail(400, 10032003, "控制密码错误")));
        // third-party and face sign-in: outside services, so they accept
        // the platform's account: WeChat sends its openId, QQ only its access token, which the platform's
        // token check turns into the openId (the sign-in stand-in's tokens are "<openId>.<nonce>")
        routes.add("POST", id + "/v2/*/*/authorize", req -> Reply.ok(signIn(userFor(req.seg(2) + ":"
                + (req.param("openId") != null ? req.param("openId")
                : String.valueOf(req.param("accessToken")).replaceFirst("\\.[^.]*$", ""))))));
        routes.add("POST", id + "/v3/face/login", req -> {
            User user = byId(req.param("userId"));
            return user == null ? Reply.fail(400, 10032002, "用户不存在") : Reply.ok(signIn(user));
        });
        routes.add("*", id + "/v2/face/init", authed((req, user) -> faceInit(user, !req.method.equals("DELETE"))));
        // PUT opens and DELETE closes face checks for car control; POST is such a check (after a scan) and gives a command token
        routes.add("*", id + "/v2/control/face", authed((req, user) -> {
            if (!req.method.equals("POST")) {
                user.profile.put("vehicleFaceInit", !req.method.equals("DELETE"));
            }
            return Reply.ok(req.method.equals("POST") ? cmdToken(user) : null);
        }));
        routes.add("POST", id + "/v3/face/auth", authed((req, user) -> faceInit(user, true)));
        routes.add("GET", id + "/v2/credential-authorize", authed((req, user) ->
                Reply.ok(map("clientCredential", UUID.randomUUID().toString(), "clientExpiresIn", 7200))));
        // web sign-in by QR: the app confirms a code the web page showed, for the signed-in user
        routes.add("POST", id + "/v2/credential-authorize", authed((req, user) -> {
            String code = String.valueOf(req.param("code"));
            if (!"authorization_code".equals(req.param("grantType")) || !"".equals(webLogins.get(code))) {
                return Reply.fail(400, 10032007, "二维码已失效，请在网页上刷新后重新扫描");
            }
            webLogins.put(code, user.userId);
            return Reply.ok(null);
        }));
    }

    private Routes.Handler authed(UserHandler handler) {
        return req -> {
            String token = req.token();
            if (token != null && expired.contains(token)) {
                return Reply.fail(403, 403, "登录已过期");
            }
            User user = byId(req.userId());
            return user == null ? Reply.unauthorized() : handler.handle(req, user);
        };
    }

    private static Reply badOwner() {
        return Reply.fail(400, 10032006, "身份证号或车架号与账号不符");
    }

    /**
     * The ID card given at real-name certification, and a car bound to the account whose VIN is
     * vin or ends with it (the app's identity screens send the last 6 characters).
     */
    private boolean ownerCheck(User user, String cardId, String vin) {
        if (user == null || cardId == null || vin == null || vin.isEmpty()
                || !cardId.equalsIgnoreCase(String.valueOf(user.profile.get("cardId")))) {
            return false;
        }
        CarRoutes carArea = BackendServer.area(CarRoutes.class);
        if (carArea == null) {
            return false;
        }
        for (CarRoutes.Car car : carArea.cars()) {
            if (user.userId.equals(car.ownerId) && car.vin.toUpperCase().endsWith(vin.toUpperCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A password as the app sends it (after passwordDecoder), or a typed one (signUp) that the
     * app signed: MD5 of password + timestamp + salt.
     */
    private boolean passwordMatches(String stored, String sent) throws Exception {
        if (stored == null || sent == null) {
            return false;
        }
        return stored.equals(passwordDecoder.apply(sent)) || sent.equals(sign(stored));
    }

    /** A typed password against a stored one, kept typed (signUp, changes) or signed (set by the app). */
    private boolean typedMatches(String stored, String typed) throws Exception {
        return stored != null && typed != null && (stored.equals(typed) || stored.equals(sign(typed)));
    }

    /** SignUtil.sign as the app does it: MD5 (hex) of password + timestamp + salt. */
    private String sign(String password) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest((password + timestamp + salt).getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    /**
     * The typed password in a value the app encrypted with RsaUtils.encryptPassword (password +
     * timestamp, RSA in 128-byte blocks, Base64), or null when it does not open or the timestamp
     * is not this run's.
     */
    private String decrypt(String sent) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY))));
            byte[] data = Base64.getMimeDecoder().decode(sent);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int offset = 0; offset < data.length; offset += 128) {
                out.write(cipher.doFinal(data, offset, Math.min(128, data.length - offset)));
            }
            String plain = new String(out.toByteArray(), StandardCharsets.UTF_8);
            return plain.endsWith(timestamp) ? plain.substring(0, plain.length() - timestamp.length()) : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static Reply badCode() {
        return Reply.fail(400, 10032004, "验证码错误");
    }

    private boolean checkCode(String target, String code, boolean consume) {
        boolean ok = code != null && code.equals(codes.get(String.valueOf(target)));
        if (ok && consume) {
            codes.remove(target);
        }
        return ok;
    }

    private User userFor(String mobile) {
        return users.computeIfAbsent(mobile, m -> new User(String.valueOf(nextId.getAndIncrement()), m));
    }

    private User byId(String userId) {
        for (User user : users.values()) {
            if (user.userId.equals(userId)) {
                return user;
            }
        }
        return null;
    }

    private Map<String, Object> signIn(User user) {
        if (user.accessToken != null) {
            routes.kicked.add(user.accessToken);
            routes.tokens.remove(user.accessToken);
            refreshTokens.remove(user.refreshToken);
        }
        issueTokens(user);
        Map<String, Object> data = profile(user);
        data.put("credential", credential(user));
        return data;
    }

    private void issueTokens(User user) {
        user.accessToken = UUID.randomUUID().toString();
        user.refreshToken = UUID.randomUUID().toString();
        user.cmdToken = UUID.randomUUID().toString();
        routes.tokens.put(user.accessToken, user.userId);
        refreshTokens.put(user.refreshToken, user);
    }

    private Map<String, Object> profile(User user) {
        Map<String, Object> data = map("userId", user.userId, "mobile", user.mobile, "passwordInit", user.password != null);
        data.putAll(user.profile);
        return data;
    }

    private static Map<String, Object> credential(User user) {
        return map("accessToken", user.accessToken, "refreshToken", user.refreshToken, "expiresIn", "7200",
                "cmdTokenDTO", cmdToken(user));
    }

    private static Map<String, Object> cmdToken(User user) {
        return map("cmdToken", user.cmdToken, "cmdExpiresIn", "7200");
    }

    private Reply setSecurity(User user, String password) {
        user.securityPassword = passwordDecoder.apply(password);
        user.profile.put("securityInit", true);
        user.cmdToken = UUID.randomUUID().toString();
        return Reply.ok(cmdToken(user));
    }

    private static Reply faceInit(User user, boolean on) {
        user.profile.put("faceInit", on);
        return Reply.ok(null);
    }
}
