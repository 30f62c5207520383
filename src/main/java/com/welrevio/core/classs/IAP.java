/*
 * Groups the in-app purchase data types along an order's path. A BuyRequest with the chosen
 * Product and ConfigItem builds an OrderEntity. That order plus a Receipt builds an
 * OrderValidateEntity, and a failed creation becomes an OrderFailEntity. PendingResOrder,
 * PendingRes and QueryOrderRes carry the server's order records, and the mutableCopy methods all
 * delegate to SGTools.mutableCopy.
 */
package com.welrevio.core.classs;

import android.app.Activity;

import com.welrevio.core.tools.SGTools;

/**
 * 内购
 */
public class IAP {

    /**
     * 商品
     */
    public static class Product {
        /**
         * The game's product id; the store's own id is kept separately in platform_productId.
         */
        public String productId;
        /** 商店里的商品 id */
        public String platform_productId;
        public String name;
        /**
         * A double in the product's currency, copied unchanged into orders and validation
         * entities.
         */
        public double price;
        public String currencyCode;
    }

    /**
     * 游戏自定义的商品信息
     */
    public static class IApCustom {
        public String productName;
    }

    /**
     * 购买请求
     */
    public static class BuyRequest {
        /** 内购渠道 */
        public String channel;
        public String productId;
        /** 用户 token (X-User-Token) */
        public String token;
        /**
         * Game data copied unchanged into every order, failure and validation entity built from
         * this request.
         */
        public String extras;
        public IApCustom custom;

        public BuyRequest mutableCopy() {
            return SGTools.mutableCopy(this);
        }
    }

    /**
     * 商品验证请求；channel 为空时取优先级最高的内购渠道
     */
    public static class ValidateRequest {
        public String channel;
    }

    /**
     * 商品验证结果
     */
    public static class ValidateResult {
        /** 有效商品 */
        public Product[] effectiveProducts;
        /** 无效的商品 id */
        public String[] invalidProductIds;
    }

    /**
     * 支付参数
     */
    public static class PayParam {
        public final Activity activity;
        public final String token;

        public PayParam(Activity activity, String token) {
            this.activity = activity;
            this.token = token;
        }
    }

    /**
     * 商品所属的内购渠道配置
     */
    public static class ConfigItem {
        public String channel;
    }

    /**
     * 支付前准备好的商品信息
     */
    public static class ProductDetail {
        /**
         * Both are stored by reference; additional and sign stay null until they are set during
         * order creation.
         */
        public ConfigItem configItem;
        public Product product;
        /** 创建订单时上传 */
        public String additional;
        /** 创建订单时服务器返回的签名 */
        public String sign;

        public ProductDetail(ConfigItem configItem, Product product) {
            this.configItem = configItem;
            this.product = product;
        }
    }

    /**
     * 支付凭证
     */
    public static class Receipt {
        /** 验证时作为 additional 上传 */
        public String token;
        /** 渠道订单号 */
        public String channelOrderId;
    }

    /**
     * 订单
     */
    public static class OrderEntity {
        /** 内购渠道 */
        public String channel;
        /** 支付模块 */
        public String payChannel;
        public String productId;
        public String platform_productId;
        public double price;
        public String currencyCode;
        public String orderId;
        public String extras;
        public IApCustom custom;
        /**
         * The building constructor leaves this at 0; a caller fills it, and it carries over into
         * OrderValidateEntity.
         */
        public long expire_at;

        /**
         * Leaves every field at its default, for callers that fill the fields one by one.
         */
        public OrderEntity() {
        }

        /**
         * configItem, buyRequest and product must be non-null. channel comes from configItem
         * rather than from buyRequest.channel, and payChannel is the module name. orderId and
         * expire_at stay unset.
         */
        public OrderEntity(String moduleName, BuyRequest buyRequest, Product product, ConfigItem configItem) {
            this.payChannel = moduleName;
            this.channel = configItem.channel;
            this.productId = buyRequest.productId;
            this.extras = buyRequest.extras;
            this.custom = buyRequest.custom;
            this.platform_productId = product.platform_productId;
            this.price = product.price;
            this.currencyCode = product.currencyCode;
        }

        public OrderEntity mutableCopy() {
            return SGTools.mutableCopy(this);
        }
    }

    /**
     * 创建订单失败
     */
    public static class OrderFailEntity {
        public String channel;
        public String productId;
        public String extras;
        public IApCustom custom;
        public String code;
        public String errMsg;

        /**
         * Here channel is the request's own channel, not a ConfigItem's, and code and errMsg
         * describe the failure.
         */
        public OrderFailEntity(BuyRequest buyRequest, String code, String errMsg) {
            this.channel = buyRequest.channel;
            this.productId = buyRequest.productId;
            this.extras = buyRequest.extras;
            this.custom = buyRequest.custom;
            this.code = code;
            this.errMsg = errMsg;
        }

        public OrderFailEntity mutableCopy() {
            return SGTools.mutableCopy(this);
        }
    }

    /**
     * 已支付、待验证的订单
     */
    public static class OrderValidateEntity {
        public String orderId;
        public String payChannel;
        public String channel;
        public String productId;
        public String platform_productId;
        public String channelOrderId;
        public String extras;
        public IApCustom custom;
        /** 支付凭证 */
        public String token;
        public long expire_at;
        public double price;
        public String currencyCode;

        /**
         * Empty constructor for filling the fields one by one.
         */
        public OrderValidateEntity() {
        }

        /**
         * Copies every order field, then adds the receipt's token and channelOrderId; both
         * arguments must be non-null.
         */
        public OrderValidateEntity(OrderEntity order, Receipt receipt) {
            this.orderId = order.orderId;
            this.payChannel = order.payChannel;
            this.channel = order.channel;
            this.productId = order.productId;
            this.platform_productId = order.platform_productId;
            this.extras = order.extras;
            this.custom = order.custom;
            this.expire_at = order.expire_at;
            this.price = order.price;
            this.currencyCode = order.currencyCode;
            this.token = receipt.token;
            this.channelOrderId = receipt.channelOrderId;
        }

        public OrderValidateEntity mutableCopy() {
            return SGTools.mutableCopy(this);
        }
    }

    /**
     * 服务器上的订单；state 1 已创建，2 支付失败，3 已支付，5 待验证，6 及以上已验证
     */
    public static class PendingResOrder {
        public String order_id;
        public String channel;
        public String product_id;
        public String platform_product;
        public String transaction_id;
        public String extra;
        public String additional;
        /**
         * States 6, 7 and higher all mean validated, so test with >= 6, not == 6.
         */
        public int state;
        /**
         * Named expired_at, unlike expire_at in the order entities, so values move between them
         * only by hand.
         */
        public long expired_at;
    }

    /**
     * /iap/user/get_pending 的返回
     */
    public static class PendingRes {
        public PendingResOrder[] orders;
    }

    /**
     * /iap/user/query 的返回
     */
    public static class QueryOrderRes {
        public PendingResOrder order;
    }
}
