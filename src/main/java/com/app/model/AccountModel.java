package com.app.model;

/**
 * 账号信息
 */
public class AccountModel {
}
