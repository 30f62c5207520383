/*
 * Plain holder of five public string fields, each null until assigned.
 */
package com.welrevio.core.classs;

public class RequestOpenIdRes {
    public String open_id = null;
    public String union_id = null;
    public String nickname = null;
    public String avatar = null;
    public String additional = null;
}
