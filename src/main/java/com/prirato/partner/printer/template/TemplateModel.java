package com.prirato.partner.printer.template;

import com.prirato.partner.KeepAttr;

import java.util.ArrayList;
import java.util.List;

/**
 * A single model for both templates. printType decides which group of fields applies.
 */
public class TemplateModel implements KeepAttr {
    /**
     * These are the values that printType holds.
     */
    public static final int ORDER_DETAIL = 0;
    public static final int PICKING_LIST = 1;


    public int printType;// 模板当前选择的模板类型
    public String id;
    /******************************Order Detail Template Parameter Start***********************************/
    public String title;//模版title
    public String openingPeriod;//开业时间
    public String shopAddress;//地址
    public String orderId;
    public String orderTime;
    public String deliverareamark;
    public ExpecttimeModel expecttime;
    public String comment;
    public RecvInfoModel recvinfo;
    public int delivery;
    public int productcount;
    public ShopModel shop;

    /**
     * Amounts are ints. Their unit is not set here.
     */
    public int totalamount;//合计
    public int promodiscount;//优惠
    public int coupondiscount;//红包
    public int pointpayment;//积分支付
    public int freightamount;//配送费
    public int freightpromo;//运费优惠
    public int totalpayment;//实付

    public ArrayList<ProductModel> products;
    /******************************Order Detail Template Parameter End***********************************/
    /******************************Picking List Template Parameter Start***********************************/
    public int printcount;// 打印次数
    public String ordersequenceno;
    /**
     * pickSelf is an int used as a flag, not a boolean.
     */
    public int pickSelf;// 是否自提
    public List<PickOrder> pickorders;
    public int sellerid;//微店id
    public String sellername;//微店名

    /*
        自提信息
     */
    public TimeInfoModel timeinfo;
    public int outerordertype;
    public String outerorderid;
    public String autopickactionurl;
    /******************************Picking List Template Parameter End***********************************/


}
