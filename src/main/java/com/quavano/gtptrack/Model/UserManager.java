package com.quavano.gtptrack.Model;

import android.app.Activity;
import android.content.Context;

import com.quavano.gtptrack.Model.Entities.LoginUrlResponse;
import com.quavano.gtptrack.Model.Entities.SignInResponse;
import com.quavano.gtptrack.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Signs the user in and out. Sign-in takes two steps: the login-URL service gives the user's root
 * URL, and the sign-in there checks the password.
 */
public class UserManager {

    public interface SignInListener {
        void onSignedIn();

        void onSignInFailed(String message);
    }

    /**
     * On success the name and password are saved and GTHelper starts fetching the user's vehicles.
     */
    public void signIn(final Context context, final String userName, final String password, final SignInListener listener) {
        final GTHelper helper = GTHelper.getInstance();

        helper.request(context.getString(R.string.login_url_service) + "loginurl?username=" + encode(userName), LoginUrlResponse.class,
                new GTHelper.ResponseListener<LoginUrlResponse>() {
            @Override
            public void onResponse(LoginUrlResponse loginUrl) {
                if (loginUrl == null) {
                    listener.onSignInFailed("Unable to reach the server");
                    return;
                }
                if (!"OK".equals(loginUrl.getStatus())) {
                    listener.onSignInFailed("Unknown user name");
                    return;
                }
                final String rootUrl = loginUrl.getRootUrl();

                helper.request(rootUrl + "signin?username=" + encode(userName) + "&password=" + encode(password), SignInResponse.class,
                        new GTHelper.ResponseListener<SignInResponse>() {
                    @Override
                    public void onResponse(SignInResponse signIn) {
                        if (signIn == null) {
                            listener.onSignInFailed("Unable to reach the server");
                            return;
                        }
                        // The server sends validity as text.
                        if (!"true".equals(signIn.getValid())) {
                            listener.onSignInFailed("Wrong user name or password");
                            return;
                        }
                        helper.settings.userName = userName;
                        helper.settings.password = password;
                        helper.saveSettings(context);
                        helper.setUser(rootUrl, signIn.getUserId());
                        listener.onSignedIn();
                    }
                });
            }
        });
    }

    /**
     * Forgets the saved password and the vehicles and stops the refresh; the user name stays for
     * the sign-in form.
     */
    public void signOut(Activity activity) {
        GTHelper helper = GTHelper.getInstance();
        helper.stopRefresh();
        helper.settings.password = null;
        helper.vehicleList.clear();
        helper.saveSettings(activity);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
