package cc.lanvario.init;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.InputStream;
import java.util.Properties;

import app.auth.config.AuthPrefs;
import app.auth.http.PackageRealNameRequest;
import app.auth.http.PlayGameRequest;
import app.auth.http.ResponseCallback;
import app.auth.result.PlayTime;
import app.auth.ui.DialogManager;
import app.auth.ui.ExitCallback;
import app.auth.ui.ResultCallback;
import app.auth.ui.VerifyCallback;
import app.auth.util.IpCallback;
import app.auth.util.IpLocator;
import mod.menu.app.util.AppInitializer;

/**
 * Starts the real-name check: asks the server whether it is forced, then checks each activity the
 * user brings to the front.
 */
public class SdkInitializer {

    public static void init(final Application app) {
        AppInitializer.init(app);
        try {
            InputStream in = app.getAssets().open("auth.properties");
            Properties settings = new Properties();
            settings.load(in);
            in.close();
            AuthPrefs.getInstance().setRequestHost(settings.getProperty("request_host"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        IpLocator.getInstance().requestIp(new IpCallback() {
            @Override
            public void onResult(String ip) {
                new PackageRealNameRequest(app, ip).send();
            }
        });
        app.registerActivityLifecycleCallbacks(new AuthActivityCallbacks());
    }

    static void checkPlayTime(final Activity activity) {
        PlayGameRequest request = new PlayGameRequest(activity);
        request.setCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                if (!((PlayTime) result).canPlay() && DialogManager.getInstance().getTopDialog(activity) == null) {
                    DialogManager.getInstance().showReminderDialog(activity, AuthPrefs.getInstance().getTeenagerNotice(), new ExitCallback() {
                        @Override
                        public void onExit() {
                            activity.finish();
                        }
                    });
                }
            }

            @Override
            public void onFailure(int error, String message) {
            }
        });
        request.send();
    }

    static class AuthActivityCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityResumed(final Activity activity) {
            AuthPrefs prefs = AuthPrefs.getInstance();
            if (!TextUtils.isEmpty(prefs.getDataAuth())) {
                checkPlayTime(activity);
            } else if ("force_auth".equals(prefs.getGameNeedAuth()) && DialogManager.getInstance().getTopDialog(activity) == null) {
                DialogManager.getInstance().showRealNameTipDialog(activity, prefs.getVisitorNotice(), new VerifyCallback() {
                    @Override
                    public void onExit() {
                        activity.finish();
                    }

                    @Override
                    public void onVerify() {
                        DialogManager.getInstance().showRealNameAuthDialog(activity, new ResultCallback() {
                            @Override
                            public void onResult(boolean adult) {
                                if (!adult) {
                                    checkPlayTime(activity);
                                }
                            }
                        });
                    }
                });
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
