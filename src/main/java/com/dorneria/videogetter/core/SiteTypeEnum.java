/*
 * Two site categories: COMMON and ADULT.
 */
package com.dorneria.videogetter.core;

public enum SiteTypeEnum {
	COMMON, ADULT
}
