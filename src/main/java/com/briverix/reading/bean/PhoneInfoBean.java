package com.briverix.reading.bean;

/** Reply of getUserPhone: the phone bound to an account and the account's person type. */
public class PhoneInfoBean extends CommonBean {
    public String phone;
    public String personType;

    public String getPhone() { return phone; }
    public String getPersonType() { return personType; }
}
