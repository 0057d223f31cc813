package com.tormerel.jtlyanalytics.addiction;

import com.tormerel.jtlyanalytics.addiction.entity.AddictionRealNameInfo;

/**
 * What the play-time countdown (StatisticsUtil) reads: the anti-addiction config, the player's
 * real-name info, the callback told of a kick, and the values its reports carry. The caller sets
 * them before StatisticsUtil.startStaticscicsTask.
 */
public class AddictionUtil {

    public static AddictionConfig addictionConfig;
    public static AddictionRealNameInfo addictionRealNameInfo;
    public static AddictionCallBackInterface addictionCallBackInterface;
    public static String uid;
    public static String packageName;
    public static String sdkVersion;

    public static StatisticsUtil getInstatnce() {
        return StatisticsUtil.getInstance();
    }

    /**
     * The limits; durations in seconds, juvenileLimitDatetime in the unit of the report's
     * currentTime (ms).
     */
    public static class AddictionConfig {
        /** 0 turns every limit off. */
        public int gameTimeLimitSwitch;
        /** 1: the tourist limit counts today's play time; else the total. */
        public int resetTouristGameTime;
        public long touristLimitGameTime;
        public long touristAlertGameTime;
        public long juvenileLimitGameTime;
        public long juvenileLimitDatetime;
        public long gameTimeReportInterval;
        public String textWhenKickTouristForGameTime;
        public String textBeforeKickTouristForGameTime;
        public String textWhenKickJuvenileForGameTime;
        public String textWhenKickJuvenileForDateTime;
    }

    /**
     * Told when a limit is applied: exit(1) tourist limit, exit(2) minor's daily time, exit(4)
     * minor's time of day; continuegame / toreal from the tourist tip's buttons.
     */
    public interface AddictionCallBackInterface {
        void exit(int type);

        void continuegame();

        void toreal();
    }
}
