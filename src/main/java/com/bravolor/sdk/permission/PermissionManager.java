package com.bravolor.sdk.permission;

/**
 * 权限申请管理
 */

public class PermissionManager {
}
