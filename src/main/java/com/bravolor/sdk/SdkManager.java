package com.bravolor.sdk;

/**
 * SDK-wide settings: the cloud server addresses and the feature flags read across the SDK.
 * <p>
 * The addresses are read from the system property {@code kids.cloud.url} on every call, so a
 * run or a test can point the SDK at another server; the default is the cloud host.
 */
public class SdkManager {

    private static final String DEFAULT_SERVER_URL = "https://cloud.example";

    // 快照服务地址（视频缩略图）
    public static String SNAPSHOT_SERVER_URL = getServerUrl() + "/snapshot";

    // 是否支持医疗探头（心跳更快）
    public static boolean isSupportMedical = false;

    // 固件下载目录，由 BravolorFirmwareManager.initDirectory 设置
    public static String firmwareDirectoryBasePath;

    /**
     * Base address of the cloud server, without a trailing slash.
     */
    public static String getServerUrl() {
        String url = System.getProperty("kids.cloud.url", DEFAULT_SERVER_URL);
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /**
     * Address that takes the API requests (action in the query, JSON in the body).
     */
    public static String getCloudServerUrl() {
        return getServerUrl() + "/api";
    }

    /**
     * Address of the STS service that hands out temporary OSS credentials.
     */
    public static String getStsServerUrl() {
        return getServerUrl() + "/sts";
    }
}
