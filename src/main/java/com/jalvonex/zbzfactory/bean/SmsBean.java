package com.jalvonex.zbzfactory.bean;

/**
 * Reply of TempUser/SMSCode, the same shape as DefaultBean: data.result.
 */
public class SmsBean extends DefaultBean {
}
