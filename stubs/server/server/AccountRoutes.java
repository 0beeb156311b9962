// Stands in for the app's backend: accounts, SMS codes, sign-in, tokens and the user profile.
package server;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.UnaryOperator;

import server.Routes.Reply;
import server.Routes.Req;

import static server.Routes.map;

/**
 * Users live in memory, keyed by mobile. An SMS-code login of an unknown mobile registers it (the
 * app's register flow), and the password is set afterwards. Codes "sent" are printed and kept for
 * lastCode(). A new login retires the user's old token: using it answers 401 with the kick code
 * 10008010. expireAccessTokens() makes every token answer 403, which sends the app through its
 * refresh-token path.
 */
public class AccountRoutes implements Routes.Area {

    /**
     * Turns a password as the app sends it back into the typed one. Identity: passwords are
     * compared as sent; set it to undo the app's SignUtil when that signs them.
     */
    public UnaryOperator<String> passwordDecoder = UnaryOperator.identity();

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
                    "addressCityDesc", "", "introduction", "", "job", "", "industry", "", "education", "",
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
    private final Set<String> kicked = ConcurrentHashMap.newKeySet();
    private final Set<String> expired = ConcurrentHashMap.newKeySet();
    /**
     * One timestamp per run: SignUtil.sign is MD5 (not reversible), so a password the app signs
     * when setting it equals the one it signs later only if both use the same timestamp.
     */
    private final String timestamp = String.valueOf(System.currentTimeMillis());
    private final AtomicInteger nextId = new AtomicInteger(10001);
    private final String salt = Long.toHexString(RANDOM.nextLong());
    private Routes routes;

    /** The last code sent to a mobile or e-mail address, or null. */
    public String lastCode(String target) {
        return codes.get(target);
    }

    /** Creates an account with a password, as if registered through the app. */
    public void signUp(String mobile, String password) {
        userFor(mobile).password = password;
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
                return Reply.fail(400, 10032001, "wrong account or password");
            }
            return Reply.ok(signIn(user));
        });
        routes.add("POST", id + "/v2/refreshtoken", req -> {
            User user = refreshTokens.remove(String.valueOf(req.param("refreshToken")));
            if (user == null) {
                return Reply.fail(403, 10008010, "sign-in has expired, please sign in again");
            }
            routes.tokens.remove(user.accessToken);
            issueTokens(user);
            return Reply.ok(credential(user));
        });
        routes.add("POST", id + "/v2/account/check", req -> new Reply(200, map("code", 200, "msg", "",
                "data", users.containsKey(String.valueOf(req.param("account"))) ? 200 : 20001)));
        routes.add("GET", id + "/v2/user/query", req -> {
            User user = byId(req.param("userId"));
            return user == null ? Reply.fail(400, 10032002, "no such user") : Reply.ok(profile(user));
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
            if (!passwordMatches(user.password, req.param("oldPassword"))) {
                return Reply.fail(400, 10032003, "wrong old password");
            }
            user.password = passwordDecoder.apply(req.param("newPassword"));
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
                return Reply.fail(400, 10032005, "this mobile is already registered");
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
        routes.add("POST", id + "/v5/user/security/password-modify", authed((req, user) ->
                passwordDecoder.apply(req.param("oldPassword")).equals(user.securityPassword)
                        ? setSecurity(user, req.param("newPassword")) : Reply.fail(400, 10032003, "wrong old password")));
        routes.add("POST", id + "/v5/control/token-pwd", authed((req, user) ->
                passwordDecoder.apply(req.param("password")).equals(user.securityPassword)
                        ? Reply.ok(cmdToken(user)) : Reply.fail(400, 10032003, "wrong control password")));
        // third-party and face sign-in: outside services, so they accept
        routes.add("POST", id + "/v2/*/*/authorize", req -> Reply.ok(signIn(userFor(req.seg(2) + ":" + req.seg(3)))));
        routes.add("POST", id + "/v3/face/login", req -> {
            User user = byId(req.param("userId"));
            return user == null ? Reply.fail(400, 10032002, "no such user") : Reply.ok(signIn(user));
        });
        routes.add("*", id + "/v2/face/init", authed((req, user) -> faceInit(user, !req.method.equals("DELETE"))));
        routes.add("*", id + "/v2/control/face", authed((req, user) -> {
            user.profile.put("vehicleFaceInit", !req.method.equals("DELETE"));
            return Reply.ok(null);
        }));
        routes.add("POST", id + "/v3/face/auth", authed((req, user) -> faceInit(user, true)));
        routes.add("GET", id + "/v2/credential-authorize", authed((req, user) ->
                Reply.ok(map("clientCredential", UUID.randomUUID().toString(), "clientExpiresIn", 7200))));
    }

    private Routes.Handler authed(UserHandler handler) {
        return req -> {
            String token = req.token();
            if (token != null && expired.contains(token)) {
                return Reply.fail(403, 403, "access token expired");
            }
            if (token != null && kicked.contains(token)) {
                return Reply.fail(401, 10008010, "this account signed in on another device");
            }
            User user = byId(req.userId());
            return user == null ? Reply.unauthorized() : handler.handle(req, user);
        };
    }

    private static Reply badOwner() {
        return Reply.fail(400, 10032006, "ID card or VIN does not match the account");
    }

    /**
     * The ID card given at real-name certification, and a car bound to the account whose VIN is
     * vin or ends with it (the app's identity screens send the last 6 characters).
     */
    @SuppressWarnings("unchecked")
    private boolean ownerCheck(User user, String cardId, String vin) throws Exception {
        if (user == null || cardId == null || vin == null || vin.isEmpty()
                || !cardId.equalsIgnoreCase(String.valueOf(user.profile.get("cardId")))) {
            return false;
        }
        CarRoutes carArea = BackendServer.area(CarRoutes.class);
        if (carArea == null) {
            return false;
        }
        // CarRoutes has no public list of its cars yet
        Field field = CarRoutes.class.getDeclaredField("cars");
        field.setAccessible(true);
        for (CarRoutes.Car car : ((Map<String, CarRoutes.Car>) field.get(carArea)).values()) {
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
        byte[] digest = MessageDigest.getInstance("MD5").digest((stored + timestamp + salt).getBytes(StandardCharsets.UTF_8));
        return stored.equals(passwordDecoder.apply(sent)) || sent.equals(String.format("%032x", new BigInteger(1, digest)));
    }

    private static Reply badCode() {
        return Reply.fail(400, 10032004, "wrong verification code");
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
            kicked.add(user.accessToken);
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
