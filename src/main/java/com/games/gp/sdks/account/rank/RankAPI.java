/*
 * Runs rank requests off the caller's thread and hands their replies back to Unity. Each public
 * method logs its arguments, starts a new thread and calls the matching CommonRankBiz method. It
 * then passes the reply string to the method named by callbackName on the SDKLinkUI object. Each
 * call gets its own thread, so replies can arrive in any order relative to the calls. A failed
 * request still reaches the callback, carrying the empty string that CommonRankNet returns.
 */
package com.games.gp.sdks.account.rank;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.UnityHelper;

import java.util.Arrays;

public class RankAPI {
    private static void printLog(String method, String... param) {
        // Arrays.deepToString brackets the arguments: printLog("m", "a", "cb") logs "... param is
        // [a, cb]". Callers convert their numbers to strings first.
        Logger.i("call method " + method + " and param is " + Arrays.deepToString(param));
    }

    private static void sendMessageToUnity(String callbackName, String message) {
        try {
            // The worker threads check only for null, so an empty callback name is stopped here
            // instead.
            if (callbackName == null || "".equals(callbackName)) {
                Logger.d("callbackName is null");
                return;
            }
            Logger.d("send msg to " + callbackName + " and message is " + message);
            // The game object name is fixed; callbackName picks the method on it, and the message
            // is the raw reply text.
            UnityHelper.UnitySendMessage("SDKLinkUI", callbackName, message);
            Logger.d("send finish ");
        } catch (Exception e) {
            Logger.d("send error " + e.toString());
            e.printStackTrace();
        }
    }

    public static void setPvpArchiveT(final String jsonData, final String callbackName) {
        printLog("setArchiveT", jsonData, callbackName);
        new Thread() {
            @Override
            public void run() {
                String result = CommonRankBiz.getInstance().setPvpArchive(jsonData);
                // result is null only if the lower layer hands back null, since CommonRankNet
                // turns exceptions into "". Without a callback name the request still runs, and
                // its reply is dropped.
                if (callbackName == null || result == null) {
                    return;
                }
                sendMessageToUnity(callbackName, result);
            }
        }.start();
    }

    public static void getPvpArchiveT(final String callbackName) {
        printLog("getPvpArchiveT", callbackName);
        new Thread() {
            @Override
            public void run() {
                // The archive reply is forwarded unparsed; whatever JSON the server returns goes
                // to Unity as is.
                String result = CommonRankBiz.getInstance().getPvpArchive();
                if (callbackName == null || result == null) {
                    return;
                }
                sendMessageToUnity(callbackName, result);
            }
        }.start();
    }

    public static void getPvpRankT(final String type, final int start, final int end, final boolean getOldRank, final String callbackName) {
        printLog("getPvpRankT", type, start + "", end + "", getOldRank + "", callbackName);
        new Thread() {
            @Override
            public void run() {
                // start and end go through unchanged; negative values become 0 only when
                // CommonRankNet builds the request.
                String result = CommonRankBiz.getInstance().getPvpRank(type, start, end, getOldRank);
                if (callbackName == null || result == null) {
                    return;
                }
                sendMessageToUnity(callbackName, result);
            }
        }.start();
    }

    /**
     * @param type         排行榜类型
     * @param addValue     增量
     */
    public static void setPvpRankT(final String type, final float addValue, final String callbackName) {
        printLog("addPvpScoreT", type, addValue + "", callbackName);
        new Thread() {
            @Override
            public void run() {
                // addValue stays a float until CommonRankNet formats it, so 2.5f arrives at the
                // server as "2.5".
                String result = CommonRankBiz.getInstance().setPvpRank(type, addValue);
                if (callbackName == null || result == null) {
                    return;
                }
                sendMessageToUnity(callbackName, result);
            }
        }.start();

    }

    public static void getPvpRivalT(final String type, final String rivalOpenId, final String callbackName) {
        printLog("getPvpRivalT", type, rivalOpenId, callbackName);

        new Thread() {
            @Override
            public void run() {
                // rivalOpenId is forwarded as given; a null id is dropped from the request body by
                // org.json.
                String result = CommonRankBiz.getInstance().getPvpRival(type, rivalOpenId);
                if (callbackName == null || result == null) {
                    return;
                }
                sendMessageToUnity(callbackName, result);
            }
        }.start();
    }

    /**
     * selfScore is the player's own score.
     */
    public static void getPvpNearUsersT(final String type, final float selfScore, final String callbackName) {
        printLog("getPvpUserListT", type, selfScore + "", callbackName);
        new Thread() {
            @Override
            public void run() {
                // The reply lists the users whose scores the server places near selfScore, sent
                // back unparsed.
                String result = CommonRankBiz.getInstance().getPvpNearUsers(type, selfScore);
                if (callbackName == null || result == null) {
                    return;
                }
                sendMessageToUnity(callbackName, result);
            }
        }.start();
    }

    /**
     * @param rankType      排行榜类型
     * @param scoreAdd      积分增量
     * @param scoreExtAdd   扩展积分增量
     * @param blackExtRules 黑名单用户通用规则
     * @param callbackName  回调名称
     */

    public static void setRanksT(final String rankType, final float scoreAdd, final float scoreExtAdd,
                                 final String blackExtRules, final String callbackName) {
        printLog("setRanksT", rankType, scoreAdd + "", scoreExtAdd + "", blackExtRules, callbackName);
        new Thread() {
            @Override
            public void run() {
                // A null blackExtRules is forwarded as is and then omitted from the request body.
                String result = CommonRankBiz.getInstance().setRanks(rankType, scoreAdd, scoreExtAdd, blackExtRules);
                if (callbackName == null || result == null) {
                    return;
                }
                sendMessageToUnity(callbackName, result);

            }
        }.start();
    }


    /**
     * @param rankType      排行榜类型
     * @param limit         排名返回个数
     * @param blackExtRules 黑名单用户通用规则
     * @param callbackName  回调名称
     */

    public static void getRanksT(final String rankType, final int limit, final String blackExtRules, final String callbackName) {

        printLog("setRanksT", rankType, limit + "", blackExtRules, callbackName);
        new Thread() {
            @Override
            public void run() {
                // limit is forwarded without clamping, so a negative value reaches the request as
                // given.
                String result = CommonRankBiz.getInstance().getRanks(rankType, limit, blackExtRules);
                if (callbackName == null || result == null) {
                    return;
                }
                sendMessageToUnity(callbackName, result);
            }
        }.start();
    }

}
