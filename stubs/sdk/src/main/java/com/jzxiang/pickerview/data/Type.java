package com.jzxiang.pickerview.data;

/**
 * Stand-in for the picker library's Type (the library can't be had here): which wheels the
 * TimePickerDialog shows.
 */
public enum Type {
    /** year, month, day, hour and minute */
    ALL,
    /** year, month and day */
    YEAR_MONTH_DAY
}
