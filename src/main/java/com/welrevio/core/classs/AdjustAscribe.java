/*
 * Plain holder of five attribution strings; unset fields are null.
 */
package com.welrevio.core.classs;

/**
 * Adjust 归因信息
 */
public class AdjustAscribe {
    public String adid;
    public String network;
    public String campaign;
    public String adgroup;
    public String creative;
}
