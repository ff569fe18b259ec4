package com.games.gp.sdks.account.rank;

/**
 * 天梯排行榜接口
 */
public class CommonRankBiz {
    /**
     * Created lazily on first getInstance call; no synchronization is shown.
     */
    private static CommonRankBiz instance;
    /**
     * Static, yet assigned in the private constructor, so it is null until getInstance has run
     * once.
     */
    private static CommonRankNet net;

    public static CommonRankBiz getInstance() {
        if (instance == null) {
            instance = new CommonRankBiz();
        }
        return instance;
    }

    /**
     * Private so that getInstance is the only way to create the object, and with it the shared
     * net.
     */
    private CommonRankBiz() {
        net = new CommonRankNet();
    }

    /**
     * @param archiveData 存档信息字符串
     */
    public String setPvpArchive(String archiveData) {
        // Each method passes straight through to CommonRankNet. Its result is the raw server JSON
        // string, or "" when the request threw.
        return net.setPvpArchive(archiveData);
    }

    /**
     * @return 包含存档信息的json字符串
     */
    public String getPvpArchive() {
        return net.getPvpArchive();
    }

    /**
     * @result byRank，数组，包含整个排名列表， 每个对象包含score、rank、archive、nickname、icon字段
     * myRank，整数，当前玩家排名
     * refreshTime，整数，排行榜刷新时间
     * pvptop，整数，现有结构中，排行上限
     */
    public String getPvpRank(String type, int start, int end, boolean getOldRank) {
        // start and end are clamped to at least 0 in the net layer, not here.
        return net.getPvpRank(type, start, end, getOldRank);
    }

    /**
     * @param addValue 增量
     * @return result，payload
     * @payload，字段包含score、rank、archive、nickname、icon
     */
    public String setPvpRank(String type, float addValue) {
        // addValue is an increment to the score, not the new score.
        return net.setPvpRank(type, addValue);
    }

    /**
     * @param rivalOpenId 对手的userId
     * @return result，payload，同时涉及当前用户和对手
     * @payload，字段包含score、rank、myscore、myrank
     */
    public String getPvpRival(String type, String rivalOpenId) {
        return net.getPvpRival(type, rivalOpenId);
    }

    /**
     * @return result，payload，对象数组，每个对象包含score、rank、archive、nickname、icon
     * 及自己的rank
     */
    public String getPvpNearUsers(String type, float selfScore) {
        // The server field carrying selfScore is named value.
        return net.getNearUsers(type, selfScore);
    }


    /**
     * @return 【rank】 我的排名，如为0则表示无排名
     * <p>
     * 【rank_ext】 我的扩展排名，如为0则表示无排名
     * <p>
     * 【users】 排名返回的用户数据信息数组，其中包含 自己的wid、nickname、iconurl、score、score_ext
     */

    public String setRanks(String rankType, float scoreAdd, float scoreExtAdd, String blackExtRules) {
        // scoreAdd and scoreExtAdd are both increments; blackExtRules is passed on unchanged.
        return net.setRanks(rankType, scoreAdd, scoreExtAdd, blackExtRules);
    }


    /**
     * @return 【rank】 我的排名，如为0则表示无排名
     * <p>
     * 【rank_ext】 我的扩展排名，如为0则表示无排名
     * <p>
     * 【users】 排名返回的用户数据信息数组
     */
    public String getRanks(String rankType, int limit, String blackExtRules) {

        return net.getRanks(rankType, limit, blackExtRules);
    }
}
