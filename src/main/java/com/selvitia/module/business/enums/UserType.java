package com.selvitia.module.business.enums;

/**
 * Who sets the app up. SharedPreferencesManager stores the ordinal, so the order must not change.
 */
public enum UserType {
    END_USER,
    COMMISSIONER
}
