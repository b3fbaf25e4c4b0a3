/*
 * At process start, parses res/raw/app_config.json into the theme, the main screen's module id and
 * a ForumAccountStore holding one ForumAccount per module. It also creates a CredentialStore and a
 * Session with its SessionService. Screens reach all of these by casting getApplicationContext().
 * Any failure stops startup with IllegalStateException, so every field is set before any activity
 * runs.
 */
package com.wellaren.context;

import android.app.Application;

import com.wellaren.manager.CredentialStore;
import com.wellaren.manager.ForumAccountStore;
import com.wellaren.manager.SessionService;
import com.wellaren.data.model.ForumAccount;
import com.daily.medical.information.R;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

/**
 * The application object. It reads the app's settings (res/raw/app_config.json): the theme, the
 * forum modules and the server addresses, and holds the stores that the screens share.
 */
public class ApplicationContext extends Application {
    public Config config;
    public ForumAccountStore forumAccountStore;
    public CredentialStore credentialStore;
    public Session session;

    @Override
    public void onCreate() {
        super.onCreate();
        // Fresco has to be initialised before any of its image views are inflated.
        Fresco.initialize(this);
        try (InputStream in = getResources().openRawResource(R.raw.app_config)) {
            // The "\\A" delimiter makes next() return the whole stream as one token.
            JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            config = new Config();
            config.theme.PrimaryBgColor = json.getJSONObject("theme").getString("PrimaryBgColor");
            config.theme.ActionBarBgColor = json.getJSONObject("theme").getString("ActionBarBgColor");
            forumAccountStore = new ForumAccountStore();
            JSONArray modules = json.getJSONArray("forumModules");
            for (int i = 0; i < modules.length(); i++) {
                JSONObject module = modules.getJSONObject(i);
                // Accounts are keyed by moduleId, so a repeated id keeps only the later module.
                forumAccountStore.addAccount(new ForumAccount(module.getLong("moduleId"), module.getString("forumUrl")));
            }
            // The first listed module becomes the main screen's; an empty forumModules array
            // throws here and fails startup.
            config.forumModuleId = modules.getJSONObject(0).getLong("moduleId");
            credentialStore = new CredentialStore(this);
            session = new Session();
            session.service = new SessionService(json.getString("sessionUrl"));
        } catch (Exception ex) {
            // Missing keys, malformed JSON and an unreadable resource all end up here.
            throw new IllegalStateException("The app's settings can't be read", ex);
        }
    }

    public static final class Config {
        public final Theme theme = new Theme();
        /** The forum module that the main screen shows. */
        public long forumModuleId;
    }

    public static final class Theme {
        /** "DARK" or anything else for light. */
        public String PrimaryBgColor;
        /** #rrggbb */
        public String ActionBarBgColor;
    }

    /**
     * The session service and a token for it; authToken stays null until it is assigned.
     */
    public static final class Session {
        public SessionService service;
        public String authToken;
    }
}
