package com.example.moduledatabase.sql.model;

/**
 * One row of the "blockhistorys" table: a rule, how often it hit and where it hit last.
 */
public class AdBlockHistoryBean {
    private int id;
    private String ruleMd5;
    private String ruleData;
    private int type;
    private String hitTimes;
    private String host;
    private String originUrl;
    private String blockUrl;
    private String lastHit;

    public AdBlockHistoryBean(int id, String ruleMd5, String ruleData, int type, String hitTimes,
                              String host, String originUrl, String blockUrl, String lastHit) {
        this.id = id;
        this.ruleMd5 = ruleMd5;
        this.ruleData = ruleData;
        this.type = type;
        this.hitTimes = hitTimes;
        this.host = host;
        this.originUrl = originUrl;
        this.blockUrl = blockUrl;
        this.lastHit = lastHit;
    }

    public String getHost() {
        return host;
    }

    public String getRule() {
        return ruleData;
    }

    /** The page on which the rule hit last. */
    public String getHistory() {
        return originUrl;
    }

    /** How many times the rule has hit. */
    public String getTargetNum() {
        return hitTimes;
    }

    /** Epoch milliseconds of the last hit. */
    public String getTime() {
        return lastHit;
    }

    /** The blocked resource URL. */
    public String getPath() {
        return blockUrl;
    }
}
