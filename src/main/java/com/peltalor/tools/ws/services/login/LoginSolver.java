/*
 * Checks a login query against one configured user name and password, and on success returns a
 * fresh random session id. In testing mode the check is skipped and the id is formed from the
 * submitted name and password. Otherwise the trimmed password is hashed with
 * WebserverTool.hashPassword and compared with the stored value, so pwd_ must hold the hashed
 * form.
 */
package com.peltalor.tools.ws.services.login;

import com.peltalor.tools.ws.WebserverTool;
import com.peltalor.tools.ws.webserver.ErrorReply;
import com.peltalor.tools.ws.webserver.XQuery;
import com.peltalor.tools.ws.webserver.XReply;
import com.peltalor.tools.ws.webserver.XSolver;

import java.security.SecureRandom;
import java.util.Random;

/**
 * Log in
 */
public class LoginSolver extends XSolver {
    private final String name_;
    private final String pwd_;
    private final boolean isTestingMode_;

    /**
     * Null credentials are rejected here, but an empty password is accepted and only reported when
     * a login is attempted.
     */
    public LoginSolver(String name, String pwd, boolean isTestingMode) {
        if (name == null) {
            throw new IllegalArgumentException("Invalid user name");
        }
        if (pwd == null) {
            throw new IllegalArgumentException("Invalid password");
        }
        name_ = name;
        pwd_ = pwd;
        isTestingMode_ = isTestingMode;
    }

    @Override
    public XReply execute(XQuery query) throws RuntimeException {
        LoginQuery q = (LoginQuery) query;

        String name = "";
        String password = "";

        if (q.name != null) {
            name = q.name.trim();
        }

        if (q.password != null) {
            password = q.password.trim();
        }

        if (isTestingMode_) {
            LoginReply reply = new LoginReply();
            reply.sessionId = name + ":" + password;
            return reply;
        }

        if (pwd_ == null || pwd_.isEmpty()) {
            return new ErrorReply("No password is set in Pro-Mark server", 2);
        }

        // An empty password is left unhashed, so it can only match an empty pwd_, and that case
        // was already rejected above.
        if (!password.isEmpty()) {
            password = WebserverTool.hashPassword(password);
        }

        // Both comparisons are exact and case-sensitive after trimming, and a mismatch in either
        // gives the same error.
        if (!name.equals(name_) || !password.equals(pwd_)) {
            return new ErrorReply("Invalid Name Or Password", 2);
        }

        LoginReply loginReply = new LoginReply();
        // session id: 16 random characters in the range '@'..']'
        byte minCode = (byte) 0x40;
        byte maxCode = (byte) 0x5D;
        byte[] chars = new byte[16];
        Random rand = new SecureRandom();
        StringBuffer buf = new StringBuffer(chars.length);
        for (int i = 0; i < chars.length; ++i) {
            // The range size is 0x5D - 0x40 + 1 = 30, so nextInt yields 0..29 and each code runs
            // from 0x40 up to exactly 0x5D.
            byte ch = (byte) (minCode + rand.nextInt(maxCode - minCode + 1));
            buf.append((char) ch);
        }
        loginReply.sessionId = buf.toString();
        return loginReply;

    }

    @Override
    public Class getHandledQueryClass() {
        return LoginQuery.class;
    }

    @Override
    public Class[] getHandledReplyClasses() {
        return new Class[]{LoginReply.class};
    }
}
