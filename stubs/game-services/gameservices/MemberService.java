// Stand-in for the member login SDK's member server (a sign-in service, not rebuilt): members kept
// in memory with salted PBKDF2 password hashes; login, registration and the SDK's answer codes.
// Third-party sign-in (Facebook, Google) is not available here and is refused.
package gameservices;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public final class MemberService {
    static final String HOST = "member-sdk.example";
    static final String SUCCESS = "C502570000000";

    private static final class Member {
        String memberNo, fullName, email, telephone;
        byte[] salt, hash;
    }

    /** Members by account. */
    private static final Map<String, Member> members = new LinkedHashMap<String, Member>();
    private static final SecureRandom random = new SecureRandom();

    static void install(GameServicesStandIn s) {
        s.route(HOST, "/member/login", exchange -> answer(exchange, login(GameServicesStandIn.params(exchange))));
        s.route(HOST, "/member/register", exchange -> answer(exchange, register(GameServicesStandIn.params(exchange))));
        s.route(HOST, "/member/auth/", exchange -> answer(exchange,
                json("E502576000103", "third-party sign-in is not available", null)));
    }

    private static synchronized String login(Map<String, String> p) {
        Member member = members.get(value(p, "account"));
        if (member == null) return json("-17", "account does not exist", null);
        if (!MessageDigest.isEqual(member.hash, hash(value(p, "password"), member.salt)))
            return json("-18", "wrong password", null);
        return json(SUCCESS, "ok", member);
    }

    private static synchronized String register(Map<String, String> p) {
        String account = value(p, "account"), password = value(p, "password");
        String email = value(p, "email"), telephone = value(p, "telephone");
        if (!password.matches("\\S{6,20}")) return json("-2", "password invalid", null);
        if (!email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) return json("-3", "email invalid", null);
        if (members.containsKey(account)) return json("-13", "account exists", null);
        for (Member other : members.values()) {
            if (other.email.equalsIgnoreCase(email)) return json("-23", "email registered", null);
            if (!telephone.isEmpty() && other.telephone.equals(telephone)) return json("-28", "telephone registered", null);
        }
        Member member = new Member();
        member.memberNo = String.valueOf(100001 + members.size());
        member.fullName = value(p, "fullName");
        member.email = email;
        member.telephone = telephone;
        member.salt = new byte[16];
        random.nextBytes(member.salt);
        member.hash = hash(password, member.salt);
        members.put(account, member);
        return json(SUCCESS, "ok", member);
    }

    private static byte[] hash(String password, byte[] salt) {
        try {
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                    .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String value(Map<String, String> p, String key) {
        String value = p.get(key);
        return value == null ? "" : value;
    }

    private static String json(String code, String msg, Member member) {
        String json = "{\"code\":" + GameServicesStandIn.quote(code) + ",\"msg\":" + GameServicesStandIn.quote(msg);
        if (member != null)
            json += ",\"member\":{\"memberNo\":" + GameServicesStandIn.quote(member.memberNo)
                    + ",\"fullName\":" + GameServicesStandIn.quote(member.fullName) + "}";
        return json + "}";
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        GameServicesStandIn.send(exchange, 200, "application/json; charset=utf-8", json);
    }
}
