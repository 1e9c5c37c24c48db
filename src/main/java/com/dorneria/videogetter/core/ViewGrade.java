/*
 * Integer grades that VideoSiteEnum compares with Settings.viewGrade.
 */
package com.dorneria.videogetter.core;

public class ViewGrade {
    public static final int GRADE_1 = 1;
    public static final int GRADE_2 = 2;
}
