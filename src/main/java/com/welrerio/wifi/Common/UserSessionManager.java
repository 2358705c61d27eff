package com.welrerio.wifi.Common;

import settings.AppSettings;

/** The logged-in account, as the log-in stored it in AppSettings (AccountUserID, Token). */
public class UserSessionManager {
    private static final UserSessionManager INSTANCE = new UserSessionManager();

    /** An account: its user id, which is its e-mail address. */
    public static class User {
        public String userName;
        public String userEmail;
    }

    public static UserSessionManager getInstance() {
        return INSTANCE;
    }

    public User getCurrentUser() {
        User user = new User();
        user.userName = AppSettings.getInstance().getString("AccountUserID", "");
        user.userEmail = user.userName;
        return user;
    }

    public String getToken() {
        return AppSettings.getInstance().getToken();
    }
}
