/*
 * Builds Chinese copywriting prompts from a description of user behaviour, sends them to a remote
 * text-completion service through the cloud SDK's secure POST, and cuts the returned text into
 * titles and summaries for journal cards and sub-albums. Each generator composes a prompt and
 * calls SendLLMRequest with a mode number. SendLLMRequest checks network consent, gets an auth
 * token for the account, posts the prompt, and passes a successful body to processResponse, which
 * slices the text by the labels the prompt asked for and strips decoration with removeBrackets.
 * Failures are returned, not thrown, as a one-element array whose text contains ERROR, and callers
 * test element 0 for that marker. The two regenerate methods run the blocking request on a new
 * thread and post the results to the dialog through a main-looper Handler.
 */
package com.miui.gallery.journal;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.miui.gallery.journal.edit.JournalEditAIGeneratingDialog;
import com.miui.gallery.preference.BaseGalleryPreferences;
import com.xiaomi.micloudsdk.data.ExtendedAuthToken;
import com.xiaomi.micloudsdk.exception.CloudServerException;
import com.xiaomi.micloudsdk.request.utils.Request;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import miuix.micloudview.accounts.ExtraAccountManager;

import org.json.JSONException;
import org.json.JSONObject;

public class AIGCUtility {
    public final String TAG = "AIGCUtility";
    public final String DEMOTAG = "AIGCUtility_DEMO";
    public final String BIZ_CODE = "AiAgileProjectSummaryAndGeneration";

    /**
     * Single shared instance, created lazily by getInstance; appContext is set on its first
     * request and reused after that.
     */
    public static AIGCUtility instance;
    public ExecutorService executorService = null;
    /**
     * Bound to the main looper, so results posted through it reach the dialog on the UI thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public Context appContext = null;

    public final String SID = "hyperos_sec_common";
    /**
     * Upper bound on secure POSTs in SendLLMRequest. Only a 401 reply uses up an attempt; every
     * other outcome returns at once.
     */
    public final int RETRY_COUNT = 4;

    public final String MODEL = "miniMax65S";

    public AIGCUtility() {
    }

    /**
     * Creates the instance on the first call; there is no locking around the null check.
     */
    public static AIGCUtility getInstance() {
        if (instance == null) {
            instance = new AIGCUtility();
        }
        return instance;
    }

    /**
     * 生成子相册标题
     * @param userBehavior 用户行为描述（地点、时间、角色、描述）
     */
    public String generateSubAlbumTitle(String userBehavior) {
        // prompt
        String prompt = "你是一个专业的文案设计师，可以帮助我总结并生成生动的、让用户感觉惊喜的文案标题。\\n"
                + " 你需要根据用户提供的行为，结合时间、地点、内容，分析出用户可能进行的活动，如果有必要的话可以进行联网搜索；然后根据用户的活动内容，并结合时间地点等信息，推测出用户参与活动的意图，并最终总结生成用户行为。\\n" + "生成一组相册标题，标题要求:不超过10个字符,不超过10个字符,不超过10个字符,并概括用户行为\\n"
                + " 不要生成包含血腥，色情，暴力，政治等违法内容\\n" + " 输出格式为：标题:生成的标题\\n" + "用户行为:" + userBehavior;

        Log.d(TAG, "生成子相册标题: " + prompt);

        // Mode 4 makes processResponse take the text after the first title label, up to the next
        // newline. The call runs on the caller's thread and blocks on the token lookup and the
        // network.
        String[] titles = SendLLMRequest(prompt, 4);
        if (titles.length == 0) {
            return "ERROR:: NO SUBTITLE GENERATED";
        }
        // An error string is returned unchanged, so the caller can detect it with the same ERROR
        // test.
        if (titles[0].toUpperCase().contains("ERROR")) {
            return titles[0];
        }

        Log.d(TAG, "标题：" + titles[0]);
        return titles[0];
    }

    public String[] initCard(String userBehavior) {
        // prompt
        String prompt = "你是一个专业的文案设计师，可以帮助我总结并生成生动的、让用户感觉惊喜的文案内容和文案标题。\\n"
                + " 你需要根据用户提供的行为，结合时间、地点、内容，分析出用户可能进行的活动，如果有必要的话可以进行联网搜索；然后根据用户的活动内容，并结合时间地点等信息，推测出用户参与活动的意图，并最终总结生成用户行为。\\n"
                + "标题要求:不超过10个字符,不超过10个字符,不超过10个字符,并概括用户行为\\n"
                + "总结要求:少于48个字符;少于48个字符；并且少于48个字符;以现代散文的形式总结用户行为，不要包含时间和地点。\\n"
                + " 不要生成包含血腥，色情，暴力，政治等违法内容\\n" + "输出格式为:标题:*生成的标题*\\n" + "总结:*生成的总结*\\n" + "用户行为:" + userBehavior;
        // On success mode 1 yields {title, summary}; on failure it yields a one-element error
        // array, so callers must check the length and the ERROR marker before reading index 1.
        return SendLLMRequest(prompt, 1);
    }

    public void regenerateTitle(String userBehavior, JournalEditAIGeneratingDialog dialog) {
        String prompt = "你是一个专业的文案设计师，可以帮助我总结并生成生动的、让用户感觉惊喜的文案标题。\\n"
                + " 你需要根据用户提供的行为，结合时间、地点、内容，分析出用户可能进行的活动，如果有必要的话可以进行联网搜索；然后根据用户的活动内容，并结合时间地点等信息，推测出用户参与活动的意图，并最终总结生成用户行为。\\n" + "生成3个风格迥异的标题，标题要求:小于10个字符，小于10个字符，小于10个字符，概括用户行为。\\n"
                + " 不要生成包含血腥，色情，暴力，政治等违法内容\\n" + " 输出格式为：标题:生成的标题\\n"
                + "标题:生成的标题\\n" + "标题:生成的标题\\n" + "用户行为:" + userBehavior;
        Log.d(TAG, "regenerateTitleDEMO: " + prompt);
        // SendLLMRequest blocks, so each call starts its own worker thread; nothing cancels it or
        // ties it to the dialog's lifetime.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String[] titles = SendLLMRequest(prompt, 2);
                if (titles.length == 0) {
                    Log.e(TAG, "ERROR:: regenerate title: NO RESPONSE");
                    return;
                }
                if (titles[0].toUpperCase().contains("ERROR")) {
                    Log.e(TAG, "ERROR:: regenerate title: " + titles[0]);
                    return;
                }

                // Indices 1 and 2 are read because a mode 2 success yields three titles.
                Log.d(DEMOTAG,
                        "标题1：" + titles[0] + "\t标题2：" + titles[1] + "\t标题3: " + titles[2]);
                // showAIResult runs on the main thread; the null check also happens there.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null) {
                            dialog.showAIResult(titles);
                        }
                    }
                });
            }
        }).start();
    }

    public void regenerateSummary(String userBehavior, JournalEditAIGeneratingDialog dialog) {
        String prompt = "你是一个专业的文案设计师，可以帮助我总结并生成生动的、让用户感觉惊喜的文案标题。\\n"
                + " 你需要根据用户提供的行为，结合时间、地点、内容，分析出用户可能进行的活动，如果有必要的话可以进行联网搜索；然后根据用户的活动内容，并结合时间地点等信息，推测出用户参与活动的意图，并最终总结生成用户行为。\\n" + "生成3个风格迥异的内容总结，总结要求:少于48个字符;少于48个字符；并且少于48个字符;以现代散文的形式总结用户行为，不要包含时间和地点。\\n"
                + " 不要生成包含血腥，色情，暴力，政治等违法内容\\n" + " 输出格式为：总结:生成的总结\\n"
                + "总结:生成的总结\\n" + "总结:生成的总结\\n" + "用户行为:" + userBehavior;
        Log.d(TAG, "regenerateSummary: " + prompt);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Mode 3 splits the reply into three summaries.
                String[] summaries = SendLLMRequest(prompt, 3);
                if (summaries.length == 0) {
                    Log.e(TAG, "ERROR:: regenerate summary: NO RESPONSE");
                    return;
                }
                if (summaries[0].toUpperCase().contains("ERROR")) {
                    Log.e(TAG, "ERROR:: regenerate summary: " + summaries[0]);
                    return;
                }

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "总结1：" + summaries[0] + "\t总结2：" + summaries[1]
                                + "\t总结3: " + summaries[2]);
                        if (dialog != null) {
                            dialog.showAIResult(summaries);
                        }
                    }
                });
            }
        }).start();
    }

    public String[] SendLLMRequest(final String prompt, final int mode) {
        Log.d(TAG, "SendLLMRequest");
        // Without network consent, no token is requested and nothing is sent.
        if (!BaseGalleryPreferences.CTA.canConnectNetwork()) {
            Log.w(TAG, "CTA not allowed, couldn't connect to network!");
            return new String[] {"ERROR:: REQUEST LLM FAILED"};
        }

        // Uses the SDK's application context, so the singleton does not keep a shorter-lived
        // context.
        if (appContext == null) {
            appContext = com.xiaomi.micloudsdk.request.utils.Request.getContext()
                    .getApplicationContext();
        }

        Account account = ExtraAccountManager.getXiaomiAccount(appContext);
        if (account == null) {
            Log.e(TAG, "CloudRequestEngine:: account is null .");
            return new String[] {
                    "ERROR:: ACCOUNT IS NULL"
            };
        }

        // 从 AccountManager 获取 token
        AccountManagerFuture<Bundle> future = AccountManager.get(appContext)
                .getAuthToken(account, SID, false, null, null);
        // The loop polls isDone until the token request completes. getResult then returns the
        // bundle or throws one of the caught exceptions.
        boolean done = future.isDone();
        // 等待 Future 完成
        String authToken;
        try {
            while (!done) {
                done = future.isDone();
            }
            authToken = future.getResult().getString(AccountManager.KEY_AUTHTOKEN);
        } catch (AuthenticatorException | IOException | OperationCanceledException e) {
            Log.e(TAG, "CloudRequestEngine:: get token exception :", e);
            return new String[] {
                    "ERROR:: GET TOKEN EXCEPTION"
            };
        }

        Log.d(TAG, "authToken: " + (authToken != null ? "obtained" : "null"));
        // A null token skips the request and reaches the final REQUEST LLM FAILED result.
        if (authToken != null) {
            ExtendedAuthToken extendedAuthToken = ExtendedAuthToken.parse(authToken);

            HashMap<String, String> headers = new HashMap<>();
            Map<String, String> data = new HashMap<>();
            HashMap<String, String> attachedFields = new HashMap<>();

            // The body carries the business code, the prompt and the model name; headers and
            // attached fields are sent empty.
            data.put("bizCode", BIZ_CODE);
            data.put("inputText", prompt);
            data.put("openAiModel", MODEL);

            String url = "https://ai-engine.example/api/aiModel/completionText";
            int attemptCount = 0;

            // Trace: each 401 invalidates the token, fetches a new one and increments
            // attemptCount. With RETRY_COUNT 4, four 401s in a row end at the final REQUEST LLM
            // FAILED.
            while (attemptCount < RETRY_COUNT) {
                try {
                    String response = com.xiaomi.micloudsdk.request.utils.Request.securePost(url,
                            headers, data, attachedFields, extendedAuthToken);
                    Log.d(TAG, "Response: " + response);
                    JSONObject jsonObject = new JSONObject(response);
                    // A body without a code field counts as success and goes straight to
                    // processResponse.
                    if (jsonObject.has("code")) {
                        int code = jsonObject.getInt("code");
                        // code == 20099124 超过尝试次数或代码不为0
                        if (code == 20099124) {
                            Log.e(TAG, "尝试次数过多，请稍后再试");
                            return new String[] {
                                    "ERROR::尝试次数过多！"
                            };
                        }
                        // The server message is returned with an ERROR prefix. If message is
                        // absent, getString throws, and the catch below returns JSON EXCEPTION.
                        if (code != 0) {
                            Log.e(TAG, "CloudServerException:: " + jsonObject.getString("message"));
                            // code != 0 报错
                            return new String[] {"ERROR:: " + jsonObject.getString("message")};
                        }
                    }

                    // code == 0
                    return processResponse(response, mode);
                } catch (CloudServerException exception) {
                    // A 401 is recognised by searching the exception's string form.
                    if (exception.toString().contains("401")) {
                        Log.e(TAG, "CloudServerException::401\nrequest failed, invalid and retry");
                        // invalid token and retry
                        AccountManager.get(appContext)
                                .invalidateAuthToken("com.xiaomi", authToken);
                        // The replacement token is read with getResult directly, which blocks
                        // until the lookup finishes.
                        try {
                            authToken = AccountManager.get(appContext)
                                    .getAuthToken(account, SID, false, null, null).getResult()
                                    .getString(AccountManager.KEY_AUTHTOKEN);
                        } catch (AuthenticatorException | IOException
                                | OperationCanceledException e) {
                            Log.e(TAG, "CloudRequestEngine:: get token exception :", e);
                            return new String[] {
                                    "ERROR:: GET TOKEN EXCEPTION"
                            };
                        }
                        if (authToken == null) {
                            return new String[] {
                                    "ERROR:: REQUEST LLM FAILED"
                            };
                        }
                        // The refreshed token is used for the next POST in the loop.
                        extendedAuthToken = ExtendedAuthToken.parse(authToken);
                    } else {
                        Log.e(TAG, "CloudServerException: " + exception.getMessage());
                        return new String[] {"ERROR::HTTP Request Failed"};
                    }
                } catch (IllegalBlockSizeException | BadPaddingException | IOException e) {
                    Log.e(TAG, "CloudRequestEngine:: secure POST exception :", e);
                    return new String[] {
                            "ERROR:: SECURE POST EXCEPTION"
                    };
                } catch (JSONException e) {
                    Log.e(TAG, "JSONException: ", e);
                    return new String[] {
                            "ERROR:: JSON EXCEPTION"
                    };
                }

                // Reached only after a 401 refresh; every other branch has already returned.
                attemptCount++;
            }
        }
        return new String[] {
                "ERROR:: REQUEST LLM FAILED"
        };
    }

    /**
     * Deletes each listed character wherever it occurs, not only at the ends, including colons and
     * quotes inside the text. For example, "【春日野餐】\n" becomes "春日野餐".
     */
    public final String removeBrackets(String text) {
        // 去除括号、*、制表符、换行、引号和冒号
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char currentChar = text.charAt(i);
            if ("[]{}【】*\t\n\"“”':：".indexOf(currentChar) == -1) {
                result.append(currentChar);
            }
        }
        return result.toString();
    }

    /**
     * Each label's start index plus 3 skips a two-character label and one separator character. The
     * text between one label and the next boundary is the value.
     */
    public final String[] processResponse(String response, int mode) {
        try {

            JSONObject temp = new JSONObject(response);
            // If data or resultContent is missing, a JSONException is thrown and the method
            // returns the generic error.
            String res = temp.getJSONObject("data").getString("resultContent");
            String title1;
            String title2;
            String title3;
            String summary1;
            String summary2;
            String summary3;
            int titleStartIndex;
            int summaryStartIndex;
            int title1StartIndex;
            int title2StartIndex;
            int title3StartIndex;
            int summary1StartIndex;
            int summary2StartIndex;
            int summary3StartIndex;

            int title1EndIndex;
            int title3EndIndex;
            int summary3EndIndex;
            int titleEndIndex;

            if (mode == 1) {
                // 卡片初始化生成
                Log.i(TAG, "卡片初始化生成");
                // Only the first occurrence of each label is used; the title is the text between
                // the two labels.
                titleStartIndex = res.indexOf("标题");
                summaryStartIndex = res.indexOf("总结");

                if (titleStartIndex == -1 || summaryStartIndex == -1) {
                    Log.e(TAG, "标题或总结信息未找到");
                    return new String[] {
                            "ERROR:: RESPONSE FORMAT ERROR: TITLE OR SUMMARY NOT FOUND"
                    };
                }
                // The summary ends at the next "**". Failing that, it ends at an echoed "用户行为"
                // label, or else at the end of the text.
                title1EndIndex = res.indexOf("**", summaryStartIndex + 3);

                if (title1EndIndex == -1) {
                    // 如果找不到 "**"，尝试找 "用户行为"
                    title1EndIndex = res.indexOf("用户行为", summaryStartIndex + 3);
                    // 如果仍然找不到 "用户行为"，使用字符串的长度
                    if (title1EndIndex == -1) {
                        title1EndIndex = res.length();
                    }
                }

                // Example: for "标题:春日野餐\n总结:…", titleStartIndex is 0 and summaryStartIndex is 8,
                // so substring(3, 8) is "春日野餐\n"; removeBrackets then drops the newline. If the
                // summary label comes before the title, substring throws, and the catch below
                // handles it.
                title1 = res.substring(titleStartIndex + 3, summaryStartIndex);
                summary1 = res.substring(summaryStartIndex + 3, title1EndIndex);

                return new String[] {
                        removeBrackets(title1), removeBrackets(summary1)
                };
            } else if (mode == 2) {
                // 标题重新生成
                Log.i(TAG, "标题重新生成");
                // The marker includes an ASCII colon, so a label followed by a full-width colon is
                // not matched and produces the format error. Each later search starts 3 past the
                // previous marker, so no marker is found twice.
                title1StartIndex = res.indexOf("标题:");
                title2StartIndex = res.indexOf("标题:", title1StartIndex + 3);
                title3StartIndex = res.indexOf("标题:", title2StartIndex + 3);
                // The third title ends at the next 】 or at the end of the text.
                title3EndIndex = res.indexOf("】", title3StartIndex + 3);
                if (title1StartIndex == -1 || title2StartIndex == -1 || title3StartIndex == -1) {
                    return new String[] {
                            "ERROR:: RESPONSE FORMAT ERROR"
                    };
                }
                if (title3EndIndex == -1) {
                    title3EndIndex = res.length();
                }
                Log.i(TAG,
                        "title1Index: " + title1StartIndex + "\t" +
                                "title2Index: " + title2StartIndex + "\t" +
                                "title3Index: " + title3StartIndex + "\t" +
                                "title3End" + title3EndIndex);
                // Each title runs from just after its marker to the start of the next marker;
                // removeBrackets strips the newline in between.
                title1 = res.substring(title1StartIndex + 3, title2StartIndex);
                title2 = res.substring(title2StartIndex + 3, title3StartIndex);
                title3 = res.substring(title3StartIndex + 3,
                        title3EndIndex);
                return new String[] {
                        removeBrackets(title1),
                        removeBrackets(title2),
                        removeBrackets(title3)
                };
            } else if (mode == 3) {
                // 总结重新生成
                Log.i(TAG, "总结重新生成: " + res);
                // These labels are matched without a colon, so any 总结 inside a summary's own text
                // also counts as a boundary.
                summary1StartIndex = res.indexOf("总结");
                summary2StartIndex = res.indexOf("总结", summary1StartIndex + 3);
                summary3StartIndex = res.indexOf("总结", summary2StartIndex + 3);
                summary3EndIndex = res.indexOf("】", summary3StartIndex + 3);
                if (summary1StartIndex == -1 || summary2StartIndex == -1
                        || summary3StartIndex == -1) {
                    return new String[] {
                            "ERROR:: RESPONSE FORMAT ERROR: SUMMARY ERROR"
                    };
                }
                if (summary3EndIndex == -1) {
                    summary3EndIndex = res.length();
                }
                Log.i(TAG,
                        "summary1Index: " + summary1StartIndex + "\t" +
                                "summary2Index: " + summary2StartIndex + "\t" +
                                "summary3Index: " + summary3StartIndex + "\t" +
                                "title3End" + summary3EndIndex);
                summary1 = res.substring(summary1StartIndex + 3, summary2StartIndex);
                summary2 = res.substring(summary2StartIndex + 3, summary3StartIndex);
                summary3 = res.substring(summary3StartIndex + 3,
                        summary3EndIndex);
                return new String[] {
                        removeBrackets(summary1),
                        removeBrackets(summary2),
                        removeBrackets(summary3)
                };
            } else if (mode == 4) {
                Log.i(TAG, "子相册标题");
                // Mode 4 uses only the first title label in the reply.
                titleStartIndex = res.indexOf("标题");
                if (titleStartIndex == -1) {
                    return new String[] {"ERROR:: RESPONSE FORMAT ERROR: TITLE NOT FOUND"};
                }
                // Example: in "标题:夏夜看海\n…" the title ends at the newline, giving "夏夜看海".
                titleEndIndex = res.indexOf("\n", titleStartIndex + 3);
                if (titleEndIndex == -1) {
                    titleEndIndex = res.length();
                }
                String title = res.substring(titleStartIndex + 3, titleEndIndex);
                return new String[] {removeBrackets(title)};
            } else {
                // An unknown mode falls through to the generic error below.
                Log.e(TAG, "CANNOT RECOGNIZE MODE");
            }
        } catch (JSONException e) {
            Log.e(TAG, "processResponse: " + e.getMessage());
        } catch (StringIndexOutOfBoundsException e) {
            Log.e(TAG, "StringIndexOutOfBoundsException:: " + e.getMessage()
                    + "\n" + "Response: " + response);
        }
        // A single error result shared by an unknown mode, a malformed JSON body and out-of-range
        // slicing.
        return new String[] { "ERROR:: CANNOT PROCESS RESPONSE" };
    }
}
