package stub;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

/**
 * The stand-in server's user records (not part of the app): the identity the login endpoints keep and
 * the token each login issues. The areas that need more of a user add their fields to {@link User}.
 */
public final class Users {

    /** Tokens live this long. */
    public static final long TOKEN_MILLIS = 24L * 3600 * 1000;

    public static final class User {
        public final long id;
        public String account;
        public String password;
        public String phone;
        // login: the other identities a login finds the user by, and the privacy agreement flag
        public String visitorId;
        public String weChatOpenId;
        public String qqOpenId;
        public boolean agreeAgreement;
        public String token;
        public long tokenExpiresAt;
        // Real name and play time (anti-addiction, see AntiAddiction).
        public String realName = "";
        public String idNumber = "";
        public String realNameId = "";
        /** "", NPPA_NOT, NPPA_SUC, THIRD_NOT or THIRD_SUC. */
        public String realNameStatus = "";
        /** Epoch milliseconds as a string, "" when unknown. */
        public String birthday = "";
        /** The last anti-addiction state computed for the user. */
        public String antiAddictState = "NORMAL";
        /** The day (ISO date) that {@link #dayDuration} counts. */
        public String day = "";
        public long dayDuration;
        public long totalDuration;

        User(long id) {
            this.id = id;
        }
    }

    private static final AtomicLong NEXT_ID = new AtomicLong(100001);
    private static final Map<Long, User> USERS = new ConcurrentHashMap<>();

    private Users() {
    }

    public static User create() {
        User user = new User(NEXT_ID.getAndIncrement());
        USERS.put(user.id, user);
        return user;
    }

    public static User byId(long id) {
        return USERS.get(id);
    }

    /** The first user that matches, or null. */
    public static User find(Predicate<User> match) {
        for (User user : USERS.values()) {
            if (match.test(user)) {
                return user;
            }
        }
        return null;
    }

    /** The user whose token this is while it has not expired, or null. */
    public static User byToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        User user = find(u -> token.equals(u.token));
        return user != null && user.tokenExpiresAt > System.currentTimeMillis() ? user : null;
    }

    /** Gives the user a new token and returns it. */
    public static String issueToken(User user) {
        user.token = UUID.randomUUID().toString().replace("-", "");
        user.tokenExpiresAt = System.currentTimeMillis() + TOKEN_MILLIS;
        return user.token;
    }
}
