package com.welrevio.core.classs;

/**
 * 客服反馈参数，原样交给反馈模块
 */
public class FeedbackParam {
}
