/*
 * Drives account sign-in against the web API: fetching a captcha image, creating quick-play
 * accounts, registering, logging in by username, by phone plus password or by phone plus SMS code,
 * and requesting recovery codes by SMS or email. Each request goes through HYGameWebApi with an
 * asynchronous callback that treats a null response as a host failure, parses JSON, and reports
 * success only when the "success" flag is true, otherwise passing the server's "msg" on. Password
 * logins first ask the server whether the name is a phone number, then route to the matching
 * endpoint. Successful logins go through dealLoginResult, which may detour through device
 * verification before saving the account locally and notifying the game. The singleton holds
 * shared state: the captcha uuid read by the next register call, the last login time used for
 * debouncing, and the pending device-verification continuation.
 */
package com.nordevik.ctrls;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.nordevik.interfaces.HYGameCb;
import com.nordevik.interfaces.HYGameCommonResult;
import com.nordevik.interfaces.HYGamePhoneCb;
import com.nordevik.interfaces.HYGameUserCb;
import com.nordevik.interfaces.HYGameWebResult;
import com.nordevik.tools.HYGameAppInfo;
import com.nordevik.tools.HYGameDeviceInfo;
import com.nordevik.tools.HYGameMD5;
import com.nordevik.tools.HYGameRes;
import com.nordevik.tools.HYGameWebApi;
import com.nordevik.tools.UserDBManager;
import com.nordevik.utils.HYGameImp;
import com.nordevik.utils.HYGameSettings;
import com.nordevik.utils.HYGameUserInfo;
import com.nordevik.utils.HYGameUtils;
import com.nordevik.views.HYGameToast;
import com.nordevik.views.activitys.ContainerActivity;
import com.kanxd.emulator.jni.KxdEmulatorChecker;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class HYGameLoginCtrl {
    public static HYGameLoginCtrl ctrl;
    private Activity activity;
    /**
     * Captcha session id: set by getPicCodeCtrl, sent with the next register request, and cleared
     * when that register response arrives, so one captcha image pairs with at most one
     * registration attempt.
     */
    private String uuid = null;
    /**
     * Continuation for a login waiting on device verification; set by deviceVerification and
     * returned by getDeviceVerificationCb so that code outside this class can call complete() to
     * resume that login.
     */
    private HYGameCb completeCb;
    /**
     * Epoch milliseconds of the last accepted login() call; it starts at zero, so the first call
     * always passes the debounce check.
     */
    private long lastLoginTime;

    /**
     * Creates the shared controller on the first call and returns that same object on later calls.
     */
    public static HYGameLoginCtrl instance() {
        if (ctrl == null) {
            ctrl = new HYGameLoginCtrl();
        }
        return ctrl;
    }

    /**
     * Generates a fresh random uuid, stores it in the field and asks the server for a captcha
     * image tied to it; on success the callback receives the "image" string from the "data"
     * object. A second call replaces the uuid, so only the newest image matches what register
     * sends.
     */
    public void getPicCodeCtrl(Activity activity, final HYGameCommonResult commonCallBack) {
        uuid = UUID.randomUUID().toString();
        HYGameWebApi.getInstance().personalGetCodeImage(activity, uuid, new HYGameWebResult() {
            @Override
            public void result(String res) {
                // A null response stands for a failed or unreachable request and is mapped to the
                // localized host-URL error text, as in every request handler in this class.
                if (res == null) {
                    commonCallBack.onFailed(HYGameRes.instance().getString(activity, "nordevik_hosturl_error"));
                    return;
                }
                try {
                    JSONObject codeJson = new JSONObject(res);
                    // optBoolean yields false when the key is missing, so a response without a
                    // "success" field counts as a failure.
                    if (codeJson.optBoolean("success")) {
                        commonCallBack.onSuccess(codeJson.optJSONObject("data").optString("image"));
                    } else {
                        commonCallBack.onFailed(codeJson.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    commonCallBack.onFailed("getCodeImage json error");
                }

            }
        });
    }

    /**
     * Either creates and logs into a new quick-play account or logs in again with the first saved
     * account, depending on whether the local user table is empty; the caller receives only the
     * username on success.
     */
    public void startQuickLogin(Activity activity, final HYGameCommonResult complete) {

        // Empty-table path: fetch a server-generated name and password, register them as a fast
        // account, call createPic, then log in; a failure at any stage goes straight to
        // complete.onFailed and stops the chain.
        if (UserDBManager.getInstance().checkTableIsEmpty()) {
            //快速游戏
            getRandomAccount(activity, new HYGameUserCb() {

                @Override
                public void onSuccess(String username, String password, String userid, String tokrn, String isBindPhone, String isIdentity) {
                    // picCode is null, so no captcha field is sent, but a uuid left from an
                    // earlier getPicCodeCtrl call is still included.
                    register(activity, username, password, null, true, new HYGameUserCb() {

                        @Override
                        public void onSuccess(String username, String password, String userid, String token, String isBindPhone, String isIdentity) {
                            // Runs before login, so it happens even when the login that follows
                            // fails.
                            HYGameUtils.createPic(activity, username, password, "快速游戏账号");
                            login(activity, username, password, new HYGameUserCb() {

                                @Override
                                public void onSuccess(String username, String password, String userid, String token, String isBindPhone, String isIdentity) {
                                    complete.onSuccess(username);
                                }

                                @Override
                                public void onFailed(String msg) {
                                    complete.onFailed(msg);
                                }
                            });
                        }

                        @Override
                        public void onFailed(String s) {
                            complete.onFailed(s);
                        }
                    });
                }

                @Override
                public void onFailed(String s) {
                    complete.onFailed(s);
                }
            });

        } else {
            // Saved-account path: the stored accounts are sorted by their natural ordering and the
            // first one is used.
            HYGameUserInfo fUserInfo = null;
            List<HYGameUserInfo> nList = UserDBManager.getInstance().getAllUserInfo();
            if (nList != null) {
                Collections.sort(nList);
                fUserInfo = nList.get(0);
            }
            // An empty stored username, or a password stored as "0", ends here with a specific
            // message and no request is sent.
            if (fUserInfo.getUsername().length() == 0) {
                complete.onFailed(HYGameRes.instance().getString(activity, "nordevik_no_account"));
                return;
            }

            if (fUserInfo.getPassword().equals("0")) {
                complete.onFailed(HYGameRes.instance().getString(activity, "nordevik_no_password"));
                return;
            }

            // The stored password may already be a 32-character hash; the login methods pass such
            // values on unchanged.
            login(activity, fUserInfo.getUsername(), fUserInfo.getPassword(), new HYGameUserCb() {

                @Override
                public void onSuccess(String username, String password, String userid, String token, String isBindPhone, String isIdentity) {
                    complete.onSuccess(username);
                }

                @Override
                public void onFailed(String s) {
                    complete.onFailed(s);
                }
            });
        }
    }

    /**
     * Asks the server for a generated username and password and returns them through onSuccess,
     * with empty strings for id, token and both flags.
     */
    public void getRandomAccount(Activity activity, final HYGameUserCb cb) {
        // Fails before any request when the isOpenEmulatorCheck setting is false and the emulator
        // checker reports an emulator.
        if (!HYGameSettings.instance().isOpenEmulatorCheck && KxdEmulatorChecker.isEmulator(activity)) {
            cb.onFailed(HYGameRes.instance().getString(activity, "nordevik_emulator_forbidden"));
            return;
        }

        HYGameWebApi.getInstance().nordevikGetRandomAccount(activity, new HYGameWebResult() {
            @Override
            public void result(String res) {
                if (res == null) {
                    cb.onFailed(HYGameRes.instance().getString(activity, "nordevik_hosturl_error"));
                } else {
                    try {
                        JSONObject json = new JSONObject(res);
                        if (!json.optBoolean("success")) {
                            cb.onFailed(json.optString("msg"));
                        } else {
                            JSONObject data = json.optJSONObject("data");
                            String new_name = data.optString("username");
                            String new_pwd = data.optString("password");

                            cb.onSuccess(new_name, new_pwd, "", "", "", "");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        cb.onFailed("GetRandomAccount JSONException");
                    }
                }
            }
        });
    }

    /**
     * Builds the signed registration form and posts it; on success the callback gets the caller's
     * original username and password, not the hash, with empty id and token, so a separate login
     * is needed to obtain a session.
     */
    public void register(Activity activity, final String username, final String password, String picCode, boolean isFast, final HYGameUserCb cb) {
        String passwordMd5;
        // A 32-character password is taken as an already computed digest and sent as it is;
        // anything else is hashed with HYGameMD5.upperCaseMd5.
        if (password.length() == 32) {
            passwordMd5 = password;
        } else {
            passwordMd5 = HYGameMD5.upperCaseMd5(password);
        }
        Map<String, String> map = new HashMap<>();
        map.put("app_id", HYGameAppInfo.getAppId(activity));
        map.put("username", username);
        map.put("password", passwordMd5);
        map.put("imei", HYGameDeviceInfo.getDeviceId(activity));
        map.put("channel", HYGameAppInfo.getPromoteId(activity));
        map.put("version", "5.0.8");
        map.put("gamename", activity.getPackageName());
        // The captcha field is added only for a non-empty code, so quick registration sends none.
        if (picCode != null && !picCode.equals("")) {
            map.put("captcha", picCode);
        }
        if (uuid != null && !uuid.equals("")) {
            map.put("uuid", uuid);
        }
        // is_fast is sent as "1" for quick-play accounts and "0" otherwise.
        if (isFast) {
            map.put("is_fast", "1");
        } else {
            map.put("is_fast", "0");
        }

        map.put("wx_openid", "");
        map.put("register_type", "1");
        map.put("promote_id", HYGameAppInfo.getPromoteId(activity));

        // The signature is computed from the map as it stands at this point, so "sign" is added
        // afterwards and any new field must be put in before this call.
        String sign = HYGameWebApi.getInstance().getSign(activity, map);

        map.put("sign", sign);
        HYGameWebApi.getInstance().nordevikRegister(activity, map, new HYGameWebResult() {
            @Override
            public void result(String res) {
                // The uuid is cleared as soon as any response arrives, failures included, so a
                // retry needs a new captcha from getPicCodeCtrl.
                uuid = null;
                if (res == null) {
                    cb.onFailed(HYGameRes.instance().getString(activity, "nordevik_hosturl_error"));
                } else {
                    try {
                        JSONObject json = new JSONObject(res);

                        if (!json.optBoolean("success")) {
                            cb.onFailed(json.optString("msg"));
                        } else {
                            cb.onSuccess(username, password, "", "", "", "");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        cb.onFailed("register JSONException");
                    }

                }
            }
        });

    }

    /**
     * Password login for either a username or a phone number: checkIsPhone decides which, then the
     * matching login method runs with the same callback.
     */
    public void login(Activity activity, final String username, final String password, final HYGameUserCb cb) {

        long currentLoginTime = System.currentTimeMillis();
        // Debounce: a call within 2000 ms of the last accepted one returns without calling cb.
        // Only accepted calls move the timestamp, so calls at 0 ms and 1500 ms send one request,
        // and a third at 2100 ms goes through because 2100 - 0 > 2000.
        if (currentLoginTime - lastLoginTime <= 2000) return;
        lastLoginTime = currentLoginTime;

        checkIsPhone(activity, username, new HYGamePhoneCb() {
            @Override
            public void isPhone() {
                loginByPhoneAndPassword(activity, username, password, cb);
            }

            @Override
            public void notPhone() {
                loginByUsername(activity, username, password, cb);
            }

        });
    }

    /**
     * Requests an SMS login code after local checks and a server check that the number is accepted
     * as a phone; on success the callback receives an empty string.
     */
    public void getPhoneLoginCode(Activity activity, final String phone, final HYGameCommonResult codeCb) {
        if (phone.length() == 0) {
            codeCb.onFailed(HYGameRes.instance().getString(activity, "nordevik_no_phone"));
            return;
        }

        // Only the length is checked here, so any 11-character input, digits or not, goes on to
        // the server check.
        if (phone.length() != 11) {
            codeCb.onFailed(HYGameRes.instance().getString(activity, "nordevik_error_phone"));
            return;
        }

        checkIsPhone(activity, phone, new HYGamePhoneCb() {
            @Override
            public void isPhone() {
                HYGameWebApi.getInstance().nordevikRequestPhoneLoginCode(activity, phone, new HYGameWebResult() {
                    @Override
                    public void result(String res) {
                        if (res == null) {
                            codeCb.onFailed(HYGameRes.instance().getString(activity, "nordevik_hosturl_error"));
                        } else {
                            try {
                                JSONObject json = new JSONObject(res);
                                if (!json.optBoolean("success")) {
                                    codeCb.onFailed(json.optString("msg"));
                                } else {
                                    codeCb.onSuccess("");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                codeCb.onFailed("Code JSONException");
                            }

                        }
                    }
                });
            }

            @Override
            public void notPhone() {
                // checkIsPhone also lands here on a null response or bad JSON, so a network
                // failure is reported as an invalid phone, after a toast in the null case.
                codeCb.onFailed(HYGameRes.instance().getString(activity, "nordevik_error_phone"));
            }

        });
    }


    /**
     * Sends a password-recovery SMS after the same empty and 11-character checks as
     * getPhoneLoginCode but without the server phone check; the callback gets an empty string on
     * success.
     */
    public void findPwdByPhoneCode(Activity activity, final String phone, final HYGameCommonResult codeCb) {
        if (phone.length() == 0) {
            codeCb.onFailed(HYGameRes.instance().getString(activity, "nordevik_no_phone"));
            return;
        }

        if (phone.length() != 11) {
            codeCb.onFailed(HYGameRes.instance().getString(activity, "nordevik_error_phone"));
            return;
        }

        HYGameWebApi.getInstance().personalSendSms(activity, phone, "3", new HYGameWebResult() {
            @Override
            public void result(String res) {
                if (res == null) {
                    codeCb.onFailed(HYGameRes.instance().getString(activity, "nordevik_hosturl_error"));
                } else {
                    try {
                        JSONObject json = new JSONObject(res);
                        if (!json.optBoolean("success")) {
                            codeCb.onFailed(json.optString("msg"));
                        } else {
                            codeCb.onSuccess("");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        codeCb.onFailed("Code JSONException");
                    }

                }
            }
        });
    }


    /**
     * Sends a recovery code by email; only emptiness is checked here, with no format check.
     */
    public void findPwdByEmailCode(Activity activity, final String email, final HYGameCommonResult codeCb) {
        if (email.length() == 0) {
            codeCb.onFailed(HYGameRes.instance().getString(activity, "nordevik_enter_email"));
            return;
        }

        HYGameWebApi.getInstance().personalSendEmail(activity, email, "2", new HYGameWebResult() {
            @Override
            public void result(String res) {
                if (res == null) {
                    codeCb.onFailed(HYGameRes.instance().getString(activity, "nordevik_hosturl_error"));

                } else {
                    try {
                        JSONObject json = new JSONObject(res);
                        if (!json.optBoolean("success")) {
                            codeCb.onFailed(json.optString("msg"));
                        } else {
                            codeCb.onSuccess("");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        codeCb.onFailed("Code JSONException");
                    }

                }
            }
        });
    }


    /**
     * Asks the server whether name is a phone number and calls exactly one of isPhone or notPhone.
     * A null response, a JSON error and a false "success" all end in notPhone, and only the null
     * case also shows a toast.
     */
    private void checkIsPhone(Activity activity, final String name, final HYGamePhoneCb phoneCb) {

        HYGameWebApi.getInstance().nordevikJudgePhoneNum(activity, name, new HYGameWebResult() {
            @Override
            public void result(String res) {

                if (res == null) {
                    HYGameUtils.showToastAtSDK(activity, HYGameRes.instance().getString(activity, "nordevik_hosturl_error"), 2, HYGameToast.BOTTOM);
                    phoneCb.notPhone();
                } else {
                    try {
                        JSONObject json = new JSONObject(res);
                        if (json.optBoolean("success")) {
                            phoneCb.isPhone();

                        } else {
                            phoneCb.notPhone();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        phoneCb.notPhone();
                    }

                }
            }
        });
    }


    /**
     * Posts a signed username login with login_type "1" and hands user_id, access_token and both
     * flags from "data" to dealLoginResult with isPhone "0".
     */
    public void loginByUsername(Activity activity, final String username, final String password, final HYGameUserCb cb) {
        String passwordMd5;
        if (password.length() == 32) {
            passwordMd5 = password;
        } else {
            passwordMd5 = HYGameMD5.upperCaseMd5(password);
        }

        Map<String, String> map = new HashMap<>();
        map.put("app_id", HYGameAppInfo.getAppId(activity));
        map.put("imei", HYGameDeviceInfo.getDeviceId(activity));
        map.put("channel", HYGameAppInfo.getPromoteId(activity));
        map.put("username", username);
        map.put("password", passwordMd5);
        map.put("version", "5.0.8");
        map.put("gamename", activity.getPackageName());
        map.put("login_type", "1");
        map.put("promote_id", HYGameAppInfo.getPromoteId(activity));

        String sign = HYGameWebApi.getInstance().getSign(activity, map);
        map.put("sign", sign);

        HYGameWebApi.getInstance().nordevikLogin(activity, map, new HYGameWebResult() {
            @Override
            public void result(String res) {
                if (res == null) {
                    cb.onFailed(HYGameRes.instance().getString(activity, "nordevik_hosturl_error"));
                } else {
                    try {
                        JSONObject json = new JSONObject(res);

                        if (!json.optBoolean("success")) {
                            cb.onFailed(json.optString("msg"));
                        } else {
                            JSONObject json_data = json.optJSONObject("data");
                            // The raw password argument, not passwordMd5, is what dealLoginResult
                            // saves and passes back to the callback.
                            dealLoginResult(activity, username, password, json_data.optString("user_id"), json_data.optString("access_token"), json_data.optString("isbindphone"),
                                    json_data.optString("isidentity"), "0", cb);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        cb.onFailed("Login1 JSONException");
                    }
                }

            }
        });

    }

    /**
     * Same flow as loginByUsername, but the name is sent in the "phone" field with login_type "2",
     * and dealLoginResult gets isPhone "1".
     */
    public void loginByPhoneAndPassword(Activity activity, final String phone, final String password, final HYGameUserCb cb) {
        String passwordMd5;
        if (password.length() == 32) {
            passwordMd5 = password;
        } else {
            passwordMd5 = HYGameMD5.upperCaseMd5(password);
        }
        Map<String, String> map = new HashMap<>();
        map.put("app_id", HYGameAppInfo.getAppId(activity));
        map.put("imei", HYGameDeviceInfo.getDeviceId(activity));
        map.put("channel", HYGameAppInfo.getPromoteId(activity));
        map.put("phone", phone);
        map.put("password", passwordMd5);
        map.put("version", "5.0.8");
        map.put("gamename", activity.getPackageName());
        map.put("login_type", "2");
        map.put("promote_id", HYGameAppInfo.getPromoteId(activity));

        String sign = HYGameWebApi.getInstance().getSign(activity, map);
        map.put("sign", sign);

        HYGameWebApi.getInstance().nordevikLogin(activity, map, new HYGameWebResult() {
            @Override
            public void result(String res) {
                if (res == null) {
                    cb.onFailed(HYGameRes.instance().getString(activity, "nordevik_hosturl_error"));
                } else {
                    try {
                        JSONObject json = new JSONObject(res);

                        if (!json.optBoolean("success")) {
                            cb.onFailed(json.optString("msg"));
                        } else {
                            JSONObject json_data = json.optJSONObject("data");
                            dealLoginResult(activity, phone, password, json_data.optString("user_id"), json_data.optString("access_token"), json_data.optString("isbindphone"),
                                    json_data.optString("isidentity"), "1", cb);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        cb.onFailed("PhoneLogin1 JSONException");
                    }
                }
            }
        });

    }

    /**
     * Logs in with an SMS verification code instead of a password and sends neither version nor
     * login_type. The password saved locally comes from the response, so a later quick login can
     * reuse it.
     */
    public void loginByPhoneAndCode(Activity activity, final String phone, final String code, final HYGameUserCb cb) {
        Map<String, String> map = new HashMap<>();
        map.put("app_id", HYGameAppInfo.getAppId(activity));
        map.put("imei", HYGameDeviceInfo.getDeviceId(activity));
        map.put("channel", HYGameAppInfo.getPromoteId(activity));
        map.put("phone", phone);
        map.put("verify_code", code);
        map.put("gamename", activity.getPackageName());
        map.put("promote_id", HYGameAppInfo.getPromoteId(activity));

        String sign = HYGameWebApi.getInstance().getSign(activity, map);
        map.put("sign", sign);

        HYGameWebApi.getInstance().nordevikPhoneLoginByCode(activity, map, new HYGameWebResult() {
            @Override
            public void result(String res) {
                if (res == null) {
                    cb.onFailed(HYGameRes.instance().getString(activity, "nordevik_hosturl_error"));
                } else {
                    try {
                        JSONObject json = new JSONObject(res);

                        if (!json.optBoolean("success")) {
                            cb.onFailed(json.optString("msg"));
                        } else {
                            JSONObject json_data = json.optJSONObject("data");

                            // For an account the server reports as newly created, createPic is
                            // called with the generated password before the login completes.
                            if (json_data.optBoolean("is_new")) {
                                HYGameUtils.createPic(activity, phone, json_data.optString("password"), "手机登录");
                            }

                            dealLoginResult(activity, phone, json_data.optString("password"), json_data.optString("user_id"), json_data.optString("access_token"), json_data.optString("isbindphone"),
                                    json_data.optString("isidentity"), "1", cb);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        cb.onFailed("PhoneLogin1 JSONException");
                    }
                }
            }
        });
    }

    /**
     * Shared success step for the login methods: saves the account in the local database, reports
     * user id and token to the game callback from HYGameImp, saves the policy status as accepted,
     * calls createFile with the name, then calls userCb. With device verification turned on, these
     * steps run only when the verification continuation completes.
     */
    public void dealLoginResult(Activity activity, final String name, final String password, final String userid, final String token, final String isBindPhone, final String isIdentity, final String isPhone, final HYGameUserCb userCb) {
        if (!HYGameSettings.instance().isOpenDeviceVerification) {
            //登录成功
            UserDBManager.getInstance().addNormalUserInfo(name, password, "0", isBindPhone, isPhone, isIdentity);
            HYGameImp.instance().getHYGameCb().onLoginSuccess(userid, token, name);
            HYGamePolicyController.instance().savePolicyStatus(activity, true);

            HYGameUtils.createFile(activity, "", name);
            userCb.onSuccess(name, password, userid, token, isBindPhone, isIdentity);
        } else {
            // userCb is passed so that verification failures reach the login caller; the
            // continuation repeats the success steps of the branch above.
            deviceVerification(activity, name, userCb, new HYGameCb() {

                @Override
                public void complete() {
                    //登录成功
                    UserDBManager.getInstance().addNormalUserInfo(name, password, "0", isBindPhone, isPhone, isIdentity);
                    HYGameImp.instance().getHYGameCb().onLoginSuccess(userid, token, name);
                    HYGamePolicyController.instance().savePolicyStatus(activity, true);

                    HYGameUtils.createFile(activity, "", name);
                    userCb.onSuccess(name, password, userid, token, isBindPhone, isIdentity);
                }
            });
        }
    }

    /**
     * Returns the continuation stored by the most recent deviceVerification call, or null if none
     * has run yet; each new verification replaces it.
     */
    public HYGameCb getDeviceVerificationCb() {
        return completeCb;
    }

    /**
     * Completes at once when the name has already logged in on this device; otherwise asks the
     * server for the phone bound to the account.
     */
    private void deviceVerification(Activity activity, final String name, final HYGameUserCb userCb, HYGameCb completeCb) {
        this.completeCb = completeCb;
        if (HYGameUtils.checkUserLoginOnThisDevice(activity, name)) {
            completeCb.complete();
        } else {
            //校验绑定手机号, 进入设备校验
            HYGameWebApi.getInstance().nordevikCheckIsBindPhone(activity, name, new HYGameWebResult() {
                @Override
                public void result(String res) {
                    if (res == null) {
                        userCb.onFailed(HYGameRes.instance().getString(activity, "nordevik_hosturl_error"));
                    } else {
                        try {
                            JSONObject json = new JSONObject(res);
                            if (json.optBoolean("success")) {

                                JSONObject json_data = json.optJSONObject("data");
                                // optString gives an empty string for a missing key, so an account
                                // without a bound phone ends here: a notice is shown and login
                                // continues without verification.
                                if (json_data.optString("phone") == null || json_data.optString("phone").equals("")) {
                                    HYGameUtils.showToast(activity, HYGameRes.instance().getString(activity, "nordevik_device_verification_msg3"), 3);
                                    completeCb.complete();
                                } else {
                                    //初始化跳转需要的intent，aty
                                    final Intent intent = new Intent();
                                    final Bundle bundle = new Bundle();
                                    bundle.putString("phone", json_data.optString("phone"));
                                    bundle.putString("username", name);

                                    bundle.putInt("FUNCTION_CODE", 10);

                                    intent.putExtras(bundle);
                                    intent.setClass(activity, ContainerActivity.class);
                                    activity.startActivity(intent);
                                    // Passing 0 for both animations makes the switch to the new
                                    // activity have no transition animation.
                                    activity.overridePendingTransition(0, 0);
                                }
                            } else {
                                userCb.onFailed(json.optString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            userCb.onFailed("DeviceVerification JSONException");
                        }
                    }
                }
            });
        }
    }

}
